/*
 * Exercises FileUtils on real files under a JUnit temporary folder and an activity's external
 * files folder, plus pure string helpers for paths and URLs. The string tests pin down where dots
 * and separators land. The file tests chain writes, reads, listings, copies, moves and deletes, so
 * each step checks the state left by the one before it.
 */
package com.syrovia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The path rules and file helpers the label, cache and history code build on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDownloadedUpdateGoesToTheInstallerAsContentItCanRead() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(activity.getExternalFilesDir("Download"), "update.apk");
        assertTrue(FileUtils.writeString(apk.getPath(), "apk"));

        FileUtils.installApk(activity, apk.getPath());

        // installApk is expected to start an activity whose data URI uses the content scheme;
        // reading the first byte through the content resolver, the 'a' of "apk", shows that the
        // URI resolves to the file just written.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", intent.getData().getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
            assertEquals('a', in.read());
        }
    }

    @Test
    public void pathPartsKeepDotAndSeparator() {
        assertEquals(".wdfx", FileUtils.getExtension("/data/labels/a.b/Label 1.wdfx"));
        // A dot in a folder name is not taken as an extension, so a file name without a dot gives
        // an empty extension.
        assertEquals("", FileUtils.getExtension("/data/labels.d/README"));
        assertEquals("Label 1.wdfx", FileUtils.getFileName("/data/labels/Label 1.wdfx"));
        assertEquals("Label 1", FileUtils.getFileNameWithoutExtension("/data/labels/Label 1.wdfx"));
        // The parent path keeps its trailing separator, and a bare name has an empty parent.
        assertEquals("/data/labels/", FileUtils.getParentPath("/data/labels/Label 1.wdfx"));
        assertEquals("", FileUtils.getParentPath("Label 1.wdfx"));
        // With both flags false the result is lower case without the dot; with both true, the dot
        // and the original case are kept.
        assertEquals("xlsx", FileUtils.extractExtension("/d/Data.XLSX", false, false));
        assertEquals(".XLSX", FileUtils.extractExtension("/d/Data.XLSX", true, true));
    }

    @Test
    public void buildPathReplacesExtensionAndDirectory() {
        // the images folder of a data file, a numbered sibling, a bare id
        assertEquals("/d/book.images", FileUtils.buildPath("/d/book.xlsx", null, ".images"));
        assertEquals("/d/page.1.png", FileUtils.buildPath("/d/page.wdfx", null, ".1.png"));
        // An empty folder and an empty extension drop both, leaving the bare name, while a null
        // folder keeps the file's own folder.
        assertEquals("ABC-123", FileUtils.buildPath("/labels/ABC-123.wdfx", "", ""));
        assertEquals("/other/page.bin", FileUtils.buildPath("/d/page.wdfx", "/other", ".bin"));
    }

    @Test
    public void escapedNamesSurviveTheHashSeparatedHistoryFields() {
        // The name holds a hash and a slash, which would break a hash-separated history field or a
        // path, plus a colon and a percent sign.
        String name = "标签#1/A:B%";
        String escaped = FileUtils.escapeFileName(name);
        assertFalse(escaped.contains("#"));
        assertFalse(escaped.contains("/"));
        assertEquals(name, FileUtils.unescapeFileName(escaped));
    }

    @Test
    public void urlPartsAroundTheLastSlash() {
        String url = "borders/2024/frame.png";
        assertEquals("borders/2024/", FileUtils.getUrlHead(url));
        assertEquals("frame", FileUtils.getUrlBody(url));
        assertEquals(".png", FileUtils.getUrlTail(url));
    }

    @Test
    public void textAndBytesRoundTripAndOverwriteFlag() throws Exception {
        String path = new File(folder.getRoot(), "sub/dir/cache.json").getAbsolutePath();
        // A missing file reads as null, and writeString creates the missing sub/dir folders. A
        // second write replaces the text, while writeString with false leaves an existing file
        // alone and returns false.
        assertNull(FileUtils.readTextFromPath(path));
        assertTrue(FileUtils.writeString(path, "危废 {\"a\":1}"));
        assertEquals("危废 {\"a\":1}", FileUtils.readTextFromPath(path));
        assertTrue(FileUtils.writeString(path, "second"));
        assertEquals("second", FileUtils.readTextFromPath(path));
        assertFalse(FileUtils.writeString(path, "third", false));
        assertEquals("second", FileUtils.readTextFromPath(path));

        // The bytes include 0 and 0xFF, so any text decoding of binary data would break the round
        // trip.
        byte[] bytes = {0, 1, (byte) 0xFF, 42};
        String binary = new File(folder.getRoot(), "image.png_dtmp").getAbsolutePath();
        assertTrue(FileUtils.writeBytes(binary, bytes, true));
        assertArrayEquals(bytes, FileUtils.readBytesFromPath(binary));
        assertEquals(4, FileUtils.getFileSize(binary));
    }

    @Test
    public void listingMatchingCopyingMovingAndDeleting() throws Exception {
        // The trailing separator lets file names be appended directly to the folder path below.
        String dir = FileUtils.ensureTrailingSeparator(folder.getRoot().getAbsolutePath());
        for (String name : new String[]{"page10.wdfx", "page2.wdfx", "page2.1.png", "PAGE2.2.PNG", "other.txt"}) {
            assertTrue(FileUtils.writeString(dir + name, name));
        }
        FileUtils.ensureDirectoryExists(dir + "subfolder");

        // names only, files only, natural order, case ignored
        assertEquals(Arrays.asList("page2.wdfx", "page10.wdfx"), FileUtils.listFilesMatching(dir, "*.wdfx"));
        // "PAGE2.2.PNG" matches because case is ignored, while "page2.wdfx" has only one dot after
        // the stem and so does not match.
        assertEquals(Arrays.asList("page2.1.png", "PAGE2.2.PNG"), FileUtils.listFilesMatching(dir, "page2.*.*"));
        // The empty pattern matches all five files but not the subfolder.
        assertEquals(5, FileUtils.listFilesMatching(dir, "").size());
        // findFirstMatch returns the full path, unlike listFilesMatching, which returns bare
        // names.
        assertEquals(dir + "other.txt", FileUtils.findFirstMatch(dir, "other.*"));

        // Copying with true creates the missing copy folder, while copying onto the now existing
        // target with false returns false.
        assertTrue(FileUtils.copyFileTo(dir + "other.txt", dir + "copy/other.txt", true));
        assertFalse(FileUtils.copyFileTo(dir + "page2.wdfx", dir + "copy/other.txt", false));
        // A move removes the source, which the next line confirms.
        assertTrue(FileUtils.moveFile(dir + "copy/other.txt", dir + "moved.txt"));
        assertFalse(FileUtils.isExistingFilePath(dir + "copy/other.txt"));
        assertEquals("other.txt", FileUtils.readTextFromPath(dir + "moved.txt"));

        // Only the two numbered image files match, so the returned count is 2.
        assertEquals(2, FileUtils.deleteMatchingFiles(dir, "page2.*.*"));
        // The remaining names are in natural order, so page2 comes before page10.
        assertEquals(Arrays.asList("moved.txt", "other.txt", "page2.wdfx", "page10.wdfx"), FileUtils.listFileNames(dir));
        assertTrue(FileUtils.deleteFile(dir + "moved.txt"));
        assertFalse(FileUtils.isExistingFilePath(dir + "moved.txt"));
    }
}
