// Stand-in for the push library behind com.sylato.IOTC.EventNotify: keeps the subscriptions; CameraStandIn.ring/event deliver.
package cn.sylato.host;

import com.sylato.IOTC.EventNotify;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EventNotify.class, isInAndroidSdk = false)
public class ShadowEventNotify {
    @Implementation
    protected static int UBIE_DeInitialize() {
        CameraStandIn.subscribed.clear();
        return 0;
    }

    @Implementation
    protected static int UBIE_SetCallBack(Object callback) {
        CameraStandIn.notifyCallback = (EventNotify) callback;
        return 0;
    }

    @Implementation
    protected static int UBIE_Subscribe(String uid) {
        CameraStandIn.subscribed.add(uid);
        return 0;
    }

    @Implementation
    protected static int UBIE_UnSubscribe(String uid) {
        CameraStandIn.subscribed.remove(uid);
        return 0;
    }
}
