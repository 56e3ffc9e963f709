/*
 * Builds framed data packages or ASCII command lines from bytes that arrive one at a time, and
 * hands each one to the subclass through onPackage or onCommand. receiveByte is the entry point:
 * it applies the timeout and penalty windows kept in ignoreUntil, then calls processByte.
 * processByte appends the byte to a fixed 1024-byte buffer and lets an attached PackageDecoder
 * consume it first. It then treats a buffer led by DataPackage.crcFlag as a binary package and
 * anything else as text ended by a NUL, CR or LF. A false return clears the buffer and starts a
 * one-second ignore period.
 */
package com.syrovia.data;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.AppLogger;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.io.InvalidObjectException;

/**
 * 数据包接收类。
 */
public abstract class PackageReader {

    /**
     * 数据包最大长度。
     */
    public static final int MAX_PACKAGE_SIZE            = 1024;

    /**
     * 数据包超时时间（ms）。
     */
    public static final long    PACKAGE_TIMEOUT_MS      = 10000;

    /**
     * 忽略数据惩罚时间（ms）。
     */
    public static final long    IGNORE_PENALTY_MS       = 1000;

    public static final AppLogger LOG                  = AppLogger.get("DzPrinter.PackageReader");

    /**
     * Holds the package or command being built; only the first bufferLength bytes are valid.
     */
    public final byte[]          buffer               = new byte[MAX_PACKAGE_SIZE];
    public int                  bufferLength         = 0;
    /**
     * Optional; when set, it gets the first chance at the buffered bytes on every processByte
     * call.
     */
    public PackageDecoder        decoder              = null;

    /**
     * 正数：当前数据包的超时时刻；负数：其相反数为忽略数据的截止时刻。
     */
    public long                ignoreUntil         = 0;

    /**
     * 处理一个字节数据。
     */
    public boolean processByte(byte b) {
        // A full buffer rejects the byte, so receiveByte clears the buffer and starts a penalty.
        if (bufferLength >= MAX_PACKAGE_SIZE) {
            LOG.error("Package exceeds max package size!");
            return false;
        }
        buffer[bufferLength ++] = b;
        if (decoder != null) {
            // A true result (the decoder returned a negative value) or an emptied buffer means the
            // decoder handled the bytes, so the built-in package and command parsing is skipped.
            if (consumeBuffer() || bufferLength <= 0) {
                return true;
            }
        }
        if (buffer[0] == DataPackage.crcFlag) {
            try {
                // A null result means the package is still incomplete: the bytes stay buffered and
                // more are awaited, and the buffer is cleared only after a full package.
                DataPackage pkg = DataPackage.parse(buffer, 0, bufferLength);
                if (pkg != null) {
                    try {
                        onPackage(pkg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bufferLength = 0;
                }
                return true;
            } catch (InvalidObjectException e) {
                LOG.error("Invalid package: " + ArrayUtil.bytesToHex(buffer, 0, bufferLength));
                e.printStackTrace();
                return false;
            }
        }
        // A text command must start with a byte in 0x00..0x7E; any other leading byte rejects the
        // whole buffer.
        if (buffer[0] < 0 || buffer[0] >= 0x7F) {
            LOG.error("Invalid leading byte: " + ArrayUtil.bytesToHex(buffer, 0, bufferLength));
            return false;
        }
        // A lone terminator (bufferLength 1), such as the LF after a CR, is simply discarded.
        if (b == 0 || b == '\r' || b == '\n') {
            if (bufferLength > 1) {
                String cmd = StringUtils.fromBytesAt(buffer, 0, bufferLength);
                if (cmd == null) {
                    LOG.error("Invalid command: " + ArrayUtil.bytesToHex(buffer, 0, bufferLength));
                    return false;
                }
                if (!TextUtils.isEmpty(cmd = cmd.trim())) {
                    if (LOG.isVerboseEnabled()) {
                        LOG.verbose("onReadCommand: " + cmd);
                    }
                    try {
                        onCommand(cmd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            bufferLength = 0;
        }
        return true;
    }

    /**
     * Clears only the buffered bytes; ignoreUntil is kept, so a running timeout or penalty still
     * applies.
     */
    public void reset() {
        bufferLength = 0;
    }

    /**
     * 接收到一个字节的数据。
     */
    public void receiveByte(byte b) {
        long upTime = SystemClock.uptimeMillis();
        if (ignoreUntil != 0) {
            // The package deadline has passed, so the partial buffer is dropped. A byte that
            // arrives within IGNORE_PENALTY_MS after the deadline is also dropped and restarts the
            // penalty; a later byte is processed normally. Example: deadline 15000, byte at 15500,
            // so ignoreUntil becomes -16500.
            if (ignoreUntil > 0) {
                if (upTime >= ignoreUntil) {
                    if (bufferLength != 0) {
                        LOG.error("Ignored data: " + ArrayUtil.bytesToHex(buffer, 0, bufferLength));
                        bufferLength = 0;
                    }
                    if (upTime < ignoreUntil + IGNORE_PENALTY_MS) {
                        LOG.error("Ignored data: 0x" + IntValue.toHexByte(b));
                        ignoreUntil = -(upTime + IGNORE_PENALTY_MS);
                        return;
                    }
                }
            } else {
                // During a penalty each dropped byte moves the window's end to one second after
                // that byte, so only a full second of silence ends it.
                if (upTime < -ignoreUntil) {
                    LOG.error("Ignored data: 0x" + IntValue.toHexByte(b));
                    ignoreUntil = -(upTime + IGNORE_PENALTY_MS);
                    return;
                }
            }
        }
        if (processByte(b)) {
            // Partial data sets a deadline of now + 10000 ms, e.g. 5000 becomes 15000; an empty
            // buffer returns to idle (0).
            if (bufferLength > 0) {
                ignoreUntil = upTime + PACKAGE_TIMEOUT_MS;
            } else {
                ignoreUntil = 0;
            }
        } else {
            // Rejected input: the buffer is discarded and bytes are ignored for one second, e.g. a
            // failure at 5000 stores -6000.
            ignoreUntil = -(upTime + IGNORE_PENALTY_MS);
            bufferLength = 0;
        }
    }

    /**
     * 接收到多个字节的数据。
     */
    public void receive(byte[] data) {
        if (data != null && data.length > 0) {
            for (byte element : data) {
                receiveByte(element);
            }
        }
    }

    /**
     * 接收到多个字节的数据。
     */
    public void receiveLength(byte[] data, int len) {
        if (data != null && len > 0) {
            for (int i = 0; i < len; i ++) {
                receiveByte(data[i]);
            }
        }
    }

    /**
     * 接收到多个字节的数据。
     */
    public void receiveRange(byte[] data, int offset, int len) {
        // offset + len must lie within data; each byte goes through receiveByte, so the timing
        // rules apply per byte.
        if (data != null && len > 0) {
            for (int i = 0; i < len; i ++) {
                receiveByte(data[offset + i]);
            }
        }
    }

    /**
     * Calls decode repeatedly from the current offset; a positive result counts consumed bytes,
     * and zero or a negative result stops the loop. The decoder is checked again on every pass, so
     * a decode call that clears it ends the loop. Example: bufferLength 10, decode returns 4 then
     * 0, so 6 bytes are moved to the front and bufferLength becomes 6.
     */
    public boolean consumeBuffer() {
        int offset = 0, consumed = 0;
        while (offset < bufferLength && decoder != null) {
            consumed = decoder.decode(this, buffer, offset, bufferLength);
            if (consumed <= 0) {
                break;
            }
            offset += consumed;
        }
        if (offset > 0) {
            if (offset < bufferLength) {
                ArrayUtil.copy(buffer, 0, buffer, offset, bufferLength);
                bufferLength -= offset;
            } else {
                bufferLength = 0;
            }
        }
        // True only when the last decode returned a negative value; an empty buffer or a loop that
        // consumed everything returns false.
        return consumed < 0;
    }

    /**
     * Bytes already buffered are offered to the new decoder at once, instead of waiting for the
     * next byte.
     */
    public void setDecoder(PackageDecoder decoder) {
        this.decoder = decoder;
        if (this.decoder != null) {
            consumeBuffer();
        }
    }

    /**
     * 收到命令。
     *
     * @param cmd 收到的命令。
     */
    public abstract void onCommand(String cmd);

    /**
     * 收到数据包。
     *
     * @param pkg 收到的数据包。
     */
    public abstract void onPackage(DataPackage pkg);

    public interface PackageDecoder {

        /**
         * Returns the number of bytes consumed from offset, 0 to wait for more data, or a negative
         * value to mark the buffer as handled.
         */
        int decode(PackageReader reader, byte[] data, int offset, int bufferLength);

    }
}
