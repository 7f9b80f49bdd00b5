// Stand-in for the Danale video library's JNI H.264 decoder (com.danale.video.jni.Decoder); the codec calls are natives that the host side supplies.
package com.danale.video.jni;

import android.content.Context;

import java.nio.ByteBuffer;

public class Decoder {
    public Decoder(Context context, int decodeType) {
    }

    public native void setFormat(int format);

    public native void destroy();

    public ByteBuffer allocDecodeBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    public void freeDecodeBuffer(ByteBuffer buffer) {
    }

    public native void consumeNalUnitsFromDirectBuffer(ByteBuffer buffer, int length, long timestamp, boolean fullFrame);

    public native boolean isFrameReady();

    public native int getOutputByteSize();

    public native int getWidth();

    public native int getHeight();

    public native void changeResolution();

    public native long decodeFrameToDirectBuffer(ByteBuffer out, int type, Object extra, int flags);
}
