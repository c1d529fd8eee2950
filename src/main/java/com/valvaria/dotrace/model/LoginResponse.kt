package com.valvaria.dotrace.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Login result; the code "1" means the deliverer and secret were accepted.
 */
data class LoginResponse(@Expose
                         @SerializedName("code")
                         var code: String)
