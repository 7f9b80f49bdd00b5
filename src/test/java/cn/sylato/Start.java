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

import com.cysatec.database.DeviceStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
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
		// An empty or unset property opens MainActivity; asSubclass throws if the named class is
		// no Activity.
		String screen = System.getProperty("screen", "");
		Class<? extends Activity> cls = Class.forName(screen.isEmpty() ? "cn.sylato.activity.MainActivity" : screen)
				.asSubclass(Activity.class);
		// The cloud runs and the account is signed in before any activity starts, so its first
		// requests are answered.
		CloudStandIn.start();
		CloudStandIn.signIn(RuntimeEnvironment.getApplication());
		// Stored before the activity is built, so its first load of the list finds them.
		storeAccountCameras();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent()).setup();
		// About 2 s. The looper is idled and the thread sleeps so that posts from background
		// threads also run.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		Activity activity = controller.get();
		File png = screenshot(activity, new File("target/screens", cls.getSimpleName() + ".png"));
		System.out.println("Started " + cls.getName() + "; screen written to " + png.getPath());
	}

	/** The phone holds the account's own cameras, as adding them on this phone earlier would have stored them. */
	private static void storeAccountCameras() throws Exception {
		JsonObject data;
		// The resource must be on the test classpath; its account user decides which devices are
		// stored.
		try (Reader in = new InputStreamReader(Start.class.getResourceAsStream("/cn/sylato/host/cloud.json"), "UTF-8")) {
			data = new JsonParser().parse(in).getAsJsonObject();
		}
		String user = data.getAsJsonObject("account").get("user").getAsString();
		DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
		for (JsonElement e : data.getAsJsonArray("devices")) {
			JsonObject d = e.getAsJsonObject();
			// Only the user's own devices, none with a box, and none already stored, so a second
			// run adds nothing twice.
			if (d.has("owner") && d.get("owner").getAsString().equals(user) && !d.has("box") && store.getDevice(d.get("uid").getAsString()) == null) {
				store.addDevice(d.get("name").getAsString(), d.get("uid").getAsString(), d.has("belong") ? d.get("belong").getAsString() : "",
						"admin", d.get("cam_pwd").getAsString(), 3, 0, 19, 1, "1", "admin", 1, d.get("zone_id").getAsInt(),
						d.has("icc_id") ? d.get("icc_id").getAsString() : "", d.get("model_num").getAsInt(), 1, 0, 0, true, 0, 0, 0);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, File out) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1 x 1, since createBitmap rejects a zero side, which a window not yet laid out
		// would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/screens on the first run.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return out;
	}
}
