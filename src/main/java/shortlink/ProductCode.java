/*
 * Decodes the five-character body of a "p" link into a group index, a value and a nine-bit
 * checksum. It then matches the code against data strings parsed by BluetoothUtils.
 */
package shortlink;

import android.text.TextUtils;

import com.syrovia.common.CharCodes;
import com.syrovia.common.StringUtils;

import printer.ble.BluetoothUtils;

public class ProductCode extends LinkCode {
    public static final String PREFIX = "p";

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    public static final int FLAG_SIXTEEN = 16;

    public final String suffix;
    public final int group;
    public final int value;
    public final int checksum;

    public ProductCode(String type, String raw, String code, String tag, String query, String suffix, int group, int value, int checksum) {
        super(type, raw, code, tag, query);
        this.suffix = suffix;
        this.group = group;
        this.value = value;
        this.checksum = checksum;
    }

    /**
     * Indexed by the low three bits of the second character; indexes 5 to 7 fall outside the table
     * and are used as the value directly.
     */
    public static final int[] VALUE_TABLE = new int[]{305, 180, 203, 300, 600};

    public static ProductCode parse(String type, String raw, String code, String tag, String query) {
        // Layout: a group character, a flags character, a checksum character, then a two-digit
        // suffix.
        if (code.length() != 5) return null;

        String suffix = code.substring(3, 5);
        if (!TextUtils.isDigitsOnly(suffix)) return null;

        int group = CharCodes.toIndex(code.charAt(0));
        if (group < 0 || group >= 64) return null;

        int flags = CharCodes.toIndex(code.charAt(1));
        if (flags < 0 || flags >= 64) return null;

        int checksum = CharCodes.toIndex(code.charAt(2));
        if (checksum < 0 || checksum >= 64) return null;
        // the upper bits of the second character extend the checksum, the lower three select the value
        checksum = (flags >>> 3) << 6 | checksum;

        flags = flags & 7;
        int value = flags < VALUE_TABLE.length ? VALUE_TABLE[flags] : flags;
        return new ProductCode(type, raw, code, tag, query, suffix, group, value, checksum);
    }

    /**
     * The checks run in order and the first failure returns false. They need at least 10
     * characters, a case-insensitive match of the last two against suffix, and a
     * BluetoothUtils.parse whose dpi equals value. Last, weightedSum of the whole data must equal
     * checksum.
     */
    public boolean matches(String data) {
        if (TextUtils.isEmpty(data)) return false;
        if (data.length() < 10) return false;

        if (!StringUtils.takeLast(data, 2).equalsIgnoreCase(suffix)) return false;

        BluetoothUtils.FlowControl flowControl = new BluetoothUtils.FlowControl();
        if (BluetoothUtils.parse(data, flowControl) == BluetoothUtils.ParseResult.None) return false;

        if (this.value != flowControl.dpi) return false;

        return this.checksum == LinkCode.weightedSum(data);
    }

    public ProductCode(ProductCode c) {
        super(c);
        this.suffix = c.suffix;
        this.group = c.group;
        this.value = c.value;
        this.checksum = c.checksum;
    }
}
