/*
 * Declares one method that supplies a GLView and one that shows an error string.
 */
package com.cysatec.callback;

import com.sylato.vr.GLView;

public interface VideoViewCallback {
    public GLView getGlView();
    public void showError(String err);
}
