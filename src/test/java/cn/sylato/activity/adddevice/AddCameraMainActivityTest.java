package cn.sylato.activity.adddevice;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.CameraSession;
import com.cysatec.activity.AddCameraSetupActivity;
import com.cysatec.activity.AddCarmeraSearchActivity;
import com.cysatec.database.DeviceStore;
import com.cysatec.database.LocalInfoStore;
import com.cysatec.fragment.MainCameraFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera from the camera list's add button: by a scanned share code and the 4G way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCameraMainActivityTest {
    static final String A1 = "UBIA00000000000000A1", A5 = "UBIA00000000000000A5", A6 = "UBIA00000000000000A6";
    /**
     * The signed-in account; assertAdded looks up its entry in the cloud's user table for a
     * camera.
     */
    static final String USER = "demo@sylato.test";
    static Application app;
    /**
     * Set by open and reused by assertAdded, so open must run first.
     */
    static ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    static void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.reset();
        CloudStandIn.signIn(app);
    }

    /** Runs the main looper, its clock moving on, until done or about 20 s passed. */
    static boolean await(BooleanSupplier done) {
        // Each round moves the looper clock 50 ms and sleeps 20 ms of real time; 800 rounds give
        // 40 s of looper time and 16 s of sleep. An interrupt stops early, and the final check
        // means a condition met in the last round still counts.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return done.getAsBoolean();
    }

    /** From the start: a location as LocalAddActivity stores it (China, zone 1), then the camera list's add button. */
    static AddCameraMainActivity open() {
        // Stored first because the setup screen shows this location's name, Home, as its area.
        LocalInfo place = new LocalInfo();
        place.setCountry_code("9C");
        place.setLocalName("Home");
        place.setCountryName("China");
        place.setZoneId(1);
        new LocalInfoStore(app).insert(place);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // performClick fires even on a hidden view, so the isShown check limits each tap to what a
        // user could reach; the same pair recurs below.
        assertTrue(MainCameraFragment.getInstance().addBtn.isShown());
        MainCameraFragment.getInstance().addBtn.performClick();
        return next(home.get(), AddCameraMainActivity.class).get();
    }

    /** Starts the screen that the activity started last, as Android does. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // Waits because the start may come only after posted tasks or work on other threads.
        assertTrue(await(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the activity started a different screen than the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the new screen through create, start and resume, as a launch would.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static <T extends Activity> ActivityController<T> click(Activity from, int id, Class<T> screen) {
        assertTrue(from.findViewById(id).isShown());
        from.findViewById(id).performClick();
        return next(from, screen);
    }

    /** The phone camera: the scanner the activity started reads a PNG of the text's QR code, and its answer goes back. */
    static void scan(Activity from, String text) throws Exception {
        // Pops the scanner's request, so receiveResult below can answer that exact intent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric records a start for a result in the plain started list too; popping it there
        // means the next call to next sees only later screens.
        shadowOf(from).getNextStartedActivity();
        // Black modules on white, 300 by 300 pixels, so a decoder can read it back.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File png = File.createTempFile("qrcode", ".png");
        png.deleteOnExit();
        ImageIO.write(img, "png", png);
        // CaptureActivity gets the PNG's path in the path extra instead of a camera picture, and
        // is expected to finish at once with its answer.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(started.intent).putExtra("path", png.getPath())).setup().get();
        assertTrue(capture.isFinishing());
        // Hands the scanner's result code and data to the caller, as Android's onActivityResult
        // would.
        shadowOf(from).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** What the camera reads from the code on the phone's screen. */
    static String read(ImageView qr) throws Exception {
        // Copies the ImageView's bitmap into ARGB ints and lets ZXing binarize and decode it; a
        // picture with no readable code makes decode throw.
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null when no dialog is open, the latest one is dismissed, or it has no text_title view.
        return d == null || !d.isShowing() || d.findViewById(R.id.text_title) == null ? null
                : ((TextView) d.findViewById(R.id.text_title)).getText().toString();
    }

    /** Waits for the success dialog and presses its OK, which ends the add flow. */
    static void success(Activity last) {
        assertTrue(await(() -> app.getString(R.string.add_camera_success).equals(dialogText())));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertTrue(last.isFinishing());
    }

    /** The camera is stored on the phone and in the cloud for the account, and back on the list it shows. */
    static CameraSession assertAdded(String uid, String name, int owner) {
        CameraSession c = new DeviceStore(app).getDevice(uid);
        assertEquals(name, c.deviceInfo.nickName);
        // The owner flag the cloud holds for USER: 1 after the 4G setup and 0 for a shared camera,
        // as the calls below pass.
        assertEquals(owner, (int) CloudStandIn.users(uid).get(USER));
        // Pause and resume are what reload the list from the store; idling then lets the rows
        // redraw.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainCameraFragment list = MainCameraFragment.getInstance();
        // Row 0 is checked because each test adds a single camera.
        assertEquals(name, ((TextView) list.listView.getChildAt(0).findViewById(R.id.cameraListItemPrimary)).getText().toString());
        return c;
    }

    /** A 4G camera's search, from the intent its QR code gave: it is found, then named and set up in AddCameraSetupActivity. */
    static void setUp4G(Activity from, String uid, String name) {
        AddCarmeraSearchActivity search = next(from, AddCarmeraSearchActivity.class).get();
        AddCameraSetupActivity setup = next(search, AddCameraSetupActivity.class).get();
        // The search screen starts setup itself and has finished by the time setup is built.
        assertTrue(search.isFinishing());
        assertEquals("Home", ((TextView) setup.findViewById(R.id.add_area_tv)).getText().toString());
        ((EditText) setup.findViewById(R.id.device_name_et)).setText(name);
        assertTrue(setup.findViewById(R.id.add_btn).isShown());
        setup.findViewById(R.id.add_btn).performClick();
        assertTrue(await(() -> app.getString(R.string.add_camera_success).equals(dialogText())));
        // left open past the 15 s fallback of the cloud's answer, the dialog adds nothing more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        success(setup);
        // Exactly one stored camera shows the 16 s wait added no duplicate.
        assertEquals(1, new DeviceStore(app).getLocalDevices().size());
        CameraSession added = assertAdded(uid, name, 1);
        assertEquals(CameraStandIn.camera(uid).password(), added.deviceInfo.viewPassword);
        // the camera's own SIM number, on the phone and in the cloud
        assertEquals("89860087654321000555", added.deviceInfo.iccid);
        assertEquals("89860087654321000555", CloudStandIn.iccid(uid));
    }

    @Test
    public void aScannedShareCodeAddsTheSharedCamera() throws Exception {
        AddCameraMainActivity main = open();
        assertTrue(main.findViewById(R.id.right_image).isShown());
        main.findViewById(R.id.right_image).performClick();
        // Nine colon-separated fields; the seventh, Shop, becomes the name and the third,
        // shop1234, the password, as checked below.
        scan(main, A6 + ":admin:shop1234:2:19:1:Shop:0:Family");
        AddCameraManualActivity manual = next(main, AddCameraManualActivity.class).get();
        assertEquals("Shop", ((TextView) manual.findViewById(R.id.add_input_name_et)).getText().toString());
        assertTrue(manual.findViewById(R.id.add_camera_btn).isShown());
        manual.findViewById(R.id.add_camera_btn).performClick();
        // On success the manual screen finishes, and the add screen behind it has finished too.
        assertTrue(await(manual::isFinishing));
        assertTrue(main.isFinishing());
        assertEquals("shop1234", assertAdded(A6, "Shop", 0).deviceInfo.viewPassword);
    }

    @Test
    public void anUnknownUidIsRefusedByTheCloud() throws Exception {
        AddCameraMainActivity main = open();
        assertTrue(main.findViewById(R.id.right_image).isShown());
        main.findViewById(R.id.right_image).performClick();
        scan(main, "UBIA00000000000000ZZ:admin:x:2:19:1:Shop:0:Family");
        AddCameraManualActivity manual = next(main, AddCameraManualActivity.class).get();
        assertTrue(manual.findViewById(R.id.add_camera_btn).isShown());
        manual.findViewById(R.id.add_camera_btn).performClick();
        // The refusal arrives as a toast, and nothing is stored for that uid.
        assertTrue(await(() -> "unknown device".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(new DeviceStore(app).getDevice("UBIA00000000000000ZZ"));
    }

    @Test
    public void aCodeWithTooFewFieldsIsNotACameraCode() throws Exception {
        AddCameraMainActivity main = open();
        assertTrue(main.findViewById(R.id.right_image).isShown());
        main.findViewById(R.id.right_image).performClick();
        // Only three fields, so the code is refused with a toast and no screen is started.
        scan(main, A6 + ":admin:shop1234");
        assertEquals(app.getString(R.string.add_qrcode_scan_alarm_photo), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void a4GCameraIsFoundByItsCodeAndAdded() throws Exception {
        // Put online first, so the search can find it.
        CameraStandIn.camera(A5).setOnline(true);
        AddCameraMainActivity main = open();
        AddCarmeraReadyActivity ready = click(main, R.id.btn4GSearch, AddCarmeraReadyActivity.class).get();
        assertTrue(ready.findViewById(R.id.next_btn).isShown());
        ready.findViewById(R.id.next_btn).performClick();
        // A 4G code has five fields.
        scan(ready, A5 + ":admin:admin:1:25");
        assertTrue(ready.isFinishing());
        // The ready screen's result goes to main, which started it for a result; Robolectric does
        // not deliver it, so it is passed by hand.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(ready).getResultCode(), shadowOf(ready).getResultIntent());
        setUp4G(main, A5, "Gate");
    }

    @Test
    public void a4GCameraSetUpBeforeIsNotTaken() throws Exception {
        AddCameraMainActivity main = open();
        AddCarmeraReadyActivity ready = click(main, R.id.btn4GSearch, AddCarmeraReadyActivity.class).get();
        assertTrue(ready.findViewById(R.id.next_btn).isShown());
        ready.findViewById(R.id.next_btn).performClick();
        scan(ready, A1 + ":admin:admin:1:25");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(ready).getResultCode(), shadowOf(ready).getResultIntent());
        // The search screen still starts, then shows the add_4g_noreset dialog, and A1 is not
        // stored.
        next(main, AddCarmeraSearchActivity.class);
        assertTrue(await(() -> app.getString(R.string.add_4g_noreset).equals(dialogText())));
        assertNull(new DeviceStore(app).getDevice(A1));
    }
}
