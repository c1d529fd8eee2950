/*
 * Exposes three order-completion calls of the injected ApiRepo to the UI layer, returning each
 * repository Single unchanged; no state is kept and no scheduling is applied, so callers handle
 * subscribing and threading.
 */
package com.valvaria.dotrace.viewmodel

import android.arch.lifecycle.ViewModel

import com.valvaria.dotrace.model.OrderCompleteResponse
import com.valvaria.dotrace.model.UpdatePaymentResponse
import com.valvaria.dotrace.rest.ApiRepo

import io.reactivex.Single

import javax.inject.Inject

class OrderCompleteViewModel @Inject constructor(private val apiRepo: ApiRepo) : ViewModel() {
    fun sendOrderComplete(
        oid: String,
        bericht: String,
        status: String
    ): Single<OrderCompleteResponse> {
        // Passes status before bericht, the reverse of this method's own parameter order, so
        // callers must keep the two distinct.
        return apiRepo.sendOrderComplete(oid, status, bericht)
    }

    fun updatedOrderAmount(
        orderid: String,
        payment_type: String,
        tip: String
    ): Single<UpdatePaymentResponse> {
        // Arguments go through in declared order, with tip kept as a String.
        return apiRepo.updatedOrderAmount(orderid, payment_type, tip)
    }

    fun backToRestaurantOrderComplete(orderid: String): Single<OrderCompleteResponse> {
        return apiRepo.backToRestaurantOrderComplete(orderid)
    }
}
