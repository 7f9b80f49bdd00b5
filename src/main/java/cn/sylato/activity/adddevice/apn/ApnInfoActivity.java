/*
 * Collects 4G APN settings for a device being added and turns them into one line of text for the
 * next screen. The extras read in initData are kept in fields. When the add button is tapped they
 * are forwarded unchanged, together with the APN string. The auth field is filled only from a
 * drop-down popup. getApnInfo reads all four inputs at the moment of that tap.
 */
package cn.sylato.activity.adddevice.apn;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;

public class ApnInfoActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.set_apn_name_et)
    public EditText apnNameEt;    //4g apn
    @BindView(R.id.set_apn_username_et)
    public EditText apnUserNameEt;// 4g apn
    @BindView(R.id.set_apn_password_et)
    public EditText apnPwdEt; // 4g apn
    @BindView(R.id.set_apn_auth_et)
    public TextView apnAuthEt; // 4g apn
    @BindView(R.id.add_btn)
    public Button okBtn;
    /**
     * Device and account values taken from the starting intent; this screen never changes them and
     * only passes them on.
     */
    private String uid,devPwd,pkg,user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with the app-wide activity list before the layout is set.
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_apn_info);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_4g_set_apn));
        initData();
        initView();
    }

    private void initView() {
        okBtn.setOnClickListener(this);
        apnAuthEt.setOnClickListener(this);
        findViewById(R.id.auth_ll).setOnClickListener(this);
    }

    /**
     * A missing extra leaves its field null, and that null is forwarded as it is.
     */
    private void initData() {
        uid=getIntent().getStringExtra("selectUID");
        devPwd=getIntent().getStringExtra("devpwd");
        pkg=getIntent().getStringExtra("pkg");
        user=getIntent().getStringExtra("user");
    }

    /**
     * Builds the line from the current field text. If user name and password are both empty, only
     * the APN name is sent: name "cmnet" gives "apn:cmnet", and an empty name gives "apn:null". If
     * either is filled, all four parts are joined: name "cmnet", auth "PAP", user "u" and an empty
     * password give "apn:cmnet,auth:PAP,user:u,passwd:".
     */
    private String getApnInfo(){
        if(StringUtils.isEmpty(apnUserNameEt.getText().toString())&&
                StringUtils.isEmpty(apnPwdEt.getText().toString())){
            if(StringUtils.isEmpty(apnNameEt.getText().toString())){
                return "apn:null";
            }else {
               return  "apn:"+apnNameEt.getText().toString();
            }
        }else {
            // Any occurrence of the cancel label is stripped from the auth text so it never goes
            // into the string.
            return "apn:"+apnNameEt.getText().toString()+",auth:"+apnAuthEt.getText().toString().replace(getString(R.string.cancel),"")
                    +",user:"+apnUserNameEt.getText().toString()+",passwd:"+apnPwdEt.getText().toString();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_ll:
            case R.id.set_apn_auth_et:
                showAreaDialog();
                break;
            // A user name without a password passes this check; only a password without a user
            // name is blocked.
            case R.id.add_btn: //next
                // a password without a user name is incomplete
                if (!StringUtils.isEmpty(apnPwdEt.getText().toString())&&
                        StringUtils.isEmpty(apnUserNameEt.getText().toString())){
                    getHelper().showMessage(R.string.add_4g_apn_user_input_complete_tip);
                    return;
                }
                Intent intent=new Intent();
                intent.putExtra("selectUID",uid);
                intent.putExtra("devpwd",devPwd);
                intent.putExtra("pkg",pkg);
                intent.putExtra("user",user);
                intent.putExtra("apnInfo",getApnInfo());
                intent.setClass(getApplicationContext(),QrCodeAPNActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void showAreaDialog() {
        View DialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_area, null);
        int width = (int) getResources().getDimension(R.dimen.x800);
        // The true flag makes the popup focusable, so it takes input while it is shown.
        final PopupWindow popupWindow = new PopupWindow(DialogView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setContentView(DialogView);
        ListView lv = (ListView) DialogView.findViewById(R.id.family_lv);
        // The order matters because the click handler treats index 2 as the cancel entry.
        final String[] areaName = new String[]{"PAP", "CHAP",getString(R.string.cancel)};
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking cancel clears the field instead of writing the label, so getApnInfo then
                // sends an empty auth part.
                if (position==2){
                    apnAuthEt.setText("");
                }else {
                    apnAuthEt.setText(areaName[position]);
                }
                popupWindow.dismiss();
            }
        });
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, areaName));
        // Drops the list just under the auth field, at the width taken from the x800 dimension.
        popupWindow.showAsDropDown(findViewById(R.id.set_apn_auth_et));
    }
}
