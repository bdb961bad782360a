/*
 * Launches the app the way a home screen would, under Robolectric with the camera and bitmap
 * shadows listed in Config, then dumps the visible view tree. The launcher intent is resolved
 * through the package manager to find the entry activity, which is built through create, start,
 * resume and visible. Its decor view is then walked depth-first by print, which indents two spaces
 * per level.
 */
package jp.co.telnolio.android.app.quick;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.HostBitmaps;
import standin.HostCameras;

/**
 * The start: Robolectric, as the host, resolves the manifest's launcher activity, starts it to
 * resumed and visible, and prints what the screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostCameras.class, HostCameras.Parameters.class, HostCameras.Surfaces.class, HostCameras.Sessions.class,
		HostCameras.Images.class, HostBitmaps.class})
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set up on the application before the activity is built, so the activity's startup
		// already finds it in place.
		HostCameras.install(app);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		// Naming the resolved class on the intent makes it explicit, matching the class handed to
		// buildActivity.
		launcher.setClassName(app, info.activityInfo.name);
		Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
				launcher).setup().visible().get();
		System.out.println("Started " + info.activityInfo.name);
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Ids above 0xffffff carry a package byte and so have a resource entry name; NO_ID, zero
		// and generated ids print an empty id.
		String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + " "
				+ view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
