/*
 * Launches the app as the home screen would, against a local server, and records its first screen:
 * it runs the main looper until the hot tab's summary has text, gives the article image more time,
 * prints every visible non-empty text and saves the window as a PNG.
 */
package com.brilania.lunu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilania.config.Urls;
import com.brilania.stub.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: opens the launcher activity against the backend stand-in, lets the hot tab
 * load, prints the texts on the screen and writes target/lunu-start.png.
 * Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendStandIn server = BackendStandIn.start();
		// The app reads its server addresses from these static fields, so they must point at the
		// local server before the activity starts.
		Urls.URL = server.url();
		Urls.SERVER_URL = server.url() + "/ApiV1/";
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brilania.lunu");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		TextView summary = (TextView) activity.findViewById(R.id.btnContent);
		// At most 500 rounds of 30 ms, about 15 seconds; the loop ends early once the summary
		// shows, and goes on without failing if it never does.
		for (int i = 0; i < 500 && summary.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		// A fixed 30 more rounds, about 0.9 seconds, with no check that the image arrived.
		for (int i = 0; i < 30; i++) { // the article's image
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		// Native graphics mode makes the drawing real pixels; the bitmap takes the decor view's
		// laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/lunu-start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Depth first; a view that is not VISIBLE is skipped together with all its children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
