/*
 * Declares one callback that returns IO control result bytes for a session, a channel and a type.
 */
package com.cysatec.callback;

public interface IoctrlCallback {
    public void IOCtrlResultCallback(int sessionId, int channel, int ioType, byte[] data, int dataSize);
}
