/*
 * Runs the startup setup for the printer stack: init first applies the saved Bluetooth connection
 * preference, then initializes PrinterManager with the app's private files directory.
 */
package manager;

import android.text.TextUtils;

import com.syrovia.common.FileUtils;
import com.syrovia.common.R;
import com.syrovia.common.ResourceValues;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.BaseActivity;

import java.io.File;

import app.printer.AppInitializer;
import app.printer.PrinterManager;

/**
 * 应用启动时（第一个 BaseActivity 启动时）运行一次的初始化：打印机管理器及其驱动。
 */
public class StartupInitializer implements AppInitializer {

    /**
     * One shared instance that callers can pass wherever an AppInitializer is expected.
     */
    public static final StartupInitializer DEFAULT = new StartupInitializer();

    @Override
    public void init(BaseActivity activity) {
        loadBluetoothType(activity);
        PrinterManager.initialize(activity, activity.getFilesDir().getAbsolutePath());
    }

    /**
     * 读取打印机列表页保存的连接方式（0 表示优先 BLE）。
     */
    public static void loadBluetoothType(BaseActivity activity) {
        File root = activity.getExternalFilesDir(ResourceValues.getStringOr(R.string.DzCommon_app_path, ""));
        // getExternalFilesDir returns null when external storage is unavailable; the saved
        // preference is then skipped and connectPreferBle keeps its current value.
        if (root == null) return;
        String type = FileUtils.readTextFromPath(FileUtils.ensureTrailingSeparator(root.getAbsolutePath())
                + "BluetoothType/BluetoothConnectType.bin");
        if (!TextUtils.isEmpty(type)) {
            // Only the exact text "0" after trimming selects BLE; any other non-empty text selects
            // classic Bluetooth, and an empty file leaves the flag unchanged.
            BluetoothPrinter.connectPreferBle = "0".equals(type.trim());
        }
    }
}
