package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start program: runs the app under Robolectric from its launcher activity, through its
 * application class, with the server stand-in (stubs/server) on this machine, and reads commands
 * from standard input so that a person can use every screen. `help` lists the commands.
 * Run it with build/start.sh; it is not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    static final String HELP = String.join("\n",
            "commands:",
            "  screen                 show the current screen: its windows, visible texts and ids",
            "  tap <id|text>[#n]      tap a view by id or by its text (the n-th match, from 1)",
            "  longtap <id|text>[#n]  long-press a view",
            "  type <id|hint> <text>  type into a field (replaces its text)",
            "  back                   press back",
            "  camera <picture file>  hand the camera a picture (PNG or JPEG)",
            "  shot <file.png>        take a screenshot",
            "  wait [seconds]         let the app run (default 2 s)",
            "  quit                   stop");

    private static int port;
    private static File printerFolder;

    public static void main(String[] args) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String base = "http://127.0.0.1:" + port + "/";
        System.setProperty("xuanma.server.port", String.valueOf(port));
        System.setProperty("xuanma.server.url", base);
        System.setProperty("xuanma.cloud.url", "http://127.0.0.1:" + port);
        printerFolder = new File(args.length > 0 ? args[0] : "target/printed");
        printerFolder.mkdirs();
        System.setProperty("xuanma.printer.pages", printerFolder.getAbsolutePath());
        Result result = new JUnitCore().run(StartProgram.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One opened screen: its controller, and the request code it was started with. */
    static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> screens = new ArrayList<>();
    private final PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        server.Server server = new server.Server(port).start();
        out.println("server stand-in on " + server.getBaseUrl() + "; printed pages go to " + printerFolder);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
            launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            open(launch, -1);
            settle(3000);
            printScreen();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            out.print("> ");
            for (String line; (line = in.readLine()) != null; out.print("> ")) {
                line = line.trim();
                if (line.isEmpty()) continue;
                out.println(line);
                if (line.equals("quit")) break;
                try {
                    if (!command(line)) continue;
                } catch (RuntimeException e) {
                    out.println("error: " + e);
                }
                if (screens.isEmpty()) {
                    out.println("the app has closed");
                    break;
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs one command; false when it printed nothing that needs the screen shown again. */
    private boolean command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "help":
                out.println(HELP);
                return false;
            case "screen":
                printScreen();
                return false;
            case "tap":
            case "longtap": {
                View view = find(arg, false);
                if (view == null) {
                    out.println("no view '" + arg + "' on the screen");
                    return false;
                }
                tap(view, parts[0].equals("longtap"));
                break;
            }
            case "type": {
                String[] target = arg.split("\\s+", 2);
                View view = find(target[0], true);
                if (!(view instanceof EditText)) {
                    out.println("no field '" + target[0] + "' on the screen");
                    return false;
                }
                view.requestFocus();
                ((EditText) view).setText(target.length > 1 ? target[1] : "");
                break;
            }
            case "back":
                back();
                break;
            case "camera": {
                File picture = new File(arg);
                if (!picture.isFile()) {
                    out.println("no picture file " + picture);
                    return false;
                }
                camera.CameraPicture.set(picture.getAbsolutePath());
                break;
            }
            case "shot":
                screenshot(new File(arg.isEmpty() ? "screen.png" : arg));
                return false;
            case "wait":
                settle(arg.isEmpty() ? 2000 : (long) (Double.parseDouble(arg) * 1000));
                printScreen();
                return false;
            default:
                out.println("unknown command; " + HELP);
                return false;
        }
        settle(2500);
        printScreen();
        return true;
    }

    // ----- screens -----

    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("(cannot open " + component.getClassName() + ")");
            return;
        }
        int flags = intent.getFlags();
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (int i = screens.size() - 1; i >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || clearTask); i--) {
            Screen screen = screens.get(i);
            if (!clearTask && screen.activity().getClass() == type) {
                // an existing screen is brought back to the top and handed the intent
                for (int j = screens.size() - 1; j > i; j--) screens.get(j).activity().finish();
                followFinished();
                screen.controller.newIntent(intent);
                return;
            }
        }
        if (clearTask) {
            for (Screen screen : screens) screen.activity().finish();
            followFinished();
        }
        if (!screens.isEmpty()) {
            top().controller.pause().stop();
        }
        screens.add(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
    }

    private Screen top() {
        return screens.get(screens.size() - 1);
    }

    /** Opens what the app started, closes what it finished, hands results back. */
    private boolean followActivities() {
        boolean changed = false;
        if (!screens.isEmpty()) {
            ShadowActivity shadow = shadowOf(top().activity());
            ShadowActivity.IntentForResult started;
            while ((started = shadow.getNextStartedActivityForResult()) != null) {
                shadow.getNextStartedActivity();
                Intent intent = started.intent;
                if (intent.getComponent() == null) {
                    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                            .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                        out.println("(the app asked another app for: " + intent + ")");
                        continue;
                    }
                    ActivityInfo activityInfo = info.activityInfo;
                    intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                }
                open(intent, started.requestCode);
                changed = true;
            }
        }
        return followFinished() || changed;
    }

    /** Closes the screens the app finished; the one below the top gets the result and comes back. */
    private boolean followFinished() {
        boolean changed = false;
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            if (!screen.activity().isFinishing()) continue;
            boolean wasTop = i == screens.size() - 1;
            ShadowActivity shadow = shadowOf(screen.activity());
            screens.remove(i);
            if (wasTop) screen.controller.pause();
            screen.controller.stop().destroy();
            if (i > 0 && wasTop) {
                Screen below = screens.get(i - 1);
                if (screen.requestCode >= 0) {
                    shadowOf(below.activity()).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (i - 1 == screens.size() - 1) below.controller.restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    /** Lets the app run for up to maxMillis, the app's clock following the real one, until it is quiet. */
    private void settle(long maxMillis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - start < maxMillis) {
            Thread.sleep(10);
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(10));
            busy |= followActivities();
            long now = System.currentTimeMillis();
            if (busy) quietSince = now;
            if (now - quietSince > 600 && now - start > 300) break;
        }
    }

    private void back() {
        Dialog dialog = topDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (!screens.isEmpty()) {
            top().activity().onBackPressed();
        }
    }

    // ----- windows and views -----

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The window roots, bottom to top. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> all = new ArrayList<>((List<View>) views.get(instance));
            all.removeIf(v -> v.getVisibility() != View.VISIBLE || !v.isAttachedToWindow());
            return all;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void printScreen() {
        if (screens.isEmpty()) return;
        out.println("== " + top().activity().getClass().getSimpleName());
        for (CharSequence toast : newToasts()) {
            out.println("  toast: " + toast);
        }
        for (View root : windows()) {
            Activity owner = activityOf(root);
            if (owner != null && owner != top().activity()) continue;
            out.println("  [" + (owner != null && root == owner.getWindow().getDecorView() ? "screen" : "window " + root.getClass().getSimpleName()) + "]");
            print(root, "    ");
        }
    }

    private Activity activityOf(View root) {
        for (Screen screen : screens) {
            if (screen.activity().getWindow().getDecorView() == root) return screen.activity();
        }
        return null;
    }

    private List<CharSequence> newToasts() {
        List<CharSequence> texts = new ArrayList<>();
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toastsSeen; i < shown.size(); i++) {
            CharSequence text = ShadowToast.getTextOfLatestToast();
            View view = shown.get(i).getView();
            if (view instanceof TextView) text = ((TextView) view).getText();
            else if (i != shown.size() - 1) text = "(toast)";
            texts.add(text);
        }
        toastsSeen = shown.size();
        return texts;
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        String text = null;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) text = t.toString().replace('\n', ' ');
            else if (view instanceof EditText && ((EditText) view).getHint() != null) text = "(" + ((EditText) view).getHint() + ")";
        }
        if (id != null || text != null) {
            StringBuilder line = new StringBuilder(indent);
            if (id != null) line.append('#').append(id).append(' ');
            if (view instanceof EditText) line.append("[field] ");
            if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? "[x] " : "[ ] ");
            if (text != null) line.append('"').append(text).append('"');
            out.println(line.toString().replaceAll("\\s+$", ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() <= 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Finds a view by id name or text (fields also by hint), topmost window first; "x#2" is the second match. */
    private View find(String target, boolean fields) {
        int nth = 1;
        int hash = target.lastIndexOf('#');
        if (hash > 0 && target.substring(hash + 1).matches("\\d+")) {
            nth = Integer.parseInt(target.substring(hash + 1));
            target = target.substring(0, hash);
        }
        List<View> roots = windows();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                Activity owner = activityOf(roots.get(i));
                if (owner != null && owner != top().activity()) continue;
                List<View> found = new ArrayList<>();
                collect(roots.get(i), target, pass == 1, fields, found);
                if (found.size() >= nth) return found.get(nth - 1);
            }
        }
        return null;
    }

    private void collect(View view, String target, boolean partial, boolean fields, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        boolean match = target.equals(id);
        if (!match && view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText());
            String hint = String.valueOf(((TextView) view).getHint());
            match = partial ? text.contains(target) || (fields && hint.contains(target))
                    : text.equals(target) || (fields && hint.equals(target));
        }
        if (match && (!fields || view instanceof EditText)) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), target, partial, fields, found);
        }
    }

    /** Taps the view or its nearest ancestor that takes taps (a list row goes to its list). */
    private void tap(View view, boolean longPress) {
        View target = view;
        while (target != null) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView && !(longPress ? target.isLongClickable() : target.hasOnClickListeners())) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                if (longPress) {
                    out.println("(long press on list rows is not supported)");
                } else {
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            if (longPress ? target.isLongClickable() : (target.isClickable() || target.hasOnClickListeners())) {
                if (longPress) target.performLongClick();
                else target.performClick();
                return;
            }
            target = parent instanceof View ? (View) parent : null;
        }
        if (longPress) view.performLongClick();
        else view.performClick();
    }

    private void screenshot(File file) throws Exception {
        View decor = top().activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            Activity owner = activityOf(root);
            if (owner != null && owner != top().activity()) continue;
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            if (owner == null && at[0] == 0 && at[1] == 0) {
                at[0] = (bitmap.getWidth() - root.getWidth()) / 2;
                at[1] = (bitmap.getHeight() - root.getHeight()) / 2;
                canvas.drawColor(0x66000000);
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("screenshot " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
