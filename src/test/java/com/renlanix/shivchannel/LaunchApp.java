/*
 * Builds whichever activity the package manager gives as launcher, then prints whether the logo is
 * shown, the ticker text, each list row's date and msg text, the bottom bar's button labels when
 * the bar is shown and any dialog still showing, before drawing the window into a PNG. Native
 * graphics mode lets that drawing produce real pixels rather than a blank image.
 */
package com.renlanix.shivchannel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

// The app's start, not a test: opens the launcher activity as the device would, prints the screen
// and writes it to target/screen.png. Run: mvn -q test -Dtest=LaunchApp
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.renlanix.shivchannel");
		// The class is loaded by name from the launch intent, so this follows whatever activity is
		// declared as launcher instead of naming MainActivity.
		Activity main = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View logo = main.getActionBar().getCustomView();
		// Missing when the action bar's custom view is not an ImageView or holds no drawable.
		System.out.println("Logo: " + (logo instanceof ImageView && ((ImageView) logo).getDrawable() != null ? "shown" : "missing"));
		System.out.println("Ticker: " + ((TextView) main.findViewById(R.id.brnews)).getText());
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("Row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.date)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.msg)).getText());
		}
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottombar);
		// The isShown check ends the loop at once when the bar is hidden, so no buttons are
		// printed then.
		for (int i = 0; bar.isShown() && i < bar.getChildCount(); i++) {
			System.out.println("Button: " + ((TextView) bar.getChildAt(i)).getText());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog still showing is printed; on a first start this can be the Play Services
		// or the offline alert.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
		}
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the image matches the screen as
		// measured by setup.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder must already exist, or opening the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}
}
