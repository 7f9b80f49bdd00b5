/*
 * Declares one callback carrying three ints named time, modes and seq.
 */
package com.cysatec.callback;

public interface ThreeIntCallback {
    public void onThreeInts(int time, int modes, int seq);
}
