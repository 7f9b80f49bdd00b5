/*
 * Declares one frame data callback that also carries a long timestamp.
 */
package com.cysatec.callback;

public interface FrameDataTimedCallback {
    public void onFrameDataTimed(int channel, int index, int type, byte[] data, int dataSize, byte[] avFrameInfo, int infoSize, long timestamp);
}
