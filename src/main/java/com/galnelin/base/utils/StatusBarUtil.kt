package com.galnelin.base.utils

import android.app.Activity
import android.graphics.Color

object StatusBarUtil {
    /** Colours the status bar; alpha (0-255) darkens the colour towards black. */
    fun setColor(activity: Activity, color: Int, alpha: Int) {
        val a = 1 - alpha / 255f
        activity.window.statusBarColor = Color.rgb(
            (Color.red(color) * a).toInt(), (Color.green(color) * a).toInt(), (Color.blue(color) * a).toInt())
    }
}
