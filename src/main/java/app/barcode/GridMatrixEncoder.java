package app.barcode;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid Matrix (GB/T 27766) encoder. A symbol of version V (1 to 13) is a square of 2V + 1 by
 * 2V + 1 macromodules of 6 by 6 modules: 18 modules wide for version 1, 162 for version 13.
 * Each macromodule holds two 7-bit codewords and two bits of layer id in its inner 4 by 4
 * modules, inside a frame that is dark on every other macromodule. Codewords run in a spiral
 * from the centre; Reed-Solomon error correction (GF(128)) takes 10% to 50% of them, by ECC level
 * 1 to 5.
 * <p>
 * The data stream uses two of the symbology's modes: Chinese mode (13 bits per GB 2312 character,
 * byte, pair of digits or CR LF) and Mixed mode (6 bits per digit, letter or space, shifts for
 * the other ASCII characters) for runs of four or more ASCII characters.
 */
public class GridMatrixEncoder {

    /**
     * How the text becomes bytes: UNICODE_MODE encodes it in GB 2312, DATA_MODE takes each
     * character as one byte (ISO-8859-1).
     */
    public enum InputMode {
        DATA_MODE, UNICODE_MODE
    }

    public static final Charset GB2312 = Charset.forName("GB2312");

    /**
     * Reed-Solomon blocks of versions 1 to 13.
     */
    public static final int[] BLOCKS = {1, 1, 1, 2, 2, 3, 4, 5, 6, 7, 9, 10, 12};

    public static final int MAX_VERSION = 13;

    /**
     * The largest data stream, in bits: 1313 codewords of version 13 at ECC level 1.
     */
    public static final int MAX_DATA_BITS = 1313 * 7;

    public static final String MIXED_SET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz ";

    // Mode indicators (4 bits) at the start of the data.
    public static final int START_CHINESE = 1;
    public static final int START_MIXED = 5;
    // Chinese mode codes (13 bits).
    public static final int CHINESE_END = 8160;
    public static final int CHINESE_TO_MIXED = 8164;
    public static final int CHINESE_CR_LF = 7776;
    public static final int CHINESE_BYTE = 7777;
    public static final int CHINESE_DIGITS = 8033;
    // Mixed mode codes (10 bits); their first 6 bits are all ones, above every Mixed glyph.
    public static final int MIXED_END = 1008;
    public static final int MIXED_TO_CHINESE = 1009;
    public static final int MIXED_SHIFT = 1014;

    /**
     * Shortest run of ASCII characters that is worth switching to Mixed mode.
     */
    public static final int MIN_MIXED_RUN = 4;

    /**
     * Encodes segment.text. segment.offset gives the version (1 to 13, 0 or other values choose
     * the smallest that holds the data at the usual ECC level) and segment.length the ECC level
     * (1 to 5, 0 chooses); a version too small for the data grows and a level too high drops.
     *
     * @throws WriterException when the text does not fit in version 13.
     */
    public static BitMatrix encode(EncodeSegment segment) throws WriterException {
        EncodeContext context = encodeData(segment.text, segment.mode);
        int dataCount = context.bitLength / 7;

        boolean fixedVersion = segment.offset >= 1 && segment.offset <= MAX_VERSION;
        int version = fixedVersion ? segment.offset : MAX_VERSION;
        if (!fixedVersion) {
            for (int v = MAX_VERSION; v >= 1; v--) {
                if (capacity(v, defaultEccLevel(v)) >= dataCount) {
                    version = v;
                }
            }
        }
        int ecc = segment.length >= 1 && segment.length <= 5
                ? Math.max(segment.length, minEccLevel(version)) : defaultEccLevel(version);
        while (fixedVersion && dataCount > capacity(version, ecc) && ecc > minEccLevel(version)) {
            ecc--;
        }
        while (dataCount > capacity(version, ecc) && version < MAX_VERSION) {
            version++;
        }
        while (dataCount > capacity(version, ecc) && ecc > minEccLevel(version)) {
            ecc--;
        }
        if (dataCount > capacity(version, ecc)) {
            throw new WriterException("Grid Matrix data too long: " + dataCount + " codewords");
        }

        int[] words = addErrorCorrection(context.toBytes(), version, ecc);
        return placeCodewords(words, version, ecc);
    }

    /**
     * The data stream of text: mode indicator, characters, end code and zero bits up to a whole
     * number of 7-bit codewords.
     */
    public static EncodeContext encodeData(String text, InputMode mode) throws WriterException {
        String s = text == null ? "" : text;
        byte[] bytes = s.getBytes(mode == InputMode.DATA_MODE ? StandardCharsets.ISO_8859_1 : GB2312);
        // Characters of the stream: a GB 2312 pair as (first << 8 | second), otherwise one byte.
        List<Integer> chars = new ArrayList<>();
        for (int i = 0; i < bytes.length; i++) {
            int c1 = bytes[i] & 0xFF;
            int c2 = i + 1 < bytes.length ? bytes[i + 1] & 0xFF : 0;
            if (((c1 >= 0xA1 && c1 <= 0xA9) || (c1 >= 0xB0 && c1 <= 0xF7)) && c2 >= 0xA1 && c2 <= 0xFE) {
                chars.add((c1 << 8) | c2);
                i++;
            } else {
                chars.add(c1);
            }
        }
        int n = chars.size();
        // Mixed mode for runs of at least MIN_MIXED_RUN ASCII characters (DEL excluded).
        boolean[] mixed = new boolean[n];
        for (int i = 0; i < n; ) {
            int j = i;
            while (j < n && chars.get(j) < 0x7F) {
                j++;
            }
            if (j - i >= MIN_MIXED_RUN) {
                for (int k = i; k < j; k++) {
                    mixed[k] = true;
                }
            }
            i = Math.max(j, i + 1);
        }

        EncodeContext context = new EncodeContext();
        boolean inMixed = n > 0 && mixed[0];
        context.appendBits(inMixed ? START_MIXED : START_CHINESE, 4, 0);
        for (int i = 0; i < n; i++) {
            if (mixed[i] != inMixed) {
                if (inMixed) {
                    context.appendBits(MIXED_TO_CHINESE, 10, 0);
                } else {
                    context.appendBits(CHINESE_TO_MIXED, 13, 0);
                }
                inMixed = mixed[i];
            }
            int c = chars.get(i);
            if (inMixed) {
                int glyph = MIXED_SET.indexOf(c);
                if (glyph >= 0) {
                    context.appendBits(glyph, 6, 0);
                } else {
                    context.appendBits(MIXED_SHIFT, 10, 0);
                    context.appendShift(c);
                }
            } else {
                int next = i + 1 < n && !mixed[i + 1] ? chars.get(i + 1) : -1;
                int glyph;
                if (c > 0xFF) {
                    int c1 = c >> 8;
                    int row = c1 <= 0xA9 ? c1 - 0xA1 : c1 - 0xB0 + 9;
                    glyph = 0x60 * row + (c & 0xFF) - 0xA0;
                } else if (c == 13 && next == 10) {
                    glyph = CHINESE_CR_LF;
                    i++;
                } else if (CharClasses.isDigit(c) && CharClasses.isDigit(next)) {
                    glyph = CHINESE_DIGITS + 10 * (c - '0') + (next - '0');
                    i++;
                } else {
                    glyph = CHINESE_BYTE + c;
                }
                context.appendBits(glyph, 13, 0);
            }
            if (context.bitLength > MAX_DATA_BITS) {
                throw new WriterException("Grid Matrix data too long");
            }
        }
        if (inMixed) {
            context.appendBits(MIXED_END, 10, 0);
        } else {
            context.appendBits(CHINESE_END, 13, 0);
        }
        int pad = (7 - context.bitLength % 7) % 7;
        if (pad > 0) {
            context.appendBits(0, pad, 0);
        }
        if (context.bitLength > MAX_DATA_BITS) {
            throw new WriterException("Grid Matrix data too long");
        }
        return context;
    }

    /**
     * Codewords of a version: two per macromodule.
     */
    public static int totalCodewords(int version) {
        int side = 2 * version + 1;
        return 2 * side * side;
    }

    /**
     * Error correction codewords of a version at an ECC level: level tenths of the total, rounded
     * down.
     */
    public static int eccCodewords(int version, int eccLevel) {
        return totalCodewords(version) * eccLevel / 10;
    }

    public static int capacity(int version, int eccLevel) {
        return totalCodewords(version) - eccCodewords(version, eccLevel);
    }

    public static int defaultEccLevel(int version) {
        return version == 1 ? 5 : version <= 3 ? 4 : 3;
    }

    public static int minEccLevel(int version) {
        return version == 1 ? 4 : version == 2 ? 2 : 1;
    }

    /**
     * Data codewords from bits (one bit per byte, a multiple of 7), padded to the capacity with
     * 0x00 then alternating 0x7E and 0x00, split into the version's blocks, each followed by its
     * Reed-Solomon codewords, and interleaved: the symbol takes the first codeword of every block,
     * then the second, and so on.
     */
    public static int[] addErrorCorrection(byte[] bits, int version, int eccLevel) {
        int total = totalCodewords(version);
        int[] data = new int[capacity(version, eccLevel)];
        int dataCount = bits.length / 7;
        for (int i = 0; i < dataCount; i++) {
            int word = 0;
            for (int p = 0; p < 7; p++) {
                word = (word << 1) | bits[i * 7 + p];
            }
            data[i] = word;
        }
        for (int i = dataCount + 1; i < data.length; i++) {
            data[i] = (i & 1) != 0 ? 0x7E : 0x00;
        }

        int blocks = BLOCKS[version - 1];
        // Blocks differ in size by at most one codeword, the longer ones first; so do their
        // error correction parts.
        int longSize = (total + blocks - 1) / blocks;
        int longBlocks = total - blocks * (longSize - 1);
        int ecc = eccCodewords(version, eccLevel);
        int longEcc = (ecc + blocks - 1) / blocks;
        int longEccBlocks = ecc - blocks * (longEcc - 1);

        int[] words = new int[total];
        ReedSolomon rs = new ReedSolomon(0x89);
        for (int b = 0, read = 0; b < blocks; b++) {
            int size = b < longBlocks ? longSize : longSize - 1;
            int eccSize = b < longEccBlocks ? longEcc : longEcc - 1;
            int dataSize = size - eccSize;
            int[] block = new int[size];
            System.arraycopy(data, read, block, 0, dataSize);
            read += dataSize;
            if (eccSize > 0) {
                int[] parity = new int[eccSize];
                rs.setGenerator(eccSize, 1);
                rs.computeParityInts(dataSize, block, parity);
                // The register's last entry is the first error correction codeword.
                for (int j = 0; j < eccSize; j++) {
                    block[dataSize + j] = parity[eccSize - 1 - j];
                }
            }
            for (int j = 0; j < size; j++) {
                words[blocks * j + b] = block[j];
            }
        }
        return words;
    }

    /**
     * Position of macromodule (x, y) in the codeword spiral: 0 at the centre, then ring by ring
     * (ring r holds 8r macromodules), each ring starting just right of its top-left corner and
     * running clockwise.
     */
    public static int spiralIndex(int x, int y, int center) {
        int r = Math.max(Math.abs(x - center), Math.abs(y - center));
        if (r == 0) {
            return 0;
        }
        int base = 1 + 4 * r * (r - 1);
        int top = center - r, bottom = center + r;
        if (y == top && x > top) {
            return base + x - (top + 1);
        }
        if (x == bottom && y > top) {
            return base + 2 * r + y - (top + 1);
        }
        if (y == bottom && x < bottom) {
            return base + 4 * r + (bottom - 1 - x);
        }
        return base + 6 * r + (bottom - 1 - y);
    }

    /**
     * Layer id of ring r (two bits) for an ECC level.
     */
    public static int layerId(int ring, int eccLevel) {
        return eccLevel == 1 ? 3 - (ring % 4) : (ring + 5 - eccLevel) % 4;
    }

    /**
     * The symbol: per macromodule its frame, then layer id and codewords 2k + 1 and 2k in the
     * inner 4 by 4 modules, row by row, most significant bit first.
     */
    public static BitMatrix placeCodewords(int[] words, int version, int eccLevel) {
        int modules = 2 * version + 1;
        int size = 6 * modules;
        BitMatrix matrix = new BitMatrix(size, size);
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                int left = 6 * x, top = 6 * y;
                if (((x + y) & 1) == 0) {
                    for (int i = 0; i < 6; i++) {
                        matrix.set(left + i, top);
                        matrix.set(left + i, top + 5);
                        matrix.set(left, top + i);
                        matrix.set(left + 5, top + i);
                    }
                }
                int k = spiralIndex(x, y, version);
                int ring = Math.max(Math.abs(x - version), Math.abs(y - version));
                int bits = (layerId(ring, eccLevel) << 14) | (words[2 * k + 1] << 7) | words[2 * k];
                for (int i = 0; i < 16; i++) {
                    if ((bits & (1 << (15 - i))) != 0) {
                        matrix.set(left + 1 + (i & 3), top + 1 + (i >> 2));
                    }
                }
            }
        }
        return matrix;
    }
}
