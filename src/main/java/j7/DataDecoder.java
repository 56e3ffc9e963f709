package j7;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Prepares a scanned code for the query of the QR decode API (parameter q): the text
 * percent-encoded in UTF-8, a space as %20, so that it survives in the URL as it is.
 */
public final class DataDecoder {

    private DataDecoder() {
    }

    public static String decode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
