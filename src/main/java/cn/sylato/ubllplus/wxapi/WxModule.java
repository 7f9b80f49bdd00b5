package cn.sylato.ubllplus.wxapi;

import android.content.Context;

import com.tencent.b.a.e.b_2;
import com.tencent.b.a.f.c_2;
import com.tencent.b.a.f.f;

/**
 * Holds a single static c_2 API that the entry activities read directly. getInstance has no
 * locking.
 */
public class WxModule {
    private  static WxModule wxModule;
    public  static  c_2 api;
    public static WxModule getInstance(){
        if(wxModule==null){
            wxModule =  new WxModule();
        }
        return wxModule;
    }

    /**
     * Must run before sendPayReq, wxLogin or either entry activity, or api is null.
     */
    public void initWxAPI(Context context){
        api = f.a(context, "YOUR_WX_APP_ID", true);
        api.a("YOUR_WX_APP_ID");
    }

    public void sendPayReq(b_2 req){
        api.a(req);
    }

    public void wxLogin(){
        com.tencent.b.a.d.c_2.a_2 req = new com.tencent.b.a.d.c_2.a_2();
        // Requests the snsapi_userinfo scope. The login code comes back through
        // WXEntryActivity.onResp.
        req.c = "snsapi_userinfo";
        req.d = "wechat_sdk_demo_test";
        api.a(req);
    }
}
