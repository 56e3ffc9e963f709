// Stand-in for the Chainway device SDK's device configuration (imported by the project as
// config.DeviceConfig; not served by any registry), written from the project's callers: which
// Chainway model this is, and the handle of its device driver that DeviceAPI's switches take.
// This device is no Chainway model: getModel answers the plain Build.MODEL, which is neither
// MODEL_A nor MODEL_B, and getInstance throws ConfigurationException, as there is no driver.
package config;

import android.os.Build;

import com.rscja.deviceapi.exception.ConfigurationException;

public class DeviceConfig {
    // The two Qualcomm models the project's GPIO and LED code tells apart.
    public static final String MODEL_A = "MODEL_A";
    public static final String MODEL_B = "MODEL_B";

    private final int handle;

    private DeviceConfig(int handle) {
        this.handle = handle;
    }

    public static DeviceConfig getInstance() throws ConfigurationException {
        throw new ConfigurationException("no Chainway device driver on this device");
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public int getHandle() {
        return handle;
    }
}
