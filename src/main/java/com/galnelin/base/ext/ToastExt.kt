/*
 * Short toasts from a Context or a Fragment; each path ends in showToast(Context, String), which
 * uses the application context.
 */
package com.galnelin.base.ext

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun showToast(context: Context, msg: String) {
    Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Renamed on the JVM because as an extension it would clash with showToast(Context, String).
 */
@JvmName("showContextToast")
fun Context.showToast(msg: String) = showToast(this, msg)

@JvmName("showFragmentToast")
fun Fragment.showToast(msg: String) {
    context?.let { showToast(it, msg) }
}

fun showToast(fragment: Fragment, msg: String) = fragment.showToast(msg)
