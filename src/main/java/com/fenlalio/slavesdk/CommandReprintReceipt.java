/*
 * Asks the terminal to reprint a receipt and reports by stage. Init OK clears the
 * transaction-in-progress flag and notifies the listener, completion OK notifies it again, and
 * other results go to onError.
 */
package com.fenlalio.slavesdk;

import java.util.UUID;

class CommandReprintReceipt extends BaseCommand
{
	/**
	 * Made once per instance, so resending this object reuses the same session id.
	 */
	private UUID mSID = null;

	public CommandReprintReceipt()
	{
		mCommand = 7;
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

		if (mSID == null)
			mSID = UUID.randomUUID();

		sendDataToPos(MPOSRequest.reprintReceipt(mSID.toString().getBytes()));
	}
}
