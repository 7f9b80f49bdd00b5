/*
 * Tracks, for each push service, the set of camera uids subscribed on it. Each set is stored as a
 * string set under the service name in the NOTIFICATION_TAGS preferences. Each add method targets
 * one service, and removeTag removes a uid from all four. Every change goes through update, which
 * reads the set, edits a copy and writes it back.
 */
package cn.sylato.manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sylato.UbiaApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The push topics (one per camera uid) the app subscribes on each push service. The services are
 * not reached from here: the subscribed topics are kept in the app's preferences.
 */
public class NotificationTagManager {

    /**
     * Order matters: each add method picks its service by position 0 to 3, so reordering this
     * array changes which key each method writes.
     */
    private static final String[] SERVICES = { "google", "xiaomi", "huawei", "jiguang" };
    private static NotificationTagManager instance;

    public static synchronized NotificationTagManager getInstance() {
        if (instance == null) {
            instance = new NotificationTagManager();
        }
        return instance;
    }

    public void addGoogleTopicTag(String uid) {
        update(UbiaApplication.context, SERVICES[0], Collections.singleton(uid), true);
    }

    public void addXiaoMiTopicTag(String uid) {
        update(UbiaApplication.context, SERVICES[1], Collections.singleton(uid), true);
    }

    /**
     * This is the only method that uses the given context instead of UbiaApplication.context.
     */
    public void addHuaweiTopicTag(Context context, String uid) {
        update(context, SERVICES[2], Collections.singleton(uid), true);
    }

    /**
     * This is the only add method that takes a whole set; the others wrap a single uid with
     * Collections.singleton.
     */
    public void addJiguanTopicTag(Set<String> uids) {
        update(UbiaApplication.context, SERVICES[3], uids, true);
    }

    /**
     * Unsubscribes the camera on every service.
     */
    public void removeTag(String uid) {
        for (String service : SERVICES) {
            update(UbiaApplication.context, service, Collections.singleton(uid), false);
        }
    }

    private void update(Context context, String service, Set<String> uids, boolean add) {
        SharedPreferences prefs = context.getSharedPreferences("NOTIFICATION_TAGS", Context.MODE_PRIVATE);
        // Edits go to a copy, because the set returned by getStringSet must not be changed in
        // place.
        Set<String> tags = new HashSet<>(prefs.getStringSet(service, new HashSet<String>()));
        // Adding a uid that is already present, or removing one that is absent, leaves the set
        // unchanged.
        if (add) {
            tags.addAll(uids);
        } else {
            tags.removeAll(uids);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // update on the same service already reads this result.
        prefs.edit().putStringSet(service, tags).apply();
    }
}
