/*
 * Singleton through which an app drives the terminal. Static settings (connection type, currency,
 * language, receipt mode, context) are read by the commands. connectDevice picks a Bluetooth
 * device, and openLink connects to it, remembers it and sends GET_STATUS. onResponseHandled
 * reports the connection once a GET_STATUS completes while no certificate download is running. The
 * command methods each build and send one command, and the listeners set here receive progress
 * info, credential requests, cleared transactions and readiness.
 */
package com.fenlalio.slavesdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Entry point of the SDK: settings, the link to the terminal, its commands and the listeners they
 * report to.
 */
public class POSHandler
{
	/**
	 * Serial port profile, the RFCOMM service the terminal offers.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * A device whose name holds this, ignoring case, is taken for a terminal.
	 */
	private static final String TERMINAL_NAME_PART = "POS";
	/**
	 * Preferences file that holds the last connected device's address and name.
	 */
	private static final String PREFERENCES_DEVICE = "pos_device";

	private static POSHandler sInstance;
	private static Context sContext;
	private static ConnectionType sConnectionType = ConnectionType.BLUETOOTH;
	private static Currency sCurrency = Currency.EUR;
	private static Language sLanguage = Language.ENGLISH;
	/**
	 * Receipt mode for purchase and refund: 0 to 3 as PRINT_RECEIPT, 4 e-receipt, -1 ask each time.
	 */
	public static int mDefaultReceiptConfig = -1;

	/**
	 * Dispatcher that the reader thread hands each reply to; BaseCommand.sendCommand registers the
	 * current command on it.
	 */
	final IPPSlaveCommunication mSlaveCommunication = new IPPSlaveCommunication();

	private ConnectionListener mConnectionListener;
	private POSReadyListener mPOSReadyListener;
	private POSInfoListener mPOSInfoListener;
	private POSCredentialsListener mPOSCredentialsListener;
	private PosTransactionClearedListener mTransactionClearedListener;
	private SearchBluetoothDevices mSearch;
	/**
	 * The device being connected, until the terminal is ready for a transaction.
	 */
	private volatile BluetoothDevice mConnectingDevice;
	/**
	 * Volatile like mConnectingDevice: it is written on the connect thread and in the download
	 * callbacks, and read when each reply is handled.
	 */
	private volatile boolean mCertificatesDownloading;

	private final POSInfoListener mDefaultInfoListener = new POSInfoListener()
	{
		@Override
		public void onPOSInfoReceived(int command, int status, String description)
		{
			Logger.log("POS info", command + " " + status + " " + description);
		}

		@Override
		public void onTransactionComplete(TransactionData transactionData)
		{
			Logger.log("POS info", "Transaction complete");
		}
	};

	private POSHandler()
	{
		// The default listener only logs, so info has somewhere to go until the app sets its own;
		// setting null turns reporting off.
		mPOSInfoListener = mDefaultInfoListener;
	}

	public static synchronized POSHandler getInstance()
	{
		if (sInstance == null)
			sInstance = new POSHandler();
		return sInstance;
	}

	public static void setConnectionType(ConnectionType connectionType) { sConnectionType = connectionType; }

	public static ConnectionType getConnectionType() { return sConnectionType; }

	public static void setCurrency(Currency currency) { sCurrency = currency; }

	public static Currency getCurrency() { return sCurrency; }

	public static void setLanguage(Language language) { sLanguage = language; }

	static Language getLanguage() { return sLanguage; }

	public static void setDefaultReceiptConfig(int receiptConfig) { mDefaultReceiptConfig = receiptConfig; }

	/**
	 * Only the application context is kept, so this static field never holds an Activity.
	 */
	public static void setApplicationContext(Context context) { sContext = context.getApplicationContext(); }

	public static Context getContext() { return sContext; }

	/**
	 * Takes the last connected device if bonded, else the first bonded terminal, else the first
	 * terminal discovery finds; the link is opened on a new thread.
	 */
	public void connectDevice(Activity activity)
	{
		final String lastAddress = devicePreferences().getString(Utils.PREFERENCES_LAST_CONNECTED_DEVICE_ADDRESS, "");
		BluetoothDevice chosen = null;
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices())
		{
			// A bonded device at the saved address wins even if a terminal-named device came
			// earlier in the loop; otherwise the first name match is kept.
			if (device.getAddress().equalsIgnoreCase(lastAddress))
			{
				chosen = device;
				break;
			}
			if (chosen == null && isTerminal(device))
				chosen = device;
		}
		if (chosen != null)
		{
			openLink(chosen);
			return;
		}

		// A running search is stopped so that only one discovery listener opens links.
		if (mSearch != null)
			mSearch.stopSearch();
		mSearch = new SearchBluetoothDevices(activity, new SearchBluetoothDevices.OnDeviceDiscoverListener()
		{
			@Override
			public void onDeviceDiscovered(BluetoothDevice device)
			{
				// The mSearch check ignores discoveries after the first match, because mSearch is
				// set to null at that point.
				if (mSearch != null && (isTerminal(device) || device.getAddress().equalsIgnoreCase(lastAddress)))
				{
					mSearch.stopSearch();
					mSearch = null;
					openLink(device);
				}
			}

			@Override
			public void onDiscoveryFinished()
			{
				mSearch = null;
			}
		});
		mSearch.startSearch();
	}

	private static boolean isTerminal(BluetoothDevice device)
	{
		String name = device.getName();
		// Locale.ROOT makes the upper-casing independent of the device locale, so a name like
		// "mPos-12" matches.
		return name != null && name.toUpperCase(Locale.ROOT).contains(TERMINAL_NAME_PART);
	}

	private static SharedPreferences devicePreferences()
	{
		return sContext.getSharedPreferences(PREFERENCES_DEVICE, Context.MODE_PRIVATE);
	}

	private void openLink(final BluetoothDevice device)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					// connect blocks until the link is up or fails, which is why openLink runs on
					// its own thread.
					socket.connect();
					ListenMPOSConnection.getInstance().start(device, socket);
				}
				catch (IOException e)
				{
					Logger.log("Error", "Connecting to " + device.getAddress() + " failed: " + e.getMessage());
					// errorStage 1 selects the not-connected message, since the terminal never
					// answered.
					POSInfoMessages message = POSInfoMessages.getMessage(0, IPProtocol.STAGE_STATUS_CONNECTION_ERROR, 1);
					onPOSInfo(0, message.getInfoStatus(), message.getInfoMessage());
					return;
				}

				// The device is saved only after a successful connect, so connectDevice prefers it
				// next time.
				devicePreferences().edit()
						.putString(Utils.PREFERENCES_LAST_CONNECTED_DEVICE_ADDRESS, device.getAddress())
						.putString(Utils.PREFERENCES_LAST_CONNECTED_DEVICE_NAME, device.getName())
						.apply();
				// The ready and download flags are reset before GET_STATUS is sent. Setting
				// mConnectingDevice makes the coming GET_STATUS replies count toward reporting
				// this device as connected.
				Utils.mTerminalReady = false;
				mCertificatesDownloading = false;
				mConnectingDevice = device;
				final CommandGetStatus getStatus = new CommandGetStatus();
				getStatus.setCompleteListener(new CompleteListener()
				{
					@Override
					public void onComplete(int command)
					{
						// A pending transaction was completed first: ask again, now the terminal is ready.
						if (!Utils.mTerminalReady && getStatus.getSIDOriginal().length > 0)
							new CommandGetStatus().sendCommand();
					}

					@Override
					public void onError(int stage, int status, int errorStage)
					{
					}
				});
				getStatus.sendCommand();
			}
		}, "MPOS connect").start();
	}

	public boolean isConnected()
	{
		return ListenMPOSConnection.getInstance().isConnected();
	}

	public BluetoothDevice getConnectedDevice()
	{
		return ListenMPOSConnection.getInstance().getDevice();
	}

	public boolean hasPrinter()
	{
		// The printer flag is read from whichever link the connection type selects.
		if (sConnectionType.equals(ConnectionType.BLUETOOTH))
			return ListenMPOSConnection.getInstance().mHasPrinter;
		return PaxUsbConnectionHandler.getInstance().mHasPrinter;
	}

	/**
	 * Opens the payment screen for a purchase; its result holds "transaction_data".
	 */
	public void openPaymentActivity(Activity activity, int requestCode, String amount, String reference)
	{
		Intent intent = new Intent(activity, OperationActivity.class);
		intent.putExtra("command", 1);
		intent.putExtra("amount", amount);
		intent.putExtra("tran_ref", reference);
		activity.startActivityForResult(intent, requestCode);
	}

	public void purchase(String amount, String reference, int receiptConfig)
	{
		// The amount is normalised by Utils.formatAmount, and the currency's ISO code comes from
		// the setting at call time.
		new CommandPurchase(Utils.formatAmount(amount), sCurrency.getCurrencyIso(), reference, receiptConfig).sendCommand();
	}

	public void refund(String amount, String reference, int receiptConfig)
	{
		new CommandRefund(Utils.formatAmount(amount), sCurrency.getCurrencyIso(), reference, receiptConfig).sendCommand();
	}

	public void printReceipt(ReceiptData receiptData)
	{
		new CommandPrintReceipt(receiptData).sendCommand();
	}

	public void reprintReceipt()
	{
		new CommandReprintReceipt().sendCommand();
	}

	public void update()
	{
		new CommandUpdate().sendCommand();
	}

	public void setConnectionListener(ConnectionListener listener) { mConnectionListener = listener; }

	public void setPOSReadyListener(POSReadyListener listener) { mPOSReadyListener = listener; }

	public void setPOSInfoListener(POSInfoListener listener) { mPOSInfoListener = listener; }

	public void setPOSCredentialsListener(POSCredentialsListener listener) { mPOSCredentialsListener = listener; }

	public void setTransactionClearedListener(PosTransactionClearedListener listener) { mTransactionClearedListener = listener; }

	public void setDefaultInfoListener() { mPOSInfoListener = mDefaultInfoListener; }

	void onPOSReady()
	{
		if (mPOSReadyListener != null)
			mPOSReadyListener.onPOSReady();
	}

	/**
	 * Delivered on the main thread: the payment screen's listener updates its views.
	 */
	void onTranCleared(final int status)
	{
		// Posting runs the listener later on the main thread, and the listener is read then, not
		// when the status arrives.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mTransactionClearedListener != null)
					mTransactionClearedListener.onComplete(status);
			}
		});
	}

	/**
	 * Called after each reply is handled: the terminal is ready for a transaction once GET_STATUS
	 * completes with status 0 or 34 while no certificate download is going on, so after any
	 * download and pending-transaction completion. onConnected is then delivered on the main thread.
	 */
	void onResponseHandled(MPOSResponse response)
	{
		final BluetoothDevice device = mConnectingDevice;
		// Replies count only while a connect is pending and no certificate download runs, and only
		// for GET_STATUS, whatever the case of the method name.
		if (device == null || mCertificatesDownloading
				|| !IPProtocol.METHOD_GET_STATUS.equalsIgnoreCase(new String(response.getResponse(IPProtocol.TAG_METHOD))))
			return;
		int stage = Integer.parseInt(new String(response.getResponse(IPProtocol.TAG_STAGE)));
		int status = Integer.parseInt(new String(response.getResponse(IPProtocol.TAG_STATUS)));
		if (stage != IPProtocol.METHOD_STAGE_COMPLETE || (status != IPProtocol.STAGE_STATUS_OK && status != IPProtocol.STAGE_STATUS_UPDATE_OPTIONAL))
			return;
		// Cleared before posting, so only the first qualifying reply reports onConnected; later
		// GET_STATUS replies stop at the null check.
		mConnectingDevice = null;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mConnectionListener != null)
					mConnectionListener.onConnected(device);
			}
		});
	}

	void onCertificatesDownloading()
	{
		mCertificatesDownloading = true;
		// Reported with command 0 and info status 1, the progress status in POSInfoMessages.
		onPOSInfo(0, 1, POSInfoMessages.text("Downloading certificates", "Certificaten worden gedownload"));
	}

	void onCertificatesDownloaded()
	{
		mCertificatesDownloading = false;
		onPOSInfo(0, 1, POSInfoMessages.text("Certificates downloaded", "Certificaten gedownload"));
	}

	void onPOSInfo(int command, int status, String description)
	{
		if (mPOSInfoListener != null)
			mPOSInfoListener.onPOSInfoReceived(command, status, description);
	}

	void onTransactionComplete(TransactionData transactionData)
	{
		if (mPOSInfoListener != null)
			mPOSInfoListener.onTransactionComplete(transactionData);
	}

	/**
	 * Without a credentials listener the transaction goes on without an e-receipt.
	 */
	void onCredentialsRequested(CredentialsListener listener)
	{
		if (mPOSCredentialsListener != null)
			mPOSCredentialsListener.askForCredentials(listener);
		else
			listener.onCredentialsSet("");
	}
}
