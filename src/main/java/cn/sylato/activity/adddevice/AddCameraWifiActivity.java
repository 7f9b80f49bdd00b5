/*
 * Collects the Wi-Fi SSID and password a camera should join, then hands them to either a QR-code
 * screen or a search screen. On each resume the location permission is checked on API 23 and up.
 * When it is granted, fillSsid reads the phone's current SSID, locks the field if one was found,
 * and warns about 5G names or missing Wi-Fi. It also prefills any password saved earlier under
 * that SSID. The click listener shared by both buttons checks Wi-Fi state, the SSID, the password
 * length and the combined length. Then gotoNext saves the password under the SSID and starts the
 * next activity with the local info, device name, SSID and key. Tapping the drawable on the
 * password field switches between plain and masked text.
 */
package cn.sylato.activity.adddevice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.WifiAdmin;
import cn.sylato.widget.DialogUtil;
import cn.sylato.widget.EditTextDrawable;

import com.cysatec.activity.AddCarmeraSearchActivity;
import com.cysatec.dialog.DialogHelper;

import java.lang.reflect.Method;

@SuppressLint("ShowToast")
public class AddCameraWifiActivity extends BaseActivity {
    @BindView(R.id.edtSSID)
    public EditText edtSSID;

    @BindView(R.id.edtKey)
    public EditTextDrawable edtKEY;

    @BindView(R.id.more_btn)
    public TextView moreBtn;

    @BindView(R.id.btnSonic)
    public TextView btnSonic;
    @BindView(R.id.btnRepeater)
    public Button btnQr;

    /**
     * SSID as read by WifiAdmin with its surrounding quotes removed. It is also the preference key
     * used to look up a saved password.
     */
    private String mUserSelectedWifiSsid;
    /**
     * Optional extra passed unchanged to the next screen; it is null when the launching intent did
     * not carry it.
     */
    private LocalInfo localInfo;
    private PreferenceUtil mPreferenceUtil;
    private WifiAdmin wifiAdmin;
    private String devName;

    /**
     * Shared by btnSonic and btnQr; after every check passes, the view id picks the next screen.
     */
    private View.OnClickListener btnOKOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // Goes on when the phone either has a Wi-Fi connection with an IP or is running a
                // hotspot; otherwise it offers the Wi-Fi settings.
                if (!isWiFiActive(AddCameraWifiActivity.this) && !isWifiApEnabled()) // 判断是否开启热点
                {
                    DialogHelper.getInstance().showConfirmDialog(AddCameraWifiActivity.this, null,
                            AddCameraWifiActivity.this.getString(R.string.notify_tip_yes),
                            AddCameraWifiActivity.this.getString(R.string.add_wifi_disconnect), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogHelper.getInstance().dismiss();
                                    AddCameraWifiActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            });
                } else {

                    String pwd = edtKEY.getText().toString();
                    String ssid = edtSSID.getText().toString();
                    if (ssid.equals("")) {
                        DialogUtil.getInstance().showTextTipDialog(AddCameraWifiActivity.this,
                                AddCameraWifiActivity.this.getString(R.string.add_sonic_getssid_fail),
                                AddCameraWifiActivity.this.getString(R.string.ok), null);
                    } else {
                        // Accepts an empty password, exactly 5 characters, or 8 or more. For
                        // example, 6 characters fails and shows the password tip.
                        if (pwd.length() >= 8 || pwd.length() == 5 || pwd.equals("")) {
                            // Example: a 30-character SSID with a 25-character password totals 55
                            // and is refused with a message.
                            if (pwd.length() + ssid.length() > 50) {
                                getHelper().showMessage(R.string.add_sonic_ssid_key_tip);
                            } else {
                                // Only "_5G" is checked here, ignoring case; fillSsid also checks
                                // "-5G".
                                if (AddCameraWifiActivity.this.edtSSID.getText().toString().toUpperCase()
                                        .contains("_5G")) {
                                    DialogHelper.getInstance().showConfirmDialog(AddCameraWifiActivity.this, null,
                                            AddCameraWifiActivity.this.getString(R.string.notify_tip_yes),
                                            AddCameraWifiActivity.this.getString(R.string.add_sonic_config_5g_tip),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DialogHelper.getInstance().dismiss();
                                                    AddCameraWifiActivity.this
                                                            .startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                }
                                            });
                                } else {
                                    // btnRepeater passes 0, which opens the QR screen, and
                                    // btnSonic passes 1, which opens the search screen.
                                    switch (view.getId()) {
                                        case R.id.btnRepeater:
                                            gotoNext(ssid, pwd, 0);
                                            break;
                                        case R.id.btnSonic:
                                            gotoNext(ssid, pwd, 1);
                                            break;
                                        default:
                                            break;

                                    }
                                }
                            }

                        } else {
                            DialogUtil.getInstance().showTextTipDialog(AddCameraWifiActivity.this,
                                    AddCameraWifiActivity.this.getString(R.string.add_sonic_wifi_password_tip),
                                    AddCameraWifiActivity.this.getString(R.string.finish), null);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during validation is only printed, so the tap has no visible
                // effect.
                e.printStackTrace();
            }

        }
    };
    private Drawable showpsdOn;
    private Drawable showpsdOff;
    /**
     * Starts false, so the first toggleShowpsd call from fillSsid masks the password and shows the
     * gray icon.
     */
    private boolean flag_showpsd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_sonic_one);
        super.onCreate(savedInstanceState);
        localInfo = (LocalInfo) getIntent().getSerializableExtra("local");
        devName = getIntent().getStringExtra("devName");
        mPreferenceUtil = PreferenceUtil.getInstance();
        mPreferenceUtil.init(this);
        UbiaApplication.isSetupDevice = true;
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddCameraWifiActivity.this, AddCameraSearchFailActivity.class));
            }
        });
        setTitle(this.getString(R.string.add_wifi));
        showpsdOn = getResources().getDrawable(R.mipmap.com_eye);
        showpsdOff = getResources().getDrawable(R.mipmap.com_eye_gray);
        // setCompoundDrawables draws a drawable only within bounds that were set on it, so both
        // icons get their intrinsic size here.
        showpsdOn.setBounds(0, 0, showpsdOn.getIntrinsicWidth(), showpsdOn.getIntrinsicHeight());
        showpsdOff.setBounds(0, 0, showpsdOff.getIntrinsicWidth(), showpsdOff.getIntrinsicHeight());
        edtKEY.setDrawableListener(drawableListener);
        btnSonic.setOnClickListener(btnOKOnClickListener);
        btnQr.setOnClickListener(btnOKOnClickListener);

    }

    @Override
    public void onResume() {
        // The check runs on every resume, so the SSID is read again after the user comes back from
        // Wi-Fi settings or the permission dialog.
        checkPermission();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the sound that fillSsid started when it filled the form.
        SoundPoolUtil.getInstance().stop();
        super.onPause();
    }

    /**
     * A qrOnly of 0 opens QrCodeShareInfoActivity; any other value opens AddCarmeraSearchActivity.
     */
    private void gotoNext(String ssid, String pwd, int qrOnly) {
        Intent intent;
        if (qrOnly == 0) {
            intent = new Intent(this, QrCodeShareInfoActivity.class);
        } else {
            intent = new Intent(this, AddCarmeraSearchActivity.class);
        }
        if (localInfo != null) {
            Bundle localBundle = new Bundle();
            localBundle.putSerializable("local", localInfo);
            intent.putExtras(localBundle);
        }
        if (devName != null)
            intent.putExtra("devName", devName);
        intent.putExtra("ssidStr", ssid);
        intent.putExtra("key", pwd);
        // Stores the password under the SSID as key, so fillSsid can prefill it the next time the
        // phone is on the same network.
        mPreferenceUtil.putString(ssid, pwd);
        startActivity(intent);
    }

    /**
     * Calls WifiManager's hidden isWifiApEnabled through reflection; any failure returns false,
     * which treats the hotspot as off.
     */
    public boolean isWifiApEnabled() {
        try {
            WifiManager mWifiManager = (WifiManager) getApplication().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(mWifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 检查WLAN开关状态
     */
    public boolean isWiFiActive(Context context) {
        // Counts as active only when Wi-Fi is on and the connection has a non-zero IP. Wi-Fi that
        // is enabled but not connected reports 0 and returns false.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (context != null) {
            WifiInfo winfo = wifiManager.getConnectionInfo();
            int ip = 0;
            if (winfo == null) {
                ip = 0;
            } else {
                ip = winfo.getIpAddress(); // 获取int类型ip地址
            }
            return wifiManager.isWifiEnabled() && ip != 0;
        }
        return false;
    }

    EditTextDrawable.DrawableListener drawableListener = new EditTextDrawable.DrawableListener() {
        @Override
        public void onRight() {
            // Flips the state first, then redraws the icon and text to match it.
            flag_showpsd = !flag_showpsd;
            toggleShowpsd();

        }

        @Override
        public void onLeft() {
        }
    };

    private void toggleShowpsd() {
        if (flag_showpsd) {
            // Only the right-hand drawable changes; the left, top and bottom drawables are carried
            // over from the current set.
            edtKEY.setCompoundDrawables(edtKEY.getCompoundDrawables()[0], edtKEY.getCompoundDrawables()[1],
                    showpsdOn, edtKEY.getCompoundDrawables()[3]);
            edtKEY.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        } else {
            edtKEY.setCompoundDrawables(edtKEY.getCompoundDrawables()[0], edtKEY.getCompoundDrawables()[1],
                    showpsdOff, edtKEY.getCompoundDrawables()[3]);
            edtKEY.setTransformationMethod(PasswordTransformationMethod.getInstance());

        }
        // 切换后将EditText光标置于末尾
        int charSequenceLength = edtKEY.getText().length();
        // Changing the transformation method moves the cursor, so it is set back to the end of the
        // text.
        edtKEY.setSelection(charSequenceLength);
    }

    private void checkPermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            // Without fine location, fillSsid is skipped and the field is left as it is. After the
            // user grants the permission, the next onResume fills it.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                DialogHelper.getInstance().showPermissionDialog(this, new DialogHelper.PermissionListener() {
                    @Override
                    public void onConfirm() {
                        // Request code 1 matches the case in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(AddCameraWifiActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                fillSsid();
            }

        } else
            fillSsid();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("guo..", "onRequestPermissionsResult:" + requestCode);

        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    int state = grantResults[0];
                }
                break;
            default:
                break;
        }
    }

    private void fillSsid() {
        wifiAdmin = new WifiAdmin(this);
        mUserSelectedWifiSsid = wifiAdmin.getSSID();
        wifiAdmin.getConfiguration();

        if (mUserSelectedWifiSsid != null) {
            // Example: "\"HomeNet\"" becomes HomeNet; a value that does not start with a quote is
            // left unchanged.
            if (mUserSelectedWifiSsid.startsWith("\"") && mUserSelectedWifiSsid.length() > 2)
                mUserSelectedWifiSsid = mUserSelectedWifiSsid.substring(1, mUserSelectedWifiSsid.length() - 1);
        }
        edtSSID.setText(mUserSelectedWifiSsid);

        // With a hotspot on, the phone's own SSID is not the network to send, so the field is
        // cleared for the user to type one.
        if (this.isWifiApEnabled()) // 手机开启热点
        {
            edtSSID.setText("");
            edtSSID.setHint(R.string.add_sonic_setupwifi_name);
        } else if (mUserSelectedWifiSsid.equals("<unknown ssid>") || mUserSelectedWifiSsid.equals("NULL"))// 没有连接WIFI
        {
            // Reached when WifiAdmin returns one of the placeholder values, meaning no network
            // name was read; the field stays editable.
            edtSSID.setText("");
            edtSSID.setHint(R.string.add_sonic_setupwifi_name);
            // Wi-Fi that is off or not connected gets the settings dialog. A connection whose SSID
            // could not be read gets the failure tip.
            if (!isWiFiActive(AddCameraWifiActivity.this)) {
                DialogHelper.getInstance().showConfirmDialog(AddCameraWifiActivity.this, null,
                        AddCameraWifiActivity.this.getString(R.string.notify_tip_yes),
                        AddCameraWifiActivity.this.getString(R.string.add_wifi_disconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.getInstance().dismiss();
                                AddCameraWifiActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
            } else {
                DialogUtil.getInstance().showTextTipDialog(AddCameraWifiActivity.this,
                        AddCameraWifiActivity.this.getString(R.string.add_sonic_getssid_fail),
                        AddCameraWifiActivity.this.getString(R.string.ok), null);
            }


        } else {
            // A real SSID is locked, so the user can only send the network the phone is currently
            // on.
            edtSSID.setEnabled(false);
            edtSSID.setFocusable(false);
            edtSSID.setKeyListener(null);
        }

        // Checks for "_5G" or "-5G" anywhere in the name, ignoring case, and offers the Wi-Fi
        // settings to switch networks.
        if (edtSSID.getText().toString().toUpperCase().contains("_5G") || edtSSID.getText().toString().toUpperCase().contains("-5G"))
            DialogHelper.getInstance().showConfirmDialog(this, null,
                    this.getString(R.string.notify_tip_yes), this.getString(R.string.add_sonic_config_5g_tip),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.getInstance().dismiss();
                            AddCameraWifiActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
        edtKEY.requestFocus();
        // Keeps the keyboard hidden even though the password field has just taken focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Looks up the password that gotoNext saved for this SSID; an empty result leaves the
        // field as it is.
        String pwd = mPreferenceUtil.getString(mUserSelectedWifiSsid);
        if (!StringUtils.isEmpty(pwd)) {
            edtKEY.setText(pwd);
        }
        // Applies the current show or hide state and its icon; on first load this masks the
        // password.
        toggleShowpsd();
        SoundPoolUtil.getInstance().play(this, 6);
    }
}
