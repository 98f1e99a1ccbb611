package com.selreto.student.util

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Gives a ViewPager2's page change a set duration. ViewPager2 has no Scroller: its pages are a
 * RecyclerView, so initViewPagerScroll restarts the scroll to the current item with a smooth
 * scroller that takes the duration for one page width.
 */
class FixedSpeedScroller(private val context: Context) {
    private var duration = 250

    fun setScrollDuration(ms: Int) {
        duration = ms
    }

    fun initViewPagerScroll(viewPager: ViewPager2, activity: Activity) {
        val pages = viewPager.getChildAt(0) as? RecyclerView ?: return
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateTimeForScrolling(dx: Int) =
                maxOf(1, (duration.toLong() * dx / maxOf(1, pages.width)).toInt())

            override fun calculateTimeForDeceleration(dx: Int) = calculateTimeForScrolling(dx)
        }
        scroller.targetPosition = viewPager.currentItem
        pages.layoutManager?.startSmoothScroll(scroller)
    }
}
