package com.fenlalio.slavesdk;

public interface PosTransactionClearedListener
{
	/**
	 * 0 when the transaction was completed on the terminal, otherwise the info status of the error.
	 */
	void onComplete(int status);
}
