/*
 * Tests OneDimWriter for each one-dimensional format of the label's barcode element. The first
 * test encodes sample values, turns the single-row matrix into a scaled BitArray with quiet zones,
 * and lets the matching zxing OneDReader decode it. The other tests check that content a format
 * cannot hold gives null, and that createRequest computes or replaces ISBN and ITF-14 check
 * digits. The last checks that the Code 2 of 5 variants produce the expected bar and space runs,
 * read back with a local two-out-of-five decoder.
 */
package app.barcode.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.Code93Reader;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.EAN8Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.OneDReader;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.oned.UPCEReader;
import com.syrovia.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-dimensional symbols the label's barcode element offers: each encodes a value, zxing reads
 * the formats it knows back, the app's own Code 2 of 5 symbols follow their symbology's patterns,
 * and the check digits of ISBN and ITF-14 are computed or mended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OneDimWriterTest {

    /**
     * Format, value given, text the label shows, zxing reader and what it reads.
     */
    private static Object[][] readableCases() {
        // The third column is the text after the writer adds check digits or start and stop
        // characters. For example, UPC-A's 11 digits gain check digit 7, and Codabar shows start
        // and stop A around 12345 while the reader returns only the digits. ECODE_39 is read with
        // the reader in full-ASCII mode and without a check digit, so lower case and '$' come back
        // as given.
        return new Object[][]{
                {BarcodeFormat.UPC_A, "69012345678", "690123456787", new UPCAReader(), "690123456787"},
                {BarcodeFormat.UPC_E, "0123456", "01234565", new UPCEReader(), "01234565"},
                {BarcodeFormat.EAN_13, "690123456789", "6901234567892", new EAN13Reader(), "6901234567892"},
                {BarcodeFormat.EAN_8, "6901234", "69012341", new EAN8Reader(), "69012341"},
                {BarcodeFormat.CODE_39, "LABEL-39", "LABEL-39", new Code39Reader(), "LABEL-39"},
                {BarcodeFormat.ITF, "12345678", "12345678", new ITFReader(), "12345678"},
                {BarcodeFormat.CODABAR, "12345", "A12345A", new CodaBarReader(), "12345"},
                {BarcodeFormat.CODE_93, "CODE93", "CODE93", new Code93Reader(), "CODE93"},
                {BarcodeFormat.CODE_128, "Code128-Xm", "Code128-Xm", new Code128Reader(), "Code128-Xm"},
                {BarcodeFormat.ISBN, "978030640615", "9780306406157", new EAN13Reader(), "9780306406157"},
                {BarcodeFormat.ECODE_39, "Ab+c$", "Ab+c$", new Code39Reader(false, true), "Ab+c$"},
                {BarcodeFormat.ITF_14, "1001234567890", "10012345678902", new ITFReader(), "10012345678902"},
        };
    }

    @Test
    public void zxingReadsBackEveryFormatItKnows() throws Exception {
        for (Object[] c : readableCases()) {
            BarcodeFormat format = (BarcodeFormat) c[0];
            // With a requested size of 0 by 0, the test expects the result's width to equal the
            // module count and its height to be 1.
            EncodeResult result = new OneDimWriter(format, null).encode((String) c[1], 0, 0);
            assertNotNull(format.name(), result);
            assertEquals(format.name(), c[2], result.request.text);
            assertEquals(format.name(), result.matrix.getWidth(), result.width);
            assertEquals(format.name(), 1, result.height);
            // The row is decoded as row number 0 with no hints.
            String read = ((OneDReader) c[3]).decodeRow(0, toRow(result.matrix), null).getText();
            assertEquals(format.name(), c[4], read);
        }
    }

    @Test
    public void contentAFormatCannotHoldGivesNoResult() {
        // Code 128 cannot hold these Chinese characters and Matrix 2 of 5 takes only digits, so
        // both writers must return null rather than a symbol.
        assertNull(new OneDimWriter(BarcodeFormat.CODE_128, null).encode("条码", 0, 0));
        assertNull(new OneDimWriter(BarcodeFormat.MATRIX_25, null).encode("12A4", 0, 0));
    }

    @Test
    public void checkDigitsOfIsbnAndItf14AreAddedOrMended() {
        OneDimWriter isbn = new OneDimWriter(BarcodeFormat.ISBN, null);
        // The hyphens are dropped and the check digit is computed: the weights 1, 3, 1, 3… over
        // 978030640615 sum to 93, and 10 − 3 = 7.
        assertEquals("9780306406157", isbn.createRequest("978-0-306-40615").text);
        // ISBN-10: 978 in front, its own check digit replaced.
        assertEquals("9780306406157", isbn.createRequest("0-306-40615-2").text);
        BarcodeData.EncodeRequest wrong = isbn.createRequest("9780306406150");
        // A wrong final digit is replaced, and corrected records that the text was changed.
        assertEquals("9780306406157", wrong.text);
        assertTrue(wrong.corrected);

        OneDimWriter itf14 = new OneDimWriter(BarcodeFormat.ITF_14, null);
        // The given last digit 9 is replaced. Weights 3, 1, 3… taken from the right over
        // 1001234567890 sum to 88, so the check digit is 2.
        assertEquals("10012345678902", itf14.createRequest("10012345678909").text);
        // Short numbers are filled with zeros on the left to 13 digits before the check digit.
        assertEquals("00000000123457", itf14.createRequest("12345").text);
    }

    @Test
    public void codeTwoOfFiveSymbolsFollowTheirPatterns() {
        // All ten digits are encoded, so every digit pattern is checked once.
        String digits = "0123456789";
        // Start and stop runs (module widths, bar first) of each symbology, and whether a digit is
        // five bars (Industrial) or bar-space-bar-space-bar (Matrix, Data Logic).
        Object[][] cases = {
                {BarcodeFormat.CHINA_POST, new int[]{1, 1, 1, 1}, new int[]{3, 1, 1}, false},
                {BarcodeFormat.MATRIX_25, new int[]{4, 1, 1, 1, 1, 1}, new int[]{4, 1, 1, 1, 1}, false},
                {BarcodeFormat.INDUSTRIAL_25, new int[]{3, 1, 3, 1, 1, 1}, new int[]{3, 1, 1, 1, 3}, true},
        };
        for (Object[] c : cases) {
            BarcodeFormat format = (BarcodeFormat) c[0];
            int[] start = (int[]) c[1];
            int[] stop = (int[]) c[2];
            boolean barsOnly = (Boolean) c[3];
            EncodeResult result = new OneDimWriter(format, null).encode(digits, 0, 0);
            assertEquals(format.name(), digits, result.request.text);
            int[] runs = runs(result.matrix);
            // An Industrial digit is five bars, each followed by a narrow space, which makes 10
            // runs. The other variants use five alternating elements plus one narrow gap, which
            // makes 6 runs.
            int perDigit = barsOnly ? 10 : 6;
            // For Matrix 2 of 5 this is 6 + 10 × 6 + 5 = 71 runs.
            assertEquals(format.name(), start.length + digits.length() * perDigit + stop.length, runs.length);
            assertArrayEquals(format.name(), start, copy(runs, 0, start.length));
            assertArrayEquals(format.name(), stop, copy(runs, runs.length - stop.length, stop.length));
            StringBuilder read = new StringBuilder();
            for (int d = 0; d < digits.length(); d++) {
                int at = start.length + d * perDigit;
                int[] elements = new int[5];
                for (int e = 0; e < 5; e++) {
                    // For Industrial, only the bars at even offsets carry the digit; the run at
                    // each odd offset must be a narrow space.
                    elements[e] = runs[at + (barsOnly ? 2 * e : e)];
                    if (barsOnly) {
                        assertEquals(format.name(), 1, runs[at + 2 * e + 1]);
                    }
                }
                if (!barsOnly) {
                    // The sixth run of each digit is the narrow gap before the next digit.
                    assertEquals(format.name(), 1, runs[at + 5]);
                }
                read.append(twoOfFiveDigit(elements));
            }
            assertEquals(format.name(), digits, read.toString());
        }
    }

    /**
     * A digit of two-out-of-five: exactly two of five elements are wide (3 modules), the first four
     * weighted 1, 2, 4, 7 and the fifth parity; 4 + 7 stands for 0.
     */
    private static int twoOfFiveDigit(int[] elements) {
        // The fifth element weighs 0: it only brings the count of wide elements up to two.
        int[] weights = {1, 2, 4, 7, 0};
        int wide = 0, value = 0;
        for (int i = 0; i < 5; i++) {
            assertTrue(elements[i] == 1 || elements[i] == 3);
            if (elements[i] == 3) {
                wide++;
                value += weights[i];
            }
        }
        assertEquals(2, wide);
        // Any sum other than 11 is the digit itself; for example, wide second and fourth elements
        // give 2 + 7 = 9.
        return value == 11 ? 0 : value;
    }

    /**
     * The symbol's single row with a quiet zone of 10 modules each side, each module 3 pixels.
     */
    private static BitArray toRow(BitMatrix matrix) {
        int quiet = 10, scale = 3;
        // Each module becomes 3 bits, with 30 light bits on each side. A 95-module EAN-13, for
        // example, gives (95 + 20) × 3 = 345 bits.
        BitArray row = new BitArray((matrix.getWidth() + 2 * quiet) * scale);
        for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, 0)) {
                row.setRange((quiet + x) * scale, (quiet + x + 1) * scale);
            }
        }
        return row;
    }

    private static int[] runs(BitMatrix matrix) {
        List<Integer> runs = new ArrayList<>();
        // Counting starts with dark, so a symbol that opened with a light module would give a
        // first run of 0.
        boolean color = true;
        int length = 0;
        for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, 0) == color) {
                length++;
            } else {
                // A change of colour closes the current run and starts the next at length 1.
                runs.add(length);
                color = !color;
                length = 1;
            }
        }
        // The last run has no colour change after it, so it is added once the loop ends.
        runs.add(length);
        int[] result = new int[runs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = runs.get(i);
        }
        return result;
    }

    private static int[] copy(int[] a, int from, int length) {
        int[] result = new int[length];
        System.arraycopy(a, from, result, 0, length);
        return result;
    }
}
