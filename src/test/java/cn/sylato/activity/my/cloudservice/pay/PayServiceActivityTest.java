/*
 * Tests the plan and payment screen for one camera against the cloud, camera and payment test
 * hosts. open builds PayServiceActivity the way the service list would and waits for its plans,
 * and order expands a plan group, taps Open and returns the pay dialog. lastOrder and post query
 * the cloud directly over HTTP with the signed-in token, so each test checks the order status the
 * cloud holds and not only the screen. Tests of the Alipay and WeChat paths set the default locale
 * to China, while the PayPal test keeps the default. The locale and the uncaught exception handler
 * are captured per instance and restored after each test.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.ActivityHelper;

import com.alipay.sdk.app.PayTask;
import com.cysatec.api.ApiConfig;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.database.DeviceStore;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Locale;
import java.util.Scanner;

import static cn.sylato.activity.my.cloudservice.DeviceServiceListActivityTest.A1;
import static cn.sylato.activity.my.cloudservice.DeviceServiceListActivityTest.A2;
import static cn.sylato.activity.my.cloudservice.DeviceServiceListActivityTest.signInWithCameras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayServiceActivityTest {
    /**
     * Captured at construction so tearDown can undo the Locale.setDefault calls made by the tests.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Captured in the same way, since the Alexa test installs its own handler to catch crashes on
     * other threads.
     */
    private final Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        // The registry is emptied and refilled from the phone store, so each test sees sessions
        // for exactly A1 and A2.
        DeviceRegistry.devices.clear();
        DeviceRegistry.devices.addAll(new DeviceStore(signInWithCameras()).getLocalDevices());
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        Thread.setDefaultUncaughtExceptionHandler(crashes);
        CloudStandIn.start();
    }

    /** Opens the plans of a camera as the cloud service list does. */
    static PayServiceActivity open(String uid) {
        Bundle extras = new Bundle();
        // Only the uid is set on the service bean, which Gson parses from a one-field JSON object.
        extras.putSerializable("slist", new Gson().fromJson("{\"uid\":\"" + uid + "\"}", DeviceServiceJsonBean.Resp.DataBean.class));
        PayServiceActivity a = Robolectric.buildActivity(PayServiceActivity.class, new Intent().putExtras(extras)).setup().get();
        // Plans arrive from the cloud asynchronously, and at least one group means the list has
        // loaded.
        assertTrue(CloudStandIn.await(() -> a.serviceLv.getExpandableListAdapter().getGroupCount() > 0));
        return a;
    }

    /** Orders the first plan of a group and returns the pay dialog. */
    static Dialog order(PayServiceActivity a, int group) {
        // Expanding a group selects its first plan, which enables Open.
        a.serviceLv.expandGroup(group);
        assertTrue(a.openBtn.isShown());
        a.openBtn.performClick();
        // The latest dialog counts only once it is showing and holds the pay button, since another
        // dialog may appear first while the order is placed.
        assertTrue(CloudStandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cloud_pay_btn) != null));
        return ShadowDialog.getLatestDialog();
    }

    /** The camera's newest order as the cloud holds it. */
    static JSONObject lastOrder(String uid) throws Exception {
        // The history query for service 1 returns the camera's orders.
        JSONArray list = new JSONObject(post("/api/pay/history", "{\"uid\":\"" + uid + "\",\"service\":1}"))
                .getJSONObject("data").getJSONArray("list");
        // Takes the list's last entry as the newest.
        return list.getJSONObject(list.length() - 1);
    }

    public static String post(String path, String body) throws Exception {
        // start returns the base URL of the running cloud, and the request carries the token saved
        // at sign-in.
        HttpURLConnection c = (HttpURLConnection) new URL(CloudStandIn.start() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", new ActivityHelper(RuntimeEnvironment.getApplication()).getConfig("TOKEN"));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static Intent started(android.app.Activity a) {
        // peek leaves the intent in place while waiting. The await's result is ignored, so a
        // missing start shows up as null below.
        CloudStandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listsThePlansAndOrdersOneThatPayPalLeavesUnpaid() throws Exception {
        PayServiceActivity a = open(A1);
        // A1 gets two plan groups.
        assertEquals(2, a.serviceLv.getExpandableListAdapter().getGroupCount());
        // Open is off until a plan is chosen, and again once the chosen plan is tapped to clear it
        assertFalse(a.openBtn.isEnabled());
        a.serviceLv.expandGroup(0);
        assertTrue(a.openBtn.isEnabled());
        // Position 1 is the first plan under expanded group 0, because position 0 is the group
        // header.
        a.serviceLv.performItemClick(a.serviceLv.getChildAt(1), 1, 0);
        assertFalse(a.openBtn.isEnabled());
        a.serviceLv.performItemClick(a.serviceLv.getChildAt(1), 1, 0);
        Dialog pay = order(a, 0);
        // The amount shown is the price of the first plan of group 0.
        assertEquals("$2.99", ((android.widget.TextView) pay.findViewById(R.id.pay_amount_tv)).getText().toString());
        assertTrue(pay.findViewById(R.id.cloud_pay_btn).isShown());
        pay.findViewById(R.id.cloud_pay_btn).performClick();
        // The payment opens a web page served locally by CloudStandIn, which reports the order
        // unpaid.
        Uri page = started(a).getData();
        assertEquals("127.0.0.1", page.getHost());
        assertTrue(new Scanner(new URL(page.toString()).openStream(), "UTF-8").useDelimiter("\\A").next().contains("unpaid"));
        JSONObject o = lastOrder(A1);
        // The trade number in the page URL must match the newest order the cloud holds, which is
        // still at status "0".
        assertEquals(page.getQueryParameter("trade_no"), o.getString("trade_no"));
        assertEquals("0", o.getString("status"));
    }

    @Test
    public void alipayCancelledEndsOnTheFailedPageUnpaid() throws Exception {
        Locale.setDefault(Locale.CHINA);
        PayServiceActivity a = open(A1);
        Dialog pay = order(a, 0);
        assertTrue(pay.findViewById(R.id.cloud_pay_btn).isShown());
        // With no payment queued by PayTask.payNext, the Alipay payment is cancelled and the
        // failed page starts.
        pay.findViewById(R.id.cloud_pay_btn).performClick();
        assertEquals(PayFailedActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("0", lastOrder(A1).getString("status"));
    }

    @Test
    public void weChatPayWithoutTheWeChatAppLeavesTheOrderUnpaid() throws Exception {
        Locale.setDefault(Locale.CHINA);
        PayServiceActivity a = open(A1);
        Dialog pay = order(a, 0);
        assertTrue(pay.findViewById(R.id.cloud_pay_weixin_rl).isShown());
        // Selecting the WeChat row switches the payment method before paying.
        pay.findViewById(R.id.cloud_pay_weixin_rl).performClick();
        assertTrue(pay.findViewById(R.id.cloud_pay_btn).isShown());
        pay.findViewById(R.id.cloud_pay_btn).performClick();
        // Without the WeChat app, the dialog closes, no page starts and the order stays unpaid.
        assertTrue(CloudStandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("0", lastOrder(A1).getString("status"));
    }

    @Test
    public void aPaymentTheWalletAcceptsShowsSuccessAndTheCloudHoldsItPaid() throws Exception {
        Locale.setDefault(Locale.CHINA);
        PayServiceActivity a = open(A1);
        Dialog pay = order(a, 0);
        // Queues an accepted result for the next PayTask, so the payment reaches the success page
        // and the cloud marks the order "1".
        PayTask.payNext();
        assertTrue(pay.findViewById(R.id.cloud_pay_btn).isShown());
        pay.findViewById(R.id.cloud_pay_btn).performClick();
        assertEquals(PaySuccessActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("1", lastOrder(A1).getString("status"));
    }

    @Test
    public void onlyACameraThatReportsAlexaGetsTheAlexaPlanAndItsOrder() throws Exception {
        CameraStandIn.reset();
        // each camera's live view, opened as the camera list does and left, logs in to it
        for (String uid : new String[]{A1, A2}) {
            ActivityController<LiveViewTemp> live = Robolectric.buildActivity(LiveViewTemp.class,
                    new Intent(RuntimeEnvironment.getApplication(), LiveViewTemp.class).putExtra("dev_uid", uid)).setup();
            // The registry's session for each uid is the one the plan screen later asks, so the
            // test waits until it connects.
            assertTrue(CloudStandIn.await(() -> DeviceRegistry.findByUid(uid).connected));
            live.pause();
        }
        // A1 does not report Alexa and keeps two groups, while A2 gets a third group, Alexa, at
        // index 2.
        assertEquals(2, open(A1).serviceLv.getExpandableListAdapter().getGroupCount());
        PayServiceActivity a = open(A2);
        ExpandableListAdapter plans = a.serviceLv.getExpandableListAdapter();
        assertEquals(3, plans.getGroupCount());
        assertEquals("Alexa", ((TextView) plans.getGroupView(2, false, null, a.serviceLv).findViewById(R.id.name_tv)).getText().toString());
        // Open asks the camera's session, which is online, and then places an unpaid Alexa order
        Locale.setDefault(Locale.CHINA);
        a.serviceLv.expandGroup(2);
        assertTrue(a.openBtn.isShown());
        a.openBtn.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the order follows the state by a second
        assertTrue(CloudStandIn.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cloud_pay_btn) != null));
        // No toast means the camera answered; a failure shows connection_fail, as at the end of
        // this test.
        assertNull(ShadowToast.getLatestToast());
        Dialog pay = ShadowDialog.getLatestDialog();
        // The Alexa order is queried with service 3. It is the camera's only order, at index 0,
        // and still unpaid.
        JSONObject o = new JSONObject(post("/api/pay/history", "{\"uid\":\"" + A2 + "\",\"service\":3}"))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("0", o.getString("status"));
        // paid, the camera is given its Alexa id, and its answer has the cloud update the Alexa status
        Throwable[] crash = {null};
        // Exceptions thrown on other threads would otherwise be lost, so capturing them lets the
        // test fail if the Alexa handoff crashes.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        PayTask.payNext();
        assertTrue(pay.findViewById(R.id.cloud_pay_btn).isShown());
        pay.findViewById(R.id.cloud_pay_btn).performClick();
        // The success page is built from the started intent, as the system would show it.
        Robolectric.buildActivity(PaySuccessActivity.class, started(a)).setup();
        // The log line with code 0 shows the cloud accepted the Alexa status update that follows
        // the camera's answer.
        assertTrue(CloudStandIn.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("getSimCardService response:{\"code\":0"))));
        assertNull(crash[0]);
        // switched off, the camera can't be reached, and Open says so
        CameraStandIn.camera(A2).setOnline(false);
        PayServiceActivity off = open(A2);
        off.serviceLv.expandGroup(2);
        off.openBtn.performClick();
        // The toast arrives asynchronously after the session lookup fails, so the test waits for
        // it.
        assertTrue(CloudStandIn.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(off.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFreeTrialWorksOnceAndIsRefusedTheSecondTime() {
        PayServiceActivity a = open(A2);
        // The trial button sits on the list's second visible row.
        assertTrue(a.serviceLv.getChildAt(1).findViewById(R.id.trial_btn).isShown());
        a.serviceLv.getChildAt(1).findViewById(R.id.trial_btn).performClick();
        // An accepted trial closes the screen with the free success toast.
        assertTrue(CloudStandIn.await(a::isFinishing));
        assertEquals(a.getString(R.string.my_cloud_free_success), ShadowToast.getTextOfLatestToast());
        PayServiceActivity b = open(A2);
        assertTrue(b.serviceLv.getChildAt(1).findViewById(R.id.trial_btn).isShown());
        b.serviceLv.getChildAt(1).findViewById(R.id.trial_btn).performClick();
        // A refused trial gives no event to wait for, so the test lets two seconds of wall time
        // pass and then checks that the screen is still open.
        long end = System.currentTimeMillis() + 2000;
        CloudStandIn.await(() -> System.currentTimeMillis() > end);
        assertFalse(b.isFinishing());
    }

    @Test
    public void anOrderOrTrialTheCloudRefusesEndsTheWaitAndSaysSo() throws Exception {
        PayServiceActivity a = open(A1);
        a.serviceLv.expandGroup(0);
        // Points the API at a path the cloud does not serve, so every later call fails.
        ApiConfig.setBaseUrl(CloudStandIn.start() + "/gone");
        assertTrue(a.openBtn.isShown());
        a.openBtn.performClick();
        // The failed order leaves exactly one toast and closes the waiting dialog.
        assertTrue(CloudStandIn.await(() -> ShadowToast.shownToastCount() == 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.serviceLv.getChildAt(0).findViewById(R.id.trial_btn).isShown());
        a.serviceLv.getChildAt(0).findViewById(R.id.trial_btn).performClick();
        // The failed trial adds a second toast, connection_fail, and the screen stays open.
        assertTrue(CloudStandIn.await(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(a.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
