package com.syrovia.printer;

import printer.ble.BluetoothUtils;
import shortlink.ProductCode;

public class BluetoothPrinter extends BluetoothUtils {

    /**
     * Waits among reported addresses for one whose shown name matches code, then connects to it. A
     * 5-second deadline ends the wait otherwise. active goes false once either the match or the
     * deadline has ended the wait.
     */
    private class ConnectCallback implements Printer.ProgressCallback, Runnable {
        final BluetoothPrinter printer;
        final Printer.ProgressCallback callback;
        final ProductCode code;
        boolean active;

        ConnectCallback(BluetoothPrinter printer, Printer.ProgressCallback callback, ProductCode code) {
            this.printer = printer;
            this.callback = callback;
            this.code = code;
            active = true;
        }

        @Override
        public void onProgress(Printer.ProgressEvent e, Object info) {
            Printer.PrinterAddress address;
            switch (e) {
            case Start:
                // Arms the 5-second deadline. run() reports Timeout if no matching address arrives
                // first.
                postRunnableDelayed(this, 5000L);
                if (callback != null) callback.onProgress(e, null);
                break;
            case Info:
                address = (info instanceof Printer.PrinterAddress) ? (Printer.PrinterAddress) info : null;
                // Info that is not an address, or carries a non-matching name, is ignored, so
                // waiting goes on.
                if (address != null && code.matches(address.shownName)) {
                    active = false;
                    // Drops the deadline so run() cannot also report Timeout after the connect has
                    // been handed off.
                    removeCallbacks(this);
                    setStateFlags(0x20000);
                    connectWithCallback(address, callback);
                }
                break;
            case Timeout:
                removeCallbacks(this);
                if (callback != null) callback.onProgress(e, null);
                break;
            case Cancelled:
                removeCallbacks(this);
                // Suppressed once a match or the deadline has already ended the wait, so no
                // Cancelled follows those.
                if (callback != null && active) callback.onProgress(e, null);
                break;
            default:
                break;
            }
        }

        // 等待超时后的处理
        @Override
        public void run() {
            active = false;
            setStateFlags(0x20000);
            if (callback != null) callback.onProgress(Printer.ProgressEvent.Timeout, null);
        }
    }

} // end of class BluetoothPrinter
