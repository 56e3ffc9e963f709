package app.barcode.writer;

import android.text.TextUtils;

import com.google.zxing.common.BitMatrix;
import com.syrovia.zxing.BarcodeFormat;

import app.barcode.EncodeSegment;
import app.barcode.GridMatrixEncoder;

import java.util.Map;

/**
 * 网格条码（GridMatrix）的条码写入类。
 */
@SuppressWarnings("JavadocReference")
public class GridMatrixBarcodeWriter extends BarcodeData {

    /**
     * 网格条码层数（版本 1 - 13，0 表示自动）参数的键字符串。<br>
     */
    public static final String LAYERS_KEY = "GRID_MATRIX_LAYERS";

    /**
     * 网格条码纠错等级（1 - 5，0 表示自动）参数的键字符串。<br>
     */
    public static final String ECCLEVEL_KEY = "GRID_MATRIX_ECCLEVEL";

    /**
     * 网格条码输入模式参数的键字符串。<br>
     */
    public static final String INPUTMODE_KEY = "GRID_MATRIX_INPUTMODE";

    /**
     * 默认构造函数。<br>
     */
    public GridMatrixBarcodeWriter() {
        this(null, null);
    }

    /**
     * 构造函数。<br>
     *
     * @param params 编码时所需其它参数的映射表。<br>
     *               参考 {@link #createSegment(String)} 函数的描述。<br>
     */
    public GridMatrixBarcodeWriter(Map<String, Object> params) {
        this(null, params);
    }

    /**
     * 构造函数。<br>
     *
     * @param inputMode 编码时所使用的输入模式，参阅 {@link GridMatrixEncoder.InputMode}。如果为空，将使用默认输入模式。<br>
     */
    public GridMatrixBarcodeWriter(GridMatrixEncoder.InputMode inputMode) {
        this(inputMode, null);
    }

    /**
     * 构造函数。<br>
     *
     * @param inputMode 编码时所使用的输入模式，参阅 {@link GridMatrixEncoder.InputMode}。如果为空，将使用默认输入模式。<br>
     * @param params    编码时所需其它参数的映射表。<br>
     *                  参考 {@link #createSegment(String)} 函数的描述。<br>
     */
    public GridMatrixBarcodeWriter(GridMatrixEncoder.InputMode inputMode, Map<String, Object> params) {
        // The mode is written into the parameter map under INPUTMODE_KEY so createSegment reads it
        // back, replacing any mode the map already held.
        super(params);
        if (inputMode != null) {
            this.params.put(INPUTMODE_KEY, inputMode);
        }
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
            EncodeSegment s = createSegment(contents);
            BitMatrix bits = GridMatrixEncoder.encode(s);
            // The margin is added here, on both sides, from the plain "MARGIN" entry. With w of 18
            // and a margin of 2, the result reports 22.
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
     * 获得编写条码时所需要的编码段。Grid Matrix has no zxing hints: its options stay under the
     * writer's own keys, and the MARGIN parameter is handled by encode.<br>
     * 格式：<br>
     * <ul>
     * <li>层数 - 使用 {@link #LAYERS_KEY}，默认为 0。</li>
     * <li>纠错等级 - 使用 {@link #ECCLEVEL_KEY}，默认为 0。</li>
     * <li>输入模式 - 使用 {@link #INPUTMODE_KEY}，默认使用 {@link GridMatrixEncoder.InputMode#UNICODE_MODE}。</li>
     * </ul>
     */
    public EncodeSegment createSegment(String contents) {
        EncodeSegment s = new EncodeSegment();
        s.text = contents;

        Object o;
        // The layer count and the error-correction level reach the encoder through the segment's
        // offset and length fields. A fixed default applies when a key is absent.
        if ((o = params.get(LAYERS_KEY)) == null) {
            o = 0;
        }
        s.offset = (Integer) o;

        if ((o = params.get(ECCLEVEL_KEY)) == null) {
            o = 0;
        }
        s.length = (Integer) o;

        if ((o = params.get(INPUTMODE_KEY)) == null) {
            o = GridMatrixEncoder.InputMode.UNICODE_MODE;
        }
        s.mode = (GridMatrixEncoder.InputMode) o;
        return s;
    }

    /**
     * 如果 content 为空，则返回默认填充内容；否则返回 content。<br>
     *
     * @param content 条码内容。<br>
     * @return 返回填充后的字符串。<br>
     */
    @Override
    public String fallbackContent(String content) {
        // TextUtils.isEmpty treats null and "" alike. Both become a single space, so the encoder
        // always gets at least one character.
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
        return new EncodeRequest(BarcodeFormat.GRID_MATRIX, fallbackContent(content));
    }

}
