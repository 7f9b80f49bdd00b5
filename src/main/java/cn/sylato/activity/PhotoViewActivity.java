/*
 * Shows one image, taken from the "uri" intent extra, in a zoomable PhotoView that Universal Image
 * Loader fills, with a close button and a button that switches the screen between portrait and
 * landscape. The views come from PhotoViewActivity_ViewBinding. The switch button decides from the
 * current orientation which orientation to request. onConfigurationChanged then sets the window's
 * fullscreen flag in landscape and clears it in portrait.
 */
package cn.sylato.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;

import cn.sylato.UBell.R;
import cn.sylato.base.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zftlive.android.library.imageloader.photoview.PhotoView;

public class PhotoViewActivity extends BaseActivity {

    @BindView(R.id.close_btn)
    public ImageView closeBtn;

    @BindView(R.id.full_screen_btn)
    public ImageView fullScreenBtn;

    private ImageLoader imageLoader;

    @BindView(R.id.iv_photo)
    public PhotoView mPhotoView;

    private String mUriString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate because the binding's one-argument
        // constructor searches the window's decor view, so the layout has to be in place before
        // the @BindView fields are filled.
        setContentView(R.layout.actvivty_photo_view);
        super.onCreate(savedInstanceState);

        getIntent().getExtras();

        // 获取图片URI
        mUriString = getIntent().getStringExtra("uri");
        // 合法检测
        if (mUriString == null) {
            // 获取失败
            getHelper().showMessage(R.string.photo_failed_to_view_image);
            // With no "uri" extra, nothing is loaded and neither button gets a listener, so the
            // screen shows only the failure message.
            return;
        }
        this.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice comes from the live configuration, not a stored flag. In portrait it
                // requests landscape and sets the quanpinshouqi icon; otherwise it requests
                // portrait and sets the quanpin icon.
                if (PhotoViewActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    PhotoViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullScreenBtn.setImageResource(R.mipmap.quanpinshouqi);
                } else {
                    PhotoViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullScreenBtn.setImageResource(R.mipmap.quanpin);
                }
            }
        });
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(mUriString, mPhotoView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation is read from getResources() rather than newConfig. The flag is cleared
        // with &~ and set with |= so the window's other flags are kept. Writing attrs back through
        // setAttributes is what applies the change.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }
        super.onConfigurationChanged(newConfig);
    }
}
