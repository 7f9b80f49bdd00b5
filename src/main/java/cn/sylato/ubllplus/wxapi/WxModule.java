/*
 * Lazily creates one WxModule. The static api is set only by initWxAPI, and sendPayReq, wxLogin
 * and both entry activities use it, so initWxAPI must run before any of them.
 */
package cn.sylato.ubllplus.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds a single static IWXAPI that the entry activities read directly. getInstance has no
 * locking.
 */
public class WxModule {
    private  static WxModule wxModule;
    public  static  IWXAPI api;
    public static WxModule getInstance(){
        if(wxModule==null){
            wxModule =  new WxModule();
        }
        return wxModule;
    }

    public void initWxAPI(Context context){
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        // The same app id is passed to createWXAPI and to registerApp.
        api.registerApp("YOUR_WX_APP_ID");
    }

    public void sendPayReq(PayReq req){
        api.sendReq(req);
    }

    public void wxLogin(){
        // The reply to this request is handled by the login case of WXEntryActivity.onResp, which
        // reads its code.
        com.tencent.mm.opensdk.modelmsg.SendAuth.Req req = new com.tencent.mm.opensdk.modelmsg.SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }
}
