package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import app.barcode.writer.EncodeResult;
import app.barcode.writer.GridMatrixBarcodeWriter;

/**
 * Grid Matrix through its writer: the symbol is square, 6 × (2V + 1) modules for the version that
 * holds the data, macromodule frames alternate dark and light, and the data stream reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GridMatrixEncoderTest {

    @Test
    public void symbolSizeFollowsTheVersion() {
        // A short text fits version 1 (18 modules); a given version (3) is kept; a long text
        // grows the symbol.
        assertEquals(18, encode("HW-01", null).matrix.getWidth());
        Map<String, Object> params = new HashMap<>();
        params.put(GridMatrixBarcodeWriter.LAYERS_KEY, 3);
        params.put("MARGIN", 2);
        EncodeResult fixed = encode("HW-01", params);
        assertEquals(42, fixed.matrix.getWidth());
        assertEquals(46, fixed.width);

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            longText.append("危险废物").append(i);
        }
        BitMatrix big = encode(longText.toString(), null).matrix;
        assertEquals(big.getWidth(), big.getHeight());
        assertEquals(6, big.getWidth() % 12);
        assertTrue(big.getWidth() > 42);

        // Frames: the top-left macromodule is dark all round, its right neighbour has no frame.
        BitMatrix small = encode("HW-01", null).matrix;
        for (int i = 0; i < 6; i++) {
            assertTrue(small.get(i, 0) && small.get(i, 5) && small.get(0, i) && small.get(5, i));
            assertFalse(small.get(6 + i, 0) || small.get(6, i) || small.get(11, i));
        }

        // More than version 13 holds gives no symbol.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            tooLong.append("危险");
        }
        assertNull(encode(tooLong.toString(), null).matrix);
    }

    @Test
    public void dataStreamReadsBack() throws Exception {
        String text = "危废 HW-08 批号2024\r\n废矿物油";
        EncodeContext context = GridMatrixEncoder.encodeData(text, GridMatrixEncoder.InputMode.UNICODE_MODE);
        assertEquals(0, context.bitLength % 7);
        assertEquals(text, context.toString());
    }

    private static EncodeResult encode(String text, Map<String, Object> params) {
        return new GridMatrixBarcodeWriter(params).encode(text, 0, 0);
    }
}
