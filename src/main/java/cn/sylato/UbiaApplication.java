package cn.sylato;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import cn.sylato.bean.FileInfo;
import cn.sylato.manager.CameraManagerment;
import cn.sylato.push.oppo.OPushAdapter;
import cn.sylato.ubllplus.wxapi.WxModule;

import com.heytap.msp.push.HeytapPushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylato.IOTC.EventNotify;

import java.util.List;

public class UbiaApplication extends Application {

    private static UbiaApplication instance;
    public static Context context;
    public static List<FileInfo> CloudFileList;
    public static int DefaultReceiverType;
    public static String currentDeviceLive;
    public static String myCountryCode;
    public static boolean ISCLIENTB;
    public static boolean isBackgroundRun;
    public static boolean isGetCloudList;
    public static boolean isHiCamPlayer;
    public static boolean isInitOPPOPush;
    public static boolean isSetupDevice;
    public static boolean isSupportHiLinkConfig;
    public static boolean isSupportSonicConfig;
    public static boolean sdkPanasonic;
    public static boolean updatePushToken;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        isSupportHiLinkConfig = isSupportSonicConfig = true;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        CameraManagerment.getInstance();
        EventNotify.UBIE_Initialize(0, 0, getFilesDir().getPath());
        EventNotify.UBIE_SetCallBack(new EventNotify());
        WxModule.getInstance().initWxAPI(this);
        isInitOPPOPush = isOppo();
        if (isInitOPPOPush) {
            HeytapPushManager.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new OPushAdapter());
        }
    }

    public static UbiaApplication getInstance() {
        return instance;
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
