/*
 * Drives GPIO through the vendor DeviceAPI and a sysfs status file. The constructor fetches the
 * shared DeviceConfig once, and each output method passes its handle to one DeviceAPI call,
 * treating a return of 0 as success. Input state is read by readFirstLine as one integer bitmask
 * from a sysfs file. The file path depends on the model and SDK level, and the bitmask is split
 * into four per-port entries.
 */
package app.hardware;

import android.os.Build;
import android.util.Log;

import config.DeviceConfig;

import com.rscja.deviceapi.entity.GpioInputState;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class QcomGpio implements GpioControl {
    public static String TAG = "QcomURA4Gpio";
    /**
     * Public and mutable, so code outside the class can replace or null it; that is why each
     * output method re-checks it on every call.
     */
    public DeviceConfig api;

    public QcomGpio() {
        try {
            // If configuration fails, api stays null and every output call then returns false.
            api = DeviceConfig.getInstance();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first line of the file at path, without its line terminator. It yields "" when
     * the file does not exist or when opening or reading throws, in which case the exception is
     * only logged. It yields null when the file exists but is empty, because
     * BufferedReader.readLine returns null at end of stream. Exceptions while closing are
     * swallowed.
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
            // All three objects wrap the same stream, and each is null-checked because an
            // exception may stop construction partway through.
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
        int[] result = new int[4];
        String path = "";
        // The status file sits at a different sysfs path depending on the model and, for MODEL_A,
        // on whether the SDK level is at least 26; every model other than MODEL_A uses the
        // platform/soc path.
        if (DeviceConfig.getModel().equals(DeviceConfig.MODEL_A)) {
            if (Build.VERSION.SDK_INT >= 26) {
                Log.i(TAG, "Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
                path = "/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";
            } else {
                path = "/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";
            }
        } else {
            path = "/sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        }
        String result_str = readFirstLine(path);
        // Covers both a missing file ("") and an empty file (null), in which case the caller gets
        // null instead of a list. A non-numeric line is not caught here, so Integer.parseInt
        // throws NumberFormatException to the caller.
        if (result_str == null || result_str.isEmpty()) {
            return null;
        }
        int value = Integer.parseInt(result_str);
        // Bit n of the value is the state of GPIO n+1. For example, the line "5" (binary 0101)
        // gives GPIO1=1, GPIO2=0, GPIO3=1 and GPIO4=0; bits above bit 3 are ignored.
        result[0] = (value & 1);
        result[1] = ((value >> 1) & 1);
        result[2] = ((value >> 2) & 1);
        result[3] = ((value >> 3) & 1);
        List<GpioInputState> list = new ArrayList<>();
        list.add(new GpioInputState("GPIO1", result[0]));
        list.add(new GpioInputState("GPIO2", result[1]));
        list.add(new GpioInputState("GPIO3", result[2]));
        list.add(new GpioInputState("GPIO4", result[3]));

        return list;
    }

    /**
     * GPIO1断开
     */
    @Override
    public boolean output1Off() {
        // output1 uses the A8UhfOutput3 calls and output2 the A8UhfOutput4 calls, while outputs 3
        // and 4 use A4OptoCoupler3/4 and the WG lines use A4WgData0/1. Every one of these returns
        // true only when DeviceAPI answers 0.
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A8UhfOutput3Off(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * GPIO1吸合
     */
    @Override
    public boolean output1On() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A8UhfOutput3On(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * GPIO2断开
     */
    @Override
    public boolean output2Off() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A8UhfOutput4Off(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * GPIO2吸合
     */
    @Override
    public boolean output2On() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A8UhfOutput4On(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * GPIO3断开
     */
    @Override
    public boolean output3Off() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A4OptoCoupler3Off(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * GPIO3吸合
     */
    @Override
    public boolean output3On() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A4OptoCoupler3On(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * GPIO4断开
     */
    @Override
    public boolean output4Off() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A4OptoCoupler4Off(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * GPIO4吸合
     */
    @Override
    public boolean output4On() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A4OptoCoupler4On(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * WGData0断开
     */
    @Override
    public boolean outputWgData0Off() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A4WgData0Off(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * WGData0吸合
     */
    @Override
    public boolean outputWgData0On() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A4WgData0On(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * WGData1断开
     */
    @Override
    public boolean outputWgData1Off() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A4WgData1Off(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * WGData1吸合
     */
    @Override
    public boolean outputWgData1On() {
        if (api == null) return false;
        int result = DeviceAPI.getInstance().A4WgData1On(api.getHandle());
        if (result == 0) {
            return true;
        }
        return false;
    }

}
