/*
 * Each broadcast takes one fresh reading from NetWorkUtil; the intent's contents are not used.
 */
package com.galnelin.base.http

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galnelin.base.http.bean.NetworkChangeEvent
import com.galnelin.base.utils.NetWorkUtil
import com.galnelin.base.utils.PreferenceUtil
import org.greenrobot.eventbus.EventBus

/**
 * On a connectivity change: stores "has_network", which BaseActivity reads, and posts the state.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val isConnected = NetWorkUtil.isNetworkConnected(context)
        // Assigning this delegated local property stores the value through PreferenceUtil under
        // "has_network".
        var hasNetwork: Boolean by PreferenceUtil(context, "has_network", true)
        hasNetwork = isConnected
        // Subscribers get the same reading that was just stored, carried inside the event.
        EventBus.getDefault().post(NetworkChangeEvent(isConnected))
    }
}
