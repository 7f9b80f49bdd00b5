package cn.sylato.activity.my.cloudservice.pay;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sylato.UBell.R;
import cn.sylato.ubllplus.wxapi.WXPayEntryActivity;

import com.cysatec.callback.PayCallback;
import com.cysatec.callback.PayCallbackHolder;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayResultPagesTest {
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void listen() {
        PayCallbackHolder.getInstance().setListener(new PayCallback() {
            public void payResultCallback(int result) {
                results.add(result);
            }

            public void payCompleteCallback() {
                results.add(1);
            }
        });
    }

    @Test
    public void successAndFailedPagesReportTheResultAndClose() {
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        success.backBtn.performClick();
        PayFailedActivity failed = Robolectric.buildActivity(PayFailedActivity.class).setup().get();
        failed.contiuneBtn.performClick();
        assertEquals(Arrays.asList(0, 1, -1), results);
        assertTrue(success.isFinishing() && failed.isFinishing());
    }

    @Test
    public void weChatPayPageShowsAPaymentTheUserCancelledInWeChat() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Context app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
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
        WXPayEntryActivity page = Robolectric.buildActivity(WXPayEntryActivity.class, sent[0]).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.pay_fail_ll).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.pay_success_ll).getVisibility());
        assertEquals(Arrays.asList(-1), results);
    }
}
