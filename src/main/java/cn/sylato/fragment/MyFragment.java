/*
 * Builds the account tab: rows open settings, device, push, about, FAQ web, cloud-service and
 * guide screens, and a red dot mirrors MainActivity's badge flag into shared preferences. When the
 * guide screen returns, a one-time highlight tour is posted over the rows. Binding to wx runs as a
 * loop: a wx_ll tap starts wxLogin, the login code comes back through wxBindResultCallback because
 * onCreateView registered this fragment with WxBindCallbackHolder, and bindWx posts it with the
 * stored TOKEN. Server codes then lead to a message or to a confirm dialog that restarts login
 * with isAlreadyBindWx set. onResume, showRedDot and showGuide cast the host to MainActivity.
 */
package cn.sylato.fragment;

import guide.view.GuideDialogFragment;
import guide.view.GuideConfig;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.AboutActivity;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.WebActivity;
import cn.sylato.activity.my.DeviceManageActivity;
import cn.sylato.activity.my.MyGuideActivity;
import cn.sylato.activity.my.MySettingActivity;
import cn.sylato.activity.my.PushSettingActivity;
import cn.sylato.activity.my.cloudservice.DeviceServiceListActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.json.WxBindBean;
import cn.sylato.ubllplus.wxapi.WxModule;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.widget.DialogUtil;

import com.cysatec.api.ApiEndpoints;
import com.cysatec.callback.WxBindCallback;
import com.cysatec.callback.WxBindCallbackHolder;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener, WxBindCallback {
    /**
     * Request code for the guide screen; onActivityResult starts the tour only for this value.
     */
    public static final int GUIDE = 100;


    public static final int LOGOUT = 99;
    /**
     * The root view is kept so that showRedDot and showGuide can look rows up later; it is null
     * until onCreateView runs, which showRedDot checks.
     */
    private View layout;
    /**
     * Starts false and is set true only after the user confirms the dialog for codes 20009/20010.
     * The next wx callback then sends it as the checked flag, and nothing shown sets it back to
     * false.
     */
    private boolean isAlreadyBindWx;
    private ImageView faceImg;
    /**
     * Holds the dialog builder of the latest tour run, recreated each time the tour is shown.
     */
    private GuideDialogFragment.DialogBuilder builder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.activity_my, null);

        faceImg = layout.findViewById(R.id.logo_img);
        // Makes this fragment the holder's listener, so the code from a later wxLogin arrives in
        // wxBindResultCallback.
        WxBindCallbackHolder.getInstance().setListener(this);
        layout.findViewById(R.id.cloud_ll).setOnClickListener(this);
        layout.findViewById(R.id.friend_ll).setOnClickListener(this);
        layout.findViewById(R.id.account_ll).setOnClickListener(this);
        layout.findViewById(R.id.setting_ll).setOnClickListener(this);
        layout.findViewById(R.id.guide_ll).setOnClickListener(this);
        layout.findViewById(R.id.faq_ll).setOnClickListener(this);
        layout.findViewById(R.id.about_ll).setOnClickListener(this);
        layout.findViewById(R.id.logout_btn).setOnClickListener(this);
        ((TextView) layout.findViewById(R.id.title)).setText(getString(R.string.tab_my_tip));
        ((TextView) layout.findViewById(R.id.account_tv)).setText(getHelper().getConfig("LAST_USER_NAME"));
        // This is a top-level tab, so the back arrow is hidden and both header click targets lose
        // their listeners.
        layout.findViewById(R.id.back).setVisibility(View.GONE);
        layout.findViewById(R.id.back).setOnClickListener(null);
        layout.findViewById(R.id.left_ll).setOnClickListener(null);
        layout.findViewById(R.id.device_ll).setOnClickListener(this);
        layout.findViewById(R.id.push_setting_ll).setOnClickListener(this);
        layout.findViewById(R.id.wx_ll).setOnClickListener(this);

        Log.d("dev..MyFragment", "onCreateView");

        return layout;
    }


    /**
     * 加载头像
     */
    private void loadFaceImg() {

        // Avatar path example: with USER_UUID "abc" this becomes the external storage root +
        // "/UBellPlus/icon/abc.jpg".
        String accountPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/UBellPlus/icon/"
                + getHelper().getConfig("USER_UUID") + ".jpg";
        Log.d("dev..loadFaceImg", accountPath);
        ImageLoader.getInstance().displayImage("file://" + accountPath, faceImg, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.user_default).cacheInMemory(false).showImageForEmptyUri(0)
                .cacheOnDisk(false).considerExifParams(false).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("dev..MyFragment", "onCreate" );

    }

    @Override
    public void onResume() {
        Log.d("dev..MyFragment", "onResume" );
        // Closes any wait dialog left open, such as the one shown by a wx_ll tap, when the
        // fragment comes back to the front.
        dismissWaitDialog(getActivity());

        MainActivity activity = (MainActivity) getActivity();
        // The red dot follows MainActivity.isShowBadge each time the tab resumes.
        if( activity.isShowBadge){
            showRedDot(true);
        }else{
            showRedDot(false);
        }

        super.onResume();
    }


    /**
     * true shows the dot and stores badge true for USER_NAME. false stores false, calls the
     * tabbar's selectTab(3), clears the activity's flag and hides the dot. Before onCreateView the
     * call does nothing.
     */
    public void showRedDot(boolean isShow){
        if(layout!=null){
            if(isShow){
                layout.findViewById(R.id.dot_friend_img).setVisibility(View.VISIBLE);
                SharedPreferencesMaganger.setBadge(getActivity(), getHelper().getConfig("USER_NAME"),true);

            }else{
                SharedPreferencesMaganger.setBadge(getActivity(), getHelper().getConfig("USER_NAME"),false);

                MainActivity activity = (MainActivity) getActivity();
                activity.getTabbar().selectTab(3);
                activity.isShowBadge = false;

                layout.findViewById(R.id.dot_friend_img).setVisibility(View.GONE);
                SharedPreferencesMaganger.setBadge(getActivity(), getHelper().getConfig("USER_NAME"),false);

            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_ll:
                // Started for a result so that returning from the guide screen, with any result
                // code, runs showGuide.
                startActivityForResult(new Intent(getActivity(), MyGuideActivity.class), GUIDE);
                break;
            case R.id.wx_ll:
                // The wait dialog stays up until a bindWx handler or onResume dismisses it.
                showWaitDialog(getActivity());
                WxModule.getInstance().wxLogin();
                break;
            case R.id.about_ll:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.faq_ll:
                new String();
                // The faq_url string resource is formatted with "ubellplus" filling its
                // placeholder, then opened in WebActivity with the my_faq title.
                String url = String.format(getString(R.string.faq_url), "ubellplus");
                Intent ii = new Intent(getActivity(), WebActivity.class);
                ii.putExtra("url", url);
                ii.putExtra("title", getString(R.string.my_faq));
                startActivity(ii);
                break;
            case R.id.setting_ll:
                startActivity(new Intent(getActivity(), MySettingActivity.class));
                break;
            case R.id.cloud_ll:
                // The cloud-service list opens only when DeviceRegistry holds at least one device;
                // with zero it shows no_device instead.
                if (DeviceRegistry.devices.size() == 0) getHelper().showMessage(R.string.no_device);
                else startActivity(new Intent(getActivity(), DeviceServiceListActivity.class));
                break;


            case R.id.device_ll:
                startActivity(new Intent(getActivity(), DeviceManageActivity.class));
                break;
            case R.id.push_setting_ll:
                startActivity(new Intent(getActivity(), PushSettingActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only GUIDE is handled; resultCode and data are ignored.
        switch (requestCode) {
            case GUIDE:
                showGuide();
                break;
        }
    }

    /**
     * 引导页显示
     */
    public void showGuide() {

        // Posted to a Handler so the tour runs after the current message, such as
        // onActivityResult, has returned.
        new Handler().post(() -> {
            try {
                if (SharedPreferencesMaganger.isGuideNeeded(getActivity(), "GUIDE_MY")) {

                    builder = new GuideDialogFragment.DialogBuilder();

                    // The tour is marked as done before any view is built, so an exception later
                    // in this block still leaves it marked and it is not retried.
                    SharedPreferencesMaganger.setGuided(getActivity(), "GUIDE_MY");

                    // Every step gets its own tip view inflated from the same layout, because each
                    // GuideConfig attaches its own view.
                    View guideFaceView = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                    View guideCloudView = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                    View guideFriendView = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                    View guideAccountView = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                    View guideSettingView = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                    View guideAboutView = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                    View guideFaqView = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                    View guideWxView = View.inflate(getActivity(), R.layout.guideview_bottom, null);

                    // 10dp converted to pixels, used to centre each tip and, doubled to 20dp, as
                    // the left offset of the last tip.
                    int paddingOffset = DialogUtil.dip2px(getActivity(), 10);

                    RelativeLayout faceView = layout.findViewById(R.id.face_ll);
                    RelativeLayout cloudView = layout.findViewById(R.id.cloud_ll);
                    RelativeLayout friendView = layout.findViewById(R.id.friend_ll);
                    RelativeLayout settingView = layout.findViewById(R.id.setting_ll);
                    RelativeLayout faqView = layout.findViewById(R.id.faq_ll);
                    RelativeLayout aboutView = layout.findViewById(R.id.about_ll);
                    RelativeLayout wxView = layout.findViewById(R.id.wx_ll);


                    MainActivity activity = (MainActivity) getActivity();
                    // Steps are added in the order they are shown: cloud, face if visible,
                    // setting, wx if visible, faq, about, so the tour has four to six steps.
                    builder.addConfig(new GuideConfig.GuideBuilder()
                            .setTargetView(cloudView)
                            .setHighlightShape(GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                            .setTipView(guideCloudView, guideCloudView.findViewById(R.id.textView) , getString(R.string.guild_main_my_cloud_tips))
                            .setClickDismiss(true)
                            .setTipCenter(getActivity(),paddingOffset)
                            .setPadding(0, 0, 0, 0)
                            .setTipGravity(GuideConfig.TIP_GRAVITY_BOTTOM)
                            .build());

                    // The face step is added only when face_ll is visible at the moment the tour
                    // is built.
                    if(layout.findViewById(R.id.face_ll).getVisibility() == View.VISIBLE){
                        builder.addConfig(new GuideConfig.GuideBuilder()
                                .setTargetView(faceView)
                                .setHighlightShape(GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                                .setTipView(guideFaceView, guideFaceView.findViewById(R.id.textView) , getString(R.string.guild_main_my_face_tips))
                                .setClickDismiss(true)
                                .setTipCenter(getActivity(),paddingOffset)
                                .setPadding(0, 0, 0, 0)
                                .setTipGravity(GuideConfig.TIP_GRAVITY_BOTTOM)
                                .build());
                    }

                    builder.addConfig(new GuideConfig.GuideBuilder().setTargetView(settingView)
                            .setHighlightShape(GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                            .setTipView(guideSettingView, guideSettingView.findViewById(R.id.textView) , getString(R.string.guild_main_my_setting_tips))
                            .setClickDismiss(true)
                            .setTipCenter(getActivity(),paddingOffset)
                            .setPadding(0, 0, 0, 0)
                            .setTipGravity(GuideConfig.TIP_GRAVITY_BOTTOM)
                            .build());

                    if(layout.findViewById(R.id.wx_ll).getVisibility() == View.VISIBLE){
                        builder.addConfig(new GuideConfig.GuideBuilder().setTargetView(wxView)
                                .setHighlightShape(GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                                .setTipView(guideWxView, guideWxView.findViewById(R.id.textView) , getString(R.string.guild_main_my_bindwx_tips))
                                .setClickDismiss(true)
                                .setTipCenter(getActivity(),paddingOffset)
                                .setPadding(0, 0, 0, 0)
                                .setTipGravity(GuideConfig.TIP_GRAVITY_BOTTOM)
                                .build());
                    }



                       builder.addConfig(new GuideConfig.GuideBuilder().setTargetView(faqView)
                            .setHighlightShape(GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                            .setTipView(guideFaqView, guideFaqView.findViewById(R.id.textView) , getString(R.string.guild_main_my_faq_tips))
                            .setClickDismiss(true)
                            .setTipCenter(getActivity(),paddingOffset)
                            .setPadding(0, 0, 0, 0)
                            .setTipGravity(GuideConfig.TIP_GRAVITY_BOTTOM)
                            .build());
                       // The last step carries the doubled left offset, and setCancelable(false)
                       // on the builder keeps the tour from being cancelled by the user.
                       builder.addConfig(new GuideConfig.GuideBuilder().setTargetView(aboutView)
                                        .setHighlightShape(GuideConfig.HIGHLIGHT_SHAPE_RECTANGULAR)
                                        .setTipView(guideAboutView, guideAboutView.findViewById(R.id.textView) , getString(R.string.guild_main_my_app_tips))
                                        .setClickDismiss(true)
                                        .setTipCenter(getActivity(),paddingOffset)
                                        .setPadding(0, 0, 0, 0)
                                        .setTipGravity(GuideConfig.TIP_GRAVITY_BOTTOM)
                                        .setTipOffset(paddingOffset*2,0,0,0)
                                        .build())
                             .setCancelable(false)
                            .build();
                    // The built dialog is shown through the activity's support fragment manager
                    // under tag "hit".
                    builder.build().show(activity.getSupportFragmentManager(), "hit");


                }
            } catch (Exception e) {

                // Any exception while building or showing the tour is only printed, and the tour
                // does not appear.
                e.printStackTrace();
            }
        });

    }

    @Override
    public void wxBindResultCallback(String wxCode) {
        // Forwards the wx code with the current flag: false on the first attempt, true after the
        // user confirmed the dialog.
        bindWx(wxCode, isAlreadyBindWx);
    }

    /**
     * 对应微信绑定账号
     *
     * @param wxCode
     */
    public void bindWx(String wxCode, final boolean isCheckBind) {
        // The request bean carries app "ubellplus", the wx code, the stored TOKEN and the checked
        // flag.
        String accessToken = new ActivityHelper(getActivity()).getConfig("TOKEN");
        WxBindBean bean = new WxBindBean();
        bean.setApp("ubellplus");
        bean.setCode(wxCode);
        bean.setToken(accessToken);
        bean.setChecked(isCheckBind);
        ApiEndpoints.getInstance().bindWx(getActivity(), bean, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("dev..", "bindWx response=" + response.toString());
                // The wait dialog closes before the response is read, so it closes even if parsing
                // fails.
                dismissWaitDialog(getActivity());
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    // A response without an integer "code" throws here; the empty catch below
                    // leaves the user with no message.
                    int code = jsonObj.getInt("code");
                    switch (code) {
                        // Code 0 shows the success string.
                        case 0:
                            new ActivityHelper(getActivity()).showMessage(getString(R.string.my_account_wx_success));
                            break;
                        // Code 10009 shows the server's own "msg" text.
                        case 10009:
                            String message = new JSONObject(response.toString()).getString("msg");
                            new ActivityHelper(getActivity()).showMessage(message);
                            break;
                        case 20009:
                        // Both codes open a confirm dialog. Confirming shows the wait dialog,
                        // restarts wxLogin and sets isAlreadyBindWx, so the code that comes back
                        // next is sent with checked true.
                        case 20010: {
                            DialogHelper.getInstance().showConfirmDialog(getActivity(), null, getString(R.string.ok), getString(R.string.my_account_wx_already), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showWaitDialog(getActivity());
                                    WxModule.getInstance().wxLogin();
                                    isAlreadyBindWx = true;
                                    DialogHelper.getInstance().dismiss();
                                }
                            });
                        }
                        break;
                        // Any other code shows the generic failure message.
                        default:
                            new ActivityHelper(getActivity()).showMessage(getString(R.string.my_account_wx_fail));
                            break;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                // Both failure overloads do the same thing: close the wait dialog and show the
                // failure message.
                dismissWaitDialog(getActivity());
                new ActivityHelper(getActivity()).showMessage(getString(R.string.my_account_wx_fail));
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog(getActivity());
                new ActivityHelper(getActivity()).showMessage(getString(R.string.my_account_wx_fail));
            }
        });
    }
}
