/*
 * Converts dp to pixels, rounded to nearest: 10dp at density 1.5 gives 15.
 */
package com.galnelin.base.utils

import android.content.Context

object DisplayUtil {
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
