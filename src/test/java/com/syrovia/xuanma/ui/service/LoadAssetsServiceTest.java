/*
 * Starts LoadAssetsService under Robolectric and polls until it has stopped itself. It then checks
 * that every path in Constants.WFTypeResMap is a non-empty file and that the template image
 * directory holds exactly as many files. A final copyAssets call is expected to copy zero files.
 */
package com.syrovia.xuanma.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.xuanma.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/** The service puts every hazard pictogram where Constants.WFTypeResMap points the label templates, then stops. */
@RunWith(RobolectricTestRunner.class)
public class LoadAssetsServiceTest {

    @Test
    public void copiesThePictogramsTheTemplatesNameAndStops() throws InterruptedException {
        ServiceController<LoadAssetsService> controller = Robolectric.buildService(LoadAssetsService.class).create().startCommand(0, 1);
        // Waits at most 100 × 50 ms = 5 s for the service to call stopSelf; the assertion after
        // the loop fails if it never does.
        for (int i = 0; i < 100 && !Shadows.shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(Shadows.shadowOf(controller.get()).isStoppedBySelf());
        for (String path : Constants.WFTypeResMap.values()) {
            // The path is the assertion message, so a failure names the file that is missing or
            // empty.
            assertTrue(path, new File(path).length() > 0);
        }
        // Comparing the file count with the map size also catches extra files in the template
        // image directory.
        assertEquals(Constants.WFTypeResMap.size(), new File(Constants.TEMPLATE_IMAGE_PATH).list().length);
        // files already in place are left alone
        assertEquals(0, LoadAssetsService.copyAssets(controller.get()));
    }
}
