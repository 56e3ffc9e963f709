package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prirarel.widget.bar.TitleBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.cache.LoginManager2;
import app.cache.OrganizationCache;
import app.cache.WorkflowCache;
import app.wf.ClickGuard;
import cache.DataCache;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.PrefsContainer;
import com.google.gson.JsonObject;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.update.DzCheckUpdate;
import com.syrovia.common.StringUtils;

import httpcore.HttpConfig;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import printer.LabelPrinter;
import server.Server;

/**
 * Drives the app under Robolectric as a person does, for the start program and the screen tests:
 * it opens the launcher activity through the application class, opens each screen the app starts
 * (with its intent), closes the screens the app finishes and hands their results back, answers
 * the app's permission requests, lets the app run with its clock following real time, and finds,
 * taps and types into views by id name or text. The server stand-in runs in the same JVM.
 *
 * <p>In a test: start the server in {@code @BeforeClass} with {@link #startServer(long)} (the app
 * reads the server's address when its application is created, before each test), then
 * {@code AppDriver app = AppDriver.startAtHome();} or {@link #launch()}, and
 * {@code app.tap("登录")}, {@code app.type("dialog_input", "13800138000")},
 * {@code app.waitFor("个人信息")}, {@code app.top()}, {@code app.lastToast()}, ...
 *
 * <p>Views are named in {@link #screen()} by their id names ({@code #login_btn}); the three parts
 * of a title bar are {@code title_bar.left}, {@code title_bar.title} and {@code title_bar.right}.
 */
public final class AppDriver {

    // ----- the server stand-in -----

    private static Server server;
    private static final List<String> serverLog = Collections.synchronizedList(new ArrayList<>());
    private static final Pattern SMS = Pattern.compile("SMS to (\\S+) \\(templateCode \\d+\\): verification code (\\S+)");

    /**
     * Starts the server stand-in and points the app's server and label-cloud settings and the
     * update check at it. The label cloud's address is read once in a JVM
     * (LoginManager.sCloudURL), so every server of the run listens on that address's port: the
     * first call picks a free port (or the one of the system property xuanma.server.port). Call
     * it before the application is created (a test's @BeforeClass): the app reads the server's
     * address then.
     *
     * @param sessionMillis how long a login stays valid without being used
     */
    public static Server startServer(long sessionMillis) throws IOException {
        stopServer();
        serverLog.clear();
        if (System.getProperty("xuanma.cloud.url") == null) {
            int port = Integer.getInteger(Server.PORT_SETTING, 0);
            if (port == 0) {
                try (ServerSocket free = new ServerSocket(0)) {
                    port = free.getLocalPort();
                }
            }
            System.setProperty("xuanma.cloud.url", "http://127.0.0.1:" + port);
        }
        server = new Server(URI.create(LoginManager.sCloudURL).getPort(), sessionMillis, line -> {
            serverLog.add(line);
            if (Boolean.getBoolean("xuanma.driver.echoServer")) {
                System.out.println(line);
            }
        }).start();
        System.setProperty("xuanma.server.url", "http://127.0.0.1:" + server.getPort() + "/");
        // the update check's address is no setting: it is pointed at the same machine's stand-in
        DzCheckUpdate.URL_HEAD = "http://127.0.0.1:" + server.getPort() + "/";
        return server;
    }

    /** Starts the server stand-in with its default session length. */
    public static Server startServer() throws IOException {
        return startServer(Server.DEFAULT_SESSION_MINUTES * 60_000L);
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static Server server() {
        return server;
    }

    /** The server's log lines so far (one per request, one per SMS code "sent"). */
    public static List<String> serverLog() {
        synchronized (serverLog) {
            return new ArrayList<>(serverLog);
        }
    }

    /** The server's log lines since this run of the app started. */
    public List<String> serverLogSinceStart() {
        List<String> all = serverLog();
        return all.subList(Math.min(serverLogStart, all.size()), all.size());
    }

    /** The last verification code the server "sent" to the phone, or null. */
    public static String smsCode(String phone) {
        String code = null;
        for (String line : serverLog()) {
            Matcher matcher = SMS.matcher(line);
            if (matcher.find() && matcher.group(1).equals(phone)) {
                code = matcher.group(2);
            }
        }
        return code;
    }

    /**
     * Registers a user with the server stand-in as the app's register screen does (an SMS code,
     * then the account with the password as the app encodes it), for tests that start from a
     * registered user.
     */
    public static void registerUser(String phone, String password, String name) throws IOException {
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        post(base + "api/XMWFRegisterCode?mobile=" + phone, "{\"templateCode\":0}");
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        user.addProperty("password", StringUtils.encodeKey(password));
        user.addProperty("verifyCode", smsCode(phone));
        user.addProperty("name", name);
        post(base + "api/XMUser?uniDevID=fixture", user.toString());
    }

    private static void post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!body.contains("\"statusCode\":0")) {
                throw new IOException(url + " answered " + body);
            }
        }
    }

    // ----- starting the app -----

    /** One open screen: its controller, the request code it was started with and who started it. */
    private static final class Screen {
        public final ActivityController<? extends Activity> controller;
        public final int requestCode;
        public final Activity caller;
        /** Where it is in its life: resumed, paused or stopped. */
        String state = "resumed";

        Screen(ActivityController<? extends Activity> controller, int requestCode, Activity caller) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        public Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> screens = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private int serviceStarts;
    private final List<String> notes = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private final List<Intent> otherApps = new ArrayList<>();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private int toastsSeen;
    private int toastsAtAction;
    private final int serverLogStart = serverLog.size();
    private Object lastPermissionRequest;
    private boolean grantPermissions = true;
    private boolean inBackground;
    private long clockSynced;
    public final LabelPrinter printer;

    private AppDriver() {
        Application app = RuntimeEnvironment.getApplication();
        newProcess(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        if (System.getProperty(LabelPrinter.PAGES_PROPERTY) == null) {
            System.setProperty(LabelPrinter.PAGES_PROPERTY, new File("target/printer-pages").getAbsolutePath());
        }
        printer = LabelPrinter.install(app);
        toastsSeen = ShadowToast.shownToastCount();
    }

    /**
     * Robolectric gives each test a new application but keeps the app's static fields from the
     * tests before: a run starts as a new process does, with the settings store of this
     * application.
     */
    private static void newProcess(Application app) {
        forgetProcess();
        BaseApplication.PREFS = PrefsContainer.PrefsStore.getInstance(app);
    }

    /**
     * Drops what a process keeps in static fields and a new one starts without (the settings
     * store, the login, the catalogue and caches kept in memory, the print button's last tap, which
     * is timed on the app clock that starts again with each run), so that neither a run nor the tests
     * after it see another run's. Screens whose classes keep more such state add it here.
     */
    private static void forgetProcess() {
        PrefsContainer.PrefsStore.instance = null;
        LoginManager2.loginBean = null;
        WorkflowCache.instance = null;
        WorkflowCache.inputCache = null;
        WorkflowCache.categoryBean = null;
        WorkflowCache.formHistory = null;
        DataCache.getInstance().clear();
        OrganizationCache.getInstance().clear();
        try {
            Field lastTap = ClickGuard.class.getDeclaredField("lastTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, -ClickGuard.INTERVAL);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher activity (SplashActivity) and lets it settle. */
    public static AppDriver launch() {
        AppDriver driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        driver.open(launch, -1, null);
        driver.settle();
        return driver;
    }

    /** Starts the app, accepts the agreement of the first start and waits for Home. */
    public static AppDriver startAtHome() {
        AppDriver driver = launch();
        driver.tap("同意");
        driver.waitFor("HomeActivity");
        return driver;
    }

    /**
     * Logs in from Home through the login screen (phone, password, the agreement ticked) and
     * waits for Home to show the user.
     */
    public void logIn(String phone, String password) {
        tap("title_bar.left");
        waitFor("LoginActivity");
        tap("input_login_phone");
        type("dialog_input", phone);
        tap("确定");
        tap("input_login_password");
        type("dialog_input", password);
        tap("确定");
        tap("login_agreement_check");
        tap("login_btn");
        waitFor("HomeActivity");
    }

    /**
     * Ends the run: closes the screens that are still open, top first (each is destroyed, so the
     * app releases what it holds), and switches the printer stand-in off.
     */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            destroy(screens.get(i));
        }
        screens.clear();
        settle(1000);
        for (ServiceController<? extends Service> service : services) {
            if (!shadowOf(service.get()).isStoppedBySelf()) service.destroy();
        }
        printer.uninstall();
        forgetProcess();
    }

    // ----- the screens -----

    /** The screen on top, or null when the app has closed. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("the top screen is " + name(top) + ", not " + type.getSimpleName() + "\n" + screen());
        }
        return (T) top;
    }

    /** Whether all the app's screens are closed. */
    public boolean closed() {
        return screens.isEmpty();
    }

    /** Whether the app has sent itself to the background (moveTaskToBack). */
    public boolean inBackground() {
        return inBackground;
    }

    /** Intents the app handed to other apps (a browser, a mail program...), oldest first. */
    public List<Intent> otherApps() {
        return Collections.unmodifiableList(otherApps);
    }

    /** Answer the app's permission requests with yes (the default) or no. */
    public void grantPermissions(boolean grant) {
        grantPermissions = grant;
    }

    private void open(Intent intent, int requestCode, Activity caller) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            notes.add("(cannot open " + component.getClassName() + ": it is not in the build)");
            return;
        }
        int flags = intent.getFlags();
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if (clearTop && !clearTask) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (screens.get(i).activity().getClass() == type) {
                    // the screen comes back to the top and is handed the intent
                    for (int j = screens.size() - 1; j > i; j--) screens.get(j).activity().finish();
                    followFinished();
                    screens.get(i).controller.newIntent(intent);
                    return;
                }
            }
        }
        if (clearTask) {
            for (Screen screen : screens) screen.activity().finish();
            followFinished();
        }
        Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) pause(below);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        screens.add(new Screen(controller, requestCode, caller));
        controller.setup();
        if (below != null) stop(below);
    }

    private static void pause(Screen screen) {
        if (screen.state.equals("resumed")) {
            screen.controller.pause();
            screen.state = "paused";
        }
    }

    private static void stop(Screen screen) {
        pause(screen);
        if (screen.state.equals("paused")) {
            screen.controller.stop();
            screen.state = "stopped";
        }
    }

    private static void resume(Screen screen) {
        if (screen.state.equals("stopped")) {
            screen.controller.restart();
            screen.state = "paused";
        }
        if (screen.state.equals("paused")) {
            screen.controller.resume();
            screen.state = "resumed";
        }
    }

    private static void destroy(Screen screen) {
        stop(screen);
        screen.controller.destroy();
    }

    /** Opens what the app started, closes what it finished, answers permission requests. */
    private boolean followActivities() {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult started;
        // the started-activity queue is the application's, whichever screen started them
        while (!screens.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(top()).getNextStartedActivity();
            Intent intent = started.intent;
            if (intent.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                    otherApps.add(intent);
                    notes.add("(the app asked another app for: " + intent + ")");
                    continue;
                }
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
            open(intent, started.requestCode, top());
            changed = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            changed = true;
        }
        changed |= followFinished();
        changed |= answerPermissions();
        if (!screens.isEmpty() && !inBackground && shadowOf(top()).isTaskMovedToBack()) {
            inBackground = true;
            stop(screens.get(screens.size() - 1));
            notes.add("(the app has gone to the background)");
            changed = true;
        }
        return changed;
    }

    /**
     * Runs a service the app started, as Android does: it is created on its first start (or
     * after it stopped itself) and each start reaches its onStartCommand.
     */
    private void startService(Intent intent) {
        Class<? extends Service> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            notes.add("(cannot start " + intent.getComponent().getClassName() + ": it is not in the build)");
            return;
        }
        ServiceController<? extends Service> running = null;
        for (ServiceController<? extends Service> controller : services) {
            if (controller.get().getClass() == type && !shadowOf(controller.get()).isStoppedBySelf()) running = controller;
        }
        if (running == null) {
            running = Robolectric.buildService(type, intent).create();
            services.add(running);
        }
        running.withIntent(intent).startCommand(0, ++serviceStarts);
    }

    /** Closes the screens the app finished; the one that started a screen gets its result. */
    private boolean followFinished() {
        boolean changed = false;
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            if (!screen.activity().isFinishing()) continue;
            boolean wasTop = i == screens.size() - 1;
            screens.remove(i);
            pause(screen);
            if (screen.requestCode >= 0 && screen.caller != null && screens.stream().anyMatch(s -> s.activity() == screen.caller)) {
                ShadowActivity shadow = shadowOf(screen.activity());
                shadowOf(screen.caller).callOnActivityResult(screen.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !screens.isEmpty() && !inBackground) {
                Screen below = screens.get(screens.size() - 1);
                if (!below.activity().isFinishing()) resume(below);
            }
            destroy(screen);
            changed = true;
        }
        return changed;
    }

    private boolean answerPermissions() {
        if (screens.isEmpty()) return false;
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == lastPermissionRequest) return false;
        lastPermissionRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        if (grantPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        notes.add("(the app asked for " + String.join(", ", request.requestedPermissions) + ": "
                + (grantPermissions ? "allowed" : "denied") + ")");
        try {
            // the system clears this when it hands the answer back; without it the screen's next request is refused
            Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
            pending.setAccessible(true);
            pending.setBoolean(activity, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    // ----- letting the app run -----

    /**
     * Lets the app run for up to maxMillis, its clock following the real one, and returns once it
     * is quiet: no work due on the main thread within 600 ms, no request in flight and no screen
     * change for 100 ms.
     */
    public void settle(long maxMillis) {
        runUntil(null, maxMillis);
    }

    /** Lets the app run until it is quiet, at most 5 seconds. */
    public void settle() {
        settle(5000);
    }

    /** Runs the app until the condition holds; false if it still does not after maxMillis. */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) {
        long start = System.currentTimeMillis();
        long quietSince = start;
        clockSynced = start;
        while (true) {
            boolean busy = step();
            long now = System.currentTimeMillis();
            if (condition != null ? condition.getAsBoolean() : false) return true;
            if (busy) quietSince = now;
            if (condition == null && now - quietSince > 100) return true;
            if (now - start >= maxMillis) return condition == null;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** One turn: the app clock catches up with real time and due work runs. */
    private boolean step() {
        long now = System.currentTimeMillis();
        long elapsed = Math.max(1, now - clockSynced);
        clockSynced = now;
        boolean busy = dueWork() || requestsInFlight();
        looper.idleFor(Duration.ofMillis(elapsed));
        busy |= followActivities();
        collectToasts();
        return busy;
    }

    /**
     * Whether the main thread has work due within the next 600 ms; the heartbeats that post to it
     * every half second (isHeartbeat) do not count.
     */
    private static boolean dueWork() {
        try {
            Field messages = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            messages.setAccessible(true);
            next.setAccessible(true);
            long now = SystemClock.uptimeMillis() + 600;
            for (Message message = (Message) messages.get(Looper.getMainLooper().getQueue());
                 message != null && message.getWhen() <= now; message = (Message) next.get(message)) {
                Object sender = message.getCallback() != null ? message.getCallback() : message.getTarget();
                if (sender == null || !isHeartbeat(sender.getClass().getName())) return true;
            }
            return false;
        } catch (ReflectiveOperationException e) {
            return !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }

    /** The crash reporter's watchdog and a text field's cursor blink repeat for as long as they run. */
    private static boolean isHeartbeat(String sender) {
        return sender.startsWith("com.tencent.bugly.") || sender.equals("android.widget.Editor$Blink");
    }

    private static boolean requestsInFlight() {
        HttpConfig config = HttpConfig.getInstance();
        return config != null && config.getClient().dispatcher().runningCallsCount() > 0;
    }

    /**
     * Waits (at most 10 s) until the screen shows the text (or a toast since the last tap, typing
     * or back says it), or until the top screen is the named activity (its simple class name),
     * then lets it settle.
     */
    public void waitFor(String textOrScreen) {
        waitFor(textOrScreen, 10000);
    }

    public void waitFor(String textOrScreen, long maxMillis) {
        if (!runUntil(() -> shows(textOrScreen) || name(top()).equals(textOrScreen)
                || toasts.subList(toastsAtAction, toasts.size()).stream().anyMatch(toast -> toast.contains(textOrScreen)), maxMillis)) {
            throw new AssertionError("'" + textOrScreen + "' did not show within " + maxMillis + " ms\n" + screen());
        }
        settle();
    }

    // ----- what a person does -----

    /** Taps a view by id name or text ("x#2": the second match); then lets the app settle. */
    public void tap(String target) {
        tap(target, false);
    }

    public void longTap(String target) {
        tap(target, true);
    }

    private void tap(String target, boolean longPress) {
        toastsAtAction = toasts().size();
        View view = find(target, false);
        if (view == null) {
            throw new AssertionError("no view '" + target + "' on the screen\n" + screen());
        }
        if (!longPress && tapLink((TextView) (view instanceof TextView ? view : null), target)) {
            settle();
            return;
        }
        View clicked = view;
        while (clicked != null) {
            ViewParent parent = clicked.getParent();
            if (parent instanceof AdapterView && !(longPress ? clicked.isLongClickable() : clicked.hasOnClickListeners())) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(clicked);
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, clicked, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(clicked, position, list.getItemIdAtPosition(position));
                }
                break;
            }
            if (longPress ? clicked.isLongClickable() : (clicked.isClickable() || clicked.hasOnClickListeners())) {
                if (longPress) clicked.performLongClick();
                else clicked.performClick();
                break;
            }
            clicked = parent instanceof View ? (View) parent : null;
        }
        if (clicked == null) {
            if (longPress) view.performLongClick();
            else view.performClick();
        }
        settle();
    }

    /** Taps the link (a clickable span) over the target text inside a text, if there is one. */
    private static boolean tapLink(TextView view, String target) {
        if (view == null || !(view.getText() instanceof Spanned)) return false;
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(target);
        if (at < 0) return false;
        ClickableSpan[] links = text.getSpans(at, at + target.length(), ClickableSpan.class);
        if (links.length == 0) return false;
        links[0].onClick(view);
        return true;
    }

    /** Types into a field found by id name or hint (its text is replaced); then lets the app settle. */
    public void type(String field, String text) {
        toastsAtAction = toasts().size();
        View view = find(field, true);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no field '" + field + "' on the screen\n" + screen());
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        settle();
    }

    /** Presses back: the top dialog or popup gets it, else the top screen. */
    public void back() {
        toastsAtAction = toasts().size();
        List<View> roots = windows();
        View root = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        Dialog dialog = root == null ? null : dialogOf(root);
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (root != null && activityOf(root) == null) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (!screens.isEmpty()) {
            top().onBackPressed();
        }
        settle();
    }

    /** Hands the camera stand-in a picture; the camera screen that is open (or opens next) takes it. */
    public void camera(File picture) {
        camera.CameraPicture.set(picture.getAbsolutePath());
        settle();
    }

    // ----- reading the screen -----

    /** Toasts shown since the driver started, oldest first. */
    public List<String> toasts() {
        collectToasts();
        return Collections.unmodifiableList(toasts);
    }

    public String lastToast() {
        collectToasts();
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    private void collectToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toastsSeen; i < shown.size(); i++) {
            toasts.add(toastText(shown.get(i)));
        }
        toastsSeen = shown.size();
    }

    private static String toastText(Toast toast) {
        try {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            Object value = text.get(Shadow.extract(toast));
            if (value != null) return value.toString();
        } catch (ReflectiveOperationException ignored) {
            // falls back to the toast's own view
        }
        View view = toast.getView();
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "(toast)";
    }

    /** Notes on what happened outside the screens since the last call (screens that could not open...). */
    public List<String> takeNotes() {
        List<String> taken = new ArrayList<>(notes);
        notes.clear();
        return taken;
    }

    /** Whether a visible view of the top screen or its windows shows the text (or contains it). */
    public boolean shows(String text) {
        for (View root : topWindows()) {
            if (contains(root, text)) return true;
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The text of the view with this id name (or title bar part) on the top screen or its windows. */
    public String text(String target) {
        View view = find(target, false);
        if (!(view instanceof TextView)) {
            throw new AssertionError("no text view '" + target + "' on the screen\n" + screen());
        }
        return String.valueOf(((TextView) view).getText());
    }

    /** The visible view with this id name or text on the top screen or its windows, or null. */
    public View view(String target) {
        return find(target, false);
    }

    /** The top screen and its windows: each visible view with an id or a text, one a line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (String note : takeNotes()) out.append(note).append('\n');
        if (screens.isEmpty()) {
            return out.append("(the app has closed)\n").toString();
        }
        out.append("== ").append(name(top())).append(inBackground ? " (in the background)" : "").append('\n');
        for (String toast : newToasts()) out.append("  toast: ").append(toast).append('\n');
        for (View root : topWindows()) {
            Activity owner = activityOf(root);
            out.append("  [").append(owner != null ? "screen" : dialogOf(root) != null ? "dialog" : "window").append("]\n");
            print(root, "    ", out);
        }
        return out.toString();
    }

    private int toastsPrinted;

    private List<String> newToasts() {
        collectToasts();
        List<String> fresh = new ArrayList<>(toasts.subList(toastsPrinted, toasts.size()));
        toastsPrinted = toasts.size();
        return fresh;
    }

    private static String name(Activity activity) {
        return activity == null ? "(none)" : activity.getClass().getSimpleName();
    }

    private void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        if (id != null && FRAME_IDS.contains(id)) id = null;
        String text = null;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) text = t.toString().replace('\n', ' ');
            else if (view instanceof EditText && ((EditText) view).getHint() != null) text = "(" + ((EditText) view).getHint() + ")";
        }
        boolean icon = text == null && view instanceof TextView && hasIcon((TextView) view);
        if (id != null || text != null) {
            StringBuilder line = new StringBuilder(indent);
            if (id != null) line.append('#').append(id).append(' ');
            if (view instanceof EditText) line.append("[field] ");
            if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? "[x] " : "[ ] ");
            if (icon) line.append("[icon] ");
            if (text != null) line.append('"').append(text).append('"');
            out.append(line.toString().replaceAll("\\s+$", "")).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent, out);
        }
    }

    /** Ids of the window frame around every screen, left out of the listing. */
    private static final List<String> FRAME_IDS = List.of("content", "action_bar_root", "decor_content_parent");

    private static boolean hasIcon(TextView view) {
        for (Drawable drawable : view.getCompoundDrawablesRelative()) {
            if (drawable != null && drawable.getIntrinsicWidth() > 0) return true;
        }
        return false;
    }

    /** A view's id name; a title bar's parts are title_bar.left, title_bar.title and title_bar.right. */
    private static String idName(View view) {
        if (view.getParent() instanceof TitleBar) {
            TitleBar bar = (TitleBar) view.getParent();
            if (view == bar.getLeftView()) return "title_bar.left";
            if (view == bar.getTitleView()) return "title_bar.title";
            if (view == bar.getRightView()) return "title_bar.right";
        }
        if (view.getId() == View.NO_ID || view.getId() <= 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ----- windows -----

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

    /** The top screen's window and the dialogs and popups above it, bottom to top. */
    private List<View> topWindows() {
        List<View> roots = new ArrayList<>();
        if (screens.isEmpty()) return roots;
        for (View root : windows()) {
            Activity owner = activityOf(root);
            if (owner == null || owner == top()) roots.add(root);
        }
        return roots;
    }

    private Activity activityOf(View root) {
        for (Screen screen : screens) {
            if (screen.activity().getWindow().getDecorView() == root) return screen.activity();
        }
        return null;
    }

    private static Dialog dialogOf(View root) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) return dialog;
        }
        return null;
    }

    /** Finds a view by id name or text (fields also by hint), topmost window first; "x#2" is the second match. */
    private View find(String target, boolean fields) {
        int nth = 1;
        int hash = target.lastIndexOf('#');
        if (hash > 0 && target.substring(hash + 1).matches("\\d+")) {
            nth = Integer.parseInt(target.substring(hash + 1));
            target = target.substring(0, hash);
        }
        List<View> roots = topWindows();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                List<View> found = new ArrayList<>();
                collect(roots.get(i), target, pass == 1, fields, found);
                if (found.size() >= nth) return found.get(nth - 1);
            }
        }
        return null;
    }

    private static void collect(View view, String target, boolean partial, boolean fields, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        boolean match = !partial && target.equals(idName(view));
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

    // ----- pictures -----

    /** Draws the top screen and its windows into a PNG (needs @GraphicsMode(NATIVE) to show pixels). */
    public File screenshot(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : topWindows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            if (activityOf(root) == null && at[0] == 0 && at[1] == 0) {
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
        return file;
    }
}
