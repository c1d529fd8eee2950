package com.valvaria.dotrace.base.rest.exceptions

/**
 * Carries the user-facing message of a failed API call.
 */
class ApiException(message: String) : Exception(message)
