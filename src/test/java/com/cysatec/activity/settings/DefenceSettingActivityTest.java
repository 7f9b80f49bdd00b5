package com.cysatec.activity.settings;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import cn.sylato.UBell.R;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.cache.DeviceRegistry;
import com.cysatec.database.DeviceStore;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;

import static com.cysatec.activity.settings.AdvancedSettingActivityTest.A1;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.await;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.open;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.text;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's PIR arming schedule, read from and written to the camera. */
@RunWith(RobolectricTestRunner.class)
public class DefenceSettingActivityTest {
    private DefenceSettingActivity defence;
    private ListView tasks;

    @Before
    public void setUp() throws Exception {
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.reset();
        CloudStandIn.signIn(RuntimeEnvironment.getApplication());
        new DeviceStore(RuntimeEnvironment.getApplication()).addDevice("Front door", A1, "", "admin", "123456", 3, 0, 19, 1, "1", "admin", 1, 1, null, 31, 1);
        defence = AdvancedSettingActivityTest.next(open(), R.id.setting_defence_rl, DefenceSettingActivity.class);
        tasks = defence.findViewById(R.id.task_lv);
        // the camera's (empty) table has come when the wait dialog closes
        assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, tasks.getAdapter().getCount());
    }

    /** Turns a picker of the time dialog to a value, as a scroll that comes to rest does. */
    private static void turn(View dialog, int id, int value) {
        NumberPicker p = dialog.findViewById(id);
        p.setValue(value);
        for (int state : new int[]{1, 0})
            ReflectionHelpers.callInstanceMethod(NumberPicker.class, p, "onScrollStateChange", ClassParameter.from(int.class, state));
    }

    /** A new schedule with its first period set to 08:00-18:59, the minutes at the pickers' ends. */
    private void newTask() {
        assertTrue(defence.findViewById(R.id.add_btn).isShown());
        defence.findViewById(R.id.add_btn).performClick();
        assertTrue(defence.findViewById(R.id.start_time_1).isShown());
        defence.findViewById(R.id.start_time_1).performClick();
        View d = DialogHelper.getInstance().dateTimePickerDialog.findViewById(R.id.btn_ok).getRootView();
        turn(d, R.id.number_picker_start_hour, 8);
        turn(d, R.id.number_picker_start_min, 0);
        turn(d, R.id.number_picker_end_hour, 18);
        turn(d, R.id.number_picker_end_min, ((NumberPicker) d.findViewById(R.id.number_picker_end_min)).getMaxValue());
        assertTrue(d.findViewById(R.id.btn_ok).isShown());
        d.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the weekday boxes are measured with their text
    public void aNewScheduleIsStoredByTheCameraAndReadBack() {
        newTask();
        // the seven weekdays fit the 320 dp screen; Sunday, the last, is ticked
        int[] days = {R.id.week_cb_1, R.id.week_cb_2, R.id.week_cb_3, R.id.week_cb_4, R.id.week_cb_5, R.id.week_cb_6, R.id.week_cb_7};
        int[] at = new int[2];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int day : days) {
            View box = defence.findViewById(day);
            box.getLocationInWindow(at);
            int width = box.getWidth();
            box.measure(0, 0); // the width that its box and word need
            assertTrue(box.isShown() && width >= box.getMeasuredWidth() && at[0] + width <= box.getRootView().getWidth());
        }
        defence.findViewById(R.id.week_cb_7).performClick();
        assertTrue(((CheckBox) defence.findViewById(R.id.week_cb_7)).isChecked());
        assertTrue(defence.findViewById(R.id.ok_btn).isShown());
        defence.findViewById(R.id.ok_btn).performClick();
        assertTrue(await(() -> toast(defence.getString(R.string.success))));
        assertTrue(await(() -> tasks.getChildCount() == 1 && "08:00-18:59".equals(text(tasks.getChildAt(0), R.id.time_tv).trim())));
        // the camera got the period's minutes as picked: 08:00 to 18:59
        byte[] sent = CameraStandIn.camera(A1).pirTask(0);
        assertEquals(0, sent[5]);
        assertEquals(59, sent[7]);
    }

    @Test
    public void aScheduleWithoutDaysIsRefused() {
        newTask();
        assertTrue(defence.findViewById(R.id.ok_btn).isShown());
        defence.findViewById(R.id.ok_btn).performClick();
        assertTrue(toast(defence.getString(R.string.setting_pir_active_day_tip)));
        assertEquals(View.VISIBLE, defence.findViewById(R.id.task_rl).getVisibility());
    }

    /** A new schedule on Sundays from 08:00, saved. */
    private void saveNewTask() {
        newTask();
        defence.findViewById(R.id.week_cb_7).performClick();
        assertTrue(defence.findViewById(R.id.ok_btn).isShown());
        defence.findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void eachScheduleKeepsItsOwnRecordOfTheCamerasTable() {
        // the camera's table holds its second record only: Sundays, switched off, with no periods
        DeviceRegistry.findByUid(A1).sessionHelper.setPirTimeTable(1, 1, 0, new ArrayList<>());
        assertTrue(await(() -> tasks.getChildCount() == 1));
        View on = tasks.getChildAt(0).findViewById(R.id.alarm_cb);
        assertTrue(on.isShown());
        on.performClick();
        // the camera's table, read back, shows it on (on Sundays)
        assertTrue(await(() -> text(tasks.getChildAt(0), R.id.date_tv).trim().equals(defence.getString(R.string.sun))));
        assertEquals(1, CameraStandIn.camera(A1).pirTask(1)[2]);
        assertEquals(0, CameraStandIn.camera(A1).pirTask(0)[1]);
        // new schedules take the unused records, the first one first
        saveNewTask();
        assertTrue(await(() -> tasks.getChildCount() == 2));
        assertEquals(8, CameraStandIn.camera(A1).pirTask(0)[4]);
        assertEquals(0, CameraStandIn.camera(A1).pirTask(1)[4]);
        saveNewTask();
        assertTrue(await(() -> tasks.getChildCount() == 3));
        assertEquals(8, CameraStandIn.camera(A1).pirTask(2)[4]);
    }
}
