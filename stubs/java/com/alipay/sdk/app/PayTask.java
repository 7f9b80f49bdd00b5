// Stand-in for the Alipay SDK's PayTask (not served): the wallet answers "cancelled" (6001). Only a test's own call to
// payNext() lets the next payment through; its order string then waits in settled() as Alipay's notice to the merchant.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {
    private static boolean payNext;
    private static final List<String> paid = new ArrayList<>();

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payment goes through. */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** The order strings paid since the last call. */
    public static synchronized List<String> settled() {
        List<String> list = new ArrayList<>(paid);
        paid.clear();
        return list;
    }

    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            // Never opens the Alipay wallet: answers 6001, cancelled, unless payNext() ran.
            if (!payNext) return "resultStatus={6001};memo={};result={}";
            payNext = false;
            paid.add(orderInfo);
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "}";
    }
}
