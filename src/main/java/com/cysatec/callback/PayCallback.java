/*
 * Declares callbacks for a payment's integer result and for its completion.
 */
package com.cysatec.callback;

public interface PayCallback {
    public void payResultCallback(int result);

    public void payCompleteCallback();
}
