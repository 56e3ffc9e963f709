/*
 * Loads a four-element template, binds a variable, renders it, and saves and reloads it, both
 * through LabelPage directly and through LabelView. Checks on the picture count dark pixels in a
 * box rather than comparing exact pixels, so small font differences don't break them. Each test
 * writes the template again with writeTemplate and loads it fresh.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.editor2.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelPageTest {
    /**
     * A 40 × 30 mm label. The children are in the order Text, Line, Rectangle, Table, and the
     * reload test casts by those indices 0 to 3. The line runs from x 2 to 38, so its width is 36.
     * The table cells are listed row by row, so cell 3 is B2.
     */
    static final String TEMPLATE = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n"
            + "<LPAPI>\n"
            + "  <labelName>测试</labelName>\n"
            + "  <labelWidth>40</labelWidth>\n"
            + "  <labelHeight>30</labelHeight>\n"
            + "  <Page>\n"
            + "    <Text><x>2</x><y>2</y><width>36</width><height>8</height><fontHeight>5</fontHeight>"
            + "<contentType>Excel</contentType><dataColumnName>[name]</dataColumnName></Text>\n"
            + "    <Line><x1>2</x1><y1>12</y1><x2>38</x2><y2>12.5</y2></Line>\n"
            + "    <Rectangle><x>1</x><y>1</y><width>38</width><height>28</height><lineWidth>0.5</lineWidth></Rectangle>\n"
            + "    <Table><x>2</x><y>14</y><width>36</width><height>12</height><rows>2</rows><cols>2</cols>"
            + "<Cells><Text><content>A1</content></Text><Text><content>B1</content></Text>"
            + "<Text><content>A2</content></Text><Text><content>B2</content></Text></Cells></Table>\n"
            + "  </Page>\n"
            + "</LPAPI>\n";

    static String writeTemplate() throws Exception {
        // The same file name every time, so each call overwrites the previous template.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "template.wdfx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(TEMPLATE.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    /**
     * Counts over the half-open box [left, right) × [top, bottom). A pixel counts only when its
     * alpha is above 128 and red, green and blue are each below 100. Black counts, while white and
     * transparent do not.
     */
    static int darkPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 128 && Color.red(p) < 100 && Color.green(p) < 100 && Color.blue(p) < 100) count++;
            }
        }
        return count;
    }

    @Test
    public void templateLoadsTakesVariablesAndRendersForPrint() throws Exception {
        LabelPage page = LabelPage.loadFromPath(writeTemplate(), new LabelViewSettings(false));
        assertNotNull(page);
        // One child for each of the four elements.
        assertEquals(4, page.getChildCount());

        // PrintActivity's calls.
        Map<String, String> values = new HashMap<>();
        values.put("name", "HELLO");
        page.clearDataMap();
        page.setDataMap(values);
        Bitmap bitmap = page.renderBitmap(true);
        // 40 x 30 mm at 203 dpi.
        assertEquals(320, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        // The text box (2..38 mm by 2..10 mm) holds the variable's text.
        int hello = darkPixels(bitmap, 24, 24, 296, 76);
        assertTrue("text drawn: " + hello, hello > 100);

        // ScanPrintActivity's calls: the new value replaces the old one.
        values.put("name", "H");
        page.resetVariables();
        page.putVariables(values);
        int narrow = darkPixels(page.renderBitmap(true), 24, 24, 296, 76);
        // narrow > 0 shows the new value is drawn. Being under half of HELLO's ink shows the old
        // text was replaced and not drawn over.
        assertTrue(narrow > 0 && narrow < hello / 2);
    }

    @Test
    public void labelViewShowsTheLoadedTemplate() throws Exception {
        String path = writeTemplate();
        LabelView view = new LabelView(RuntimeEnvironment.getApplication());
        assertTrue(view.loadLabelFile(path));
        LabelPage page = view.getLabelPage();
        assertEquals(path, page.getFileName());
        assertEquals(4, page.getChildCount());
        Bitmap preview = view.createBitmap(LabelControl.DrawMode.Preview, 0);
        assertEquals(320, preview.getWidth());
        assertEquals(240, preview.getHeight());
        // White label (between the line and the table) with the elements drawn dark on it.
        assertEquals(Color.WHITE, preview.getPixel(160, 104));
        // The band from 11 to 13.5 mm holds the 288-dot-long line and the rectangle's two sides.
        assertTrue(darkPixels(preview, 0, 88, 320, 108) > 500);
    }

    @Test
    public void savedTemplateReloadsWithItsElements() throws Exception {
        LabelPage page = LabelPage.loadFromPath(writeTemplate(), new LabelViewSettings(false));
        String copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy.wdfx").getPath();
        assertTrue(page.saveToFile(copy, false));

        LabelPage reloaded = LabelPage.loadFromPath(copy, new LabelViewSettings(false));
        assertEquals(4, reloaded.getChildCount());
        TextControl2 text = (TextControl2) reloaded.getChild(0);
        assertEquals("[name]", text.getDataColumnName());
        assertEquals(DataTextControl.ContentType.Excel, text.getContentType());
        LineItem line = (LineItem) reloaded.getChild(1);
        // 36 = 38 − 2, the span of the line's x coordinates.
        assertEquals(36, line.getWidth(), 0.01);
        RectangleControl rectangle = (RectangleControl) reloaded.getChild(2);
        assertEquals(28, rectangle.getEffectiveHeight(), 0.01);
        TableControl table = (TableControl) reloaded.getChild(3);
        assertEquals(2, table.getRowCount());
        assertEquals(2, table.getColumnCount());
        assertEquals("B2", ((TextControl2) table.getChild(3)).getContent());
        // Matches the template's labelWidth of 40 mm.
        assertEquals(40, reloaded.getWidth2(), 0.01);
        // The template id has to survive a save and a reload.
        assertEquals(page.getTemplateId(), reloaded.getTemplateId());
    }

    @Test
    public void onlyAStyleSetAwayFromItsDefaultCountsAsModified() throws Exception {
        LabelPage page = LabelPage.loadFromPath(writeTemplate(), new LabelViewSettings(false));
        TextControl text = (TextControl) page.getChild(0);
        // isModifiedOf(FONT_STYLE) and isModified("fontStyle") are used here as the same property.
        assertFalse(text.isModifiedOf(TextControl.FONT_STYLE));

        text.setItalic(true);
        assertTrue(text.isModified("fontStyle"));
        text.setItalic(false);
        // Turning italic off again makes the style unmodified, so the flag follows the value and
        // not whether the setter was called.
        assertFalse(text.isModified("fontStyle"));
    }
}
