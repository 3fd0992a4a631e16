/*
 * Reports whether the device has an active network that is connected or connecting, as
 * ConnectivityManager's active network info describes it.
 */
package com.obberel.birthdayframecard.utils

import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.FragmentActivity

class CheckInternetConnection {

    /**
     * The context must not be null, because the !! throws otherwise.
     */
    fun isConnection(context: FragmentActivity?): Boolean {
        val connectivityManager =
            context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }


}
