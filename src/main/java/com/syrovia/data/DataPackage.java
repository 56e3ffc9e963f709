/*
 * Frames and unframes printer packets and holds their payloads. A package of type 0 is raw, and
 * its data goes out unchanged. Any other type is framed by toBytes as a start byte, the type, a
 * one- or two-byte length, the data and a check byte, and parse reads that frame back from a
 * receive buffer. The static put helpers write fields into an array the caller has sized and
 * return the next write position, and DataReader walks a package's data with a cursor using the
 * matching reads. The mode flags are static, so every package framed or parsed after setAltMode or
 * resetMode uses the new start bytes.
 */
package com.syrovia.data;

import com.syrovia.common.ArrayUtil;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;

import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class DataPackage {
	/**
	 * Start byte written at the front of every framed package: 0x1F in standard mode,
	 * TAG_START_ALT after setAltMode.
	 */
	public static byte versionFlag = (byte)0x1F;
	/**
	 * Start byte parse expects on received frames. It equals versionFlag in standard mode; after
	 * setAltMode it is TAG_START_ALT2, so sent and received frames then begin with different
	 * bytes.
	 */
	public static byte crcFlag = (byte)0x1F;
	/**
	 * Check byte written when crcDisabled is set; parse skips the checksum test for any frame
	 * whose check byte equals this value.
	 */
	public static final byte TAG_END = (byte)0x88;
	/**
	 * Start byte of the check-less line frames BitmapPackage writes: V1_CODE, code, then the
	 * code's own varshort fields and data, with no length byte and no check byte.
	 */
	public static final byte V1_CODE = (byte)0x1E;
	public static final byte TAG_START_ALT = (byte)0xAA;
	public static final byte TAG_START_ALT2 = (byte)0xBB;
	/**
	 * Largest length the two-byte length form and the varshort form can carry: 14 bits, since the
	 * top two bits hold the 0xC0 marker.
	 */
	public static final int MAX_SHORT_LENGTH = 0x3FFF;
	/**
	 * When set, toBytes writes TAG_END in place of the computed check byte.
	 */
	public static boolean crcDisabled = false;
	public static final byte[] EMPTY_BYTES = new byte[0];

	public static byte checksum(byte[] data) {
		return checksum(data, 0, data.length);
	}

	/**
	 * The third argument is an exclusive end index, not a count: the method sums
	 * data[position..length) as unsigned bytes and returns the low byte of the complement. As a
	 * result, a frame's type, length, data and check byte together sum to 0. For example, type
	 * 0x01, length 0x01 and data 0x05 sum to 7, so the check byte is 0xF8, and 7 + 0xF8 = 0xFF
	 * complements to 0x00.
	 */
	public static byte checksum(byte[] data, int position, int length) {
		int s = 0;
		for (int i = position, e = length; i < e; ++i)
			s += (data[i] & 0xFF);
		return (byte)~s;
	}

	public static boolean isStandardMode() {
		return (versionFlag == (byte)0x1F);
	}

	/**
	 * Zero marks a raw package that toBytes returns unframed; any other value is sent as the
	 * frame's type byte.
	 */
	public final byte type;
	public final byte[] data;

	/**
	 * Builds a raw (type 0) package whose data is the two header bytes followed by a copy of data;
	 * null or empty data leaves just the header.
	 */
	public static DataPackage ofTwoHeaderBytes(byte first, byte second, byte[] data) {
		int dataLength = (data == null ? 0 : data.length);
		byte[] pkgData = new byte[dataLength + 2];
		pkgData[0] = first;
		pkgData[1] = second;
		if (dataLength > 0)
			ArrayUtil.copy(pkgData, 2, data);
		return new DataPackage((byte) 0, pkgData);
	}

	/**
	 * Same as ofTwoHeaderBytes, with a single header byte.
	 */
	public static DataPackage ofHeaderByte(byte first, byte[] data) {
		int dataLength = (data == null ? 0 : data.length);
		byte[] pkgData = new byte[dataLength + 1];
		pkgData[0] = first;
		if (dataLength > 0)
			ArrayUtil.copy(pkgData, 1, data);
		return new DataPackage((byte) 0, pkgData);
	}

	/**
	 * Wraps the given array without copying, so later writes to that array change the package.
	 */
	public static DataPackage of(byte... data) {
		return new DataPackage((byte) 0, data);
	}

	public static DataPackage of(byte[] data, int length) {
		return ofRange(data, 0, length);
	}

	/**
	 * Here length is an exclusive end index: the method copies data[position..length), so position
	 * 2 and length 5 give 3 bytes. A request for the whole array returns a package that shares
	 * that array instead of a copy.
	 */
	public static DataPackage ofRange(byte[] data, int position, int length) {
		if (position == 0 && length == data.length)
			return DataPackage.of(data);
		byte[] pkgData = new byte[length - position];
		ArrayUtil.copy(pkgData, 0, data, position, length);
		return DataPackage.of(pkgData);
	}

	/**
	 * Each put method writes at position and returns the position just past what it wrote, so
	 * calls can be chained; the caller must size the array to hold every field.
	 */
	public static int putByte(byte[] data, int position, byte value) {
		data[position + 0] = value;
		++position;
		return position;
	}

	/**
	 * Big-endian: the most significant byte goes first.
	 */
	public static int putInt(byte[] data, int position, int value) {
		data[position + 0] = (byte)(value >>> 24);
		data[position + 1] = (byte)((value >>> 16) & 0xFF);
		data[position + 2] = (byte)((value >>> 8) & 0xFF);
		data[position + 3] = (byte)(value & 0xFF);
		position += 4;
		return position;
	}

	/**
	 * The array needs bytes.length + 1 free bytes at position, counting the terminator.
	 */
	public static int putString(byte[] data, int position, String str) {
		try {
			//首先录入字符串的UTF-8字节数组
			byte[] bytes = str.getBytes("UTF-8");
			position = putBytes(data, position, bytes);

			//然后录入UTF-8字节数组结束符
			position = putByte(data, position, (byte)0);

		} catch (UnsupportedEncodingException ex) {

		}
		return position;
	}

	public static int putShort(byte[] data, int position, short value) {
		data[position + 0] = (byte)(value >>> 8);
		data[position + 1] = (byte)(value & 0xFF);
		position += 2;
		return position;
	}

	public static int putBytes(byte[] data, int position, byte[] bytes) {
		int start = 0, end = bytes.length;
		ArrayUtil.copy(data, position, bytes, start, end);
		position += (end - start);
		return position;
	}

	public static int putBytes(byte[] data, int position, byte[] bytes, int end) {
		int start = 0;
		ArrayUtil.copy(data, position, bytes, start, end);
		position += (end - start);
		return position;
	}

	public static int putBytes(byte[] data, int position, byte[] bytes, int start, int end) {
		ArrayUtil.copy(data, position, bytes, start, end);
		position += (end - start);
		return position;
	}

	/**
	 * Truncates to short first, so only the low 16 bits survive: 70000 becomes 4464 before it is
	 * encoded.
	 */
	public static int putVarInt(byte[] data, int position, int value) {
		return putVarShort(data, position, (short)value);
	}

	/**
	 * Values of 192 and above take two bytes, 0xC0 OR'd with the high bits and then the low byte,
	 * so 200 is written as 0xC0 0xC8 and 300 as 0xC1 0x2C. Lower values, negatives included, take
	 * one byte. A first byte of 0xC0 or more therefore marks the two-byte form, which readShortOr
	 * decodes.
	 */
	public static int putVarShort(byte[] data, int position, short value) {
		if (value >= 192) {
			data[position + 0] = (byte)((0x00C0 | (value >>> 8)) & 0xFF);
			data[position + 1] = (byte)(value & 0xFF);
			position += 2;
		} else {
			data[position + 0] = (byte)value;
			position += 1;
		}
		return position;
	}

	public static void resetMode() {
		versionFlag = (byte)0x1F;
		crcFlag = (byte)0x1F;
	}

	public static void setAltMode() {
		versionFlag = TAG_START_ALT;
		crcFlag = TAG_START_ALT2;
	}

	/**
	 * Here length is the exclusive end of the valid bytes in buf. The method returns null when the
	 * bytes so far do not hold a whole frame, so the caller can wait for more. It throws when the
	 * first byte is not crcFlag or the check fails. The returned data is a copy of the payload
	 * bytes.
	 */
	public static DataPackage parse(byte[] buf, int position, int length) throws InvalidObjectException {
		if (position >= length) return null;
		if (buf[position] != crcFlag) throw new InvalidObjectException("Package should start with 0x" + IntValue.toHexByte(crcFlag));

		int bufferLength = length - position;
		// Four bytes is the smallest frame: start byte, type, one length byte and the check byte,
		// with no data.
		if (bufferLength < 4) return null;

		byte pkgType = buf[position + 1];

		int pkgLength = buf[position + 2] & 0xFF; // pkg length byte
		// One-byte length: a frame with pkgLength 3 needs 7 bytes, and its check byte sits at
		// position + 6.
		if (pkgLength < 192) {
			if (bufferLength >= (4 + pkgLength)) {
				byte pkgCrc = buf[position + 3 + pkgLength]; // pkg crc position
				// The end passed to checksum is one past the check byte, so the sum covers the
				// type through the check byte and must come to 0.
				if (pkgCrc != TAG_END && checksum(buf, position + 1, position + 4 + pkgLength) != 0)
					throw new InvalidObjectException("Package CRC error!");
				if (pkgLength <= 0)
					return new DataPackage(pkgType);
				else
					return new DataPackage(pkgType, Arrays.copyOfRange(buf, position + 3, position + 3 + pkgLength));
			}
		} else if (bufferLength >= 5) {
			// Two-byte length: the 0xC0 marker is cleared from the first length byte and its low
			// six bits are joined with the next byte, so 0xC1 0x2C gives 300 and the frame needs
			// 305 bytes.
			pkgLength = IntValue.bytesToInt16(buf[position + 3], (byte) (pkgLength & (~0xC0)));
			if (bufferLength >= (5 + pkgLength)) {
				byte pkgCrc = buf[position + 4 + pkgLength]; // pkg crc position
				if (pkgCrc != TAG_END && checksum(buf, position + 1, position + 5 + pkgLength) != 0)
					throw new InvalidObjectException("Package CRC error!");
				if (pkgLength <= 0)
					return new DataPackage(pkgType);
				else
					return new DataPackage(pkgType, Arrays.copyOfRange(buf, position + 4, position + 4 + pkgLength));
			}
		}
		return null;
	}

	public int dataLength() {
		return this.data.length;
	}

	/**
	 * Size that toBytes will produce: the data alone for type 0, otherwise the data plus start
	 * byte, type, check byte and a one- or two-byte length. Ten data bytes give 14; 200 give 205.
	 */
	public int packedLength() {
		int dataLength = dataLength();
		if (this.type != (byte) 0) {
			if (dataLength >= 192)
				dataLength += 5;
			else
				dataLength += 4;
		}
		return dataLength;
	}

	/**
	 * Each reader has its own cursor, starting at 0, over this package's data, which it does not
	 * copy.
	 */
	public DataReader newReader() {
		return new DataReader();
	}

	@Override
	public String toString() {
		// Shows the bytes as toBytes builds them under the current mode flags.
		return ArrayUtil.toHexString(toBytes(), ArrayUtil.HexPrefix.WithOx);
	}

	public byte[] toBytes() {
		// Raw packages return the internal array itself.
		if (this.type == (byte) 0)
			return this.data;

		byte[] pkgData = new byte[packedLength()];
		// The static flag is read at call time, so a package built before setAltMode is framed
		// with the alternate start byte.
		pkgData[0] = versionFlag;
		pkgData[1] = this.type;

		int dataLength = dataLength();
		byte pkgCrc = TAG_END;
		// Same 192 threshold as the varshort form; the length must stay within MAX_SHORT_LENGTH
		// for its high bits to fit beside the 0xC0 marker.
		if (dataLength >= 192) {
			pkgData[2] = (byte)((0x00C0 | (dataLength >>> 8)) & 0xFF); // pkg length since second byte
			pkgData[3] = (byte)(dataLength & 0xFF); // pkg length since second byte
			ArrayUtil.copy(pkgData, 4, this.data, 0, dataLength); // pkg data since fourth byte
			// Checksums the type, length and data; the check byte slot is outside this range.
			if (!crcDisabled) pkgCrc = checksum(pkgData, 1, 4 + dataLength); // check
			pkgData[4 + dataLength] = pkgCrc; // check at [pkgData.length - 1]
		} else {
			pkgData[2] = (byte)dataLength; // pkg length since second byte
			ArrayUtil.copy(pkgData, 3, this.data, 0, dataLength); // pkg data since third byte
			if (!crcDisabled) pkgCrc = checksum(pkgData, 1, 3 + dataLength); // check
			pkgData[3 + dataLength] = pkgCrc; // check at [pkgData.length - 1]
		}

		return pkgData;
	}

	public DataPackage(byte type) {
		this.type = type;
		this.data = EMPTY_BYTES;
	}

	/**
	 * Stores the given array without copying; null becomes EMPTY_BYTES.
	 */
	public DataPackage(byte type, byte[] data) {
		this.type = type;
		this.data = (data == null ? EMPTY_BYTES : data);
	}

	/**
	 * Copies data[start..end), with end exclusive.
	 */
	public DataPackage(byte type, byte[] data, int start, int end) {
		this.type = type;
		this.data = new byte[end - start];
		ArrayUtil.copy(this.data, 0, data, start, end);
	}

	/**
	 * Joins data[start..end) and data2[start2..end2) into one new payload, with the second range
	 * starting right after the first.
	 */
	public DataPackage(byte type, byte[] data, int start, int end, byte[] data2, int start2, int end2) {
		this.type = type;
		int index1 = (end - start);
		this.data = new byte[(end2 - start2) + index1];
		ArrayUtil.copy(this.data, 0, data, start, end);
		ArrayUtil.copy(this.data, index1, data2, start2, end2);
	}

	public DataPackage(byte type, byte first) {
		this.type = type;
		this.data = new byte[1];
		this.data[0] = first;
	}

	public DataPackage(byte type, byte first, byte second) {
		this.type = type;
		this.data = new byte[2];
		this.data[0] = first;
		this.data[1] = second;
	}

	public DataPackage(byte type, byte first, byte second, byte third) {
		this.type = type;
		this.data = new byte[3];
		this.data[0] = first;
		this.data[1] = second;
		this.data[2] = third;
	}

	public DataPackage(byte type, short value) {
		this(type, value, false);
	}

	/**
	 * With itemList, the value is written in the varshort form of putVarShort (300 gives 0xC1
	 * 0x2C, 100 gives 0x64). Otherwise it is written as two bytes, high byte first (300 gives 0x01
	 * 0x2C).
	 */
	public DataPackage(byte type, short value, boolean itemList) {
		this.type = type;
		if (itemList) {
			if (value >= 0x00C0) {
				this.data = new byte[2];
				this.data[0] = (byte) ((0x00C0 | (value >>> 8)) & 0xFF);
				this.data[1] = (byte) (value & 0xFF);
			} else {
				this.data = new byte[1];
				this.data[0] = (byte) (value & 0xFF);
			}
		} else {
			this.data = new byte[2];
			this.data[0] = (byte) (value >>> 8);
			this.data[1] = (byte) (value & 0xFF);
		}
	}

	/**
	 * Four bytes, high byte first: the same layout as putInt.
	 */
	public DataPackage(byte type, int value) {
		this.type = type;
		this.data = new byte[4];
		this.data[0] = (byte)(value >>> 24);
		this.data[1] = (byte)((value >>> 16) & 0xFF);
		this.data[2] = (byte)((value >>> 8) & 0xFF);
		this.data[3] = (byte)(value & 0xFF);
	}

	public class DataReader {
		/**
		 * Index of the next unread byte in data; each read advances it by the number of bytes it
		 * consumes.
		 */
		public int position = 0;

		/**
		 * Clamps to what is left, so skipping past the end leaves the cursor at dataLength.
		 */
		public void skip(int i) {
			int left = remaining();
			if (i > left) i = left;
			this.position += i;
		}

		public int remaining() {
			return dataLength() - this.position;
		}

		public byte readByte() {
			return readByteOr((byte)0x00);
		}

		/**
		 * Returns dv without moving the cursor when no byte is left.
		 */
		public byte readByteOr(byte dv) {
			byte v = dv;
			if (this.position < dataLength())
				v = DataPackage.this.data[this.position++];
			return v;
		}

		public byte[] readRemainingBytes() {
			return readBytes(remaining());
		}

		/**
		 * Returns null and leaves the cursor in place when fewer than size bytes remain; a size of
		 * 0 gives an empty array.
		 */
		public byte[] readBytes(int size) {
			if (size > remaining())
				return null;

			byte[] bytes = new byte[size];
			for (int i = 0; i < size; ++i)
				bytes[i] = DataPackage.this.data[this.position + i];
			this.position += size;
			return bytes;
		}

		public short readShort() {
			return readShortOr((short)0x0000);
		}

		/**
		 * Reads the varshort form. A first byte below 0xC0 is the value itself and consumes one
		 * byte. A first byte of 0xC0 or above, with a second byte present, yields a value built
		 * from its low six bits and the next byte, consuming two. If that second byte is missing,
		 * the raw first byte (for example 200) is returned and one byte is consumed.
		 */
		public short readShortOr(short dv) {
			short v = dv;
			if (this.position < dataLength()) {
				v = (short)(DataPackage.this.data[this.position] & 0xFF);
				if (v >= 0x00C0 && this.position + 2 <= dataLength()) {
					v = IntValue.byteIntToShort(DataPackage.this.data[this.position + 1], v & (~0x00C0));
					this.position += 2;
				} else {
					++this.position;
				}
			}
			return v;
		}

		public int[] readRemainingInts() {
			return readInts(remaining());
		}

		/**
		 * Like readBytes, but each byte becomes an int from 0 to 255.
		 */
		public int[] readInts(int size) {
			if (size > remaining())
				return null;

			int[] ints = new int[size];
			for (int i = 0; i < size; ++i)
				ints[i] = (DataPackage.this.data[this.position + i] & 0xFF);
			this.position += size;
			return ints;
		}

		public int readInt() {
			return readIntOr(0);
		}

		/**
		 * Needs four whole bytes; otherwise it returns dv and leaves the cursor unchanged.
		 */
		public int readIntOr(int dv) {
			int v = dv;
			if (this.position + 4 <= dataLength()) {
				int p = this.position;
				v = IntValue.bytesToInt32(DataPackage.this.data[p + 3], DataPackage.this.data[p + 2], DataPackage.this.data[p + 1], DataPackage.this.data[p]);
				this.position += 4;
			}
			return v;
		}

		public short readUnsignedShort() {
			return readUnsignedShortOr((short)0x0000);
		}

		/**
		 * Reads a fixed two-byte value when two bytes remain and falls back to a single unsigned
		 * byte when only one does; dv is returned only when no bytes are left.
		 */
		public short readUnsignedShortOr(short dv) {
			short v = dv;
			if (this.position + 2 <= dataLength()) {
				int p = this.position;
				v = (short)IntValue.bytesToInt16(DataPackage.this.data[p + 1], DataPackage.this.data[p]);
				this.position += 2;
			} else if (this.position < dataLength()) {
				int p = this.position;
				v = (short)(DataPackage.this.data[p] & 0xFF);
				this.position += 1;
			}
			return v;
		}

		public String readString() {
			return readStringOr(null);
		}

		/**
		 * Returns an empty string rather than dv when nothing remains, and a null decode result
		 * also becomes an empty string, so this never returns null. decodeBytes advances the
		 * IntValue cursor, which is then copied back to position.
		 */
		public String readStringOr(String dv) {
			if (remaining() <= 0)
				return "";

			IntValue iv = new IntValue(this.position);
			String str = StringUtils.decodeBytes(DataPackage.this.data, iv, dataLength(), dv);
			this.position = iv.value;
			return (str == null ? "" : str);
		}
	}
}
