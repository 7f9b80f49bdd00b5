package com.sylato.IOTC;

/**
 * AAC encoder of the native fdk-aac library.
 */
public class FdkAACCodec {
    /**
     * Encodes len bytes of PCM into aac (at most outCap bytes) and returns the AAC length.
     */
    public static native int encodeFrame(byte[] pcm, int len, byte[] aac, int outCap);
}
