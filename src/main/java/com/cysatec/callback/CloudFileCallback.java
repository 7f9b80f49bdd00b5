/*
 * Declares two callbacks: one delivers a cloud video file description, the other an event video
 * result.
 */
package com.cysatec.callback;

import cn.sylato.bean.EventResult;
import cn.sylato.bean.FileInfo;

public interface CloudFileCallback {
    public void OnLiveCloudVideoFileCallback(FileInfo fileInfo);

    public void OnLiveEventVideoFileCallback(EventResult eventResult);
}
