/*
 * Runs a continuous camera barcode scanner and submits the decoded text as an order ID through
 * OrderViewModel, with a manual-entry dialog as a second route to the same request. Each decode or
 * tap on the add button pauses the camera, and only the dialog's cancel path or the end of the
 * request resumes it, so a single scan is in flight at a time. The camera permission is requested
 * when the view is built, and the result arrives back through onPermissionCallback. The request
 * subscription is kept in the disposable container inherited from BaseFragment.
 */
package com.valvaria.dotrace.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import com.valvaria.dotrace.R
import com.valvaria.dotrace.base.BaseFragment
import com.valvaria.dotrace.base.di.ViewModelFactory
import com.valvaria.dotrace.base.rest.exceptions.ApiException
import com.valvaria.dotrace.extension.gone
import com.valvaria.dotrace.extension.visible
import com.valvaria.dotrace.helper.AlertHelper
import com.valvaria.dotrace.helper.PermissionManager
import com.valvaria.dotrace.model.OrderScanResponse
import com.valvaria.dotrace.viewmodel.OrderViewModel
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class OrderScanFragment : BaseFragment(), PermissionManager.PermissionCallback {

    private val TAG = OrderScanFragment::class.java.simpleName
    /**
     * Nullable until init looks it up, which is why lifecycle callbacks reach it through safe
     * calls.
     */
    private var decoratedBarcodeView: DecoratedBarcodeView? = null
    private lateinit var orderViewModel: OrderViewModel
    private lateinit var root: View

    @Inject
    internal lateinit var alertHelper: AlertHelper
    @Inject
    internal lateinit var viewModelFactory: ViewModelFactory<OrderViewModel>
    /**
     * Created in init, so it stays null if onResume runs before onCreateView; onResume checks for
     * that.
     */
    private var permissionManager: PermissionManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_scanner, container, false)
        // viewModelFactory must already be injected here, otherwise reading the lateinit property
        // throws.
        orderViewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderViewModel::class.java)

        init()

        return root
    }

    private fun init() {
        decoratedBarcodeView = root.findViewById<DecoratedBarcodeView>(R.id.embeddedBarcode)
        // Request code 1001 comes back through onRequestPermissionsResult, which forwards it to
        // the manager, which then calls onPermissionCallback.
        permissionManager = PermissionManager(activity!!, arrayOf(Manifest.permission.CAMERA), this)
        permissionManager?.requestPermissions(1001)
        // decodeContinuous keeps firing while the camera runs, so pausing first stops the same
        // barcode from stacking further confirmation dialogs on top of the open one.
        decoratedBarcodeView?.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                decoratedBarcodeView!!.pause()
                Log.d(TAG, "scan VALUE >>> ${result?.text!!}")
                showDialog(activity!!, result!!.text!!)
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
            }
        })

        // Pausing here keeps a background scan from opening a confirmation dialog over the
        // manual-entry dialog.
        root.findViewById<ImageView>(R.id.ivAddOrder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                decoratedBarcodeView!!.pause()
                addOrderDialog()
            }
        })
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so one of the two buttons always
     * runs. On the yes path the camera stays paused until sendOrderScan finishes.
     */
    private fun showDialog(activity: Activity, msg: String) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.scan)
                .setMessage(String.format(getString(R.string.dialog_scan_message), msg))
                .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.cancel()
                        sendOrderScan(msg)

                    }
                })
                .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {

                        di.cancel()
                        decoratedBarcodeView!!.resume()
                    }
                })
                .setCancelable(false)
                .create().show()
    }

    /**
     * doOnSubscribe shows the progress bar. doOnSuccess and doOnError hide it and resume the
     * camera, and they run before the subscriber's callbacks, so the camera restarts whether the
     * request succeeds or fails.
     */
    private fun sendOrderScan(orderId: String) {
        disposable.add(
                orderViewModel.setOrderScan(orderId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(object : Consumer<Disposable> {
                            override fun accept(disposable: Disposable) {
                                root.findViewById<ProgressBar>(R.id.progressBar).visible()
                            }
                        })
                        .doOnSuccess(object : Consumer<OrderScanResponse> {
                            override fun accept(response: OrderScanResponse) {
                                root.findViewById<ProgressBar>(R.id.progressBar).gone()
                                decoratedBarcodeView!!.resume()
                            }
                        })
                        .doOnError(object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                root.findViewById<ProgressBar>(R.id.progressBar).gone()
                                decoratedBarcodeView!!.resume()
                            }
                        })
                        .subscribe(object : Consumer<OrderScanResponse> {
                            override fun accept(response: OrderScanResponse) {
                                alertHelper.showMessage(response.message)
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                // Errors other than ApiException show no message, but the camera
                                // has already been resumed by doOnError.
                                if (e is ApiException)
                                    alertHelper.showMessage(e.message!!)
                            }
                        })
        )
    }


    override fun onResume() {
        super.onResume()
        // Without the permission, resuming the camera is left to onPermissionCallback once the
        // grant arrives.
        if (permissionManager != null && permissionManager!!.isPermissionGranted()) {
            decoratedBarcodeView?.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the fragment leaves the foreground, and onResume restarts
        // it.
        decoratedBarcodeView?.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding, the manager never learns the result, and the camera only starts
        // on a later onResume.
        permissionManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionCallback(permissionResult: Int) {
        // Granted starts the camera and denied asks the user for the permission; any other value
        // leaves the scanner paused.
        when (permissionResult) {
            // Resumes here because onResume may have run before the grant and skipped the camera.
            PermissionManager.PERMISSIONS_GRANTED -> {
                decoratedBarcodeView?.resume()
            }

            PermissionManager.PERMISSIONS_DENIED -> {
                alertHelper.showMessage("Please grant camera permission!")
            }
        }
    }

    /**
     * Builds a custom dialog with no title and a transparent window background, so only the
     * layout's own views are drawn.
     */
    private fun addOrderDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_add_order_cart)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        // Copies the existing window attributes so that only width, height and gravity are
        // overridden.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val btnSubmit = dialog.findViewById(R.id.btnSubmit) as Button
        val btnCancel = dialog.findViewById(R.id.btnCancel) as Button
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val etText = dialog.findViewById(R.id.etEnterOrderId) as EditText
                val text = etText.text.toString()
                // An empty field shows an alert and leaves the dialog open with the camera still
                // paused. Text such as two spaces has length 2 and is sent as it is.
                if (text.length > 0) {
                    dialog.dismiss()
                    // Dismissing first means a second tap cannot submit the same text again while
                    // the request runs.
                    sendOrderScan(text)
                } else {
                    alertHelper.showMessage(R.string.alert_scan_msg)
                }
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                // Restarts the camera that was paused when the add button was tapped.
                decoratedBarcodeView!!.resume()
            }
        })
        dialog.show()
    }

}
