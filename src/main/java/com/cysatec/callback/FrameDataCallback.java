/*
 * Declares one callback that delivers a channel's frame bytes along with their sizes and a frame
 * info buffer.
 */
package com.cysatec.callback;

public interface FrameDataCallback {
    public void onFrameData(int channel, int index, int type, byte[] data, int dataSize, byte[] avFrameInfo, int infoSize);
}
