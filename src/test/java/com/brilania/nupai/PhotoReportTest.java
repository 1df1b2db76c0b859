/*
 * Walks the photo report through its screens with a camera and geocoder controlled by the test:
 * the introduction tab, TakePhotoActivity filling five slots, MapViewLocationActivity,
 * PreviewPicturesActivity with the upload, PhotoDoneActivity, and My photos from the Mine tab.
 * Photos pass between screens in the static Commons.arrBitmapstemp array, reset after each test,
 * and the tests check that the same Bitmap objects appear in thumbnails, previews and the big
 * picture. Each shot is a solid-colour JPEG, so colours can be matched within a tolerance after
 * decoding and upload. next() brings up the screen the previous one last started, in the order the
 * app sends them.
 */
package com.brilania.nupai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.config.Urls;
import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.user.BigPicActivity;
import com.brilania.user.MyPhotoActivity;
import com.brilania.user.UserPreferences;
import com.brilania.view.TopTitleView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** Tab 2, the photo report: introduction, five photos, location, preview, upload, done, My photos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { PhotoReportTest.DeviceCamera.class, PhotoReportTest.DeviceGeocoder.class })
public class PhotoReportTest extends AppTestCase {

	/** The camera: ShadowCamera, except that a picture arrives as a real JPEG, on the main thread, afterwards. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Static because Robolectric makes the shadow instance; tests set it before each shot.
		 */
		static int colour = Color.RED;
		/**
		 * The camera this shadow belongs to, passed to the JPEG callback as a device's camera
		 * would pass it.
		 */
		@RealObject Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				final Camera.PictureCallback jpeg) {
			// Every picture is 64x48, landscape, so the app's upright turn shows as width 48 and
			// height 64.
			final byte[] data = jpeg(colour, 64, 48);
			// Posting delays the callback until the main looper runs, which tap() does right after
			// the click.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(data, real));
		}

		/** As a device's camera does, refuses a focus mode that it does not list. */
		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			// A focus mode missing from the supported list throws, so app code that sets an
			// unlisted mode fails here.
			if (!parameters.getSupportedFocusModes().contains(parameters.getFocusMode())) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(parameters);
		}
	}

	/** The platform's geocoding service: answers every position with the address the test set. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Empty until fixAt sets it; the resetter empties it between tests so one test's address
		 * does not carry over.
		 */
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// The position and the max count are ignored.
			return addresses;
		}

		@Resetter
		public static void reset() {
			addresses = Collections.emptyList();
		}
	}

	static byte[] jpeg(int colour, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Every pixel gets the colour, so any pixel of the decoded picture can be checked, within
		// JPEG loss.
		bitmap.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 keeps the loss inside the 16-step tolerance of sameColour.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	// Slot buttons in taking order; SLOT_ON holds the background each slot shows when it is
	// selected, at the same index.
	private static final int[] SLOTS = { R.id.front, R.id.back, R.id.side, R.id.surroundings1, R.id.surroundings2 };
	private static final int[] SLOT_ON = { R.drawable.front_on, R.drawable.back_on, R.drawable.side_on,
			R.drawable.surroundings1_on, R.drawable.surroundings2_on };

	/** The camera's parameters, as the app's Camera.open() will get them. */
	private static Camera.Parameters cameraParameters() {
		// The tests later read flash modes that the app set from this object, so it is the
		// parameters the app's camera uses; the effect list set here gives the app three colour
		// effects.
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		camera.release();
		parameters.set("effect-values", "none,mono,solarize");
		return parameters;
	}

	/** The host makes the preview surface: the activity's surface callbacks run with the view's holder. */
	private static void surfaceCreated(Activity take) {
		SurfaceView view = (SurfaceView) take.findViewById(R.id.surfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Iterating a copy keeps the loop valid even if a callback changes the holder's callback
		// list.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Running the looper delivers posted work, such as the camera's JPEG callback.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void snapAndUse(Activity take, int colour) {
		DeviceCamera.colour = colour;
		// The shot first shows the confirm panel; donephoto keeps the picture.
		tap(take, R.id.snapimage);
		assertEquals(View.VISIBLE, take.findViewById(R.id.rel_photoconfirm).getVisibility());
		tap(take, R.id.donephoto);
	}

	// Null when the view shows no bitmap, as before a thumbnail has loaded.
	private static Bitmap bitmapOf(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	/** A JPEG's solid colour comes back within a few steps per channel. */
	private static void assertColour(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), sameColour(expected, actual));
	}

	private static boolean sameColour(int expected, int actual) {
		// Each channel may differ by at most 15: red 0xFF0000 read back as 0xF80102 passes.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 16
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 16
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
	}

	private static Bitmap thumbnail(Activity take, int slot) {
		// A slot's thumbnail is the left compound drawable of its button.
		return ((BitmapDrawable) ((Button) take.findViewById(SLOTS[slot])).getCompoundDrawables()[0]).getBitmap();
	}

	private static AlertDialog answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks the latest dialog's message first, so a different dialog fails here before its
		// button is clicked.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Tab 2 of the main screen, then its start button once the agreement is checked. */
	private static TakePhotoActivity openCamera(MainActivity main) {
		tap(main, R.id.ra_nupai);
		// Index 2 is the photo report tab's fragment; its start button opens the camera only with
		// the box checked.
		View intro = MainActivity.fragments.get(2).getView();
		((CheckBox) intro.findViewById(R.id.ra_check)).setChecked(true);
		intro.findViewById(R.id.paizhao).performClick();
		return next(main, TakePhotoActivity.class);
	}

	@Test
	public void introductionStartsCameraOnlyWhenAgreedAndGuideShowsOnce() throws Exception {
		signIn("intro");
		MainActivity main = launch();
		tap(main, R.id.ra_nupai);
		assertTrue(MainActivity.fragments.get(2) instanceof PhotoIntroductionFragment);
		View intro = MainActivity.fragments.get(2).getView();
		assertTrue(intro.isShown());
		intro.findViewById(R.id.paizhao).performClick();
		// Without the agreement box checked, the click starts nothing and a toast asks for it.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("请先阅读并同意拍照须知", latestToast());

		TakePhotoActivity take = openCamera(main);
		ViewGroup frame = (ViewGroup) take.findViewById(R.id.takephoto_guide).getParent();
		// The last child of the guide's parent is the guide image while it shows.
		View guide = frame.getChildAt(frame.getChildCount() - 1);
		assertEquals(R.drawable.img_photo_help, resId(((ImageView) guide).getDrawable()));
		guide.performClick();
		// -1: the guide is gone, and the seen flag is saved under this activity's name, so the
		// next opening shows none.
		assertEquals(-1, frame.indexOfChild(guide));
		assertTrue(UserPreferences.activityIsGuided(take, TakePhotoActivity.class.getName()));

		TakePhotoActivity again = openCamera(main);
		frame = (ViewGroup) again.findViewById(R.id.takephoto_guide).getParent();
		assertEquals(R.id.takephoto_guide, frame.getChildAt(frame.getChildCount() - 1).getId());

		// a camera that lists no colour effects and only auto focus still previews and takes a photo
		surfaceCreated(again);
		// The shot lands in slot 0 of Commons.arrBitmapstemp.
		snapAndUse(again, Color.RED);
		assertNotNull(Commons.arrBitmapstemp[0]);
	}

	@Test
	public void fivePhotosFillTheirSlotsWithRetakeTorchExampleAndCancel() throws Exception {
		signIn("snapper");
		// Kept to read and change flash modes on the object the app uses.
		Camera.Parameters parameters = cameraParameters();
		// Started directly, without the main screen or the introduction.
		TakePhotoActivity take = start(TakePhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class));
		surfaceCreated(take);
		// Before any shot the front slot is the selected one.
		assertEquals(R.drawable.front_on, resId(take.findViewById(R.id.front).getBackground()));
		// Each shot fills slot i, uses the very same bitmap as its thumbnail and selects slot i +
		// 1.
		for (int i = 0; i < 3; i++) {
			snapAndUse(take, Color.RED);
			assertNotNull(Commons.arrBitmapstemp[i]);
			assertSame(Commons.arrBitmapstemp[i], thumbnail(take, i));
			assertEquals(SLOT_ON[i + 1], resId(take.findViewById(SLOTS[i + 1]).getBackground()));
		}
		Bitmap first = Commons.arrBitmapstemp[0];
		assertEquals(48, first.getWidth()); // the 64x48 sensor picture, turned upright
		assertEquals(64, first.getHeight());

		// a tap on a filled slot shows its photo; retake replaces it, and the next empty slot is selected
		tap(take, R.id.front);
		ImageView shown = (ImageView) take.findViewById(R.id.selectedimagepreview);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertSame(first, bitmapOf(shown));
		assertEquals(View.VISIBLE, take.findViewById(R.id.rel_photoaction).getVisibility());
		// Retake sends the next shot back into slot 0 instead of the next empty slot, 3.
		tap(take, R.id.retakephoto);
		snapAndUse(take, Color.BLUE);
		assertNotSame(first, Commons.arrBitmapstemp[0]);
		assertSame(Commons.arrBitmapstemp[0], thumbnail(take, 0));
		// (24, 32) is the middle of the 48x64 upright picture.
		assertColour(Color.BLUE, Commons.arrBitmapstemp[0].getPixel(24, 32));
		// Afterwards the first empty slot, surroundings1 at index 3, is selected again.
		assertEquals(R.drawable.surroundings1_on, resId(take.findViewById(R.id.surroundings1).getBackground()));

		// the torch box: no torch on this camera, so only "off" can be set; then a camera with a torch
		CheckBox torch = (CheckBox) take.findViewById(R.id.ra_check);
		// With no torch listed, the first click changes only the label and the flash keeps its
		// default auto.
		torch.performClick();
		assertEquals(" 关闭", torch.getText().toString());
		assertEquals("auto", parameters.getFlashMode());
		torch.performClick();
		assertEquals(" 打开", torch.getText().toString());
		assertEquals("off", parameters.getFlashMode());
		// Listing torch makes the following clicks switch between torch and off.
		shadowOf(parameters).setSupportedFlashModes("off", "torch");
		torch.performClick();
		assertEquals("torch", parameters.getFlashMode());
		torch.performClick();
		assertEquals("off", parameters.getFlashMode());

		// the example gallery opens and closes
		tap(take, R.id.example);
		// The example gallery shows, and ra_check_aggree closes it again.
		assertEquals(View.VISIBLE, take.findViewById(R.id.rel_nupai_example).getVisibility());
		tap(take, R.id.ra_check_aggree);
		assertEquals(View.GONE, take.findViewById(R.id.rel_nupai_example).getVisibility());

		// The fourth and fifth shots fill the last two slots; after the fifth a dialog asks to go
		// on to the location.
		snapAndUse(take, Color.RED);
		assertEquals(R.drawable.surroundings2_on, resId(take.findViewById(R.id.surroundings2).getBackground()));
		snapAndUse(take, Color.RED);
		assertSame(Commons.arrBitmapstemp[4], thumbnail(take, 4));
		// The positive answer starts the location screen.
		answer("拍照已完成，为了更好的记录您的拍照位置，需要精确定位", DialogInterface.BUTTON_POSITIVE);
		assertEquals(MapViewLocationActivity.class.getName(),
				shadowOf(take).getNextStartedActivity().getComponent().getClassName());

		// cancel asks before leaving
		tap(take, R.id.cancel);
		// The negative answer keeps the camera open; cancel and exit ask the same question.
		answer("是否要退出拍摄?", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(take.isFinishing());
		tap(take, R.id.exit);
		answer("是否要退出拍摄?", DialogInterface.BUTTON_POSITIVE);
		assertTrue(take.isFinishing());
	}

	// Sets a GPS last known position and the one address the geocoder gives for any position; the
	// location screen shows that address.
	private static void fixAt(double latitude, double longitude, String line) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, line);
		address.setAdminArea("上海市");
		address.setLocality("上海市");
		address.setSubLocality("黄浦区");
		DeviceGeocoder.addresses = Collections.singletonList(address);
	}

	@Test
	public void locationShowsTheFixAddressAndOkOpensPreview() throws Exception {
		signIn("locator");
		// Before any fix is set, the screen reports that no position was found.
		MapViewLocationActivity none = start(MapViewLocationActivity.class, new Intent());
		assertEquals("未能获取当前位置", ((TextView) none.findViewById(R.id.txt_address)).getText().toString());

		fixAt(31.2304, 121.4737, "上海市黄浦区人民大道200号");
		MapViewLocationActivity map = start(MapViewLocationActivity.class, new Intent());
		assertEquals("上海市黄浦区人民大道200号", ((TextView) map.findViewById(R.id.txt_address)).getText().toString());
		tap(map, R.id.btn_ok);
		Intent preview = shadowOf(map).getNextStartedActivity();
		assertEquals(PreviewPicturesActivity.class.getName(), preview.getComponent().getClassName());
		Bundle extras = preview.getExtras();
		assertEquals("上海市黄浦区人民大道200号", extras.getString("address"));
		// Coordinates travel as strings in the extras; 1e-9 allows for their parsing.
		assertEquals(121.4737, Double.parseDouble(extras.getString("longitude")), 1e-9);
		assertEquals(31.2304, Double.parseDouble(extras.getString("latitude")), 1e-9);
		// Province and city come from the admin area and locality, the district from the
		// sub-locality.
		assertEquals("上海市", extras.getString("province"));
		assertEquals("上海市", extras.getString("city"));
		assertEquals("黄浦区", extras.getString("district"));
	}

	@Test
	public void previewUploadsTheReportThatThenShowsInMyPhotos() throws Exception {
		String userId = signIn("reporter");
		// Called for its effect on the camera parameters the app will use; its result is not
		// needed.
		cameraParameters();
		fixAt(31.2304, 121.4737, "上海市黄浦区人民大道200号");
		MainActivity main = launch();
		TakePhotoActivity take = openCamera(main);
		surfaceCreated(take);
		// One colour per slot, so each uploaded photo can be matched to its slot later.
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA };
		for (int colour : colours) {
			snapAndUse(take, colour);
		}
		answer("拍照已完成，为了更好的记录您的拍照位置，需要精确定位", DialogInterface.BUTTON_POSITIVE);
		MapViewLocationActivity map = next(take, MapViewLocationActivity.class);
		tap(map, R.id.btn_ok);
		PreviewPicturesActivity preview = next(map, PreviewPicturesActivity.class);

		int[] images = { R.id.img_headstockPhoto, R.id.img_tailstockPhoto, R.id.img_carbodyPhoto,
				R.id.img_surroundingPhoto1, R.id.img_surroundingPhoto2 };
		for (int i = 0; i < 5; i++) {
			// The previews show the very bitmaps the camera produced, in slot order.
			assertSame(Commons.arrBitmapstemp[i], bitmapOf((ImageView) preview.findViewById(images[i])));
		}
		assertEquals("上海市黄浦区人民大道200号", ((TextView) preview.findViewById(R.id.location)).getText().toString());
		tap(preview, R.id.img_carbodyPhoto);
		BigPicActivity big = next(preview, BigPicActivity.class);
		assertEquals("侧面照", ((TextView) big.findViewById(R.id.toptv)).getText().toString());
		// Lets the gallery lay out its selected item before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView bigImage = (ImageView) big.images_ga.getSelectedView().findViewById(R.id.gallery_image);
		assertSame(Commons.arrBitmapstemp[2], bitmapOf(bigImage));

		((EditText) preview.findViewById(R.id.et_address)).setText("白色轿车占用消防通道");
		// The upload is sent by the title bar's right button.
		Button submit = ((TopTitleView) preview.findViewById(R.id.rl_toptitle)).btn_right;
		String api = Urls.SERVER_URL;
		Urls.SERVER_URL = api + "none/"; // a failed upload says so and gives the button back
		submit.performClick();
		// With a wrong path the request fails: the load-failure toast shows, the button is enabled
		// again, the progress hidden and nothing started.
		waitFor(() -> "数据加载失败，请稍后再试".equals(latestToast()));
		assertTrue(submit.isEnabled());
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.rl_load_progress).getVisibility());
		assertNull(shadowOf(preview).peekNextStartedActivity());
		// The right path again, so the second click uploads.
		Urls.SERVER_URL = api;
		submit.performClick();
		// peek leaves the intent queued for next() to take.
		waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		PhotoDoneActivity done = next(preview, PhotoDoneActivity.class);
		// After the upload the camera, location and preview screens all finish.
		assertTrue(take.isFinishing() && map.isFinishing() && preview.isFinishing());

		// This user has one report, read from page 0 of their list.
		JSONObject report = call("my_nupai_list", "userId=" + userId + "&page=0").getJSONArray("nupais").getJSONObject(0);
		assertEquals("上海市黄浦区人民大道200号", report.getString("addressAbstract"));
		assertEquals("白色轿车占用消防通道", report.getString("comment"));
		assertEquals("黄浦区", report.getString("district"));
		assertEquals(121.4737, report.getDouble("longitude"), 1e-9);
		String[] photos = { "headstockPhoto", "tailstockPhoto", "carbodyPhoto", "surroundingPhoto1", "surroundingPhoto2" };
		// serverUrl is the base the report's photo paths are served under.
		String serverUrl = call("my_nupai_list", "userId=" + userId + "&page=0").getString("serverUrl");
		for (int i = 0; i < 5; i++) {
			InputStream in = new URL(serverUrl + "/" + report.getString(photos[i])).openStream();
			Bitmap stored = BitmapFactory.decodeStream(in);
			in.close();
			// Each stored photo keeps the upright width 48 and its slot's colour.
			assertEquals(48, stored.getWidth());
			assertColour(colours[i], stored.getPixel(24, 32));
		}

		// the done screen's buttons: the hot tab, and (from a second report) the previous tab
		tap(done, R.id.hotarticle);
		// The hot article button switches the main screen to tab 0 and closes the done screen.
		assertEquals(0, MainActivity.tabAdapter.getCurrentTab());
		assertTrue(done.isFinishing());
		// A second done screen, started directly, checks its other button.
		PhotoDoneActivity again = start(PhotoDoneActivity.class, new Intent(preview, PhotoDoneActivity.class));
		tap(again, R.id.previous);
		assertEquals(1, MainActivity.tabAdapter.getCurrentTab());

		// My photos, from the Mine tab
		tap(main, R.id.ra_mine);
		// Index 4 is the Mine tab's fragment; its rel_nupai row opens My photos.
		MainActivity.fragments.get(4).getView().findViewById(R.id.rel_nupai).performClick();
		MyPhotoActivity mine = next(main, MyPhotoActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.ls);
		// The report is read from the list's second child, so the wait needs at least two
		// children.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		final View row = list.getChildAt(1);
		assertEquals("位置：上海市黄浦区人民大道200号", ((TextView) row.findViewById(R.id.address)).getText().toString());
		assertEquals("备注：白色轿车占用消防通道", ((TextView) row.findViewById(R.id.remark)).getText().toString());
		waitFor(() -> { // each thumbnail ends up showing its own uploaded photo
			for (int i = 0; i < 5; i++) {
				Bitmap shown = bitmapOf((ImageView) row.findViewById(images[i]));
				// Thumbnails arrive from the server after the texts, so the check repeats until
				// each slot shows its own colour at (0, 0).
				if (shown == null || !sameColour(colours[i], shown.getPixel(0, 0))) {
					return false;
				}
			}
			return true;
		});
	}
}
