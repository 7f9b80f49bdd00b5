/*
 * Carries one frame's bytes, its timestamp as a whole part plus a fraction, and a key-frame flag.
 * Only data can be replaced after construction.
 */
package com.cysatec;

/**
 * One received audio or video frame with its timestamp.
 */
public class FrameInfo
{
    public byte[] data;
    private final long timestamp;
    private final int timestampFraction;
    private final boolean keyFrame;

    public FrameInfo(byte[] data, long timestamp, int timestampFraction, boolean keyFrame)
    {
        this.data = data;
        this.timestamp = timestamp;
        this.timestampFraction = timestampFraction;
        this.keyFrame = keyFrame;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public int getTimestampFraction()
    {
        return timestampFraction;
    }

    public boolean isKeyFrame()
    {
        return keyFrame;
    }

    public int getDataLength()
    {
        // A frame whose data is null reports length 0 rather than throwing.
        return data == null ? 0 : data.length;
    }
}
