/*
 * Holds the single Bluetooth link to the terminal. start closes any earlier socket, keeps the new
 * socket's output stream for senders and starts a reader thread. That thread reads length-prefixed
 * frames until the stream ends or fails, parses each one and passes it to the command dispatcher
 * and then to POSHandler. When its socket is still the current one, it finally closes the link and
 * marks the terminal not ready.
 */
package com.fenlalio.slavesdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Bluetooth link to the terminal: a thread reads its frames (2-byte big-endian length
 * counting those 2 bytes, then the reply), parses each and hands it to IPPSlaveCommunication.
 */
class ListenMPOSConnection
{
	private static ListenMPOSConnection sInstance;

	/**
	 * BaseCommand writes frames straight to this stream; close sets it to null.
	 */
	OutputStream mOutStream;
	boolean mHasPrinter;
	private BluetoothSocket mSocket;
	private BluetoothDevice mDevice;
	/**
	 * Volatile because the reader thread clears it while other threads read it through
	 * isConnected.
	 */
	private volatile boolean mConnected;

	static synchronized ListenMPOSConnection getInstance()
	{
		if (sInstance == null)
			sInstance = new ListenMPOSConnection();
		return sInstance;
	}

	/**
	 * Replaces any earlier link with the connected socket and starts reading from it.
	 */
	synchronized void start(BluetoothDevice device, final BluetoothSocket socket) throws IOException
	{
		close();
		final InputStream inputStream = socket.getInputStream();
		mOutStream = socket.getOutputStream();
		mSocket = socket;
		mDevice = device;
		mConnected = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				listen(socket, inputStream);
			}
		}, "MPOS listener").start();
	}

	boolean isConnected()
	{
		return mConnected;
	}

	BluetoothDevice getDevice()
	{
		return mDevice;
	}

	private void listen(BluetoothSocket socket, InputStream inputStream)
	{
		byte[] header = new byte[IPProtocol.PACKET_HEADER_SIZE];
		try
		{
			while (readFully(inputStream, header))
			{
				// The header counts its own two bytes, so 0x00 0x10 leaves a 14-byte reply. A
				// length below 2 gives an empty payload rather than a negative array size.
				int length = ((header[0] & 0xFF) << 8 | (header[1] & 0xFF)) - IPProtocol.PACKET_HEADER_SIZE;
				byte[] payload = new byte[Math.max(length, 0)];
				if (!readFully(inputStream, payload))
					break;

				MPOSResponse response = MPOSResponse.Parse(payload, 0, payload.length);
				Logger.log("MPOS RESPONSE", response.toString());
				// A failure while handling one reply is only logged, so the loop goes on reading
				// the next frame.
				try
				{
					POSHandler.getInstance().mSlaveCommunication.processData(response);
					POSHandler.getInstance().onResponseHandled(response);
				}
				catch (Exception e)
				{
					Logger.log("Error", "Handling the terminal's reply failed: " + e);
				}
			}
		}
		catch (IOException e)
		{
			Logger.log("Error", "Terminal link lost: " + e.getMessage());
		}

		synchronized (this)
		{
			// A later start may already have replaced the socket. Only the reader of the current
			// socket closes the link, so an old reader ending cannot close a newer connection.
			if (mSocket == socket)
			{
				close();
				Utils.mTerminalReady = false;
			}
		}
	}

	private static boolean readFully(InputStream inputStream, byte[] buffer) throws IOException
	{
		int read = 0;
		while (read < buffer.length)
		{
			int count = inputStream.read(buffer, read, buffer.length - read);
			// A count of -1 means the stream ended, possibly mid-frame, and listen then stops
			// reading.
			if (count < 0)
				return false;
			read += count;
		}
		return true;
	}

	private void close()
	{
		mConnected = false;
		mOutStream = null;
		if (mSocket != null)
		{
			try
			{
				mSocket.close();
			}
			catch (IOException e)
			{
				Logger.log("Error", " Error closing socket");
			}
			mSocket = null;
		}
	}
}
