/*
 * Drives GPIO purely through sysfs files: each output is switched by writing "1" or "0" to its
 * node with SysfsWriter, and each input port is read from its own node with readFirstLine. Unlike
 * the single bitmask read by QcomGpio, each input file holds one port's value. inputStatus returns
 * either all four ports or null.
 */
package app.hardware;

import android.util.Log;

import com.rscja.deviceapi.entity.GpioInputState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import util.SysfsWriter;

public class RkGpio implements GpioControl {
    /**
     * Instance log tag, used by readFirstLine's error log.
     */
    public String TAG = "RKURA4Gpio";
    /**
     * Output port n is the node that the outputN On/Off pair writes; these nodes sit beside the
     * input nodes under misc_power_en.
     */
    public final String outputPort1Path = "/sys/devices/platform/misc_power_en/uhf_output_port1";
    public final String outputPort2Path = "/sys/devices/platform/misc_power_en/uhf_output_port2";
    public final String outputPort3Path = "/sys/devices/platform/misc_power_en/uhf_output_port3";
    public final String outputPort4Path = "/sys/devices/platform/misc_power_en/uhf_output_port4";
    /**
     * The WG data lines use /sys/class/gpio value nodes rather than the misc_power_en nodes used
     * by the four numbered outputs.
     */
    public final String wgData0Path = "/sys/class/gpio/gpio88/value";
    public final String wgData1Path = "/sys/class/gpio/gpio89/value";
    public final String inputPort1Path = "/sys/devices/platform/misc_power_en/uhf_input_port1";
    public final String inputPort2Path = "/sys/devices/platform/misc_power_en/uhf_input_port2";
    public final String inputPort3Path = "/sys/devices/platform/misc_power_en/uhf_input_port3";
    public final String inputPort4Path = "/sys/devices/platform/misc_power_en/uhf_input_port4";

    /**
     * Same contract as QcomGpio.readFirstLine: "" for a missing file or an exception during open
     * or read, null for an empty file, and otherwise the first line without its terminator.
     */
    public final String readFirstLine(String path) {
        String fileName = "";
        FileInputStream stream = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                //无法读状态的
                return "";
            }
            stream = new FileInputStream(file);
            reader = new InputStreamReader(stream);
            bufferedReader = new BufferedReader(reader, 4096);
            fileName = bufferedReader.readLine();
        } catch (Exception ex) {
            Log.i(TAG, "-------ReadStatus----------ex=" + ex.getMessage());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception ignored) {
            }
        }
        return fileName;
    }

    /**
     * @return GPIO的输入状态，GPIO1、GPIO2、GPIO3、GPIO4输入状态
     */
    @Override
    public List<GpioInputState> inputStatus() {
        try {
            // All four ports are read before any of them is parsed.
            String inputStatus1Info = readFirstLine(inputPort1Path);
            String inputStatus2Info = readFirstLine(inputPort2Path);
            String inputStatus3Info = readFirstLine(inputPort3Path);
            String inputStatus4Info = readFirstLine(inputPort4Path);
            // These guarded parses discard their results and only make a non-numeric line throw
            // here. A null or empty string skips them but still fails at the unconditional parse
            // below.
            if (inputStatus1Info != null && !inputStatus1Info.isEmpty()) {
                Integer.parseInt(inputStatus1Info);
            }
            if (inputStatus2Info != null && !inputStatus2Info.isEmpty()) {
                Integer.parseInt(inputStatus2Info);
            }
            if (inputStatus3Info != null && !inputStatus3Info.isEmpty()) {
                Integer.parseInt(inputStatus3Info);
            }
            if (inputStatus4Info != null && !inputStatus4Info.isEmpty()) {
                Integer.parseInt(inputStatus4Info);
            }
            List<GpioInputState> list = new ArrayList<>();
            // Each value is stored as read, not masked to one bit, so a node containing "2" yields
            // state 2.
            list.add(new GpioInputState("GPIO1", Integer.parseInt(inputStatus1Info)));
            list.add(new GpioInputState("GPIO2", Integer.parseInt(inputStatus2Info)));
            list.add(new GpioInputState("GPIO3", Integer.parseInt(inputStatus3Info)));
            list.add(new GpioInputState("GPIO4", Integer.parseInt(inputStatus4Info)));
            return list;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * GPIO1断开
     */
    @Override
    public boolean output1Off() {
        // Each output method returns SysfsWriter's result for its write. Off methods write "0" and
        // On methods write "1" on every node below, including the WG data lines.
        return SysfsWriter.write(new File(outputPort1Path), "0", false);
    }

    /**
     * GPIO1吸合
     */
    @Override
    public boolean output1On() {
        return SysfsWriter.write(new File(outputPort1Path), "1", false);
    }

    /**
     * GPIO2断开
     */
    @Override
    public boolean output2Off() {
        return SysfsWriter.write(new File(outputPort2Path), "0", false);
    }

    /**
     * GPIO2吸合
     */
    @Override
    public boolean output2On() {
        return SysfsWriter.write(new File(outputPort2Path), "1", false);
    }

    /**
     * GPIO3断开
     */
    @Override
    public boolean output3Off() {
        return SysfsWriter.write(new File(outputPort3Path), "0", false);
    }

    /**
     * GPIO3吸合
     */
    @Override
    public boolean output3On() {
        return SysfsWriter.write(new File(outputPort3Path), "1", false);
    }

    /**
     * GPIO4断开
     */
    @Override
    public boolean output4Off() {
        return SysfsWriter.write(new File(outputPort4Path), "0", false);
    }

    /**
     * GPIO4吸合
     */
    @Override
    public boolean output4On() {
        return SysfsWriter.write(new File(outputPort4Path), "1", false);
    }

    /**
     * WGData0断开
     */
    @Override
    public boolean outputWgData0Off() {
        return SysfsWriter.write(new File(wgData0Path), "0", false);
    }

    /**
     * WGData0吸合
     */
    @Override
    public boolean outputWgData0On() {
        return SysfsWriter.write(new File(wgData0Path), "1", false);
    }

    /**
     * WGData1断开
     */
    @Override
    public boolean outputWgData1Off() {
        return SysfsWriter.write(new File(wgData1Path), "0", false);
    }

    /**
     * WGData1吸合
     */
    @Override
    public boolean outputWgData1On() {
        return SysfsWriter.write(new File(wgData1Path), "1", false);
    }
}
