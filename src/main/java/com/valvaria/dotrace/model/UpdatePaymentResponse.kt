/*
 * Models a payment update result as three read-only strings.
 */
package com.valvaria.dotrace.model

data class UpdatePaymentResponse(
    val success: String,
    val new_amount: String,
    val message: String)
