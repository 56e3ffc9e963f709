package app.barcode.writer;

import android.graphics.Bitmap;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.syrovia.zxing.BarcodeFormat;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 条码写入类的基类。<br>
 * 子类把条码内容编码成点阵（{@link EncodeResult}），编码参数来自 {@link #params}。<br>
 */
public abstract class BarcodeData {

    /**
     * 编码时所需其它参数的映射表，从不为空。<br>
     */
    public final Map<String, Object> params;

    /**
     * 构造函数。<br>
     *
     * @param params 编码时所需其它参数的映射表，可以为空。<br>
     */
    public BarcodeData(Map<String, Object> params) {
        this.params = params == null ? new HashMap<String, Object>() : params;
    }

    /**
     * 将条码内容编码成点阵。<br>
     *
     * @param content 条码内容。<br>
     * @param width   条码的最大宽度，单位像素。如果小于等于 0 表示不受此限制。<br>
     * @param height  条码的最大高度，单位像素。如果小于等于 0 表示不受此限制。<br>
     * @return 返回编码结果。<br>
     */
    public abstract EncodeResult encode(String content, int width, int height);

    /**
     * 根据指定的条码内容，创建编码请求。<br>
     */
    public abstract EncodeRequest createRequest(String content);

    /**
     * 内容为空时使用的填充内容；默认原样返回。<br>
     */
    public String fallbackContent(String content) {
        return content;
    }

    /**
     * 获得编写条码时所需要的参数映射表。<br>
     * Every entry of {@link #params} whose key is the name of an {@link EncodeHintType} (for
     * example "MARGIN") is copied under that hint. Content that ISO-8859-1 cannot hold gets the
     * UTF-8 character set unless params name one.
     */
    public Map<EncodeHintType, Object> getHints(String contents) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        for (EncodeHintType type : EncodeHintType.values()) {
            Object value = params.get(type.name());
            if (value != null) {
                hints.put(type, value);
            }
        }
        if (!hints.containsKey(EncodeHintType.CHARACTER_SET) && contents != null
                && !StandardCharsets.ISO_8859_1.newEncoder().canEncode(contents)) {
            hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
        }
        return hints;
    }

    /**
     * 把点阵转换成位图：每个点一个像素，置位的点使用前景色，其余使用背景色。<br>
     */
    public static Bitmap toBitmap(BitMatrix matrix, int fillColor, int backColor) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? fillColor : backColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 编码请求：条码格式、要编码的内容和显示的文字。<br>
     */
    public static class EncodeRequest {

        /**
         * 条码格式；编码失败时可以为空。<br>
         */
        public final BarcodeFormat format;

        /**
         * 写入条码的内容。<br>
         */
        public final String content;

        /**
         * 条码下方显示的文字，例如补上了校验位的数字。<br>
         */
        public final String text;

        /**
         * The text differs from what was asked for in a way the symbol allows: zeros padded on the
         * left, or a wrong check digit replaced.
         */
        public final boolean corrected;

        /**
         * A further flag that the copying constructors hand on unchanged.
         */
        public final boolean extra;

        /**
         * What was asked for is not valid for the format as it stands: characters replaced,
         * input cut to length, or encoding failed.
         */
        public final boolean invalid;

        public EncodeRequest(BarcodeFormat format, String content) {
            this(format, content, false, false, false);
        }

        public EncodeRequest(BarcodeFormat format, String text, boolean corrected, boolean extra, boolean invalid) {
            this.format = format;
            this.content = text;
            this.text = text;
            this.corrected = corrected;
            this.extra = extra;
            this.invalid = invalid;
        }

        /**
         * A copy of request with new text and flags; invalid is kept.
         */
        public EncodeRequest(EncodeRequest request, String text, boolean corrected, boolean extra) {
            this(request.format, text, corrected, extra, request.invalid);
        }

        /**
         * A copy of request with new text; extra and invalid are kept.
         */
        public EncodeRequest(EncodeRequest request, String text, boolean corrected) {
            this(request.format, text, corrected, request.extra, request.invalid);
        }
    }
}
