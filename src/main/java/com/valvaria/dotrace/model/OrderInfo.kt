/*
 * Carries one delivery order that Gson maps from and to JSON through the annotated keys, and that
 * can be passed between Android components as a Parcelable. Amount and time are kept as strings,
 * not numbers.
 */
package com.valvaria.dotrace.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel code. isSelected has no Gson annotations and no default, so it
 * must be supplied when the object is built.
 */
@Parcelize
data class OrderInfo(
            @Expose
            @SerializedName("oid")
            var oid:String,
            @Expose
            @SerializedName("address")
            var address:String,
            @Expose
            @SerializedName("uid")
            var uid:String,
            @Expose
            @SerializedName("ammount")
            var ammount:String,
            @Expose
            @SerializedName("city")
            var city:String,
            @Expose
            @SerializedName("time")
            var time:String,
            @Expose
            @SerializedName("betaling")
            var betaling: String? = null,
            @Expose
            @SerializedName("maxtip")
            var maxtip:Double = 10.0,

            var isSelected:Boolean) : Parcelable
