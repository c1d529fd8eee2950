package com.fenlalio.slavesdk;

public interface POSInfoListener
{
	/**
	 * Called for each terminal reply of a command with the info status and its text.
	 */
	void onPOSInfoReceived(int command, int status, String description);

	void onTransactionComplete(TransactionData transactionData);
}
