/*
 * Exposes fields of android.os.Build through static getters, each returning the platform value
 * directly with no caching or conversion.
 */
package com.syrovia.common;

import android.os.Build;

public class BuildInfo {
    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getBootloader() {
        return Build.BOOTLOADER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getDisplay() {
        return Build.DISPLAY;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getHost() {
        return Build.HOST;
    }

    /**
     * Returns Build.ID under a name that differs from the field's.
     */
    public static String getBuildId() {
        return Build.ID;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getTags() {
        return Build.TAGS;
    }

    public static String getType() {
        return Build.TYPE;
    }

    /**
     * Unlike the other getters, this one returns an int: the API level of the running platform.
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
