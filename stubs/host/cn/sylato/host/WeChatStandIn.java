// Stand-in for the WeChat app, which this machine lacks: when its user allows the app's sign-in request, WeChat sends
// the answer (SendAuth.Resp with the auth code) to the app's WXEntryActivity through the WeChat SDK's message channel.
package cn.sylato.host;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import cn.sylato.ubllplus.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatStandIn {

    /** The user allowed the sign-in in WeChat: WeChat opens WXEntryActivity with the auth code. */
    public static void authorize(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Context app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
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
        Robolectric.buildActivity(WXEntryActivity.class, sent[0]).setup();
    }
}
