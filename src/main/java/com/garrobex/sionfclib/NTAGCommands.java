/*
 * Builds a zero-filled command of at least four bytes, with a CRC of bytes 0-1 stored low byte in
 * byte 2 and high byte in byte 3.
 */
package com.garrobex.sionfclib;

import java.util.Arrays;

public class NTAGCommands 
{
	public static byte[] buildCrcCommand(int commandLength)
	{
		byte[] cmd = new byte[commandLength];
		long crc = CRC.compute(CRC.Parameters.CRC16_ALT2, Arrays.copyOfRange(cmd, 0, 2));
		cmd[3] = (byte)(crc >> 8 & 0xFF);
		cmd[2] = (byte)(crc & 0xFF);
		return cmd;
	}
}
