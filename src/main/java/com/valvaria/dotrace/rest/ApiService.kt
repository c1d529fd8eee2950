/*
 * Declares the Retrofit endpoints that ApiRepo calls. Each method takes its full target URL
 * through @Url, so the caller supplies the base rather than a Retrofit base URL. The GET methods
 * put their arguments in the query string, while the three @FormUrlEncoded POST methods send them
 * as form body fields. Every method carries bezorger and secret and returns an RxJava Single of
 * its response model.
 */
package com.valvaria.dotrace.rest

import com.valvaria.dotrace.model.ChatResponse
import com.valvaria.dotrace.model.GpsResponse
import com.valvaria.dotrace.model.LoginResponse
import com.valvaria.dotrace.model.OrderCompleteResponse
import com.valvaria.dotrace.model.OrderResponse
import com.valvaria.dotrace.model.OrderScanResponse
import com.valvaria.dotrace.model.UpdatePaymentResponse

import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    @GET
    fun login(@Url url: String, @Query("bezorger") bezorger: String, @Query("secret") secret: String): Single<LoginResponse>

    @GET
    fun getChatList(@Url url: String, @Query("bezorger") bezorger: String, @Query("secret") secret: String): Single<ChatResponse>

    /**
     * The soort value picks the action at order.php; sendOrderComplete uses the same URL with a
     * different soort.
     */
    @GET
    fun getOrderList(@Url url: String, @Query("bezorger") bezorger: String, @Query("secret") secret: String, @Query("soort") soort: String): Single<OrderResponse>

    @FormUrlEncoded
    @POST
    fun getGPSIn(@Url url: String, @Field("longt") longt: String, @Field("lat") lat: String, @Field("bezorger") bezorger: String, @Field("secret") secret: String): Single<GpsResponse>

    /**
     * All eight values, including the free-text bericht, go into the query string, where Retrofit
     * URL-encodes them.
     */
    @GET
    fun sendOrderComplete(@Url url: String, @Query("bezorger") bezorger: String, @Query("secret") secret: String, @Query("oid") oid: String, @Query("status") status: String, @Query("tel") tel: String, @Query("bericht") bericht: String, @Query("soort") soort: String): Single<OrderCompleteResponse>

    @FormUrlEncoded
    @POST
    fun chatMessageSent(@Url url: String, @Field("bezorger") bezorger: String, @Field("secret") secret: String, @Field("tel") tel: String, @Field("bericht") bericht: String): Single<OrderCompleteResponse>

    /**
     * Each parameter name maps one-to-one onto its query key, such as payment_type and tip.
     */
    @GET
    fun updatedOrderAmount(@Url url: String, @Query("bezorger") bezorger: String, @Query("secret") secret: String, @Query("orderid") orderid: String,@Query("payment_type") payment_type: String,@Query("tip") tip: String): Single<UpdatePaymentResponse>

    /**
     * Form-encoded POST that carries the order id as the field "orderid".
     */
    @FormUrlEncoded
    @POST
    fun setOrderScan(@Url url: String, @Field("bezorger") bezorger: String, @Field("secret") secret: String,@Field("orderid") orderid: String): Single<OrderScanResponse>

    /**
     * Uses "oid" as its key, as sendOrderComplete does, unlike the "orderid" key of the payment
     * and scan calls.
     */
    @GET
    fun backToRestaurantOrderComplete(@Url url: String, @Query("bezorger") bezorger: String, @Query("secret") secret: String, @Query("oid") oid: String, @Query("tel") tel: String): Single<OrderCompleteResponse>
}
