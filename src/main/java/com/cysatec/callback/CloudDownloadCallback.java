/*
 * Declares one callback that reports a cloud video download state and a progress value as ints.
 */
package com.cysatec.callback;

public interface CloudDownloadCallback {
    public void OnCloudVideoDownloadState(int state, int progress);
}
