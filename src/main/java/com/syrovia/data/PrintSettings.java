/*
 * Builds the command chain for one print job. Optional device settings read from a Bundle are each
 * encoded as a command, and the data source's own print chain is then appended after them, so the
 * settings always come first.
 */
package com.syrovia.data;

import android.os.Bundle;

import com.syrovia.printer.DataSource;

public class PrintSettings {
	
	public final CommandBuffer.CommandChain commands = new CommandBuffer.CommandChain();
	
	public PrintSettings(DataSource dataSource) {
		this(dataSource, null);
	}

	public CommandBuffer.CommandChain getCommands() {
		// Callers get null rather than an empty chain when nothing was written.
		return commands.isEmpty() ? null : commands;
	}

	/**
	 * 准备打印数据
	 * 
	 * @param dataSource 要打印的实际数据
	 * @param settings 打印设置
	 */
	public PrintSettings(DataSource dataSource, Bundle settings) {
		
		if (settings != null) {
			int printDensity = settings.getInt("PRINT_DENSITY", -1);
			// A missing key yields the default -1. That value and anything above 0xff fail this
			// range test, so no command is emitted for them.
			if (printDensity >= 0 && printDensity <= 0xff)
				commands.writeCommandWithByte((byte) 67, (byte) printDensity);
			
			int printSpeed = settings.getInt("PRINT_SPEED", -1);
			if (printSpeed >= 0 && printSpeed <= 0xff)
				commands.writeCommandWithByte((byte) 68, (byte) printSpeed);
			
			int gapType = settings.getInt("GAP_TYPE", -1);
			if (gapType >= 0 && gapType <= 0xff)
				commands.writeCommandWithByte((byte) 66, (byte) gapType);
			
			int gapLength = settings.getInt("GAP_LENGTH_01MM", -1);
			if (gapLength >= 0) {
				// Values up to 14 bits go out as a two-byte flagged short. Larger ones are capped
				// at 22 bits and sent as three bytes: 20000 (0x4E20) becomes 0xC0, 0x4E, 0x20.
				if (gapLength > 0x3fff) {
					// 超过14位时以三字节形式输出，最高两位置1作为标记
					gapLength = Math.min(gapLength, 0x3fffff);
					commands.writeCommandWithBytes((byte) 69, new byte[] {(byte) (0xc0 | (gapLength >>> 16)), (byte) ((gapLength >>> 8) & 0xff), (byte) (gapLength & 0xff)});
				} else {
					commands.writeShortCommandFlagged((byte) 69, (short) gapLength, true);
				}
			}
			
			int motorMode = settings.getInt("MOTOR_MODE", -1);
			if (motorMode >= 0 && motorMode <= 0xff)
				commands.writeCommandWithByte((byte) 71, (byte) motorMode);
			
		}

		// A null print chain makes appendChain return false, and that result is ignored here.
		commands.appendChain(dataSource.getPrintData());
	}
}
