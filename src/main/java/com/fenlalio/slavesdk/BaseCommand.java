package com.fenlalio.slavesdk;

/**
 * A command to the terminal: sending registers it for the terminal's replies, and each reply is
 * reported to POSInfoListener before the command handles it.
 */
abstract class BaseCommand
{
	protected int mCommand;
	protected MPOSResponse mMPOSResponse;
	protected CompleteListener mCompleteListener;

	// Host address and certificate chain the terminal gives at stage 1 of a host operation
	protected String mHostIP;
	protected String mHostPort;
	protected byte[] mChain;

	public abstract void processResponse();

	public void sendCommand()
	{
		POSHandler.getInstance().mSlaveCommunication.setCommand(this);
	}

	public void setCompleteListener(CompleteListener listener)
	{
		mCompleteListener = listener;
	}

	void processMPOSResponse(MPOSResponse response)
	{
		mMPOSResponse = response;
		reportInfo(Integer.parseInt(new String(response.getResponse(IPProtocol.TAG_STAGE))),
				Integer.parseInt(new String(response.getResponse(IPProtocol.TAG_STATUS))), 0);
		processResponse();
	}

	protected void reportInfo(int stage, int status, int errorStage)
	{
		POSInfoMessages message = POSInfoMessages.getMessage(stage, status, errorStage);
		POSHandler.getInstance().onPOSInfo(mCommand, message.getInfoStatus(), message.getInfoMessage());
	}

	protected void onError(int stage, int status)
	{
		if (mCompleteListener != null)
			mCompleteListener.onError(stage, status, 0);
	}

	/**
	 * The host failed or gave no reply in time: reported as a connection error at this stage.
	 */
	protected void onHostError(int stage)
	{
		reportInfo(stage, IPProtocol.STAGE_STATUS_CONNECTION_ERROR, 0);
		onError(stage, IPProtocol.STAGE_STATUS_CONNECTION_ERROR);
	}

	/**
	 * Frame = 2-byte big-endian length counting those 2 bytes, then the request.
	 */
	protected void sendDataToPos(MPOSRequest request)
	{
		byte[] data = request.toBytes();
		int length = data.length + IPProtocol.PACKET_HEADER_SIZE;
		byte[] frame = new byte[length];
		frame[0] = (byte) (length >> 8);
		frame[1] = (byte) length;
		System.arraycopy(data, 0, frame, IPProtocol.PACKET_HEADER_SIZE, data.length);

		Logger.printRequest(frame, frame.length);
		try
		{
			if (POSHandler.getConnectionType().equals(ConnectionType.BLUETOOTH))
				ListenMPOSConnection.getInstance().mOutStream.write(frame);
			else
				PaxUsbConnectionHandler.getInstance().send(frame);
		}
		catch (Exception e)
		{
			Logger.log("Error", "Sending to the terminal failed: " + e);
			reportInfo(0, IPProtocol.STAGE_STATUS_CONNECTION_ERROR, 1);
			if (mCompleteListener != null)
				mCompleteListener.onError(0, IPProtocol.STAGE_STATUS_CONNECTION_ERROR, 1);
		}
	}

	protected void sendServerResponseToPos(byte[] data, byte[] method, byte[] sid)
	{
		sendDataToPos(MPOSRequest.hostResponse(method, sid, data));
	}
}
