package app.hardware;

import com.rscja.deviceapi.entity.GpioInputState;

import java.util.List;

/**
 * Output methods report success as a boolean, and inputStatus may return null when the input state
 * cannot be read.
 */
public interface GpioControl {
    // ===== GPIO口输入状态 =====
    List<GpioInputState> inputStatus();

    // ===== GPIO口输出控制 =====
    boolean output1On();

    boolean output1Off();

    boolean output2On();

    boolean output2Off();

    boolean output3On();

    boolean output3Off();

    boolean output4On();

    boolean output4Off();

    boolean outputWgData0On();

    boolean outputWgData0Off();

    boolean outputWgData1On();

    boolean outputWgData1Off();
}
