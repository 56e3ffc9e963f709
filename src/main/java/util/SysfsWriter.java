package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a value into a device control file (a sysfs node such as an LED or GPIO switch).
 */
public final class SysfsWriter {
    private SysfsWriter() {
    }

    /**
     * Writes the text to the file, after what it holds when append is true, else in its place.
     * False when the file cannot be written (no such node, no permission).
     */
    public static boolean write(File file, String text, boolean append) {
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
