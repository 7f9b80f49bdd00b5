/*
 * Collects a camera name and an area before Wi-Fi setup. onCreate loads every stored LocalInfo
 * area through LocalInfoStore. When exactly one area is stored it is preselected; otherwise the
 * user picks one from a drop-down list. Preset names come from a second drop-down whose choices
 * call selectName. setArea is the only writer of localInfo, and addCamera refuses to continue
 * until both localInfo and a non-empty name exist, then passes both to AddCameraWifiActivity.
 */
package cn.sylato.activity.adddevice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.widget.DialogUtil;

import com.cysatec.database.LocalInfoStore;

import java.util.List;

/**
 * 输入相机名称，选择区域
 */
public class AddCameraInfoActivity extends BaseActivity {

    @BindView(R.id.device_name_et)
    public EditText nameEt;
    @BindView(R.id.add_area_tv)
    public TextView areaTv;
    @BindView(R.id.add_btn)
    public TextView addBtn;

    @BindView(R.id.add_area_ll)
    public RelativeLayout areaLL;
    private int pkg,zoneId,familyId;
    private String selectUidStr = "";
    /**
     * Areas loaded in getCameraInfo. showAreaDialog maps list positions straight into this list,
     * so its order must not change while the area popup is open.
     */
    private List<LocalInfo> localInfos;
    /**
     * Set by showNameDialog and dismissed by selectName; it is null until the name popup has been
     * opened once.
     */
    private PopupWindow deviceNamePopWindow;
    private String country;
    private int faceDirection = -1;
    private Handler mHandler = new Handler();
    /**
     * The chosen area with its country code upper-cased. It stays null until setArea runs, which
     * is what addCamera checks.
     */
    private LocalInfo localInfo;
    private Drawable showPsdOn,showPsdOff;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(AddCameraInfoActivity.this);
        setContentView(R.layout.activity_add_sonic_three);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_camera_info));
        initRightDrawable();
        // getCameraInfo writes into areaTv, so the bound views must exist before it runs.
        getCameraInfo();
        SoundPoolUtil.getInstance().play(AddCameraInfoActivity.this, 4);
    }

    private void getCameraInfo() {
        LocalInfoStore store = new LocalInfoStore(this);
        localInfos = store.queryAll();
        // Exactly one stored area is picked automatically. With none or several, localInfo stays
        // null and the user must choose.
        if (localInfos.size() == 1) {
            areaTv.setText(localInfos.get(0).getLocalName());
            setArea(localInfos.get(0));
        }
    }

    private void initRightDrawable() {
        showPsdOn = this.getResources().getDrawable(R.mipmap.com_eye);
        showPsdOff = this.getResources().getDrawable(R.mipmap.com_eye_gray);
        // A Drawable draws nothing until it has bounds, so each one gets its intrinsic size here.
        showPsdOn.setBounds(0, 0, showPsdOn.getIntrinsicWidth(), showPsdOn.getIntrinsicHeight());
        showPsdOff.setBounds(0, 0, showPsdOff.getIntrinsicWidth(), showPsdOff.getIntrinsicHeight());
    }

    @OnClick({R.id.add_area_tv, R.id.add_area_ll})
    public void onViewClicked(View view) {
        showAreaDialog();
    }

    @OnClick(R.id.name_down)
    public void showDeviceName() {
        showNameDialog();
    }

    /**
     * 检查区域和名称后进入 WiFi 配置
     */
    @OnClick(R.id.add_btn)
    public void addCamera() {
        //选择区域未获取到
        if(localInfo == null){
            // The area check runs before the name check, so when both are missing only this
            // message appears.
            getHelper().showMessage(getResources().getString(R.string.add_select_area));
            return;
        }
        //相机名称为空
        if(nameEt.getText().toString().length() == 0){
            getHelper().showMessage(getResources().getString(R.string.add_input_name));
            return;
        }
        Intent intent = new Intent(AddCameraInfoActivity.this,AddCameraWifiActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("local",localInfo);
        intent.putExtra("devName",nameEt.getText().toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showNameDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_device_name, null);
        // The name popup is 350 dp wide, converted to pixels by DialogUtil.dip2px, and the last
        // argument makes it focusable.
        deviceNamePopWindow = new PopupWindow(dialogView, DialogUtil.dip2px(UbiaApplication.context, 350), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        deviceNamePopWindow.setContentView(dialogView);
        deviceNamePopWindow.showAsDropDown(findViewById(R.id.device_name_ll));
    }

    private void  showAreaDialog(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_area, null);
        // Held in a local rather than the field, so the item listener dismisses this popup while
        // selectName keeps closing the name popup.
        PopupWindow deviceNamePopWindow = new PopupWindow(dialogView,(int) getResources().getDimension(R.dimen.x800), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        deviceNamePopWindow.setContentView(dialogView);
        ListView lv = dialogView.findViewById(R.id.family_lv);
        // Labels are copied in list order, so adapter position i is localInfos entry i; an empty
        // store gives an empty list.
        String[] strings = new String[localInfos.size()];
        for (int i = 0; i < localInfos.size(); i++) {
            strings[i] = localInfos.get(i).getLocalName();
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaTv.setText(localInfos.get(position).getLocalName());
                setArea(localInfos.get(position));
                Log.d("guo...setup", "localInfo=" + localInfo.getZoneId() +" "+ localInfo.getCountryName() + " "+ localInfo.getLocalName());
                deviceNamePopWindow.dismiss();
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddCameraInfoActivity.this, android.R.layout.simple_list_item_1,strings);
        lv.setAdapter(adapter);
        deviceNamePopWindow.showAsDropDown(findViewById(R.id.add_area_ll));
    }

    @Override
    public void onPause() {
        SoundPoolUtil.getInstance().stop();
        super.onPause();
    }

    public void selectName(View view) {
        // Each preset has a layout id and a text id, and clicking either sets the same name
        // string. This method must only run after showNameDialog has set deviceNamePopWindow,
        // because it dismisses that field.
        if (view.getId() == R.id.name_1_ll || view.getId() == R.id.name_1_tv) {
            nameEt.setText(R.string.frontdoor);
        }
        if (view.getId() == R.id.name_2_ll || view.getId() == R.id.name_2_tv) {
            nameEt.setText(R.string.livingroom);
        }
        if (view.getId() == R.id.name_3_ll || view.getId() == R.id.name_3_tv) {
            nameEt.setText(R.string.backdoor);
        }
        deviceNamePopWindow.dismiss();
    }

    private void setArea(LocalInfo localInfo){
        // The country code is upper-cased, stored back on the LocalInfo, then read as hexadecimal
        // for the preference. For example, "1a" becomes "1A" and is saved as 26 under
        // "COUNTRYCODE" followed by the upper-cased selectUidStr.
        String  cmdCountryName = localInfo.getCountry_code().toUpperCase();
        this.localInfo = localInfo;
        this.localInfo.setCountry_code(cmdCountryName);
        PreferenceUtil.getInstance().putInt("COUNTRYCODE" + selectUidStr.toUpperCase(), Integer.parseInt(cmdCountryName, 16));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
