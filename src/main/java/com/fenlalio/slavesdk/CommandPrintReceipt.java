/*
 * Sends receipt text to the terminal for printing under a fresh session id and reports the result
 * by stage. An init OK clears the transaction-in-progress flag and notifies the listener, a
 * completion OK notifies it again, and anything else goes to onError.
 */
package com.fenlalio.slavesdk;

import java.util.UUID;

class CommandPrintReceipt extends BaseCommand
{
	private String mPrintData;

	public CommandPrintReceipt(ReceiptData data)
	{
		mPrintData = data.getReceiptData();
		mCommand = 8;
	}

	@Override
	public void processResponse()
	{
		// get the stage and status fields and catch errors
		int status = Integer.parseInt(new String(mMPOSResponse.getResponse("STATUS")));
		int stage = Integer.parseInt(new String(mMPOSResponse.getResponse("STAGE")));

		if (stage == IPProtocol.METHOD_STAGE_INIT && status == IPProtocol.STAGE_STATUS_OK)
		{
			Utils.mTransactionInProgress = false;
			if (mCompleteListener != null)
				mCompleteListener.onComplete(mCommand);
		}
		else if (stage == IPProtocol.METHOD_STAGE_COMPLETE && status == IPProtocol.STAGE_STATUS_OK)
		{
			if (mCompleteListener != null)
				mCompleteListener.onComplete(mCommand);
		}
		else
			onError(stage, status);
	}

	@Override
	public void sendCommand()
	{
		super.sendCommand();
		byte[] id = UUID.randomUUID().toString().getBytes();
		sendDataToPos(MPOSRequest.print(id, mPrintData));
	}
}
