package com.fenlalio.slavesdk;

/**
 * Text sent to the terminal's printer.
 */
public class ReceiptData
{
	private String mReceiptData;

	public ReceiptData(String receiptData)
	{
		mReceiptData = receiptData;
	}

	public String getReceiptData()
	{
		return mReceiptData;
	}
}
