package cn.sylato.interfaceManager;

/**
 * Touch gestures on the live view: a brightness drag, a volume drag, and the end of the gesture.
 */
public interface LiveViewTouchMoveCallBackInterface {
    /**
     * Brightness arrives as a float, volume as an int.
     */
    void OnSetBrightness(float ieScreenBrightness);

    void OnSetVolume(int ieVolume);

    void OnStop();
}
