/*
 * Edits a camera's PirTime schedule: up to four tasks, each with a seven-bit day mask, an enabled
 * flag and up to four start/end time slots. onCreate finds the CameraSession by uid, registers
 * this activity as the IoctrlCallback and asks the device for its info. A command type 59 reply is
 * parsed into tasks and sent through the handler to refresh the list and close the editor panel.
 * Tapping a row or adding a task opens the editor: showTask copies the slots into the sixteen
 * hour/minute fields and the text views, the time picker changes them, and saveTasks checks them
 * and sends the task with setPirTimeTable. Shared state is tasks, taskIndex, the slot fields,
 * dayValues and the visibility of timeLayouts, which records which slots are in use.
 */
package com.cysatec.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.PirTime;
import cn.sylato.util.ActivityManager;
import cn.sylato.widget.DefenceListAdapter;

import com.cysatec.CameraSession;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.cysatec.database.DeviceStore;
import com.cysatec.device.DeviceSettings;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefenceSettingActivity extends BaseActivity implements View.OnClickListener,
        DefenceListAdapter.onCheckBoxListener, IoctrlCallback {
    private String tag = "guo..WifiSettings";
    @BindView(R.id.task_lv)
    public ListView taskLv;
    @BindView(R.id.task_rl)
    public RelativeLayout taskLl;
    @BindView(R.id.add_btn)
    public Button addBtn;
    @BindView(R.id.time_ll_1)
    public LinearLayout timeLl1;
    @BindView(R.id.time_ll_2)
    public LinearLayout timeLl2;
    @BindView(R.id.time_ll_3)
    public LinearLayout timeLl3;
    @BindView(R.id.time_ll_4)
    public LinearLayout timeLl4;

    @BindView(R.id.start_time_1)
    public TextView startTimeTv1;
    @BindView(R.id.end_time_1)
    public TextView endTimeTv1;
    @BindView(R.id.start_time_2)
    public TextView startTimeTv2;
    @BindView(R.id.end_time_2)
    public TextView endTimeTv2;
    @BindView(R.id.start_time_3)
    public TextView startTimeTv3;
    @BindView(R.id.end_time_3)
    public TextView endTimeTv3;
    @BindView(R.id.start_time_4)
    public TextView startTimeTv4;
    @BindView(R.id.end_time_4)
    public TextView endTimeTv4;

    @BindView(R.id.week_cb_1)
    public CheckBox weekCb_1;
    @BindView(R.id.week_cb_2)
    public CheckBox weekCb_2;
    @BindView(R.id.week_cb_3)
    public CheckBox weekCb_3;
    @BindView(R.id.week_cb_4)
    public CheckBox weekCb_4;
    @BindView(R.id.week_cb_5)
    public CheckBox weekCb_5;
    @BindView(R.id.week_cb_6)
    public CheckBox weekCb_6;
    @BindView(R.id.week_cb_7)
    public CheckBox weekCb_7;
    @BindView(R.id.add_time_btn)
    public ImageView addTimeBtn;
    @BindView(R.id.ok_btn)
    public TextView btnOk;

    private DefenceListAdapter adapter;
    private String uid;
    /**
     * Position of the edited task within tasks, not its device number; saveTasks and addTask read
     * tasks.get(taskIndex).num when sending.
     */
    private int taskIndex;
    private CameraSession deviceSession;
    /**
     * Rebuilt by saveTasks from the visible slot rows, in row order, and passed to
     * setPirTimeTable.
     */
    private List<PirTime> pirTimes = new ArrayList<>();
    /**
     * Rebuilt from each command type 59 reply and extended locally by addTask; the adapter shows
     * this list, so list positions match its indexes.
     */
    private List<PirTime.Task> tasks = new ArrayList<>();
    /**
     * The session's sessionHelper, which sends both the info request and the schedule writes.
     */
    private DeviceSettings pirTaskSender;
    /**
     * Editor values for slot rows one to four. showTask loads them, the picker listeners overwrite
     * them and saveTasks reads them. Values a previous task left in rows that are now hidden stay
     * in place, but saveTasks skips hidden rows and addTimeSlot zeroes a row when it shows it
     * again.
     */
    int firstStartHour;
    int secondStartHour;
    int thirdStartHour;
    int fourthStartHour;
    int firstStartMin;
    int secondStartMin;
    int thirdStartMin;
    int fourthStartMin;
    int firstEndHour;
    int secondEndHour;
    int thirdEndHour;
    int fourthEndHour;
    int firstEndMin;
    int secondEndMin;
    int thirdEndMin;
    int fourthEndMin;

    /**
     * One "0"/"1" per day-mask bit. saveTasks joins the seven entries into a binary string, so
     * their order decides the mask.
     */
    String[] dayValues = new String[7];
    /**
     * Index i holds the checkbox for bit i of the day mask, as filled in setupViews.
     */
    List<CheckBox> weekCheckBoxes = new ArrayList<>();
    /**
     * The four slot rows. Their visibility is the only record of how many slots the edited task
     * uses.
     */
    List<View> timeLayouts = new ArrayList<>();

    private void setupViews() {
        setTitle(getString(R.string.setting_pir_set_active_time));
        btnOk.setOnClickListener(this);
        // weekCb_7 goes first so that the list index equals the bit number: bit 0 is weekCb_7, bit
        // 1 is weekCb_1, and so on up to bit 6, which is weekCb_6.
        weekCheckBoxes.add(weekCb_7);
        weekCheckBoxes.add(weekCb_1);
        weekCheckBoxes.add(weekCb_2);
        weekCheckBoxes.add(weekCb_3);
        weekCheckBoxes.add(weekCb_4);
        weekCheckBoxes.add(weekCb_5);
        weekCheckBoxes.add(weekCb_6);
        // With sleepMode 1 the second title replaces the one set above.
        if (deviceSession != null && deviceSession.deviceInfo.sleepMode == 1) {
            setTitle(getString(R.string.setting_pir_set_active_time_record));
        }

        taskLv.setAdapter(adapter);
        adapter.setOnCheckListener(this);
        taskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                taskLl.setVisibility(View.VISIBLE);
                // The row position is used directly as the index into tasks, because the adapter
                // was given that same list.
                taskIndex = position;
                showTask();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addTask();
            }

        });

        addTimeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addTimeSlot();
            }

        });

        // timeLayouts must be filled before showTask, addTimeSlot or saveTasks runs, since all
        // three index it from 0 to 3.
        timeLayouts.add(timeLl1);
        timeLayouts.add(timeLl2);
        timeLayouts.add(timeLl3);
        timeLayouts.add(timeLl4);
        // The wait dialog stays up until the command type 59 reply is handled.
        showWaitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        DeviceUiCallbackHolder.getInstance().setListener(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_setting_defence);
        super.onCreate(savedInstanceState);
        // loadDevice runs first because setupViews needs the adapter, and registerAndQuery runs
        // last so that a reply finds the views and the list ready.
        ActivityManager.getAppManager().addActivity(this);
        loadDevice();
        setupViews();
        registerAndQuery();
    }

    private void loadDevice() {
        uid = getIntent().getStringExtra("uid");
        // Prefers the live session held by MainCameraFragment; the stored copy from DeviceStore is
        // used only when no live one matches the uid.
        deviceSession = MainCameraFragment.findDeviceByUid(uid);
        // Fall back to the stored device
        if (deviceSession == null){
            deviceSession = new DeviceStore(this).getDevice(uid);
        }

        if (deviceSession != null) {
            pirTaskSender = deviceSession.sessionHelper;
            adapter = new DefenceListAdapter(DefenceSettingActivity.this, deviceSession.deviceInfo.sleepMode);
        }
    }

    private void registerAndQuery(){
        // The listener is set before the request is sent, so the reply reaches this activity.
        IoctrlCallbackHolder.getInstance().setListener(this);
        pirTaskSender.requestDeviceInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showTask() {
        // Rows two to four start hidden and the loop below reveals the ones the task uses. Row one
        // is never hidden anywhere here, so the editor always shows at least one slot.
        for (int i = 1; i < timeLayouts.size(); i++) {
            timeLayouts.get(i).setVisibility(View.GONE);
        }

        // timeList has at most four entries, because the reply parser reads four slots and addTask
        // creates one, matching the four rows indexed by j.
        for (int j = 0; j < tasks.get(taskIndex).timeList.size(); j++) {
            int startHour =  tasks.get(taskIndex).timeList.get(j).startHour;
            int startMin  =  tasks.get(taskIndex).timeList.get(j).startMin;
            int endHour   =  tasks.get(taskIndex).timeList.get(j).endHour;
            int endMin    =  tasks.get(taskIndex).timeList.get(j).endMin;
            String fStartHour  = formatNumber(startHour);
            String fStartMin   = formatNumber(startMin);
            String fEndHour    = formatNumber(endHour);
            String fEndMin     = formatNumber(endMin);

            // An all-zero time slot is hidden unless it is the first one
            if  (startHour == 0 && startMin == 0 && endHour ==0 && endMin == 0 && j != 0) {
                timeLayouts.get(j).setVisibility(View.GONE);
            } else {
                timeLayouts.get(j).setVisibility(View.VISIBLE);
            }

            // Copies the slot into that row's fields, so the picker opens on the shown time and
            // saveTasks sends it unchanged if it is not edited.
            switch (j) {
                case 0:
                    firstStartHour = startHour;
                    firstEndHour   = endHour;
                    firstStartMin  = startMin;
                    firstEndMin    = endMin;
                    Log.d("guo..", "showTask:"+firstStartHour+":"+firstStartMin);
                    startTimeTv1.setText(fStartHour + ":" + fStartMin);
                    endTimeTv1.setText(fEndHour + ":" + fEndMin);
                    break;
                case 1:
                    secondStartHour = startHour;
                    secondEndHour   = endHour;
                    secondStartMin  = startMin;
                    secondEndMin    = endMin;
                    startTimeTv2.setText(fStartHour + ":" + fStartMin);
                    endTimeTv2.setText(fEndHour + ":" + fEndMin);
                    break;
                case 2:
                    thirdStartHour = startHour;
                    thirdEndHour   = endHour;
                    thirdStartMin  = startMin;
                    thirdEndMin    = endMin;
                    startTimeTv3.setText(fStartHour + ":" + fStartMin);
                    endTimeTv3.setText(fEndHour + ":" + fEndMin);
                    break;
                case 3:
                    fourthStartHour = startHour;
                    fourthEndHour   = endHour;
                    fourthStartMin  = startMin;
                    fourthEndMin    = endMin;
                    startTimeTv4.setText(fStartHour + ":" + fStartMin);
                    endTimeTv4.setText(fEndHour + ":" + fEndMin);
                    break;
                default:
                    break;
            }
        }

        // Only can add 4 time slots
        if (timeLayouts.get(0).getVisibility() == View.VISIBLE
        && timeLayouts.get(1).getVisibility() == View.VISIBLE
        && timeLayouts.get(2).getVisibility() == View.VISIBLE
        && timeLayouts.get(3).getVisibility() == View.VISIBLE){
            // With all four rows shown there is no hidden row left for addTimeSlot to reveal.
            addTimeBtn.setVisibility(View.GONE);
        } else {
            addTimeBtn.setVisibility(View.VISIBLE);
        }

        // Decodes the day mask bit by bit. For example, day 3 (binary 0000011) sets bits 0 and 1,
        // which checks weekCb_7 and weekCb_1 and clears the rest.
        int day = tasks.get(taskIndex).day;
        for (int bit = 0 ;bit <= 6 ; bit++){

            // 01 is an octal literal equal to 1 and keeps only the lowest bit after the shift.
            int value = (day>>bit)&01;
            if (value == 1){
                weekCheckBoxes.get(bit).setChecked(true);
                dayValues[bit] = "1";
            } else {
                weekCheckBoxes.get(bit).setChecked(false);
                dayValues[bit] = "0";
            }
        }
    }

    /**
     * The start view and the end view of a row open the same picker, seeded with all four values
     * of that row. Its listener writes the chosen values back to the row's fields and text views.
     */
    public void showNumberDialog(View view) {
        switch (view.getId()) {
            case R.id.start_time_1:
            case R.id.end_time_1:
                DialogHelper.getInstance().showTimePickerDialog(this,0,firstStartHour,firstStartMin,firstEndHour,firstEndMin,new DialogHelper.TimeSelectListener() {
                    @Override
                    public void onTimeSelected(int which,int firsrtStartHour,int firsrtStartMin,int firsrtEndHour,int firsrtEndMin) {
                        firstStartHour = firsrtStartHour;
                        firstStartMin = firsrtStartMin;
                        firstEndHour = firsrtEndHour;
                        firstEndMin = firsrtEndMin;
                        String fStartHour = formatNumber(firsrtStartHour);
                        String fStartMin = formatNumber(firsrtStartMin);
                        String fEndHour = formatNumber(firsrtEndHour);
                        String fEndMin = formatNumber(firsrtEndMin);
                        startTimeTv1.setText(fStartHour + ":" + fStartMin );
                        endTimeTv1.setText(fEndHour + ":" + fEndMin);
                    }
                });
                break;
            case R.id.start_time_2:
            case R.id.end_time_2:
                DialogHelper.getInstance().showTimePickerDialog(this,0,secondStartHour,secondStartMin,secondEndHour,secondEndMin,new DialogHelper.TimeSelectListener() {
                    @Override
                    public void onTimeSelected(int which,int secondStartHour,int secondStartMin,int secondEndHour,int secondEndMin) {
                        // The listener's parameters share the field names, so the
                        // DefenceSettingActivity.this prefix is what makes these lines update the
                        // fields and not the parameters.
                        DefenceSettingActivity.this.secondStartHour = secondStartHour;
                        DefenceSettingActivity.this.secondStartMin = secondStartMin;
                        DefenceSettingActivity.this.secondEndHour = secondEndHour;
                        DefenceSettingActivity.this.secondEndMin = secondEndMin;
                        String fStartHour = formatNumber(secondStartHour);
                        String fStartMin = formatNumber(secondStartMin);
                        String fEndHour = formatNumber(secondEndHour);
                        String fEndMin = formatNumber(secondEndMin);
                        startTimeTv2.setText(fStartHour + ":" + fStartMin );
                        endTimeTv2.setText(fEndHour + ":" + fEndMin);
                    }
                });
                break;
            case R.id.start_time_3:
            case R.id.end_time_3:
                DialogHelper.getInstance().showTimePickerDialog(this,0,thirdStartHour,thirdStartMin,thirdEndHour,thirdEndMin,new DialogHelper.TimeSelectListener() {
                    @Override
                    public void onTimeSelected(int which,int thirdStartHour,int thirdStartMin,int thirdEndHour,int thirdEndMin) {
                        DefenceSettingActivity.this.thirdStartHour = thirdStartHour;
                        DefenceSettingActivity.this.thirdStartMin = thirdStartMin;
                        DefenceSettingActivity.this.thirdEndHour = thirdEndHour;
                        DefenceSettingActivity.this.thirdEndMin = thirdEndMin;
                        String fStartHour = formatNumber(thirdStartHour);
                        String fStartMin = formatNumber(thirdStartMin);
                        String fEndHour = formatNumber(thirdEndHour);
                        String fEndMin = formatNumber(thirdEndMin);
                        startTimeTv3.setText(fStartHour + ":" + fStartMin);
                        endTimeTv3.setText(fEndHour + ":" + fEndMin);
                    }
                });
                break;
            case R.id.start_time_4:
            case R.id.end_time_4:
                DialogHelper.getInstance().showTimePickerDialog(this,0,fourthStartHour,fourthStartMin,fourthEndHour,fourthEndMin,new DialogHelper.TimeSelectListener() {
                    @Override
                    public void onTimeSelected(int which,int fourthStartHour,int fourthStarMin,int fourthEndHour,int fourthEndMin) {
                        DefenceSettingActivity.this.fourthStartHour = fourthStartHour;
                        DefenceSettingActivity.this.fourthStartMin = fourthStarMin;
                        DefenceSettingActivity.this.fourthEndHour = fourthEndHour;
                        DefenceSettingActivity.this.fourthEndMin = fourthEndMin;
                        String fStartHour = formatNumber(fourthStartHour);
                        String fStartMin = formatNumber(fourthStarMin);
                        String fEndHour = formatNumber(fourthEndHour);
                        String fEndMin = formatNumber(fourthEndMin);
                        startTimeTv4.setText(fStartHour + ":" + fStartMin);
                        endTimeTv4.setText(fEndHour + ":" + fEndMin);
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Pads one-digit values to two characters for an HH:MM display: 7 becomes "07", while 12 stays
     * "12".
     */
    private String formatNumber(int num){
        String strNum = String.valueOf(num);
        if (strNum.length() ==1){
            strNum = "0"+ strNum;
        }
        return strNum;
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is routed here; the other buttons get their own listeners in
        // setupViews.
        switch (v.getId()) {
            case R.id.ok_btn:
                saveTasks();
                break;

            default:
                break;
        }
    }

    @Override
    public void back(View v) {
        // Closing the editor throws away unsaved edits, including a task added by addTask, because
        // the info request below rebuilds tasks from the device's reply.
        if (taskLl.getVisibility() == View.VISIBLE) {
            taskLl.setVisibility(View.GONE);
            pirTaskSender.requestDeviceInfo();
            showWaitDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through back(), so it closes the editor before it closes the
        // activity, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 1. No time period may contain another
     * 2. Start and end of a time period may not be the same
     * 3. Can not set a visible time period to 0
     */
    private void saveTasks() {
        pirTimes.clear();
        boolean isEmptyTime = false;
        // Only visible rows add an entry, so pirTimes has as many entries as there are visible
        // rows, in row order.
        for (int j=0;j<timeLayouts.size();j++){
            if (timeLayouts.get(j).getVisibility() == View.VISIBLE) {
                switch (j) {
                    case 0:
                        PirTime time1 = new PirTime();
                        // With non-negative values, a zero sum means 00:00-00:00. That slot is
                        // kept but marked valid 0 and blocks sending through isEmptyTime.
                        if (firstStartHour+firstStartMin+firstEndHour+firstEndMin != 0) {
                            time1.startHour = firstStartHour;
                            time1.startMin = firstStartMin;
                            time1.endHour = firstEndHour;
                            time1.endMin = firstEndMin;
                            time1.valid = 1;
                        } else {
                            time1.valid = 0;
                            isEmptyTime = true;
                        }
                        pirTimes.add(time1);
                        break;
                    case 1:
                        PirTime time2 = new PirTime();
                        if (secondStartHour+secondStartMin+secondEndHour+secondEndMin != 0) {
                            time2.startHour = secondStartHour;
                            time2.startMin = secondStartMin;
                            time2.endHour = secondEndHour;
                            time2.endMin = secondEndMin;
                            time2.valid = 1;
                        } else {
                            time2.valid = 0;
                            isEmptyTime = true;
                        }
                        pirTimes.add(time2);
                        break;
                    case 2:
                        PirTime time3 = new PirTime();
                        if (thirdStartHour+thirdStartMin+thirdEndHour+thirdEndMin != 0) {
                            time3.startHour = thirdStartHour;
                            time3.startMin = thirdStartMin;
                            time3.endHour = thirdEndHour;
                            time3.endMin = thirdEndMin;
                            time3.valid = 1;
                        } else {
                            time3.valid = 0;
                            isEmptyTime = true;
                        }
                        pirTimes.add(time3);
                        break;
                    case 3:
                        PirTime time4 = new PirTime();
                        if (fourthStartHour+fourthStartMin+fourthEndHour+fourthEndMin != 0) {
                            time4.startHour = fourthStartHour;
                            time4.startMin = fourthStartMin;
                            time4.endHour = fourthEndHour;
                            time4.endMin = fourthEndMin;
                            time4.valid = 1;

                        } else {
                            time4.valid = 0;
                            isEmptyTime = true;
                        }
                        pirTimes.add(time4);
                        break;

                    default:
                        break;
                }
            }
        }
        Log.d("guo..", "startHour2:" + (fourthStartHour + fourthStartMin + fourthEndHour + fourthEndMin));
        // Check containment and equal start/end
        for (int i = 0; i < pirTimes.size(); i++) {
            // No check unavailable time period
            if (pirTimes.get(i).valid == 1){
                // Encoding a time as hour*100+minute makes times compare in order: 08:30 becomes
                // 830 and 17:05 becomes 1705.
                int thisStartTime = pirTimes.get(i).startHour * 100 + pirTimes.get(i).startMin;
                int thisEndTime   = pirTimes.get(i).endHour * 100 + pirTimes.get(i).endMin;

                for (int j = 0; j < pirTimes.size(); j++) {
                    if (j != i && pirTimes.get(j).valid == 1) {
                        int targetStartTime = pirTimes.get(j).startHour * 100 + pirTimes.get(j).startMin;
                        int targetEndTime   = pirTimes.get(j).endHour * 100 + pirTimes.get(j).endMin;
                        // Contained in another time period
                        if (targetStartTime <= thisStartTime && targetEndTime >= thisEndTime) {
                            String str = String.format(
                                    getString(R.string.setting_include_time),
                                    formatNumber(pirTimes.get(j).startHour) + " : " + formatNumber(pirTimes.get(j).startMin)
                                            + " - " + formatNumber(pirTimes.get(j).endHour) + " : " + formatNumber(pirTimes.get(j).endMin),
                                    formatNumber(pirTimes.get(i).startHour) + " : " + formatNumber(pirTimes.get(i).startMin)
                                            + " - " + formatNumber(pirTimes.get(i).endHour) + " : " + formatNumber(pirTimes.get(i).endMin)
                            );
                            DialogHelper.getInstance().showTextTipDialog(this,str, getString(R.string.ok), null);
                            return;
                        }
                    }
                    // the same
                    if (thisStartTime == thisEndTime && thisStartTime != 0) {
                        DialogHelper.getInstance().showTextTipDialog(this,getString(R.string.setting_pir_active_same),getString(R.string.ok), null);
                        return;
                    }
                }
            }
        }
        Log.d("guo..", "isEmptyTime:"+isEmptyTime);

        // Reversing the list maps index i to bit 6-i, so dayValues[0] becomes the most significant
        // character. For example, only weekCb_7 checked (bit 0) gives "0000001", which is 1, the
        // same mask showTask decodes. The second reverse restores the order that showTask relies
        // on.
        Collections.reverse(weekCheckBoxes);
        // Stays 1 only when no day box is checked.
        int repeat = 1;
        for (int i = 0; i <= 6; i++) {
            if (weekCheckBoxes.get(i).isChecked()){
                dayValues[i] = "1";
                repeat = 0;
            } else  {
                dayValues[i] = "0";
            }
        }
        Collections.reverse(weekCheckBoxes);
        // Order of checks: no day selected first, then an empty visible slot, and only then is the
        // task sent.
        if (repeat != 0) {
            getHelper().showMessage(R.string.setting_pir_active_day_tip);
        } else if(isEmptyTime) {
            getHelper().showMessage(R.string.setting_pir_active_time_tip);
        } else {
            StringBuffer days = new StringBuffer();
            for (String day : dayValues) {
                days.append(day);
            }
            String bit = days.toString();
            Log.d("guo..","taskNum="+taskIndex);
            // Parsing in base 2 turns the seven "0"/"1" characters into the day mask, from 0 to
            // 127. The task is always sent as enabled (valid 1) under the number of the task being
            // edited.
            pirTaskSender.setPirTimeTable(tasks.get(taskIndex).num, Integer.valueOf(bit, 2), 1, pirTimes);

            // The editor stays open behind the wait dialog. The next command type 59 reply closes
            // it through handler message 1.
            showWaitDialog();
        }
    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int commandType, byte[] bytes,
                                        int iType) { // 回调接口

        // The payload starts 8 bytes into the reply. Its 144 bytes are four records of 36 bytes
        // each: number, day, valid, one skipped byte, then 32 bytes of slots. bytes must therefore
        // hold at least 152 bytes, or the copy throws.
        if (commandType == 59) {
            dismissWaitDialog();
            byte[] b = new byte[144];
            System.arraycopy(bytes, 8, b, 0, b.length);
            int j = 0;

            tasks.clear();

            for (int i = 0; i < 4; i++) {
                PirTime.Task task = new PirTime().new Task();
                int number=b[j++];
                int day = b[j++];
                int valid = b[j++];
                task.num = number;
                task.day = day;
                task.valid = valid;
                Log.d("guo..Pir", "num="+number);
                Log.d("guo..Pir", "day="+day);
                Log.d("guo..Pir", "valid="+valid);
                Log.d("guo..Pir", "-------------");
                // Skips the fourth header byte of the record, which this code does not read.
                j++;
                byte[] timeBytes = new byte[32];
                System.arraycopy(b, j, timeBytes, 0, timeBytes.length);
                int offset = 0;

                List<PirTime> times = new ArrayList<>();

                // Each slot takes 8 bytes: four time fields plus four more; only non-empty slots
                // are added to times.
                for (int k = 0; k < 4; k++) {
                    PirTime time = new PirTime();
                    // The reserved byte is read without moving offset. Together with the offset +=
                    // 4 below, each slot takes 8 bytes.
                    int startHour = timeBytes[offset++];
                    int startMin = timeBytes[offset++];
                    int endHour = timeBytes[offset++];
                    int endMin = timeBytes[offset++];
                    int reserved = timeBytes[offset];

                    // Out-of-range values are capped for display: an hour above 24 becomes 24 and
                    // a minute of 59 or more becomes 59. The emptiness test below still uses the
                    // uncapped values.
                    time.startHour = startHour > 24 ? 24 : startHour;
                    time.startMin = startMin >= 59 ? 59 : startMin;

                    time.endHour = endHour > 24 ? 24 : endHour;
                    time.endMin = endMin >= 59 ? 59 : endMin;

                    if (startHour != 0 || startMin != 0 || endHour != 0 || endMin != 0) {
                        Log.d("guo..Pir", "start="+startHour+":"+startMin);
                        Log.d("guo..Pir", "end="+endHour+":"+endMin);
                        Log.d("guo..Pir", "valid="+valid);
                        times.add(time);
                    }
                    offset += 4;
                }

                // Moves j past the 32 slot bytes, so the next record starts 36 bytes after this
                // one.
                j += 32;

                // A record with both valid and day at zero is treated as an unused task and is not
                // listed. As a result, tasks can hold fewer than 4 entries, and a task is written
                // back under its number, not its position.
                if (valid != 0 || day != 0) {

                    task.timeList = times;
                    tasks.add(task);
                    Log.d("guo..Pir", "========================="+j);
                }
            }

            // Message 1 shows success and closes the editor only if it is open, so the first load
            // after onCreate shows no message. The add button is hidden once four tasks are
            // listed.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                    if (tasks.size() == 4) {
                        addBtn.setVisibility(View.GONE);
                    } else {
                        addBtn.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The handler was built during construction with the main thread's looper, so the
            // adapter refresh from message 0 runs on the UI thread.
            handler.sendEmptyMessage(0);

        }


        // After a command type 57 reply the table is requested again, so the list shows what the
        // device now holds.
        if (commandType == 57) {
            pirTaskSender.requestDeviceInfo();
        }

    }

    private void addTimeSlot() {
        // Reveals only the first hidden row, then stops at the break below. Row one is never
        // hidden, so in practice i is 1, 2 or 3.
        for (int i = 0; i < timeLayouts.size(); i++) {
            if (timeLayouts.get(i).getVisibility() != View.GONE) {
                continue;
            }

            timeLayouts.get(i).setVisibility(View.VISIBLE);

            switch (i) {
                case 1:
                    // Zeroes the row so that values a previous task left in these fields do not
                    // reappear. A new row is sent as empty, and blocks saving, until a time is
                    // picked.
                    secondStartHour = 0;
                    secondStartMin  = 0;
                    secondEndHour   = 0;
                    secondEndMin    = 0;
                    startTimeTv2.setText("00:00");
                    endTimeTv2.setText("00:00");
                    break;
                case 2:
                    thirdStartHour = 0;
                    thirdStartMin  = 0;
                    thirdEndHour   = 0;
                    thirdEndMin    = 0;
                    startTimeTv3.setText("00:00");
                    endTimeTv3.setText("00:00");
                    break;
                case 3:
                    fourthStartHour = 0;
                    fourthStartMin  = 0;
                    fourthEndHour   = 0;
                    fourthEndMin    = 0;
                    startTimeTv4.setText("00:00");
                    endTimeTv4.setText("00:00");
                    break;
                default:
                    break;
            }

            // Revealing the fourth row uses the last free slot.
            if (i == 3) {
                addTimeBtn.setVisibility(View.GONE);
            }

            break;
        }
    }

    /**
     * The new task exists only locally, with day 0 and one empty slot, until saveTasks sends it.
     * It is placed at the end and takes the lowest number in the device table that no listed task
     * holds.
     */
    private void addTask() {
        try {
            PirTime.Task task = new PirTime().new Task();
            List<PirTime> times = new ArrayList<>();
            PirTime time = new PirTime();
            time.startHour = 0;
            time.startMin  = 0;
            time.endHour   = 0;
            time.endMin    = 0;
            times.add(time);
            task.timeList = times;
            // On a match the scan starts over (i = -1), so num ends as the smallest value,
            // starting from the Task's initial num, that no listed task holds. For example,
            // starting at 0 with numbers {0, 1, 3} gives 1, then 2.
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).num == task.num) {
                    task.num++;
                    i = -1;
                }
            }

            tasks.add(task);
            adapter.setData(tasks);
            taskLl.setVisibility(View.VISIBLE);
            // The new task is last in tasks, so showTask edits it; its day of 0 leaves every day
            // box unchecked.
            taskIndex = (tasks.size() - 1);

            showTask();

            if (tasks.size() == 4) {
                addBtn.setVisibility(View.GONE);
            } else {
                addBtn.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 0 gives the rebuilt tasks to the list; message 1 closes an open editor after a
     * reply.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.setData(tasks);
                    break;
                case 1:
                    if (taskLl.getVisibility() == View.VISIBLE){
                        getHelper().showMessage(R.string.success);
                        taskLl.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCheck(int position, boolean isChecked) {
        Log.d("guo..","onCheck................");
        if  (tasks.get(position).day == 0) {
            taskIndex = position;
            taskLl.setVisibility(View.VISIBLE);
            showTask();
        } else {
            showWaitDialog();
            tasks.get(position).valid = isChecked ? 1 : 0;
            pirTaskSender.setPirTimeTable(tasks.get(position).num, tasks.get(position).day, tasks.get(position).valid, tasks.get(position).timeList);
            // A task whose slots are all empty has no first slot to log.
            Log.d("guo..","onCheck................\n"+tasks.get(position).day+"."+tasks.get(position).valid+"\n"+
                    (tasks.get(position).timeList.isEmpty() ? "" : tasks.get(position).timeList.get(0).endHour+":"+tasks.get(position).timeList.get(0).endMin)
            );

        }
    }

}
