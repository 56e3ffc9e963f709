package document;

import android.graphics.Bitmap;

/**
 * A file a control refers to: its display name, its path after the label's base name (for example
 * ".1.png_dtmp") and the bitmap loaded from it.
 */
public class FileRef {
    public final String name;
    public final String path;
    public final Bitmap bitmap;

    public FileRef(String name, String path, Bitmap bitmap) {
        this.name = name;
        this.path = path;
        this.bitmap = bitmap;
    }

    public static FileRef create(String name, Bitmap bitmap, String path) {
        return new FileRef(name, path, bitmap);
    }
}
