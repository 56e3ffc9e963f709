/*
 * Encodes text as a Data Matrix symbol through zxing. createRequest puts a space in place of empty
 * content, and getHints adapts the base hints: it sets the shape, drops the margin, and turns on
 * compact mode when there is a charset. encode returns the module matrix, with a size padded by
 * the MARGIN parameter.
 */
package barcode;

import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.syrovia.zxing.BarcodeFormat;

import java.util.Map;

import app.barcode.writer.BarcodeData;
import app.barcode.writer.EncodeResult;

/**
 * Data Matrix 条码的写入类（zxing 的 DataMatrixWriter）。<br>
 */
public class DataMatrixBarcodeWriter extends BarcodeData {

    /**
     * 对应参数 {@link EncodeHintType#DATA_MATRIX_SHAPE} 的键字符串。<br>
     */
    public static final String SHAPE_KEY = "DATA_MATRIX_SHAPE";

    /**
     * 条码形状参数。<br>
     */
    public final SymbolShapeHint shape;

    /**
     * 构造函数。<br>
     *
     * @param shape  条码形状。如果为空，将从 {@link #params} 中获取，默认不限形状。<br>
     * @param params 编码时所需其它参数的映射表。<br>
     */
    public DataMatrixBarcodeWriter(SymbolShapeHint shape, Map<String, Object> params) {
        super(params);
        // An explicit shape wins; the params entry is used only if it is a SymbolShapeHint,
        // otherwise FORCE_NONE.
        if (shape == null && this.params.get(SHAPE_KEY) instanceof SymbolShapeHint) {
            shape = (SymbolShapeHint) this.params.get(SHAPE_KEY);
        }
        this.shape = shape == null ? SymbolShapeHint.FORCE_NONE : shape;
    }

    /**
     * 将条码内容编码成点阵，每个模块一个点，不含空白区；结果的尺寸包括 "MARGIN" 参数给出的空白区。<br>
     */
    @Override
    public EncodeResult encode(String content, int width, int height) {
        EncodeRequest request = createRequest(content);
        String contents = request.content;
        try {
            // A width and height of 0 make zxing return the bare matrix, one bit per module; the
            // requested width and height only pass through to the result.
            BitMatrix bits = new DataMatrixWriter().encode(contents, com.google.zxing.BarcodeFormat.DATA_MATRIX,
                    0, 0, getHints(contents));
            Integer margin = (Integer) params.get("MARGIN");
            int o = margin == null ? 0 : margin;
            // Example: a 14x14 matrix with MARGIN 2 reports 18x18, because o << 1 adds the margin
            // on both sides.
            return new EncodeResult(request, width, height, bits.getWidth() + (o << 1), bits.getHeight() + (o << 1), bits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any encoding failure gives a result with zero size and no matrix.
        return new EncodeResult(request, width, height, 0, 0, null);
    }

    /**
     * 获得编写条码时所需要的参数映射表：形状取 {@link #shape}；内容需要字符集时使用紧凑编码，
     * 因为 zxing 只在紧凑编码中使用字符集。<br>
     */
    @Override
    public Map<EncodeHintType, Object> getHints(String contents) {
        Map<EncodeHintType, Object> hints = super.getHints(contents);
        // zxing gets no margin; encode adds MARGIN to the reported size itself.
        hints.remove(EncodeHintType.MARGIN);
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, shape);
        if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
            hints.put(EncodeHintType.DATA_MATRIX_COMPACT, true);
        }
        return hints;
    }

    @Override
    public String fallbackContent(String content) {
        // zxing rejects empty contents, so null or empty becomes a single space.
        return TextUtils.isEmpty(content) ? " " : content;
    }

    @Override
    public EncodeRequest createRequest(String content) {
        return new EncodeRequest(BarcodeFormat.DATA_MATRIX, fallbackContent(content));
    }
}
