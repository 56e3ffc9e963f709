package app.barcode.writer;

import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.syrovia.zxing.BarcodeFormat;

import java.util.Map;

/**
 * PDF-417 条码的条码写入类。
 */
@SuppressWarnings("JavadocReference")
public class Pdf417BarcodeWriter extends BarcodeData {

    /**
     * 对应参数 {@link EncodeHintType#MARGIN} 的键字符串。<br>
     */
    public static final String MARGIN_KEY = "PDF417_MARGIN";

    /**
     * 对应参数 {@link EncodeHintType#ERROR_CORRECTION} 的键字符串。<br>
     */
    public static final String ERROR_CORRECTION_KEY = "PDF417_ERROR_CORRECTION";

    /**
     * 对应参数 {@link EncodeHintType#PDF417_COMPACT} 的键字符串。<br>
     */
    public static final String COMPACT_KEY = "PDF417_COMPACT";

    /**
     * 对应参数 {@link EncodeHintType#PDF417_AUTO_ECI} 的键字符串。<br>
     */
    public static final String AUTO_ECI_KEY = "PDF417_AUTO_ECI";

    /**
     * 对应参数 {@link EncodeHintType#PDF417_COMPACTION} 的键字符串。<br>
     */
    public static final String COMPACTION_KEY = "PDF417_COMPACTION";

    /**
     * 对应参数 {@link EncodeHintType#PDF417_DIMENSIONS} 的键字符串。<br>
     */
    public static final String DIMENSIONS_KEY = "PDF417_DIMENSIONS";

    /**
     * 默认构造函数。<br>
     */
    public Pdf417BarcodeWriter() {
        this(null);
    }

    /**
     * 构造函数。<br>
     *
     * @param params 编码时所需其它参数的映射表。
     *               参考 {@link #getHints(String)} 函数的描述。<br>
     */
    public Pdf417BarcodeWriter(Map<String, Object> params) {
        super(params);
    }

    /**
     * 将指定的全文（包括前导字符）按当前条码格式生成条码内容。<br>
     *
     * @param content 条码内容。<br>
     * @param width   条码的最大宽度，单位像素。如果小于等于 0 表示不受此限制。<br>
     * @param height  条码的最大高度，单位像素。如果小于等于 0 表示不受此限制。<br>
     * @return 返回编码结果。<br>
     */
    @Override
    public EncodeResult encode(String content, int width, int height) {
        EncodeRequest request = createRequest(content);
        String contents = request.content;
        try {
            // Unlike the other writers, the width and height limits are also handed to the encoder
            // itself, not only to the result.
            BitMatrix bits = new PDF417Writer().encode(contents, com.google.zxing.BarcodeFormat.PDF_417,
                    width, height, getHints(contents));
            // The reported size pads with the "MARGIN" entry, not with PDF417_MARGIN, which only
            // goes into the hints. With w of 100 and a margin of 5, the result reports 110.
            Integer margin = (Integer) params.get("MARGIN");
            int o = margin == null ? 0 : margin;
            int w = bits.getWidth();
            int h = bits.getHeight();
            return new EncodeResult(request, width, height, w + (o << 1), h + (o << 1), bits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new EncodeResult(request, width, height, 0, 0, null);
    }

    /**
     * 获得编写条码时所需要的参数映射表。<br>
     * 格式：<br>
     * <ul>
     * <li>{@link EncodeHintType#MARGIN} - 使用 {@value MARGIN_KEY}。</li>
     * <li>{@link EncodeHintType#ERROR_CORRECTION} - 使用 {@value ERROR_CORRECTION_KEY}。</li>
     * <li>{@link EncodeHintType#PDF417_COMPACT} - 使用 {@value COMPACT_KEY}，默认为 false。</li>
     * <li>{@link EncodeHintType#PDF417_AUTO_ECI} - 使用 {@value AUTO_ECI_KEY}，默认为 false。</li>
     * <li>{@link EncodeHintType#PDF417_COMPACTION} - 使用 {@value COMPACTION_KEY}，默认使用 {@link Compaction#AUTO}。</li>
     * <li>{@link EncodeHintType#PDF417_DIMENSIONS} - 使用 {@value DIMENSIONS_KEY}，默认范围为 2 - 30 行，2 - 30 列。</li>
     * </ul>
     */
    @Override
    public Map<EncodeHintType, Object> getHints(String contents) {
        Map<EncodeHintType, Object> hints = super.getHints(contents);
        hints.remove(EncodeHintType.MARGIN);

        Object o;
        // These two are copied as they are, with no default. An absent key is left out of the
        // hints.
        if ((o = params.get(MARGIN_KEY)) != null) {
            hints.put(EncodeHintType.MARGIN, o);
        }
        if ((o = params.get(ERROR_CORRECTION_KEY)) != null) {
            hints.put(EncodeHintType.ERROR_CORRECTION, o);
        }
        // The remaining options always get a value: not compact, no automatic ECI, AUTO compaction
        // and the default row and column range.
        if ((o = params.get(COMPACT_KEY)) == null) {
            o = false;
        }
        hints.put(EncodeHintType.PDF417_COMPACT, o);
        if ((o = params.get(AUTO_ECI_KEY)) == null) {
            o = false;
        }
        hints.put(EncodeHintType.PDF417_AUTO_ECI, o);
        if ((o = params.get(COMPACTION_KEY)) == null) {
            o = Compaction.AUTO;
        }
        hints.put(EncodeHintType.PDF417_COMPACTION, o);
        if ((o = params.get(DIMENSIONS_KEY)) == null) {
            o = new Dimensions(2, 30, 2, 30);
        }
        hints.put(EncodeHintType.PDF417_DIMENSIONS, o);
        return hints;
    }

    /**
     * 如果 content 为空，则返回默认填充内容；否则返回 content。<br>
     *
     * @param content 条码内容。<br>
     * @return 返回填充后的字符串。<br>
     */
    @Override
    public String fallbackContent(String content) {
        // Null and empty content both become a single space.
        return TextUtils.isEmpty(content) ? " " : content;
    }

    /**
     * 根据指定的条码内容，创建编码请求。<br>
     *
     * @param content 条码内容。<br>
     * @return 返回编码请求。<br>
     */
    @Override
    public EncodeRequest createRequest(String content) {
        return new EncodeRequest(BarcodeFormat.PDF_417, fallbackContent(content));
    }

}
