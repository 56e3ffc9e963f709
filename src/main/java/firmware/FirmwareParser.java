/*
 * Reads a line-based text firmware image into header fields and a list of FirmwareBlock command
 * chains, and reports every outcome as a ParseResult. loadFromAssets and loadFromFile open a
 * stream, parseStream wraps it in a reader, and parseReader does the work. In parseReader, '*'
 * lines set header fields, '!' lines set fields of the open block (opening one if needed), and ':'
 * lines append hex data to that block while updating two running checksums. A blank line, a '#'
 * line or end of input closes the block, and its running checksums must then equal its ContentCRC1
 * and ContentCRC2; all blocks are validated once the input ends.
 */
package firmware;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.data.ChecksumUtil;
import com.syrovia.data.CommandBuffer;
import com.syrovia.data.DataPackage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FirmwareParser {

	public enum ParseResult {
		Success, // 成功
		ParamError, // 参数错误
		Exception, // 异常
		InvalidFile, // 不是有效的固件文件格式
		CrcError, // CRC检验失败
	}

	public String deviceName; // 设备型号
	public String software; // 固件适用的软件版本范围
	public int hardware; // 固件适用的硬件版本范围
	public int upgradeVer; // 固件版本
	public int upgradeCrc; // 固件校验和

	public static class FormatException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Thrown for every format failure; parseReader maps it to InvalidFile.
	 */
	public static final FormatException FORMAT_ERROR = new FormatException();

	public static class FirmwareBlock extends CommandBuffer.CommandChain {
		public int postAction; // 固件块升级完成后的动作，由几个可叠加的标志位组成。
								// None——不执行任何动作；
								// RomUpgrade——执行ROM升级回复的动作；
								// RebootDevice——执行设备重启的动作；
								// SaveManuParam——执行保存制造商参数的动作；
								// SaveUserParam——执行保存用户参数的动作。
		public int flashBase; // ROM起始地址
		public int flashLen; // ROM总长度
		public int checkSum1; // ROM内容校验和
		public int checkSum2; // ROM内容校验和
		public int romOffset; // ROM偏移
		/**
		 * A block lacking these keys is checked against 0. The running checksums are compared only
		 * when the block closes, so these keys may come after the data lines.
		 */
		public int contentCrc1; // 命令内容CRC#1
		public int contentCrc2; // 命令内容CRC#2

		/**
		 * The running checksums carry across calls for one block, while the index restarts at 0
		 * for each data line. Checksum 1 XORs each byte into the byte lane picked by index mod 4:
		 * {0x12, 0x34} XORs in 0x3412, and a fifth byte would go back to the lowest lane. Checksum
		 * 2 runs each byte through ChecksumUtil.mix with the index mod 256.
		 */
		public static void updateChecksums(byte[] data, IntValue contentCrc1, IntValue contentCrc2) {
			for (int i = 0; i < data.length; ++i) {
				int b = data[i] & 0xFF;
				contentCrc1.value ^= (b << (((i & 3) << 3)));
				contentCrc2.value = ChecksumUtil.mix(i & 0xFF, 1, b, contentCrc2.value);
			}
		}
	}

	// ROM地址
	public static final int ROM_OFFSET_FLAG = 0x0100; // ROM地址的标志位
	// Flash操作相关常量
	public static final int SECTOR_SIZE = 4096; // 扇区大小
	// 升级完成之后操作
	public static final int POST_NONE = 0; // 不执行任何动作
	/**
	 * The flags are 1, 2, 4 and 8, each a distinct bit, so several PostAction lines combine with
	 * OR.
	 */
	public static final int POST_ROM_UPGRADE = 1; // 执行ROM升级恢复的动作
	public static final int POST_REBOOT_DEVICE = 2<<0; // 执行设备重启的动作
	public static final int POST_SAVE_MANU_PARAM = 2<<1; // 执行保存制造商参数的动作
	public static final int POST_SAVE_USER_PARAM = 2<<2; // 执行保存用户参数的动作

	/**
	 * Filled by parseReader in file order and never cleared, so parsing twice with one instance
	 * appends to the earlier blocks, and a failed parse can leave some blocks added.
	 */
	public final ArrayList<FirmwareBlock> blocks = new ArrayList<FirmwareBlock>();

	public ParseResult loadFromAssets(Context context, String name) {
		if (TextUtils.isEmpty(name)) {
			return ParseResult.ParamError;
		}

		try {
			// With no context given, the application context is used. A missing asset or a read
			// failure yields Exception, and try-with-resources closes the stream either way.
			if (context == null) {
				context = BaseApplication.getContext();
			}

			try (InputStream fis = context.getAssets().open(name)) {
				return parseStream(fis);
			}
		} catch (Exception e) {
			return ParseResult.Exception;
		}
	}

	public ParseResult loadFromFile(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return ParseResult.ParamError;
		}

		try (FileInputStream fis = new FileInputStream(fileName)) {
			return parseStream(fis);
		} catch (Exception e) {
			return ParseResult.Exception;
		}
	}

	public ParseResult parseStream(InputStream fis) {
		if (fis == null) {
			return ParseResult.ParamError;
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			return parseReader(reader);
		} catch (Exception e) {
			return ParseResult.Exception;
		}
	}

	/**
	 * Decodes pairs of hex digits, for example "0aFF" becomes {0x0A, (byte) 0xFF}. Null or empty
	 * input gives an empty array, while an odd length or a non-hex pair throws FORMAT_ERROR.
	 */
	public static byte[] hexToBytes(String text) throws FormatException {
		if (TextUtils.isEmpty(text)) {
			return new byte[0];
		}

		if ((text.length() & 1) != 0) {
			throw FORMAT_ERROR;
		}

		try {
			byte[] bytes = new byte[text.length() / 2];
			for (int i = 0; i < bytes.length; ++i) {
				int idx = i * 2;
				bytes[i] = (byte) (0xFF & Integer.parseInt(text.substring(idx, idx + 2), 16));
			}
			return bytes;
		} catch (Exception ex) {
			throw FORMAT_ERROR;
		}
	}

	/**
	 * Throws FORMAT_ERROR when IntValue.parseValue gives null, so a bad number in a key line ends
	 * the parse as InvalidFile.
	 */
	public static int toInt(Object obj) throws FormatException {
		IntValue val = IntValue.parseValue(obj);
		if (val == null) {
			throw FORMAT_ERROR;
		}
		return val.value;
	}

	public ParseResult parseReader(BufferedReader reader) {
		if (reader == null) {
			return ParseResult.ParamError;
		}

		try {
			StringUtils k = new StringUtils();
			StringUtils v = new StringUtils();
			// Each data line is appended between these one-byte arrays; -120 is the signed form of
			// 0x88.
			byte[] COMMAND_TYPE = new byte[] { DataPackage.versionFlag };
			byte[] COMMAND_OPTION = new byte[] { -120 };
			IntValue fileCrc1 = new IntValue();
			IntValue fileCrc2 = new IntValue();

			FirmwareBlock block = null;
			while (true) {
				String line = reader.readLine();
				if (line == null) { // 文件结束
					// 校验字段
					if (block != null && (block.contentCrc1 != fileCrc1.value || block.contentCrc2 != fileCrc2.value)) {
						throw FORMAT_ERROR;
					}
					break;
				}

				line = line.trim();
				if (line.isEmpty()) { // 空行，结束当前固件块
					if (block != null && (block.contentCrc1 != fileCrc1.value || block.contentCrc2 != fileCrc2.value)) {
						throw FORMAT_ERROR;
					}
					block = null;
					continue;
				}

				char ch = line.charAt(0);
				if (ch == '#') { // 注释，结束当前固件块
					if (block != null && (block.contentCrc1 != fileCrc1.value || block.contentCrc2 != fileCrc2.value)) {
						throw FORMAT_ERROR;
					}
					block = null;
					continue;
				}

				// Header keys are matched ignoring case, and unknown keys are skipped. These lines
				// neither open nor close a block, so they may appear anywhere.
				if (ch == '*') { // 固件全局参数
					if (!StringUtils.splitKeyValue(line.substring(1), k, v)) {
						return ParseResult.InvalidFile;
					}

					if (k.value.equalsIgnoreCase("DeviceName")) {
						deviceName = v.value;
					} else if (k.value.equalsIgnoreCase("Software")) {
						software = v.value;
					} else if (k.value.equalsIgnoreCase("Hardware")) {
						hardware = toInt(v);
					} else if (k.value.equalsIgnoreCase("UpgradeVer")) {
						upgradeVer = toInt(v);
					} else if (k.value.equalsIgnoreCase("UpgradeCRC")) {
						upgradeCrc = toInt(v);
					}
					continue;
				}

				if (ch == '!') { // 固件块参数
					if (!StringUtils.splitKeyValue(line.substring(1), k, v)) {
						return ParseResult.InvalidFile;
					}

					// Only the first '!' line after a close opens a new block and zeroes the
					// running checksums. Later '!' lines, even after data lines, update the same
					// block.
					if (block == null) {
						block = new FirmwareBlock();
						blocks.add(block);
						fileCrc2.value = 0;
						fileCrc1.value = 0;
					}

					if (k.value.equalsIgnoreCase("PostAction")) {
						// None clears flags set by earlier PostAction lines, the other names add a
						// bit, and unrecognized names are ignored.
						if (v.value.equalsIgnoreCase("None")) {
							block.postAction = POST_NONE;
						} else if (v.value.equalsIgnoreCase("RomUpgrade")) {
							block.postAction |= POST_ROM_UPGRADE;
						} else if (v.value.equalsIgnoreCase("RebootDevice")) {
							block.postAction |= POST_REBOOT_DEVICE;
						} else if (v.value.equalsIgnoreCase("SaveManuParam")) {
							block.postAction |= POST_SAVE_MANU_PARAM;
						} else if (v.value.equalsIgnoreCase("SaveUserParam")) {
							block.postAction |= POST_SAVE_USER_PARAM;
						}
					} else if (k.value.equalsIgnoreCase("FlashBase")) {
						block.flashBase = toInt(v);
					} else if (k.value.equalsIgnoreCase("FlashLen")) {
						block.flashLen = toInt(v);
					} else if (k.value.equalsIgnoreCase("CheckSum1")) {
						block.checkSum1 = toInt(v);
					} else if (k.value.equalsIgnoreCase("CheckSum2")) {
						block.checkSum2 = toInt(v);
					} else if (k.value.equalsIgnoreCase("RomOffset")) {
						block.romOffset = toInt(v);
					} else if (k.value.equalsIgnoreCase("ContentCRC1")) {
						block.contentCrc1 = toInt(v);
					} else if (k.value.equalsIgnoreCase("ContentCRC2")) {
						block.contentCrc2 = toInt(v);
					}
					continue;
				}

				if (ch == ':') { // 固件原始数据
					if (block == null) {
						return ParseResult.InvalidFile;
					}

					// Counting the colon, length 5 is the least that holds two bytes, as in
					// ":0A1B". An odd total length means an even number of hex digits after the
					// colon.
					if (line.length() < 5) { // 至少要 2 个字节的数据
						return ParseResult.InvalidFile;
					}

					if ((line.length() & 1) != 1) {
						return ParseResult.InvalidFile;
					}

					byte[] cmdData = hexToBytes(line.substring(1));
					block.appendBytesThree(COMMAND_TYPE, cmdData, COMMAND_OPTION);
					FirmwareBlock.updateChecksums(cmdData, fileCrc1, fileCrc2);
					continue;
				}

				// 未知的文件内容
				return ParseResult.InvalidFile;
			}

			// 检验固件块数据
			int n = blocks.size();
			if (n <= 0) {
				return ParseResult.InvalidFile;
			}

			for (int i = 0; i < n; ++i) {
				FirmwareBlock b = blocks.get(i);

				// A block asking for ROM upgrade needs both DeviceName and Software from the
				// header, wherever in the file those lines appeared.
				if ((b.postAction & POST_ROM_UPGRADE) != 0 && (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(software))) {
					return ParseResult.InvalidFile;
				}

				if (b.getTotalLength() <= 0) {
					return ParseResult.InvalidFile;
				}

				// ROM_OFFSET_FLAG | 0x4100 is 0x4100, since that bit is already set. A block
				// without a positive offset, including one with a negative offset, must start on a
				// 4096-byte boundary: 0x8000 passes, while 0x8100 fails on its nonzero low 12
				// bits.
				if (b.romOffset > 0) { // ROM升级
					if (b.flashBase != (ROM_OFFSET_FLAG | 0x4100)) {
						return ParseResult.InvalidFile;
					}
				} else if ((b.flashBase & (SECTOR_SIZE - 1)) != 0) { // ROM起始地址需要按块大小对齐
					return ParseResult.InvalidFile;
				}
			}
		} catch (FormatException fex) {
			return ParseResult.InvalidFile;
		} catch (Exception e) {
			return ParseResult.Exception;
		}

		return ParseResult.Success;
	}
}
