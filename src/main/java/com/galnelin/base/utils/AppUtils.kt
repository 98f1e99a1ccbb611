/*
 * Reads the installed version code through the deprecated int versionCode field.
 */
package com.galnelin.base.utils

import android.content.Context

object AppUtils {
    @Suppress("DEPRECATION")
    fun getVerCode(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
