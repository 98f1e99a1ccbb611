package com.galnelin.base.utils

import android.content.Context

object ReadAssetsFileUtil {
    /** The text of the asset fileName, e.g. "citys.json". */
    fun getJson(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}
