/*
 * Byte helpers for the SDK: uppercase hex text for logs and stored fingerprints, splitting a byte
 * array at a delimiter, and unboxing a list of bytes into an array.
 */
package com.fenlalio.slavesdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ByteArray
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	static String bytesToHex(byte[] bytes)
	{
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// The & 0xFF keeps a negative byte from shifting in sign bits, so 0xA7 gives 'A' then
			// '7'.
			chars[i * 2] = HEX[(bytes[i] & 0xFF) >> 4];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * Splits data at each delimiter; empty parts are left out, so empty data gives an empty list.
	 */
	static ArrayList<byte[]> split(byte[] delimiter, byte[] data)
	{
		ArrayList<byte[]> parts = new ArrayList<>();
		int start = 0;
		for (int i = 0; i <= data.length; i++)
		{
			boolean atDelimiter = i + delimiter.length <= data.length
					&& Arrays.equals(Arrays.copyOfRange(data, i, i + delimiter.length), delimiter);
			if (atDelimiter || i == data.length)
			{
				if (i > start)
					parts.add(Arrays.copyOfRange(data, start, i));
				start = i + delimiter.length;
				// Setting i to start - 1 lets the loop's i++ resume right after the delimiter; for
				// "a;;b" this yields "a" and "b" with no empty part between them.
				i = start - 1;
			}
		}
		return parts;
	}

	static byte[] toByteArray(List<Byte> list)
	{
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = list.get(i);
		return bytes;
	}
}
