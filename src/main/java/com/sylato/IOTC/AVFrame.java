package com.sylato.IOTC;

/**
 * One decoded video frame and its size.
 */
public class AVFrame {
    /**
     * Pixel size of the frame in frmData; neither has a setter here.
     */
    public byte[] frmData;
    private int videoWidth;
    private int videoHeight;

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
