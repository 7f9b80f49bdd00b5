// Stand-in for the WeChat app, which this machine lacks: when its user allows the app's sign-in request, WeChat sends
// the answer (SendAuth.Resp with the auth code) to the app's WXEntryActivity through the WeChat SDK's message channel;
// a payment it only ever cancels (PayResp to WXPayEntryActivity).
package cn.sylato.host;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import cn.sylato.ubllplus.wxapi.WXEntryActivity;
import cn.sylato.ubllplus.wxapi.WXPayEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatStandIn {
    private static int codes;

    /** The WeChat user allowed the sign-in: WeChat opens WXEntryActivity with a new auth code, "<user>#<n>", good once. */
    public static void authorize(String user) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = user + "#" + ++codes;
        send(resp, WXEntryActivity.class);
    }

    /** The user cancelled a payment in WeChat: WeChat opens WXPayEntryActivity with the cancel code. */
    public static WXPayEntryActivity cancelPay() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        return send(resp, WXPayEntryActivity.class);
    }

    private static <T extends Activity> T send(BaseResp resp, Class<T> entry) {
        Context app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.launchMode = 0;
        Intent[] sent = new Intent[1];
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
            }
        }, args);
        return Robolectric.buildActivity(entry, sent[0]).setup().get();
    }
}
