/*
 * Models a reply carrying a list of orders under the key "products", plus a status and a message.
 */
package com.valvaria.dotrace.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Here success is an Int, while OrderScanResponse reads it as a String.
 */
data class OrderResponse (@Expose
                         @SerializedName("products")
                         var productsList:List<OrderInfo>,
                          @Expose
                          @SerializedName("success")
                          var success:Int,
                          @Expose
                          @SerializedName("message")
                          var message:String
          )
