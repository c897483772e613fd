/*
 * The host's part of starting the app, for the README's start command: starts the backend
 * stand-in on 127.0.0.1, points the app at it (system property zd.server), launches the
 * manifest's launcher activity under Robolectric, prints the texts the screen shows and saves
 * a PNG of it as target/start.png.
 */
package stub.backend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		// The property is set before the activity is built, so the address is in place when the
		// launcher screen starts.
		System.setProperty("zd.server", server.baseUrl());
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// setup() takes the activity through create, start and resume, so its views exist
			// before polling.
			Activity screen = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			// Each pass runs the main looper's queued tasks and stops once HttpUtils reports no
			// pending requests. After 10 seconds it goes on with whatever the screen shows.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				if (HttpUtils.pending() == 0) {
					break;
				}
				Thread.sleep(10);
			}
			View root = screen.getWindow().getDecorView();
			// Sizes the decor view to exactly 480 by 800, matching the bitmap drawn below.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			System.out.println("Screen " + screen.getClass().getName() + " shows:");
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Throws if the target directory is missing. The finally block still stops the server.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved target/start.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE hides its whole subtree, and only
	 * TextViews with non-empty text are printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
