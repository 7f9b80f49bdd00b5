/*
 * Relays IO control results to one replaceable listener through a lazily created shared holder.
 * Each result reaches only the listener set at the time of the call.
 */
package com.cysatec.callback;

public class IoctrlCallbackHolder implements IoctrlCallback {
    public static boolean enabled = true;
    private static IoctrlCallbackHolder _instance = null;
    private IoctrlCallback listener = null;

    public IoctrlCallbackHolder()
    {

    }

    public IoctrlCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * Passing null clears the listener, after which results are discarded.
     */
    public void setListener(IoctrlCallback l) {
        listener = l;
    }

    public static synchronized IoctrlCallbackHolder getInstance()
    {
        if (_instance == null)
        {
            synchronized (IoctrlCallbackHolder.class)
            {
                _instance = new IoctrlCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void IOCtrlResultCallback(int sessionId, int channel, int ioType, byte[] data, int dataSize) {
        // Session, channel, type, payload and size all pass through untouched.
        IoctrlCallback l = getListener();
        if (l != null)
        {
            l.IOCtrlResultCallback(sessionId, channel, ioType, data, dataSize);
        }
    }
}
