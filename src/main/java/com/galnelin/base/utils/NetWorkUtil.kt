/*
 * Reports the active network's state through the older NetworkInfo API, and both checks return
 * false when there is no active network.
 */
package com.galnelin.base.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtil {
    @Suppress("DEPRECATION")
    private fun activeNetwork(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    @Suppress("DEPRECATION")
    fun isWifi(context: Context): Boolean = activeNetwork(context)?.type == ConnectivityManager.TYPE_WIFI
}
