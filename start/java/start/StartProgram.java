/*
 * Runs the app under Robolectric as a single JUnit test that a person drives with text commands
 * from standard input. main sets a system property naming the printed-pages folder, sends
 * System.out and System.err to a log file, then runs this class through JUnitCore. The class hooks
 * start the AppDriver server before the test and stop it after. The test launches the app, prints
 * its screen, and passes each input line to command, which calls the matching AppDriver method and
 * usually reprints the screen.
 */
package start;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The start program: runs the app under Robolectric from its launcher activity, through its
 * application class, with the server and printer stand-ins on this machine, and reads commands
 * from standard input so that a person can use every screen (AppDriver does the work). `help`
 * lists the commands. Run it with build/start.sh; it is not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /**
     * Printed for help and again after any unknown command.
     */
    static final String HELP = String.join("\n",
            "commands:",
            "  screen                 show the current screen: its windows, visible texts and ids",
            "  tap <id|text>[#n]      tap a view by id or by its text (the n-th match, from 1);",
            "                         title_bar.left, title_bar.title, title_bar.right are a title bar's parts",
            "  longtap <id|text>[#n]  long-press a view",
            "  type <id|hint> <text>  type into a field (replaces its text)",
            "  back                   press back",
            "  camera <picture file>  hand the camera a picture (PNG or JPEG)",
            "  shot <file.png>        take a screenshot",
            "  wait [seconds]         let the app run (default 2 s)",
            "  sms                    show the verification codes the server has sent",
            "  quit                   stop");

    /** Standard output as the program started with it; the app's own logging goes to a file. */
    static final PrintStream OUT = new PrintStream(new FileOutputStream(java.io.FileDescriptor.out), true, StandardCharsets.UTF_8);

    public static void main(String[] args) throws Exception {
        // The default folder is relative to the working directory; making it absolute puts a full
        // path into the property.
        File printerFolder = new File(args.length > 0 ? args[0] : "target/printed").getAbsoluteFile();
        printerFolder.mkdirs();
        System.setProperty(printer.LabelPrinter.PAGES_PROPERTY, printerFolder.getPath());
        File log = new File("target/start.log").getAbsoluteFile();
        // From here on, System.out and System.err both go to the log. OUT is unaffected because it
        // was opened on the process's standard output descriptor when the class loaded.
        System.setErr(new PrintStream(new FileOutputStream(log), true, StandardCharsets.UTF_8));
        System.setOut(System.err);
        System.setProperty("xuanma.driver.echoServer", "true");
        OUT.println("the app's log goes to " + log + "; printed label pages go to " + printerFolder);
        // Running through JUnitCore applies the runner, qualifiers and graphics mode declared on
        // the class; failure traces go to OUT because standard error now goes to the log.
        Result result = new JUnitCore().run(StartProgram.class);
        for (Failure failure : result.getFailures()) {
            OUT.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        OUT.println("server stand-in on " + AppDriver.startServer().getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    private AppDriver app;

    @Test
    public void run() throws Exception {
        app = AppDriver.launch();
        OUT.print(app.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        OUT.print("> ");
        // The loop's update step prints the prompt after every line, blank ones included.
        for (String line; (line = in.readLine()) != null; OUT.print("> ")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // Echoes the command, so input piped in from a file still shows in the transcript.
            OUT.println(line);
            if (line.equals("quit")) break;
            try {
                command(line);
            } catch (RuntimeException | AssertionError e) {
                OUT.println("error: " + e.getMessage());
            }
            // Once the app is closed or in the background, its last screen is shown and no more
            // input is read.
            if (app.closed() || app.inBackground()) {
                OUT.print(app.screen());
                break;
            }
        }
        app.close();
    }

    private void command(String line) throws Exception {
        // The command and its argument split at the first run of whitespace, so "tap  Save all"
        // gives "tap" and "Save all".
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "help":
                OUT.println(HELP);
                return;
            case "screen":
                break;
            case "tap":
                app.tap(arg);
                break;
            case "longtap":
                app.longTap(arg);
                break;
            case "type": {
                // "type name John Smith" types "John Smith" into "name"; with no text after the
                // target, the field gets an empty string.
                String[] target = arg.split("\\s+", 2);
                app.type(target[0], target.length > 1 ? target[1] : "");
                break;
            }
            case "back":
                app.back();
                break;
            case "camera": {
                File picture = new File(arg);
                // The file is checked first, and nothing is reprinted when it is missing.
                if (!picture.isFile()) {
                    OUT.println("no picture file " + picture);
                    return;
                }
                app.camera(picture);
                break;
            }
            case "shot":
                OUT.println("screenshot " + app.screenshot(new File(arg.isEmpty() ? "screen.png" : arg)).getAbsolutePath());
                return;
            case "wait":
                // Seconds become milliseconds, so "1.5" waits 1500; a non-number throws
                // NumberFormatException, which run catches and reports.
                app.settle(arg.isEmpty() ? 2000 : (long) (Double.parseDouble(arg) * 1000));
                break;
            case "sms":
                for (String entry : AppDriver.serverLog()) {
                    if (entry.contains("SMS to")) OUT.println(entry);
                }
                return;
            default:
                OUT.println("unknown command; " + HELP);
                return;
        }
        // Reached by every case that breaks out of the switch; "screen" does nothing else but
        // reach this line.
        OUT.print(app.screen());
    }
}
