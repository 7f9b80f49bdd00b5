/*
 * Routes two cloud file callbacks, one for video files and one for event results, into a single
 * replaceable listener. That listener is held by a lazily created shared instance.
 */
package com.cysatec.callback;

import cn.sylato.bean.EventResult;
import cn.sylato.bean.FileInfo;

public class CloudFileCallbackHolder implements CloudFileCallback {
    public static boolean enabled = true;
    private static CloudFileCallbackHolder _instance = null;
    private CloudFileCallback listener = null;

    public CloudFileCallbackHolder() {

    }

    public CloudFileCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * One listener serves both callbacks, so setting it replaces the receiver of each.
     */
    public void setListener(CloudFileCallback l) {
        listener = l;
    }

    /**
     * Lazily builds the shared instance. Separate instances made with the public constructor keep
     * their own listener.
     */
    public static synchronized CloudFileCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (CloudFileCallbackHolder.class) {
                _instance = new CloudFileCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void OnLiveCloudVideoFileCallback(FileInfo fileInfo) {
        CloudFileCallback l = getListener();
        if (l != null) {
            l.OnLiveCloudVideoFileCallback(fileInfo);
        }
    }

    @Override
    public void OnLiveEventVideoFileCallback(EventResult eventResult) {
        // Forwards the event result as given; with no listener set, it is dropped.
        CloudFileCallback l = getListener();
        if (l != null) {
            l.OnLiveEventVideoFileCallback(eventResult);
        }
    }
}
