/*
 * Builds a bit stream, one bit per byte in a fixed array. Values are appended most significant bit
 * first, either at the running end or at a given position, and the filled part can be copied out
 * or decoded to text.
 */
package app.barcode;

import android.util.Log;

import com.syrovia.common.ArrayUtil;

public class EncodeContext {
    public static final String LOG_TAG = "GMEncodeContext";
    public final byte[] bits;
    public int bitLength;

    public EncodeContext() {
        this.bitLength = 0;
        // The capacity is fixed, so writing past index 9299 throws ArrayIndexOutOfBoundsException.
        int EC_MAX_BITS = 9300;
        this.bits = new byte[EC_MAX_BITS];
    }

    public byte[] toBytes(){
        return ArrayUtil.copyOfRange(bits, 0, bitLength);
    }

    /**
     * With posn > 0 the bits are written there, bitLength is unchanged and posn + n is returned.
     * With posn 0 or less they go at bitLength, which grows by n. For example, s=5 with n=3 writes
     * 1,0,1.
     */
    public int appendBits(int s, int n, int posn) {
        int return_posn;
        if (posn > 0)
            return_posn = posn;
        else
            return_posn = bitLength;

        int mask = 1 << (n-1);

        Log.i(LOG_TAG, "bin_append_posn data = " + s + "  ,length = " + n +"  ,posn = " + posn);
        for (int i = 0; i < n; i++) {
            if ((s & (mask >> i)) != 0) {
                bits[return_posn + i] = 1;
            }
            else {
                bits[return_posn + i] = 0;
            }
        }

        if (posn>0){
            return_posn = posn + n;
        }
        else {
            bitLength += n;
            return_posn = bitLength;
        }

        return return_posn;
    }

    public int appendNineBits(int posn, int val) {
        // Stores val - 1 in nine bits, so val from 1 to 512 maps to 0 to 511.
        return appendBits(val - 1, 9, posn);
    }

    public int appendShift(int shift) {
        int c = shift;
        // Values below 32 are written as they are. Larger ones are replaced by their index among
        // ShiftTable.shiftCodes 32 to 63, or by 0 if they are not found.
        if (c >= 32) {
            c = 0;  // Use NULL_CHAR
            for (int i = 32; i < 64; i++) {
                if (ShiftTable.shiftCodes[i] == shift) {
                    c = i;
                    break;
                }
            }
        }
        Log.i(LOG_TAG, "---- gm_add_shift_char: SHIFT [" + c + "]");
        return appendBits(c, 6, 0);
    }

    public void setByte(int i, byte val){
        bits[i] = val;
    }

    @Override
    public String toString(){
        return BitstreamDecoder.decodeBits(toBytes());
    }
}
