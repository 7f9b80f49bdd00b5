package cn.sylato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.sylato.host.CloudStandIn;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: launches the launcher activity (or -Dscreen=<Activity class>) as Android would, under
 * Robolectric, with the cloud stand-in running and its account signed in (the camera stand-in answers through the
 * shadows in robolectric.properties), and writes a PNG of its window to target/screens/.
 * Run: mvn -q test -Dtest=Start [-Dscreen=cn.sylato.activity.MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "");
		Class<? extends Activity> cls = Class.forName(screen.isEmpty() ? "cn.sylato.activity.MainActivity" : screen)
				.asSubclass(Activity.class);
		CloudStandIn.start();
		CloudStandIn.signIn(RuntimeEnvironment.getApplication());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent()).setup();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		Activity activity = controller.get();
		File png = screenshot(activity, new File("target/screens", cls.getSimpleName() + ".png"));
		System.out.println("Started " + cls.getName() + "; screen written to " + png.getPath());
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, File out) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return out;
	}
}
