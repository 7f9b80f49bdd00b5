/*
 * Declares one callback delivering parsed frame info, a playback state and a progress flag for a
 * channel.
 */
package com.cysatec.callback;

import com.cysatec.FrameInfo;

public interface FrameInfoCallback {
    public void onFrameInfoCallback(int channel, FrameInfo avFrameInfo, int nPlayBackState, boolean progress);
}
