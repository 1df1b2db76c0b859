/*
 * Loads, edits and saves one user's vehicle record. On creation it fetches the stored car and
 * fills the text fields and the three fixed pick lists. It then requests brands, and each brand,
 * creator or series choice starts a background request for the next dependent list. Network
 * callbacks and worker threads store results in shared fields such as userCar, the JSON arrays and
 * failmessage, then post a message whose what code picks a branch in handler. Each spinner
 * reserves position 0 for a placeholder, so entries from a server list sit one position after
 * their array index. Save checks the form and posts every field from a worker thread. Back and the
 * left title button compare the form with the loaded record and ask before dropping edits.
 */
package com.brilania.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.TimeUtil;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.view.TopTitleView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup order: onCreate finds the views, attaches the listeners and calls getVehicleInfo. From
 * then on the screen is driven by handler messages and spinner selections, which start the
 * follow-up requests.
 */
public class VehicleInfoActivity extends Activity {

	/**
	 * Message what codes for handler. Each background step posts one of these, and handler
	 * switches on it to update the screen on the main thread.
	 */
	private static final int LoadingFinish = 1;
	private static final int LoadingFail = 2;
	private static final int LoadingBrandFinish = 3;
	private static final int LoadingCreatorFinish = 4;
	private static final int LoadingSeriesFinish = 5;
	private static final int LoadingModelFinish = 6;
	private static final int LoadingFinishSave = 7;
	private static final int LoadingFinishNull = 8;

	/**
	 * Text shown by the LoadingFail branch. The failing step writes it just before posting the
	 * message, so the latest failure wins.
	 */
	private String failmessage;
	/**
	 * Most recently started worker thread. Each start reassigns it, and here it is only assigned
	 * and started, never joined or interrupted.
	 */
	private Thread mLoadThread;

	private TopTitleView topTitleView;
	private LinearLayout linearTop;
	private RelativeLayout rl_Load_Progress;
	/**
	 * Required-field markers next to each label; setRedPointVisible shows all of them.
	 */
	private TextView lblRedBrand, lblRedCreator, lblRedSeries, lblRedModelName,
			lblRedCarYear, lblRedVin, lblRedPurchureDate, lblRedMileAge,
			lblRedPlateNumber;

	/**
	 * Spinners for brand, creator, series and model are chained through their selection listeners.
	 * The year, transmission and origin spinners are filled from fixed lists.
	 */
	private Spinner spBrand, spCreator, spSeries, spModelName, spCarYear,
			spTransmission, spIsDomestic;
	private EditText etSpec, etVin, etMileAge, etPlateNumber;
	private Button btnPurchaseDate;
	/**
	 * One adapter per spinner, created once in onCreate and reused. The dependent adapters are
	 * cleared and refilled on each reload.
	 */
	private ArrayAdapter<String> brandAdapter, creatorAdapter, seriesAdapter,
			modelNameAdapter, carYearAdapter, transmissionAdapter,
			isDomesticAdapter;

	/**
	 * onCreate sets isCollection from the collection extra, and it picks the exit path.
	 * checkModify recomputes isModify before every exit decision.
	 */
	private Boolean isCollection, isModify = false;
	/**
	 * Id of the loaded record. It stays empty when the server has no car, and saveVehicleInfo adds
	 * carID only when it is non-empty.
	 */
	private String carID = "";

	/**
	 * Display lists for the fixed spinners, rebuilt each time their builder method runs.
	 */
	ArrayList<String> arrayCarYear, arrayTransmissionType, arrayDomesticImport;
	/**
	 * Record from the server, or an object with every read key set to an empty string when the
	 * server has none. It is null until getVehicleInfo succeeds, and checkModify treats null as
	 * modified.
	 */
	JSONObject userCar = null;
	/**
	 * Server lists behind the dependent spinners. The name field of each entry becomes a spinner
	 * row one position after its array index.
	 */
	JSONArray arrayBrand, arrayCreator, arraySeries, arrayModelName;

	/**
	 * Created on the main thread, so every branch here may touch views. Each branch reads the
	 * shared fields that the sender set before posting.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Record found: fills the text fields from userCar, then builds the fixed lists and
			// requests brands. The overlay stays up until the brand list arrives.
			case LoadingFinish:

				try {
					carID = userCar.getString("id");

					etSpec.setText(userCar.getString("spec"));

					// isNull2String's result decides only whether the field is cleared. Otherwise
					// the raw mileage value is shown.
					String mileage = StringUtils.isNull2String(userCar
							.getString("mileage"));
					if (mileage.length() == 0) {
						etMileAge.setText("");
					} else {

						etMileAge.setText(userCar.getString("mileage"));
					}

					etPlateNumber.setText(userCar.getString("plateNumber"));

					etVin.setText(userCar.getString("vin"));

					String purchasedate = StringUtils.isNull2String(userCar
							.getString("purchaseDate"));
					// The stored value is divided by 1000 before spToTime formats it, so
					// 1500000000000 is passed as "1500000000". With no stored date, the button
					// keeps its placeholder text.
					if (purchasedate.length() != 0) {
						long inttime = Long.parseLong(purchasedate);
						btnPurchaseDate.setText(TimeUtil.spToTime(String
								.valueOf(inttime / 1000L), "yyyy/MM/dd"));
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// These calls need userCar to be set already, because each one takes its initial
				// selection from it.
				getCarYear();
				getTransmissionType();
				getDomesticImport();
				getBrandList();
				break;
			// Shows the message stored by the failing step and hides the overlay so the form can
			// be used again. The screen stays open.
			case LoadingFail:
				ViewUtil.showmsg(VehicleInfoActivity.this, failmessage);
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				break;
			// arrayBrand was set by the brand request callback before it posted this code.
			case LoadingBrandFinish:
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				try {

					// Starts at the placeholder and becomes i + 1 when a brand matches the record,
					// because the placeholder shifts server rows down by one. For example, a match
					// at array index 2 selects position 3.
					int brandindex = 0;
					brandAdapter.add("\u8bf7\u9009\u62e9\u8f66\u8f86\u54c1\u724c");
					for (int i = 0; i < arrayBrand.length(); i++) {
						brandAdapter.add(arrayBrand.getJSONObject(i)
								.getString("brandName"));

						if (userCar == null) {

						} else {
							if (arrayBrand.getJSONObject(i)
									.getString("brandName").equals(
											userCar.getString("brandName"))) {
								brandindex = i + 1;
							}
						}
					}

					// The new adapter and selection lead the brand listener to clear the dependent
					// lists and start a creator request for the selected brand.
					spBrand.setAdapter(brandAdapter);
					spBrand.setSelection(brandindex);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LoadingCreatorFinish:
				// Each list comes with the brand it was asked for. A late list for a brand chosen
				// earlier is dropped, so it cannot replace the creators of the brand chosen now.
				if (!String.valueOf(spBrand.getSelectedItem()).equals(msg.getData().getString("brandName"))) {
					break;
				}
				// msg.obj carries the list, so the array read below comes from the request that
				// matched the current brand, not from a shared field another thread could
				// overwrite.
				arrayCreator = (JSONArray) msg.obj;
				try {
					// The adapter is reused across brand changes. Clearing it first keeps entries
					// from an earlier brand from piling up.
					creatorAdapter.clear();
					// Same placeholder shift as brands: a match at array index i selects position
					// i + 1.
					int creatorindex = 0;
					creatorAdapter.add("\u8bf7\u4e0b\u62c9\u9009\u62e9\u751f\u4ea7\u5382\u5bb6");
					for (int i = 0; i < arrayCreator.length(); i++) {
						creatorAdapter.add(arrayCreator.getJSONObject(i)
								.getString("creator"));

						if (userCar == null) {

						} else {
							if (arrayCreator.getJSONObject(i)
									.getString("creator").equals(
											userCar.getString("creator"))) {
								creatorindex = i + 1;
							}
						}

					}
					// Resetting the adapter and selection leads the creator listener to start a
					// series request.
					spCreator.setAdapter(creatorAdapter);
					spCreator.setSelection(creatorindex);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reads arraySeries as it stands when the message arrives. If the series worker did
			// not fill it, for example because the brand is on the placeholder, it is the empty
			// array the brand listener left, and only the placeholder is shown.
			case LoadingSeriesFinish:
				try {
					seriesAdapter.clear();
					int seriesindex = 0;
					seriesAdapter.add("\u8bf7\u4e0b\u62c9\u9009\u62e9\u8f66\u578b");
					for (int i = 0; i < arraySeries.length(); i++) {
						seriesAdapter.add(arraySeries.getJSONObject(i)
								.getString("seriesName"));

						if (userCar == null) {

						} else {
							// A record with an empty seriesName matches no row, so the placeholder
							// stays selected.
							if (arraySeries.getJSONObject(i)
									.getString("seriesName").equals(
											userCar.getString("seriesName"))) {
								seriesindex = i + 1;
							}
						}
					}
					// The selection leads the series listener to start the model request.
					spSeries.setAdapter(seriesAdapter);
					spSeries.setSelection(seriesindex);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reads arrayModelName set by the model request. If either placeholder blocked the
			// request, the array may be the empty one set on the last brand change.
			case LoadingModelFinish:
				try {
					modelNameAdapter.clear();
					int modelindex = 0;
					modelNameAdapter.add("\u8bf7\u4e0b\u62c9\u9009\u62e9\u8f66\u578b\u540d\u79f0");
					for (int i = 0; i < arrayModelName.length(); i++) {
						modelNameAdapter.add(arrayModelName.getJSONObject(i)
								.getString("modelName"));

						if (userCar == null) {

						} else {
							if (arrayModelName.getJSONObject(i)
									.getString("modelName").equals(
											userCar.getString("modelName"))) {
								modelindex = i + 1;
							}

						}
					}
					// End of the chain: nothing further loads from the model spinner.
					spModelName.setAdapter(modelNameAdapter);
					spModelName.setSelection(modelindex);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Both paths close the screen. Only the non-collection path shows a success toast
			// first.
			case LoadingFinishSave:
				if (isCollection) {
					finish();
				} else {
					Toast.makeText(VehicleInfoActivity.this, "\u8f66\u8f86\u4fe1\u606f\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_LONG)
							.show();
					finish();
				}
				break;
			// No stored car: userCar holds only empty strings, so the fixed lists keep their
			// placeholders. The overlay is hidden here, and the brand request runs as on a normal
			// load.
			case LoadingFinishNull:
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				getCarYear();
				getTransmissionType();
				getDomesticImport();
				getBrandList();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_vehicleinfo);

		linearTop = (LinearLayout) findViewById(R.id.linear_top);
		lblRedBrand = (TextView) findViewById(R.id.lblred_brand);
		lblRedCreator = (TextView) findViewById(R.id.lblred_creator);
		lblRedSeries = (TextView) findViewById(R.id.lblred_series);
		lblRedCarYear = (TextView) findViewById(R.id.lblred_caryear);
		lblRedMileAge = (TextView) findViewById(R.id.lblred_drivingrange);
		lblRedModelName = (TextView) findViewById(R.id.lblred_model);
		lblRedPlateNumber = (TextView) findViewById(R.id.lblred_platenumber);
		lblRedPurchureDate = (TextView) findViewById(R.id.lblred_purchase);
		lblRedVin = (TextView) findViewById(R.id.lblred_vehicleidentificationnumber);

		// Only the presence of the collection extra is checked, not its value. Both branches show
		// the required-field markers; they differ only in the top hint bar.
		if (getIntent().hasExtra("collection")) {
			isCollection = true;
			linearTop.setVisibility(View.VISIBLE);// 有提示
			setRedPointVisible();// 所有必填字段加红点
		} else {
			isCollection = false;
			setRedPointVisible();
			linearTop.setVisibility(View.GONE);// 不显示提示
		}

		topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		// The right title button becomes a text-only save button with its icon removed.
		topTitleView.show("\u8f66\u8f86\u4fe1\u606f", true, "\u4fdd\u5b58");
		topTitleView.btn_right.setText("\u4fdd\u5b58");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);

		// While the overlay is visible, the screen closes without checking for edits. Otherwise it
		// runs the change check. In the collection case, an unchanged form also switches the main
		// tab adapter to tab 0.
		topTitleView.btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rl_Load_Progress.getVisibility() == View.VISIBLE) {
					finish();
				} else {
					checkModify();
					if (isModify) {
						showDialogVehicle();
					} else {
						if (isCollection) {
							Commons.CHECKCOLLECTION = true;
							finish();
							MainActivity.tabAdapter.tomain(0);
						} else {

							finish();
						}
					}
				}

			}
		});

		// Checks run in a fixed order and stop at the first failure with a toast: VIN, mileage,
		// plate, then purchase date. The date counts as unset while the button still shows its
		// placeholder. Format checks follow, and only then does the save start.
		topTitleView.btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The plate is uppercased in the field itself, so later checkModify comparisons
				// see the uppercase text.
				etPlateNumber.setText(etPlateNumber.getText().toString()
						.toUpperCase());
				if (etVin.getText().toString().length() == 0) {
					Toast.makeText(VehicleInfoActivity.this, "\u8bf7\u8f93\u5165\u8f66\u67b6\u53f7", Toast.LENGTH_LONG).show();
				} else if (etMileAge.getText().toString().length() == 0) {
					Toast.makeText(VehicleInfoActivity.this, "\u8bf7\u8f93\u5165\u884c\u9a76\u91cc\u7a0b", Toast.LENGTH_LONG).show();
				} else if (etPlateNumber.getText().toString().trim().length() == 0) {
					Toast.makeText(VehicleInfoActivity.this, "\u8bf7\u8f93\u5165\u8f66\u724c\u53f7\u7801", Toast.LENGTH_LONG).show();
				} else if (btnPurchaseDate.getText().toString().equals("\u8bf7\u9009\u62e9\u8f66\u8f86\u8d2d\u4e70\u65e5\u671f")) {
					Toast.makeText(VehicleInfoActivity.this, "\u8bf7\u9009\u62e9\u8f66\u8f86\u8d2d\u4e70\u65e5\u671f", Toast.LENGTH_LONG)
							.show();
				} else {

					// Trimmed and uppercased before isCarnumberNO, the same form saveVehicleInfo
					// sends.
					if (etPlateNumber.getText().toString().trim().length() > 0) {
						String carNumber = etPlateNumber.getText().toString()
								.trim().toUpperCase();
						if (!StringUtils.isCarnumberNO(carNumber)) {
							Toast
									.makeText(VehicleInfoActivity.this,
											"\u8bf7\u8f93\u5165\u6b63\u786e\u8f66\u724c\u53f7\u7801", Toast.LENGTH_LONG).show();
							return;
						}
					}
					// isVIN sees the uppercased text. A failed check returns before the overlay
					// appears, so the form stays editable.
					if (etVin.getText().toString().length() > 0) {
						String vin = etVin.getText().toString().toUpperCase();
						if (!StringUtils.isVIN(vin)) {
							Toast.makeText(VehicleInfoActivity.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u8f66\u67b6\u53f7",
									Toast.LENGTH_LONG).show();
							return;
						}
					}

					// The overlay goes up before the worker starts. LoadingFail hides it again,
					// and LoadingFinishSave closes the screen.
					rl_Load_Progress.setVisibility(View.VISIBLE);
					mLoadThread = new AddThread();
					mLoadThread.start();

				}
			}
		});

		// Found after the title listeners are attached. Those listeners read it only on a click,
		// which comes later.
		rl_Load_Progress = (RelativeLayout) findViewById(R.id.rl_load_progress);

		spBrand = (Spinner) findViewById(R.id.sp_brand);
		spCreator = (Spinner) findViewById(R.id.sp_creator);
		spSeries = (Spinner) findViewById(R.id.sp_series);

		spModelName = (Spinner) findViewById(R.id.sp_model);
		spCarYear = (Spinner) findViewById(R.id.sp_caryear);
		etSpec = (EditText) findViewById(R.id.et_spec);
		spTransmission = (Spinner) findViewById(R.id.sp_transmission);
		etVin = (EditText) findViewById(R.id.et_vehicleidentificationnumber);
		btnPurchaseDate = (Button) findViewById(R.id.btn_purchase);
		// This placeholder text is the "no date" marker. Save validation, saveVehicleInfo and
		// checkModify all compare the button text against the same string.
		btnPurchaseDate.setText("\u8bf7\u9009\u62e9\u8f66\u8f86\u8d2d\u4e70\u65e5\u671f");
		etMileAge = (EditText) findViewById(R.id.et_drivingrange);
		etPlateNumber = (EditText) findViewById(R.id.et_platenumber);
		spIsDomestic = (Spinner) findViewById(R.id.sp_isdomestic);

		// One Calendar shared by every click. It starts at today and keeps the last chosen date,
		// so the picker reopens on it.
		final Calendar c = Calendar.getInstance();
		btnPurchaseDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens on the year, month and day currently held in c.
				DatePickerDialog dialog = new DatePickerDialog(
						VehicleInfoActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The picker's month is zero-based, as Calendar expects, so it is
								// stored unchanged.
								c.set(year, monthOfYear, dayOfMonth);
								btnPurchaseDate.setText(DateFormat.format(
										"yyy/MM/dd", c));
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DATE));

				// The picker cannot go past today.
				dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				dialog.show();
			}
		});

		// Every spinner uses the same item and drop-down layouts; only the entries differ.
		brandAdapter = new ArrayAdapter<String>(VehicleInfoActivity.this,
				R.layout.myspinner);
		// 为适配器设置下拉列表下拉时的菜单样式
		brandAdapter.setDropDownViewResource(R.layout.drop_down_item);
		creatorAdapter = new ArrayAdapter<String>(VehicleInfoActivity.this,
				R.layout.myspinner);
		creatorAdapter.setDropDownViewResource(R.layout.drop_down_item);
		seriesAdapter = new ArrayAdapter<String>(VehicleInfoActivity.this,
				R.layout.myspinner);
		seriesAdapter.setDropDownViewResource(R.layout.drop_down_item);
		modelNameAdapter = new ArrayAdapter<String>(VehicleInfoActivity.this,
				R.layout.myspinner);
		modelNameAdapter.setDropDownViewResource(R.layout.drop_down_item);
		transmissionAdapter = new ArrayAdapter<String>(
				VehicleInfoActivity.this, R.layout.myspinner);
		transmissionAdapter.setDropDownViewResource(R.layout.drop_down_item);
		carYearAdapter = new ArrayAdapter<String>(VehicleInfoActivity.this,
				R.layout.myspinner);
		carYearAdapter.setDropDownViewResource(R.layout.drop_down_item);
		isDomesticAdapter = new ArrayAdapter<String>(VehicleInfoActivity.this,
				R.layout.myspinner);
		isDomesticAdapter.setDropDownViewResource(R.layout.drop_down_item);

		// Listeners are attached before any adapter is set, so they react to the first lists that
		// arrive.
		setSpinnerClick();

		// The overlay stays up until a first result: LoadingFail, LoadingFinishNull or
		// LoadingBrandFinish hides it.
		rl_Load_Progress.setVisibility(View.VISIBLE);
		getVehicleInfo();

	}

	/**
	 * Shows the marker on all nine required-field labels. onCreate calls it in both branches.
	 */
	private void setRedPointVisible() {
		lblRedBrand.setVisibility(View.VISIBLE);
		lblRedCreator.setVisibility(View.VISIBLE);
		lblRedSeries.setVisibility(View.VISIBLE);
		lblRedModelName.setVisibility(View.VISIBLE);
		lblRedCarYear.setVisibility(View.VISIBLE);
		lblRedVin.setVisibility(View.VISIBLE);
		lblRedPurchureDate.setVisibility(View.VISIBLE);
		lblRedMileAge.setVisibility(View.VISIBLE);
		lblRedPlateNumber.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks before dropping unsaved edits. The negative button only dismisses. The positive button
	 * sets CHECKCOLLECTION in the collection case and closes the screen.
	 */
	private void showDialogVehicle() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u672c\u6b21\u7f16\u8f91\u672a\u4fdd\u5b58\u662f\u5426\u9000\u51fa\uff1f");
		builder.setTitle("\u63d0\u793a");

		builder.setNegativeButton("\u53d6\u6d88",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("\u662f",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (isCollection) {
							Commons.CHECKCOLLECTION = true;
						}

						finish();
					}
				});

		builder.create().show();
	}

	/**
	 * Touch listeners return false, so spinners keep their normal touch handling. Only brand,
	 * creator and series selections start work: brand loads creators, creator reloads series, and
	 * series loads models.
	 */
	private void setSpinnerClick() {

		spBrand.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		spBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Dependent lists and arrays are emptied first, so the new brand starts from empty
				// lists while its requests run.
				creatorAdapter.clear();
				arrayCreator = new JSONArray();

				seriesAdapter.clear();
				arraySeries = new JSONArray();

				modelNameAdapter.clear();
				arrayModelName = new JSONArray();
				// mLoadThread only holds the latest thread. Earlier threads keep running and still
				// post their results, which the handler drops once another brand is chosen.
				mLoadThread = new getCreatorThread();
				mLoadThread.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spCreator.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		spCreator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Series are requested by brand only. The creator choice just triggers the reload.
				mLoadThread = new getSeriesThread();
				mLoadThread.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spSeries.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		spSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The model worker reads the brand and series selections itself when it runs.
				mLoadThread = new getModelThread();
				mLoadThread.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spModelName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		spModelName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spCarYear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		spCarYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spTransmission.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		spTransmission.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spIsDomestic.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		spIsDomestic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		etPlateNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	// 1、品牌列表选择加载
	private void getBrandList() {

		// The brand list request sends no parameters.
		RequestParams params = new RequestParams();

		String strurl = Urls.getRequestURL(Urls.METHOD_BRAND_LIST);

		System.out.println(strurl + "&" + params);

		// Drops requests still pending for this activity before starting the brand request.
		TwitterRestClient.cancelRequests(this);
		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {

					JSONObject root = new JSONObject(response);

					// A ret of "1" means success. Any other value, or a missing brands array, ends
					// in LoadingFail.
					String flag = root.getString("ret");

					Message message = new Message();
					if (flag.equals("1")) {
						// arrayBrand is set before posting because the LoadingBrandFinish branch
						// reads the field, not msg.obj.
						arrayBrand = root.getJSONArray("brands");
						message.what = LoadingBrandFinish;
						handler.sendMessage(message);
					} else {
						failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
						message.what = LoadingFail;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure, the exception text itself becomes the message the user
					// sees.
					failmessage = e.getMessage().toString();
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable error) {

				System.out.println(error);

				// connectFail supplies the text for a transport failure.
				failmessage = StringUtils.connectFail();

				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}

			@Override
			public void onRetry() {

			}

			@Override
			public void onFinish() {

			}
		});

	}

	// 2、根据品牌名称选择、获取生产厂商
	class getCreatorThread extends Thread {
		// The brand is read here, on the main thread where it was chosen, not later on this one.
		int brand = spBrand.getSelectedItemPosition();
		String brandName = String.valueOf(spBrand.getSelectedItem());

		@Override
		public void run() {

			super.run();
			// Position 0 is the placeholder. No request is made, and an empty list is posted under
			// the same brand tag so the handler still accepts it and clears the creator spinner.
			if (brand == 0) {
				Message message = new Message();
				message.what = LoadingCreatorFinish;
				message.obj = new JSONArray();
				message.getData().putString("brandName", brandName);
				handler.sendMessage(message);
			} else {
				getCreatorListBrandName(brandName);
			}
		}

	}

	/**
	 * Blocking POST for the worker thread, with the brand sent as a UTF-8 form field. A ret of "1"
	 * posts the creators array with its brand tag. A non-200 status, another ret, bad JSON or a
	 * thrown exception each post LoadingFail with the generic text.
	 */
	private void getCreatorListBrandName(String brandname) {
		try {

			String strurl = Urls.getRequestURL(Urls.METHOD_CREATOR_LIST);

			HttpPost httpPost = new HttpPost(strurl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("brandName", brandname));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			System.out.println(strurl + "&" + params);
			HttpParams httpParameters = new BasicHttpParams();

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
					.execute(httpPost);
			Log.i("PostResult", "<--------");
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				String response = EntityUtils.toString(httpResponse.getEntity());
				Log.i("PostResult", "<--------" + response);

				System.out.println(response);
				try {

					JSONObject root = new JSONObject(response);

					String flag = root.getString("ret");

					Message message = new Message();
					if (flag.equals("1")) {
						message.obj = root.getJSONArray("creators");
						// Tagged with the brand that was sent, so the handler can drop a list for
						// a brand that is no longer selected.
						message.getData().putString("brandName", brandname);
						message.what = LoadingCreatorFinish;
						handler.sendMessage(message);
					} else {
						failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
						message.what = LoadingFail;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);
				}

			} else {
				Log.i("4_getdatafail", "fail");
				failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
			}
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			Message message = new Message();
			message.what = LoadingFail;
			handler.sendMessage(message);
		}
	}

	// 3、根据品牌名称获取车系
	class getSeriesThread extends Thread {
		@Override
		public void run() {

			super.run();
			// Reads the brand spinner when the thread runs, not when it is created. On the
			// placeholder it posts without setting arraySeries, leaving the empty array the brand
			// listener set.
			if (spBrand.getSelectedItemPosition() == 0) {
				Message message = new Message();
				message.what = LoadingSeriesFinish;
				handler.sendMessage(message);
			} else {
				getSeriesListBrandName(spBrand.getSelectedItem().toString());
			}
		}

	}

	/**
	 * Same request shape as the creator lookup, but the result is written to the shared
	 * arraySeries field before posting, with no brand tag. The handler shows whatever arraySeries
	 * holds when the message arrives.
	 */
	private void getSeriesListBrandName(String brandname) {
		try {

			String strurl = Urls.getRequestURL(Urls.METHOD_SERIES_LIST);

			HttpPost httpPost = new HttpPost(strurl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("brandName", brandname));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			System.out.println(strurl + "&" + params);
			HttpParams httpParameters = new BasicHttpParams();

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
					.execute(httpPost);
			Log.i("PostResult", "<--------");
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				String response = EntityUtils.toString(httpResponse.getEntity());
				Log.i("PostResult", "<--------" + response);

				System.out.println(response);
				try {

					JSONObject root = new JSONObject(response);

					String flag = root.getString("ret");

					Message message = new Message();
					if (flag.equals("1")) {
						arraySeries = root.getJSONArray("series");
						message.what = LoadingSeriesFinish;
						handler.sendMessage(message);
					} else {
						failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
						message.what = LoadingFail;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);
				}

			} else {
				Log.i("4_getdatafail", "fail");
				failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
			}
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			Message message = new Message();
			message.what = LoadingFail;
			handler.sendMessage(message);
		}
	}

	/**
	 * Either placeholder, brand or series, skips the request and posts LoadingModelFinish with
	 * arrayModelName as it stands.
	 */
	class getModelThread extends Thread {
		@Override
		public void run() {

			super.run();
			if (spBrand.getSelectedItemPosition() == 0
					|| spSeries.getSelectedItemPosition() == 0) {
				Message message = new Message();
				message.what = LoadingModelFinish;
				handler.sendMessage(message);
			} else {
				getModelListBrandName(spBrand.getSelectedItem().toString(),
						spSeries.getSelectedItem().toString());
			}
		}

	}

	// 4、根据品牌和车系名称获取车型名称
	private void getModelListBrandName(String brandname, String seriesName) {
		// Sends both the brand and series names. On a ret of "1", the models array replaces
		// arrayModelName before LoadingModelFinish is posted, and every failure path posts
		// LoadingFail.
		try {

			String strurl = Urls.getRequestURL(Urls.METHOD_MODEL_LIST);

			HttpPost httpPost = new HttpPost(strurl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("brandName", brandname));
			params.add(new BasicNameValuePair("seriesName", seriesName));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			System.out.println(strurl + "&" + params);
			HttpParams httpParameters = new BasicHttpParams();

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
					.execute(httpPost);
			Log.i("PostResult", "<--------");
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				String response = EntityUtils.toString(httpResponse.getEntity());
				Log.i("PostResult", "<--------" + response);

				System.out.println(response);
				try {

					JSONObject root = new JSONObject(response);

					String flag = root.getString("ret");

					Message message = new Message();
					if (flag.equals("1")) {
						arrayModelName = root.getJSONArray("models");
						message.what = LoadingModelFinish;
						handler.sendMessage(message);
					} else {
						failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
						message.what = LoadingFail;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);
				}

			} else {
				Log.i("4_getdatafail", "fail");
				failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			Message message = new Message();
			message.what = LoadingFail;
			handler.sendMessage(message);
		}
	}

	// 获取车辆年份
	private void getCarYear() {

		// Lists years from the current year down to 1971, newest first, after the placeholder.
		// With a current year Y, positions 1 to Y − 1970 hold Y, Y − 1 and so on down to 1971.
		Calendar c = Calendar.getInstance();
		int currentyear = c.get(Calendar.YEAR);

		arrayCarYear = new ArrayList<String>();
		arrayCarYear.add("\u8bf7\u4e0b\u62c9\u9009\u62e9\u8f66\u8f86\u5e74\u4efd");
		while (currentyear > 1970) {
			arrayCarYear.add(String.valueOf(currentyear));
			currentyear--;
		}
		int caryearindex = 0;
		// The placeholder is already in the list, so the matching index equals the spinner
		// position, with no +1 shift as for server lists.
		for (int i = 0; i < arrayCarYear.size(); i++) {
			carYearAdapter.add(arrayCarYear.get(i));
			try {
				if (userCar == null) {

				} else {
					// The year text must match exactly. An empty carYear matches nothing and keeps
					// the placeholder.
					if (arrayCarYear.get(i).equals(
							userCar.getString("carYear"))) {
						caryearindex = i;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		spCarYear.setAdapter(carYearAdapter);
		spCarYear.setSelection(caryearindex);
	}

	// 获取变速器类型
	private void getTransmissionType() {

		// Fixed choices. The full display text is what gets saved, and a stored transmissionType
		// is matched by exact text.
		arrayTransmissionType = new ArrayList<String>();

		arrayTransmissionType.add("\u8bf7\u4e0b\u62c9\u9009\u62e9\u53d8\u901f\u5668\u7c7b\u578b");
		arrayTransmissionType.add("AMT-\u81ea\u52a8\u79bb\u5408\u53d8\u901f\u5668");
		arrayTransmissionType.add("AT-\u81ea\u52a8\u53d8\u901f\u5668");
		arrayTransmissionType.add("CVT-\u65e0\u7ea7\u53d8\u901f\u5668");
		arrayTransmissionType.add("DCT-\u53cc\u79bb\u5408\u53d8\u901f\u5668");
		arrayTransmissionType.add("IVT-\u8fde\u7eed\u53d8\u901f\u5f0f\u65e0\u6781\u53d8\u901f\u5668");
		arrayTransmissionType.add("MT-\u624b\u52a8\u53d8\u901f\u5668");
		arrayTransmissionType.add("\u5176\u4ed6\u53d8\u901f\u5668");

		int transmissionindex = 0;
		for (int i = 0; i < arrayTransmissionType.size(); i++) {
			transmissionAdapter.add(arrayTransmissionType.get(i));
			try {
				if (userCar == null) {

				} else {
					if (arrayTransmissionType.get(i).equals(
							userCar.getString("transmissionType"))) {
						transmissionindex = i;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		spTransmission.setAdapter(transmissionAdapter);
		spTransmission.setSelection(transmissionindex);
	}

	// 设置国产进口
	private void getDomesticImport() {

		// Fixed choices; saveVehicleInfo and checkModify map these rows to and from the stored
		// codes.
		arrayDomesticImport = new ArrayList<String>();

		arrayDomesticImport.add("\u63d0\u793a\uff1a\u4e0b\u62c9\u9009\u62e9\u8f66\u8f86\u751f\u4ea7\u65b9\u5f0f");
		arrayDomesticImport.add("\u56fd\u4ea7");
		arrayDomesticImport.add("\u8fdb\u53e3");

		int isdomesticindex = 0;
		for (int i = 0; i < arrayDomesticImport.size(); i++) {
			isDomesticAdapter.add(arrayDomesticImport.get(i));
			try {
				if (userCar == null) {

				} else {
					// Stored "0" selects position 1 and "1" selects position 2. Any other value,
					// including empty, keeps the placeholder. The check repeats on every loop pass
					// with the same result.
					if (userCar.getString("isDomestic").equals("0")) {
						isdomesticindex = 1;
					} else if (userCar.getString("isDomestic").equals("1")) {
						isdomesticindex = 2;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		spIsDomestic.setAdapter(isDomesticAdapter);
		spIsDomestic.setSelection(isdomesticindex);
	}

	/**
	 * Runs the blocking save away from the main thread.
	 */
	class AddThread extends Thread {
		@Override
		public void run() {
			super.run();
			saveVehicleInfo();
		}
	}

	// 保存车辆信息
	private void saveVehicleInfo() {
		try {

			// Reads every form widget from the worker thread and posts them as one UTF-8 form. A
			// spinner on its placeholder sends an empty string, except isDomestic, which defaults
			// to "0".
			String strurl = Urls.getRequestURL(Urls.METHOD_CAR_INFO_EDIT);

			HttpPost httpPost = new HttpPost(strurl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("frontUserId",
					Commons.USER_ID));
			if (spBrand.getSelectedItemPosition() == 0) {
				params.add(new BasicNameValuePair("brandName", ""));
			} else {
				params.add(new BasicNameValuePair("brandName", spBrand
						.getSelectedItem().toString()));
			}
			if (spCreator.getSelectedItemPosition() == 0) {
				params.add(new BasicNameValuePair("creator", ""));
			} else {
				params.add(new BasicNameValuePair("creator", spCreator
						.getSelectedItem().toString()));
			}
			if (spSeries.getSelectedItemPosition() == 0) {
				params.add(new BasicNameValuePair("seriesName", ""));
			} else {
				params.add(new BasicNameValuePair("seriesName", spSeries
						.getSelectedItem().toString()));
			}
			if (spModelName.getSelectedItemPosition() == 0) {
				params.add(new BasicNameValuePair("modelName", ""));
			} else {
				params.add(new BasicNameValuePair("modelName", spModelName
						.getSelectedItem().toString()));
			}

			if (spCarYear.getSelectedItemPosition() == 0) {
				params.add(new BasicNameValuePair("carYear", ""));
			} else {
				params.add(new BasicNameValuePair("carYear", spCarYear
						.getSelectedItem().toString()));
			}
			params.add(new BasicNameValuePair("spec", etSpec.getText()
					.toString()));

			if (spTransmission.getSelectedItemPosition() == 0) {
				params.add(new BasicNameValuePair("transmissionType", ""));
			} else {
				params.add(new BasicNameValuePair("transmissionType",
						spTransmission.getSelectedItem().toString()));
			}
			params.add(new BasicNameValuePair("vin", etVin.getText().toString()));
			// purchaseDate is left out while the button shows its placeholder. Otherwise the
			// button text is sent as displayed.
			if (!btnPurchaseDate.getText().toString().equals("\u8bf7\u9009\u62e9\u8f66\u8f86\u8d2d\u4e70\u65e5\u671f")) {
				params.add(new BasicNameValuePair("purchaseDate", btnPurchaseDate
						.getText().toString()));
			}
			params.add(new BasicNameValuePair("mileage", etMileAge.getText()
					.toString()));
			String carNumber = etPlateNumber.getText().toString().trim()
					.toUpperCase();
			params.add(new BasicNameValuePair("plateNumber", carNumber));

			// Maps display text back to the stored code. The position 1 text gives "0" and any
			// other row gives "1", the reverse of the mapping in getDomesticImport.
			if (spIsDomestic.getSelectedItemPosition() != 0) {
				String isdomestic = spIsDomestic.getSelectedItem().toString();
				if (isdomestic.equals("\u56fd\u4ea7")) {
					isdomestic = "0";
				} else {
					isdomestic = "1";
				}
				params.add(new BasicNameValuePair("isDomestic", isdomestic));
			} else {
				params.add(new BasicNameValuePair("isDomestic", "0"));
			}

			// Without a loaded id, the carID field is left out of the form.
			if (carID.length() > 0) {
				params.add(new BasicNameValuePair("carID", carID));
			}

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			System.out.println(strurl + "&" + params);

			HttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
					.execute(httpPost);
			Log.i("PostResult", "<--------");
			httpResponse.getStatusLine().getStatusCode();
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				String response = EntityUtils.toString(httpResponse.getEntity());
				Log.i("PostResult", "<--------" + response);
				System.out.println(response);

				try {

					JSONObject root = new JSONObject(response);
					String flag = root.getString("ret");
					Message message = new Message();
					// Success posts LoadingFinishSave, which closes the screen. The overlay is
					// left up because the screen is finishing.
					if (flag.equals("1")) {
						message.what = LoadingFinishSave;
						handler.sendMessage(message);
					} else {
						failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
						message.what = LoadingFail;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);
				}

			} else {
				Log.i("4_getdatafail", "fail");
				failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
			}
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			Message message = new Message();
			message.what = LoadingFail;
			handler.sendMessage(message);
		}
	}

	/**
	 * Clears isModify, then sets it to true at the first field that differs from the loaded record.
	 * Spinners left on the prompt are not counted as changes. With no loaded record at all, the
	 * screen counts as modified.
	 */
	private void checkModify() {

		isModify = false;
		if (userCar == null) {
			isModify = true;
		} else {

			try {
				// Fields are checked in a fixed order, and the chain stops at the first
				// difference. Spinner display text is compared with the stored strings.
				if (spBrand.getSelectedItemPosition() != 0
						&& !userCar.getString("brandName").equals(
								spBrand.getSelectedItem().toString())) {
					isModify = true;
				} else if (spCreator.getSelectedItemPosition() != 0
						&& !userCar.getString("creator").equals(
								spCreator.getSelectedItem().toString())) {
					isModify = true;
				} else if (spSeries.getSelectedItemPosition() != 0
						&& !userCar.getString("seriesName").equals(
								spSeries.getSelectedItem().toString())) {
					isModify = true;
				} else if (spModelName.getSelectedItemPosition() != 0
						&& !userCar.getString("modelName").equals(
								spModelName.getSelectedItem().toString())) {
					isModify = true;
				} else if (spCarYear.getSelectedItemPosition() != 0
						&& !userCar.getString("carYear").equals(
								spCarYear.getSelectedItem().toString())) {
					isModify = true;
				} else if (spTransmission.getSelectedItemPosition() != 0
						&& !userCar.getString("transmissionType").equals(
								spTransmission.getSelectedItem().toString())) {
					isModify = true;
				} else {

					String isdomestic = "";
					// Stored "0" maps to the position 1 text, and any other value, including
					// empty, maps to the position 2 text. This matters only when a non-placeholder
					// row is selected.
					if (userCar.getString("isDomestic").equals("0")) {
						isdomestic = "\u56fd\u4ea7";

					} else {
						isdomestic = "\u8fdb\u53e3";
					}

					if (spIsDomestic.getSelectedItemPosition() != 0
							&& !isdomestic.equals(spIsDomestic
									.getSelectedItem().toString())) {
						isModify = true;
					} else {

						// spec and vin compare the stored object with the field text. mileage and
						// plateNumber compare its toString form.
						if (!userCar.get("spec")
								.equals(etSpec.getText().toString())) {
							isModify = true;
						} else if (!userCar.get("vin").equals(
								etVin.getText().toString())) {
							isModify = true;
						} else {

							if (!userCar.get("mileage").toString().equals(
									etMileAge.getText().toString())) {
								isModify = true;
							} else {

								String purchasedate = StringUtils
										.isNull2String(userCar.getString(
												"purchaseDate"));

								// Formatted the same way as in LoadingFinish, so an unchanged date
								// compares equal to the button text. No stored date compares as the
								// prompt text the button then keeps.
								if (purchasedate.length() != 0) {
									long inttime = Long.parseLong(purchasedate);
									purchasedate = TimeUtil.spToTime(String
											.valueOf(inttime / 1000L),
											"yyyy/MM/dd");
								} else {
									purchasedate = "\u8bf7\u9009\u62e9\u8f66\u8f86\u8d2d\u4e70\u65e5\u671f";
								}

								if (!purchasedate.equals(btnPurchaseDate
										.getText().toString())) {
									isModify = true;
								} else if (!userCar.get("plateNumber")
										.toString().equals(
												etPlateNumber.getText()
														.toString())) {
									isModify = true;
								}

							}
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Starts the screen's load by fetching the record for frontUserId. A userCar object goes to
	 * LoadingFinish. A null or missing one is replaced by an object whose read keys all hold empty
	 * strings, so later getString calls find every key, and LoadingFinishNull follows.
	 */
	private void getVehicleInfo() {

		RequestParams params = new RequestParams();
		params.put("frontUserId", Commons.USER_ID);

		String strurl = Urls.getRequestURL(Urls.METHOD_CAR_INFO_GET);

		System.out.println(strurl + "&" + params);

		// Drops requests still pending for this activity before starting.
		TwitterRestClient.cancelRequests(this);
		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					JSONObject root = new JSONObject(response);
					String flag = root.getString("ret");

					Message message = new Message();
					if (flag.equals("1")) {
						// isNull is true both for an explicit null and for a missing key, so both
						// take the empty-record path.
						if (!root.isNull("userCar")) {
							userCar = root.getJSONObject("userCar");
							message.what = LoadingFinish;
							handler.sendMessage(message);
						} else {
							userCar = new JSONObject();
							userCar.put("id", "");
							userCar.put("spec", "");
							userCar.put("mileage", "");
							userCar.put("plateNumber", "");
							userCar.put("vin", "");
							userCar.put("purchaseDate", "");

							userCar.put("brandName", "");
							userCar.put("creator", "");
							userCar.put("seriesName", "");
							userCar.put("modelName", "");
							userCar.put("carYear", "");
							userCar.put("transmissionType", "");
							userCar.put("isDomestic", "");

							message.what = LoadingFinishNull;
							handler.sendMessage(message);
						}
					} else {
						failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
						message.what = LoadingFail;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure, the exception's text is what LoadingFail shows.
					failmessage = e.toString();
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println(error);
				failmessage = StringUtils.connectFail();
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

			@Override
			public void onRetry() {
			}

			@Override
			public void onFinish() {
			}

		});
	}

	/**
	 * Back runs the change check and the close logic and stops there. Every other key goes on to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:// 监控/拦截/屏蔽返回键
			checkModify();
			if (isModify) {
				showDialogVehicle();
			} else {
				// Unlike the left title button, this path does not switch the main tab.
				if (isCollection) {
					Commons.CHECKCOLLECTION = true;
				}
				finish();
			}

			break;
		}

		// Returning true consumes Back, so the default handling does not also finish the activity
		// or bypass the dialog.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
