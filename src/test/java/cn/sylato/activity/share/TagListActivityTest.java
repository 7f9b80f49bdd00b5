/*
 * Exercises the share-tag screen reached from a camera row's settings button, then the settings
 * screen's share entry. Each tag change goes through a confirm dialog and a cloud request, and
 * answered() waits for that request's wait dialog to open and close before the test reads the
 * list. The screen is reopened from the saved intent to confirm that the cloud kept the added
 * permission, the rename and the deletion. A second test checks that an empty name is refused with
 * a toast and adds no tag.
 */
package cn.sylato.activity.share;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.adddevice.QrCodeShareInfoActivity;
import cn.sylato.bean.json.ShareTagJsonBean;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.activity.settings.OfflineSettingActivity;
import com.cysatec.database.DeviceStore;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {
    private static final String A1 = "UBIA00000000000000A1";
    /**
     * The intent captured in setUp; open() builds a fresh TagListActivity from it each time, so
     * later checks read what the cloud returns rather than the old adapter.
     */
    private Intent start;

    /** Opens the camera's settings, then its share entry, as a tap on the camera row's settings button leads. */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        MainCameraFragment.sInstance = null;
        CloudStandIn.signIn(app);
        new DeviceStore(app).addDevice("Front door", A1, "", "admin", "123456", 1, 0, 0, 1, "", "", 0, 1, "", 31, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the camera list fill its rows so child 0 exists before its settings button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(MainCameraFragment.getInstance().listView.getChildAt(0).findViewById(R.id.list_settings_btn));
        OfflineSettingActivity settings = Robolectric.buildActivity(OfflineSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        click(settings.findViewById(R.id.setting_share_rl));
        start = shadowOf(settings).getNextStartedActivity();
        assertEquals(TagListActivity.class.getName(), start.getComponent().getClassName());
    }

    /** Runs the action and waits until the cloud has answered the request it sends (its wait dialog shown and closed). */
    private static void answered(Runnable action) {
        // Counts dialogs shown so far; completion means a newer dialog appeared and the latest is
        // no longer showing. For example, with 3 shown before, the wait ends once a 4th has been
        // shown and closed. An action that shows no dialog makes the wait fail.
        int shown = ShadowDialog.getShownDialogs().size();
        action.run();
        assertTrue(CloudStandIn.await(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing()));
    }

    private TagListActivity open() {
        // One-element array because the lambda cannot assign a local variable; setup() in the
        // lambda triggers the screen's tag load request.
        TagListActivity[] screen = new TagListActivity[1];
        answered(() -> screen[0] = Robolectric.buildActivity(TagListActivity.class, start).setup().get());
        return screen[0];
    }

    private static String permission(TagListActivity screen, String name) {
        int i = find(screen, name);
        // Returns null when no tag has that name, which the test uses to prove an old name is
        // gone.
        return i < 0 ? null : ((ShareTagJsonBean.Resp.DataBean) screen.TagLv.getExpandableListAdapter().getGroup(i)).getPermission();
    }

    /**
     * Returns the index of the first group whose name matches exactly, or -1 if none does.
     */
    private static int find(TagListActivity screen, String name) {
        ExpandableListAdapter tags = screen.TagLv.getExpandableListAdapter();
        for (int i = 0; i < tags.getGroupCount(); i++) {
            if (((ShareTagJsonBean.Resp.DataBean) tags.getGroup(i)).getName().equals(name)) return i;
        }
        return -1;
    }

    /** The shown row of the tag list at the packed position. */
    private static View row(TagListActivity screen, long packed) {
        shadowOf(Looper.getMainLooper()).idle();
        // getFlatListPosition maps a packed group or child position to the list's flat index; the
        // first visible position is subtracted because only visible rows have child views.
        return screen.TagLv.getChildAt(screen.TagLv.getFlatListPosition(packed) - screen.TagLv.getFirstVisiblePosition());
    }

    private static View group(TagListActivity screen, int position, int id) {
        return row(screen, ExpandableListView.getPackedPositionForGroup(position)).findViewById(id);
    }

    private static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
    }

    private static void type(String text, boolean cloud) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_view)).setText(text);
        // The cloud box is only ever checked here, never unchecked; leaving it alone keeps the
        // dialog's own default.
        if (cloud) ((CheckBox) dialog.findViewById(R.id.cloud_cb)).setChecked(true);
        click(dialog.findViewById(R.id.comfirm_btn));
    }

    @Test
    public void tagIsAddedRenamedGivenRightsSharedAndDeleted() {
        // Suffixes the name with nanoTime mod 100000 (0 to 99999) so a tag left from an earlier
        // run is unlikely to share it.
        String name = "Family" + System.nanoTime() % 100000, renamed = name + "-2";
        TagListActivity screen = open();
        click(screen.addRl);
        answered(() -> type(name, true));
        // A tag created with the cloud box checked carries permission "1".
        assertEquals("1", permission(screen, name));

        // Tapping a tag's name opens the rename dialog that type() fills in.
        click(group(screen, find(screen, name), R.id.name_tv));
        answered(() -> type(renamed, false));
        // The arrow expands the group so its child row with the permission checkboxes is laid out.
        click(group(screen, find(screen, renamed), R.id.arrow_img));
        View rights = row(screen, ExpandableListView.getPackedPositionForChild(find(screen, renamed), 0));
        // Checking push adds a permission, so the reopened screen must report "1,2" for the
        // renamed tag.
        answered(() -> click(rights.findViewById(R.id.push_cb)));
        TagListActivity again = open();
        assertEquals("1,2", permission(again, renamed));
        assertEquals(null, permission(again, name));

        // The QR icon must start the QR screen with the tag's current name as the extra.
        click(group(again, find(again, renamed), R.id.qr_img));
        Intent qr = shadowOf(again).getNextStartedActivity();
        assertEquals(QrCodeShareInfoActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(renamed, qr.getStringExtra("tag"));

        click(group(again, find(again, renamed), R.id.delete_btn));
        // Deletion asks for confirmation first; only the confirm button sends the request that
        // answered() waits on.
        answered(() -> click(ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm)));
        assertEquals(-1, find(again, renamed));
        // The tag must be gone both from the open screen and from a freshly loaded one.
        assertEquals(-1, find(open(), renamed));
    }

    @Test
    public void emptyTagNameIsRefused() {
        TagListActivity screen = open();
        int count = screen.TagLv.getExpandableListAdapter().getGroupCount();
        click(screen.addRl);
        // No answered() here because an empty name is refused before any request is sent.
        type("", true);
        assertEquals(screen.getString(R.string.share_tag_name_nonull), ShadowToast.getTextOfLatestToast());
        // Runs any pending work so a late list change would show up before the group count is
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, screen.TagLv.getExpandableListAdapter().getGroupCount());
    }
}
