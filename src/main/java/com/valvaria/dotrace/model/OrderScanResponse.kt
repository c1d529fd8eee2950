/*
 * Models the reply to an order scan as a string status plus a message.
 */
package com.valvaria.dotrace.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both properties are non-null Strings.
 */
data class OrderScanResponse (@Expose
                         @SerializedName("success")
                         var success:String,
                              @Expose
                              @SerializedName("message")
                               var message:String
)
