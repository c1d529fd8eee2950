/*
 * Base for data sources that route RxJava network streams through callApi, so any error reaching
 * subscribers is an ApiException carrying a displayable message. The Single and Observable
 * overloads hold the same mapping, so a change to one needs the same change in the other.
 */
package com.valvaria.dotrace.base

import com.valvaria.dotrace.base.rest.exceptions.ApiException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import org.json.JSONObject
import retrofit2.HttpException

open class BaseApiDataSource {

    /**
     * Maps any failure to ApiException. For an HttpException the message comes from the body's
     * "message" field, replaced by the first non-empty entry of "errors" when one exists; an empty
     * body, or one that is not such JSON, gives a generic message.
     */
    fun <T : Any> callApi(source: Single<T>): Single<T> {
        return source.onErrorResumeNext {
            // Non-HTTP failures, such as IO errors, keep their own message, with a fallback when
            // it is null.
            when (it) {
                is HttpException -> {
                    // string() consumes the body, so later code cannot read it again.
                    val responseBodyString = it.response()?.errorBody()?.string()
                    if (responseBodyString == null) {
                        Single.error(ApiException("Something went wrong, please try again later."))
                    } else {
                        try {
                            // A body that is not a JSON object throws here and is caught below.
                            val jsonObject = JSONObject(responseBodyString)
                            var message = jsonObject.optString("message", "Something went wrong, please try again later.")
                            // Null when "errors" is missing or is not an object, such as an array;
                            // then only the message is used.
                            val errorsJsonObject = jsonObject.optJSONObject("errors")

                            if (errorsJsonObject == null) {
                                Single.error(ApiException(message))
                            } else {
                                val gson = Gson()
                                val errorsType = object : TypeToken<Map<String, List<String>>>() {

                                }.type
                                // A value that is not a list of strings throws and falls to the
                                // generic message below. Example:
                                // {"message":"Invalid","errors":{"email":[],"name":["Name
                                // required"]}} skips the empty email list and yields "Name
                                // required".
                                val errors = gson.fromJson<Map<String, List<String>>>(errorsJsonObject.toString(), errorsType)
                                var firstError: String? = null
                                // forEach cannot break, so the null check keeps the first
                                // non-empty entry in the map's iteration order.
                                errors.forEach {
                                    if (firstError == null) {
                                        val firstErrors = it.value
                                        if (!firstErrors.isNullOrEmpty()) {
                                            firstError = firstErrors.first()
                                        }
                                    }
                                }
                                if (firstError != null) {
                                    message = firstError as String
                                }
                                Single.error(ApiException(message))
                            }
                        } catch (exception: Exception) {
                            // Covers JSON and Gson parse failures alike.
                            Single.error(ApiException("Something went wrong, please try again later."))
                        }
                    }
                }
                else -> Single.error(ApiException(it.message ?: "Something went wrong!"))
            }
        }
    }

    /**
     * Same mapping as the Single version.
     */
    fun <T : Any> callApi(source: Observable<T>): Observable<T> {
        // The explicit Function selects the overload that receives the error, not the one taking a
        // fallback ObservableSource.
        return source.onErrorResumeNext(Function {
            when (it) {
                is HttpException -> {
                    // Same steps as the Single overload above.
                    val responseBodyString = it.response()?.errorBody()?.string()
                    if (responseBodyString == null) {
                        Observable.error(ApiException("Something went wrong, please try again later."))
                    } else {
                        try {
                            val jsonObject = JSONObject(responseBodyString)
                            var message = jsonObject.optString("message", "Something went wrong, please try again later.")
                            val errorsJsonObject = jsonObject.optJSONObject("errors")

                            if (errorsJsonObject == null) {
                                Observable.error(ApiException(message))
                            } else {
                                val gson = Gson()
                                val errorsType = object : TypeToken<Map<String, List<String>>>() {

                                }.type
                                val errors = gson.fromJson<Map<String, List<String>>>(errorsJsonObject.toString(), errorsType)
                                var firstError: String? = null
                                errors.forEach {
                                    if (firstError == null) {
                                        val firstErrors = it.value
                                        if (!firstErrors.isNullOrEmpty()) {
                                            firstError = firstErrors.first()
                                        }
                                    }
                                }
                                if (firstError != null) {
                                    message = firstError as String
                                }
                                Observable.error(ApiException(message))
                            }
                        } catch (exception: Exception) {
                            Observable.error(ApiException("Something went wrong, please try again later."))
                        }
                    }
                }
                else -> Observable.error(ApiException(it.message ?: "Something went wrong!"))
            }
        })
    }
}
