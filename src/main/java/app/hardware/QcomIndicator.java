/*
 * Switches the LEDs and buzzer through DeviceAPI.UHFLedOnOff, passing the DeviceConfig handle, a
 * device id, and 1 or 0. The sniffer and read LEDs swap ids 101 and 103 between MODEL_A and
 * MODEL_B, and the model is looked up again on every call.
 */
package app.hardware;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import config.DeviceConfig;

/**
 * 高通平台指示灯（LED/蜂鸣器）实现。
 * 型号A与型号B的 led101Id/led103Id 用途对调。
 */
public class QcomIndicator implements IndicatorControl {
    public final int led101Id = 101;
    public final int led103Id = 103;
    public final int buzzerId = 102;
    public final int on = 1;
    public final int off = 0;

    /**
     * Assigned in the constructor; if DeviceConfig.getInstance throws, construction fails with an
     * IllegalStateException wrapping the cause instead of leaving an instance without a
     * configuration.
     */
    public DeviceConfig api = null;

    public QcomIndicator() {
        try {
            api = DeviceConfig.getInstance();
        } catch (ConfigurationException e) {
            e.printStackTrace();
            throw new IllegalStateException("Device configuration failed", e);
        }
    }

    @Override
    public void ledSnifferOn() {
        // Models other than MODEL_A and MODEL_B fall through both branches, so the sniffer and
        // read LED methods do nothing on them.
        if (DeviceConfig.getModel().equals(DeviceConfig.MODEL_A)) {
            DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), led103Id, on);
        } else if (DeviceConfig.getModel().equals(DeviceConfig.MODEL_B)) {
            DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), led101Id, on);
        }
    }

    @Override
    public void ledSnifferOff() {
        if (DeviceConfig.getModel().equals(DeviceConfig.MODEL_A)) {
            DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), led103Id, off);
        } else if (DeviceConfig.getModel().equals(DeviceConfig.MODEL_B)) {
            DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), led101Id, off);
        }
    }

    @Override
    public void ledReadOn() {
        if (DeviceConfig.getModel().equals(DeviceConfig.MODEL_A)) {
            DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), led101Id, on);
        } else if (DeviceConfig.getModel().equals(DeviceConfig.MODEL_B)) {
            DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), led103Id, on);
        }
    }

    @Override
    public void ledReadOff() {
        if (DeviceConfig.getModel().equals(DeviceConfig.MODEL_A)) {
            DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), led101Id, off);
        } else if (DeviceConfig.getModel().equals(DeviceConfig.MODEL_B)) {
            DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), led103Id, off);
        }
    }

    @Override
    public void buzzerOn() {
        // The buzzer goes through the same LED call, using id 102, on every model.
        DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), buzzerId, on);
    }

    @Override
    public void buzzerOff() {
        DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(),buzzerId, off);
    }

    @Override
    public void setLed(int index, boolean on) {
        // Ids outside 1–8 are ignored, and valid ones go straight to UHFLedOnOff as the device id,
        // unlike the fixed ids 101–103 used above.
        if (index < 1 || index > 8) return;
        DeviceAPI.getInstance().UHFLedOnOff(api.getHandle(), index, on ? 1 : 0);
    }

}
