/*
 * Turns Retrofit's two outcomes into two abstract hooks. A successful HTTP response goes to
 * onCustomResponse. An error status or a transport failure goes to onCustomFailure, with a
 * RestError whose error flag is set. For status 400, 401, 403, 404 and 409, the server's error
 * body is parsed into that RestError; any other error status, and every onFailure, gets the fixed
 * message instead.
 */
package com.obberel.birthdayframecard.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class CustomCallback<T> : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        val gson = Gson()
        // Retrofit sets errorBody only for non-2xx responses, so this splits failure from success;
        // a 2xx with no body still reaches onCustomResponse.
        if (response.errorBody() != null) {
            when (response.code()) {
                // If reading the body throws IOException, the stack trace is printed and neither
                // hook is called for this call.
                400 -> try {
                    // The error body can be read once only, so it is parsed here and nowhere else.
                    val error = parseError(gson, response.errorBody()!!.string())
                    error.error = true
                    onCustomFailure(call, null, error)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                401 -> try {
                    val error = parseError(gson, response.errorBody()!!.string())
                    error.error = true
                    onCustomFailure(call, null, error)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                403 -> try {
                    val error = parseError(gson, response.errorBody()!!.string())
                    error.error = true
                    onCustomFailure(call, null, error)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                404 -> try {
                    val error = parseError(gson, response.errorBody()!!.string())
                    error.error = true
                    onCustomFailure(call, null, error)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                409 -> try {
                    val error = parseError(gson, response.errorBody()!!.string())
                    error.error = true
                    onCustomFailure(call, null, error)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                else -> try {
                    val error = RestError("Something went to wrong please try again.")
                    error.error = true
                    onCustomFailure(call, null, error)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else {
            onCustomResponse(call, response)
        }
    }

    /**
     * An empty error body, or one that is not JSON (an HTML error page), gives the fixed message.
     */
    private fun parseError(gson: Gson, body: String): RestError =
        try {
            // JsonSyntaxException, which Gson throws for malformed text, is a subtype of
            // JsonParseException and so lands in the catch below.
            gson.fromJson(body, RestError::class.java)
        } catch (e: JsonParseException) {
            null
        } ?: RestError("Something went to wrong please try again.")

    override fun onFailure(call: Call<T>, t: Throwable) {
        val error = RestError("Something went to wrong please try again.")
        error.error = true
        // Only this path passes a throwable; the HTTP error paths pass null, so a hook can tell a
        // transport or conversion failure from an error status.
        onCustomFailure(call, t, error)
    }

    abstract fun onCustomResponse(call: Call<T>, response: Response<T>)
    abstract fun onCustomFailure(call: Call<T>, t: Throwable?, errorResponse: RestError)
}
