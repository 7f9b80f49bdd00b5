// Stand-in for the seuic JNI wrapper over mp4v2 (com.seuic.jni.Mp4v2Helper); the natives are supplied by the host side.
package com.seuic.jni;

public class Mp4v2Helper {
    public static native int initMp4Encoder(String path, int width, int height, int quality);

    public static native int mp4VEncode(byte[] data, int size, int keyFrame, int intervalMs, int quality);

    public static native int mp4AEncode(byte[] data, int size, int durationMs);

    public static native int closeMp4Encoder();
}
