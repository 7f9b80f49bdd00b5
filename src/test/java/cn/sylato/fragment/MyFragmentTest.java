/*
 * Checks the account tab (tab_4) of the main screen after a sign-in with no camera stored. The
 * tests cover the account label, the screen each row opens, the FAQ page URL, the no-camera toast
 * for cloud service, and the friend dot that follows MainActivity.isShowBadge and its stored badge
 * flag. A final test binds a WeChat account through WeChatStandIn, then rebinds another one, which
 * must first show a confirm dialog. Row taps are read back as the next intent MainActivity
 * started.
 */
package cn.sylato.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.AboutActivity;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.WebActivity;
import cn.sylato.activity.my.DeviceManageActivity;
import cn.sylato.activity.my.MyGuideActivity;
import cn.sylato.activity.my.MySettingActivity;
import cn.sylato.activity.my.PushSettingActivity;
import cn.sylato.host.CloudStandIn;
import cn.sylato.host.WeChatStandIn;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.fragment.MainCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        MainCameraFragment.sInstance = null;
        CloudStandIn.signIn(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test starts on the account tab, so its rows are shown before they are clicked.
        tab(R.id.tab_4);
    }

    private void tab(int id) {
        assertTrue(main.findViewById(id).isShown());
        main.findViewById(id).performClick();
        // Idles the main looper so the tab switch finishes and the new tab's views are shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent open(int row) {
        assertTrue(main.findViewById(row).isShown());
        main.findViewById(row).performClick();
        // Returns null when the tap started no activity, which the cloud-service test relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsTheAccountAndEachRowOpensItsScreen() {
        // Must show the same account the sign-in used.
        assertEquals("demo@sylato.test", ((TextView) main.findViewById(R.id.account_tv)).getText().toString());
        // Parallel arrays: rows[i] must open screens[i]; each open() consumes one recorded intent.
        int[] rows = {R.id.guide_ll, R.id.about_ll, R.id.setting_ll, R.id.device_ll, R.id.push_setting_ll};
        Class<?>[] screens = {MyGuideActivity.class, AboutActivity.class, MySettingActivity.class, DeviceManageActivity.class,
                PushSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), open(rows[i]).getComponent().getClassName());
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        // Expects the app name, a space and a dotted version with at least two parts, e.g. "<name>
        // 1.2" or "<name> 1.2.3"; a bare "1" fails.
        assertTrue(((TextView) about.findViewById(R.id.version_tv)).getText().toString().matches(about.getString(R.string.app_name) + " \\d+(\\.\\d+)+"));
    }

    @Test
    public void faqOpensTheHelpPageOnThisMachine() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open(R.id.faq_ll)).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The help page must load from the loopback host and include "ubellplus" in its URL.
        assertEquals("127.0.0.1", Uri.parse(url).getHost());
        assertTrue(url.contains("ubellplus"));
        assertEquals(web.getString(R.string.my_faq), ((TextView) web.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void cloudServiceWithoutACameraOnlySaysSo() {
        // setUp stores no camera, so the row must start nothing and only show the no-device toast.
        assertEquals(null, open(R.id.cloud_ll));
        assertEquals(main.getString(R.string.no_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendDotFollowsTheBadgeFlag() {
        main.isShowBadge = true;
        // Leaving and returning to the tab makes it re-read the flag; the same value must also be
        // stored for the account.
        tab(R.id.tab_1);
        tab(R.id.tab_4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_friend_img).getVisibility());
        assertTrue(SharedPreferencesMaganger.getBadge(main, "demo@sylato.test"));
        tab(R.id.tab_1);
        main.isShowBadge = false;
        tab(R.id.tab_4);
        assertEquals(View.GONE, main.findViewById(R.id.dot_friend_img).getVisibility());
        assertFalse(SharedPreferencesMaganger.getBadge(main, "demo@sylato.test"));
    }

    @Test
    public void weChatCodeIsBoundAndARebindAsksFirst() {
        // WeChat is absent: the SDK sends nothing and the wait dialog stays until WeChat answers.
        assertTrue(main.findViewById(R.id.wx_ll).isShown());
        main.findViewById(R.id.wx_ll).performClick();
        // The wait dialog shown after the tap stays open until an authorization arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WeChatStandIn.authorize("wx-user-1");
        String ok = main.getString(R.string.my_account_wx_success);
        assertTrue(CloudStandIn.await(() -> ok.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clears old toasts so the earlier success toast cannot satisfy the next wait.
        ShadowToast.reset();
        assertTrue(main.findViewById(R.id.wx_ll).isShown());
        main.findViewById(R.id.wx_ll).performClick();
        WeChatStandIn.authorize("wx-user-2");
        // A rebind must show a confirm dialog, told apart from the wait dialog by not being a
        // ProgressDialog.
        assertTrue(CloudStandIn.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.comfirm_del_device_comfirm).performClick();
        // Confirming starts authorization again, so a second answer is delivered before success is
        // expected.
        WeChatStandIn.authorize("wx-user-2");
        assertTrue(CloudStandIn.await(() -> ok.equals(ShadowToast.getTextOfLatestToast())));
    }
}
