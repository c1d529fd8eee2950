/*
 * Runs a terminal update by relaying data between the terminal and the host. Each host-stage
 * response's DATA goes to the host over a socket kept open across responses, and the host's reply
 * returns to the terminal tagged UPDATE. The wait-host statuses decide whether a missing host
 * reply counts as an error. The socket is closed on completion, on any error, and when the
 * terminal stops sending update data.
 */
package com.fenlalio.slavesdk;

import java.net.Socket;
import java.util.ArrayList;
import java.util.UUID;

class CommandUpdate extends BaseCommand
{
	/**
	 * Set by the most recent wait-host status; when true, a null host reply is treated as a host
	 * error.
	 */
	private boolean mWaitHost = false;
	private Socket mHostSocket;

	public CommandUpdate()
	{
		mCommand = 6;
	}

	@Override
	public void processResponse()
	{
		int status = Integer.parseInt(new String(mMPOSResponse.getResponse("STATUS")));
		int stage = Integer.parseInt(new String(mMPOSResponse.getResponse("STAGE")));

		if (stage == IPProtocol.METHOD_STAGE_INIT && status == IPProtocol.STAGE_STATUS_OK)
		{
			mHostIP = new String(mMPOSResponse.getResponse("IP"));
			mHostPort = new String(mMPOSResponse.getResponse("PORT"));
			mChain = mMPOSResponse.getResponse("CHAIN");
		}

		else if (stage == IPProtocol.METHOD_STAGE_INIT
				&& status == IPProtocol.STAGE_STATUS_LAST_TRANSACTION_NOT_COMPLETED)
			sendGetStatusCommand();

		else if (stage == IPProtocol.METHOD_STAGE_HOST
				&& status == IPProtocol.STAGE_STATUS_OK)
			getDataAndSendToHost();

		else if (status == IPProtocol.STAGE_STATUS_UPDATE_WAIT_HOST)
		{
			mWaitHost = true;
			getDataAndSendToHost();
		}
		else if (status == IPProtocol.STAGE_STATUS_UPDATE_DO_NOT_WAIT_HOST)
		{
			mWaitHost = false;
			getDataAndSendToHost();
		}

		else if (stage == IPProtocol.METHOD_STAGE_COMPLETE
				&& status == IPProtocol.STAGE_STATUS_OK)
		{
			IPAYHostCommunication.closeSocket(mHostSocket);
			mHostSocket = null;
			if (mCompleteListener != null)
				mCompleteListener.onComplete(mCommand);
		}
		else
		{
			IPAYHostCommunication.closeSocket(mHostSocket);
			mHostSocket = null;
			onError(stage, status);
		}
	}

	@Override
	public void sendCommand()
	{
		super.sendCommand();

		byte[] id = UUID.randomUUID().toString().getBytes();
		sendDataToPos(MPOSRequest.update(id));
	}

	private void getDataAndSendToHost()
	{
		byte[] data = mMPOSResponse.getResponse("DATA");
		int stage = Integer.parseInt(new String(mMPOSResponse
				.getResponse("STAGE")));
		int status = Integer.parseInt(new String(mMPOSResponse
				.getResponse("STATUS")));
		// Only host-stage responses with non-empty DATA are relayed. A host stage with empty DATA
		// and a wait-host status does nothing.
		if (stage == IPProtocol.METHOD_STAGE_HOST && data.length > 0)
		{
			// The stored chain is cut at each ';' into separate byte arrays for the host
			// connection.
			ArrayList<byte[]> chain = ByteArray.split(
					";".getBytes(), mChain);
			IPAYHostCommunication ipayHostCommunication = new IPAYHostCommunication(
					mHostIP, Integer.parseInt(mHostPort), data, chain);
			ipayHostCommunication.setIsUpdate(true);
			ipayHostCommunication.setWaitHost(mWaitHost);

			// Handing over the still-connected socket keeps one host connection across the
			// update's successive data blocks.
			if (mHostSocket != null && mHostSocket.isConnected())
				ipayHostCommunication.setSocket(mHostSocket);

			ipayHostCommunication.execute();
			try
			{
				// Waits for the exchange's result; a null result counts as an error only while
				// mWaitHost is true.
				byte[] socketData = ipayHostCommunication.get();

				if (socketData != null)
					sendServerResponseToPos(socketData, "UPDATE".getBytes(), mMPOSResponse.
							getResponse("SID"));
				else if (mWaitHost)
					onHostError(stage);

				// Keeps whichever socket the exchange ended with, for the next data block.
				mHostSocket = ipayHostCommunication.getSocket();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				onHostError(stage);
			}
		}
		else if (stage == IPProtocol.METHOD_STAGE_COMPLETE
				|| (stage == IPProtocol.METHOD_STAGE_HOST
				&& status != IPProtocol.STAGE_STATUS_UPDATE_WAIT_HOST
				&& status != IPProtocol.STAGE_STATUS_UPDATE_DO_NOT_WAIT_HOST))
		{
			mWaitHost = false;

			IPAYHostCommunication.closeSocket(mHostSocket);

			mHostSocket = null;
		}
	}

	private void sendGetStatusCommand()
	{
		try
		{
			Thread.sleep(Utils.DELAY_BETWEEN_MESSAGES);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// No listener is set, so unlike purchase and refund, the update is not resent after the
		// status query.
		new CommandGetStatus().sendCommand();
	}
}
