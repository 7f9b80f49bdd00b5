/*
 * Shows a 4G SIM card's ICCID as a QR code, asks the server about that card, and lets the user see
 * the remaining data, go to recharging, or save the QR image to the gallery. onCreate reads the
 * "iccid" and "uid" extras, uses the device's zone to enable or hide the query row, starts
 * querySimInfo, and draws the QR code on the main thread. The query response fills dataBean and
 * the ISP and batch labels, and showSimInfo reads dataBean later when the query row is tapped.
 * createQRImage keeps its bitmap for savePhoto, whose media-scan callback signals the handler to
 * show a toast.
 */
package cn.sylato.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.bean.json.Card4GInfo;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;

import com.cysatec.api.DeviceApi;
import com.cysatec.CameraSession;
import com.cysatec.activity.AddCameraSetupActivity;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 4g 流量卡二维码
 */
public class SimCardInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView iccidTv;
    private TextView batchIspTv;
    private TextView batchDateTv;
    private ImageView qr_code_iv;
    String uid;
    CameraSession device;
    /**
     * Stays null until a success response with code 0 carries a data object.
     */
    private Card4GInfo.Resp.DataBean dataBean;

    /**
     * Target bitmap size in pixels; the encoder scales the QR modules to fill this area.
     */
    private int QR_WIDTH = 640;
    private int QR_HEIGHT = 640;
    private static final int STS_SNAPSHOT_SAVED = 198;
    private static final int SETUP_FAIL = 191;

    String iccid;

    /**
     * Created with the default constructor during construction on the main thread, so its messages
     * and posted runnables run on the UI thread. That matters for the scan callback in savePhoto.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            try {
                if (msg.what == STS_SNAPSHOT_SAVED) {
                    Toast.makeText(SimCardInfoActivity.this,
                            getText(R.string.page30_share_device_qr_hadsaved), Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_simcard);
        super.onCreate(savedInstanceState);
        iccid = getIntent().getStringExtra("iccid");
        uid = getIntent().getStringExtra("uid");
        // Only zones 0 and 4 get click listeners on the query and recharge rows; other zones hide
        // the query row. If no device matches the uid, the row stays visible without listeners.
        device = MainCameraFragment.findDeviceByUid(uid);
        if (device != null) {
            if (device.deviceInfo.zoneid == 0 || device.deviceInfo.zoneid == 4){
                findViewById(R.id.query_siminfo_tv).setOnClickListener(this);
                findViewById(R.id.recharge_siminfo_tv).setOnClickListener(this);
            }else {
                findViewById(R.id.query_siminfo_rl).setVisibility(View.GONE);
            }
        }
        setTitle(getString(R.string.setting_4g_iccid));
        qr_code_iv = findViewById(R.id.fq_code_iv);
        iccidTv = findViewById(R.id.qr_iccid_tip);
        batchIspTv = findViewById(R.id.batch_isp_tip);
        batchDateTv = findViewById(R.id.batch_date_tip);
        querySimInfo();
        // The worker thread only posts back to the main-thread handler, so createQRImage runs on
        // the UI thread after onCreate returns, where touching qr_code_iv is allowed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        createQRImage(iccid);
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A null or empty string returns early: no bitmap is stored and this method never makes the
     * image view visible. The CHARACTER_SET hint makes the encoder write the text as UTF-8.
     */
    public void createQRImage(String url) {
            try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            // Pixels are row-major, index y * QR_WIDTH + x. With 640, x = 3 and y = 2 gives 2 *
            // 640 + 3 = 1283. Set modules become opaque black, all others opaque white.
            int pixels[] = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_WIDTH; y++) {
                for (int x = 0; x < QR_HEIGHT; x++) {
                    if (matrix.get(x, y))
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    else
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                }
            }

            // 生成二维图片
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The bitmap field keeps this image for savePhoto, which skips saving while it is
            // still null.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qr_code_iv.setImageBitmap(bitmap);
            qr_code_iv.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    Bitmap bitmap;
    @Override
    public void onClick(View view) {
        // camera_saveqr_rl is handled here, but onCreate sets no listener for it.
        switch (view.getId()) {
            case R.id.query_siminfo_tv:
                showSimInfo();
                break;
            case R.id.recharge_siminfo_tv:
                Intent intent = new Intent(this, SimCardServiceActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
                break;
            case R.id.camera_saveqr_rl:
                savePhoto();
            break;
        }
    }

    private void showSimInfo() {
        // Does nothing until querySimInfo has filled dataBean.
        if (dataBean != null) {
            if (!dataBean.isImportX()) {//icc不可用
                DialogHelper.getInstance().showTextTipDialog( this, getString(R.string.live_invalid_iccid), getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.getInstance().dialog.dismiss();
                        finish();
                    }
                });
                return;
            }
            // The remaining data is rounded half-up to two decimals, so 12.345 becomes 12.35. A
            // value of -1 falls back to total minus used, for example 1024 - 100.5 = 923.5.
            double left = new BigDecimal(dataBean.getData_left()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (left == -1) {
                float total = dataBean.getData_total();
                float used = dataBean.getData_used();
                left = new BigDecimal(total - used).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }

            String start = dataBean.getActivated_at();
            // Keeps the part before the first space, e.g. "2020-01-02 10:00:00" gives
            // "2020-01-02"; a null date gives an empty string.
            String startDate = start == null ? "" : start.split(" ")[0];
            String end = dataBean.getExpired_at();
            String endDate = end == null ? "" : end.split(" ")[0];
            // Copied into final locals so the anonymous FlowListener can read them when recharge
            // is tapped.
            final int supplier = dataBean.getSupplier();
            final String packageUrl = dataBean.getPackage_url();
            DialogHelper.getInstance().showFlowTipDialog(this, getString(R.string.setting_4g_flow_left) + left + "M",
                    getString(R.string.setting_4g_flow_start) + startDate,
                    getString(R.string.setting_4g_flow_end) + endDate,
                    true, new DialogHelper.FlowListener() {

                        @Override
                        public void onRecharge() {
                            // Supplier 1 opens package_url in whatever app handles ACTION_VIEW for
                            // that URI. Every other supplier goes to SimCardServiceActivity with
                            // the same uid.
                            if (supplier == 1) {
                                Uri uri = Uri.parse(packageUrl);
                                //调用系统的浏览器
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SimCardInfoActivity.this, SimCardServiceActivity.class);
                                intent.putExtra("uid", uid);
                                startActivity(intent);
                            }

                        }
                    });
        }
    }

    private void querySimInfo() {
        // The wait dialog shown here is closed by whichever callback ends the request.
        showWaitDialog();
        DeviceApi deviceApi = DeviceApi.getInstance();
        Card4GInfo info = new Card4GInfo();
        info.setUid(uid);
        info.setUuid(SharedPreferencesMaganger.getUUID(this));
        deviceApi.query4GCard(this, info, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                Log.d("dev..", "getDeviceService response:" + jsonObject.toString());
                // The wait dialog is dismissed on every path: here, inside showQueryFailed, or in
                // onFailure.
                dismissWaitDialog();
                int code = jsonObject.optInt("code");
                // For code 0, the whole response JSON is parsed with Gson into Card4GInfo.Resp.
                // Any other code hides the query row and shows the search-failed message.
                if (code == 0) {
                    Gson gson = new Gson();
                    Card4GInfo.Resp resp = gson.fromJson(jsonObject.toString(), Card4GInfo.Resp.class);
                    dataBean = resp.getData();
                    if (dataBean == null) {
                        showQueryFailed();
                    } else {
                        String batch = resp.getData().getBatch();
                        resp.getData().isImportX();
                        // The ICCID and batch labels are filled only when the "iccid" extra is
                        // non-empty; otherwise only the ISP label is set, to isp_user.
                        if (!StringUtils.isEmpty(iccid)) {
                            iccidTv.setText("ICCID:" + iccid);
                            // The batch must split into exactly two parts on '-', and the first
                            // part must be two characters long. Its second character picks the ISP
                            // text: for "A1-xyz" the prefix is "A1" and "1" selects isp_cmcc. The
                            // whole batch string goes to the date label whether or not this
                            // matched.
                            if (batch != null && batch.split("-").length == 2) {
                                String prefix = batch.split("-")[0];
                                if (prefix.length() == 2) {
                                    String isp = prefix.substring(1);
                                    if (isp.equals("1")) {
                                        batchIspTv.setText(R.string.isp_cmcc);
                                    } if (isp.equals("2")) {
                                        batchIspTv.setText(R.string.isp_ctcc);
                                    } if (isp.equals("3")) {
                                        batchIspTv.setText(R.string.isp_cucc);
                                    }
                                }
                            }
                            batchDateTv.setText(batch);
                        } else {
                            batchIspTv.setText(R.string.isp_user);
                        }
                    }

                } else {
                    findViewById(R.id.query_siminfo_rl).setVisibility(View.GONE);
                    getHelper().showMessage(R.string.setting_4g_search_failed);
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                super.onFailure(throwable, jsonObject);
                Log.d("dev..", "querySimInfo response:" + jsonObject + ".." + throwable.getMessage());
                dismissWaitDialog();
                // A network failure hides the query row, as a non-zero code does, so the user
                // cannot open showSimInfo.
                findViewById(R.id.query_siminfo_rl).setVisibility(View.GONE);
                getHelper().showMessage(R.string.login_neterror);
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showQueryFailed() {
        dismissWaitDialog();
        // A null listener is passed, so the dialog's button has no extra action attached here.
        DialogHelper.getInstance().showTextTipDialog(this, getString(R.string.setting_4g_search_failed), getString(R.string.ok), null);
    }
    /**
     * Returns false if the bitmap is recycled or the output stream cannot be opened. A failure in
     * createNewFile is ignored because FileOutputStream creates or truncates the file itself. The
     * image is written as JPEG at quality 99. Errors from flush and close are only logged, so true
     * comes back once compress has run.
     */
    private boolean saveImage(String strFileName, Bitmap mBitmap) {
        Log.i("IOTCamera", "fileName:" + strFileName);
        if (mBitmap != null) {
            Log.i("IOTCamera", "mBitmap!=null");
        }
        if (mBitmap.isRecycled())
        {
            return false;
        }
        File file = new File(strFileName);
        try {
            file.createNewFile();
        } catch (IOException e1) {
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (out == null) {
            return false;
        }
        if (!mBitmap.isRecycled())
        {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    private void savePhoto(){
        if (isSDCardValid()) {
            // Files go under DCIM/Camera on primary external storage, with the name "UBellPlus_"
            // followed by the timestamp name.
            File sdcard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/");
            String filename = sdcard.getAbsoluteFile() + "/UBellPlus_" + getFileNameWithTime();
            if (bitmap != null && saveImage(filename, bitmap)) {
                String[] paths = new String[] { filename.toString() };
                // The scan makes the new file visible to gallery apps. Its callback may run off
                // the UI thread, so it sends STS_SNAPSHOT_SAVED through the handler instead of
                // showing the toast itself.
                MediaScannerConnection.scanFile(this, paths, new String[] { "image/*", },
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(final String path, final Uri uri) {

                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                                Message msg = handler.obtainMessage();
                                msg.what = STS_SNAPSHOT_SAVED;
                                handler.sendMessage(msg);
                            }

                        });
            }
        } else {
            getHelper().showMessage(R.string.page8_page30_tips_no_sdcard);
        }
    }
    private static boolean isSDCardValid() {
        // Only MEDIA_MOUNTED counts as usable; read-only or absent storage takes the no-SD-card
        // message path.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * Builds "IMG_" + yyyyMMdd + "_" + HHmmss + ".jpg", padding each part to two digits. One is
     * added to Calendar.MONTH because it counts from 0, so month index 2 is written as "03". A
     * time of 9:07:03 becomes "090703". Two saves within the same second get the same name.
     */
    private static String getFileNameWithTime() {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int millisecond = cal.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append("IMG_");
        sb.append(year);

        if (month < 10) {
            sb.append('0');
        }
        sb.append(month);

        if (day < 10) {
            sb.append('0');
        }
        sb.append(day);
        sb.append('_');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);
        if (second < 10) {
            sb.append('0');
        }
        sb.append(second);
        sb.append(".jpg");

        return sb.toString();
    }
    private void gotoAddDevice(String uid, int reset) {
        finish();
        Intent intent = new Intent();
        intent.setClass(this, AddCameraSetupActivity.class);
        intent.putExtra("selectUID", uid);
        intent.putExtra("pkg", reset);
        startActivity(intent);
    }
}
