/*
 * Runs a settings screen that fills its fields from the stored session, validates them, starts a
 * session through SessionRepo and logs in through OrderViewModel, and it also drives a Bluetooth
 * POS terminal for test payments. The save path is validate, then startSession, then the returned
 * web URL is split into ApiModule scheme and host, then login, whose result shows a dialog and on
 * success starts the location service. The payment path needs initPayment to configure the
 * POSHandler singleton before its instance is read. After that, the test button either opens the
 * payment activity or connects first. Once connected, a connection listener opens the payment
 * activity, while a broadcast receiver reconnects when Bluetooth turns on and reports when the
 * connected POS device drops.
 */
package com.valvaria.dotrace.fragment

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TextInputLayout
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.valvaria.dotrace.R
import com.valvaria.dotrace.activity.LoginActivity
import com.valvaria.dotrace.activity.MainActivity
import com.valvaria.dotrace.base.BaseFragment
import com.valvaria.dotrace.base.di.ViewModelFactory
import com.valvaria.dotrace.base.di.module.ApiModule
import com.valvaria.dotrace.base.rest.exceptions.ApiException
import com.valvaria.dotrace.extension.gone
import com.valvaria.dotrace.extension.toEditable
import com.valvaria.dotrace.extension.visible
import com.valvaria.dotrace.helper.AlertHelper
import com.valvaria.dotrace.helper.Common
import com.valvaria.dotrace.helper.Utils
import com.valvaria.dotrace.model.LoginResponse
import com.valvaria.dotrace.service.LocationServiceNew
import com.valvaria.dotrace.session.repo.SessionRepo
import com.valvaria.dotrace.viewmodel.OrderViewModel
import com.fenlalio.slavesdk.ConnectionListener
import com.fenlalio.slavesdk.ConnectionType
import com.fenlalio.slavesdk.Currency
import com.fenlalio.slavesdk.Language
import com.fenlalio.slavesdk.POSHandler
import com.fenlalio.slavesdk.POSInfoListener
import com.fenlalio.slavesdk.POSReadyListener
import com.fenlalio.slavesdk.PosTransactionClearedListener
import com.fenlalio.slavesdk.TransactionData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_setting.*
import java.net.URL
import java.util.UUID
import javax.inject.Inject

class LoginFragment : BaseFragment() {

    private lateinit var root: View

    /**
     * Obtained in onCreateView through ViewModelProviders scoped to this fragment, so it needs
     * viewModelFactory to be injected by then.
     */
    private lateinit var orderViewModel: OrderViewModel

    @Inject
    internal lateinit var viewModelFactory: ViewModelFactory<OrderViewModel>

    @Inject
    internal lateinit var sessionRepo: SessionRepo

    @Inject
    internal lateinit var alertHelper: AlertHelper

    @Inject
    internal lateinit var utils : Utils

    private val TAG = LoginFragment::class.java.simpleName
    /**
     * Counts taps on viewTap for the hidden-field reveal. It lives only in this fragment instance
     * and is reset to 0 after each reveal.
     */
    private var count : Int = 0

//    Payment
    private val REQUEST_CODE_MAKE_PAYMENT = 1
    /**
     * Amount string handed to openPaymentActivity for the test transaction, in the currency that
     * initPayment sets (EUR).
     */
    private val mTestingAmount = "0.5"
    /**
     * Assigned in initPayment from onCreateView. Reading it earlier throws
     * UninitializedPropertyAccessException, so the test button relies on the view having been
     * created.
     */
    lateinit var mPOSHandler : POSHandler
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The inflated view is kept because the listeners and setSessionInfo look up their views
        // through root instead of getView().
        root = inflater.inflate(R.layout.fragment_setting, container, false)

        orderViewModel = ViewModelProviders.of(this,viewModelFactory).get(OrderViewModel::class.java)

        // Both setup steps run before the view is returned, so mPOSHandler is assigned before the
        // test button can be clicked.
        init()
        initPayment()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so stored session values overwrite whatever was typed but not
        // saved.
        setSessionInfo()

    }

    private fun init(){
        root.findViewById<View>(R.id.viewTap).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Example: the first five taps leave count at 1..5, and the sixth makes it 6 > 5,
                // which shows the three fields and resets to 0.
                count++

                // Tapping more than five times reveals the hidden settings fields
                if(count > 5){
                    count = 0
                    root.findViewById<TextInputLayout>(R.id.tilWebsite).visibility = View.VISIBLE
                    root.findViewById<TextInputLayout>(R.id.tilMobile).visibility = View.VISIBLE
                    root.findViewById<TextInputLayout>(R.id.tilAddress).visibility = View.VISIBLE

                }
            }
        })

        root.findViewById<Button>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                utils.hideSoftKeyboard(root)

                // validate returns an empty string only when every check passes. Otherwise it
                // returns the first failing check's message.
                var msg: String = validate()
                if (msg.length == 0) {

                    // Values are trimmed before being sent. Mobile is sent even though validate
                    // never checks it. The subscription is added to disposable so it is released
                    // together with the others held there.
                    disposable.add(sessionRepo
                            .startSession(etWebsite.text.toString().trim(), etUser.text.toString().trim(),
                                    etPassword.text.toString().trim(), etMobile.text.toString().trim(), etAddress.text.toString().trim())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {

                                try{
                                    val url = URL(it.webUrl)
                                    ApiModule.scheme = url.protocol

                                    ApiModule.host = url.host

                                    Log.d("", "scheme >> ${ApiModule.scheme} host >> ${ApiModule.host}")

                                    // Called only after scheme and host are assigned, so anything
                                    // that reads ApiModule during login sees the new values.
                                    login()

                                }catch (e : Exception){
                                    e.printStackTrace()

                                    alertHelper.showMessage("URL is invalid. e.g. http://www.example.com")

                                }

                                // Logged whether or not the URL parsed.
                                Log.e("", it.deliverer + it.webUrl)


                            }, Consumer {
                                // An ApiException's message is asserted non-null. Any other error
                                // falls back to the generic text when its message is null.
                                if (it is ApiException) {
                                    alertHelper.showMessage(it.message!!)
                                } else alertHelper.showMessage(it.message ?: "Something went wrong!")

                            }))

                } else {
                    alertHelper.showMessage(msg)
                }
            }

        })

        root.findViewById<CheckBox>(R.id.cbMyPOS).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // Persists the toggle on every change. setSessionInfo setting isChecked also fires
                // this, writing back the stored value.
                sessionRepo.enableMyPOSPayment(isChecked)
            }
        })

        root.findViewById<Button>(R.id.btnTestTransaction).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                // When no device is connected, connectPOSDevice installs a connection listener
                // that opens the payment activity once the link comes up.
                if(mPOSHandler.isConnected){
                    paymentViaActivity()
                }else{
                    connectPOSDevice()
                }
            }
        })
    }

    /**
     * Checks in a fixed order: website empty, website format, address, user, password. Only the
     * first failure is reported. It uses getView()!!, so it must run while the view exists.
     */
    internal fun validate(): String {

        var msg: String = ""

        if (getView()!!.findViewById<EditText>(R.id.etWebsite).text.toString().trim().length == 0) {
            msg = "Website url is empty"
        } else if (!URLUtil.isValidUrl(getView()!!.findViewById<EditText>(R.id.etWebsite).text.toString().trim())) {
            msg = "Website url is invalid. e.g. http://www.example.com "

        } else if (getView()!!.findViewById<EditText>(R.id.etAddress).text.toString().trim().length == 0) {
            msg = "Address is empty"

        } else if (getView()!!.findViewById<EditText>(R.id.etUser).text.toString().trim().length == 0) {
            msg = "Gebrukersnaam is empty"

        } else if (getView()!!.findViewById<EditText>(R.id.etPassword).text.toString().trim().length == 0) {
            msg = "Watchwood is empty"
        }

        return msg
    }

    private fun setSessionInfo() {

        // With no stored session the fields and checkbox keep their current content.
        var sessionFlat = sessionRepo.getSessionFlat()
        if (sessionFlat != null) {
            root.findViewById<EditText>(R.id.etMobile).setText(sessionFlat.telephone.toEditable())
            root.findViewById<EditText>(R.id.etWebsite).setText(sessionFlat.webUrl.toEditable())
            root.findViewById<EditText>(R.id.etUser).setText(sessionFlat.deliverer.toEditable())
            root.findViewById<EditText>(R.id.etPassword).setText(sessionFlat.password.toEditable())
            root.findViewById<EditText>(R.id.etAddress).setText(sessionFlat.destination.toEditable())
            root.findViewById<CheckBox>(R.id.cbMyPOS).isChecked = sessionRepo.isMyPOSPaymentEnable()
        }

    }
    internal fun login() {

        // The progress bar replaces the save button while the request runs. Both doOnSuccess and
        // doOnError swap them back before the subscriber callbacks run.
        disposable.add(orderViewModel
                .login()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> {

                    root.findViewById<ProgressBar>(R.id.pbProgress).visible()
                    root.findViewById<Button>(R.id.btnSave).gone()
                })
                .doOnSuccess(Consumer<LoginResponse> {
                    root.findViewById<ProgressBar>(R.id.pbProgress).gone()
                    root.findViewById<Button>(R.id.btnSave).visible()
                })
                .doOnError(Consumer<Throwable> {
                    root.findViewById<ProgressBar>(R.id.pbProgress).gone()
                    root.findViewById<Button>(R.id.btnSave).visible()
                })
                .subscribe(Consumer {

                    // Only the code "1" counts as success. Success requires the host activity to
                    // be MainActivity because of the cast.
                    if (it.code == "1") {
                        //Start Service
                        showDialog(activity!!, activity!!.resources.getString(R.string.dialog_login__success))
                        (activity as MainActivity).startLocationService()

                    } else {
                        showDialog(activity!!, activity!!.resources.getString(R.string.dialog_login__failure))
                        // Any other code shows the failure dialog and ends the stored session.
                        sessionRepo.sessionTimeOut()
                    }
                }, Consumer {
                    // Errors other than ApiException show nothing to the user.
                    if (it is ApiException) {
                        alertHelper.showMessage(it.message!!)
                    }
                }))

    }

    /**
     * The dialog has no title and a transparent background. It is not cancelable, so only btnOk
     * closes it. copyFrom keeps the window's other attributes while width, height and gravity are
     * overridden.
     */
    private fun showDialog(activity: Activity, msg: String) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_message)
        dialog.setCancelable(false)
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialog.window!!.attributes)
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = lWindowParams

        val tvResponseMessage = dialog.findViewById<TextView>(R.id.tvResponseMessage)
        tvResponseMessage.text = msg

        val btnOk = dialog.findViewById<View>(R.id.btnOk) as Button
        btnOk.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * On Ok, ends the session, stops LocationServiceNew only if Common reports it running, then
     * opens LoginActivity and finishes the current activity. Cancel only dismisses.
     */
    fun exitDialog() {

        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_shut_down_message)
        dialog.setCancelable(false)
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialog.window!!.attributes)
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = lWindowParams

        val btnExitOk = dialog.findViewById<View>(R.id.btnExitOk) as Button
        btnExitOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                sessionRepo.sessionTimeOut()

                if (Common.isServiceRunning(activity!!, LocationServiceNew::class.java)) {
                    Log.d(TAG, "SERVICE RUNNING")

                    activity!!.stopService(Intent(activity!!, LocationServiceNew::class.java))
                } else {
                    Log.d(TAG, "SERVICE NOT RUNNING")

                }

                activity!!.startActivity(Intent(activity!!, LoginActivity::class.java))
                activity!!.finish()

            }

        })

        val btnExitCancel = dialog.findViewById<View>(R.id.btnExitCancel) as Button
        btnExitCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })


        dialog.show()
    }


    //region ##### Payement Zone
    private fun initPayment(){
        //init hendler
        POSHandler.setConnectionType(ConnectionType.BLUETOOTH)
        // The static settings are applied before getInstance so the instance is obtained after
        // connection type, currency, language and context are configured.
        POSHandler.setCurrency(Currency.EUR)
        POSHandler.setLanguage(Language.DUTCH)
        // activity is attached by the time onCreateView runs, which is where this is called.
        POSHandler.setApplicationContext(activity)

        mPOSHandler = POSHandler.getInstance()
    }

    private fun connectPOSDevice() {

        // Listens for adapter on/off changes and for any device link dropping, which mReceiver
        // handles.
        var intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        // The receiver is registered on the first run only, with the hosting activity's context,
        // and unregistered in onDestroy.
        if (!receiverRegistered) activity!!.registerReceiver(mReceiver, intentFilter)
        // Set after the first call so repeated test taps do not register mReceiver again.
        // onDestroy unregisters only when this is true.
        receiverRegistered = true

        var bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // When Bluetooth is off, connectDevice is not called here. Enabling it fires
        // ACTION_STATE_CHANGED, and mReceiver then connects 500 ms after STATE_ON.
        if (!bluetoothAdapter.isEnabled) {

            android.app.AlertDialog.Builder(activity).setTitle("BlueTooth")
                    .setPositiveButton("Enable", object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            bluetoothAdapter.enable()
                            dialogInterface!!.cancel()
                        }
                    }).setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                    dialogInterface!!.cancel()
                }
            }).setMessage("Enable Bluetooth to get near by POS device list.")
                    .create().show()

        } else {
            mPOSHandler.connectDevice(activity!!)
        }

        // Listeners are set on every call, whether or not a connection was started.
        setPosInfoListener()
    }

    private fun setPosInfoListener() {
        mPOSHandler.let {
            mPOSHandler.setConnectionListener(object : ConnectionListener{
                override fun onConnected(device: BluetoothDevice?) {
                    // Assumes the callback supplies a device. The payment activity is opened
                    // through runOnUiThread because the callback thread is not assumed to be the
                    // main thread.
                    showMessage("Bluetooth device ${device!!.name} is connected")
                    activity!!.runOnUiThread(object : Runnable{
                        override fun run() {
                            paymentViaActivity()
                        }
                    })
                }
            })

            mPOSHandler.setPOSReadyListener(object : POSReadyListener{
                override fun onPOSReady() {
                    // POS is ready to accept commands
                }
            })

            mPOSHandler.setPOSInfoListener(object : POSInfoListener{
                override fun onTransactionComplete(transactionData: TransactionData) {
                    Log.d(TAG, "onTransactionComplete")
                    showMessage("Transaction completed")
                }

                override fun onPOSInfoReceived(command: Int, status: Int, description: String) {
                    // POS info was received
                }
            })

            mPOSHandler.setTransactionClearedListener(object : PosTransactionClearedListener{
                override fun onComplete(status: Int) {
                    Log.d(TAG, "setTransactionClearedListener")
                    showMessage("Transaction completed $status")
                }
            })
        }
    }
    internal fun paymentViaActivity() {
        // Each call passes a new random UUID string as the reference. The result returns to
        // onActivityResult under REQUEST_CODE_MAKE_PAYMENT (1).
        mPOSHandler.openPaymentActivity(activity, REQUEST_CODE_MAKE_PAYMENT, mTestingAmount, UUID.randomUUID().toString())
    }

    /**
     * Tracks whether mReceiver is registered on the activity, so that registration happens once
     * and unregistering happens only after a registration.
     */
    private var receiverRegistered = false

    override fun onDestroy() {
        // activity?. skips unregistering when the fragment is already detached.
        if (receiverRegistered) activity?.unregisterReceiver(mReceiver)
        super.onDestroy()
    }

    /**
     * Registered through the hosting activity in connectPOSDevice, so onReceive runs on that
     * activity's main thread.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // To check POS is connected or not -
            val action = intent.action
            Log.d(TAG, "action >> $action")
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // Addresses are compared ignoring case. The message appears only when the dropped
                // device is the one POSHandler reports as connected.
                if (POSHandler.getInstance().connectedDevice != null) {

                    val connectedDevice = POSHandler.getInstance().connectedDevice
                    if (connectedDevice.address.equals(device.address, true)) {
                        showMessage("Bluetooth POS device Not connected")
                    }
                }

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                // EXTRA_STATE defaults to ERROR when absent. Only STATE_ON triggers an action, and
                // other states fall through the when.
                val mode = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)

                when (mode) {
                    // Handler() binds to the current (main) looper. The 500 ms delay gives the
                    // adapter time after turning on before connectDevice runs, using
                    // getActivity()!! at that moment.
                    BluetoothAdapter.STATE_ON -> Handler().postDelayed(object : Runnable {
                        override fun run() {
                            mPOSHandler.connectDevice(getActivity()!!)
                        }
                    }, 500)
                }
            }
        }
    }

    /**
     * Posts to the UI thread so POS and receiver callbacks can show alerts from any thread. It
     * requires the fragment to still be attached.
     */
    internal fun showMessage(msg: String) {
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                alertHelper.showMessage(msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only a RESULT_OK result for request code 1 is handled, and it requires a non-null
        // Intent. Other request codes and cancelled payments are ignored.
        if (requestCode == REQUEST_CODE_MAKE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                val data = data!!.getParcelableExtra<TransactionData>("transaction_data")

                Log.d(TAG, "onActivityResult")
                showMessage("Transaction completed")
            }
        }
    }

    //endregion

}
