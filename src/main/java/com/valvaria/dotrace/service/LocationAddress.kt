package com.valvaria.dotrace.service

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import java.io.IOException
import java.util.Locale

/**
 * Class to define static method, to fetch address based on coordinates.
 */
class LocationAddress {

    companion object {
        private val TAG = "LocationAddress"

        /**
         * This method will fetch address based on provided coordinates.
         * Work is done in background using Handler and Thread.
         * To get the information call this method, pass location to fetch and
         * Handler to indicate when the information is obtained.
         *
         * @param latitude of the coordinate
         * @param longitude of the coordinate
         * @param context of application, to get information
         * @param handler to get the call back
         */
        fun getAddressFromLocation(latitude: Double, longitude: Double,
                                   context: Context, handler: Handler) {
            // Geocoder lookups can block on the network, so this variant runs off the calling
            // thread and reports through the handler.
            val thread = object : Thread() {
                override fun run() {
                    val geocoder = Geocoder(context, Locale.getDefault())

                    var result: String? = null
                    try {
                        // Asks for at most one result; only the first address is used.
                        val list = geocoder.getFromLocation(latitude,
                                longitude, 1)
                        if (list != null && list.size > 0) {
                            val address = list[0]
                            // sending back address lines, locality, postal code and country
                            val sb = StringBuilder()
                            // Appends address lines from index 0 up to getMaxAddressLineIndex();
                            // with an index of -1 no line is added.
                            for (i in 0..address.getMaxAddressLineIndex()) {
                                sb.append(address.getAddressLine(i)).append("\n")
                            }
                            // Locality, postal code and country are appended even when null, which
                            // StringBuilder writes as "null".
                            sb.append(address.locality).append("\n")
                            sb.append(address.postalCode).append("\n")
                            sb.append(address.countryName)
                            result = sb.toString()
                        }
                    } catch (e: IOException) {
                        // Only IOException is caught; other exceptions from the geocoder end the
                        // thread, but finally still sends a message.
                        Log.e(TAG, "Unable connect to Geocoder", e)
                    } finally {
                        // The message is sent from finally, so the handler gets exactly one reply
                        // per call, whether or not the lookup failed.
                        val message = Message.obtain()
                        message.target = handler
                        if (result != null) {
                            // what is 1 on success and on failure alike; receivers must read the
                            // "address" string to tell them apart.
                            message.what = 1

                            val bundle = Bundle()
                            // For example 52.1 and 4.3 give "Latitude: 52.1 Longitude: 4.3", two
                            // newlines, then "Address:" and the lines.
                            result = ("Latitude: " + latitude + " Longitude: " + longitude
                                    + "\n\nAddress:\n" + result)
                            bundle.putString("address", result)
                            message.data = bundle
                        } else {
                            message.what = 1
                            val bundle = Bundle()
                            // The failure text still carries the coordinates, so the receiver
                            // always gets a non-empty "address" value.
                            result = ("Latitude: " + latitude + " Longitude: "
                                    + longitude + "\n Unable to get address for this lat-long.")
                            bundle.putString("address", result)
                            message.data = bundle
                        }
                        message.sendToTarget()
                    }
                }
            }
            thread.start()
        }

        /**
         * This method will fetch address based on provided coordinates.
         *
         * @param latitude of the coordinate
         * @param longitude of the coordinate
         * @param context of application, to get information
         *
         * @return [String] return address from given location
         */
        fun getAddressFromLocation(latitude: Double, longitude: Double, context: Context): String {
            val geoCoder = Geocoder(context, Locale.getDefault())
            var msg: String? = null
            try {
                val addressList: List<Address>? = geoCoder.getFromLocation(latitude, longitude, 1)
                if ((addressList != null) && (addressList.isNotEmpty())) {
                    val address = addressList[0]
                    val sb = StringBuilder()
                    // sending back address lines, locality, postal code and country
                    for (i in 0..address.getMaxAddressLineIndex()) {
                        sb.append(address.getAddressLine(i)).append("\n")
                    }
                    sb.append(address.locality).append("\n")
                    sb.append(address.postalCode).append("\n")
                    sb.append(address.countryName)
                    msg = sb.toString()
                    Log.d(TAG, "result >> $msg")
                }
            } catch (e: IOException) {
                Log.e(TAG, "Unable connect to Geocoder", e)
                // A network failure returns an empty string, the same as finding no address.
                msg = ""
            }
            // Never returns null: no result or a failure both give "".
            return msg ?: ""
    }
}
}
