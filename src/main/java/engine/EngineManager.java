package engine;

import app.printer.PrinterManager;

/**
 * Stops the printing engine the home screen started through cache.SdkManager: the printer manager
 * drops its listeners and current printer and the Bluetooth printer driver quits.
 */
public final class EngineManager {
    private EngineManager() {
    }

    public static void release() {
        PrinterManager.release();
    }
}
