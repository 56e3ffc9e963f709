package app.barcode.writer;

import android.graphics.Bitmap;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.syrovia.common.StringUtils;
import com.syrovia.zxing.BarcodeFormat;

import java.util.List;
import java.util.Map;

import app.barcode2.ChecksumUtils;
import app.barcode2.OneDReader;
import app.barcode2.UpcEanReader;

/**
 * 一维条码的写入类。<br>
 * zxing writes the bars of the formats it has; UPC-E uses the app's own encoder (UpcEanReader),
 * ISBN and ITF-14 are EAN-13 and ITF numbers given their own check digit here, Code 39 extended
 * is turned into full-ASCII Code 39, and the Code 2 of 5 family (China Post = Data Logic, Matrix,
 * Industrial) is drawn from its own patterns.
 */
public class OneDimWriter extends BarcodeData {

    /**
     * Wide (W) and narrow (N) elements of each digit in the Code 2 of 5 family: two of the five
     * are wide, weighted 1, 2, 4, 7 and parity (0 is 4 + 7).
     */
    public static final String[] TWO_OF_FIVE_DIGITS = {
            "NNWWN", "WNNNW", "NWNNW", "WWNNN", "NNWNW", "WNWNN", "NWWNN", "NNNWW", "WNNWN", "NWNWN"
    };

    /**
     * Width of a wide element in the Code 2 of 5 family, in modules.
     */
    public static final int TWO_OF_FIVE_WIDE = 3;

    // Start and stop patterns as module widths, bar first.
    public static final int[] MATRIX_25_START = {4, 1, 1, 1, 1, 1};
    public static final int[] MATRIX_25_STOP = {4, 1, 1, 1, 1};
    public static final int[] CHINA_POST_START = {1, 1, 1, 1};
    public static final int[] CHINA_POST_STOP = {3, 1, 1};
    public static final int[] INDUSTRIAL_25_START = {3, 1, 3, 1, 1, 1};
    public static final int[] INDUSTRIAL_25_STOP = {3, 1, 1, 1, 3};

    /**
     * 条码格式。<br>
     */
    public final BarcodeFormat format;

    public OneDimWriter(BarcodeFormat format, Map<String, Object> params) {
        super(params);
        this.format = format;
    }

    /**
     * 将条码内容编码成一行点阵，宽度为模块数，不含空白区。<br>
     *
     * @return 返回编码结果；内容不能用此格式编码时返回 null。<br>
     */
    @Override
    public EncodeResult encode(String content, int width, int height) {
        try {
            EncodeRequest request = createRequest(content);
            boolean[] code = encodeBars(format, request.content);
            BitMatrix matrix = new BitMatrix(code.length, 1);
            for (int x = 0; x < code.length; x++) {
                if (code[x]) {
                    matrix.set(x, 0);
                }
            }
            return new EncodeResult(request, width, height, code.length, 1, matrix);
        } catch (RuntimeException e) {
            // zxing's writers reject content they cannot hold with IllegalArgumentException.
            return null;
        }
    }

    /**
     * The request for content: for the fixed-length numeric formats the digits with their check
     * digit (padded on the left with zeros when short, a wrong check digit replaced); for
     * CODABAR the text with its start and stop characters; otherwise content as it is.
     */
    @Override
    public EncodeRequest createRequest(String content) {
        content = StringUtils.nullToEmpty(content);
        switch (format) {
            case UPC_E:
                return new UpcEanReader.UpcEReader().decodeRow(content);
            case EAN_13:
                return withCheckDigit(format, content, 13);
            case UPC_A:
                return withCheckDigit(format, content, 12);
            case EAN_8:
                return withCheckDigit(format, content, 8);
            case ITF_14:
                return withCheckDigit(format, content, 14);
            case ISBN: {
                String isbn = content.replace("-", "").replace(" ", "");
                // An ISBN-10 becomes 978 plus its first nine digits; its own check digit is dropped.
                if (isbn.length() == 10) {
                    isbn = "978" + isbn.substring(0, 9);
                }
                return withCheckDigit(format, isbn, 13);
            }
            case CODABAR: {
                // zxing adds 'A' at both ends when the text has no start character; the shown text
                // carries them too, so the label can hide them.
                char first = content.isEmpty() ? ' ' : Character.toUpperCase(content.charAt(0));
                if (first < 'A' || first > 'D') {
                    return new EncodeRequest(format, "A" + content + "A");
                }
                return new EncodeRequest(format, content);
            }
            default:
                return new EncodeRequest(format, content);
        }
    }

    /**
     * Digits of a fixed-length number ending in a check digit (ChecksumUtils).
     */
    public static EncodeRequest withCheckDigit(BarcodeFormat format, String content, int length) {
        EncodeRequest request = OneDReader.buildRequest(format, content, length, '0');
        String text = request.text;
        boolean corrected = false;
        if (text.length() < length - 1) {
            text = StringUtils.repeatChar('0', length - 1 - text.length()) + text;
            corrected = true;
        }
        String body = text.substring(0, length - 1);
        String full;
        try {
            full = body + ChecksumUtils.computeChecksum(body);
        } catch (FormatException e) {
            // buildRequest leaves digits only.
            throw new IllegalStateException(e);
        }
        if (text.length() == length && !text.equals(full)) {
            corrected = true;
        }
        return new EncodeRequest(request, full, corrected, false);
    }

    /**
     * Modules of content in format, true for a bar, without quiet zones.
     */
    public static boolean[] encodeBars(BarcodeFormat format, String content) {
        switch (format) {
            case UPC_A:
                return new EAN13Writer().encode("0" + content);
            case UPC_E:
                return new UpcEanReader.UpcEReader().encode(content);
            case EAN_13:
            case ISBN:
                return new EAN13Writer().encode(content);
            case EAN_8:
                return new EAN8Writer().encode(content);
            case CODE_39:
                return new Code39Writer().encode(content);
            case ECODE_39:
                return new Code39Writer().encode(toFullAscii(content));
            case CODE_93:
                return new Code93Writer().encode(content);
            case CODE_128:
                return new Code128Writer().encode(content);
            case ITF:
            case ITF_14:
                return new ITFWriter().encode(content);
            case CODABAR:
                return new CodaBarWriter().encode(content);
            case CHINA_POST:
                return encodeTwoOfFive(content, CHINA_POST_START, CHINA_POST_STOP, false);
            case MATRIX_25:
                return encodeTwoOfFive(content, MATRIX_25_START, MATRIX_25_STOP, false);
            case INDUSTRIAL_25:
                return encodeTwoOfFive(content, INDUSTRIAL_25_START, INDUSTRIAL_25_STOP, true);
            default:
                throw new IllegalArgumentException("Not a one-dimensional format: " + format);
        }
    }

    /**
     * Code 39 full-ASCII form of text: each ASCII character becomes one or two characters of the
     * basic Code 39 set ("a" is "+A", "$" is "/D", NUL is "%U").
     */
    public static String toFullAscii(String text) {
        StringBuilder sb = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '-' || c == '.') {
                sb.append(c);
            } else if (c == 0) {
                sb.append("%U");
            } else if (c <= 26) {
                sb.append('$').append((char) ('A' + c - 1));
            } else if (c < ' ') {
                sb.append('%').append((char) ('A' + c - 27));
            } else if (c <= ',' || c == '/' || c == ':') {
                sb.append('/').append((char) ('A' + c - '!'));
            } else if (c <= '?') {
                sb.append('%').append((char) ('F' + c - ';'));
            } else if (c == '@') {
                sb.append("%V");
            } else if (c <= '_') {
                sb.append('%').append((char) ('K' + c - '['));
            } else if (c == '`') {
                sb.append("%W");
            } else if (c <= 'z') {
                sb.append('+').append((char) ('A' + c - 'a'));
            } else if (c <= 127) {
                sb.append('%').append((char) ('P' + c - '{'));
            } else {
                throw new IllegalArgumentException("Code 39 extended holds ASCII only: " + c);
            }
        }
        return sb.toString();
    }

    /**
     * A Code 2 of 5 symbol of digits between start and stop. Matrix and Data Logic draw each digit
     * as bar, space, bar, space, bar and a narrow space; Industrial (barsOnly) draws five bars,
     * each followed by a narrow space.
     */
    public static boolean[] encodeTwoOfFive(String digits, int[] start, int[] stop, boolean barsOnly) {
        int[] widths = new int[start.length + digits.length() * 10 + stop.length];
        int n = 0;
        for (int w : start) {
            widths[n++] = w;
        }
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c < '0' || c > '9') {
                throw new IllegalArgumentException("Code 2 of 5 holds digits only: " + digits);
            }
            String pattern = TWO_OF_FIVE_DIGITS[c - '0'];
            for (int j = 0; j < 5; j++) {
                int w = pattern.charAt(j) == 'W' ? TWO_OF_FIVE_WIDE : 1;
                if (barsOnly) {
                    widths[n++] = w;
                    widths[n++] = 1;
                } else {
                    widths[n++] = w;
                }
            }
            if (!barsOnly) {
                widths[n++] = 1;
            }
        }
        for (int w : stop) {
            widths[n++] = w;
        }
        int total = 0;
        for (int i = 0; i < n; i++) {
            total += widths[i];
        }
        int[] pattern = new int[n];
        System.arraycopy(widths, 0, pattern, 0, n);
        boolean[] code = new boolean[total];
        OneDReader.appendPattern(code, 0, pattern, true);
        return code;
    }

    /**
     * 完整条码的位图：每个模块 scale 个像素，置位的模块使用前景色。<br>
     */
    public static Bitmap renderMatrix(BitMatrix matrix, int scale, int fillColor, int backColor) {
        return renderBars(matrix, scale, fillColor, backColor, null);
    }

    /**
     * 只含保护符长条的位图：ranges 之外的列全部为背景色（ranges 为空时画出全部模块）。<br>
     */
    public static Bitmap renderBars(BitMatrix matrix, int scale, int fillColor, int backColor, List<BarRange> ranges) {
        int width = matrix.getWidth() * scale;
        int height = matrix.getHeight() * scale;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int module = x / scale;
                boolean set = matrix.get(module, y / scale) && (ranges == null || inRanges(ranges, module));
                pixels[y * width + x] = set ? fillColor : backColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static boolean inRanges(List<BarRange> ranges, int module) {
        for (BarRange range : ranges) {
            if (module >= range.start && module < range.start + range.length) {
                return true;
            }
        }
        return false;
    }

    /**
     * 一段保护符长条：起始模块和模块数。<br>
     */
    public static class BarRange {
        public final int start;
        public final int length;

        public BarRange(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }
}
