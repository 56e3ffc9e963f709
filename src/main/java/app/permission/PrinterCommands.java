/*
 * Builds printer setting frames with DataPackage and sends their bytes through the printer field,
 * returning whatever sendData returns. setAutoPowerOff, setHeatLevel, setDarkness, setPrintSpeed
 * and setGapType check their argument first and return false without sending when it is out of
 * range. setDarkness and setPrintSpeed also read the printer's state and parameters from
 * BluetoothPrinter, limit the value by the reported count and shift it by one for one model.
 * updatePrinterInfo goes to the BluetoothPrinter singleton directly.
 */
package app.permission;

import com.syrovia.data.DataPackage;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.Printer;
import com.syrovia.printer.PrinterConnector;

import printer.ble.BluetoothUtils;

/**
 * Printer command builder
 * Constructs command byte arrays for various printer commands
 */
public class PrinterCommands {
    /**
     * Public and non-final, so callers can replace it. setDarkness, setPrintSpeed and
     * updatePrinterInfo still read from BluetoothPrinter itself, not from this field.
     */
    public Printer printer = BluetoothPrinter.getInstance();

    /**
     * Any non-negative value passes, but the short cast keeps only the low 16 bits: 70000 would be
     * sent as 4464.
     */
    public boolean setAutoPowerOff(int minutes) {
        if (minutes >= 0) {
            DataPackage dataPackage = new DataPackage(
                    (byte) 72, (short) minutes, true
            );
            return printer.sendData(dataPackage.toBytes());
        }
        return false;
    }

    public boolean setGapLength(int width) {
        byte[] data = null;
        if (width > 16383) {
            int limitedWidth = Math.min(width, 4194303);
            byte[] payload = {};
            data = new DataPackage((byte) 69, payload).toBytes();
        } else {
            DataPackage dataPackage = new DataPackage(
                    (byte) 69, (short) width, true
            );
            data = dataPackage.toBytes();
        }
        return printer.sendData(data);
    }

    public boolean feedPaper(int baseLine) {
        byte[] data = {};
        return printer.sendData(data);
    }

    public boolean setAutoOutPage(boolean enable) {
        byte[] data = {};
        return printer.sendData(data);
    }

    /**
     * Accepts 0 to 254; negatives and 255 or more return false. Values from 128 to 254 become
     * negative Java bytes but keep the same bit pattern.
     */
    public boolean setHeatLevel(int density) {
        if (density >= 0 && density < 0xff) {
            DataPackage dataPackage = new DataPackage((byte) 71, (byte) density);
            return printer.sendData(dataPackage.toBytes());
        }

        return false;
    }

    /**
     * The state and parameters are fetched before the range check, so even rejected input queries
     * the printer objects. The value must lie in 0 to 254 and below printerParam.darknessCount.
     * For model 303 the byte sent is offsetX + 1, so 2 goes out as 3; other models get the value
     * unchanged.
     */
    public boolean setDarkness(int offsetX) {
        com.syrovia.printer.BluetoothPrinter instance = com.syrovia.printer.BluetoothPrinter.getInstance();
        BluetoothUtils.FlowControl flowControl = instance.getPrintState();
        PrinterConnector.PrinterParam printerParam = com.syrovia.printer.BluetoothPrinter.getInstanceWithSignal((short) 0).getPrinterParam();

        if (offsetX >= 0 && offsetX < 0xff && printerParam.darknessCount > offsetX) {
            DataPackage dataPackage;
            if (flowControl.model != 303) {
                dataPackage = new DataPackage((byte) 67, (byte) offsetX);
            } else {
                dataPackage = new DataPackage((byte) 67, (byte) (offsetX + 1));
            }
            return printer.sendData(dataPackage.toBytes());
        }

        return false;
    }

    /**
     * Same rule as setDarkness, but bounded by printerParam.speedCount and sent with command 68
     * instead of 67.
     */
    public boolean setPrintSpeed(int offsetY) {
        com.syrovia.printer.BluetoothPrinter instance = com.syrovia.printer.BluetoothPrinter.getInstance();
        BluetoothUtils.FlowControl flowControl = instance.getPrintState();
        PrinterConnector.PrinterParam printerParam = com.syrovia.printer.BluetoothPrinter.getInstanceWithSignal((short) 0).getPrinterParam();

        if (offsetY >= 0 && offsetY < 0xff && printerParam.speedCount > offsetY) {
            DataPackage dataPackage;
            if (flowControl.model != 303) {
                dataPackage = new DataPackage((byte) 68, (byte) offsetY);
            } else {
                dataPackage = new DataPackage((byte) 68, (byte) (offsetY + 1));
            }
            return printer.sendData(dataPackage.toBytes());
        }

        return false;
    }

    /**
     * 设置之后向打印机重新读取参数，应答更新打印机信息。
     */
    public boolean updatePrinterInfo() {
        return com.syrovia.printer.BluetoothPrinter.getInstance().sendInitCommands();
    }

    /**
     * Same 0 to 254 range check as setHeatLevel.
     */
    public boolean setGapType(int gapType) {
        if (gapType >= 0 && gapType < 0xff) {
            return printer.sendData(new DataPackage((byte) 66, (byte) gapType).toBytes());
        }
        return false;
    }

    /**
     * reset and the methods after it hand a fixed array to printer.sendData and return its result,
     * with no argument checks.
     */
    public boolean reset() {
        return printer.sendData(new byte[] {});
    }

    public boolean startJob() {
        return printer.sendData(new byte[] {});
    }
    public boolean endJob() {
        return printer.sendData(new byte[] {});
    }
    public boolean pausePrint() {
        return printer.sendData(new byte[] {});
    }
    public boolean resumePrint() {
        return printer.sendData(new byte[] {});
    }
    public boolean cancelPrint() {
        return printer.sendData(new byte[] {});
    }
    public boolean calibrate() {
        return printer.sendData(new byte[] {});
    }
    public boolean printSelfTest() {
        return printer.sendData(new byte[] {});
    }
    public boolean printConfig() {
        return printer.sendData(new byte[] {});
    }
    public boolean printTestPage() {
        return printer.sendData(new byte[] {});
    }
    public boolean feed() {
        return printer.sendData(new byte[] {});
    }
    public boolean cut() {
        return printer.sendData(new byte[] {});
    }
    public boolean retract() {
        return printer.sendData(new byte[] {});
    }
    public boolean pause() {
        return printer.sendData(new byte[] {});
    }
    public boolean resume() {
        return printer.sendData(new byte[] {});
    }
    public boolean stop() {
        return printer.sendData(new byte[] {});
    }
    public boolean start() {
        return printer.sendData(new byte[] {});
    }
    public boolean beginLabel() {
        return printer.sendData(new byte[] {});
    }
    public boolean endLabel() {
        return printer.sendData(new byte[] {});
    }
    public boolean flush() {
        return printer.sendData(new byte[] {});
    }
    public boolean ping() {
        return printer.sendData(new byte[] {});
    }
    public boolean sync() {
        return printer.sendData(new byte[] {});
    }
    public boolean wakeUp() {
        return printer.sendData(new byte[] {});
    }
    public boolean sleep() {
        return printer.sendData(new byte[] {});
    }
    public boolean restart() {
        return printer.sendData(new byte[] {});
    }
    public boolean setOpenHintVoice(boolean enable) {
        byte[] data = {};
        return printer.sendData(data);
    }
}
