package com.valvaria.dotrace.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChatInfo(@Expose
                    @SerializedName("bericht")
                    var lastText: String)
