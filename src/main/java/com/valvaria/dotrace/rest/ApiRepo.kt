/*
 * Wraps each remote endpoint in a Single. Every public method builds its URL from the session's
 * base web URL through getUrl. It reads the deliverer and secret from SessionRepo, and the
 * telephone where the endpoint needs it. It then calls the matching ApiService method and passes
 * the result through callApi from BaseApiDataSource. The list calls unwrap the response envelope
 * before callApi. The session needs a base URL before any call; without one, getUrl shows an alert
 * and returns an empty string.
 */
package com.valvaria.dotrace.rest

import com.valvaria.dotrace.base.BaseApiDataSource
import com.valvaria.dotrace.helper.AlertHelper
import com.valvaria.dotrace.model.ChatInfo
import com.valvaria.dotrace.model.GpsResponse
import com.valvaria.dotrace.model.LoginResponse
import com.valvaria.dotrace.model.OrderCompleteResponse
import com.valvaria.dotrace.model.OrderInfo
import com.valvaria.dotrace.model.OrderScanResponse
import com.valvaria.dotrace.model.UpdatePaymentResponse
import com.valvaria.dotrace.session.repo.SessionRepo

import io.reactivex.Single

import javax.inject.Inject

/**
 * The three dependencies are injected, so the session and service are shared with the rest of the
 * graph rather than created here.
 */
class ApiRepo @Inject constructor(private val apiDataSource: ApiService, private val sessionRepo: SessionRepo, private val alertHelper: AlertHelper) : BaseApiDataSource() {

    fun login(): Single<LoginResponse> {
        val url = getUrl("bezorgerlogin.php")
        return callApi(apiDataSource.login(url, sessionRepo.getDeliverer(), sessionRepo.getSecret()))
    }

    fun getChatList(): Single<List<ChatInfo>> {
        val url = getUrl("berichten.php")
        // Maps the ChatResponse to its berichtenList so callers receive only the list of ChatInfo.
        val listObs = apiDataSource.getChatList(url, sessionRepo.getDeliverer(), sessionRepo.getSecret()).map { t -> t.berichtenList }
        return callApi(listObs)
    }

    fun getOrderList(): Single<List<OrderInfo>> {
        val url = getUrl("order.php")
        // The "get" soort selects the list action on order.php, which sendOrderComplete also uses
        // with "update".
        val listObs = apiDataSource.getOrderList(url, sessionRepo.getDeliverer(), sessionRepo.getSecret(), "get").map { t -> t.productsList }
        return callApi(listObs)
    }

    /**
     * Longitude comes before latitude here and in ApiService, so callers must keep that order.
     */
    fun getGPSIn(longt: String,lat:String): Single<GpsResponse> {
        val url = getUrl("gpsin.php")
        return callApi(apiDataSource.getGPSIn(url,longt,lat, sessionRepo.getDeliverer(), sessionRepo.getSecret()))
    }

    /**
     * Adds the session telephone to the status and message, and sends soort "update" to the shared
     * order.php URL.
     */
    fun sendOrderComplete(oid: String, status: String, bericht: String): Single<OrderCompleteResponse> {
        val url = getUrl("order.php")
        return callApi(apiDataSource.sendOrderComplete(url,
                sessionRepo.getDeliverer(), sessionRepo.getSecret(), oid,status,sessionRepo.getTelephone(),bericht,"update"))
    }

    /**
     * Posts the message together with the session telephone, and reuses OrderCompleteResponse as
     * the reply type.
     */
    fun chatMessageSent(bericht: String): Single<OrderCompleteResponse> {
        val url = getUrl("berichtin.php")
        return callApi(apiDataSource.chatMessageSent(url,
                sessionRepo.getDeliverer(), sessionRepo.getSecret(), sessionRepo.getTelephone(),bericht))
    }

    fun updatedOrderAmount(orderid: String, payment_type: String, tip: String): Single<UpdatePaymentResponse> {
        val url = getUrl("updated_amount.php")
        return callApi(apiDataSource.updatedOrderAmount(url,
                sessionRepo.getDeliverer(), sessionRepo.getSecret(), orderid,payment_type,tip))
    }

    fun setOrderScan(orderid: String): Single<OrderScanResponse> {
        val url = getUrl("order_scan.php")
        return callApi(apiDataSource.setOrderScan(url,
                sessionRepo.getDeliverer(), sessionRepo.getSecret(), orderid))
    }

    /**
     * Sends only the order id and the session telephone, with no status or message.
     */
    fun backToRestaurantOrderComplete(oid: String): Single<OrderCompleteResponse> {
        val url = getUrl("backtorestaurant.php")
        return callApi(apiDataSource.backToRestaurantOrderComplete(url,
                sessionRepo.getDeliverer(), sessionRepo.getSecret(), oid,sessionRepo.getTelephone()))
    }

    /**
     * Joins the base and the path with one slash; for example, webUrl "base" and "order.php" give
     * "base/order.php".
     */
    private fun getUrl(path: String): String {
        var url = ""
        val sessionFlat = sessionRepo.getSessionFlat()
        if (sessionFlat != null)
            url = sessionFlat.webUrl + "/" + path
        // The result is empty only when there is no session flat, because an empty webUrl still
        // yields "/path". The empty string is returned after the alert.
        if (url.isEmpty()) {
            alertHelper.showMessage("Empty url")
        }
        return url
    }
}
