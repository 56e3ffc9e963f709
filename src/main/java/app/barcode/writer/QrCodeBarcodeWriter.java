package app.barcode.writer;

import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.syrovia.common.BoolValue;
import com.syrovia.zxing.BarcodeFormat;

import java.util.Map;

/**
 * QR-Code 条码的写入类。
 */
@SuppressWarnings("JavadocReference")
public class QrCodeBarcodeWriter extends BarcodeData {

    /**
     * 对应参数 {@link EncodeHintType#QR_VERSION} 的键字符串。<br>
     */
    public static final String VERSION_KEY = "QRCODE_VERSION";

    /**
     * 对应参数 {@link EncodeHintType#ERROR_CORRECTION} 的键字符串。<br>
     */
    public static final String ERROR_CORRECTION_KEY = "ERROR_CORRECTION";

    /**
     * 对应参数 {@link EncodeHintType#QR_COMPACT} 的键字符串。<br>
     */
    public static final String ENCODING_SEGMENT_KEY = "ENCODING_SEGMENT";

    /**
     * 条码内容的纠错等级参数。<br>
     */
    public final ErrorCorrectionLevel errorCorrectionLevel;

    /**
     * 条码内容是否分段编码的参数。<br>
     */
    public final boolean encodingSegment;

    /**
     * 默认构造函数。<br>
     */
    public QrCodeBarcodeWriter() {
        this(null, null);
    }

    /**
     * 构造函数。<br>
     *
     * @param errorCorrectionLevel 编码时的纠错等级。如果为空，将从 {@link #params} 中获取。<br>
     */
    public QrCodeBarcodeWriter(ErrorCorrectionLevel errorCorrectionLevel) {
        this(errorCorrectionLevel, null);
    }

    /**
     * 构造函数。<br>
     *
     * @param params 编码时所需其它参数的映射表。
     *               参考 {@link #getHints(String)} 函数的描述。<br>
     */
    public QrCodeBarcodeWriter(Map<String, Object> params) {
        this(null, params);
    }

    /**
     * 构造函数。<br>
     *
     * @param errorCorrectionLevel 编码时的纠错等级。如果为空，将从 {@link #params} 中获取。<br>
     * @param params               编码时所需其它参数的映射表。
     *                             参考 {@link #getHints(String)} 函数的描述。<br>
     */
    public QrCodeBarcodeWriter(ErrorCorrectionLevel errorCorrectionLevel, Map<String, Object> params) {
        super(params);
        // The level is chosen in this order: the explicit argument, then a level object in params,
        // then an Integer used as an index into the level values, and finally L. An Integer
        // outside that range throws from the constructor.
        if (errorCorrectionLevel == null && params != null) {
            Object o = params.get(ERROR_CORRECTION_KEY);
            if (o instanceof ErrorCorrectionLevel) {
                errorCorrectionLevel = (ErrorCorrectionLevel) o;
            } else if (o instanceof Integer) {
                errorCorrectionLevel = ErrorCorrectionLevel.values()[(int) o];
            }
        }
        this.errorCorrectionLevel = errorCorrectionLevel == null ? ErrorCorrectionLevel.L : errorCorrectionLevel;
        BoolValue segment;
        if (params != null) {
            // When no BoolValue results, segmented encoding stays off.
            segment = BoolValue.fromObject(params.get(ENCODING_SEGMENT_KEY));
        } else {
            segment = null;
        }
        this.encodingSegment = segment == null ? false : segment.value;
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
        String encode = request.content;
        try {
            QRCode code = Encoder.encode(encode, errorCorrectionLevel, getHints(encode));
            // A null code from the encoder is reported as an empty result rather than thrown.
            if (code == null) {
                return new EncodeResult(request, width, height, 0, 0, null);
            }

            Integer margin = (Integer) params.get("MARGIN");
            int o = margin == null ? 0 : margin;
            ByteMatrix e = code.getMatrix();
            int w = e.getWidth();
            int h = e.getHeight();
            // The margin is counted in modules here, before scaling. If the padded matrix already
            // exceeds a positive width or height limit, the result carries the needed size with
            // null bits, so the caller can see how much room is required.
            int w0 = w + (o << 1), h0 = h + (o << 1);
            if ((width > 0 && w0 > width) || (height > 0 && h0 > height)) {
                return new EncodeResult(request, width, height, w0, h0, null);
            }
            // Each module becomes an s by s block, using the largest whole factor that fits. With
            // only a width of 100 and w0 of 29, s = 3. With no limits at all, s is 1. With both
            // limits set, the check above keeps s at least 1.
            int s = width <= 0 ? Math.max(1, height / h0)
                    : height <= 0 ? Math.max(1, width / w0)
                    : Math.min(width / w0, height / h0);
            // The margin is scaled as well, so set modules start o*s pixels from the edge. In the
            // example, a margin of 4 becomes 12 pixels and bits is 87 by 87.
            o *= s;
            BitMatrix bits = new BitMatrix(w0 * s, h0 * s);
            for (int row = 0, y = o; row < h; row++, y += s) {
                for (int col = 0, x = o; col < w; col++, x += s) {
                    if (e.get(col, row) == 1) {
                        bits.setRegion(x, y, s, s);
                    }
                }
            }
            // The result reports the size in modules including the margin, not the scaled pixel
            // size of bits.
            return new EncodeResult(request, width, height, w0, h0, bits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new EncodeResult(request, width, height, 0, 0, null);
    }

    /**
     * 获得编写条码时所需要的参数映射表。<br>
     * 格式：<br>
     * <ul>
     * <li>{@link EncodeHintType#QR_VERSION} - 使用 {@value VERSION_KEY}，未指定时不设置。</li>
     * <li>{@link EncodeHintType#ERROR_CORRECTION} - 使用 {@value ERROR_CORRECTION_KEY}，默认为 {@link ErrorCorrectionLevel#L}。</li>
     * <li>{@link EncodeHintType#QR_COMPACT} - 使用 {@value ENCODING_SEGMENT_KEY}，默认为 false。</li>
     * </ul>
     */
    @Override
    public Map<EncodeHintType, Object> getHints(String contents) {
        Map<EncodeHintType, Object> hints = super.getHints(contents);
        // 不支持参数 MARGIN，由函数 encode 自行处理。
        hints.remove(EncodeHintType.MARGIN);

        Object o;
        // The version hint is set only when given; otherwise no version entry is added.
        if ((o = params.get(VERSION_KEY)) != null) {
            hints.put(EncodeHintType.QR_VERSION, o);
        }
        // The level and the segment flag come from the fields fixed in the constructor, not from
        // params on each call.
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        // Segmented encoding is zxing's compact mode, which splits the content into segments of
        // the most compact mode each.
        hints.put(EncodeHintType.QR_COMPACT, encodingSegment);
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
        return new EncodeRequest(BarcodeFormat.QR_CODE, fallbackContent(content));
    }

}
