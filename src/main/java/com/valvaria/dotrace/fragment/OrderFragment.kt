/*
 * Loads the order list through OrderViewModel and shows it in a RecyclerView with an OrderAdapter.
 * It also starts Google Maps navigation, either from the adapter's callbacks or from a
 * route-choice dialog. Network calls run as RxJava chains on the io scheduler and report back on
 * the main thread, and each one is added to the inherited disposable container. Each load, and
 * each return from OrderActivity, replaces orderList and rebuilds the adapter. isGoogleMapOpen
 * links startNavigate to onResume, so the adapter is reset once after the user comes back from
 * Maps. navigate() sends a chat message after the user confirms, then opens turn-by-turn
 * navigation to the session destination.
 */
package com.valvaria.dotrace.fragment

import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.valvaria.dotrace.R
import com.valvaria.dotrace.activity.OrderActivity
import com.valvaria.dotrace.adapter.OrderAdapter
import com.valvaria.dotrace.base.BaseFragment
import com.valvaria.dotrace.base.di.ViewModelFactory
import com.valvaria.dotrace.base.itemDecoration.SpacesItemDecoration
import com.valvaria.dotrace.base.rest.exceptions.ApiException
import com.valvaria.dotrace.extension.gone
import com.valvaria.dotrace.extension.visible
import com.valvaria.dotrace.helper.AlertHelper
import com.valvaria.dotrace.model.OrderCompleteResponse
import com.valvaria.dotrace.model.OrderInfo
import com.valvaria.dotrace.session.repo.SessionRepo
import com.valvaria.dotrace.viewmodel.OrderViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import javax.inject.Inject

class OrderFragment : BaseFragment() {

    private val TAG = OrderFragment::class.java.simpleName
    private lateinit var root: View
    private lateinit var orderViewModel: OrderViewModel
    /**
     * Replaced as a whole on each successful load rather than changed in place; its size is passed
     * to OrderActivity as "lastRecord".
     */
    private var orderList: MutableList<OrderInfo> = ArrayList()
    /**
     * Stays null until the first successful load; the dialog button handlers and onResume's reset
     * dereference it, so they depend on a completed load.
     */
    private var adapter: OrderAdapter? = null
    /**
     * Matched in onActivityResult so that returning from OrderActivity reloads the list.
     */
    private val REQUEST_CODE = 1
    /**
     * Set only when startNavigate actually launches Maps; onResume clears it, so the reset happens
     * once per return.
     */
    private var isGoogleMapOpen = false

    @Inject
    internal lateinit var viewModelFactory: ViewModelFactory<OrderViewModel>

    @Inject
    internal lateinit var sessionRepo: SessionRepo

    @Inject
    internal lateinit var alertHelper: AlertHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // root must be assigned before init(), because the load callbacks and the click listener
        // find their views through it.
        root = inflater.inflate(R.layout.fragment_message, container, false)
        // The view model has to exist before init() starts the first load.
        orderViewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderViewModel::class.java)
        init()
        return root
    }

    private fun init() {
        getOrderList()

        // The manual button opens the route dialog without the error text.
        root.findViewById<Button>(R.id.btnNavigateMap).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                navigateDialog(false)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the adapter is still null and the flag is false, so nothing is
        // reset.
        if(adapter != null && isGoogleMapOpen) {
            isGoogleMapOpen = false
            adapter!!.resetAdapter()
        }
    }

    fun getOrderList(){
        // The progress bar shows on subscribe and is hidden in both doOnSuccess and doOnError, so
        // it is hidden before either subscriber callback runs.
        disposable.add(orderViewModel.getOrderList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        root.findViewById<ProgressBar>(R.id.progressBar).visible()
                        // The navigate button stays hidden after loading until the adapter reports
                        // through showNavigateListener that it should appear.
                        root.findViewById<Button>(R.id.btnNavigateMap).gone()
                    }
                })
                .doOnSuccess(object : Consumer<List<OrderInfo>> {
                    override fun accept(list: List<OrderInfo>?) {
                        root.findViewById<ProgressBar>(R.id.progressBar).gone()
                    }
                })
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        root.findViewById<ProgressBar>(R.id.progressBar).gone()
                    }
                })
                .subscribe(object : Consumer<List<OrderInfo>> {
                    override fun accept(list: List<OrderInfo>) {
                       // A fresh mutable copy replaces the old list, and setupList builds a new
                       // adapter over it. An empty result, size 0, shows tvNoData; any other size
                       // hides it.
                       orderList = list.toMutableList()
                        setupList()
                        if(orderList.size == 0) root.findViewById<TextView>(R.id.tvNoData).visible() else root.findViewById<TextView>(R.id.tvNoData).gone()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        // Errors that are not ApiException show no message; only the progress bar
                        // is hidden.
                        if (e is ApiException) {
                            alertHelper.showMessage(e.message!!)
                        }
                    }
                })
        )
    }

    /**
     * Builds a new adapter on every load, and the RecyclerView is kept, so its
     * SpacesItemDecoration is added on the first load only.
     * Requires a non-null session and an attached activity, or the !! throws.
     */
    private fun setupList() {
        adapter = OrderAdapter(activity!!,orderList,sessionRepo.getSessionFlat()!!)
        if (root.findViewById<RecyclerView>(R.id.recyclerView).itemDecorationCount == 0)
            root.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpacesItemDecoration(5))
        root.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        root.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Routes the adapter's four callbacks: opening an order, toggling the navigate button,
        // launching a path, and asking for the route dialog.
        adapter!!.setOnOrderClickListener(object :OrderAdapter.setOrderClickListener{
            override fun onOrderClickListener(position: Int, orderInfo: OrderInfo) {
                // The order is sent with the current list count; for example, 7 loaded orders give
                // lastRecord 7. Any return with REQUEST_CODE reloads the list.
                startActivityForResult(Intent(activity,
                        OrderActivity::class.java)
                        .putExtra("orderInfo",orderInfo)
                        .putExtra("lastRecord",orderList.size),
                        REQUEST_CODE)
            }

            override fun showNavigateListener(showNavigate: Boolean) {
                if(showNavigate) root.findViewById<Button>(R.id.btnNavigateMap).visible() else root.findViewById<Button>(R.id.btnNavigateMap).gone()
            }

            override fun startNavigateListener(pathUri: String) {
                startNavigate(pathUri)
            }

            // The adapter asks for the dialog with the error text shown, which tells the user the
            // Google route was not found.
            override fun showSelectionDialog() {
                navigateDialog(true)
            }
        })
    }

    /**
     * showErrorMsg controls only whether tvExitMessage is visible and filled; both buttons behave
     * the same in either case.
     */
    private fun navigateDialog(showErrorMsg: Boolean) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own background and shape show through.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_navigate_message)
        dialog.setCancelable(true)

        val lp = WindowManager.LayoutParams()
        // The current window attributes are copied first, so only width, height and gravity change
        // and the rest stay as they were.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        
        dialog.window!!.attributes = lp
        
        if(showErrorMsg){
            dialog.findViewById<TextView>(R.id.tvExitMessage)!!.visible()
            dialog.findViewById<TextView>(R.id.tvExitMessage)!!.text = "Could not find Google suggested route. Please try after sometime or continue with order selection option."
        } else dialog.findViewById<TextView>(R.id.tvExitMessage)!!.gone()

        dialog.findViewById<Button>(R.id.btnPlanRoute)!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.dismiss()
                // Dismisses the dialog, then navigates along the path the adapter reports as
                // selected.
                startNavigate(adapter!!.getSelectedPath())
            }

        })

        dialog.findViewById<Button>(R.id.btnGoogleRoute)!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.dismiss()
                // Dismisses the dialog and passes the choice to the adapter's bestRoute with true;
                // what follows is decided there.
                adapter!!.bestRoute(true)
            }

        })

        dialog.show()
    }

    fun startNavigate(uri:String){
        // The full uri is logged at error level on every call.
        Log.e(TAG,"<<<<<<<<<<<<< uri >>>>>>>>>> "+uri)
        try{
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The explicit class name targets the Maps app, so resolveActivity returns null when
            // Maps is absent, and the user gets a message instead of a chooser.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                // The flag is set just before launch, so onResume resets the adapter only after
                // Maps was really opened.
                isGoogleMapOpen = true
                startActivity(intent)
            } else {
                alertHelper.showMessage("GoogleMap app is not installed")
            }
        } catch (e:Exception){
            e.printStackTrace()
            alertHelper.showMessage("GoogleMap app is not installed")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The reload does not check resultCode, so a cancelled OrderActivity also triggers it.
        if(requestCode == REQUEST_CODE) getOrderList()
    }

    fun navigate(){

        // Confirms with the user before sending the chat message; Cancel only closes the dialog.
        AlertDialog.Builder(activity!!).setTitle("Terug naar restaurant?").setPositiveButton("Ok",
                DialogInterface.OnClickListener { di, i ->
                    val session = sessionRepo.getSessionFlat()
                    // Needs a session with a non-empty deliverer. For example, deliverer "X" sends
                    // "X is onderweg terug"; otherwise the session-timeout message is shown.
                    if(session!=null && session.deliverer.isNotEmpty()) {
                        sendChatMessage(session.deliverer+ " is onderweg terug")
                    } else {
                        alertHelper.showMessage(R.string.session_timeout)
                    }
                }).setNegativeButton("Cancel",DialogInterface.OnClickListener { di, i ->  di.cancel()}).setMessage("").create().show()

    }

    /**
     * While the request runs, the window is made untouchable to block input. The flag is cleared
     * in both doOnSuccess and doOnError, so the screen unblocks whatever the outcome.
     */
    private fun sendChatMessage(lastText: String) {
        disposable.add(orderViewModel.chatMessageSent(lastText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        root.findViewById<ProgressBar>(R.id.progressBar).visible()
                        activity!!.window.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                })
                .doOnSuccess(object : Consumer<OrderCompleteResponse> {
                    override fun accept(response: OrderCompleteResponse?) {
                        root.findViewById<ProgressBar>(R.id.progressBar).gone()
                        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                })
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        root.findViewById<ProgressBar>(R.id.progressBar).gone()
                        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                })
                .subscribe(object : Consumer<OrderCompleteResponse> {
                    override fun accept(response: OrderCompleteResponse) {
                        alertHelper.showMessage(response.message)
                        // Navigation starts only after the message has been sent successfully, and
                        // the response message is shown first.
                        showGoogleMapToDestination()
                    }
                }, object : Consumer<Throwable> {
                    // As in getOrderList, only ApiException errors produce a message.
                    override fun accept(e: Throwable?) {
                        if (e is ApiException) {
                            alertHelper.showMessage(e.message!!)
                        }
                    }
                })
        )
    }

    private fun showGoogleMapToDestination() {
        // The session must still exist here, or the !! throws.
        val destination = sessionRepo.getSessionFlat()!!.destination
        Log.d(TAG,"destination : "+destination)

        // An empty destination shows a message instead of starting an intent.
        if(destination.isNotEmpty()) {
            try {
                // An implicit navigation intent with no package set: a destination of "Dam 1"
                // gives the uri "google.navigation:q=Dam 1", and any exception, such as no
                // matching app, shows the not-installed message.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+destination)))
            } catch (e:Exception){
                e.printStackTrace()
                alertHelper.showMessage("GoogleMap app is not installed")
            }
        } else alertHelper.showMessage("Destination not added")
    }
}
