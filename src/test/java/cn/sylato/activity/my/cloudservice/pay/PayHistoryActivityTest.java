package cn.sylato.activity.my.cloudservice.pay;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;

import com.alipay.sdk.app.PayTask;
import com.cysatec.CameraSession;

import com.cysatec.cache.DeviceRegistry;
import com.cysatec.database.DeviceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import static cn.sylato.activity.my.cloudservice.DeviceServiceListActivityTest.A1;
import static cn.sylato.activity.my.cloudservice.DeviceServiceListActivityTest.A2;
import static cn.sylato.activity.my.cloudservice.DeviceServiceListActivityTest.signInWithCameras;
import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.lastOrder;
import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.open;
import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.order;
import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.post;
import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayHistoryActivityTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // The registry is static and outlives a test, so it is cleared before being filled with
        // the devices stored for the signed-in account.
        DeviceRegistry.devices.clear();
        DeviceRegistry.devices.addAll(new DeviceStore(signInWithCameras()).getLocalDevices());
        Locale.setDefault(Locale.CHINA);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void listsTheOrdersAndPaysAnUnpaidOneThatTheWalletCancels() throws Exception {
        PayServiceActivity pay = open(A1);
        // Dismissing the order dialog leaves an unpaid order in the cloud; its trade number
        // identifies the row to look for.
        order(pay, 0).dismiss();
        String tradeNo = lastOrder(A1).getString("trade_no");
        assertTrue(pay.rightTv.isShown());
        pay.rightTv.performClick();
        Intent intent = shadowOf(pay).getNextStartedActivity();
        PayHistoryActivity history = Robolectric.buildActivity(PayHistoryActivity.class, intent).setup().get();
        ListAdapter rows = history.historyLv.getAdapter();
        // Rows are inflated through getView. The wait ends only when the last row carries this
        // order's trade number.
        assertTrue(CloudStandIn.await(() -> rows.getCount() > 0
                && tradeNo.equals(((TextView) rows.getView(rows.getCount() - 1, null, history.historyLv).findViewById(R.id.trade_no_tv)).getText().toString())));
        int last = rows.getCount() - 1;
        View row = rows.getView(last, null, history.historyLv);
        assertEquals(history.getString(R.string.pay_status_unpaid), ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
        history.historyLv.performItemClick(row, last, last);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cloud_pay_btn).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.cloud_pay_btn).performClick();
        // With no payment prepared by PayTask.payNext, the pay tap ends on PayFailedActivity, and
        // the order's status stays "0".
        assertEquals(PayFailedActivity.class.getName(), started(history).getComponent().getClassName());
        assertEquals("0", lastOrder(A1).getString("status"));
    }

    @Test
    public void anAlexaOrderLeftUnpaidIsPaidFromTheHistoryAndTheCameraGetsItsId() throws Exception {
        orderAlexaAndLeaveItUnpaid();
        // the app starts again, and the history is opened from the camera's purchase screen
        for (CameraSession c : DeviceRegistry.devices) c.disconnect();
        DeviceRegistry.devices.clear();
        DeviceRegistry.devices.addAll(new DeviceStore(RuntimeEnvironment.getApplication()).getLocalDevices());
        payTheAlexaOrder(history());
    }

    @Test
    public void afterBackClosesTheCameraTheHistoryConnectsBeforeItPaysAndSaysWhenItCannot() throws Exception {
        // Back from the purchase screen closes the camera's session; its capabilities stay known
        orderAlexaAndLeaveItUnpaid().onDestroy();
        assertTrue(DeviceRegistry.findByUid(A2).deviceInfo.alexaSupport != 0);
        CameraStandIn.camera(A2).setOnline(false);
        PayHistoryActivity history = history();
        int alexa = alexaRow(history);
        history.historyLv.performItemClick(history.historyLv.getAdapter().getView(alexa, null, history.historyLv), alexa, alexa);
        // With the camera offline, the tap ends in the connection_fail toast and no pay dialog.
        // Bringing the camera online then lets the same history pay normally.
        assertTrue(CloudStandIn.await(() -> history.getString(R.string.connection_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(payDialogShown());
        CameraStandIn.camera(A2).setOnline(true);
        payTheAlexaOrder(history);
    }

    @Test
    public void aCameraThatConnectsWithoutATapOpensNoPayDialog() {
        CameraStandIn.reset();
        order(open(A2), 0).dismiss();
        PayHistoryActivity history = history();
        CameraSession camera = DeviceRegistry.findByUid(A2);
        // connectDelayed connects without any row being tapped. The two extra seconds of looper
        // time let any dialog the connection might open appear before the check.
        camera.connectDelayed();
        assertTrue(CloudStandIn.await(() -> camera.connected));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(payDialogShown());
        assertFalse(history.isFinishing());
    }

    /** The camera's live view logs in to it, so the purchase screen offers Alexa; Open leaves the order unpaid. */
    private static PayServiceActivity orderAlexaAndLeaveItUnpaid() {
        CameraStandIn.reset();
        // The live view is set up and paused so that its login to A2 runs before the purchase
        // screen is opened and group 2 is expanded.
        Robolectric.buildActivity(LiveViewTemp.class, new Intent(RuntimeEnvironment.getApplication(), LiveViewTemp.class)
                .putExtra("dev_uid", A2)).setup().pause();
        assertTrue(CloudStandIn.await(() -> DeviceRegistry.findByUid(A2).connected));
        PayServiceActivity pay = open(A2);
        pay.serviceLv.expandGroup(2);
        pay.openBtn.performClick();
        assertTrue(CloudStandIn.await(PayHistoryActivityTest::payDialogShown));
        ShadowDialog.getLatestDialog().dismiss();
        return pay;
    }

    /** The history, opened from the camera's purchase screen. */
    private static PayHistoryActivity history() {
        PayServiceActivity pay = open(A2);
        pay.rightTv.performClick();
        PayHistoryActivity history = Robolectric.buildActivity(PayHistoryActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertTrue(CloudStandIn.await(() -> history.historyLv.getAdapter().getCount() > 0));
        return history;
    }

    private static int alexaRow(PayHistoryActivity history) {
        int alexa = 0;
        // Rows are built one by one with getView until the subject reads "Alexa". There is no
        // bound, so the order must be in the list.
        while (!"Alexa".equals(((TextView) history.historyLv.getAdapter().getView(alexa, null, history.historyLv).findViewById(R.id.subject_tv)).getText().toString()))
            alexa++;
        return alexa;
    }

    /** The tap connects to the camera, the pay dialog opens once it is online, and once paid the cloud's id reaches the camera. */
    private static void payTheAlexaOrder(PayHistoryActivity history) throws Exception {
        int alexa = alexaRow(history);
        history.historyLv.performItemClick(history.historyLv.getAdapter().getView(alexa, null, history.historyLv), alexa, alexa);
        assertTrue(CloudStandIn.await(PayHistoryActivityTest::payDialogShown));
        // PayTask.payNext is called before the pay tap, and the tap then starts
        // PaySuccessActivity, which is built from the captured intent so its own work runs.
        PayTask.payNext();
        ShadowDialog.getLatestDialog().findViewById(R.id.cloud_pay_btn).performClick();
        Robolectric.buildActivity(PaySuccessActivity.class, started(history)).setup();
        String id = new JSONObject(post("/api/alexa/status", "{\"device_uid\":\"" + A2 + "\"}")).getJSONObject("data").getString("alexa_id");
        assertTrue(CloudStandIn.await(() -> id.equals(CameraStandIn.camera(A2).alexaId())));
    }

    /** Advances the clock a little and tells whether the pay dialog is up. */
    private static boolean payDialogShown() {
        // Each call advances looper time by 200 ms, so passing this method to await also moves the
        // clock while waiting. The latest dialog counts only if it is showing and holds the pay
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cloud_pay_btn) != null;
    }
}
