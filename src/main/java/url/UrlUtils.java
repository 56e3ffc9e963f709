package url;

/**
 * Builds a file's path from its folder (ending with a separator), name and extension.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static String buildFilePath(String directory, String name, String extension) {
        return directory + name + extension;
    }
}
