package com.fenlalio.slavesdk;

import java.io.IOException;

/**
 * USB link to the terminal. This build drives the terminal over Bluetooth only, so no USB link is
 * ever open and sending fails.
 */
class PaxUsbConnectionHandler
{
	private static PaxUsbConnectionHandler sInstance;

	boolean mHasPrinter;

	static synchronized PaxUsbConnectionHandler getInstance()
	{
		if (sInstance == null)
			sInstance = new PaxUsbConnectionHandler();
		return sInstance;
	}

	void send(byte[] data) throws IOException
	{
		throw new IOException("No USB link to the terminal");
	}
}
