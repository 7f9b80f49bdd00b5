/*
 * Shows the APN string from the previous screen as a QR code for the device to scan, then moves on
 * to the camera search screen. onCreate reads the extras, sets up the tip and button views, raises
 * screen brightness and draws the code. Tapping next forwards the device and account extras but
 * not the APN string.
 */
package cn.sylato.activity.adddevice.apn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;

import com.cysatec.activity.AddCarmeraSearchActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeAPNActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.fq_code_iv)
    public ImageView qr_code_iv;
    @BindView(R.id.qr_tip)
    public TextView qr_tip;
    @BindView(R.id.btnNext)
    public Button btnNext;
    /**
     * Copied from the intent in initData and passed on unchanged.
     */
    private String uid, devPwd, pkg, user;
    private String apnInfo;
    /**
     * Size in pixels of both the encoded matrix and the bitmap; the pixel index math in
     * createQRImage is built on these values.
     */
    private int QR_WIDTH = 640, QR_HEIGHT = 640;
    /**
     * The last generated QR bitmap, replaced on each call of createQRImage.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_setting_device_qr);
        super.onCreate(savedInstanceState);
        initData();
        initView();
        // Screen is set to full brightness before the code is drawn, so the shown code is as
        // bright as possible for scanning.
        UbiaUtil.setMaxScreenBrightness(this);
        createQRImage(apnInfo);
    }

    private void initData() {
        apnInfo = getIntent().getStringExtra("apnInfo");
        uid = getIntent().getStringExtra("selectUID");
        devPwd = getIntent().getStringExtra("devpwd");
        pkg = getIntent().getStringExtra("pkg");
        user = getIntent().getStringExtra("user");
        // The listener is set here in initData, before initView makes the button visible.
        btnNext.setOnClickListener(this);
    }

    private void initView() {
        findViewById(R.id.connect_tv).setVisibility(View.GONE);
        findViewById(R.id.qr_tip_ll).setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
    }

    /**
     * Only btnNext is given this listener, so any click here starts the search screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        intent.putExtra("selectUID",uid);
        intent.putExtra("devpwd",devPwd);
        intent.putExtra("pkg",pkg);
        intent.putExtra("user",user);
        intent.setClass(getApplicationContext(), AddCarmeraSearchActivity.class);
        startActivity(intent);
    }


    //生成二维码图片
    public void createQRImage(String url) {
        try {
            // The UTF-8 hint makes non-ASCII characters in APN names or passwords encode as UTF-8
            // bytes.
            Hashtable<EncodeHintType, String> hsTable = new Hashtable<EncodeHintType, String>();
            hsTable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            //图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hsTable);
            // Holds one ARGB int per pixel in row-major order; at 640 wide, pixel x=3, y=2 sits at
            // 2*640+3=1283.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_WIDTH; y++) {
                for (int x = 0; x < QR_HEIGHT; x++) {
                    // Set modules become opaque black and all others opaque white, so the code has
                    // no transparent areas.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            //显示到一个ImageView上面
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qr_code_iv.setImageBitmap(bitmap);
            qr_code_iv.setVisibility(View.VISIBLE);
            qr_tip.setText(getString(R.string.add_4g_apn_qr_sacn_tip));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
