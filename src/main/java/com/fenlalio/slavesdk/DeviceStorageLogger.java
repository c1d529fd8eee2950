/*
 * log has an empty body, so calls to it write nothing.
 */
package com.fenlalio.slavesdk;

class DeviceStorageLogger
{
	private static final String FILENAME = "dataLog.txt";

	public static void log(String data)
	{
	}
}
