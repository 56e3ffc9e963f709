/*
 * Controls the buzzer and eight LED-type nodes by writing "1" or "0" to sysfs files with
 * SysfsWriter. setLed is the single entry point for the LEDs and maps ids 1–8 to nodes. The four
 * named sniffer and read methods have empty bodies, so the sniffer and read LEDs switch only
 * through setLed ids 6 and 8.
 */
package app.hardware;

import java.io.File;

import util.SysfsWriter;

/**
 * 通过 sysfs 写入方式控制指示灯设备节点。
 */
public class SysfsIndicator implements IndicatorControl {
    public final String buzzerPath = "/sys/devices/platform/misc_power_en/buzz";
    /**
     * Unlike buzzerPath, these paths are non-final public fields, so a caller can point an id at
     * another node before calling setLed.
     */
    public String led4Path = "/sys/devices/platform/misc_power_en/uhf_led4";
    public String led3Path = "/sys/devices/platform/misc_power_en/uhf_led3";
    public String led2Path = "/sys/devices/platform/misc_power_en/uhf_led2";
    public String led1Path = "/sys/devices/platform/misc_power_en/uhf_led1";
    public String gpio2Path = "/sys/devices/platform/misc_power_en/gpio2";
    public String snifferLedPath = "/sys/devices/platform/misc_power_en/led_snifff";
    public String sysLed2Path = "/sys/devices/platform/misc_power_en/sys_led2";
    public String readLedPath = "/sys/devices/platform/misc_power_en/led_read";

    @Override
    public void ledSnifferOn() {
    }

    @Override
    public void ledSnifferOff() {
    }

    @Override
    public void ledReadOn() {
    }

    @Override
    public void ledReadOff() {
    }

    @Override
    public void buzzerOn() {
        SysfsWriter.write(new File(buzzerPath), "1", false);
    }

    @Override
    public void buzzerOff() {
        SysfsWriter.write(new File(buzzerPath), "0", false);
    }

    @Override
    public void setLed(int sysId, boolean on) {
        // Ids 1–4 map in reverse to uhf_led4 through uhf_led1, as in RkIndicator. Id 5 is gpio2, 6
        // the sniffer LED, 7 sys_led2 and 8 the read LED. Any other id is ignored, and the write
        // result is dropped.
        switch (sysId) {
            case 1:
                SysfsWriter.write(new File(led4Path), on ? "1" : "0", false);
                break;
            case 2:
                SysfsWriter.write(new File(led3Path), on ? "1" : "0", false);
                break;
            case 3:
                SysfsWriter.write(new File(led2Path), on ? "1" : "0", false);
                break;
            case 4:
                SysfsWriter.write(new File(led1Path), on ? "1" : "0", false);
                break;
            case 5:
                SysfsWriter.write(new File(gpio2Path), on ? "1" : "0", false);
                break;
            case 6:
                SysfsWriter.write(new File(snifferLedPath), on ? "1" : "0", false);
                break;
            case 7:
                SysfsWriter.write(new File(sysLed2Path), on ? "1" : "0", false);
                break;
            case 8:
                SysfsWriter.write(new File(readLedPath), on ? "1" : "0", false);
                break;
            default:
                break;
        }
    }
}
