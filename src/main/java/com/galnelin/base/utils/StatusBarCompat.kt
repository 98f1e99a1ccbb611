/*
 * On API 19 and 20 only, colors the status bar by adding a plain View of status-bar height, filled
 * with statusColor, to the activity's content frame. A repeat call recolors that strip instead of
 * adding another. It recognizes the strip because the last child's measured height equals
 * getStatusBarHeight. On any other API level compat does nothing.
 */
package com.galnelin.base.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup

class StatusBarCompat {
    companion object{
        /**
         * Shared by all activities; set it before calling compat so the new color is used.
         */
        var statusColor = Color.parseColor("#C2185B")

        fun compat(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                val contentView: ViewGroup = activity.findViewById(android.R.id.content)
                // addView appends the strip, so it is the last child.
                var statusBarView: View = contentView.getChildAt(contentView.childCount - 1)
                //改变颜色时避免重复添加statusBarView
                if (statusBarView != null && statusBarView.measuredHeight == getStatusBarHeight(activity)) {
                    // The strip is found by height alone, so any last child with exactly that
                    // measured height gets recolored.
                    statusBarView.setBackgroundColor(statusColor)
                    return
                }
                statusBarView = View(activity)
                // Full width, and as tall as the system status bar.
                val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
                statusBarView.setBackgroundColor(statusColor)
                contentView.addView(statusBarView, lp)
            }
        }

        fun getStatusBarHeight(context: Context) : Int{
            // Looks up the platform's own dimension by name; a result of 0 means it was not found.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // The fallback is 24 raw pixels, not 24 dp.
            var result = 24
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
            return result
        }
    }


}
