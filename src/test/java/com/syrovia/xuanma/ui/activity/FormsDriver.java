package com.syrovia.xuanma.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.syrovia.cloud.login.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import camera.CameraPicture;
import printer.LabelPrinter;
import server.Server;

/**
 * Runs the app from its launcher screen as the start program does, with the server and printer
 * stand-ins: it opens what the app starts, closes what it finishes and hands back results, and
 * taps views of the top screen or dialog by id or text.
 */
final class FormsDriver {
    final Server server;
    final LabelPrinter printer;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    FormsDriver(File pageFolder) throws java.io.IOException {
        // The cloud address is read once per run; the stand-in serves the app and the cloud there.
        server = new Server(URI.create(LoginManager.sCloudURL).getPort(), 60_000L, line -> { }).start();
        System.setProperty("xuanma.server.url", LoginManager.sCloudURL + "/");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        printer = new LabelPrinter(RuntimeEnvironment.getApplication(), LabelPrinter.DEFAULT_NAME,
                LabelPrinter.DEFAULT_ADDRESS, pageFolder).install();
        // a printer wide enough for the 100 mm templates
        printer.widthDots = 832;
    }

    /** Hands the camera a picture of a QR code holding this text. */
    void cameraSeesQrCode(String text, File picture) throws Exception {
        Bitmap qr = ScanUtil.buildBitmap(text, HmsScanBase.QRCODE_SCAN_TYPE, 400, 400, new HmsBuildBitmapOption.Creator().create());
        try (OutputStream out = new FileOutputStream(picture)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraPicture.set(picture.getAbsolutePath());
    }

    void close() {
        CameraPicture.set(null);
        printer.uninstall();
        com.syrovia.printer.BluetoothPrinter.getInstance().quit();
        server.stop();
    }

    /** Starts the launcher screen, accepts the agreement and waits for Home. */
    HomeActivity startHome() {
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
        settle(300);
        tap("同意");
        return waitFor(HomeActivity.class);
    }

    Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T waitFor(Class<T> type) {
        waitUntil(() -> !screens.isEmpty() && type.isInstance(top()));
        return (T) top();
    }

    void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + (screens.isEmpty() ? "no screen" : top()));
            }
            step();
        }
        settle(200);
    }

    /** Lets the app run for the given time. */
    void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private void step() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        follow();
    }

    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!screens.isEmpty()) {
                screens.get(screens.size() - 1).pause().stop();
            }
            screens.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens what the top screen started; closes finished screens, handing their results down. */
    private void follow() {
        if (screens.isEmpty()) {
            return;
        }
        ShadowActivity shadow = shadowOf(top());
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            shadow.getNextStartedActivity();
            if (started.intent.getComponent() != null) {
                open(started.intent, started.requestCode);
            }
        }
        Intent fromApplication;
        while ((fromApplication = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (fromApplication.getComponent() != null) {
                open(fromApplication, -1);
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == screens.size() - 1;
            ActivityController<? extends Activity> closed = screens.remove(i);
            int requestCode = requestCodes.remove(i);
            if (wasTop) {
                closed.pause();
            }
            closed.stop().destroy();
            if (wasTop && i > 0) {
                Activity below = screens.get(i - 1).get();
                if (requestCode >= 0) {
                    shadowOf(below).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                screens.get(i - 1).restart().resume();
            }
        }
    }

    /** The top showing dialog, if any. */
    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The view with this id in the top dialog, else in the top screen. */
    <V extends View> V view(int id) {
        V view = root().findViewById(id);
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + top());
        }
        return view;
    }

    /** Taps the view with this id, or the nearest ancestor that takes taps. */
    void tap(int id) {
        click(view(id));
    }

    /** Taps the visible view whose text is this text (or contains it), in the top dialog or screen. */
    void tap(String text) {
        View view = null;
        for (int pass = 0; pass < 2 && view == null; pass++) {
            view = find(root(), text, pass == 1);
            if (view == null) {
                view = find(top().getWindow().getDecorView(), text, pass == 1);
            }
        }
        if (view == null) {
            throw new AssertionError("no view '" + text + "' on " + top());
        }
        click(view);
    }

    /** Types into the top dialog's text field and confirms it. */
    void enter(String text) {
        EditText field = findField(root());
        field.setText(text);
        tap("确定");
    }

    private static EditText findField(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text, boolean partial) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = String.valueOf(((TextView) view).getText());
            if (partial ? shown.contains(text) : shown.equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, partial);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(View view) {
        for (View target = view; target != null; ) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView && !target.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle(300);
                return;
            }
            if (target.hasOnClickListeners()) {
                target.performClick();
                settle(300);
                return;
            }
            target = parent instanceof View ? (View) parent : null;
        }
        throw new AssertionError("nothing takes a tap on " + view);
    }
}
