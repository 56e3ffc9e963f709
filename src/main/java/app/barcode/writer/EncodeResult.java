/*
 * Holds what one barcode encode produced: the request it came from, the size limits that were
 * asked for, the symbol's size in modules and its dot matrix.
 */
package app.barcode.writer;

import com.google.zxing.common.BitMatrix;

/**
 * 条码的编码结果。<br>
 */
public class EncodeResult {

    /**
     * 编码请求。<br>
     */
    public final BarcodeData.EncodeRequest request;

    /**
     * 编码时给出的最大宽度和高度，单位像素；小于等于 0 表示不受限制。<br>
     */
    public final int maxWidth, maxHeight;

    /**
     * 条码的宽度和高度，单位为模块（点），包括空白区。<br>
     */
    public final int width, height;

    /**
     * 条码点阵；编码失败或超出最大尺寸时为空。<br>
     */
    public final BitMatrix matrix;

    /**
     * Stores each value as given, with no check that the matrix matches width and height.
     */
    public EncodeResult(BarcodeData.EncodeRequest request, int maxWidth, int maxHeight, int width, int height, BitMatrix matrix) {
        this.request = request;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.width = width;
        this.height = height;
        this.matrix = matrix;
    }
}
