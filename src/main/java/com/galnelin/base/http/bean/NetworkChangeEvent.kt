/*
 * Carries one connectivity reading from NetworkChangeReceiver to EventBus subscribers.
 */
package com.galnelin.base.http.bean

class NetworkChangeEvent(val isConnected: Boolean)
