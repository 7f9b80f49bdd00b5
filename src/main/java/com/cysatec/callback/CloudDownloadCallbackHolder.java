/*
 * Relays cloud video download state and progress to one replaceable listener. Callers reach it
 * through a lazily created shared holder that itself implements the callback.
 */
package com.cysatec.callback;

public class CloudDownloadCallbackHolder implements CloudDownloadCallback {
    public static boolean enabled = true;
    private static CloudDownloadCallbackHolder _instance = null;
    private CloudDownloadCallback listener;

    public CloudDownloadCallbackHolder() {

    }

    public CloudDownloadCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * Replaces any earlier listener. Passing null detaches it, so later updates are dropped.
     */
    public void setListener(CloudDownloadCallback l) {
        listener = l;
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one shared instance.
     */
    public static synchronized CloudDownloadCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (CloudDownloadCallbackHolder.class) {
                _instance = new CloudDownloadCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void OnCloudVideoDownloadState(int state, int progress) {
        // Forwards state and progress unchanged; the holder does not filter or range-check either
        // value.
        CloudDownloadCallback l = getListener();
        if (l != null) {
            if (l == null) return;
            l.OnCloudVideoDownloadState(state, progress);
        }
    }
}
