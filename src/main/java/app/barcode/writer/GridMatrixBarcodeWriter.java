package app.barcode.writer;

import android.text.TextUtils;

import com.syrovia.zxing.h_2;

import app.barcode.EncodeSegment;
import app.barcode.GridMatrixEncoder;
import h6.b_2;

import java.util.Map;

/**
 * 网格条码（GridMatrix）的条码写入类。
 */
@SuppressWarnings("JavadocReference")
public class GridMatrixBarcodeWriter extends BarcodeData {

    /**
     * 对应参数 {@link h_2#GRID_MATRIX_LAYERS} 的键字符串。<br>
     */
    public static final String LAYERS_KEY = "GRID_MATRIX_LAYERS";

    /**
     * 对应参数 {@link h_2#GRID_MATRIX_ECCLEVEL} 的键字符串。<br>
     */
    public static final String ECCLEVEL_KEY = "GRID_MATRIX_ECCLEVEL";

    /**
     * 对应参数 {@link h_2#GRID_MATRIX_INPUTMODE} 的键字符串。<br>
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
     *               参考 {@link #getHints(String)} 函数的描述。<br>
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
     *                  参考 {@link #getHints(String)} 函数的描述。<br>
     */
    public GridMatrixBarcodeWriter(GridMatrixEncoder.InputMode inputMode, Map<String, Object> params) {
        // The mode is written into the caller's map under INPUTMODE_KEY so getHints reads it back.
        // It is stored only when both the map and the mode are non-null, and it replaces any mode
        // the map already held.
        super(params);
        if (params != null && inputMode != null) {
            params.put(INPUTMODE_KEY, inputMode);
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
            Map<h_2, Object> hints = getHints(contents);
            EncodeSegment s = new EncodeSegment();
            s.text = contents;
            // The layer count and the error-correction level reach the encoder through the
            // segment's offset and length fields. getHints always puts both, defaulting to 0, so
            // these casts never see a missing entry.
            s.offset = (Integer) hints.get(h_2.GRID_MATRIX_LAYERS);
            s.length = (Integer) hints.get(h_2.GRID_MATRIX_ECCLEVEL);
            s.mode = (GridMatrixEncoder.InputMode) hints.get(h_2.GRID_MATRIX_INPUTMODE);
            b_2 bits = GridMatrixEncoder.encode(s);
            // The margin is added here, on both sides, from the plain "MARGIN" entry. With w of 18
            // and a margin of 2, the result reports 22.
            Integer margin = (Integer) params.get("MARGIN");
            int o = margin == null ? 0 : margin;
            int w = bits.a;
            int h = bits.b;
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
     * <li>{@link h_2#GRID_MATRIX_LAYERS} - 使用 {@link #LAYERS_KEY}，默认为 0。</li>
     * <li>{@link h_2#GRID_MATRIX_ECCLEVEL} - 使用 {@link #ECCLEVEL_KEY}，默认为 0。</li>
     * <li>{@link h_2#GRID_MATRIX_INPUTMODE} - 使用 {@link #INPUTMODE_KEY}，默认使用 {@link GridMatrixEncoder.InputMode#UNICODE_MODE}。</li>
     * </ul>
     */
    @Override
    public Map<h_2, Object> getHints(String contents) {
        Map<h_2, Object> hints = super.getHints(contents);
        // 不支持参数 MARGIN，由函数 encode 自行处理。
        hints.remove("MARGIN");

        Object o;
        // Each option is read under its string key and copied to the matching hint. A fixed
        // default applies when the key is absent, so encode can rely on every entry being present.
        if ((o = params.get(LAYERS_KEY)) == null) {
            o = 0;
        }
        hints.put(h_2.GRID_MATRIX_LAYERS, o);

        if ((o = params.get(ECCLEVEL_KEY)) == null) {
            o = 0;
        }
        hints.put(h_2.GRID_MATRIX_ECCLEVEL, o);

        if ((o = params.get(INPUTMODE_KEY)) == null) {
            o = GridMatrixEncoder.InputMode.UNICODE_MODE;
        }
        hints.put(h_2.GRID_MATRIX_INPUTMODE, o);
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
        return new EncodeRequest(com.syrovia.zxing.a_2.GRID_MATRIX, fallbackContent(content));
    }

}
