package app.scan;

import android.os.Handler;

/**
 * A PDA's built-in barcode scanner. open readies it and returns it, or null when the device has
 * none; each code it reads then goes to the handler given to open, as a message whose data holds
 * the text under "pdaScannedResult". startDecode starts one read; close releases the scanner.
 */
public abstract class PdaScanner {
    public abstract PdaScanner open(Handler handler);

    public abstract void close();

    public abstract void startDecode();
}
