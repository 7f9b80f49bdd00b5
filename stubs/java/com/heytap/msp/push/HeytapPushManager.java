// Stand-in for OPPO's HeytapPush SDK (com.heytap.msp.push): registration answers with an id made here.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static ICallBackResultService callback;
    private static String registerId;

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        HeytapPushManager.callback = callback;
        // Answers at once with code 0 and a locally made random id.
        getRegister();
    }

    public static void getRegister() {
        if (callback == null) {
            return;
        }
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onRegister(0, registerId);
    }
}
