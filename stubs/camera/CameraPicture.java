// Stand-in for the device camera, shared by the stand-in camera screens (the Huawei scan kit's
// RemoteView and the Baidu OCR CameraActivity, both in stubs/): what the camera sees is a picture file
// that the start program or a test hands in with set(path). The camera screen that is open takes it at
// once; if none is open, the next one to open does. Each picture is taken once.
package camera;

import android.os.Handler;
import android.os.Looper;

public final class CameraPicture {
    /**
     * A camera screen while it is open.
     */
    public interface Viewer {
        /**
         * Called on the main thread when a picture waits; the viewer takes it with take().
         */
        void onPictureAvailable();
    }

    private static String path;
    private static Viewer viewer;

    private CameraPicture() {
    }

    /**
     * Puts a picture file (PNG or JPEG) in front of the camera; null takes it away.
     */
    public static synchronized void set(String picturePath) {
        path = picturePath;
        notifyViewer();
    }

    /**
     * The waiting picture's path, which is then gone; null when none waits.
     */
    public static synchronized String take() {
        String picture = path;
        path = null;
        return picture;
    }

    public static synchronized void open(Viewer openedViewer) {
        viewer = openedViewer;
        notifyViewer();
    }

    public static synchronized void close(Viewer closedViewer) {
        if (viewer == closedViewer) {
            viewer = null;
        }
    }

    private static void notifyViewer() {
        final Viewer current = viewer;
        if (current != null && path != null) {
            new Handler(Looper.getMainLooper()).post(current::onPictureAvailable);
        }
    }
}
