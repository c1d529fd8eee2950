package com.valvaria.dotrace.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Chat list held under "berichten".
 */
data class ChatResponse(@Expose
                        @SerializedName("berichten")
                        var berichtenList: List<ChatInfo>)
