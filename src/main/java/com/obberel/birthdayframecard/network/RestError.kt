package com.obberel.birthdayframecard.network

import com.google.gson.annotations.SerializedName

/**
 * A failed request as the screens show it; Gson fills message from an error body, and
 * CustomCallback sets error.
 */
class RestError(@SerializedName("message") var message: String?) {
    var error: Boolean = false
}
