package com.fenlalio.slavesdk;

import java.util.UUID;

/**
 * Sends receipt text to the terminal for printing under a fresh request ID.
 */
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

		if (stage == 1 && status == 0)
		{
			// A stage 1 success also clears the transaction-in-progress flag before notifying the
			// listener.
			Utils.mTransactionInProgress = false;
			if (mCompleteListener != null)
				mCompleteListener.onComplete(mCommand);
		}
		else if (stage == 5 && status == 0)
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
