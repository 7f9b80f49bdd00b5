package cn.sylato.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;

import com.cysatec.callback.AiCallbackHolder;

/**
 * Turns alarm pushes from any push channel into the alarm screen. Alarms of a device whose push
 * the user turned off are dropped, and an event that comes again (through another channel) opens
 * no second screen. A face recognition result goes to the alarm screen shown for that device.
 */
public class MessageDealReceiver {

    private static MessageDealReceiver instance;

    public static synchronized MessageDealReceiver getInstance() {
        if (instance == null) {
            instance = new MessageDealReceiver();
        }
        return instance;
    }

    /**
     * status is the event's state as the device reports it; channel names the push service.
     */
    public void onReceivePassThroughMessage(Context context, final String uid, final String event, String url,
            String eventTime, String status, String value, String zoneid, String battery, final String aiResult,
            String title, String channel, String content) {
        // When push is off for the device (0), everything is dropped, including the face result.
        if (SharedPreferencesMaganger.getPushState(context, uid) == 0) {
            return;
        }
        // eventTime must be a decimal number. null, empty or other text throws
        // NumberFormatException, and it is not caught here.
        long time = Long.parseLong(eventTime);
        // Only the last timestamp per uid is kept. A repeat counts as a repeat only if no other
        // event of that uid came in between.
        boolean opened = time != SharedPreferencesMaganger.getPushTimestamp(context, uid);
        if (opened) {
            // The timestamp is stored before the screen opens, so a copy of this event that comes
            // in later opens no second screen.
            SharedPreferencesMaganger.setPushTimeStamp(context, uid, time);
            // NEW_TASK is needed because context may not be an Activity.
            context.startActivity(new Intent(context, PhoneCallActivity.class)
                    .putExtra("message", new Message(uid, event, status, zoneid, value))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (StringUtils.isEmpty(aiResult)) {
            return;
        }
        // For a repeat push the screen was already opened, so the result is sent right away.
        if (!opened) {
            AiCallbackHolder.getInstance().AiResultCallback(event, aiResult, uid);
            return;
        }
        // The screen that this push opens registers its listener in onCreate: the result follows once it is up.
        final Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The first resume of any PhoneCallActivity counts, even one shown for another
                // uid.
                if (activity instanceof PhoneCallActivity) {
                    // Unregistered before the callback runs, so the result goes out exactly once.
                    app.unregisterActivityLifecycleCallbacks(this);
                    AiCallbackHolder.getInstance().AiResultCallback(event, aiResult, uid);
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
