package com.cysatec.callback;

public interface ThreeIntCallback {
    /**
     * Receives three int values.
     */
    public void onThreeInts(int channel, int ch3, int ch4);
}
