/*
 * Lists delivery orders with a checkbox on each row and keeps the checked orders in the order they
 * were checked. It turns those orders into a Google Maps navigation link, which it hands back
 * through setOrderClickListener. Every check change tells the listener whether navigation can be
 * offered. bestRoute reads the last known location. With showBestRoute it reverse-geocodes that
 * point and asks the Directions API for an optimized stop order; otherwise it links the stops in
 * checked order. setOnOrderClickListener must be called first, since every path ends in a listener
 * call.
 */
package com.valvaria.dotrace.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.valvaria.dotrace.R
import com.valvaria.dotrace.activity.MainActivity
import com.valvaria.dotrace.extension.gone
import com.valvaria.dotrace.extension.visible
import com.valvaria.dotrace.model.OrderInfo
import com.valvaria.dotrace.model.Session
import com.valvaria.dotrace.rest.HttpGetData
import org.json.JSONObject
import java.net.URLEncoder

class OrderAdapter(private val activity: Activity, private var orderList: MutableList<OrderInfo>, session: Session) : RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {

    /**
     * Receives row taps, selection changes, the finished link and every routing failure; it is
     * lateinit, so using it before setOnOrderClickListener throws.
     */
    lateinit var onClickListener: setOrderClickListener
    /**
     * A non-empty destination is appended as the final stop in getSelectedPath and used as the
     * Directions destination in getRoute.
     */
    var session = session
    private val TAG = OrderAdapter::class.java.simpleName
    /**
     * Holds the checked orders in the order they were checked, which sets the stop order of the
     * plain link and of the waypoints sent for optimization.
     */
    private var selectOrderList: MutableList<OrderInfo> = ArrayList()

    class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOrderNo: TextView = itemView.findViewById<TextView>(R.id.tvOrderNo)!!
        val tvOrderAddress: TextView = itemView.findViewById<TextView>(R.id.tvOrderAddress)!!
        val tvOrderPrice: TextView = itemView.findViewById<TextView>(R.id.tvOrderPrice)!!
        val tvOrderCity: TextView = itemView.findViewById<TextView>(R.id.tvOrderCity)!!
        val tvOrderBetaling: TextView = itemView.findViewById<TextView>(R.id.tvOrderBetaling)!!
        val tvOrderTime: TextView = itemView.findViewById<TextView>(R.id.tvOrderTime)!!
        val cbSelectRoute: CheckBox = itemView.findViewById<CheckBox>(R.id.cbSelectRoute)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.adapter_order_item, parent, false)
        return OrderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val orderInfo = orderList[position]

        holder.tvOrderNo.text = orderInfo.oid
        holder.tvOrderAddress.text = orderInfo.address
        // The amount goes in as a format argument of the euro string resource, so the resource
        // decides how it is shown.
        holder.tvOrderPrice.text = String.format(activity.resources.getString(R.string.euro, orderInfo.ammount))
        // Both branches set the visibility, so a rebound view never keeps an earlier state.
        if (orderInfo.betaling != null) {
            holder.tvOrderBetaling.text = orderInfo.betaling
            holder.tvOrderBetaling.visible()
        } else {
            holder.tvOrderBetaling.gone()
        }

        holder.tvOrderCity.text = orderInfo.city
        holder.cbSelectRoute.isChecked = orderInfo.isSelected

        // A time equal to "Z.s.m.", ignoring case, hides the time view; any other value is shown
        // as it is.
        if (orderInfo.time.equals("Z.s.m.", true)) {
            holder.tvOrderTime.gone()
        } else {
            holder.tvOrderTime.visible()
            holder.tvOrderTime.text = orderInfo.time
        }

        // Stores the flag on the order and updates selectOrderList, which keeps the navigate
        // option in step with the selection.
        holder.cbSelectRoute.setOnCheckedChangeListener { _, isChecked ->
            orderList[position].isSelected = isChecked
            setSelectedPath(isChecked, orderInfo)
        }

        holder.itemView.setOnClickListener {
            // Setting the checkbox fires the listener above, so tapping the row selects or
            // deselects the order just as tapping the box does.
            holder.cbSelectRoute.isChecked = !orderInfo.isSelected
            orderList[position].isSelected = holder.cbSelectRoute.isChecked
            onClickListener.onOrderClickListener(position, orderInfo)
        }
    }

    /**
     * Clears the selection list and every order's flag, then rebinds all rows so the boxes show
     * unchecked.
     */
    fun resetAdapter() {
        selectOrderList.clear()
        orderList.forEach {
            it.isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * Adds the order on check and removes it on uncheck; navigation is offered only while at least
     * one order is selected.
     */
    private fun setSelectedPath(isChecked: Boolean, orderInfo: OrderInfo) {
        Log.d(TAG, "selectOrderList BEFORE SIZE >> ${selectOrderList.size}")
        if (isChecked) {
            selectOrderList.add(orderInfo)
        } else {
            selectOrderList.remove(orderInfo)
        }

        Log.d(TAG, "selectOrderList AFTER SIZE >> ${selectOrderList.size}")

        onClickListener.showNavigateListener(selectOrderList.size > 0)

    }

    /**
     * Create Multiple Location point route
     */
    fun getSelectedPath(): String {

        // Sends the stops URL-encoded as daddr: orders "A St, X" then "B St, Y" with destination
        // "Depot" give daddr=A+St%2C+X+to:B+St%2C+Y+to:Depot. With an empty destination, the last
        // order is the end.
        val stops = StringBuilder(getSelectedOrderMultiPath())

        val destination = session.destination

        if (destination.isNotEmpty()) {
            stops.append("+to:" + URLEncoder.encode(destination, "UTF-8"))
        }

        return "http://maps.google.com/maps?daddr=$stops"

    }

    /**
     * Joins the checked orders as URL-encoded "address, city" with "+to:" between them; an empty
     * selection gives an empty string.
     */
    private fun getSelectedOrderMultiPath(): String {
        var path = ""
        selectOrderList.forEach { orderInfo ->
            path = if (path.isEmpty()) {
                URLEncoder.encode("${orderInfo.address}, ${orderInfo.city}", "UTF-8")
            } else {
                "$path+to:" + URLEncoder.encode("${orderInfo.address}, ${orderInfo.city}", "UTF-8")
            }
        }

        return path
    }

    @SuppressLint("MissingPermission")
    fun bestRoute(showBestRoute: Boolean) {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // lets ask the android system for some information
        val isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // are any of those providing our location? which one got better results?
        var locationProvider = ""
        // Only enabled providers are used, and GPS wins when both are on. With neither, the host
        // shows its alert; the host must be a MainActivity or the cast throws.
        if (isNetworkEnabled || isGPSEnabled) {

            val location: Location?

            if (isGPSEnabled) {
                locationProvider = LocationManager.GPS_PROVIDER
                // The zero time and distance request wakes the provider, but the listener ignores
                // its fixes and is removed once the last known location is read. That location
                // alone makes the route, and a null location leads to the selection dialog.
                locationManager.requestLocationUpdates(locationProvider, 0L, 0f, locationListener)
                location = locationManager.getLastKnownLocation(locationProvider)
            } else {
                locationProvider = LocationManager.NETWORK_PROVIDER
                locationManager.requestLocationUpdates(locationProvider, 0L, 0f, locationListener)
                location = locationManager.getLastKnownLocation(locationProvider)
            }
            locationManager.removeUpdates(locationListener)

            // with a last known location the address can be looked up
            if (location != null) {
                getAddress(location.latitude, location.longitude, showBestRoute)
            } else {
                onClickListener.showSelectionDialog()
            }
        } else {
            (activity as MainActivity).showAlert()
        }
    }

    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            //Do nothing as of now
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            //Do nothing as of now
        }

        override fun onProviderEnabled(provider: String) {
            //Do nothing as of now
        }

        override fun onProviderDisabled(provider: String) {
            //Do nothing as of now
        }

    }

    /**
     * With showBestRoute, the first geocoding result's formatted_address becomes the route origin.
     * Without it, the stops are linked in checked order and the current position is unused. Every
     * failure falls back to showSelectionDialog.
     */
    private fun getAddress(latitude: Double, longitude: Double, showBestRoute: Boolean) {
        //Set Address
        if (showBestRoute) {
            val url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=$latitude,$longitude&key=YOUR_GOOGLE_MAPS_API_KEY"
            HttpGetData(object : HttpGetData.onCallBackListener {
                override fun onSuccess(response: String?) {
                    Log.d(TAG, "getAddress response >> $response")
                    val responseObj = JSONObject(response)
                    val resultArray = responseObj.optJSONArray("results")
                    if (resultArray != null && resultArray.length() > 0) {
                        val formattedAddress = resultArray.getJSONObject(0).getString("formatted_address")

                        getRoute(formattedAddress)
                    } else {
                        onClickListener.showSelectionDialog()
                    }

                }

                override fun onFailure(errResponse: String?) {
                    onClickListener.showSelectionDialog()
                }
            }).execute(url)
        } else {
            Log.d(TAG, "getAddress")
            onClickListener.startNavigateListener(getSelectedPath())
        }
    }

    /**
     * Requires a non-empty selectOrderList, since an empty session destination falls back to its
     * last element.
     */
    fun getRoute(sourceAddress: String) {

        var bestRoute = ""
        selectOrderList.forEach {
            // Joins the waypoints with "|", as the Directions API expects, e.g. "A St, X|B St, Y".
            bestRoute = if (bestRoute.isEmpty()) {
                "${it.address}, ${it.city}"
            } else {
                "$bestRoute|${it.address}, ${it.city}"
            }
        }

        val origin = "origin=" + URLEncoder.encode(sourceAddress, "UTF-8")

        var destinationAddress = session.destination

        // Without a session destination, the last checked order is the destination and is also
        // sent as a waypoint.
        if (destinationAddress.isEmpty()) {
            val lastOrder = selectOrderList[selectOrderList.size - 1]
            destinationAddress = "${lastOrder.address}, ${lastOrder.city}"
        }

        val destination = "&destination=" + URLEncoder.encode(destinationAddress, "UTF-8")

        // optimize:true lets the Directions API reorder the waypoints; the new order is read back
        // from the legs of the first route.
        val optimizeBestRoute = "&waypoints=" + URLEncoder.encode("optimize:true|$bestRoute", "UTF-8")

        val optimizeParam = "$origin$destination$optimizeBestRoute"

        Log.d(TAG, "param >>  $optimizeParam")

        val url = "https://maps.googleapis.com/maps/api/directions/json?${optimizeParam}&key=YOUR_GOOGLE_MAPS_API_KEY"
        Log.d(TAG, "url >>  $url")
        HttpGetData(object : HttpGetData.onCallBackListener {
            override fun onSuccess(response: String?) {
                Log.d(TAG, "response >> $response")
                var failure = true
                if (response!!.isNotEmpty()) {
                    val responseObj = JSONObject(response)
                    val routeArray = responseObj.optJSONArray("routes")
                    if (routeArray != null && routeArray.length() > 0) {

                        val legsArray = routeArray.getJSONObject(0).getJSONArray("legs")
                        if (legsArray != null && legsArray.length() > 0) {

                            var pathWayPoints = ""
                            // With n legs, legs 0 to n-2 end at the intermediate stops in
                            // optimized order, and the last leg ends at the destination and is
                            // skipped; 3 legs give two end_address values joined by "|".
                            for (i in 0 until legsArray.length() - 1) {
                                val legsObject = legsArray.getJSONObject(i)
                                pathWayPoints = if (pathWayPoints.isEmpty()) {
                                    legsObject.getString("end_address")
                                } else {
                                    "$pathWayPoints|${legsObject.getString("end_address")}"
                                }
                            }

                            //Replace & because ampersand symbol one more verity between get and post tag

                            pathWayPoints = "&waypoints=" + URLEncoder.encode(pathWayPoints.replace("&", ","), "UTF-8")

                            // Reuses the request's origin and destination parts and adds the
                            // ordered waypoints in the maps/dir format.
                            val pathUri = "https://www.google.com/maps/dir/?api=1&$origin$destination$pathWayPoints"

                            failure = false

                            Log.d(TAG, "getRoute")
                            onClickListener.startNavigateListener(pathUri)
                        } else {
                            Log.d(TAG, "Could not find the route legs array")
                        }

                    } else {
                        Log.d(TAG, "Could not find the route array")
                    }
                } else {
                    Log.d(TAG, "Blank response")
                }

                // A missing response, routes array or legs array leaves failure set, so each dead
                // end reaches the selection dialog exactly once.
                if (failure) {
                    Log.d(TAG, "CAN NOT GET THE OPTIMISE PATH")
                    onClickListener.showSelectionDialog()
                }
            }

            override fun onFailure(errResponse: String?) {
                Log.d(TAG, "errResponse >> $errResponse")
                onClickListener.showSelectionDialog()
            }
        }).execute(url)
    }

    fun setOnOrderClickListener(clickListener: setOrderClickListener) {
        this.onClickListener = clickListener
    }

    /**
     * Gives every position its own view type, so RecyclerView never hands a holder from one
     * position to another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The host is told of a row tap, whether navigation can be offered, the finished maps link,
     * and the fallback after any location, geocoding or routing failure.
     */
    interface setOrderClickListener {
        fun onOrderClickListener(position: Int, orderInfo: OrderInfo)
        fun showNavigateListener(showNavigate: Boolean)
        fun startNavigateListener(pathUri: String)
        fun showSelectionDialog()
    }

}
