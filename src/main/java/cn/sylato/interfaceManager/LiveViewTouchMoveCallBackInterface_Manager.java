/*
 * Holds one process-wide LiveViewTouchMoveCallBackInterface listener and relays brightness, volume
 * and stop events to it. Callers register through setmCallback and then reach the relay via
 * getInstance. Each event method reads the current listener and forwards the value unchanged.
 */
package cn.sylato.interfaceManager;

public class LiveViewTouchMoveCallBackInterface_Manager implements LiveViewTouchMoveCallBackInterface {

    private static LiveViewTouchMoveCallBackInterface_Manager manager;
    private LiveViewTouchMoveCallBackInterface mCallback = null;
    public LiveViewTouchMoveCallBackInterface getCallback(){
        if (mCallback!=null) {
            return mCallback;
        }
        return null;
    }
    /**
     * Replaces any listener set before, and passing null detaches it, after which events are
     * dropped.
     */
    public void setmCallback(LiveViewTouchMoveCallBackInterface mCallback) {
        this.mCallback = mCallback;
    }

    public static  synchronized LiveViewTouchMoveCallBackInterface_Manager getInstance() {
        if (manager == null) {//第一次测试
            synchronized (LiveViewTouchMoveCallBackInterface_Manager.class) {
                manager = new LiveViewTouchMoveCallBackInterface_Manager();
            }
        }
        return manager;
    }
    @Override
    public void OnSetBrightness(float ieScreenBrightness) {

        // With no listener registered the event is discarded, so events sent before registration
        // are lost.
        LiveViewTouchMoveCallBackInterface callback = getCallback();
        if(callback!=null){
            callback.OnSetBrightness(ieScreenBrightness);
        }
    }

    @Override
    public void OnSetVolume(int ieVolume) {

        LiveViewTouchMoveCallBackInterface callback = getCallback();
        if(callback!=null){
            callback.OnSetVolume(ieVolume);
        }
    }

    @Override
    public void OnStop() {

        LiveViewTouchMoveCallBackInterface callback = getCallback();
        if(callback!=null){
            callback.OnStop();
        }
    }
}
