/*
 * Queries the terminal's status and acts on the stage and status it returns. At the init stage it
 * records the terminal's protocol version. At the completion stage it either reports success and
 * marks the terminal ready, or finishes an interrupted transaction with a follow-up
 * complete-transaction command. Each response also resets the optional-update flag and updates the
 * printer flag on both connection handlers. Purchase, refund and update run this command when the
 * terminal reports that the last transaction was not completed.
 */
package com.fenlalio.slavesdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

class CommandGetStatus extends BaseCommand
{
	/**
	 * Created once per instance in sendCommand, so a resend of the same object reuses the same
	 * session id.
	 */
	private UUID mSID = null;
	private byte[] mSIDOriginal;

	public CommandGetStatus()
	{
		mCommand = 0;
	}

	@Override
	public void processResponse()
	{
		// get the stage and status fields and catch errors
		int status = Integer.parseInt(new String(mMPOSResponse.getResponse("STATUS")));
		int stage = Integer.parseInt(new String(mMPOSResponse.getResponse("STAGE")));
		// Cleared before the dispatch, so only a completion response carrying
		// STAGE_STATUS_UPDATE_OPTIONAL leaves it set.
		TerminalData.setUpdateOptional(false);

		if (stage == IPProtocol.METHOD_STAGE_INIT && status == IPProtocol.STAGE_STATUS_OK)
			onSuccessStageStart();
		else if (stage == IPProtocol.METHOD_STAGE_INIT && status == IPProtocol.STAGE_STATUS_UNSUPPORTED_PROTOCOL_VERSION)
			onSuccessStageStart();
		else if (stage == IPProtocol.METHOD_STAGE_COMPLETE && status == IPProtocol.STAGE_STATUS_LAST_TRANSACTION_NOT_COMPLETED)
			onErrorReady();
		else if (stage == IPProtocol.METHOD_STAGE_COMPLETE && (status == IPProtocol.STAGE_STATUS_OK || status == IPProtocol.STAGE_STATUS_UPDATE_OPTIONAL))
			onSuccessStageCompletion(status);
		else
			onError(stage, status);

		// Runs after the stage dispatch whatever branch was taken. If PRINTER is missing or not a
		// number, the exception is swallowed and both printer flags keep their previous values.
		try
		{
			if (Integer.parseInt(new String(mMPOSResponse.getResponse("PRINTER"))) == IPProtocol.HAS_NO_PRINTER)
			{
				PaxUsbConnectionHandler.getInstance().mHasPrinter = false;
				ListenMPOSConnection.getInstance().mHasPrinter = false;
			}
			else
			{
				PaxUsbConnectionHandler.getInstance().mHasPrinter = true;
				ListenMPOSConnection.getInstance().mHasPrinter = true;
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void sendCommand()
	{
		super.sendCommand();
		
		if (mSID == null)
			mSID = UUID.randomUUID();

		sendDataToPos(MPOSRequest.getStatus(mSID.toString().getBytes()));
	}

	private void sendCompleteTransactionCommand()
	{
		try
		{
			Thread.sleep(Utils.DELAY_BETWEEN_MESSAGES);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		mSIDOriginal = mMPOSResponse.getResponse("SID_ORIGINAL");
		int receiptType = Integer.parseInt(new String(mMPOSResponse.getResponse("RECEIPT_TYPE")));

		// Looks up the credential that a completed purchase or refund stored under the terminal
		// id. An empty string is passed if nothing was stored for the TERMINAL_ID the terminal
		// reports.
		SharedPreferences sharedPreferences = POSHandler.getContext().getSharedPreferences("last_tran_credential", Context.MODE_PRIVATE);
		String credential = sharedPreferences.getString(new String(mMPOSResponse.getResponse("TERMINAL_ID")), "");

		CommandCompleteTransaction command = new CommandCompleteTransaction(mSIDOriginal, receiptType, credential);
		// Forwards the outcome to this command's listener, reporting this command's id rather than
		// the complete-transaction command's id.
		command.setCompleteListener(new CompleteListener()
		{
			@Override
			public void onComplete(int command)
			{
				if (mCompleteListener != null)
					mCompleteListener.onComplete(mCommand);
			}

			@Override
			public void onError(int stage, int status, int errorStage)
			{
				if (mCompleteListener != null)
					mCompleteListener.onError(stage, status, errorStage);
			}
		});

		command.sendCommand();
	}

	private void onSuccessStageStart()
	{
		IPProtocol.PROTOCOL_VERSION = new String(mMPOSResponse.getResponse("VERSION"));
	}

	private void onErrorReady()
	{
		sendCompleteTransactionCommand();
	}

	private void onSuccessStageCompletion(int status)
	{
		TerminalData.setUpdateOptional(status == IPProtocol.STAGE_STATUS_UPDATE_OPTIONAL);

		mSIDOriginal = mMPOSResponse.getResponse("SID_ORIGINAL");

		if (mCompleteListener != null)
			mCompleteListener.onComplete(mCommand);

		// Only the first successful completion sets the ready flag and fires onPOSReady; later
		// completions just notify the listener.
		if (!Utils.mTerminalReady)
		{
			Utils.mTerminalReady = true;
			POSHandler.getInstance().onPOSReady();
		}
	}

	public byte[] getSIDOriginal()
	{
		return mSIDOriginal;
	}
}
