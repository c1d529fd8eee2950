package com.valvaria.dotrace.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GpsResponse(@Expose
                       @SerializedName("success")
                       var success: String,
                       @Expose
                       @SerializedName("message")
                       var message: String)
