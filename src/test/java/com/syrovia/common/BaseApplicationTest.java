package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What BaseApplication.onCreate sets up for every screen: the settings store and the language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    @Test
    public void startUpResolvesTheLanguageFromResources() {
        assertNotNull(BaseApplication.PREFS);
        assertEquals(BaseApplication.Language.SIMPLIFIED_CHINESE, BaseApplication.loadLanguage());
        assertEquals(BaseApplication.Language.SIMPLIFIED_CHINESE, BaseApplication.getLanguage());
        assertEquals("GBK", BaseApplication.getCharsetName());
        // DzCommon_debuggable is a boolean held in a string resource
        assertFalse(BaseApplication.isDebuggableConfig());
    }

    @Test
    public void prefsKeepValuesAndTheirTypesAcrossPutAndGet() {
        PrefsContainer.PrefsStore prefs = BaseApplication.PREFS;
        prefs.putValue("IS_FIRST_START", Boolean.FALSE);
        prefs.putValue("SCAN_PRINT_MODE", 1);
        prefs.putValue("LOGIN_INFO", "{\"name\":\"张三\"}");

        assertEquals(Boolean.FALSE, prefs.getValue("IS_FIRST_START", Boolean.TRUE));
        assertEquals(1, prefs.getValue("SCAN_PRINT_MODE", 0));
        assertEquals("{\"name\":\"张三\"}", prefs.getValue("LOGIN_INFO", ""));

        // the default decides the getter, and a missing key gives the default
        assertEquals(Boolean.TRUE, prefs.getValue("missing", Boolean.TRUE));
        prefs.removeKey("LOGIN_INFO");
        assertEquals("", prefs.getValue("LOGIN_INFO", ""));
    }
}
