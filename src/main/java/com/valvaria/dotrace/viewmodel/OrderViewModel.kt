/*
 * Gives screens one ViewModel for login, the order and chat lists, chat sending and order
 * scanning, each method forwarding straight to the injected ApiRepo and returning its Single
 * untouched. No state is held here, so repeated calls just ask ApiRepo again.
 */
package com.valvaria.dotrace.viewmodel

import android.arch.lifecycle.ViewModel

import com.valvaria.dotrace.model.ChatInfo
import com.valvaria.dotrace.model.LoginResponse
import com.valvaria.dotrace.model.OrderCompleteResponse
import com.valvaria.dotrace.model.OrderInfo
import com.valvaria.dotrace.model.OrderScanResponse
import com.valvaria.dotrace.rest.ApiRepo

import io.reactivex.Single

import javax.inject.Inject

class OrderViewModel @Inject constructor(private val apiRepo: ApiRepo) : ViewModel() {
    fun login(): Single<LoginResponse> {
        return apiRepo.login()
    }

    fun getOrderList(): Single<List<OrderInfo>> {
        return apiRepo.getOrderList()
    }

    fun getChatList(): Single<List<ChatInfo>> {
        return apiRepo.getChatList()
    }

    /**
     * Only the message text is passed; no order or chat id goes with it from here.
     */
    fun chatMessageSent(lastText: String): Single<OrderCompleteResponse> {
        return apiRepo.chatMessageSent(lastText)
    }

    fun setOrderScan(orderId: String): Single<OrderScanResponse> {
        return apiRepo.setOrderScan(orderId)
    }
}
