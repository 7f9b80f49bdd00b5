// Stand-in for the Alipay SDK's PayTask (not served): the user always cancels (6001); only a test may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String answer = "resultStatus={6001};memo={};result={}";

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setAnswer(String result) {
        answer = result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }
}
