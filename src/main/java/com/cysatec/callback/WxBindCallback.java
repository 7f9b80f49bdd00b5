/*
 * Declares one callback that delivers the code string from a bind result.
 */
package com.cysatec.callback;

public interface WxBindCallback {
    public void wxBindResultCallback(String wxCode);
}
