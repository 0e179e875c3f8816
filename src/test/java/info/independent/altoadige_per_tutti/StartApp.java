/*
 * Starts the app from its launcher intent with a GPS fix near Bolzano, follows the splash to the
 * Dashboard, and waits for the Dashboard's download task to finish. It then prints the visible
 * texts, the macro categories read from dashboard.list and a screenshot path, and checks that the
 * PNG file is not empty. AppHost supplies the setup, the fix, activity starts, the hand-over and
 * the waits; print walks the view tree depth first.
 */
package info.independent.altoadige_per_tutti;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.independent.altoadige_per_tutti.json_models.MacroCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part only. Web service up, a GPS fix in Bolzano, the launcher activity that the
 * manifest names, the splash's hand-over, the Dashboard's download; then its texts and a screenshot.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = AppHost.setUp();
		AppHost.fix(46.4983, 11.3548, "Bolzano", "Piazza Walther");
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = AppHost.start(launcher);
		// The splash hands over by finishing, so the next activity is taken from it only after
		// that.
		AppHost.waitFor(() -> splash.isFinishing());
		final DashboardActivity dashboard = AppHost.next(splash);
		// dashboard.list is read below, so the download task must be FINISHED first.
		AppHost.waitFor(() -> dashboard.wrt.getStatus() == AsyncTask.Status.FINISHED);

		System.out.println("== " + dashboard.getClass().getSimpleName());
		print(dashboard.getWindow().getDecorView());
		for (MacroCategory m : dashboard.list)
			System.out.println("macro category " + m.macro_id + " from the web service: " + m.name);
		File out = new File("target/screenshots/dashboard.png");
		out.getParentFile().mkdirs();
		View decor = dashboard.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		FileOutputStream fos = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("screenshot: " + out.getAbsolutePath());
		assertTrue(out.length() > 0);
	}

	private static void print(View v) {
		// A hidden view's whole subtree is skipped, since isShown is false for its children too.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		else if (v instanceof ImageView && v.getContentDescription() != null)
			System.out.println("[" + v.getContentDescription() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
