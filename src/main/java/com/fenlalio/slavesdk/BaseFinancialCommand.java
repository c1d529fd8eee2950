package com.fenlalio.slavesdk;

import java.util.ArrayList;

/**
 * Purchase and refund: the terminal's DATA is relayed to the host, and a completed transaction is
 * reported with its data, after asking for e-receipt credentials when the online receipt is used.
 */
abstract class BaseFinancialCommand extends BaseCommand
{
	protected boolean useOnlineReceipt;
	protected String mCredential = "";

	/**
	 * The completed stage is handled once the credentials are known.
	 */
	@Override
	void processMPOSResponse(MPOSResponse response)
	{
		int stage = Integer.parseInt(new String(response.getResponse(IPProtocol.TAG_STAGE)));
		int status = Integer.parseInt(new String(response.getResponse(IPProtocol.TAG_STATUS)));
		if (stage != IPProtocol.METHOD_STAGE_COMPLETE || (status != IPProtocol.STAGE_STATUS_OK && status != IPProtocol.STAGE_STATUS_NO_PAPER))
		{
			super.processMPOSResponse(response);
			return;
		}

		mMPOSResponse = response;
		reportInfo(stage, status, 0);
		TransactionData transactionData = Utils.getTransactionData(response);
		if (useOnlineReceipt)
		{
			POSHandler.getInstance().onCredentialsRequested(new CredentialsListener()
			{
				@Override
				public void onCredentialsSet(String credentials)
				{
					mCredential = credentials;
					processResponse();
				}
			});
			POSHandler.getInstance().onTransactionComplete(transactionData);
		}
		else
		{
			POSHandler.getInstance().onTransactionComplete(transactionData);
			processResponse();
		}
	}

	/**
	 * Sends the terminal's DATA to the host and the host's reply back to the terminal; this thread
	 * waits for the host.
	 */
	protected void sendDataToHost(String method)
	{
		byte[] data = mMPOSResponse.getResponse(IPProtocol.TAG_DATA);
		ArrayList<byte[]> chain = ByteArray.split(";".getBytes(), mChain);
		IPAYHostCommunication ipayHostCommunication = new IPAYHostCommunication(mHostIP, Integer.parseInt(mHostPort), data, chain);
		ipayHostCommunication.execute();
		try
		{
			byte[] socketData = ipayHostCommunication.get();
			if (socketData != null)
				sendServerResponseToPos(socketData, method.getBytes(), mMPOSResponse.getResponse(IPProtocol.TAG_SID));
			else
			{
				Logger.log("Error", "No reply from the host");
				onHostError(IPProtocol.METHOD_STAGE_HOST);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			onHostError(IPProtocol.METHOD_STAGE_HOST);
		}
	}
}
