/*
 * Runs a purchase as a chain of terminal responses. Init OK keeps the host address, port and
 * chain; host OK relays the terminal's data to the host as PURCHASE; completion OK or no-paper
 * stores the credential and clears the transaction on the terminal. If the terminal reports an
 * unfinished previous transaction, a status query runs first and the purchase is resent once it
 * succeeds. The listener learns only that the purchase finished, while the clearing result goes to
 * POSHandler.onTranCleared.
 */
package com.fenlalio.slavesdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

class CommandPurchase extends BaseFinancialCommand
{
	private int mReceiptConfig;
	private String mCurrency;
	private String mAmount;
	private String mTranRef;
	private TransactionData mTransactionData;

	public CommandPurchase(String amount, String currency, String tranRef, int receiptType)
	{
		mCommand = 1;
		mAmount = amount;
		mCurrency = currency;
		mTranRef = tranRef;
		mReceiptConfig = receiptType;
		// Receipt type 4 sets useOnlineReceipt, and sendCommand then sends RECEIPT_DO_NOT_PRINT in
		// its place; any other value is sent as given.
		useOnlineReceipt = mReceiptConfig == 4;
	}

	@Override
	public void processResponse()
	{
		// get the stage and status fields and catch errors
		int status = Integer.parseInt(new String(mMPOSResponse.getResponse("STATUS")));
		int stage = Integer.parseInt(new String(mMPOSResponse.getResponse("STAGE")));

		if (stage == IPProtocol.METHOD_STAGE_INIT && status == IPProtocol.STAGE_STATUS_OK)
		{
			// Only stored here; nothing is sent at this stage, and the terminal's next response
			// drives the following step.
			mHostIP = new String(mMPOSResponse.getResponse("IP"));
			mHostPort = new String(mMPOSResponse.getResponse("PORT"));
			mChain = mMPOSResponse.getResponse("CHAIN");
		}
		else if (stage == IPProtocol.METHOD_STAGE_INIT && status == IPProtocol.STAGE_STATUS_LAST_TRANSACTION_NOT_COMPLETED)
			sendGetStatusCommand();
		else if (stage == IPProtocol.METHOD_STAGE_HOST && status == IPProtocol.STAGE_STATUS_OK)
			sendDataToHost("PURCHASE");
		else if (stage == IPProtocol.METHOD_STAGE_COMPLETE && (status == IPProtocol.STAGE_STATUS_OK || status == IPProtocol.STAGE_STATUS_NO_PAPER))
			onSuccessStageCompletion();
		else
			onError(stage, status);
	}

	@Override
	public void sendCommand()
	{
		super.sendCommand();

		byte[] id = UUID.randomUUID().toString().getBytes();

		// Send request
		sendDataToPos(
				MPOSRequest.purchase(id,
						mAmount,
						mCurrency,
						mTranRef,
						useOnlineReceipt ? IPProtocol.RECEIPT_DO_NOT_PRINT : mReceiptConfig));
	}

	private void sendGetStatusCommand()
	{
		try
		{
			Thread.sleep(Utils.DELAY_BETWEEN_MESSAGES);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		CommandGetStatus command = new CommandGetStatus();
		// On success the purchase is sent again from the start with a new request id. The empty
		// onError means a failed status query takes no further step.
		command.setCompleteListener(new CompleteListener()
		{
			@Override
			public void onComplete(int command)
			{
				sendCommand();
			}

			@Override
			public void onError(int stage, int status, int errorStage)
			{

			}
		});

		command.sendCommand();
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

		byte[] sid = mMPOSResponse.getResponse("SID");

		// Passes the SID from the completion response, receipt type 0 and the credential captured
		// during the purchase.
		CommandCompleteTransaction command = new CommandCompleteTransaction(sid, 0, mCredential);
		command.setCompleteListener(new CompleteListener()
		{
			@Override
			public void onComplete(int command)
			{
				// A successful clear reports 0. A failed one reports the info status that
				// POSInfoMessages maps from stage, status and error stage.
				POSHandler.getInstance().onTranCleared(0);
			}

			@Override
			public void onError(int stage, int status, int errorStage)
			{
				POSInfoMessages message = POSInfoMessages.getMessage(stage, status, errorStage);
				POSHandler.getInstance().onTranCleared(message.getInfoStatus());
			}
		});

		command.sendCommand();
	}

	private void onSuccessStageCompletion()
	{
		// The credential is written under this terminal's id before clearing. A later status query
		// that finds the transaction unfinished can then read it back under the TERMINAL_ID it
		// reports. apply() updates the in-memory preferences at once and writes to disk in the
		// background.
		SharedPreferences sharedPreferences = POSHandler.getContext().getSharedPreferences("last_tran_credential", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Utils.getTerminalId(), mCredential);
		editor.apply();

		sendCompleteTransactionCommand();

		if (mCompleteListener != null)
			mCompleteListener.onComplete(mCommand);
	}
}
