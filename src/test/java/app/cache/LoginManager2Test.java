package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrovia.xuanma.app.AppApplication;
import com.syrovia.xuanma.http.model.login.LoginBean;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.Server;

/** The device login the app starts with, through the app's own set-up: xuanma.server.url points it at the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class LoginManager2Test {
    private static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new Server(0, 60_000L, line -> { }).start();
        System.setProperty("xuanma.server.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("xuanma.server.url");
        server.stop();
    }

    @Before
    public void forgetLogin() {
        LoginManager2.loginBean = null;
    }

    @Test
    public void deviceLoginIsStoredAndSurvivesARestart() {
        List<String> results = new ArrayList<>();
        LoginManager2.getInstance().ensureLogin(new LoginManager2.LoginCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        });
        long deadline = System.currentTimeMillis() + 10_000;
        while (results.isEmpty()) {
            assertTrue("no login", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of("success"), results);
        LoginBean bean = LoginManager2.getInstance().getLoginBean();
        assertFalse(bean.getLoginID().isEmpty());
        // A device login has no phone, so Home shows the user as not logged in.
        assertEquals("", bean.getPhone());
        // After a restart the login is read back from the preferences.
        LoginManager2.loginBean = null;
        assertEquals(bean.getLoginID(), LoginManager2.getInstance().getLoginId());
        assertEquals(bean.getId(), LoginManager2.getInstance().getUserId());
    }
}
