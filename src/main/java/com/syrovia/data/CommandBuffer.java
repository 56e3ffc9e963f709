package com.syrovia.data;

import com.syrovia.common.ArrayUtil;

/**
 * 打印数据的缓冲区类型
 */
public class CommandBuffer {
	
	/**
	 * Singly linked list of CommandBlocks. head and tail are either both null or both set, tail is
	 * the last block, and new data always goes into tail.
	 */
	public static class CommandChain {
		
		public CommandBlock head = null;
		public CommandBlock tail = null;
		
		public void clear() {
			head = tail = null;
		}

		public CommandBlock getHead() {
			return head;
		}
		
		public boolean isEmpty() {
			// Only the head block is checked.
			return (head == null) || (head.length <= 0);
		}
		
		public int countBlocks() {
			int count = 0;
			for (CommandBlock cmd = getHead(); cmd != null; cmd = cmd.getNext())
				count++;
			return count;
		}

	// @formatter:off
		/**
		 * 输出一条DataPackage指令
		 * @param command 要输出的指令
		 */
		public boolean writeCommand(byte command) {
			return appendCommand(new DataPackage(command));
		}
	
		/**
		 * 输出一条带一个字节参数的DataPackage指令
		 * @param command 要输出的指令
		 * @param paramByte 指令对应的参数
		 */
		public boolean writeCommandWithByte(byte command, byte paramByte) {
			return appendCommand(new DataPackage(command, paramByte));
		}
	
		/**
		 * 输出一条带两个字节参数的DataPackage指令
		 * @param command 要输出的指令
		 * @param byteLow 指令对应的参数的低字节
		 * @param byteHigh 指令对应的参数的高字节
		 */
		public boolean writeCommandWithTwoBytes(byte command, byte byteLow, byte byteHigh) {
			return appendCommand(new DataPackage(command, byteLow, byteHigh));
		}
	
		/**
		 * 输出一条带整数参数的DataPackage指令
		 * @param command 要输出的指令
		 * @param value 指令对应的整数值
		 */
		public boolean writeCommandWithInt(byte command, int value) {
			return appendCommand(new DataPackage(command, value));
		}
	
		/**
		 * 输出一条带整数参数的DataPackage指令
		 * @param command 要输出的指令
		 * @param value 指令对应的整数值
		 */
		public boolean writeShortCommand(byte command, short value) {
			return appendCommand(new DataPackage(command, value, false));
		}
	
		/**
		 * 输出一条带无符号16位整数参数的DataPackage指令
		 * @param command 要输出的指令
		 * @param value 指令对应的无符号整数值
		 */
		public boolean writeShortCommandFlagged(byte command, short value, boolean bOffset) {
			return appendCommand(new DataPackage(command, value, bOffset));
		}
	
		/**
		 * 输出一条带数据块参数的DataPackage指令
		 * @param command 要输出的指令
		 * @param bytes 指令对应的参数
		 */
		public boolean writeCommandWithBytes(byte command, byte[] bytes) {
			return appendCommand(new DataPackage(command, bytes));
		}
	
		/**
		 * 输出一条带数据块参数的DataPackage指令
		 * @param command 要输出的指令
		 * @param bytes 指令对应的参数
		 * @param bytesCount 要输出的参数的长度
		 */
		public boolean writeCommandWithBytesLength(byte command, byte[] bytes, int bytesCount) {
			return appendCommand(new DataPackage(command, bytes, 0, bytesCount));
		}
	
		/**
		 * 输出一条带数据块参数的DataPackage指令
		 * @param command 要输出的指令
		 * @param bytes 指令对应的参数数据块
		 * @param offset 参数数据块内的数据偏移位置
		 * @param count 要输出的参数的长度
		 */
		public boolean writeCommandWithBytesRange(byte command, byte[] bytes, int offset, int count) {
			return appendCommand(new DataPackage(command, bytes, offset, offset + count));
		}
	
		/**
		 * The package is turned into bytes and appended like any other array, so it is never split
		 * across blocks.
		 */
		public boolean appendCommand(DataPackage command) {
			if (command == null)
				return false;
			byte[] cmdData = command.toBytes();
			return appendBytesLength(cmdData, cmdData.length);
		}

		/**
		 * 添加一个打印缓冲区链
		 * @param source 要添加的打印缓冲区链
		 * @return 添加成功则返回true，否则返回false
		 */
		public boolean appendChain(CommandChain source) {
			// Copies the bytes of each source block and leaves the source chain unchanged. On a
			// failure, the blocks already copied stay appended.
			if (source == null)
				return false;
	
			for (CommandBlock srcBuff = source.getHead(); srcBuff != null; srcBuff = srcBuff.getNext()) {
				if (!appendBuffer(srcBuff))
					return false;
			}
			return true;
		}
	
		/**
		 * 添加一个打印缓冲区
		 * @param source 要添加的打印缓冲区
		 * @return 添加成功则返回true，否则返回false
		 */
		public boolean appendBuffer(CommandBuffer source) {
			// Only the used part of the source is copied, not its full capacity.
			return (source != null) ? appendBytesLength(source.getData(), source.getLength()) : false;
		}
	
		/**
		 * 添加一个字节数组
		 * @param bytes 要添加的字节数组
		 * @return 添加成功则返回true，否则返回false
		 */
		public boolean appendBytes(byte[] bytes) {
			return (bytes != null) ? appendBytesLength(bytes, bytes.length) : false;
		}
	
		/**
		 * 添加一个字节数组
		 * @param bytes 要添加的字节数组
		 * @param bytesCount 要添加的字节的长度
		 * @return 添加成功则返回true，否则返回false
		 */
		public boolean appendBytesLength(byte[] bytes, int bytesCount) {
			// null or zero-length arrays are rejected. A count larger than the array is cut down
			// to its length.
			if ((bytes == null) || (bytes.length <= 0))
				return false;
			
			if (bytesCount > bytes.length)
				bytesCount = bytes.length;

			// Data is never split across blocks: if it does not fit in the tail, a new block is
			// started and the tail's free end stays unused. A new block holds at least
			// DEFAULT_CAPACITY bytes. For example, 5 bytes against a tail with 3 free opens a
			// 1000-byte block, while 1500 bytes get a block of exactly 1500.
			if ((tail == null) || (bytesCount > tail.remaining())) {
				CommandBlock newBlock = new CommandBlock(null, bytesCount, null);
				if (tail == null)
					tail = head = newBlock;
				else
					tail = tail.next = newBlock;
			}
			return tail.writeBytesLength(bytes, bytesCount);
		}

		/**
		 * 添加三个字节数组
		 * @param bytes1 要添加的字节数组
		 * @param bytes2 要添加的字节数组
		 * @param bytes3 要添加的字节数组
		 * @return 添加成功则返回true，否则返回false
		 */
		public boolean appendBytesThree(byte[] bytes1, byte[] bytes2, byte[] bytes3) {
			// All three arrays go into one block, so their total decides whether a new block is
			// needed. null arrays are skipped.
			int totalLength = (bytes1 != null ? bytes1.length : 0) + (bytes2 != null ? bytes2.length : 0) + (bytes3 != null ? bytes3.length : 0);
			if ((tail == null) || (totalLength > tail.remaining())) {
				CommandBlock newBlock = new CommandBlock(null, totalLength, null);
				if (tail == null)
					tail = head = newBlock;
				else
					tail = tail.next = newBlock;
			}
			if ((bytes1 != null) && !tail.writeBytes(bytes1))
				return false;
			if ((bytes2 != null) && !tail.writeBytes(bytes2))
				return false;
			return (bytes3 == null) || tail.writeBytes(bytes3);
		}

		/**
		 * 添加一条带16位整数参数的DataPackage指令
		 * @param command 要添加的指令
		 * @param value 指令对应的整数值
		 */
		public boolean appendShortCommand(byte command, short value) {
			// Always uses the flagged 16-bit form, the same as writeShortCommandFlagged with true.
			return appendCommand(new DataPackage(command, value, true));
		}

		/**
		 * 获取打印缓冲区的尾部
		 * @return 返回缓冲区的尾部，如果没有则返回null
		 */
		public CommandBlock getTail() {
			return tail;
		}

		/**
		 * 将一个打印缓冲区链转移到当前链
		 * @param source 要转移到当前链的打印缓冲区链
		 */
		public void transferFrom(CommandChain source) {
			// 源链为空时无需转移，避免丢失当前链的尾部
			if (source.head == null)
				return;
			// Moves blocks instead of copying them. Afterwards the source is empty and the blocks
			// belong to this chain. source must not be null.
			if (head == null)
				head = source.head;
			else
				tail.next = source.head;
			tail = source.tail;
			source.head = source.tail = null;
		}

		/**
		 * Sums the used bytes of every block, not their capacity.
		 */
		public int getTotalLength() {
			int retval = 0;
			for (CommandBlock cmd = getHead(); cmd != null; cmd = cmd.getNext())
				retval += cmd.getPosition();
			return retval;
		}
	}

	/**
	 * A CommandBuffer that also links to the next block of a CommandChain.
	 */
	public static class CommandBlock extends CommandBuffer {

		public CommandBlock next = null;

		public CommandBlock getNext() {
			return next;
		}
		
		public CommandBlock() {
		}

		public CommandBlock(int capacity) {
			super(capacity);
		}

		public CommandBlock(byte[] data, int length) {
			this(data, length, null);
		}

		/**
		 * The bytes are copied into the block, so later changes to data do not reach it.
		 */
		public CommandBlock(byte[] data, int length, CommandBlock next) {
			super(data, length);
			this.next = next;
		}
	}
	// @formatter:off
	
	/**
	 * 默认缓冲区大小
	 */
	public final static int DEFAULT_CAPACITY = 1000;
	/**
	 * 缓冲区分配的数据
	 */
	public final byte[] data;
	/**
	 * 缓冲区中数据的实际数量
	 */
	public int length = 0;
	
	/**
	 * 获取打印缓冲区尚存的剩余容量
	 * @return 返回剩余容量
	 */
	public int remaining() {
		// data.length is fixed at construction and never grows.
		return data.length - length;
	}
	
	/**
	 * 获取有效数据的长度
	 * @return 返回数据的长度
	 */
	public int getLength() {
		return length;
	}
	
	/**
	 * 获取打印缓冲区的数据
	 * @return 返回缓冲区的数据
	 */
	public byte[] getData() {
		return data;
	}
	
	/**
	 * 获取当前位置在数组中的偏移
	 * @return 当前位置
	 */
	public int getPosition() {
		return length;
	}
	
	// @formatter:off
	/**
	 * 输出一条DataPackage指令
	 * @param command 要输出的指令
	 */
	public boolean writeCommand(byte command) {
		return appendCommand(new DataPackage(command));
	}

	/**
	 * 输出一条带一个字节参数的DataPackage指令
	 * @param command 要输出的指令
	 * @param paramByte 指令对应的参数
	 */
	public boolean writeCommandWithByte(byte command, byte paramByte) {
		return appendCommand(new DataPackage(command, paramByte));
	}

	/**
	 * 输出一条带两个字节参数的DataPackage指令
	 * @param command 要输出的指令
	 * @param byteLow 指令对应的参数的低字节
	 * @param byteHigh 指令对应的参数的高字节
	 */
	public boolean writeCommandWithTwoBytes(byte command, byte byteLow, byte byteHigh) {
		return appendCommand(new DataPackage(command, byteLow, byteHigh));
	}

	/**
	 * 输出一条带整数参数的DataPackage指令
	 * @param command 要输出的指令
	 * @param value 指令对应的整数值
	 */
	public boolean writeCommandWithInt(byte command, int value) {
		return appendCommand(new DataPackage(command, value));
	}

	/**
	 * 输出一条带整数参数的DataPackage指令
	 * @param command 要输出的指令
	 * @param value 指令对应的整数值
	 */
	public boolean writeShortCommand(byte command, short value) {
		return appendCommand(new DataPackage(command, value, false));
	}

	/**
	 * 输出一条带无符号16位整数参数的DataPackage指令
	 * @param command 要输出的指令
	 * @param value 指令对应的无符号整数值
	 */
	public boolean writeShortCommandFlagged(byte command, short value, boolean bOffset) {
		return appendCommand(new DataPackage(command, value, bOffset));
	}

	/**
	 * 输出一条带数据块参数的DataPackage指令
	 * @param command 要输出的指令
	 * @param bytes 指令对应的参数
	 */
	public boolean writeCommandWithBytes(byte command, byte[] bytes) {
		return appendCommand(new DataPackage(command, bytes));
	}

	/**
	 * 输出一条带数据块参数的DataPackage指令
	 * @param command 要输出的指令
	 * @param bytes 指令对应的参数
	 * @param bytesCount 要输出的参数的长度
	 */
	public boolean writeCommandWithBytesLength(byte command, byte[] bytes, int bytesCount) {
		return appendCommand(new DataPackage(command, bytes, 0, bytesCount));
	}

	/**
	 * 输出一条带数据块参数的DataPackage指令
	 * @param command 要输出的指令
	 * @param bytes 指令对应的参数数据块
	 * @param offset 参数数据块内的数据偏移位置
	 * @param length 要输出的参数的长度
	 */
	public boolean writeCommandWithBytesRange(byte command, byte[] bytes, int offset, int length) {
		return appendCommand(new DataPackage(command, bytes, offset, offset + length));
	}

	/**
	 * Nothing is written unless the whole package fits, because the buffer never grows.
	 */
	public boolean appendCommand(DataPackage command) {
		if (command == null)
			return false;
		int packedLength = command.packedLength();
		if (length + packedLength > data.length)
			return false;
		
		ArrayUtil.copy(data, length, command.toBytes());
		length += packedLength;
		return true;
	}

	/**
	 * 添加一个字节数组
	 * @param bytes 要添加的字节数组
	 * @return 添加成功则返回true，否则返回false
	 */
	public boolean writeBytes(byte[] bytes) {
		return (bytes != null) ? writeBytesLength(bytes, bytes.length) : false;
	}

	/**
	 * 添加一个字节数组
	 * @param bytes 要添加的字节数组
	 * @param bytesCount 要添加的字节的长度
	 * @return 添加成功则返回true，否则返回false
	 */
	public boolean writeBytesLength(byte[] bytes, int bytesCount) {
		if (bytes == null)
			return false;
		
		// The count is kept between 0 and the array length. A negative count writes nothing and
		// still returns true.
		bytesCount = Math.min(bytes.length, bytesCount);
		if (bytesCount < 0)
			bytesCount = 0;

		// All or nothing: if the bytes do not fit, the buffer is left unchanged.
		if (length + bytesCount > data.length)
			return false;
		
		ArrayUtil.copy(data, length, bytes, 0, bytesCount);
		length += bytesCount;
		return true;
	}

	/**
	 * 添加一条带16位整数参数的DataPackage指令
	 * @param command 要添加的指令
	 * @param value 指令对应的整数值
	 */
	public boolean writeShortCommandTrue(byte command, short value) {
		return appendCommand(new DataPackage(command, value, true));
	}

	@Override
	public String toString() {
		// Shows only the used part of the buffer.
		return ArrayUtil.toHexString(data, 0, length, ArrayUtil.HexPrefix.WithOx);
	}

	/**
	 * 构造函数
	 */
	public CommandBuffer() {
		this(DEFAULT_CAPACITY);
	}

	public CommandBuffer(int capacity) {
		data = new byte[capacity];
	}

	public CommandBuffer(byte[] data, int length) {
		// Capacity is at least DEFAULT_CAPACITY, and at most the array's own length is copied. For
		// example, 10 bytes of data with length 20 give a 1000-byte buffer holding 10 bytes.
		this((length > DEFAULT_CAPACITY) ? length : DEFAULT_CAPACITY);
		if ((data != null) && (length > 0)) {
			if (length > data.length)
				length = data.length;
			ArrayUtil.copy(this.data, 0, data, 0, length);
			this.length = length;
		}
	}

	public CommandBuffer(byte[] data) {
		this(data, data == null ? 0 : data.length);
	}
	// @formatter:on
}
