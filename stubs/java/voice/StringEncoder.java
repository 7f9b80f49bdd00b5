// Stand-in for the sound-wave pairing library's string encoder interface (voice.StringEncoder).
package voice;

public interface StringEncoder {
    byte[] string2Bytes(String input);

    String bytes2String(byte[] b, int off, int len);
}
