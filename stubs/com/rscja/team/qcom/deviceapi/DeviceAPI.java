// Stand-in for the Chainway device SDK's DeviceAPI (com.rscja.team.qcom.deviceapi, not served by any
// registry), written from the project's callers: switches of the GPIO outputs, opto-couplers, Wiegand
// lines and the UHF LEDs/buzzer, each answering 0 on success. This device has none of them, so every
// call answers -1.
package com.rscja.team.qcom.deviceapi;

public class DeviceAPI {
    private static final int NO_DEVICE = -1;
    private static final DeviceAPI INSTANCE = new DeviceAPI();

    private DeviceAPI() {
    }

    public static DeviceAPI getInstance() {
        return INSTANCE;
    }

    public int A8UhfOutput3On(int handle) {
        return NO_DEVICE;
    }

    public int A8UhfOutput3Off(int handle) {
        return NO_DEVICE;
    }

    public int A8UhfOutput4On(int handle) {
        return NO_DEVICE;
    }

    public int A8UhfOutput4Off(int handle) {
        return NO_DEVICE;
    }

    public int A4OptoCoupler3On(int handle) {
        return NO_DEVICE;
    }

    public int A4OptoCoupler3Off(int handle) {
        return NO_DEVICE;
    }

    public int A4OptoCoupler4On(int handle) {
        return NO_DEVICE;
    }

    public int A4OptoCoupler4Off(int handle) {
        return NO_DEVICE;
    }

    public int A4WgData0On(int handle) {
        return NO_DEVICE;
    }

    public int A4WgData0Off(int handle) {
        return NO_DEVICE;
    }

    public int A4WgData1On(int handle) {
        return NO_DEVICE;
    }

    public int A4WgData1Off(int handle) {
        return NO_DEVICE;
    }

    public int UHFLedOnOff(int handle, int ledId, int state) {
        return NO_DEVICE;
    }
}
