package cn.sylato.util;

/**
 * Answer of a confirm dialog: true for OK, false for cancel.
 */
public interface ShowDialogCallback {
    void callback(boolean ok);
}
