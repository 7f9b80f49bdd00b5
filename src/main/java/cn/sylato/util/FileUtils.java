package cn.sylato.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for downloads.
 */
public class FileUtils {

    /**
     * Writes the first len bytes of data to dir/name, creating dir when missing and replacing an
     * existing file.
     */
    public static void createFile(String dir, String name, byte[] data, int len) {
        File folder = new File(dir);
        // The return value is not checked because it is also false when the folder already exists.
        // A real failure shows up as the IOException below.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data, 0, len);
        } catch (IOException e) {
            // The error is only logged, so the caller gets no signal.
            e.printStackTrace();
        }
    }
}
