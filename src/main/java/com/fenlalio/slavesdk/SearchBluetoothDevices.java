package com.fenlalio.slavesdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one classic Bluetooth discovery run, forwarding each new device and the end of discovery
 * to the listener.
 */
class SearchBluetoothDevices {

    /**
     * Member fields
     */
    private List<BluetoothDevice> mBluetoothDevices;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private OnDeviceDiscoverListener mListener;

    interface OnDeviceDiscoverListener {
        void onDeviceDiscovered(BluetoothDevice device);
        void onDiscoveryFinished();
    }

    /**
     * Constructor
     *
     * @param context  - context
     * @param listener - callback listener
     */
    SearchBluetoothDevices(Context context, OnDeviceDiscoverListener listener) {
        mBluetoothDevices = new ArrayList<>();
        mContext = context;
        mListener = listener;
        // BluetoothManager exists only from API 18; older devices fall back to the default
        // adapter. Either path may yield null on hardware without Bluetooth.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * Start searching for Bluetooth devices
     */
    void startSearch() {
        //  Register intent filters
        try {
            // The same receiver is registered once per action; a second startSearch while still
            // registered may throw IllegalArgumentException, which is ignored so discovery still
            // starts.
            mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        catch (IllegalArgumentException i){

        }
        // A new search reports every device again, also after a search that was stopped
        mBluetoothDevices.clear();
        //Do start discovery of bluetooth devices
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Stop searching for Bluetooth devices
     */
    void stopSearch() {
        // Cancel the discovery
        mBluetoothAdapter.cancelDiscovery();
        // The receiver may already have unregistered itself on discovery finish, so an
        // unregistered receiver is expected here and the exception is ignored.
        try {
            mContext.unregisterReceiver(mReceiver);
        }
        catch (IllegalArgumentException i) {

        }
    }

    // BroadcastReceiver for found devices and the end of discovery
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Discovery can report the same device several times; duplicates are matched by
                // MAC address ignoring case, so the listener hears each address once per search.
                boolean contains = false;
                // Check if the device is already in the found devices list
                for (int i = 0; i < mBluetoothDevices.size(); i++) {
                    BluetoothDevice device2 = mBluetoothDevices.get(i);
                    if (device.getAddress().equalsIgnoreCase(device2.getAddress())) {
                        contains = true;
                        break;
                    }
                }
                // If not add the device to the list
                if (!contains) {
                    mBluetoothDevices.add(device);
                    if (mListener != null) {
                        //    Receive found device and do stuff
                        mListener.onDeviceDiscovered(device);
                    }
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                try {
                    // Unregistering on finish means later broadcasts are ignored until startSearch
                    // registers again.
                    context.unregisterReceiver(this);
                }
                catch (IllegalArgumentException i) {

                }
                // The list is emptied before the listener is told, so a new search reports all
                // devices again.
                mBluetoothDevices.clear();
                if (mListener != null) {
                    mListener.onDiscoveryFinished();
                }
            }
        }
    };
}
