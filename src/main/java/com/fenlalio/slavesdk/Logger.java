/*
 * Debug logging to the Android log, switched by Utils.DEBUG_LOG; requests are logged as hex.
 */
package com.fenlalio.slavesdk;

import android.util.Log;

import java.util.Arrays;

class Logger
{
	static void log(String tag, String message)
	{
		if (Utils.DEBUG_LOG)
			Log.d(tag, message);
	}

	static void printRequest(byte[] data, int length)
	{
		log("MPOS REQUEST", ByteArray.bytesToHex(Arrays.copyOf(data, length)));
	}
}
