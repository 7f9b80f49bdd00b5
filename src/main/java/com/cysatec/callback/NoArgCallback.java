/*
 * Declares a single callback that signals an event carrying no data.
 */
package com.cysatec.callback;

public interface NoArgCallback {
    public void onEvent();
}
