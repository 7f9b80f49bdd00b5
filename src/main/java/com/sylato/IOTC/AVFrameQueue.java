/*
 * Every method locks the queue itself, so threads can share it; removeHead returns null instead of
 * throwing when empty, and getCount is only a snapshot.
 */
package com.sylato.IOTC;

import java.util.LinkedList;

/**
 * Frames waiting to be drawn, oldest first.
 */
public class AVFrameQueue {
    private final LinkedList<AVFrame> frames = new LinkedList<>();

    public synchronized int getCount() {
        return frames.size();
    }

    public synchronized AVFrame removeHead() {
        return frames.pollFirst();
    }

    public synchronized void removeAll() {
        frames.clear();
    }
}
