package com.obberel.birthdayframecard.controller

import android.app.Application
import com.obberel.birthdayframecard.network.RestClient

/**
 * The application: SharedPref reads its preferences through getInstance(), and the list screens
 * reach the server through getClientInstance().
 */
class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }

    companion object {
        private var mInstance: AppController? = null

        fun getInstance(): AppController? = mInstance

        fun getClientInstance(): RestClient? = RestClient
    }
}
