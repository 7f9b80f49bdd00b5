/*
 * First screen for adding a camera, offering QR scanning, normal setup, the BoxMain flow and 4G
 * setup, each opened with startActivityForResult and a request code. onActivityResult splits the
 * returned text on colons. A QR result needs at least seven fields and goes to
 * AddCameraManualActivity. A result from the setup or 4G path needs at least five fields with a
 * 20-character first field and goes to AddCarmeraSearchActivity. A successful BOX result closes
 * this screen.
 */
package cn.sylato.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.activity.adddevice.box.BoxMain;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;

import com.cysatec.activity.AddCarmeraSearchActivity;

public class AddCameraMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes matched in onActivityResult: QR for the scanner, ADD for both setup paths and
     * BOX for BoxMain.
     */
    public static int QR = 103;
    public static int QRESULT = 100, ADD = 101,BOX = 102;

    @BindView(R.id.right_image)
    public ImageView rightIco;
    /**
     * Set when the 4G button opens the setup screen and cleared when its result is rejected; the
     * ADD branch only logs it.
     */
    private boolean isAdd4G = false;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ActivityManager.getAppManager().addActivity(AddCameraMainActivity.this);
        setContentView(R.layout.setup_camera_config);
        super.onCreate(savedInstanceState);
        // Each option has a button and its surrounding layout, and both are routed to onClick.
        findViewById(R.id.btnSetup).setOnClickListener(this);
        findViewById(R.id.btnSetup_ll).setOnClickListener(this);
        findViewById(R.id.btnRepeater).setOnClickListener(this);
        findViewById(R.id.btn_repeater_ll).setOnClickListener(this);
        findViewById(R.id.btn4GSearch).setOnClickListener(this);
        findViewById(R.id.btn4GSearch_ll).setOnClickListener(this);
        rightIco.setOnClickListener(this);
        rightIco.setVisibility(View.VISIBLE);
        rightIco.setBackgroundResource(R.mipmap.qrcode);
        title = findViewById(R.id.title);
        title.setText(getString(R.string.add_connect));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_ll:
            case R.id.back:
                this.finish();
                break;
            case R.id.right_image:
                Intent intent = new Intent();
                intent.setClass(AddCameraMainActivity.this, CaptureActivity.class);
                startActivityForResult(intent, QR);
                break;
            case R.id.btnSetup:
            case R.id.btnSetup_ll:
                intent = new Intent();
                intent.setClass(AddCameraMainActivity.this, AddCarmeraReadyActivity.class);
                intent.putExtra("selectUID", "");
                startActivityForResult(intent, ADD);
                break;
            case R.id.btnRepeater:
            case R.id.btn_repeater_ll:
                intent = new Intent();
                intent.setClass(AddCameraMainActivity.this, BoxMain.class);
                startActivityForResult(intent, BOX);
                break;
            case R.id.btn4GSearch:
            case R.id.btn4GSearch_ll:
                // The 4G path reuses AddCarmeraReadyActivity and ADD, marked by the "is4G" extra;
                // the normal path passes an empty "selectUID" instead.
                intent = new Intent();
                intent.setClass(AddCameraMainActivity.this, AddCarmeraReadyActivity.class);
                isAdd4G = true;
                intent.putExtra("is4G",true);
                startActivityForResult(intent, ADD);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("AddCam++", "AddCameraFragmentActivity onActivityResult:" + requestCode + "," + resultCode);
        if (requestCode == QR && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("SCAN_RESULT");
            if (result != null) {

            } else {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String tmp = bundle.getString("result");
                    // Spaces are removed before splitting. For example, "U : a : P : b : K : Z :
                    // N" gives seven labels, sending selectUID U, devpwd P, pkg K, zoneid Z and
                    // devName N, with labels 1 and 3 unused.
                    tmp = tmp.replace(" ", "");
                    String[] labels = tmp.split(":");
                    // With fewer than seven fields, the QR-code warning is shown instead of
                    // continuing.
                    if (
                            labels.length >= 7) {
                        String qrUID = labels[0];
                        String qrPwd = labels[2];
                        String qrPkg = labels[4];
                        String qrZoneid = labels[5];
                        String qrDevName = labels[6];
                        Intent it = new Intent();
                        it.putExtra("selectUID", qrUID);
                        it.putExtra("devpwd", qrPwd);
                        it.putExtra("zoneid", qrZoneid);
                        it.putExtra("devName", qrDevName);
                        it.putExtra("pkg", qrPkg);
                        // An optional eighth field is the iccid, left out when it is "0"; an
                        // optional ninth is passed as friendName.
                        if (labels.length > 7) {
                            String iccid = labels[7];
                            if (!iccid.equals("0")) {
                                it.putExtra("iccid", iccid);
                            }
                            if (labels.length > 8) {
                                String tagName = labels[8];
                                it.putExtra("friendName", tagName);
                            }
                        }
                        // This uses startActivity rather than a for-result call, so this screen
                        // stays open under the manual add screen, which later finishes it.
                        it.setClass(getApplicationContext(), AddCameraManualActivity.class);
                        startActivity(it);
                    }else{
                        getHelper().showMessage(R.string.add_qrcode_scan_alarm_photo);
                    }
                }
            }
        }
        if (requestCode == BOX && resultCode == Activity.RESULT_OK) {
            this.finish();
        }

        if (requestCode == ADD && resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;
            Log.e("qrscan", "finished");
            String result = data.getStringExtra("SCAN_RESULT");
            String[] labels = null;
            if (result != null) {

            } else {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String tmp = bundle.getString("result");
                    tmp = tmp.replace(" ", "");
                    // Here the text also passes through StringUtils.replaceNewLine, which the QR
                    // branch does not do.
                    tmp = StringUtils.replaceNewLine(tmp);
                    labels = tmp.split(":");
                    result = tmp;
                }
            }
            if (labels != null) {
                Log.d("guo..4G",labels.length+"."  + labels[0]+"."+ isAdd4G);
                // Field order differs from the QR format: 0 is the UID, 1 the user, 2 the
                // password, 3 the zone and 4 the pkg. For example, a 20-character UID with five
                // fields passes, while a 19-character one shows the add_4g_no toast.
                if (labels.length >=5 && labels[0].length() == 20) {

                    String userid = labels[1];
                    String qrUID = labels[0];
                    String qrPwd = labels[2];
                    String qrZoneid = labels[3];
                    String qrPkg = labels[4];
                    Intent it = new Intent();
                    it.putExtra("selectUID", qrUID);
                    it.putExtra("devpwd", qrPwd);
                    it.putExtra("pkg", qrPkg);
                    it.putExtra("user", userid);
                    it.setClass(getApplicationContext(), AddCarmeraSearchActivity.class);

                    startActivity(it);
                } else {
                    Toast.makeText(this, R.string.add_4g_no, Toast.LENGTH_LONG).show();
                    // After the flag is cleared, a later ADD result is logged as non-4G until the
                    // 4G button is pressed again.
                    isAdd4G = false;
                }

            }
        }
    }
}
