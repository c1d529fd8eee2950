/*
 * Hosts the app's four bottom tabs (orders, scan, chat, settings) in one container and keeps the
 * location-tracking service running while a delivery session exists. On creation the tabs are
 * wired, and the stored session picks the first tab: orders if a session has started, settings
 * otherwise. Every resume rechecks storage and location permissions, starts LocationServiceNew
 * when they are held, and then enforces the session expiry time kept in SessionRepo. The toolbar
 * buttons act on whichever tab selectedFragment last chose, which it records in selectedPosition.
 * Back presses send the user to the home screen instead of closing the activity.
 */
package com.valvaria.dotrace.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valvaria.dotrace.R
import com.valvaria.dotrace.base.BaseActivity
import com.valvaria.dotrace.base.rest.exceptions.ApiException
import com.valvaria.dotrace.extension.gone
import com.valvaria.dotrace.extension.visible
import com.valvaria.dotrace.fragment.ChatFragment
import com.valvaria.dotrace.fragment.LoginFragment
import com.valvaria.dotrace.fragment.OrderFragment
import com.valvaria.dotrace.fragment.OrderScanFragment
import com.valvaria.dotrace.helper.AlertHelper
import com.valvaria.dotrace.helper.Common
import com.valvaria.dotrace.helper.Utils
import com.valvaria.dotrace.service.LocationServiceNew
import com.valvaria.dotrace.session.repo.SessionRepo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class MainActivity : BaseActivity() {
    /**
     * Created once in init and reused on every tab switch; the toolbar click handlers call methods
     * on these same instances, so they must exist before any handler can run.
     */
    lateinit var loginFragment: LoginFragment
    lateinit var chatFragment: ChatFragment
    lateinit var orderFragment: OrderFragment
    lateinit var orderScanFragment: OrderScanFragment

    /**
     * Index of the tab last shown (0 orders, 1 scan, 2 chat, 3 settings); the reload button reads
     * it to decide which list to refresh.
     */
    private var selectedPosition: Int = 0

    @Inject
    internal lateinit var alertHelper: AlertHelper

    @Inject
    internal lateinit var sessionRepo: SessionRepo

    @Inject
    internal lateinit var utils: Utils

    private val TAG = MainActivity::class.java.simpleName

    private val LOCATION_PERMISSIONS_REQUEST = 99
    /**
     * Request code sent with every permission request made from onResume;
     * onRequestPermissionsResult matches on it.
     */
    private var PERMISSION_ALL = 1
    /**
     * Every entry must be granted before onResume starts the location service directly.
     */
    private var PERMISSIONS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        init()
    }

    private fun init() {
        loginFragment = LoginFragment()
        chatFragment = ChatFragment()
        orderFragment = OrderFragment()
        orderScanFragment = OrderScanFragment()

        // The indices passed here must match the branches in selectedFragment and in the reload
        // handler below.
        findViewById<LinearLayout>(R.id.tabOrder)
                .setOnClickListener { selectedFragment(0) }
        findViewById<LinearLayout>(R.id.tabScan)
                .setOnClickListener { selectedFragment(1) }
        findViewById<LinearLayout>(R.id.tabChat)
                .setOnClickListener { selectedFragment(2) }
        findViewById<LinearLayout>(R.id.tabSettings)
                .setOnClickListener { selectedFragment(3) }

        // Chooses the opening tab: isSessionStarted runs on the io scheduler and its answer is
        // handled on the main thread, because selectedFragment touches views and commits fragment
        // transactions. The subscription is held in disposable so it can be disposed with the
        // activity's other subscriptions.
        disposable.add(
                sessionRepo.isSessionStarted()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it) {
                                selectedFragment(0)
                            } else {
                                selectedFragment(3)
                            }
                        }, {
                            // Only ApiException errors reach the user; any other failure leaves
                            // the container empty until a tab is tapped.
                            if (it is ApiException) {
                                alertHelper.showMessage(it.message!!)
                            }
                        })
        )
        // Reload has work only on orders (0) and chat (2); on scan and settings the button is
        // hidden by selectedFragment and the when matches nothing.
        findViewById<ImageView>(R.id.ivReload).setOnClickListener {
            when (selectedPosition) {
                0 -> orderFragment.getOrderList()
                2 -> chatFragment.getChatList()
            }
        }
        // Power-off and navigate delegate to the login and order fragments; selectedFragment shows
        // each only on the tab it belongs to.
        findViewById<ImageView>(R.id.ivPowerOff).setOnClickListener { loginFragment.exitDialog() }
        findViewById<ImageView>(R.id.ivNavigate).setOnClickListener { orderFragment.navigate() }
    }

    /**
     * Runs after onCreate and again whenever the activity returns to the foreground, including
     * after the permission dialog or the location settings screen closes, so these checks repeat
     * on every return.
     */
    override fun onResume() {
        super.onResume()
        // hasPermissions needs every entry granted; if even one is missing, the whole array is
        // requested again.
        if (hasPermissions(applicationContext, *PERMISSIONS)) {
            startLocationService()
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
        }
        // Called whatever the permission outcome, so an expired session is still caught when
        // location is refused.
        sessionTimeout()
    }

    /**
     * Each branch first clears all tabs through resetTabColor, then highlights one tab, sets the
     * toolbar title and buttons, and swaps that tab's fragment into flContainer. A position
     * outside 0 to 3 is still stored but leaves every tab unhighlighted and the container
     * unchanged.
     */
    fun selectedFragment(position: Int) {
        selectedPosition = position
        resetTabColor()
        when (position) {
            0 -> {
                findViewById<ImageView>(R.id.ivReload).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivPowerOff).visibility = View.GONE
                findViewById<ImageView>(R.id.ivNavigate).visible()
                findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.title_orders)
                findViewById<ImageView>(R.id.ivOrder).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_car_selected))
                findViewById<TextView>(R.id.tvOrder).setTextColor(ContextCompat.getColor(this, R.color.tab_active))
                findViewById<View>(R.id.viewOrder).visibility = View.VISIBLE
                replaceFragment(orderFragment)
            }
            2 -> {
                findViewById<ImageView>(R.id.ivReload).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivPowerOff).visibility = View.GONE
                findViewById<ImageView>(R.id.ivNavigate).gone()
                findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.title_chat)
                findViewById<ImageView>(R.id.ivChat).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_chat_selected))
                findViewById<TextView>(R.id.tvChat).setTextColor(ContextCompat.getColor(this, R.color.tab_active))
                findViewById<View>(R.id.viewChat).visibility = View.VISIBLE
                replaceFragment(chatFragment)
            }
            3 -> {
                findViewById<ImageView>(R.id.ivReload).visibility = View.GONE
                findViewById<ImageView>(R.id.ivPowerOff).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNavigate).gone()
                findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.setting)
                findViewById<ImageView>(R.id.ivSettings).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_settings_selected))
                findViewById<TextView>(R.id.tvSettings).setTextColor(ContextCompat.getColor(this, R.color.tab_active))
                findViewById<View>(R.id.viewSettings).visibility = View.VISIBLE
                replaceFragment(loginFragment)
            }
            1 -> {
                findViewById<ImageView>(R.id.ivReload).gone()
                findViewById<ImageView>(R.id.ivPowerOff).gone()
                findViewById<ImageView>(R.id.ivNavigate).gone()
                findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.scan)
                findViewById<ImageView>(R.id.ivScan).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_barcode_selected))
                findViewById<TextView>(R.id.tvScan).setTextColor(ContextCompat.getColor(this, R.color.tab_active))
                findViewById<View>(R.id.viewScan).visible()
                replaceFragment(orderScanFragment)
            }
        }
    }

    /**
     * Returns all four tabs to their inactive icon, grey text and hidden underline, so only the
     * tab selectedFragment highlights afterwards stays marked.
     */
    private fun resetTabColor() {
        findViewById<ImageView>(R.id.ivOrder).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_car))
        findViewById<TextView>(R.id.tvOrder).setTextColor(ContextCompat.getColor(this, R.color.tab_inactive))
        findViewById<View>(R.id.viewOrder).visibility = View.GONE
        findViewById<ImageView>(R.id.ivChat).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_chat))
        findViewById<TextView>(R.id.tvChat).setTextColor(ContextCompat.getColor(this, R.color.tab_inactive))
        findViewById<View>(R.id.viewChat).visibility = View.GONE
        findViewById<ImageView>(R.id.ivScan).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_barcode))
        findViewById<TextView>(R.id.tvScan).setTextColor(ContextCompat.getColor(this, R.color.tab_inactive))
        findViewById<View>(R.id.viewScan).gone()
        findViewById<ImageView>(R.id.ivSettings).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_settings))
        findViewById<TextView>(R.id.tvSettings).setTextColor(ContextCompat.getColor(this, R.color.tab_inactive))
        findViewById<View>(R.id.viewSettings).visibility = View.GONE
    }

    /**
     * replace removes whatever fragment sits in flContainer and adds the given one; commit
     * schedules the transaction rather than running it at once.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.flContainer, fragment)
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commit()
    }

    /**
     * Requests made from onResume carry PERMISSION_ALL, so that branch is the one reached after
     * the dialog; there startLocationService is called only once fine location is granted, and
     * relies on its own session and location-setting checks.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSIONS_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                startLocationService()
            }
        } else if (requestCode == PERMISSION_ALL) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                startLocationService()
        } else orderScanFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // The settings tab's test transaction opens the payment screen from this activity.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginFragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Starts tracking only when a session with a non-empty deliverer exists and device location is
     * on; Common.isServiceRunning stops a second start being issued while the service already
     * runs. With no usable session, the session timeout message is shown instead.
     */
    fun startLocationService() {
        val session = sessionRepo.getSessionFlat()
        if (session != null && session.deliverer.length > 0) {
            if (checkLocation()) {
                if (!Common.isServiceRunning(this, LocationServiceNew::class.java)) {
                    ContextCompat.startForegroundService(this, Intent(this, LocationServiceNew::class.java))
                } else Log.d(TAG, "SERVICE ALREADY RUNNING")
            }
        } else {
            alertHelper.showMessage(R.string.session_timeout)
        }
    }

    /**
     * Either the GPS or the network provider being enabled counts as location on.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * showAlert does not block, so the second isLocationEnabled call normally still returns false;
     * the service then starts on a later resume, once the user comes back from the settings screen
     * with location switched on.
     */
    private fun checkLocation(): Boolean {
        if (!isLocationEnabled())
            showAlert()
        return isLocationEnabled()
    }

    /**
     * The positive button opens the system location settings; leaving them resumes this activity,
     * and onResume repeats the checks.
     */
    fun showAlert() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " +
                        "use this app")
                .setPositiveButton("Location Settings") { _, _ ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton("Cancel") { _, _ -> }
        dialog.show()
    }

    /**
     * all returns true for an empty array, so a call with no permissions counts as granted.
     */
    private fun hasPermissions(context: Context, vararg permissions: String): Boolean = permissions.all {
        ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onBackPressed() {
        minimizeApp()
    }

    /**
     * Launching the home screen as a new task moves this activity to the background without
     * finishing it, so its fragments and subscriptions stay alive.
     */
    private fun minimizeApp() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    // Starts the session clock on first use; once it has run out, the user is sent back to login.
    private fun sessionTimeout() {
        // The stored value is compared with System.currentTimeMillis, so it is read as epoch
        // milliseconds; 0 means no expiry has been saved yet, and one for tomorrow is stored.
        val sessionTimeOut = sessionRepo.getSessionTimeOut()
        if (sessionTimeOut == 0L) {
            sessionRepo.setSessionTime(utils.getTomorrowDate())
        } else {
            // For example, a stored time one hour before now takes this branch: the session is
            // ended, a fresh expiry for tomorrow is saved, and LoginActivity opens.
            if (sessionTimeOut < System.currentTimeMillis()) {
                alertHelper.showMessage("Session Expired. Please login again.")
                sessionRepo.sessionTimeOut()
                sessionRepo.setSessionTime(utils.getTomorrowDate())
                startActivity(Intent(this, LoginActivity::class.java))
                // Closing this activity means pressing back on the login screen does not return to
                // the tabs.
                finish()
            } else {
                Log.d(TAG, "Session not expired")
            }
        }
    }
}
