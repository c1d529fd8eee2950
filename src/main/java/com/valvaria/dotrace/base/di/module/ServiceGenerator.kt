/*
 * Stores a new base URL in its own companion field and assembles a Retrofit builder on the
 * injected client.
 */
package com.valvaria.dotrace.base.di.module

import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ServiceGenerator
@Inject constructor(private val okHttpClient: OkHttpClient) {

    fun changeApiBaseUrl(newApiBaseUrl: String) {
        // This field is separate from ApiModule.BASE_URL, so assigning it does not change the base
        // URL of the injected ApiService.
        BASE_URL = newApiBaseUrl

        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(okHttpClient)
            .baseUrl(BASE_URL)
    }

    companion object {
        var BASE_URL = "https://www.orders.example/demo/kassa/"
    }
}
