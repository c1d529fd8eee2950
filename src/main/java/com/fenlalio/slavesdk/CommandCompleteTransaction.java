/*
 * Sends the close-transaction request for an earlier transaction's SID, with the receipt type and
 * credential, under a fresh random SID. The terminal's replies then end in one completion or error
 * callback.
 */
package com.fenlalio.slavesdk;

import java.util.UUID;

/**
 * Closes a transaction on the terminal, sending the e-receipt credential if there is one.
 */
class CommandCompleteTransaction extends BaseCommand
{
	private byte[] mSIDOriginal;
	private int mReceiptType;
	private String mCredential;

	public CommandCompleteTransaction(byte[] sidOriginal, int receiptType, String credential)
	{
		mCommand = 3;
		mSIDOriginal = sidOriginal;
		mReceiptType = receiptType;
		mCredential = credential;
	}

	@Override
	public void processResponse()
	{
		int status = Integer.parseInt(new String(mMPOSResponse.getResponse("STATUS")));
		int stage = Integer.parseInt(new String(mMPOSResponse.getResponse("STAGE")));

		if (stage == IPProtocol.METHOD_STAGE_COMPLETE && status == IPProtocol.STAGE_STATUS_OK)
		{
			if (mCompleteListener != null)
				mCompleteListener.onComplete(mCommand);
		}
		else if (!(stage == IPProtocol.METHOD_STAGE_INIT && status == IPProtocol.STAGE_STATUS_OK))
			onError(stage, status);
	}

	@Override
	public void sendCommand()
	{
		// Registering before sending makes this the command the terminal's replies are routed to.
		super.sendCommand();

		byte[] id = UUID.randomUUID().toString().getBytes();
		sendDataToPos(MPOSRequest.completeTransaction(id, mSIDOriginal, mReceiptType, mCredential));
	}
}
