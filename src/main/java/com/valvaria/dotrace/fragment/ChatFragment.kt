/*
 * Loads a list of chat items from OrderViewModel and lets the user edit one and send it as a
 * message. onCreateView inflates the layout, gets the view model from the injected factory and
 * starts the load. Each result rebuilds the RecyclerView adapter, whose send callback opens an
 * edit dialog. Confirming non-blank text starts the send request, and its response appears in a
 * dialog that can call MainActivity.selectedFragment(0). Both requests go into the inherited
 * disposable and share the progress bar on root.
 */
package com.valvaria.dotrace.fragment

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import com.valvaria.dotrace.R
import com.valvaria.dotrace.activity.MainActivity
import com.valvaria.dotrace.adapter.ChatAdapter
import com.valvaria.dotrace.base.BaseFragment
import com.valvaria.dotrace.base.di.ViewModelFactory
import com.valvaria.dotrace.base.itemDecoration.SpacesItemDecoration
import com.valvaria.dotrace.base.rest.exceptions.ApiException
import com.valvaria.dotrace.extension.gone
import com.valvaria.dotrace.extension.toEditable
import com.valvaria.dotrace.extension.visible
import com.valvaria.dotrace.helper.AlertHelper
import com.valvaria.dotrace.model.ChatInfo
import com.valvaria.dotrace.viewmodel.OrderViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_message.*
import kotlinx.android.synthetic.main.dialog_message_sending.*
import kotlinx.android.synthetic.main.fragment_message.view.*
import javax.inject.Inject

class ChatFragment : BaseFragment() {

    /**
     * Used only as the log tag in showDialog.
     */
    private val TAG = ChatFragment::class.java.simpleName
    private lateinit var adapter: ChatAdapter
    private lateinit var root: View
    private lateinit var orderViewModel: OrderViewModel
    /**
     * Starts empty and is replaced, not appended to, on every successful load; the adapter
     * receives this same list.
     */
    private  var chatList: MutableList<ChatInfo> = ArrayList<ChatInfo>()
    @Inject
    internal lateinit var alertHelper: AlertHelper
    @Inject
    internal lateinit var viewModelFactory: ViewModelFactory<OrderViewModel>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_message, container, false)

        // Must run before init(), because getChatList reads orderViewModel. The factory supplies
        // the instance scoped to this fragment.
        orderViewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderViewModel::class.java)

        init()
        return root
    }

    /* Load the chat list */
    private fun init(){
        getChatList()
    }

    fun getChatList() {

        // The request runs on the io scheduler and its callbacks run on the main thread, since
        // they touch views. The progress bar is shown on subscribe and hidden on success or error.
        disposable.add(orderViewModel.getChatList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    root.progressBar.visible() }
                .doOnSuccess{
                    root.progressBar.gone() }
                .doOnError{
                    root.progressBar.gone() }
                .subscribe({
                    chatList = it.toMutableList()
                    setupList()

                    // An empty result still builds an adapter with zero rows; only the no-data
                    // text tells the user nothing came back.
                    if(chatList.size == 0){
                        root.tvNoData.visible()
                    }else{
                        root.tvNoData.gone()
                    }

                },{
                    // Only ApiException is reported to the user, using its message. Any other
                    // error just ends with the progress bar hidden.
                    when(it){
                        is ApiException -> alertHelper.showMessage(it.message!!)
                    }
                })
        )


    }

    private fun setupList(){
        // Builds a new adapter on every load; the decoration is added on the first load only.
        adapter = ChatAdapter(activity!!, chatList)
        if (root.recyclerView.itemDecorationCount == 0) root.recyclerView.addItemDecoration(SpacesItemDecoration(5))
        root.recyclerView.adapter = adapter

        // The row position is not used; only the item's text reaches the dialog as its prefilled
        // content.
        adapter.setOnChatSentClickListener(object : ChatAdapter.onChatClickListener {
            override fun onChatSentClickListener(position: Int, msg: String) {
                sendMessageDialog(activity!!, msg)
            }

        })
    }

    // Call Api Service
    private fun sendChatMessage(lastText: String){
        // Sends the trimmed text from sendMessageDialog. The response's message and succes fields
        // go straight to showDialog.
        disposable.add(orderViewModel.chatMessageSent(lastText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    root.progressBar.visible()
                    // Blocks all touches on the activity window while the send is in flight, so
                    // the user cannot fire a second send or navigate away. doOnSuccess, doOnError
                    // and doOnDispose clear the flag; any new terminal path must clear it too, or
                    // the screen stays frozen.
                    activity!!.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
                .doOnSuccess {
                    root.progressBar.gone()
                    activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
                .doOnError{
                    root.progressBar.gone()
                    activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
                .doOnDispose {
                    // Disposal can happen after the fragment is detached, when activity is null,
                    // so safe calls are used here instead of activity!!.
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }
                .subscribe({
                    showDialog(activity!!, it.message, it.succes)
                },{
                    when(it){
                        is ApiException -> alertHelper.showMessage(it.message!!)
                    }
                })
        )
    }

    /**
     * success is compared as a string. "1" calls selectedFragment(0) and then dismisses; any other
     * value, such as "0", only dismisses.
     */
    private fun showDialog(activity: Activity, msg :String, success: String) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_message)
        // Back and outside taps do not close it, so btnOk is the only way out.
        dialog.setCancelable(false)

        // Copies the window's current attributes, then makes the dialog full width, wrap-content
        // height and centered, and writes them back.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        dialog.tvResponseMessage.text = msg
        (dialog.findViewById(R.id.btnOk) as Button).setOnClickListener {
            Log.d(TAG, "success >>> $success")
            if("1" == success){
                (activity as MainActivity).selectedFragment(0)
                dialog.dismiss()
            }else{
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    private fun sendMessageDialog(activity: Activity, msg: String) {

        val chatDialog = Dialog(activity)
        chatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        chatDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        chatDialog.setContentView(R.layout.dialog_message_sending)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(chatDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        chatDialog.window!!.attributes = lp

        // Prefills the editor with the text of the tapped chat item so the user can edit it before
        // sending.
        chatDialog.etEnterComment.text = msg.toEditable()

        (chatDialog.findViewById(R.id.btnOk) as Button).setOnClickListener {

            // Trimming means "  hi " is sent as "hi". A whitespace-only entry becomes empty and
            // takes the alert branch.
            val lastText = chatDialog.etEnterComment.text.toString().trim()

            if(lastText.isNotEmpty()){
                // The dialog closes before the request starts; the blocked touch window then
                // covers the screen until the send ends.
                chatDialog.dismiss()
                sendChatMessage(lastText)
            }else{
                // The dialog stays open here, so the user can correct the text and press OK again.
                alertHelper.showMessage(activity.resources.getString(R.string.empty_message))
            }
        }

        chatDialog.btnCancel.setOnClickListener {
            chatDialog.dismiss()
        }

        chatDialog.show()
    }
}
