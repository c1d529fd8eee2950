/*
 * Runs a refund through the terminal's stages. Init OK stores the host address, port and chain;
 * host OK forwards the terminal's data to the host as REFUND; completion OK or no-paper saves the
 * credential and clears the transaction on the terminal. An unfinished previous transaction
 * triggers a status query, after which the refund is sent again. Clearing outcomes go to
 * POSHandler.onTranCleared, and the listener only hears that the refund finished.
 */
package com.fenlalio.slavesdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

class CommandRefund extends BaseFinancialCommand
{
	private int mReceiptConfig;
	private String mCurrency;
	private String mAmount;
	private String mTranRef;

	public CommandRefund(String amount, String currency, String tranRef, int receiptConfig)
	{
		mCommand = 2;
		this.mAmount = amount;
		this.mCurrency = currency;
		this.mTranRef = tranRef;
		this.mReceiptConfig = receiptConfig;
		// A receipt config of 4 sets useOnlineReceipt, and the request then carries
		// RECEIPT_DO_NOT_PRINT instead; other values pass through unchanged.
		useOnlineReceipt = this.mReceiptConfig == 4;
	}

	@Override
	public void processResponse()
	{
		// get the stage and status fields and catch errors
		int status = Integer.parseInt(new String(mMPOSResponse.getResponse("STATUS")));
		int stage = Integer.parseInt(new String(mMPOSResponse.getResponse("STAGE")));

		if (stage == IPProtocol.METHOD_STAGE_INIT && status == IPProtocol.STAGE_STATUS_OK)
		{
			mHostIP = new String(mMPOSResponse.getResponse("IP"));
			mHostPort = new String(mMPOSResponse.getResponse("PORT"));
			mChain = mMPOSResponse.getResponse("CHAIN");
		}
		else if (stage == IPProtocol.METHOD_STAGE_INIT && status == IPProtocol.STAGE_STATUS_LAST_TRANSACTION_NOT_COMPLETED)
			sendGetStatusCommand();
		else if (stage == IPProtocol.METHOD_STAGE_HOST && status == IPProtocol.STAGE_STATUS_OK)
			sendDataToHost("REFUND");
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
		sendDataToPos(MPOSRequest.refund(
				id,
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
		// A successful status query resends the whole refund with a new request id; a failed query
		// leads to no further step.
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

		// Clears the transaction identified by the completion response's SID, with receipt type 0
		// and the refund's credential.
		CommandCompleteTransaction command = new CommandCompleteTransaction(sid, 0, mCredential);
		command.setCompleteListener(new CompleteListener()
		{
			@Override
			public void onComplete(int command)
			{
				// Success reports 0; failure reports the info status mapped from stage, status and
				// error stage.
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
		// Stored under the terminal id before clearing. If clearing does not finish, a later
		// status query can look the credential up by the TERMINAL_ID it returns and complete the
		// transaction itself.
		SharedPreferences sharedPreferences = POSHandler.getContext().getSharedPreferences("last_tran_credential", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Utils.getTerminalId(), mCredential);
		editor.apply();

		sendCompleteTransactionCommand();

		if (mCompleteListener != null)
			mCompleteListener.onComplete(mCommand);
	}
}
