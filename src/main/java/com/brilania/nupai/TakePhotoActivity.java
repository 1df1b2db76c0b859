/*
 * Runs a camera screen that walks the user through five photo slots (front, back, side and two
 * surroundings), each shown as a button whose left compound drawable holds the accepted shot. The
 * SurfaceHolder callbacks open, configure and release the Camera, the snap button calls
 * takePicture, and onPictureTaken rotates and shrinks the JPEG into currentImage for confirmation.
 * Accepting a shot marks arrayImage[selectindex - 1], copies the bitmap into
 * Commons.arrBitmapstemp and either moves to the next empty slot or, once all five are filled,
 * offers to open MapViewLocationActivity. selectindex (1-based) and arrayImage (0-based) are the
 * state every handler reads, and isNupai blocks a second capture until a preview restart sets it
 * again.
 */
package com.brilania.nupai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.config.SysApplication;
import com.brilania.entity.BigPicAdapter;
import com.brilania.lunu.R;
import com.brilania.user.UserPreferences;
import com.brilania.view.MGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 此页面使用SurfaceView预览<br/>
 */
public class TakePhotoActivity extends Activity implements SurfaceHolder.Callback, OnClickListener, PictureCallback {

	private LinearLayout linearVehiclePic;

	private RelativeLayout relPhotoAction; // 底部拍照后的按钮区域
	private RelativeLayout relTakePhoto; // 底部拍照按钮区域
	/**
	 * Holds the flash toggle; handlers show it while the user frames a shot and hide it while a
	 * captured or stored photo is displayed.
	 */
	private RelativeLayout relLighting;
	/**
	 * Made visible only by onPictureTaken right after a capture; slot switches and showView hide
	 * it again.
	 */
	private RelativeLayout relPhotoConfirm;

	private Button  btnCancel;
	private Button btnExit;
	private Button btnPhotoCaptureRepeat;
	private Button btnPhotoNext;
	private Button btnPhotoSubmit;
	private Button btnPhotoRetake;
	private Button btnPhotoDone;
	private Button btnSnapImage;
	private Button btnPhotoExample;
	/**
	 * Latest capture after comp() has shrunk it; btnPhotoDone stores it in the active slot, and
	 * onDestroy recycles it.
	 */
	private Bitmap currentImage;
	private ImageView imageSelectedPreview;
	private CheckBox checkLighting;

	private ScrollView relPicExample;
	
	/**
	 * Gallery of example pictures, paired with five indicator dots in gallery_point_linear and the
	 * title set by changeRelatedPointView.
	 */
	public MGallery images_ga;
	private Button checkExample;
	private LinearLayout gallery_point_linear;// 点坐标
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Index of the dot currently highlighted; changeRelatedPointView moves the highlight from here
	 * to the newly selected position.
	 */
	private int relatedPositon = 0;// 相关的ImageView位置

	private Button imageFront;
	private Button imageBack;
	private Button imageSide;
	private Button imageSurroundings1;
	private Button imageSurroundings2;

	private TextView txtTitle;

	/**
	 * True while a capture may start; the snap button clears it before takePicture so extra taps
	 * during one capture start nothing, and the retake, repeat, done and slot-switch paths set it
	 * back.
	 */
	private boolean isNupai = true;

	/**
	 * 1-based number of the active slot (1 front through 5 second surroundings); arrayImage and
	 * Commons.arrBitmapstemp are indexed with selectindex - 1.
	 */
	private int selectindex = 1;
	/**
	 * One flag per slot, 1 once an accepted photo is stored for it and 0 otherwise; isSubmit() is
	 * true only when all five are nonzero.
	 */
	private int[] arrayImage = new int[5];

	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private AccSensorListener mAccSensorListener = null;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Latest y-axis acceleration, written by AccSensorListener on every sensor event.
	 */
	private float y = 0;

	/**
	 * Drawable for the one-time guide overlay; 0 means no overlay is pending.
	 */
	private int guideResourceId = 0;

	/**
	 * Checks for the guide on every start; addGuideImage itself limits it to one overlay per
	 * pending resource.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		addGuideImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 添加新手引导图片
	 */
	public void addGuideImage(){
		// The placeholder is looked up in the decor view, so a layout without R.id.takephoto_guide
		// skips the guide entirely.
		View view = getWindow().getDecorView();
		view = view.findViewById(R.id.takephoto_guide);
		if(view == null){
			return;
		}
		// 仅仅显示一次
		if(UserPreferences.activityIsGuided(this, this.getClass().getName())){
			return;
		}
		// The overlay is added next to the placeholder in its parent, so the guide appears only
		// when that parent is a FrameLayout; any other parent shows nothing.
		ViewParent viewParent = view.getParent();
		if(viewParent instanceof FrameLayout){
			final FrameLayout frameLayout=(FrameLayout)viewParent;
			// guideResourceId is set in onCreate, which runs before onStart, and cleared once the
			// image is added, so a later onStart does not add a second one.
			if(guideResourceId!=0){
				final ImageView guideImage=new ImageView(this);
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(layoutParam);
				guideImage.setScaleType(ScaleType.FIT_XY);
				guideImage.setImageResource(guideResourceId);
				// Tapping the full-screen overlay removes it and records the class name, so the
				// next onStart returns early at the activityIsGuided check.
				guideImage.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						frameLayout.removeView(guideImage);
						//标记已经显示过
						UserPreferences.setIsGuided(getApplicationContext(), TakePhotoActivity.this.getClass().getName());
					}
				});
				frameLayout.addView(guideImage);
				guideResourceId = 0;
			}
		}
	}

	/**
	 * Must be called before onStart runs so addGuideImage has a drawable to show.
	 */
	protected void setGuideResId(int id){
		guideResourceId=id;
	}

	/**
	 * Builds the whole UI: five slot buttons, the capture, confirm, next and submit buttons, the
	 * flash checkbox and the example gallery, then calls init() to attach the sensor and the
	 * camera surface.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this line comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nupai_takephoto);

		SysApplication.getInstance().addActivity(this);

		imageFront = (Button) findViewById(R.id.front);
		imageSide = (Button) findViewById(R.id.side);
		imageBack = (Button) findViewById(R.id.back);
		imageSurroundings1 = (Button) findViewById(R.id.surroundings1);
		imageSurroundings2 = (Button) findViewById(R.id.surroundings2);

		// Queued here so the onStart that follows onCreate shows the help image through
		// addGuideImage.
		setGuideResId(R.drawable.img_photo_help);
		// Each of the five slot listeners takes the same steps: restart the preview, give the
		// chosen button a top margin of 0 and the others 10, reset the slot being left, change
		// selectindex, then show either the live camera or the stored photo.
		imageFront.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// reTakePhoto restarts the preview and re-arms capture before the panels are
				// rearranged below.
				reTakePhoto();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageFront
						.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
				imageFront.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageBack.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageBack.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSide.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSide.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSurroundings2
						.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSurroundings2.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSurroundings1
						.getLayoutParams();
				// Only this handler gives surroundings1 a bottom margin of 2; onCreate and the
				// other handlers set it to 0.
				lp.setMargins(0, 10, 0, 2);
				imageSurroundings1.setLayoutParams(lp);

				// Runs before selectindex changes, so it acts on the slot being left, and only
				// when that slot holds no photo.
				setImageOff(selectindex);
				selectindex = 1;

				imageFront.setBackgroundResource(R.drawable.front_on);
				imageBack.setBackgroundResource(R.drawable.back);
				imageSide.setBackgroundResource(R.drawable.side);
				imageSurroundings1
						.setBackgroundResource(R.drawable.surroundings1);
				imageSurroundings2
						.setBackgroundResource(R.drawable.surroundings2);

				// An empty slot shows the live camera and the capture bar; a filled slot shows its
				// stored photo with Next, or Submit once all five slots are filled.
				if (arrayImage[0] == 0) {
					relPhotoAction.setVisibility(View.INVISIBLE);
					relTakePhoto.setVisibility(View.VISIBLE);
					imageSelectedPreview.setVisibility(View.INVISIBLE);
					relLighting.setVisibility(View.VISIBLE);
					relTitle.setVisibility(View.INVISIBLE);
				} else {
					imageSelectedPreview.setVisibility(View.VISIBLE);
					// arrayImage[0] becomes 1 only in btnPhotoDone, which also sets a
					// BitmapDrawable as this button's left compound drawable, so the cast depends
					// on that order.
					Bitmap bit = ((BitmapDrawable) imageFront
							.getCompoundDrawables()[0]).getBitmap();
					imageSelectedPreview.setImageBitmap(bit);
					relTakePhoto.setVisibility(View.INVISIBLE);
					relPhotoAction.setVisibility(View.VISIBLE);
					relLighting.setVisibility(View.INVISIBLE);
					relTitle.setVisibility(View.VISIBLE);

					relPhotoConfirm.setVisibility(View.INVISIBLE);
					Boolean isSubmit;
					isSubmit = isSubmit();
					if (isSubmit) {
						btnPhotoSubmit.setVisibility(View.VISIBLE);
						btnPhotoNext.setVisibility(View.INVISIBLE);
					} else {
						btnPhotoSubmit.setVisibility(View.INVISIBLE);
						btnPhotoNext.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Same steps as the front handler, for slot 2 and arrayImage[1].
		imageBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				reTakePhoto();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageBack
						.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
				imageBack.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageFront.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageFront.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSide.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSide.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSurroundings2
						.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSurroundings2.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSurroundings1
						.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSurroundings1.setLayoutParams(lp);

				setImageOff(selectindex);
				selectindex = 2;

				imageBack.setBackgroundResource(R.drawable.back_on);
				imageFront.setBackgroundResource(R.drawable.front);
				imageSide.setBackgroundResource(R.drawable.side);
				imageSurroundings1
						.setBackgroundResource(R.drawable.surroundings1);
				imageSurroundings2
						.setBackgroundResource(R.drawable.surroundings2);

				if (arrayImage[1] == 0) {

					relPhotoAction.setVisibility(View.INVISIBLE);
					relTakePhoto.setVisibility(View.VISIBLE);
					imageSelectedPreview.setVisibility(View.INVISIBLE);
					relLighting.setVisibility(View.VISIBLE);
					relTitle.setVisibility(View.INVISIBLE);
				} else {
					imageSelectedPreview.setVisibility(View.VISIBLE);

					Bitmap bit = ((BitmapDrawable) imageBack
							.getCompoundDrawables()[0]).getBitmap();

					imageSelectedPreview.setImageBitmap(bit);
					relTakePhoto.setVisibility(View.INVISIBLE);
					relPhotoAction.setVisibility(View.VISIBLE);
					relLighting.setVisibility(View.INVISIBLE);
					relTitle.setVisibility(View.VISIBLE);
					relPhotoConfirm.setVisibility(View.INVISIBLE);
					Boolean isSubmit;
					isSubmit = isSubmit();
					if (isSubmit) {
						btnPhotoSubmit.setVisibility(View.VISIBLE);
						btnPhotoNext.setVisibility(View.INVISIBLE);
					} else {
						btnPhotoSubmit.setVisibility(View.INVISIBLE);
						btnPhotoNext.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Same steps as the front handler, for slot 3 and arrayImage[2].
		imageSide.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				reTakePhoto();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageSide
						.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
				imageSide.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageFront.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageFront.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageBack.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageBack.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSurroundings2
						.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSurroundings2.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSurroundings1
						.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSurroundings1.setLayoutParams(lp);

				setImageOff(selectindex);
				selectindex = 3;

				imageSide.setBackgroundResource(R.drawable.side_on);
				imageFront.setBackgroundResource(R.drawable.front);
				imageBack.setBackgroundResource(R.drawable.back);
				imageSurroundings1
						.setBackgroundResource(R.drawable.surroundings1);
				imageSurroundings2
						.setBackgroundResource(R.drawable.surroundings2);

				if (arrayImage[2] == 0) {
					relPhotoAction.setVisibility(View.INVISIBLE);
					relTakePhoto.setVisibility(View.VISIBLE);
					imageSelectedPreview.setVisibility(View.INVISIBLE);
					relLighting.setVisibility(View.VISIBLE);
					relTitle.setVisibility(View.INVISIBLE);
				} else {
					imageSelectedPreview.setVisibility(View.VISIBLE);
					Bitmap bit = ((BitmapDrawable) imageSide
							.getCompoundDrawables()[0]).getBitmap();
					imageSelectedPreview.setImageBitmap(bit);
					relTakePhoto.setVisibility(View.INVISIBLE);
					relPhotoAction.setVisibility(View.VISIBLE);
					relLighting.setVisibility(View.INVISIBLE);
					relTitle.setVisibility(View.VISIBLE);
					relPhotoConfirm.setVisibility(View.INVISIBLE);
					Boolean isSubmit;
					isSubmit = isSubmit();
					if (isSubmit) {
						btnPhotoSubmit.setVisibility(View.VISIBLE);
						btnPhotoNext.setVisibility(View.INVISIBLE);
					} else {
						btnPhotoSubmit.setVisibility(View.INVISIBLE);
						btnPhotoNext.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Same steps as the front handler, for slot 4 and arrayImage[3].
		imageSurroundings1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				reTakePhoto();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageSurroundings1
						.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
				imageSurroundings1.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageFront.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageFront.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageBack.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageBack.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSide.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSide.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSurroundings2
						.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSurroundings2.setLayoutParams(lp);

				setImageOff(selectindex);
				selectindex = 4;

				imageSurroundings1
						.setBackgroundResource(R.drawable.surroundings1_on);
				imageFront.setBackgroundResource(R.drawable.front);
				imageBack.setBackgroundResource(R.drawable.back);
				imageSide.setBackgroundResource(R.drawable.side);
				imageSurroundings2
						.setBackgroundResource(R.drawable.surroundings2);

				if (arrayImage[3] == 0) {
					relPhotoAction.setVisibility(View.INVISIBLE);
					relTakePhoto.setVisibility(View.VISIBLE);
					imageSelectedPreview.setVisibility(View.INVISIBLE);
					relLighting.setVisibility(View.VISIBLE);
					relTitle.setVisibility(View.INVISIBLE);
				} else {
					imageSelectedPreview.setVisibility(View.VISIBLE);
					Bitmap bit = ((BitmapDrawable) imageSurroundings1
							.getCompoundDrawables()[0]).getBitmap();
					imageSelectedPreview.setImageBitmap(bit);
					relTakePhoto.setVisibility(View.INVISIBLE);
					relPhotoAction.setVisibility(View.VISIBLE);
					relLighting.setVisibility(View.INVISIBLE);
					relTitle.setVisibility(View.VISIBLE);
					relPhotoConfirm.setVisibility(View.INVISIBLE);
					Boolean isSubmit;
					isSubmit = isSubmit();
					if (isSubmit) {
						btnPhotoSubmit.setVisibility(View.VISIBLE);
						btnPhotoNext.setVisibility(View.INVISIBLE);
					} else {
						btnPhotoSubmit.setVisibility(View.INVISIBLE);
						btnPhotoNext.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Same steps as the front handler, for slot 5 and arrayImage[4].
		imageSurroundings2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				reTakePhoto();

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageSurroundings2
						.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
				imageSurroundings2.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageFront.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageFront.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageBack.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageBack.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSide.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSide.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) imageSurroundings1
						.getLayoutParams();
				lp.setMargins(0, 10, 0, 0);
				imageSurroundings1.setLayoutParams(lp);

				setImageOff(selectindex);
				selectindex = 5;

				imageSurroundings2
						.setBackgroundResource(R.drawable.surroundings2_on);
				imageFront.setBackgroundResource(R.drawable.front);
				imageBack.setBackgroundResource(R.drawable.back);
				imageSide.setBackgroundResource(R.drawable.side);
				imageSurroundings1
						.setBackgroundResource(R.drawable.surroundings1);

				if (arrayImage[4] == 0) {
					relPhotoAction.setVisibility(View.INVISIBLE);
					relTakePhoto.setVisibility(View.VISIBLE);
					imageSelectedPreview.setVisibility(View.INVISIBLE);
					relLighting.setVisibility(View.VISIBLE);
					relTitle.setVisibility(View.INVISIBLE);
				} else {
					imageSelectedPreview.setVisibility(View.VISIBLE);
					Bitmap bit = ((BitmapDrawable) imageSurroundings2
							.getCompoundDrawables()[0]).getBitmap();
					imageSelectedPreview.setImageBitmap(bit);
					relTakePhoto.setVisibility(View.INVISIBLE);
					relPhotoAction.setVisibility(View.VISIBLE);
					relLighting.setVisibility(View.INVISIBLE);
					relTitle.setVisibility(View.VISIBLE);
					relPhotoConfirm.setVisibility(View.INVISIBLE);
					Boolean isSubmit;
					isSubmit = isSubmit();
					if (isSubmit) {
						btnPhotoSubmit.setVisibility(View.VISIBLE);
						btnPhotoNext.setVisibility(View.INVISIBLE);
					} else {
						btnPhotoSubmit.setVisibility(View.INVISIBLE);
						btnPhotoNext.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		relLighting = (RelativeLayout) findViewById(R.id.rel_lighting);
		relTitle = (RelativeLayout) findViewById(R.id.rel_title);
		relPhotoAction = (RelativeLayout) findViewById(R.id.rel_photoaction);
		relPhotoConfirm = (RelativeLayout) findViewById(R.id.rel_photoconfirm);
		relTakePhoto = (RelativeLayout) findViewById(R.id.rel_takephotoview);


		// Cancel, Exit and the back key share the same confirmation dialog; only the positive
		// button finishes the activity.
		btnCancel = (Button) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TakePhotoActivity.this);
				builder.setMessage("是否要退出拍摄?");
				builder.setTitle("提示");
				builder.setNegativeButton("否",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.create().show();
			}
		});

		btnExit = (Button) findViewById(R.id.exit);
		btnExit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TakePhotoActivity.this);
				builder.setMessage("是否要退出拍摄?");
				builder.setTitle("提示");
				builder.setNegativeButton("否",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.create().show();

			}
		});

		// Discards the unconfirmed shot: selectindex and arrayImage stay unchanged, and the
		// preview is restarted so the next tap on snap can capture.
		btnPhotoCaptureRepeat = (Button) findViewById(R.id.photocapturerepeatbutton);
		btnPhotoCaptureRepeat.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isNupai = true;

				relLighting.setVisibility(View.VISIBLE);
				relTitle.setVisibility(View.INVISIBLE);
				imageSelectedPreview.setVisibility(View.INVISIBLE);
				relPhotoAction.setVisibility(View.INVISIBLE);
				relTakePhoto.setVisibility(View.VISIBLE);
				// Stopping and then starting brings the preview back whether or not takePicture
				// already stopped it.
				mCamera.stopPreview();
				mCamera.startPreview();

			}
		});

		// Leaves a filled slot and lets toNextImageView pick the next empty one; stored photos are
		// not touched.
		btnPhotoNext = (Button) findViewById(R.id.photonext);
		btnPhotoNext.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				imageSelectedPreview.setVisibility(View.INVISIBLE);
				relPhotoAction.setVisibility(View.INVISIBLE);
				relTakePhoto.setVisibility(View.VISIBLE);
				toNextImageView();
			}
		});
		// Opens the location screen without finishing this activity, so it stays on the back stack
		// with its slots intact.
		btnPhotoSubmit = (Button) findViewById(R.id.submit);
		btnPhotoSubmit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(TakePhotoActivity.this,
						MapViewLocationActivity.class);
				startActivity(i);
			}
		});
		// Hides the fresh capture and restarts the preview; nothing is stored, so the slot's flag
		// keeps its value.
		btnPhotoRetake = (Button) findViewById(R.id.retakephoto);
		btnPhotoRetake.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isNupai = true;
				imageSelectedPreview.setVisibility(View.INVISIBLE);
				reTakePhoto();

			}
		});
		// Accepts currentImage for the active slot: sets its flag, sizes a drawable for the slot
		// button using insets chosen by screen size, stores the bitmap in Commons.arrBitmapstemp,
		// then lets showView choose the next screen state.
		btnPhotoDone = (Button) findViewById(R.id.donephoto);
		btnPhotoDone.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				isNupai = true;
				relTitle.setVisibility(View.INVISIBLE);
				relLighting.setVisibility(View.VISIBLE);
				arrayImage[selectindex - 1] = 1;
				BitmapDrawable bd = new BitmapDrawable(getResources(),
						currentImage);
				// Insets depend on Commons.Width and Commons.Height, and every slot uses
				// imageFront's size; for example, at width 720 with a 200x150 front button the
				// drawable spans 5 to 194 across and 20 to 123 down.
				if (Commons.Width == 320) {
					bd.setBounds(2, 10, imageFront.getWidth() - 3,
							imageFront.getHeight() - 14);
					int i = imageFront.getWidth() - 3;
					int j = imageFront.getHeight() - 1;
				} else if (Commons.Width == 480 && Commons.Height == 800) {
					bd.setBounds(2, 10, imageFront.getWidth() - 3,
							imageFront.getHeight() - 14);
					int i = imageFront.getWidth() - 3;
					int j = imageFront.getHeight() - 1;

				} else if (Commons.Width == 480 && Commons.Height == 854) {
					bd.setBounds(2, 15, imageFront.getWidth() - 3,
							imageFront.getHeight() - 20);
					int i = imageFront.getWidth() - 3;
					int j = imageFront.getHeight() - 1;
				} else if (Commons.Width ==720) {
					bd.setBounds(5, 20, imageFront.getWidth() - 6,
							imageFront.getHeight() - 27);
					int i = imageFront.getWidth() - 6;
					int j = imageFront.getHeight() - 27;
				}  else {
					bd.setBounds(6, 40, imageFront.getWidth() - 9,
							imageFront.getHeight() - 47);
					int i = imageFront.getWidth() - 9;
					int j = imageFront.getHeight() - 47;
				}

				// Overrides the flag set above, so a null currentImage leaves the slot counted as
				// empty.
				if (currentImage == null)
					arrayImage[selectindex - 1] = 0;
				else
					arrayImage[selectindex - 1] = 1;

				imageSelectedPreview.setImageBitmap(currentImage);

				// selectindex 1 to 5 maps to arrBitmapstemp index 0 to 4 and to the matching
				// button; the drawable goes on the left, where the slot handlers read it back.
				switch (selectindex) {
				case 1:
					imageFront.setCompoundDrawables(bd, null, null, null);
					Commons.arrBitmapstemp[0] = currentImage;
					break;
				case 2:
					imageBack.setCompoundDrawables(bd, null, null, null);
					Commons.arrBitmapstemp[1] = currentImage;
					break;
				case 3:
					imageSide.setCompoundDrawables(bd, null, null, null);
					Commons.arrBitmapstemp[2] = currentImage;
					break;
				case 4:
					imageSurroundings1.setCompoundDrawables(bd, null, null,
							null);
					Commons.arrBitmapstemp[3] = currentImage;
					break;
				case 5:
					imageSurroundings2.setCompoundDrawables(bd, null, null,
							null);
					Commons.arrBitmapstemp[4] = currentImage;
					break;
				}
				showView();
			}
		});
		// isNupai is cleared before takePicture, so taps while a capture is pending do nothing;
		// this activity is the PictureCallback that receives the data.
		btnSnapImage = (Button) findViewById(R.id.snapimage);
		btnSnapImage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (isNupai) {
					isNupai = false;
					mCamera.takePicture(null, null, TakePhotoActivity.this);
				}
			}
		});

		btnPhotoExample = (Button) findViewById(R.id.example);
		btnPhotoExample.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				relPicExample.setVisibility(View.VISIBLE);
			}
		});
		imageSelectedPreview = (ImageView) findViewById(R.id.selectedimagepreview);
		checkLighting = (CheckBox) findViewById(R.id.ra_check);
		// Switches between torch and off only when the target mode is listed as supported and not
		// already active.
		checkLighting.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With no camera, no parameters or no flash mode list, the handler returns before
				// changing the label or colour.
				if (mCamera == null)
					return;

				Camera.Parameters parameters = mCamera.getParameters();
				if (parameters == null)
					return;

				List<String> flashModes = parameters.getSupportedFlashModes();
				if (flashModes == null)
					return;

				String flashMode = parameters.getFlashMode();
				if (isChecked) {
					buttonView.setTextColor(getResources().getColor(
							R.color.color_blue));
					buttonView.setText(" 关闭");
					// Torch mode keeps the light on continuously during preview rather than firing
					// only at capture.
					if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
						if (flashModes
								.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
							parameters
									.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							mCamera.setParameters(parameters);
						}
					}
				} else {
					buttonView.setTextColor(getResources().getColor(
							R.color.color_dark_text));
					buttonView.setText(" 打开");
					if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
						if (flashModes
								.contains(Camera.Parameters.FLASH_MODE_OFF)) {
							parameters
									.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							mCamera.setParameters(parameters);
						}
						else {
							Log.e("aa", "FLASH_MODE_OFF not supported");
						}
					}
				}
			}

		});
		relPicExample = (ScrollView) findViewById(R.id.rel_nupai_example);
		// Makes the example panel's background partly transparent, alpha 100 on the 0 to 255
		// scale.
		Drawable dr = relPicExample.getBackground();
		dr.setAlpha(100);
		images_ga = (MGallery) findViewById(R.id.pic_example);
		imageLoader = ImageLoader.getInstance();
		// Example pictures are cached in memory and on disk, and an empty URI shows the logo
		// instead.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_logo).cacheInMemory()
				.cacheOnDisc().build();

		BigPicAdapter imageAdapter = new BigPicAdapter(null, this,
				imageLoader, options,true,null);
		images_ga.setAdapter(imageAdapter);
		gallery_point_linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		txtTitle = (TextView) findViewById(R.id.txttitle);
		ImageView pointView;
		// Five indicator dots, one per title in changeRelatedPointView; the first is highlighted
		// to match relatedPositon starting at 0.
		for (int i = 0; i < 5; i++) {
			pointView = new ImageView(this);
			if (i == 0)
				pointView.setBackgroundResource(R.drawable.icon_rollingon);
			else
				pointView.setBackgroundResource(R.drawable.icon_rolling);
			gallery_point_linear.addView(pointView);
		}
		// Scrolling the example gallery moves the highlighted dot and updates the title.
		images_ga.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				changeRelatedPointView(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		checkExample = (Button) findViewById(R.id.ra_check_aggree);
		checkExample.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				relPicExample.setVisibility(View.GONE);
			}
		});
		// Initial layout matches selectindex 1: the front button gets top margin 0 and the other
		// four get 10.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageFront
				.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		imageFront.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) imageBack.getLayoutParams();
		lp.setMargins(0, 10, 0, 0);
		imageBack.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) imageSide.getLayoutParams();
		lp.setMargins(0, 10, 0, 0);
		imageSide.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) imageSurroundings2.getLayoutParams();
		lp.setMargins(0, 10, 0, 0);
		imageSurroundings2.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) imageSurroundings1.getLayoutParams();
		lp.setMargins(0, 10, 0, 0);
		imageSurroundings1.setLayoutParams(lp);
		// Runs last, after all views are found, because it uses mSurfaceView and registers the
		// surface callback.
		init();
	}

	// 滚动指针
	public void changeRelatedPointView(int cur) {
		View reView = this.gallery_point_linear.getChildAt(relatedPositon);
		View curView = this.gallery_point_linear.getChildAt(cur);
		if (reView != null && curView != null) {
			reView.setBackgroundResource(R.drawable.icon_rolling);
			curView.setBackgroundResource(R.drawable.icon_rollingon);
			relatedPositon = cur;

			switch (relatedPositon) {
			case 0:
				txtTitle.setText("车前照");
				break;
			case 1:
				txtTitle.setText("车后照");
				break;
			case 2:
				txtTitle.setText("侧面照");
				break;
			case 3:
				txtTitle.setText("环境照1");
				break;
			case 4:
				txtTitle.setText("环境照2");
				break;
			}
		}
	}

	/**
	 * Puts the screen back into framing mode, restarts the preview and re-arms capture through
	 * isNupai.
	 */
	private void reTakePhoto() {
		relPhotoAction.setVisibility(View.INVISIBLE);
		relTakePhoto.setVisibility(View.VISIBLE);
		relTitle.setVisibility(View.INVISIBLE);
		relLighting.setVisibility(View.VISIBLE);
		mCamera.startPreview();
		isNupai = true;
	}

	/**
	 * Makes the completion dialog in showView appear only the first time all five slots are
	 * filled.
	 */
	private boolean isFirstSubmit = true;

	/**
	 * True only when every arrayImage flag is nonzero; for example, flags {1,1,0,1,1} stop at
	 * index 2 and return false.
	 */
	private boolean isSubmit() {
		Boolean isSubmit = true;
		for (int i = 0; i < arrayImage.length; i++) {
			if (arrayImage[i] == 0) {
				isSubmit = false;
				break;
			}
		}
		return isSubmit;
	}

	/**
	 * Has three outcomes after a photo is accepted: the first time all slots are filled it shows
	 * the submit layout and a dialog offering to open MapViewLocationActivity; on later
	 * completions only the submit layout; otherwise it restarts the preview and moves to the next
	 * empty slot.
	 */
	private void showView() {
		relPhotoConfirm.setVisibility(View.INVISIBLE);
		Boolean isSubmit;
		isSubmit = isSubmit();
		if (isSubmit && isFirstSubmit) {
			isFirstSubmit = false;
			relLighting.setVisibility(View.INVISIBLE);
			relTitle.setVisibility(View.VISIBLE);
			relPhotoAction.setVisibility(View.VISIBLE);
			btnPhotoSubmit.setVisibility(View.VISIBLE);
			btnPhotoNext.setVisibility(View.INVISIBLE);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TakePhotoActivity.this);
			builder.setMessage("拍照已完成，为了更好的记录您的拍照位置，需要精确定位");
			builder.setTitle("提示");
			builder.setNegativeButton("再看看",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("去定位",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent i = new Intent(TakePhotoActivity.this,
									MapViewLocationActivity.class);
							startActivity(i);
						}
					});
			builder.create().show();
		} else if (isSubmit) {
			relPhotoAction.setVisibility(View.VISIBLE);
			btnPhotoSubmit.setVisibility(View.VISIBLE);
			btnPhotoNext.setVisibility(View.INVISIBLE);
			relLighting.setVisibility(View.INVISIBLE);
			relTitle.setVisibility(View.VISIBLE);
		} else {
			// takePicture left the preview stopped, so it is restarted before the user frames the
			// next slot.
			mCamera.stopPreview();
			mCamera.startPreview();
			relTakePhoto.setVisibility(View.VISIBLE);
			imageSelectedPreview.setVisibility(View.INVISIBLE);
			toNextImageView();
		}
	}

	/**
	 * Unselects the current button, searches for an empty slot after it and then wraps to the
	 * start; with selectindex 3 and flags {0,1,1,1,1} the forward loop checks indices 3 and 4
	 * (filled) and the wrap loop picks index 0, so selectindex becomes 1.
	 */
	private void toNextImageView() {
		switch (selectindex) {
		case 1:
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageFront
					.getLayoutParams();
			lp.setMargins(0, 10, 0, 0);
			imageFront.setLayoutParams(lp);
			imageFront.setBackgroundResource(R.drawable.front);
			break;
		case 2:
			lp = (LinearLayout.LayoutParams) imageBack.getLayoutParams();
			lp.setMargins(0, 10, 0, 0);
			imageBack.setLayoutParams(lp);
			imageBack.setBackgroundResource(R.drawable.back);
			break;
		case 3:
			lp = (LinearLayout.LayoutParams) imageSide.getLayoutParams();
			lp.setMargins(0, 10, 0, 0);
			imageSide.setLayoutParams(lp);
			imageSide.setBackgroundResource(R.drawable.side);
			break;
		case 4:
			lp = (LinearLayout.LayoutParams) imageSurroundings1
					.getLayoutParams();
			lp.setMargins(0, 10, 0, 0);
			imageSurroundings1.setLayoutParams(lp);
			imageSurroundings1
					.setBackgroundResource(R.drawable.surroundings1);
			break;
		case 5:
			lp = (LinearLayout.LayoutParams) imageSurroundings2.getLayoutParams();
			lp.setMargins(0, 10, 0, 0);
			imageSurroundings2.setLayoutParams(lp);
			imageSurroundings2.setBackgroundResource(R.drawable.surroundings2);
			break;
		}
		Boolean isSubmit = true;
		// The loop starts at selectindex because the 0-based index of the next slot equals the
		// current 1-based number; the current slot's own flag is checked by neither loop.
		for (int i = selectindex; i < arrayImage.length; i++) {
			if (arrayImage[i] == 0) {
				isSubmit = false;
				selectindex = i + 1;
				break;
			}
		}
		if (isSubmit) {
			for (int i = 0; i < selectindex - 1; i++) {
				if (arrayImage[i] == 0) {
					isSubmit = false;
					selectindex = i + 1;
					break;
				}
			}
		}
		// When no other slot is empty, selectindex keeps its value and no button is highlighted.
		if (!isSubmit)
			setIMageOn(selectindex);
	}

	/**
	 * Resets a slot's background to its normal drawable only when that slot has no photo; indices
	 * outside 1 to 5 do nothing.
	 */
	private void setImageOff(int index) {
		switch (index) {
		case 1:
			if (arrayImage[0] == 0)
				imageFront.setBackgroundResource(R.drawable.front);
			break;
		case 2:
			if (arrayImage[1] == 0)
				imageBack.setBackgroundResource(R.drawable.back);
			break;
		case 3:
			if (arrayImage[2] == 0)
				imageSide.setBackgroundResource(R.drawable.side);
			break;
		case 4:
			if (arrayImage[3] == 0)
				imageSurroundings1
						.setBackgroundResource(R.drawable.surroundings1);
			break;
		case 5:
			if (arrayImage[4] == 0)
				imageSurroundings2
						.setBackgroundResource(R.drawable.surroundings2);
			break;
		}
	}

	/**
	 * Highlights one slot with a top margin of 0 and its _on background; other buttons are left as
	 * they are, so callers reset them first.
	 */
	private void setIMageOn(int index) {
		switch (index) {
		case 1:
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageFront
					.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			imageFront.setLayoutParams(lp);
			imageFront.setBackgroundResource(R.drawable.front_on);
			break;
		case 2:
			lp = (LinearLayout.LayoutParams) imageBack.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			imageBack.setLayoutParams(lp);
			imageBack.setBackgroundResource(R.drawable.back_on);
			break;
		case 3:
			lp = (LinearLayout.LayoutParams) imageSide.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			imageSide.setLayoutParams(lp);
			imageSide.setBackgroundResource(R.drawable.side_on);
			break;
		case 4:
			lp = (LinearLayout.LayoutParams) imageSurroundings1
					.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			imageSurroundings1.setLayoutParams(lp);
			imageSurroundings1
					.setBackgroundResource(R.drawable.surroundings1_on);
			break;
		case 5:
			lp = (LinearLayout.LayoutParams) imageSurroundings2
					.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			imageSurroundings2.setLayoutParams(lp);
			imageSurroundings2
					.setBackgroundResource(R.drawable.surroundings2_on);
			break;
		}
	}

	/**
	 * Shown whenever a captured or stored photo is displayed, and hidden while the user frames a
	 * shot.
	 */
	private RelativeLayout relTitle;

	/**
	 * Registers the accelerometer listener and makes this activity the SurfaceHolder callback; the
	 * camera itself is opened later in surfaceCreated.
	 */
	private void init() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mAccSensorListener = new AccSensorListener();
		mSensorManager.registerListener(mAccSensorListener, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		mSurfaceView.setFocusable(true);
		mSurfaceView.setFocusableInTouchMode(true);
		mSurfaceView.setClickable(true);

		mSurfaceHolder = mSurfaceView.getHolder();
		// Push buffers are required for camera preview surfaces on older Android versions and are
		// ignored on newer ones.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);

	}

	/**
	 * Unregisters the listener added in init and recycles the last capture before requesting
	 * garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSensorManager.unregisterListener(mAccSensorListener);
		if (currentImage != null && !currentImage.isRecycled()) {
			currentImage.recycle();
			currentImage = null;
		}
		System.gc();
	}

	/**
	 * Only stores values[1] into y; accuracy changes are ignored.
	 */
	private class AccSensorListener implements SensorEventListener {
		public AccSensorListener() {
			super();
		}

		public void onSensorChanged(SensorEvent event) {
			y = event.values[1];
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/**
	 * Opens the default camera once the surface exists, rotates its display for portrait, binds it
	 * to the holder, requests 640x480 sizes and continuous-picture focus when supported, then
	 * starts the preview unless all five slots are already filled.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		int LARGEST_WIDTH = mSurfaceView.getWidth();
		int LARGEST_HEIGHT = mSurfaceView.getHeight()
				+ Commons.StatusBarHeight;

		// Camera.open() with no argument opens the first back-facing camera and fails if another
		// client holds it, which is why surfaceDestroyed releases it.
		mCamera = Camera.open();

		Camera.Parameters parameters = mCamera.getParameters();
		List<String> colorEffects = parameters.getSupportedColorEffects();
		Iterator<String> colorEffectIterator = colorEffects == null ? Collections.<String>emptyList().iterator() : colorEffects.iterator();
		while (colorEffectIterator.hasNext()) {
			String currentEffect = colorEffectIterator.next();
			if (currentEffect.equals(Parameters.EFFECT_SOLARIZE)) {
				break;
			}
		}

		// Rotates only the preview; the JPEG passed to onPictureTaken keeps sensor orientation, so
		// onPictureTaken rotates it itself.
		mCamera.setDisplayOrientation(90);
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException exception) {
			// The camera stays open, as the calls below and surfaceDestroyed expect; it is
			// released there.
			exception.printStackTrace();
		}

		// 设置PreviewSize和PictureSize
		parameters.setPictureFormat(PixelFormat.JPEG);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		List<Size> mSupportedPreviewSizes = parameters
				.getSupportedPreviewSizes();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		int PreviewWidth = LARGEST_WIDTH;
		int PreviewHeight = LARGEST_HEIGHT;
		Log.e("TAG", "mSurfaceViewSizes : " + PreviewWidth + "x"
				+ PreviewHeight);

		// The surface-derived values logged above are replaced by a fixed 480x640 portrait size.
		PreviewWidth = 480;
		PreviewHeight = 640;

		List<Size> SupportedPictureSizes = parameters
				.getSupportedPictureSizes();
		int length = SupportedPictureSizes.size();
		for (int i = 0; i < length; i++) {
			Log.e("TAG",
					"SupportedPictureSizes : "
							+ SupportedPictureSizes.get(i).width + "x"
							+ SupportedPictureSizes.get(i).height);
		}
		SupportedPictureSizes = parameters.getSupportedPreviewSizes();
		length = SupportedPictureSizes.size();
		for (int i = 0; i < length; i++) {
			Log.e("TAG",
					"SupportedPreviewSizes : "
							+ SupportedPictureSizes.get(i).width + "x"
							+ SupportedPictureSizes.get(i).height);
		}

		// Height and width are passed swapped, so the preview and picture are requested as
		// 640x480; the camera sensor is landscape while the display is rotated 90 degrees above.
		// Camera.setParameters throws if either size is not in the supported lists logged above.
		parameters.setPreviewSize(PreviewHeight, PreviewWidth);
		parameters.setPictureSize(PreviewHeight, PreviewWidth);
		// Continuous-picture focus is set only when the camera lists it, so devices without it
		// keep their default focus mode.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		mCamera.setParameters(parameters);
		// When all slots are filled, for example when the surface is recreated after the user
		// leaves and returns, the preview is stopped and the last shown photo is made visible.
		Boolean isSubmit;
		isSubmit = isSubmit();
		if (isSubmit) {

			mCamera.stopPreview();
			imageSelectedPreview.setVisibility(View.VISIBLE);
		} else
			mCamera.startPreview();
	}

	/**
	 * Called at least once after surfaceCreated and on every later format or size change, and
	 * starts the preview each time.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mCamera.startPreview();
	}

	/**
	 * The camera is released here so that the next surfaceCreated can open it again.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

		mCamera.stopPreview();
		mCamera.release();
	}

	/**
	 * Captures with this activity as the PictureCallback, without the isNupai check the snap
	 * button applies.
	 */
	public void onClick(View v) {

		mCamera.takePicture(null, null, this);
	}

	/**
	 * Decodes the JPEG, rotates it to portrait, shrinks it through comp into currentImage and
	 * switches to the confirm layout; the photo is stored in a slot only when btnPhotoDone is
	 * pressed.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {

		System.out.println("竖屏  竖屏  竖屏  竖屏  竖屏  竖屏  ");
		ContentResolver resolver = getContentResolver();

		{
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			Matrix m = new Matrix();
			m.setRotate(90);
			// With the 640x480 picture size requested in surfaceCreated, the bitmap rotated by 90
			// degrees is 480x640.
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), m, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 20, baos);
			data = baos.toByteArray();

			// comp() rescales and recompresses, so currentImage is a new bitmap decoded from JPEG
			// bytes, not bmp itself.
			currentImage = comp(bmp);

			imageSelectedPreview.setVisibility(View.VISIBLE);
			imageSelectedPreview.setImageBitmap(currentImage);
			relPhotoConfirm.setVisibility(View.VISIBLE);
			relTakePhoto.setVisibility(View.INVISIBLE);
			relLighting.setVisibility(View.INVISIBLE);
			relPhotoAction.setVisibility(View.INVISIBLE);
			relTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rotates by 90 degrees, then scales, so the x factor newWidth/width applies to what was the
	 * height; a 640x480 input with 320 and 240 gives factors 0.5 and 0.5 and a 240x320 result,
	 * while 320 and 480 give 240x640.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		matrix.setRotate(90);
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);

		return bitmap;
	}

	/**
	 * Re-encodes the image as JPEG, reads only the dimensions, picks an integer inSampleSize
	 * aiming at 320 wide for landscape or 480 high for portrait, decodes as RGB_565 and hands the
	 * result to compressImage.
	 */
	private Bitmap comp(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The size test uses integer KB, so an encoding of 1,048,575 bytes (1023 KB) stays at
		// quality 100 and only 1025 KB and above falls back to quality 20.
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 20, baos);// 这里以质量20压缩，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, the decoder returns null and fills only outWidth and
		// outHeight.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 480f;// 这里设置高度为480f
		float ww = 320f;// 这里设置宽度为320f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Square images match neither branch and keep be at 1; a 480x640 portrait gives
		// (int)(640/480) = 1, and a 1080x1440 portrait gives 3, which the decoder rounds down to
		// the power of two 2, giving 540x720.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		newOpts.inPreferredConfig = Config.RGB_565;// 降低图片从ARGB888到RGB565
		// A fresh stream is needed because the bounds-only decode consumed the previous one.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Lowers JPEG quality in steps of 10 from 100 until the integer-KB size is at most 100, then
	 * decodes the bytes back; for example, 150 KB at 100, 110 KB at 90 and 95 KB at 80 stops at
	 * quality 80.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// If the image still exceeds 100 KB at quality 0, the next pass uses -10, which
		// Bitmap.compress rejects with an exception.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Returns true for every key, so all keys are consumed here; back closes the example panel
	 * when it is open and otherwise asks whether to leave.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (relPicExample.getVisibility() == View.VISIBLE) {
				relPicExample.setVisibility(View.GONE);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否要退出拍摄?");
				builder.setTitle("提示");
				builder.setNegativeButton("否",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.create().show();
			}
		}
		return true;
	}
}
