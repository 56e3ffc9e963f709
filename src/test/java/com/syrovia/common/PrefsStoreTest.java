package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings store every screen reads through BaseApplication.PREFS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsStoreTest {

    @Test
    public void valuesKeepTheirTypeAcrossPutAndGet() {
        PrefsContainer.PrefsStore store = new PrefsContainer.PrefsStore(RuntimeEnvironment.getApplication());
        store.putValue("flag", Boolean.FALSE);
        store.putValue("count", 7);
        store.putValue("name", "abc");
        assertEquals(Boolean.FALSE, store.getValue("flag", Boolean.TRUE));
        assertEquals(7, store.getValue("count", 0));
        assertEquals("abc", store.getValue("name", ""));
        // the default decides the getter, and a missing key gives the default
        assertEquals(Boolean.TRUE, store.getValue("missing", Boolean.TRUE));
        store.removeKey("name");
        assertFalse(store.contains("name"));
    }
}
