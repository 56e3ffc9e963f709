/*
 * Loads a firmware upgrade description from a line-based text file or app asset into a list of
 * UpgradeEntry objects plus file-level fields. load chooses a file path or an asset name, and
 * parseStream wraps the stream in a reader for parse. parse reads line by line: '!' lines set
 * entry attributes and open a new entry, ':' lines carry hex data added to the current entry and
 * its running checksums, and '*' lines set file-level fields. Blank or '#' lines close the current
 * entry after its checksums are compared. After the last line every entry is checked for data and
 * flash alignment, and each failure is returned as a ParseResult.
 */
package com.syrovia.data;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 升级文件。
 */
public class UpgradeFile {

    public static class FormatException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /**
     * A single shared instance is thrown for every format fault, and parse turns it into
     * ParseResult.InvalidFile.
     */
    public static final FormatException FORMAT_ERROR = new FormatException();

    public static enum ParseResult {
        Success,        // 成功
        ParamError,     // 参数错误
        Exception,      // 发生异常
        InvalidFile,    // 无效的升级文件
        CrcError,       // 校验码错误
    }

    /**
     * Bit flags OR-ed into UpgradeEntry.postAction.
     */
    public static final int POST_NONE               = 0x00;
    public static final int POST_ROM_UPGRADE        = 0x01;
    public static final int POST_REBOOT_DEVICE      = 0x02;
    public static final int POST_SAVE_MANU_PARAM    = 0x04;
    public static final int POST_SAVE_USER_PARAM    = 0x08;

    public static final int SMALL_BLOCK_SIZE        = 0x0100;
    /**
     * Flash block size; an entry without a positive romOffset must start on a multiple of it.
     */
    public static final int BLOCK_SIZE              = 0x1000;

    /**
     * One flash region: data from ':' lines is chained through CommandChain, and the numeric
     * fields come from '!' lines.
     */
    public static class UpgradeEntry extends CommandBuffer.CommandChain {
        public int postAction;
        public int flashBase;
        public int flashLen;
        /**
         * parse only stores checkSum1 and checkSum2; it checks contentCrc1 and contentCrc2
         * instead.
         */
        public int checkSum1;
        public int checkSum2;
        public int romOffset;
        /**
         * Expected final values of the running checkSum1 and checkSum2 over this entry's data. An
         * entry with no ContentCRC lines passes only if both sums stay 0.
         */
        public int contentCrc1;
        public int contentCrc2;

        /**
         * Sums one data line and adds the result to the running values. checkSum1 XORs each byte
         * into byte lane idx & 3, so bytes 0x12, 0x34 give ^= 0x3412. checkSum2 adds (idx + 1) *
         * byte through ChecksumUtil.mix, e.g. 0x10 at idx 0 adds 16 and at idx 1 adds 32, with int
         * wraparound. idx restarts at 0 on every line.
         */
        public static void accumulateChecksum(byte[] bytes, IntValue checkSum1, IntValue checkSum2) {
            int idx, val;
            for (idx = 0; idx < bytes.length; ++ idx) {
                val = bytes[idx] & 0xFF;
                checkSum1.value ^= (val << ((idx & 3) * 8));
                checkSum2.value = ChecksumUtil.mix((idx) & 0xFF, 1, val, checkSum2.value);
            }
        }
    }

    public final ArrayList<UpgradeEntry> entries = new ArrayList<UpgradeEntry>();

    public String deviceSeries;
    public String software;
    public int hardware;
    public int upgradeVer;
    public int upgradeCrc;

    public UpgradeFile() {
    }

    /**
     * Null or empty input gives an empty array, and odd length or a non-hex pair throws
     * FORMAT_ERROR; for example "0aFF" becomes {0x0A, (byte) 0xFF}.
     */
    public static byte[] hexToBytes(String hex) throws FormatException {
        if (TextUtils.isEmpty(hex))
            return new byte[0];
        if ((hex.length() & 0x1) != 0)
            throw FORMAT_ERROR;
        try {
            int len = hex.length() / 2;
            byte[] result = new byte[len];
            for (int i = 0; i < len; i ++) {
                result[i] = (byte)(Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) & 0xFF);
            }
            return result;
        } catch (Exception e) {
            throw FORMAT_ERROR;
        }
    }

    /**
     * A null result from IntValue.parseValue is reported as FORMAT_ERROR.
     */
    public static int toInt(Object value) throws FormatException {
        IntValue num = IntValue.parseValue(value);
        if (num == null)
            throw FORMAT_ERROR;
        return num.value;
    }

    public ParseResult load(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName))
            return ParseResult.ParamError;
        try {
            if (context == null) {
                context = BaseApplication.getContext();
            }
            // A name containing '/', '\' or ':' is read as a filesystem path; any other name is
            // opened from the context's assets. Exceptions, including a missing asset, become
            // ParseResult.Exception.
            if (StringUtils.indexOfAnyChar(fileName, "/\\:") >= 0) {
                return parseFile(fileName);
            } else {
                return parseStream(context.getAssets().open(fileName));
            }
        } catch (Exception e) {
            return ParseResult.Exception;
        }
    }

    /**
     * Entries are appended to this.entries and never cleared, so a second parse on the same object
     * keeps the earlier entries.
     */
    public ParseResult parse(BufferedReader reader) {
        if (reader == null)
            return ParseResult.ParamError;
        try {
            // Each data line's bytes are added to the entry between this one-byte header and a
            // one-byte trailer.
            byte[] header = new byte[] { DataPackage.versionFlag };
            byte[] trailer = new byte[] { -120 };

            // Reused output holders that splitKeyValue fills for each '*' or '!' line.
            StringUtils key = new StringUtils();
            StringUtils val = new StringUtils();

            UpgradeEntry entry = null;
            byte[] bytes;

            IntValue checkSum1 = new IntValue();
            IntValue checkSum2 = new IntValue();

            String line;
            char chr;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    // A blank line closes the current entry; its checksums must equal its
                    // ContentCRC values.
                    if (entry != null && (entry.contentCrc1 != checkSum1.value || entry.contentCrc2 != checkSum2.value))
                        throw FORMAT_ERROR;
                    entry = null;
                    continue;
                }
                chr = line.charAt(0);
                switch (chr) {
                case '#':
                    if (entry != null && (entry.contentCrc1 != checkSum1.value || entry.contentCrc2 != checkSum2.value))
                        throw FORMAT_ERROR;
                    entry = null;
                    break;

                case ':':
                    if (entry == null)
                        return ParseResult.InvalidFile;
                    // At least 5 characters and an odd length means a non-empty even hex part of
                    // at least 4 digits, so ":0A1B" gives two bytes.
                    if (line.length() < 5)
                        return ParseResult.InvalidFile;
                    if ((line.length() & 0x1) != 1)
                        return ParseResult.InvalidFile;
                    bytes = hexToBytes(line.substring(1));
                    entry.appendBytesThree(header, bytes, trailer);
                    UpgradeEntry.accumulateChecksum(bytes, checkSum1, checkSum2);
                    break;

                case '*':
                    // Keys other than the five listed are ignored, and these fields may appear
                    // anywhere in the file.
                    if (!StringUtils.splitKeyValue(line.substring(1), key, val))
                        return ParseResult.InvalidFile;
                    if (key.value.equalsIgnoreCase("DeviceSeries")) {
                        this.deviceSeries = val.value;
                    } else if (key.value.equalsIgnoreCase("Software")) {
                        this.software = val.value;
                    } else if (key.value.equalsIgnoreCase("Hardware")) {
                        this.hardware = toInt(val);
                    } else if (key.value.equalsIgnoreCase("UpgradeVer")) {
                        this.upgradeVer = toInt(val);
                    } else if (key.value.equalsIgnoreCase("UpgradeCRC")) {
                        this.upgradeCrc = toInt(val);
                    }
                    break;

                case '!':
                    if (!StringUtils.splitKeyValue(line.substring(1), key, val))
                        return ParseResult.InvalidFile;
                    // The first '!' line after a closed entry opens a new entry and resets both
                    // running checksums; a ':' line before any '!' line is InvalidFile.
                    if (entry == null) {
                        entry = new UpgradeEntry();
                        this.entries.add(entry);
                        checkSum2.value = 0;
                        checkSum1.value = 0;
                    }
                    if (key.value.equalsIgnoreCase("PostAction")) {
                        // "None" clears all earlier flags; the other values add a flag, so several
                        // PostAction lines combine, and unknown values change nothing.
                        if (val.value.equalsIgnoreCase("None")) {
                            entry.postAction = POST_NONE;
                        } else if (val.value.equalsIgnoreCase("RomUpgrade")) {
                            entry.postAction |= POST_ROM_UPGRADE;
                        } else if (val.value.equalsIgnoreCase("RebootDevice")) {
                            entry.postAction |= POST_REBOOT_DEVICE;
                        } else if (val.value.equalsIgnoreCase("SaveManuParam")) {
                            entry.postAction |= POST_SAVE_MANU_PARAM;
                        } else if (val.value.equalsIgnoreCase("SaveUserParam")) {
                            entry.postAction |= POST_SAVE_USER_PARAM;
                        }
                    } else if (key.value.equalsIgnoreCase("FlashBase")) {
                        entry.flashBase = toInt(val);
                    } else if (key.value.equalsIgnoreCase("FlashLen")) {
                        entry.flashLen = toInt(val);
                    } else if (key.value.equalsIgnoreCase("CheckSum1")) {
                        entry.checkSum1 = toInt(val);
                    } else if (key.value.equalsIgnoreCase("CheckSum2")) {
                        entry.checkSum2 = toInt(val);
                    } else if (key.value.equalsIgnoreCase("RomOffset")) {
                        entry.romOffset = toInt(val);
                    } else if (key.value.equalsIgnoreCase("ContentCRC1")) {
                        entry.contentCrc1 = toInt(val);
                    } else if (key.value.equalsIgnoreCase("ContentCRC2")) {
                        entry.contentCrc2 = toInt(val);
                    }
                    break;

                // Any other leading character makes the whole file invalid.
                default:
                    return ParseResult.InvalidFile;
                }
            }
            // At end of input the open entry gets the same checksum check as a blank line.
            if (entry != null && (entry.contentCrc1 != checkSum1.value || entry.contentCrc2 != checkSum2.value))
                throw FORMAT_ERROR;
            int size = this.entries.size();
            if (size <= 0)
                return ParseResult.InvalidFile;
            for (int i = 0; i < size; ++i) {
                entry = this.entries.get(i);
                // These checks run after all lines are read, so DeviceSeries and Software may come
                // after the entry.
                if ((entry.postAction & POST_ROM_UPGRADE) != 0) {
                    if (TextUtils.isEmpty(this.deviceSeries) || TextUtils.isEmpty(this.software))
                        return ParseResult.InvalidFile;
                }
                if (entry.getTotalLength() <= 0)
                    return ParseResult.InvalidFile;
                // An entry with a positive romOffset must use flashBase 0x4100. Otherwise
                // flashBase must be 4096-aligned: 0x8000 passes and 0x8100 fails.
                if (entry.romOffset > 0) {
                    if (entry.flashBase != 0x4100)
                        return ParseResult.InvalidFile;
                } else {
                    if ((entry.flashBase & (BLOCK_SIZE - 1)) != 0)
                        return ParseResult.InvalidFile;
                }
            }
            return ParseResult.Success;
        } catch (FormatException e) {
            return ParseResult.InvalidFile;
        } catch (Exception e) {
            return ParseResult.Exception;
        }
    }

    /**
     * The stream is always closed, and close errors are ignored; the reader uses the platform
     * default charset.
     */
    public ParseResult parseStream(InputStream is) {
        if (is == null)
            return ParseResult.ParamError;
        try {
            return parse(new BufferedReader(new InputStreamReader(is)));
        } catch (Exception e) {
            return ParseResult.Exception;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A file that cannot be opened returns ParseResult.Exception.
     */
    public ParseResult parseFile(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return ParseResult.ParamError;
        try {
            return parseStream(new FileInputStream(fileName));
        } catch (Exception e) {
            return ParseResult.Exception;
        }
    }
}
