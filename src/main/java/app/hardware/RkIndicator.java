/*
 * Switches the sniffer LED, read LED, buzzer and four numbered LEDs by writing "1" or "0" to their
 * sysfs nodes through SysfsWriter. No state is kept besides the fixed paths, and each method
 * ignores whether its write succeeded.
 */
package app.hardware;

import java.io.File;

import util.SysfsWriter;

/**
 * RK平台指示灯/蜂鸣器控制。
 */
public class RkIndicator implements IndicatorControl {
    public String TAG = "RKURAxDevice";
    /**
     * These are final paths under misc_power_en; the sniffer, read and buzzer nodes are the same
     * files SysfsIndicator writes.
     */
    public final String snifferLedPath = "/sys/devices/platform/misc_power_en/led_snifff";
    public final String readLedPath = "/sys/devices/platform/misc_power_en/led_read";
    public final String buzzerPath = "/sys/devices/platform/misc_power_en/buzz";
    public final String led1Path = "/sys/devices/platform/misc_power_en/uhf_led1";
    public final String led2Path = "/sys/devices/platform/misc_power_en/uhf_led2";
    public final String led3Path = "/sys/devices/platform/misc_power_en/uhf_led3";
    public final String led4Path  ="/sys/devices/platform/misc_power_en/uhf_led4";
    @Override
    public void ledSnifferOn() {
        SysfsWriter.write(new File(snifferLedPath), "1", false);
    }

    @Override
    public void ledSnifferOff() {
        SysfsWriter.write(new File(snifferLedPath), "0", false);
    }

    @Override
    public void ledReadOn() {
        SysfsWriter.write(new File(readLedPath), "1", false);
    }

    @Override
    public void ledReadOff() {
        SysfsWriter.write(new File(readLedPath), "0", false);

    }

    @Override
    public void buzzerOn() {
        // The buzzer stays in this state until buzzerOff writes "0"; nothing here times it out.
        SysfsWriter.write(new File(buzzerPath), "1", false);
    }

    @Override
    public void buzzerOff() {
        SysfsWriter.write(new File(buzzerPath), "0", false);
    }
    @Override
    public   void setLed(int ledId, boolean flag) {
        // Ids run in reverse order of the node names: 1 writes uhf_led4, 2 uhf_led3, 3 uhf_led2
        // and 4 uhf_led1. Any other id does nothing and raises no error.
        switch (ledId) {
            case 1:
                SysfsWriter.write(new File(led4Path), flag?"1":"0", false);
                break;
            case 2:
                SysfsWriter.write(new File(led3Path), flag?"1":"0", false);
                break;
            case 3:
                SysfsWriter.write(new File(led2Path), flag?"1":"0", false);
                break;
            case 4:
                SysfsWriter.write(new File(led1Path), flag?"1":"0", false);
                break;
            default:
                break;
        }


    }

}
