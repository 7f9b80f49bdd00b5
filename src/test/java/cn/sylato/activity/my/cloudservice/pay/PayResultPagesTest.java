/*
 * Checks that the payment result pages report to the callback held by PayCallbackHolder. Each test
 * starts with a listener that records every result in arrival order, with a completion recorded as
 * 1, so the assertions compare the whole sequence. The WeChat page is reached through a payment
 * cancelled with WeChatStandIn.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.view.View;

import cn.sylato.UBell.R;
import cn.sylato.host.WeChatStandIn;
import cn.sylato.ubllplus.wxapi.WXPayEntryActivity;

import com.cysatec.callback.PayCallback;
import com.cysatec.callback.PayCallbackHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayResultPagesTest {
    /**
     * Every callback is appended here in the order it arrives.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void listen() {
        PayCallbackHolder.getInstance().setListener(new PayCallback() {
            public void payResultCallback(int result) {
                results.add(result);
            }

            public void payCompleteCallback() {
                // A completion is recorded as 1, the same number a result of 1 would record.
                results.add(1);
            }
        });
    }

    @Test
    public void successAndFailedPagesReportTheResultAndClose() {
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        assertTrue(success.backBtn.isShown());
        success.backBtn.performClick();
        PayFailedActivity failed = Robolectric.buildActivity(PayFailedActivity.class).setup().get();
        assertTrue(failed.contiuneBtn.isShown());
        failed.contiuneBtn.performClick();
        // Back on the success page and continue on the failed page together produce 0, 1 and -1 in
        // that order, and both pages close.
        assertEquals(Arrays.asList(0, 1, -1), results);
        assertTrue(success.isFinishing() && failed.isFinishing());
    }

    @Test
    public void weChatPayPageShowsAPaymentTheUserCancelledInWeChat() {
        WXPayEntryActivity page = WeChatStandIn.cancelPay();
        assertEquals(View.VISIBLE, page.findViewById(R.id.pay_fail_ll).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.pay_success_ll).getVisibility());
        // A payment cancelled in WeChat shows the failed block and reports only -1.
        assertEquals(Arrays.asList(-1), results);
    }
}
