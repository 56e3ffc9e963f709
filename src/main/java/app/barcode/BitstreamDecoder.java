package app.barcode;

import java.io.ByteArrayOutputStream;

/**
 * Reads a Grid Matrix data stream back into text, for the modes GridMatrixEncoder writes
 * (Chinese and Mixed). EncodeContext.toString shows its bits this way.
 */
public class BitstreamDecoder {

    /**
     * The text of bits (one bit per byte, as EncodeContext holds them). Reading stops at the end
     * code, at a mode it does not know or when the bits run out; bytes become text as GB 2312.
     */
    public static String decodeBits(byte[] bits) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] pos = {0};
        int mode = read(bits, pos, 4);
        boolean mixed = mode == GridMatrixEncoder.START_MIXED;
        if (mixed || mode == GridMatrixEncoder.START_CHINESE) {
            while (pos[0] < bits.length) {
                if (mixed) {
                    int glyph = read(bits, pos, 6);
                    if (glyph < GridMatrixEncoder.MIXED_SET.length()) {
                        out.write(GridMatrixEncoder.MIXED_SET.charAt(glyph));
                        continue;
                    }
                    int code = (glyph << 4) | read(bits, pos, 4);
                    if (code == GridMatrixEncoder.MIXED_SHIFT) {
                        out.write(ShiftTable.shiftCodes[read(bits, pos, 6)]);
                    } else if (code == GridMatrixEncoder.MIXED_TO_CHINESE) {
                        mixed = false;
                    } else {
                        break;
                    }
                } else {
                    int glyph = read(bits, pos, 13);
                    if (glyph < GridMatrixEncoder.CHINESE_CR_LF) {
                        int row = glyph / 0x60;
                        out.write(row < 9 ? 0xA1 + row : 0xB0 + row - 9);
                        out.write(0xA0 + glyph % 0x60);
                    } else if (glyph == GridMatrixEncoder.CHINESE_CR_LF) {
                        out.write(13);
                        out.write(10);
                    } else if (glyph < GridMatrixEncoder.CHINESE_DIGITS) {
                        out.write(glyph - GridMatrixEncoder.CHINESE_BYTE);
                    } else if (glyph < GridMatrixEncoder.CHINESE_DIGITS + 100) {
                        int digits = glyph - GridMatrixEncoder.CHINESE_DIGITS;
                        out.write('0' + digits / 10);
                        out.write('0' + digits % 10);
                    } else if (glyph == GridMatrixEncoder.CHINESE_TO_MIXED) {
                        mixed = true;
                    } else {
                        break;
                    }
                }
            }
        }
        return new String(out.toByteArray(), GridMatrixEncoder.GB2312);
    }

    /**
     * The next n bits at pos[0], most significant first; bits past the end read as 0.
     */
    public static int read(byte[] bits, int[] pos, int n) {
        int value = 0;
        for (int i = 0; i < n; i++, pos[0]++) {
            value = (value << 1) | (pos[0] < bits.length ? bits[pos[0]] : 0);
        }
        return value;
    }
}
