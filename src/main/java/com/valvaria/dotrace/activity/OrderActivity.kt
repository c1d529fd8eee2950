/*
 * Runs the payment screen for one delivery order, received as an OrderInfo in the launching
 * intent. Tapping a pin or credit-card option stores the chosen type and, when the POS device is
 * enabled but not connected, connects it over Bluetooth first. The tip dialog then posts the tip
 * to the server, and the amount the server returns is shown in a final payment dialog. Paying
 * either opens the POS payment activity or, with the POS disabled, reports the payment straight
 * away. After a completed transaction the order is marked complete, and the activity either ends
 * the delivery flow or returns RESULT_OK to its caller. The "already paid" option skips the tip
 * and final dialogs: it sends a comment with payment type "cash" and a tip of "0" straight to
 * completion.
 */
package com.valvaria.dotrace.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.valvaria.dotrace.R
import com.valvaria.dotrace.base.BaseActivity
import com.valvaria.dotrace.base.di.ViewModelFactory
import com.valvaria.dotrace.base.rest.exceptions.ApiException
import com.valvaria.dotrace.extension.gone
import com.valvaria.dotrace.extension.visible
import com.valvaria.dotrace.helper.AlertHelper
import com.valvaria.dotrace.model.OrderInfo
import com.valvaria.dotrace.session.repo.SessionRepo
import com.valvaria.dotrace.viewmodel.OrderCompleteViewModel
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
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import javax.inject.Inject

/**
 * Suppresses lint for concatenated text passed to views and for Rx subscribe results, which are
 * handed to the inherited disposable container instead of being kept.
 */
@SuppressLint(
    "SetTextI18n",
    "CheckResult"
)
/**
 * Holds the chosen payment type, the order and the POS handler as shared state for the dialogs,
 * the network calls and the POS callbacks, all of which run on the main thread.
 */
class OrderActivity : BaseActivity() {

    @Inject
    internal lateinit var sessionRepo: SessionRepo

    lateinit var orderCompleteViewModel: OrderCompleteViewModel

    @Inject
    internal lateinit var viewModelFactory: ViewModelFactory<OrderCompleteViewModel>

    @Inject
    internal lateinit var alertHelper: AlertHelper
    /**
     * Filled in onCreate from the "orderInfo" extra; every later use dereferences it with !!, so
     * the activity must be started with that extra.
     */
    var orderInfo: OrderInfo? = null

    /**
     * Assigned in initPayment during onCreate, before any click listener can reach it.
     */
    lateinit var mPOSHandler: POSHandler
    val TAG = OrderActivity::class.java.simpleName

    private val REQUEST_CODE_MAKE_PAYMENT = 1

    /**
     * Carries the chosen payment type across the tip dialog, the Bluetooth connect callback and
     * the transaction result, until sendPaymentDetail reads it and clears it.
     */
    private var selectedPaymentType: String = ""

    private val PAYMENT_TYPE_PIN = "pin"
    private val PAYMENT_TYPE_CREDITCARD = "creditcard"

    /**
     * Read from the intent; Bundle.getInt gives 0 when the extra is missing, so the default of 1
     * here only lasts until onCreate runs.
     */
    var lastRecord = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        // The ViewModel comes from the injected factory, so injection must already have happened
        // by this point (presumably in BaseActivity.onCreate).
        orderCompleteViewModel =
            ViewModelProviders.of(this, viewModelFactory)[OrderCompleteViewModel::class.java]
        orderInfo = intent.extras!!.getParcelable("orderInfo")
        lastRecord = intent.extras!!.getInt("lastRecord")
        // init wires the buttons and initPayment sets up the POS handler; both must run before the
        // user can tap anything.
        init()
        initPayment()
    }

    /**
     * Pin and credit card share one flow and differ only in the type string. "Already paid" goes
     * through the comment dialog with status "1".
     */
    private fun init() {
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.viewAlreadyPaid).setOnClickListener {

            showDialog(this, "1")
        }

        findViewById<Button>(R.id.btnNavigateMap).setOnClickListener {
            navigateMap()
        }

        findViewById<LinearLayout>(R.id.viewPOSPayment).setOnClickListener {
            startPayment(PAYMENT_TYPE_PIN)
        }

        findViewById<LinearLayout>(R.id.viewPOSCreditPayment).setOnClickListener {
            startPayment(PAYMENT_TYPE_CREDITCARD)
        }
    }

    /**
     * Sets the handler's static options (Bluetooth transport, EUR, Dutch) and the application
     * context, then takes the instance. Getting the instance last means it is created with these
     * settings.
     */
    private fun initPayment() {
        POSHandler.setConnectionType(ConnectionType.BLUETOOTH)
        POSHandler.setCurrency(Currency.EUR)
        POSHandler.setLanguage(Language.DUTCH)

        POSHandler.setApplicationContext(this)
        mPOSHandler = POSHandler.getInstance()

    }

    /**
     * Listens for Bluetooth on/off changes and link drops so the receiver can reconnect or report
     * a disconnect. It then either asks the user to turn Bluetooth on or starts a device
     * connection.
     */
    private fun connectPOSDevice() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        if (!receiverRegistered) this.registerReceiver(mReceiver, filter)
        receiverRegistered = true
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // When Bluetooth is off, no connection is tried here. Once the adapter reports STATE_ON,
        // the receiver calls connectDevice.
        if (!bluetoothAdapter.isEnabled) {
            val helpBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
            helpBuilder.setTitle("BlueTooth")
                .setPositiveButton("Enable") { dialog, id ->
                    bluetoothAdapter.enable()
                    dialog.cancel()

                }
                .setNegativeButton("Cancel") { dialog, id ->
                    dialog.cancel()
                }
                .setMessage("Enable Bluetooth to get near by POS device list.")

            helpBuilder.create().show()
        } else {
            mPOSHandler.connectDevice(this)
        }
        // Runs in both branches, so the onConnected callback is in place before any connection can
        // finish, whether it starts now or after Bluetooth is turned on.
        setPosInfoListener()
    }


    /**
     * Stores the type first so that the onConnected callback can call this method again with the
     * same type. With the POS enabled but not connected, no tip dialog opens until the connection
     * succeeds.
     */
    fun startPayment(payment_type: String) {
        selectedPaymentType = payment_type
        if (sessionRepo.isMyPOSPaymentEnable()) {
            if (mPOSHandler.isConnected()) {
                showTipDialog(payment_type)
            } else {
                showMessage("POS Device not connected")
                connectPOSDevice()
            }
        } else {
            showMessage("POS transaction is disabled")
            // With the POS disabled, the flow still goes through the tip and final dialogs, and
            // Pay then reports the payment without a card terminal.
            showTipDialog(selectedPaymentType)
        }
    }

    /**
     * Maps the stored type to a status code. For example, "PIN" (matched ignoring case) sends "8"
     * and "creditcard" sends "9". Because the type is cleared afterwards, a second call before a
     * new startPayment shows "Not able to send payment detail".
     */
    fun sendPaymentDetail() {
        if (selectedPaymentType.equals(PAYMENT_TYPE_PIN, true)) {
            sendOrderComplete("", "8")
        } else if (selectedPaymentType.equals(PAYMENT_TYPE_CREDITCARD, true)) {
            sendOrderComplete("", "9")
        } else {
            showMessage("Not able to send payment detail")
        }
        selectedPaymentType = ""
    }

    /**
     * Reports the order complete with a message and status. On success "1" it either moves on to
     * backToRestaurantOrderComplete when lastRecord is 1, or returns RESULT_OK and finishes. Other
     * success values only show the server message.
     */
    private fun sendOrderComplete(bericht: String, status: String) {
        if (orderInfo!!.oid.isNotEmpty()) {
            disposable.add(
                orderCompleteViewModel.sendOrderComplete(
                    orderInfo!!.oid,
                    bericht,
                    status
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Shows the spinner and stops touch input while the request runs, so the
                        // user cannot start a second payment call at the same time.
                        findViewById<ProgressBar>(R.id.progressBar).visible()

                        window.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                    }
                    .doOnSuccess {
                        // The success and error hooks both remove the spinner and restore touch
                        // input, so the screen is never left blocked whichever way the request
                        // ends.
                        findViewById<ProgressBar>(R.id.progressBar).gone()

                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                    .doOnError {
                        findViewById<ProgressBar>(R.id.progressBar).gone()

                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                    .subscribe({ response ->
                        Log.d(TAG, "message >>>>>>> " + response.message + " success >>>>>>>" + response.success)
                        showMessage(response.message)
                        // The server reports success as the string "1", not as a boolean.
                        if (response.success == "1") {
                            Log.d(TAG, "lastRecord >> ${lastRecord}")
                            if (lastRecord == 1) {
                                backToRestaurantOrderComplete()
                            } else {
                                setResult(
                                    RESULT_OK,
                                    Intent()
                                )
                                finish()
                            }
                        }
                    }, { e ->
                        if (e is ApiException) {
                            // Only ApiException errors show a message; any other failure just
                            // hides the spinner and restores touch input.
                            showMessage(e.message!!)
                        }
                    })
            )
        } else {
            showMessage("Order id is empty")
        }
    }

    /**
     * A second server call used only after the last order in a run is paid; its success check
     * reads the response's succes field.
     */
    private fun backToRestaurantOrderComplete() {
        Log.d(TAG, "backToRestaurantOrderComplete")
        if (orderInfo!!.oid.length > 0) {
            disposable.add(
                orderCompleteViewModel.backToRestaurantOrderComplete(
                    orderInfo!!.oid
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        findViewById<ProgressBar>(R.id.progressBar).visible()

                        window.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                    }
                    .doOnSuccess {
                        findViewById<ProgressBar>(R.id.progressBar).gone()

                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                    .doOnError {
                        findViewById<ProgressBar>(R.id.progressBar).gone()

                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                    .subscribe({ response ->
                        Log.d(
                            TAG,
                            "message >>>>>>> " + response.message + " success >>>>>>>" + response.success
                        )
                        showMessage(response.message)
                        // Only a success value of "1" returns RESULT_OK to the caller; any other
                        // value leaves the activity open after showing the message.
                        if (response.succes == "1") {
                            setResult(
                                RESULT_OK,
                                Intent()
                            )
                            finish()

                        }
                    }, { e ->
                        if (e is ApiException) {
                            showMessage(e.message!!)
                        }
                    })
            )
        } else {
            showMessage("Order id is empty")
        }
    }

    /**
     * Builds a centered, full-width dialog with no title. Submit closes it and sends the trimmed
     * comment with type "cash", tip "0" and the given status, with no final payment dialog.
     */
    private fun showDialog(activity: Activity, status: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_best_selling)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.setAttributes(lp)

        val submit = dialog.findViewById<Button>(R.id.ivAddToCart)
        submit.setOnClickListener {
            dialog.dismiss()
            // Passing false for showFinalPayment makes updatePayment go straight to sendOrderComplete
            // with this comment and status.
            updatePayment("cash", "0", false, dialog.findViewById<EditText>(R.id.etEnterComment).text.toString().trim(), status)
        }
        val cancel = dialog.findViewById<Button>(R.id.btnCancel)
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Opens a maps search for "address, city" via a geo URI; the 0,0 coordinates defer to the
     * query text.
     */
    private fun navigateMap() {
        val gmmIntentUri =
            Uri.parse("geo:0,0?q=" + orderInfo!!.address + ", " + orderInfo!!.city)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Limits the intent to this one maps package instead of letting Android offer a chooser.
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    /**
     * Collects an optional tip, checking it against the order's maxtip as the user types. OK sends
     * the tip and asks for the final payment dialog.
     */
    private fun showTipDialog(payment_type: String) {
        val dialogTip = Dialog(this)
        dialogTip.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogTip.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogTip.setContentView(R.layout.dialog_add_tip)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialogTip.window!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialogTip.window!!.setAttributes(lp)

        val btnOk = dialogTip.findViewById<Button>(R.id.ivAddToCart)

        dialogTip.findViewById<EditText>(R.id.etEnterTip)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // A tip above the order's maximum disables the OK button
                    val tip: Double = s.toString().toDoubleOrNull() ?: 0.0

                    // Examples: with maxtip 5.0, "7" shows the alert and greys out OK, while "4.5"
                    // enables it. An empty or non-numeric entry parses to 0.0, so it is always
                    // accepted.
                    if (tip <= orderInfo!!.maxtip) {
                        val tvTipAlert = dialogTip.findViewById<TextView>(R.id.tvTipAlert)
                        tvTipAlert.gone()
                        btnOk.isEnabled = true
                        btnOk.setBackgroundColor(ContextCompat.getColor(this@OrderActivity, R.color.colorPrimary))

                    } else {
                        val tvTipAlert = dialogTip.findViewById<TextView>(R.id.tvTipAlert)
                        tvTipAlert.visible()
                        btnOk.isEnabled = false
                        btnOk.setBackgroundColor(ContextCompat.getColor(this@OrderActivity, R.color.grey))
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })


        // Sends the raw trimmed text as the tip, so an empty field goes to the server as an empty
        // string, not "0".
        btnOk.setOnClickListener {
            dialogTip.dismiss()
            updatePayment(
                payment_type,
                dialogTip.findViewById<EditText>(R.id.etEnterTip).text.toString().trim(),
                true,
                "",
                ""
            )
        }
        val cancel = dialogTip.findViewById<ImageView>(R.id.ivClose)
        cancel.setOnClickListener {
            dialogTip.dismiss()
        }
        dialogTip.show()
    }


    /**
     * Posts the payment type and tip for the order and reads back new_amount. It then either shows
     * the amount for payment, or, for the already-paid path, goes straight to completion with the
     * comment and status.
     */
    private fun updatePayment(
        payment_type: String,
        tip: String,
        showFinalPayment: Boolean,
        comment: String,
        status: String
    ) {
        if (orderInfo!!.oid.isNotEmpty()) {
            disposable.add(
                orderCompleteViewModel.updatedOrderAmount(
                    orderInfo!!.oid, payment_type, tip
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        findViewById<ProgressBar>(R.id.progressBar).visible()

                        window.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                    }
                    .doOnSuccess {
                        findViewById<ProgressBar>(R.id.progressBar).gone()

                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                    .doOnError {
                        findViewById<ProgressBar>(R.id.progressBar).gone()

                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                    .subscribe({ response ->
                        // Tip dialog calls pass true and show the recalculated amount; the
                        // already-paid dialog passes false.
                        if (showFinalPayment) {
                            finalPaymentDialog(response.new_amount)
                        } else {
                            sendOrderComplete(comment, status)
                        }

                    }, { e ->
                        if (e is ApiException) {
                            showMessage(e.message!!)
                        }
                    })
            )
        } else {
            showMessage("Order id is empty")
        }
    }

    /**
     * Shows the server's new_amount with a euro prefix. Pay branches on the POS setting again,
     * because it may differ from when startPayment ran.
     */
    private fun finalPaymentDialog(amount: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_payment)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.setAttributes(lp)

        // Display only; the unprefixed amount string is what goes to the POS payment activity.
        val amountText = "€ " + amount

        val tvFinalPayment = dialog.findViewById<TextView>(R.id.tvFinalPayment)
        tvFinalPayment.text = amountText

        val btnPay = dialog.findViewById<Button>(R.id.btnPay)
        // Pay does not close this dialog; with the POS enabled, the result comes back later
        // through onActivityResult or onTransactionComplete.
        btnPay.setOnClickListener {
            if (!sessionRepo.isMyPOSPaymentEnable()) {
                sendPaymentDetail()
            } else {
                paymentViaActivity(amount)
            }
        }
        val btnPayCancel = dialog.findViewById<Button>(R.id.btnPayCancel)
        btnPayCancel.setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

    /**
     * Starts the POS payment screen for the amount, with a fresh random UUID as the transaction
     * reference, so every tap sends a new reference. The result arrives in onActivityResult under
     * request code 1.
     */
    private fun paymentViaActivity(amount: String) {
        mPOSHandler.openPaymentActivity(
            this,
            REQUEST_CODE_MAKE_PAYMENT,
            amount,
            UUID.randomUUID().toString()
        )
    }


    /**
     * Replaces the handler's listeners every time a connection is tried. onConnected calls
     * startPayment again, and as the device is now connected, that call opens the tip dialog.
     */
    private fun setPosInfoListener() {
        mPOSHandler.setConnectionListener(object : ConnectionListener {
            override fun onConnected(bluetoothDevice: BluetoothDevice) {
                showMessage("Bluetooth device " + bluetoothDevice.name + " is connected")
                // The connection callback is not assumed to arrive on the main thread, so the
                // dialog work is posted there.
                runOnUiThread {
                    startPayment(selectedPaymentType)
                }
            }

        })

        mPOSHandler.setPOSReadyListener(object : POSReadyListener {
            override fun onPOSReady() {
            }
        })
        mPOSHandler.setPOSInfoListener(object : POSInfoListener {

            override fun onPOSInfoReceived(command: Int, status: Int, description: String) {
            }

            // A finished transaction from the device goes to the same alert as the activity result
            // path, and that alert leads to sendPaymentDetail.
            override fun onTransactionComplete(transactionData: TransactionData) {
                showTransactionDataAlert(transactionData)
            }
        })

        mPOSHandler.setTransactionClearedListener(object : PosTransactionClearedListener {
            override fun onComplete(status: Int) {
                showMessage("Transaction completed " + status)
            }

        })
    }

    // Registered once by connectPOSDevice and unregistered in onDestroy.
    private var receiverRegistered = false

    override fun onDestroy() {
        if (receiverRegistered) unregisterReceiver(mReceiver)
        super.onDestroy()
    }

    /**
     * Runs on the main thread for the broadcasts registered in connectPOSDevice. It reports when
     * the POS device drops and reconnects after Bluetooth is turned on.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG,"action >> " + intent.action)
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED == intent.action) {
                val device = intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as BluetoothDevice
                if (POSHandler.getInstance().getConnectedDevice() != null) {
                    val connectedDevice = POSHandler.getInstance().getConnectedDevice()
                    // A link drop is reported only if the dropped device's address matches the
                    // connected POS device's address, ignoring case; other Bluetooth devices are
                    // ignored.
                    if (connectedDevice.address.equals(device.address, true)) {
                        showMessage("Bluetooth POS device Not connected")
                    }
                }
            }

            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> {
                        // Reconnect to the POS device shortly after Bluetooth is switched on
                        val handler = Handler()
                        // Handler() binds to the main looper because onReceive runs there. The 500
                        // ms delay gives the adapter time to settle after STATE_ON before the
                        // connection is tried.
                        handler.postDelayed({
                            mPOSHandler.connectDevice(this@OrderActivity)
                        }, 500)
                    }
                }
            }
        }
    }

    /**
     * Callable from any thread; posting to the UI thread lets the POS and connection callbacks use
     * it directly.
     */
    fun showMessage(msg: String) {
        runOnUiThread { alertHelper.showMessage(msg) }
    }

    /**
     * Only a successful payment result for request code 1 is handled. The "transaction_data" extra
     * is read with !!, so a RESULT_OK with no data intent would throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_MAKE_PAYMENT && resultCode == Activity.RESULT_OK) {
            val transactionData = data!!.getParcelableExtra<TransactionData>("transaction_data")
            showTransactionDataAlert(transactionData)
        }
    }

    /**
     * Builds a multi-line summary of the transaction fields. Confirming it is the single step that
     * reports payment to the server, on both the activity result path and the listener path.
     */
    private fun showTransactionDataAlert(transactionData: TransactionData) {
        var str = "Auth code: " + transactionData.getAuthCode() + "\n"
        str += "Approval: " + transactionData.getApproval() + "\n"
        str += "Transaction Local Date: " + transactionData.getTransactionDateLocal() + "\n"
        str += "RRN: " + transactionData.getRRN() + "\n"
        str += "Amount: " + transactionData.getAmount() + "\n"
        str += "Currency: " + transactionData.getCurrencyIsoCode() + "\n"
        str += "Terminal ID: " + transactionData.getTerminalID() + "\n"
        str += "Merchant ID: " + transactionData.getMerchantID() + "\n"
        str += "Merchant Name: " + transactionData.getMerchantName() + "\n"
        str += "Merchant Address Line 1: " + transactionData.getMerchantAddressLine1() + "\n"
        str += "Merchant Address Line 2: " + transactionData.getMerchantAddressLine2() + "\n"
        str += "PAN Masked: " + transactionData.getPANMasked() + "\n"
        str += "Emboss Name: " + transactionData.getEmbossName() + "\n"
        str += "AID: " + transactionData.getAID() + "\n"
        str += "AID Name: " + transactionData.getAIDName() + "\n"
        str += "STAN: " + transactionData.getStan() + "\n"
        str += "Is Signature Required: " + transactionData.isSignatureRequired()
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Transaction data")
        // Not cancelable, so the only way out is OK, which always triggers sendPaymentDetail.
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton("OK"
        ) { dialog, id ->
            dialog.cancel()
            // Sends the payment details with the type stored by startPayment; if the type was
            // already cleared, only the "Not able to send payment detail" message appears.
            runOnUiThread {
                sendPaymentDetail()
            }
        }
        alertDialogBuilder.setMessage(str)
        // Creating and showing the dialog is posted to the UI thread because this method can be
        // called from the POS transaction callback.
        runOnUiThread { alertDialogBuilder.create().show() }
    }


}
