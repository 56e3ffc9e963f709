/*
 * Checks how BitmapPackage encodes a bitmap into printer row data: which row compression it uses
 * for given software flags, how a row byte is escaped in run-length output, and how many bytes
 * repeat-row commands take on a model-16 printer. Each test builds its own BitmapPackage from a
 * new FlowControl and a clone of DEFAULT_PRINTER_INFO, so setting flags never touches the shared
 * defaults.
 */
package com.syrovia.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.syrovia.printer.PrinterConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printer.ble.BluetoothUtils;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BitmapPackageTest {

    @Test
    public void rowsUseOnlyTheCompressionTheEncoderHasTablesFor() {
        // the printer claims the 5- and 6-bit run codes and byte run-length rows
        PrinterConnector.PrinterParam printer = PrinterDefaults.DEFAULT_PRINTER_INFO.clone();
        printer.softwareFlags = 0x10 | 0x20 | 0x80;
        Bitmap bitmap = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 120; y++) {
            // Dots step by 2 + y % 5, so 2 to 6 pixels, and the pattern changes from each row to
            // the next over a cycle of five rows.
            for (int x = 0; x < 300; x += 2 + y % 5) bitmap.setPixel(x, y, Color.BLACK);
        }

        BitmapPackage page = new BitmapPackage(new BluetoothUtils.FlowControl(), printer);
        assertTrue(page.print(bitmap, new Bundle()));

        // Even with those flags set, the test requires every 5- and 6-bit pack and delta counter
        // to stay at zero and the rows to go out uncompressed.
        assertEquals(0, page.countPack5 + page.countDelta5 + page.countPack6 + page.countDelta6);
        assertTrue(page.countUncompressed > 0);
    }

    @Test
    public void aRowByteThatLooksLikeARunHeaderIsWrittenAsARunOfOne() {
        BitmapPackage page = new BitmapPackage(new BluetoothUtils.FlowControl(), PrinterDefaults.DEFAULT_PRINTER_INFO.clone());
        byte[] out = new byte[8];
        int length = page.encodeRowRle(new byte[]{(byte) 0xC0, 1}, 2, out);

        // The 0xC0 byte comes out behind a 0xC1 header, then the 1 follows as-is, so two input
        // bytes return a length of 3.
        assertArrayEquals(new byte[]{(byte) 0xC1, (byte) 0xC0, 1}, Arrays.copyOf(out, length));
    }

    @Test
    public void repeatedRowsOnAModel16PrinterTakeThreeBytesACommand() {
        BluetoothUtils.FlowControl spec = new BluetoothUtils.FlowControl();
        spec.model = 16;
        BitmapPackage page = new BitmapPackage(spec, PrinterDefaults.DEFAULT_PRINTER_INFO.clone());
        page.configure(new Bundle());
        // Measured after configure, so only the bytes writeRepeatLines adds are counted.
        int before = page.buffer.getTotalLength();

        // 200 rows: 192 in one command (191 written) and 8 in another (7 written)
        page.writeRepeatLines(200);

        // Two commands of three bytes each give 6.
        assertEquals(6, page.buffer.getTotalLength() - before);
    }
}
