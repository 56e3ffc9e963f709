/*
 * Holds one run of input text with its offset, length and encoding mode.
 */
package app.barcode;

public class EncodeSegment {

    public String text;

    public int offset = 0;

    public int length = 0;

    public GridMatrixEncoder.InputMode mode = GridMatrixEncoder.InputMode.DATA_MODE;
}
