/*
 * Downloads certificates from the terminal one fingerprint at a time, first the primary list and
 * then the secondary list. getCertificates sends one request and advances the index. Each response
 * must be passed to processGetCertificateMethod, which saves the certificate and requests the next
 * one. Once both lists are done, the fingerprints are saved and the listener fires. Requests carry
 * a two-byte length header and go to the Bluetooth stream or the USB handler.
 */
package com.fenlalio.slavesdk;

import java.util.ArrayList;

class GetCertificatesFromPOS
{
	private byte[] mSID;
	private ArrayList<byte[]> mPrimaryFingerprints = new ArrayList<byte[]>();
	private ArrayList<byte[]> mSecondaryFingerprints = new ArrayList<byte[]>();
	private CertificateDownloadListener mCertificateDownloadListener;
	private int mCertIndex = 0;
	private boolean mIsPrimary = true;

	public GetCertificatesFromPOS(ArrayList<byte[]> primaryFingerprints, ArrayList<byte[]> secondaryFingerprints, byte[] sid)
	{
		mSID = sid;
		mPrimaryFingerprints = primaryFingerprints;
		mSecondaryFingerprints = secondaryFingerprints;
	}

	public void setCertificateDownloadListener(CertificateDownloadListener listener)
	{
		mCertificateDownloadListener = listener;
	}

	/**
	 * For two primary fingerprints and one secondary: P0 is sent (index 1) and saved as primary 0,
	 * then P1 is sent (index 2) and saved as primary 1. Index 2 is not below size 2, so it
	 * switches to secondary and recurses, sends S0 and saves it, and the next call finishes. Empty
	 * lists finish on the first call.
	 */
	public void getCertificates()
	{
		if (mIsPrimary)
		{
			if (mPrimaryFingerprints.size() > mCertIndex)
			{
				getCertificate(mPrimaryFingerprints.get(mCertIndex));
				mCertIndex++;
			}
			else
			{
				mIsPrimary = false;
				mCertIndex = 0;
				getCertificates();
			}
		}
		else
		{
			if (mSecondaryFingerprints.size() > mCertIndex)
			{
				getCertificate(mSecondaryFingerprints.get(mCertIndex));
				mCertIndex++;
			}
			else
			{
				onCertificateDownloaded();
			}
		}
	}

	public void getCertificate(byte[] fingerprint)
	{
		delay();
		sendData(MPOSRequest.getCertificate(mSID, fingerprint));
	}

	private void sendData(MPOSRequest mposRequest)
	{
		try
		{
			byte[] data = mposRequest.toBytes();
			int dataLength = data.length + IPProtocol.PACKET_HEADER_SIZE;
			byte[] frame = new byte[dataLength];

			// Big-endian length covering header and payload: a 302-byte frame gives bytes 1 and
			// 46, and only the low 16 bits are stored.
			frame[0] = (byte) (dataLength >> 8);
			frame[1] = (byte) dataLength;

			//copy data
			System.arraycopy(data, 0, frame, IPProtocol.PACKET_HEADER_SIZE, data.length);

			Logger.printRequest(frame, frame.length);

			if (POSHandler.getConnectionType().equals(ConnectionType.BLUETOOTH))
				ListenMPOSConnection.getInstance().mOutStream.write(frame);
			else
				PaxUsbConnectionHandler.getInstance().send(frame);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void processGetCertificateMethod(MPOSResponse response)
	{
		// The SID from each response is used for the next certificate request.
		mSID = response.getResponse("SID");
		int stage = Integer.parseInt(new String(response.getResponse("STAGE")));
		int status = Integer.parseInt(new String(response.getResponse("STATUS")));

		// Only a completed OK response saves a certificate and moves the download on to the next
		// fingerprint.
		if (stage == IPProtocol.METHOD_STAGE_COMPLETE && status == IPProtocol.STAGE_STATUS_OK)
		{
			byte[] cert = response.getResponse("CERT");

			// The index was already advanced when the request went out, so this certificate
			// belongs at mCertIndex - 1.
			CertificateHelper.saveCertificate(mIsPrimary, cert, (mCertIndex - 1));

			getCertificates();
		}
	}

	private void onCertificateDownloaded()
	{
		CertificateHelper.saveFingerprints(true, mPrimaryFingerprints);
		CertificateHelper.saveFingerprints(false, mSecondaryFingerprints);

		if (mCertificateDownloadListener != null)
			mCertificateDownloadListener.onDownloaded();
	}

	private void delay()
	{
		try
		{
			Thread.sleep(Utils.DELAY_BETWEEN_MESSAGES);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public interface CertificateDownloadListener
	{
		void onDownloaded();
	}
}
