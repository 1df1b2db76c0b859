/*
 * Holds the server base address, the API method names and the app version string as mutable static
 * fields shared across the app. A request address is built by appending a method name to
 * SERVER_URL through getRequestURL. getVersionName replaces the default SERVER_VERSIONID with the
 * installed package's versionName, so it has to run before anything reads that field if the real
 * version is wanted.
 */
package com.brilania.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Urls // 访问URL类
{

	// 自定义使用
	public static String SERVER_VERSIONID = "1.0";
	public static String URL = "https://www.server.example";

	/**
	 * Static fields are initialised in textual order, so URL must stay above this line and above
	 * SERVER_URL; both derived strings are fixed when the class loads, and reassigning URL later
	 * does not change them.
	 */
	public static String URL_POST = URL
			+ "/index.php/openapi/cellphone/api";

	public static String SERVER_URL = URL + "/ApiV1/";

	// 我的手机论友列表URL
	public static String METHOD_MY_DISCUSS_LIST = "my_discuss_list";
	// 我的新闻评论列表URL
	public static String METHOD_MY_ARTICLEDICUSS_LIST = "my_articlediscuss_list";
	// 轮友排行榜URL
	public static String METHOD_MY_NUPAI_LIST = "my_nupai_list";
	// 我的收藏列表URL
	public static String METHOD_MY_COLLECT_LIST = "my_collect_list";
	// 收藏点详情URL
	public static String METHOD_COLLECT_DETAIL = "collect_detail";
	// 手机用户反馈
	public static String MEHTOD_FEEDBACK_ADD = "feedbak_add";
	// 新闻详情
	public static String METHOD_ARTICLE_INFO = "article_info";
	// 喜欢文章
	public static String METHOD_ARTICLE_EVALUATE = "article_evaluate";
	// 顶论坛文章回复
	public static String METHOD_ARTICLE_DISCUSS_EVALUATE = "article_discuss_evaluate";
	// 论坛文章回复
	public static String METHOD_ARTICLE_DISCUSS_ADD = "article_discuss_add";
	// 汽车新闻
	public static String METHOD_ARTICLE_LIST = "article_list";
	// 获取新闻回复列表
	public static String METHOD_ARTICLE_DISCUSS_LIST2 = "article_discuss_list2";
	// 用户基本信息信息
	public static String METHOD_USER_INFO_GET = "user_info_get";
	// 用户基本信息编辑
	public static String METHOD_USER_INFO_EDIT = "user_info_edit";
	// 用户车信息信息
	public static String METHOD_CAR_INFO_GET = "car_info_get";
	// 用户车信息编辑
	public static String METHOD_CAR_INFO_EDIT = "car_info_edit";
	// 获取品牌列表
	public static String METHOD_BRAND_LIST = "brand_list";
	// 获取品牌厂商列表
	public static String METHOD_CREATOR_LIST = "creator_list";
	// 获取品牌系列列表
	public static String METHOD_SERIES_LIST = "series_list";
	// 获取品牌型号列表
	public static String METHOD_MODEL_LIST = "model_list";
	// 车型库一级列表
	public static String MEHTOD_MOTOR_LEVELONE_LIST = "motor_levelone_list";
	// 车型库二级列表
	public static String MEHTOD_MOTOR_LEVELTWO_LIST = "motor_leveltwo_list";
	// 车型库三级列表
	public static String MEHTOD_MOTOR_LEVELTHREE_LIST = "motor_levelthree_list";

	// 收藏点添加URL
	public static String METHOD_MY_COLLECT_ADD = "my_collect_add";
	// 省列表URL
	public static String METHOD_PROVICE_LIST = "province_list";
	// 市列表URL
	public static String METHOD_CITY_LIST = "city_list";
	// 获取区列表URL
	public static String METHOD_DISTRICT_LIST = "district_list";

	// 更新app
	public static String METHOD_LASTEST_UPDATE = "lastest_update";
	// IP上传添加URL
	public static String METHOD_MY_NUPAI_ADD = "my_nupai_add";
	// 登录
	public static String METHOD_LOGIN = "login";

	/**
	 * 获取请求的链接
	 * 
	 * @param menthodname
	 * @return
	 */
	public static String getRequestURL(String menthodname) {
		return SERVER_URL + menthodname;
	}

	/**
	 * 获取版本号，保存到SERVER_VERSIONID
	 */
	public static void getVersionName(Context mc) {
		PackageManager packageManager = mc.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try {
			// Flag 0 asks only for the basic package record, which already carries versionName.
			packInfo = packageManager.getPackageInfo(mc.getPackageName(), 0);
			SERVER_VERSIONID = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure SERVER_VERSIONID keeps its previous value, "1.0" unless it was set
			// earlier.
			e.printStackTrace();
		}
	}

}
