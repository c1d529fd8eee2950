/*
 * Every property has a default, so Session() can be built with no arguments.
 */
package com.valvaria.dotrace.model

data class Session(
  var webUrl: String = "",
  var deliverer: String = "",
  var password: String = "",
  var telephone: String = "",
  var destination: String = "",
  var enablePOS: Boolean = false
)
