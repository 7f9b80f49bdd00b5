package com.cysatec.callback;

public interface IoctrlCallback {
    /**
     * Receives an ioctrl result with its data bytes.
     */
    public void IOCtrlResultCallback(int id, int nType, int result, byte[] data, int dataSize);
}
