/*
 * Declares a single callback that delivers one long value.
 */
package com.cysatec.callback;

public interface LongCallback {
    public void onValue(long value);
}
