/*
 * Formats, parses and compares dates with SimpleDateFormat. Fixed patterns use shared formatters,
 * and custom patterns use a cache that holds one formatter per pattern string. It also builds
 * relative "time ago" labels, runs a per-thread stopwatch and converts epoch seconds. Differences
 * are returned in milliseconds as the first time minus the second, with the current time as the
 * second when only one is given. Parse failures are rethrown as a RuntimeException that wraps the
 * ParseException.
 */
package com.brilania.common;

import android.util.Log;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * 时间操作相关工具
 * 
 */
public final class TimeUtil {
	public static final SimpleDateFormat DateFormater = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static final SimpleDateFormat TimeFormater = new SimpleDateFormat(
			"HH:mm:ss");
	public static final SimpleDateFormat DateTimeFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DateTimeFormater1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat DateTimeFormater2 = new SimpleDateFormat(
			"yyyy年MM月dd日 HH:mm");
	public static final SimpleDateFormat SimpleDateTimeFormater = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	/**
	 * Caches one SimpleDateFormat per pattern string: the first call with a pattern creates and
	 * stores it, and later calls reuse it.
	 */
	private static final Hashtable<String, SimpleDateFormat> CustomFormats = new Hashtable<String, SimpleDateFormat>();

	/**
	 * 当前时间 日期
	 * 
	 * @return
	 */
	public static final String getCurrentDate() {
		return DateFormater.format(new Date());
	}

	/**
	 * 当前时间 时分秒
	 * 
	 * @return
	 */
	public static final String getCurrentTime() {
		return TimeFormater.format(new Date());
	}

	/**
	 * 当前时间 日期 时间
	 * 
	 * @return
	 */
	public static final String getCurrentDateTime() {
		return DateTimeFormater.format(new Date());
	}

	/**
	 * Index 0 is Sunday, matching both Date.getDay() and Calendar.DAY_OF_WEEK minus one.
	 */
	private static final String[] DaysOfWeek = { "日", "一", "二", "三", "四", "五",
			"六" };

	/**
	 * Returns the weekday name 星期几
	 * 
	 * @return
	 */
	public static final String getWeekday() {
		return getWeekday(Calendar.getInstance());
	}

	/**
	 * 获取星期几
	 * 
	 * @param date
	 * @return
	 */
	public static final String getWeekday(Calendar date) {
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to
		// 6; Wednesday is 4 and maps to index 3.
		return DaysOfWeek[date.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 获取星期几
	 * 
	 * @param date
	 * @return
	 */
	public static final String getWeekday(Date date) {
		return DaysOfWeek[date.getDay()];
	}

	/**
	 * 获取当前指定格式 时间
	 * 
	 * @param format
	 * @return
	 */
	public static final String getCurrentDateTime(String format) {
		try {
			// The lock makes the check and the put one step, so two threads cannot both insert for
			// the same pattern; the lookup after it runs outside the lock.
			synchronized (CustomFormats) {
				if (!CustomFormats.containsKey(format)) {
					CustomFormats.put(format, new SimpleDateFormat(format));
				}
			}
			SimpleDateFormat formater = CustomFormats.get(format);
			return formater.format(new Date());
		} catch (Exception ex) {
			// An invalid pattern makes the SimpleDateFormat constructor throw, and that exception
			// is rethrown wrapped in a RuntimeException.
			throw new RuntimeException("时间格式错误", ex);
		}
	}

	/**
	 * 获取指定时间日期 格式(yyyy-MM-dd HH:mm:ss)
	 * 
	 * @param date
	 * @return
	 */
	public static final String getCustomDateTime(Date date) {
		return DateTimeFormater.format(date);
	}

	/**
	 * 获取指定时间日期 格式
	 * 
	 * @param format
	 * @return
	 */
	public static final String getCustomDateTime(Date time, String format) {
		try {
			synchronized (CustomFormats) {
				if (!CustomFormats.containsKey(format)) {
					CustomFormats.put(format, new SimpleDateFormat(format));
				}
			}
			SimpleDateFormat formater = CustomFormats.get(format);
			return formater.format(time);
		} catch (Exception ex) {
			throw new RuntimeException("时间格式错误", ex);
		}

	}

	/**
	 * 解析时间
	 * 
	 * @param datetime
	 * @return
	 */
	public static final Date parserDateTime(String datetime) {
		try {
			return DateTimeFormater.parse(datetime);
		} catch (ParseException ex) {
			throw new RuntimeException("解析时间错误", ex);
		}
	}

	/**
	 * 时间转成字符哨
	 * 
	 * @param date
	 * @return
	 */
	public static final String parserDatetoString(Date date) {
		// Returns null if formatting throws, since the exception is only printed.
		String str = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			str = formatter.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 解析时间 yyyyMMddHHmmss
	 * 
	 * @param datetime
	 * @return
	 */
	public static final Date parser2DateTime(String datetime) {
		try {
			return SimpleDateTimeFormater.parse(datetime);
		} catch (ParseException ex) {
			throw new RuntimeException("解析时间错误", ex);
		}
	}

	/**
	 * 解析时间 加格式
	 * 
	 * @param datetime
	 * @param format
	 * @return
	 */
	public static final Date parserDateTime(String datetime, String format) {
		try {
			synchronized (CustomFormats) {
				if (!CustomFormats.containsKey(format)) {
					CustomFormats.put(format, new SimpleDateFormat(format));
				}
			}
			SimpleDateFormat formater = CustomFormats.get(format);
			// Here only ParseException is wrapped, so an IllegalArgumentException from an invalid
			// pattern propagates as it is.
			return formater.parse(datetime);
		} catch (ParseException ex) {
			throw new RuntimeException("解析时间错误", ex);
		}
	}

	/**
	 * 时间转换
	 * 
	 * @param time
	 * @param format
	 * @return
	 */
	public static final String convert(String time, String format) {
		// The input must be in yyyy-MM-dd HH:mm:ss form; it is parsed and then reformatted with
		// the given pattern.
		return getCustomDateTime(parserDateTime(time), format);
	}

	/**
	 * 时间差
	 * 
	 * @param time
	 * @return
	 */
	public static final long timeDiff(String time) {
		// Positive when the time is in the future and negative when it is past, in milliseconds.
		return parserDateTime(time).getTime() - new Date().getTime();
	}

	/**
	 * 时间差
	 * 
	 * @param time
	 * @return
	 */
	public static final long timeDiff(Date time) {
		return time.getTime() - new Date().getTime();
	}

	/**
	 * 时间差
	 * 
	 * @param time
	 * @param format
	 * @return
	 */
	public static final long timeDiff(String time, String format) {
		return parserDateTime(time, format).getTime() - new Date().getTime();
	}

	/**
	 * 时间差
	 * 
	 * @param atime
	 * @param btime
	 * @param format
	 * @return
	 */
	public static final long timeDiff(String atime, String btime, String format) {
		Log.i("atime", "test" + atime);
		Log.i("btime", "test" + btime);
		Log.i("format", "test" + format);
		return parserDateTime(atime, format).getTime()
				- parserDateTime(btime, format).getTime();
	}

	/**
	 * 时间差
	 * 
	 * @param atime
	 * @param aformat
	 * @param btime
	 * @param bformat
	 * @return
	 */
	public static final long timeDiff(String atime, String aformat,
			String btime, String bformat) {
		return parserDateTime(atime, aformat).getTime()
				- parserDateTime(btime, bformat).getTime();
	}

	/**
	 * Holds each thread's start time for the timer methods, so threads time themselves
	 * independently.
	 */
	private static final ThreadLocal<Long> threadTimes = new ThreadLocal<Long>();

	public static void beginTimer() {
		threadTimes.set(System.currentTimeMillis());
	}

	/**
	 * Returns the milliseconds since the last beginTimer or updateTimer on this thread and
	 * restarts the timer; returns -1 if the timer was never started on this thread.
	 */
	public static long updateTimer() {
		Long current = threadTimes.get();
		threadTimes.set(System.currentTimeMillis());
		return current == null ? -1 : System.currentTimeMillis() - current;
	}

	/**
	 * Works like updateTimer but leaves the start time unchanged.
	 */
	public static long fetchTimer() {
		return threadTimes.get() != null ? System.currentTimeMillis()
				- threadTimes.get() : -1;
	}

	/**
	 * 时间戳转换时间
	 * 
	 * @param sptime
	 * @param format
	 * @return
	 */
	public static String spToTime(String sptime, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// The input is seconds since the epoch and is multiplied by 1000 for Date; a non-numeric
		// string throws NumberFormatException.
		long lcc_time = Long.valueOf(sptime);
		return sdf.format(new Date(lcc_time * 1000L));
	}

	/**
	 * 在当前时间基础上追加秒数后的时间
	 * 
	 * @param subtime
	 *            相差的时间数量（秒）
	 * @param format
	 *            时间格式
	 * @return 返回相差一定时间的格式化
	 */
	public static String getdateforsometime(int subtime, String format) {
		Date todayDate = null;
		long beforeTime = 0;
		Format formatter = new SimpleDateFormat(format);
		todayDate = new Date();

		// Works in whole seconds, so the current millisecond part is dropped: 1,000,750 ms plus 30
		// s gives 1,030,000 ms. A negative subtime gives an earlier time.
		beforeTime = (todayDate.getTime() / 1000) + subtime;
		todayDate.setTime(beforeTime * 1000);
		String newdate = formatter.format(todayDate);
		System.out.println(newdate);
		return newdate;
	}

	public static String ToDateName(Date dtData) {
		String strDateName = "";
		try {
			Date dtNow = Calendar.getInstance().getTime();
			GregorianCalendar calData = new GregorianCalendar();
			calData.setTime(dtData);
			GregorianCalendar calNow = new GregorianCalendar();
			calNow.setTime(dtNow);

			long idiff = calNow.getTimeInMillis() - calData.getTimeInMillis();
			// A month is taken as 30 days (2,592,000,000 ms), and a year as 12 such months, or 360
			// days.
			long dMonth = 1000L * 60 * 60 * 24 * 30;
			long dYear = dMonth * 12;
			// Anything under one minute reads as one minute ago, including a future date, whose
			// difference is negative.
			if (idiff < 60 * 1000) {
				strDateName = "1分钟前";
			} else if (idiff < 60 * 60 * 1000) {
				strDateName = idiff / (60 * 1000) + "分钟前";
			} else if (idiff < 60 * 60 * 1000 * 24) {
				// For example, 90 minutes is 5,400,000 ms, which is under a day, and 5,400,000 /
				// 3,600,000 gives 1 hour by integer division.
				strDateName = idiff / (60 * 60 * 1000) + "小时前";
			} else if (idiff < dMonth) {
				strDateName = idiff / (60 * 60 * 1000 * 24) + "天前";
			} else if (idiff < dYear) {
				strDateName = idiff / dMonth + "月前";
			} else {
				// Every difference of 360 days or more is labelled as one year ago.
				strDateName = "1年前";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDateName;
	}

}
