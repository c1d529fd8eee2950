package com.valvaria.dotrace.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Shared by order.php, which answers "success", and berichtin.php / backtorestaurant.php, which
 * answer "succes". Both default to "", so the name a server leaves out reads as empty.
 */
data class OrderCompleteResponse(@Expose
                                 @SerializedName("success")
                                 var success: String = "",
                                 @Expose
                                 @SerializedName("succes")
                                 var succes: String = "",
                                 @Expose
                                 @SerializedName("message")
                                 var message: String = "")
