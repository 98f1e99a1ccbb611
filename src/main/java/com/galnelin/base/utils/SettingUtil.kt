/*
 * Reads display preferences through a new PreferenceUtil on each call. Every flag defaults to
 * false, and the colour defaults to the app's primary colour.
 */
package com.galnelin.base.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.galnelin.base.R

/** The user's display settings, kept in the app's preferences. */
object SettingUtil {
    /**
     * The default colour is resolved on every call, even when a colour is stored.
     */
    fun getColor(context: Context): Int =
        PreferenceUtil.newInstance(context).getInt("color", ContextCompat.getColor(context, R.color.colorPrimary))

    fun getIsNightMode(context: Context): Boolean = PreferenceUtil.newInstance(context).getBoolean("switch_nightMode", false)

    fun getNavBar(context: Context): Boolean = PreferenceUtil.newInstance(context).getBoolean("nav_bar", false)

    fun getIsNoPhotoMode(context: Context): Boolean = PreferenceUtil.newInstance(context).getBoolean("switch_noPhotoMode", false)
}
