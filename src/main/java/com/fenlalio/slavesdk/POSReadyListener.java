package com.fenlalio.slavesdk;

public interface POSReadyListener
{
	/**
	 * Called once the terminal answered GET_STATUS successfully after connecting.
	 */
	void onPOSReady();
}
