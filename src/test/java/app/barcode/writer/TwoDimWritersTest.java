/*
 * Both tests write codes with the 2D writers and read each matrix back with zxing's readers. Each
 * writer gets a parameter map keyed by the strings the label's element passes. The helper decode
 * turns a BitMatrix into a scaled ARGB picture with a white border, because the readers take an
 * image, not a matrix. The second test covers PDF417 and both Data Matrix shapes.
 */
package app.barcode.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import barcode.DataMatrixBarcodeWriter;

/**
 * QR code, PDF417 and Data Matrix written with the parameters the label's 2D element passes decode
 * back with zxing, Chinese text included; the QR code carries the error correction level asked
 * for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TwoDimWritersTest {

    /**
     * Shared by both tests; the Data Matrix rectangle case uses only its ASCII tail.
     */
    private static final String TEXT = "危废标签 HW-2024-0012";

    @Test
    public void qrCodeKeepsItsLevelAndQuietZone() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("ERROR_CORRECTION", ErrorCorrectionLevel.H);
        params.put("MARGIN", 2);
        EncodeResult result = new QrCodeBarcodeWriter(null, params).encode(TEXT, 0, 0);
        assertNotNull(result.matrix);
        // Size in modules, quiet zone of 2 included on each side.
        assertEquals(result.matrix.getWidth(), result.width);
        // QR symbols grow by 4 modules per version from 21, so the width minus the two 2-module
        // margins minus 21 is a multiple of 4; version 2 gives 25 + 4 = 29, and 29 - 4 - 21 = 4.
        assertEquals(0, (result.width - 4 - 21) % 4);
        // Quiet 0, since the matrix already holds the 2-module margin.
        Result read = decode(new QRCodeReader(), result.matrix, 0);
        assertEquals(TEXT, read.getText());
        assertEquals("H", read.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
    }

    @Test
    public void pdf417AndDataMatrixDecode() throws Exception {
        Map<String, Object> pdf = new HashMap<>();
        pdf.put("PDF417_MARGIN", 0);
        // zxing's Dimensions take minimum columns, maximum columns, minimum rows and maximum rows,
        // here 2 to 30 each.
        pdf.put("PDF417_ERROR_CORRECTION", 2);
        pdf.put("PDF417_DIMENSIONS", new Dimensions(2, 30, 2, 30));
        EncodeResult pdfResult = new Pdf417BarcodeWriter(pdf).encode(TEXT, 0, 0);
        // The writer was given margin 0, so decode adds a 30-module white border around the
        // symbol.
        assertEquals(TEXT, decode(new PDF417Reader(), pdfResult.matrix, 30).getText());

        // (zxing's compact Data Matrix encoder cannot fit this Chinese text in a rectangle.)
        Object[][] shapes = {{SymbolShapeHint.FORCE_SQUARE, TEXT}, {SymbolShapeHint.FORCE_RECTANGLE, "HW-2024-0012"}};
        for (Object[] c : shapes) {
            Map<String, Object> dm = new HashMap<>();
            dm.put("DATA_MATRIX_SHAPE", c[0]);
            BitMatrix matrix = new DataMatrixBarcodeWriter(null, dm).encode((String) c[1], 0, 0).matrix;
            // A square hint must give equal sides; a rectangle hint must not.
            assertEquals(c[0] == SymbolShapeHint.FORCE_SQUARE, matrix.getWidth() == matrix.getHeight());
            assertEquals(c[1], decode(new DataMatrixReader(), matrix, 2).getText());
        }
    }

    /**
     * Reads matrix as a picture: each module 4 pixels, a white border of quiet modules.
     */
    private static Result decode(Reader reader, BitMatrix matrix, int quiet) throws Exception {
        int scale = 4;
        int width = (matrix.getWidth() + 2 * quiet) * scale;
        int height = (matrix.getHeight() + 2 * quiet) * scale;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each pixel maps back to a module; with quiet 2 and scale 4, pixel x = 9 gives 9
                // / 4 - 2 = 0, the first module column, while pixels below 8 fall in the border.
                int mx = x / scale - quiet, my = y / scale - quiet;
                // Pixels outside the matrix bounds stay white, which draws the quiet border.
                boolean set = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                pixels[y * width + x] = set ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, true);
        return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
    }
}
