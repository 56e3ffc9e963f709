package image;

import android.content.Context;

import java.io.File;

/**
 * The picture file the licence camera writes and the OCR call reads back.
 */
public final class ImageFileHelper {
    private ImageFileHelper() {
    }

    public static File getTempImageFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
