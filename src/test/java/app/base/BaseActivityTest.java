package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.syrovia.xuanma.ui.activity.AppTestBase;
import com.syrovia.xuanma.ui.activity.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache.LoginManager2;
import start.AppDriver;

/** An expired session (status 19): the screens' dialog, then a new device login and Home. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends AppTestBase {
    private static final long SESSION_MILLIS = 1500;

    /** Hides AppTestBase's start: this class's server ends a session after SESSION_MILLIS. */
    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer(SESSION_MILLIS);
    }

    @Test
    public void anExpiredSessionShowsTheDialogAndLogsInAgain() throws Exception {
        AppDriver.registerUser("13700137001", "secret", "郑十一");
        app = AppDriver.startAtHome();
        app.logIn("13700137001", "secret");
        String expired = LoginManager2.getInstance().getLoginId();
        app.runUntil(() -> false, SESSION_MILLIS + 500);

        // the profile asks the server for the user with the expired session
        app.tap("title_bar.left");
        app.waitFor("登录已失效，请重新登录");
        app.tap("我知道了");

        app.waitFor("HomeActivity");
        app.top(HomeActivity.class);
        assertEquals("登录", app.text("title_bar.left"));
        assertEquals("", LoginManager2.getInstance().getPhone());
        assertNotEquals(expired, LoginManager2.getInstance().getLoginId());
    }
}
