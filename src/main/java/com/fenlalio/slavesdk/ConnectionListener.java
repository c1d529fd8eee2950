/*
 * Callback that receives the Bluetooth device once a connection is made.
 */
package com.fenlalio.slavesdk;

import android.bluetooth.BluetoothDevice;

public interface ConnectionListener
{
	void onConnected(BluetoothDevice device);
}
