package com.service.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * Pays a cloud-signed order string with the Alipay wallet. The outcome reaches the handler as
 * message 99: "Success" when the wallet answers status 9000, else the wallet's answer.
 */
public class AlipayHelper {

    public void pay(final Activity activity, final String orderInfo, final Handler handler) {
        // PayTask.pay blocks until the wallet answers, so it runs off the main thread. The answer
        // comes back through handler.
        new Thread() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                // Only an answer containing resultStatus={9000} counts as paid.
                handler.obtainMessage(99, result.contains("resultStatus={9000}") ? "Success" : result).sendToTarget();
            }
        }.start();
    }
}
