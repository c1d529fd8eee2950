/*
 * Drives the login and registration screen. It loads any stored session and either reuses that
 * session's website, telephone and destination or takes new ones from the registration fields. It
 * then validates the input, starts a session through SessionRepo, copies the returned URL's scheme
 * and host into ApiModule, and logs in through OrderViewModel. The showRegisterUI flag decides
 * which values save() sends, and handleBackPress decides whether Back collapses the registration
 * fields or leaves the screen. Both Rx chains are added to the inherited disposable, and the login
 * request is issued only after startSession succeeds and ApiModule has been updated.
 */
package com.valvaria.dotrace.activity

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.Button
import android.widget.TextView

import com.valvaria.dotrace.R
import com.valvaria.dotrace.base.BaseActivity
import com.valvaria.dotrace.base.di.ViewModelFactory
import com.valvaria.dotrace.base.di.module.ApiModule
import com.valvaria.dotrace.base.rest.exceptions.ApiException
import com.valvaria.dotrace.extension.gone
import com.valvaria.dotrace.extension.visible
import com.valvaria.dotrace.helper.AlertHelper
import com.valvaria.dotrace.helper.Utils
import com.valvaria.dotrace.model.Session
import com.valvaria.dotrace.session.repo.SessionRepo
import com.valvaria.dotrace.viewmodel.OrderViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URL

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Holds the session read in init(). Null means there is no stored session, which forces the
    // registration fields open.
    var session: Session? = null

    @Inject
    internal lateinit var sessionRepo: SessionRepo

    @Inject
    internal lateinit var utils: Utils

    @Inject
    internal lateinit var viewModelFactory: ViewModelFactory<OrderViewModel>

    private lateinit var orderViewModel: OrderViewModel

    @Inject
    internal lateinit var alertHelper: AlertHelper

    // True while the registration fields are shown. While it is true, save() reads the edit texts
    // instead of the stored session values, and login() keeps the register button hidden.
    private var showRegisterUI: Boolean = false

    // Set when the register button is tapped and cleared when Back collapses the fields, so the
    // next Back press closes the activity.
    private var handleBackPress: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The view model is obtained before init() so that login(), which the save button reaches,
        // can use it.
        orderViewModel = ViewModelProviders.of(this, viewModelFactory)[OrderViewModel::class.java]
        init()
    }

    private fun init() {

        var webSite = ""
        var mobile = ""
        var address = ""

        // When a session exists, its values are captured in the locals below, so a later save
        // without opening registration sends them unchanged.
        session = sessionRepo.sessionFlat

        if (session == null) {
            this.showRegisterScreen()
        } else {
            webSite = session!!.webUrl
            mobile = session!!.telephone
            address = session!!.destination
        }

        btnSave.setOnClickListener {

            if (showRegisterUI) {
                save(etWebsite.text.toString(), etMobile.text.toString(), etAddress.text.toString())
            } else {
                save(webSite, mobile, address)
            }


        }

        btnRegister.setOnClickListener {
            handleBackPress = true
            this@LoginActivity.showRegisterScreen()
        }


    }

    private fun showRegisterScreen() {
        showRegisterUI = true
        btnRegister.gone()
        llRegistrationDetails.visible()
    }
    
    override fun onBackPressed() {
        if (handleBackPress) {
            resetUI()
        } else {
            super.onBackPressed()
        }
    }

    private fun resetUI(){
        showRegisterUI = false
        handleBackPress = false
        btnRegister.visible()
        llRegistrationDetails.gone()
    }

    // The user name and password always come from the edit texts, whichever source supplies the
    // other fields. Every value is trimmed before it is sent.
    private fun save(webSite: String, mobile: String, address: String) {
        utils.hideSoftKeyboard(view)
        val validationError = validate(webSite, address)
        if (validationError.isEmpty()) {

            disposable.add(sessionRepo.startSession(
                webSite.trim(),
                etUser.text.toString().trim(),
                etPassword.text.toString().trim(),
                mobile.trim(),
                address.trim()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    try {
                        var url = URL(it.webUrl)
                        ApiModule.scheme = url.protocol
                        ApiModule.host = url.host
                        Log.d("", "scheme >> " + ApiModule.scheme + " host >> " + ApiModule.host)

                        login()

                    } catch (e: Exception) {
                        e.printStackTrace()
                        alertHelper.showMessage("URL is invalid. e.g. http://www.example.com")
                    }
                    Log.e("", it.deliverer + it.webUrl)
                }, {
                    if (it is ApiException) {
                        alertHelper.showMessage(it.message!!)
                    } else alertHelper.showMessage(it.message ?: "Something went wrong!")
                }))

        } else {
            alertHelper.showMessage(validationError)
        }
    }

    // Returns the message of the first failing check, in the fixed order website, URL form,
    // address, user, password, or an empty string when all pass. The mobile number is not checked.
    private fun validate(webSite: String, address: String): String {

        var result: String = ""
        if (webSite.trim().isEmpty()) {
            result = "Website url is empty"
        } else if (!URLUtil.isValidUrl(webSite.trim())) {
            result = "Website url is invalid. e.g. http://www.example.com "
        } else if (address.trim().isEmpty()) {
            result = "Address is empty"
        } else if (etUser.text.toString().trim().isEmpty()) {
            result = "Gebrukersnaam is empty"
        } else if (etPassword.text.toString().trim().isEmpty()) {
            result = "Watchwood is empty"
        }

        return result
    }

    private fun login() {
        disposable.add(orderViewModel.login()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                pbProgress.visible()
                btnSave.gone()
                btnRegister.gone()
            }
            .doOnSuccess {
                pbProgress.gone()
                btnSave.visible()

            }.doOnError {
                pbProgress.gone()
                btnSave.visible()
                if (!showRegisterUI) btnRegister.visible()

            }
            .subscribe({ response ->

                if (!showRegisterUI) {
                    btnRegister.visible()
                }
                // A code of "1" counts as success: it moves to MainActivity and finishes this
                // screen. Any other code shows the failure dialog and calls sessionTimeOut() on
                // the repo.
                if (response.code == "1") {
                    alertHelper.showMessage(resources.getString(R.string.dialog_login__success))
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    finish()
                } else {
                    showDialog(this@LoginActivity,
                        resources.getString(R.string.dialog_login__failure))
                    sessionRepo.sessionTimeOut()
                }

            }, {
                if (it is ApiException) {
                    alertHelper.showMessage(it.message!!)
                }
            }))

    }

    // Shows a full-width, title-less dialog with a transparent background. It cannot be cancelled,
    // so its OK button is the only way to close it.
    private fun showDialog(activity: Activity, msg: String) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setContentView(R.layout.dialog_message)
        dialog.setCancelable(false)

        val lWindowParams = WindowManager.LayoutParams()
        // Copying the current attributes first keeps the window's other settings, so only width,
        // height and gravity change.
        lWindowParams.copyFrom(dialog.window!!.attributes)
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = lWindowParams

        val text = dialog.findViewById(R.id.tvResponseMessage) as TextView
        text.text = msg


        val dialogButton = dialog.findViewById(R.id.btnOk) as Button
        dialogButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
