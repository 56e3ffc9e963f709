/*
 * Provides a single printer driver built on BluetoothUtils, which PrinterHelper hands out as the
 * Printer for every request. Process-wide static state sits beside it: the BLE preference flag,
 * the two key arrays set by setKeys, and a lazily built USB monitor. The monitor forwards
 * permission-granted and detach events to the singleton. connectByName turns a scanned link into a
 * product code, starts a dual-mode scan and lets ConnectCallback watch the scan events.
 * ConnectCallback connects to the first device whose shown name matches the code, or reports a
 * timeout if none matches within 5 seconds of the scan's Start event.
 */
package com.syrovia.printer;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.annotation.NonNull;

import app.usb.UsbDeviceManager;
import com.syrovia.common.BaseApplication;
import printer.ble.BluetoothUtils;
import shortlink.LinkCode;
import shortlink.ProductCode;

public class BluetoothPrinter extends BluetoothUtils {

    /**
     * Created by the first getInstance call and kept afterwards. The USB monitor's handlers and
     * PrinterHelper both reach the driver through getInstance.
     */
    private static BluetoothPrinter sInstance;
    /**
     * Built by the first getUsbMonitor call and reused by later calls.
     */
    private static UsbDeviceManager sUsbMonitor;

    /**
     * 双模打印机是否优先使用 BLE 连接（否则使用经典蓝牙 SPP）。
     */
    public static boolean connectPreferBle = false;

    /**
     * 登录时得到的打印机通讯密钥。
     */
    public static byte[] helloKey;
    /**
     * Assigned together with helloKey by setKeys, which stores the caller's arrays themselves
     * rather than copies, so later writes into those arrays are visible here.
     */
    public static byte[] loginKey;

    /**
     * Synchronized, so two threads making the first call at the same moment still end up sharing
     * one instance.
     */
    public static synchronized BluetoothPrinter getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothPrinter();
        }
        return sInstance;
    }

    /**
     * 指定信号值对应的打印机实例；所有信号值共用同一个驱动实例。
     */
    public static BluetoothPrinter getInstanceWithSignal(short signature) {
        // The signature is never read, so every value returns the same singleton that getInstance
        // returns.
        return getInstance();
    }

    public static boolean isBleConnectPreferred() {
        return connectPreferBle;
    }

    public static void setKeys(byte[] hello, byte[] login) {
        helloKey = hello;
        loginKey = login;
    }

    /**
     * 以百分之一为单位取整，例如 7.45 得到 745。
     */
    public static int toHundredths(double value) {
        // Math.round returns a long and the cast keeps its low 32 bits, so results are exact only
        // while the value times 100 stays within int range. Halves round upward: -0.005 becomes
        // -0.5, which rounds to 0.
        return (int) Math.round(value * 100);
    }

    /**
     * USB 打印机的监视器：插入的打印机获得访问权限后由驱动打开。
     */
    public static synchronized UsbDeviceManager getUsbMonitor() {
        // Synchronized lazy creation. The first call needs BaseApplication.getContext() to be
        // ready, because the monitor is constructed with that context.
        if (sUsbMonitor == null) {
            sUsbMonitor = new UsbDeviceManager(BaseApplication.getContext()) {
                @Override
                public void onPermissionGranted(@NonNull UsbManager usbManager, @NonNull UsbDevice usbDevice) {
                    // Looks up the singleton at event time, so the monitor works even if it was
                    // created before any getInstance call.
                    getInstance().onUsbPermissionGranted(usbManager, usbDevice);
                }

                @Override
                public void onDeviceDetached(@NonNull UsbManager usbService, @NonNull UsbDevice currentDevice) {
                    // Only the detached device is passed on; the UsbManager argument is dropped.
                    getInstance().onUsbDeviceDetached(currentDevice);
                }
            };
        }
        return sUsbMonitor;
    }

    /**
     * 扫描链接中的产品码：搜索名称与之相符的打印机并连接，5 秒内没有找到则报告超时。
     */
    @Override
    public boolean connectByName(String deviceName, Printer.ProgressCallback reporter) {
        // A null parse result, or a LinkCode of any other type, makes the method return false
        // before any scan starts.
        LinkCode code = LinkCode.parseUrl(deviceName);
        if (!(code instanceof ProductCode)) return false;
        // Returns scanByType's own result. The match, timeout and cancel outcomes arrive later
        // through the caller's reporter, via ConnectCallback.
        return scanByType(ConnectType.DUAL, new ConnectCallback(this, reporter, (ProductCode) code));
    }

    /**
     * Sits between the dual-mode scan and the caller's reporter. It is also the Runnable posted as
     * the 5-second timeout, so removeCallbacks(this) cancels that timer.
     */
    private class ConnectCallback implements Printer.ProgressCallback, Runnable {
        final BluetoothPrinter printer;
        final Printer.ProgressCallback callback;
        final ProductCode code;
        /**
         * True until a name matches or the timeout runs; after that, a Cancelled event from the
         * scan is no longer passed to the caller.
         */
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
                // The timer starts only when the scan reports Start, not when connectByName is
                // called.
                postRunnableDelayed(this, 5000L);
                if (callback != null) callback.onProgress(e, null);
                break;
            case Info:
                address = (info instanceof Printer.PrinterAddress) ? (Printer.PrinterAddress) info : null;
                // Info events whose payload is not a PrinterAddress, or whose shown name does not
                // match the code, are ignored and the scan keeps going.
                if (address != null && code.matches(address.shownName)) {
                    // Clearing active and removing the timer before connecting keeps the caller
                    // from later seeing a Cancelled or Timeout for a search that already found its
                    // printer.
                    active = false;
                    removeCallbacks(this);
                    setStateFlags(0x20000);
                    // The caller's reporter is handed to the connection, so all further progress
                    // it receives is about connecting to this address.
                    connectWithCallback(address, callback);
                }
                break;
            case Timeout:
                // The scanner's own timeout also cancels the pending runnable, so the caller
                // receives Timeout once, not a second time from run.
                removeCallbacks(this);
                if (callback != null) callback.onProgress(e, null);
                break;
            case Cancelled:
                removeCallbacks(this);
                // Example: once run has reported a timeout, active is false, so a Cancelled that
                // follows from the scan is dropped rather than reported after Timeout.
                if (callback != null && active) callback.onProgress(e, null);
                break;
            default:
                break;
            }
        }

        // 等待超时后的处理
        @Override
        public void run() {
            // Clearing active makes any later Cancelled from the scan silent; the caller sees this
            // Timeout as the outcome.
            active = false;
            setStateFlags(0x20000);
            if (callback != null) callback.onProgress(Printer.ProgressEvent.Timeout, null);
        }
    }

} // end of class BluetoothPrinter
