/*
 * Computes MD5 digests of strings and files as lower-case hex text. Both public methods get a
 * fresh digest from newDigest and turn its 16 bytes into 32 hex digits with toHex.
 */
package cn.sylato.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5Util {

    /**
     * Hashes the UTF-8 bytes of the text, so the same string gives the same digest whatever the
     * platform's default charset is.
     */
    public static String string2MD5(String str) {
        return toHex(newDigest().digest(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Digest of a file's content, or null when it cannot be read.
     */
    public static String getFileMD5String(File file) {
        MessageDigest md5 = newDigest();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            // Streams the file 8 KB at a time, so a large file is never held in memory whole; any
            // read failure, including a missing file, returns null before a digest is made.
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(md5.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask makes the byte unsigned, so byte -1 becomes 255 and prints "ff" rather than
            // a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
