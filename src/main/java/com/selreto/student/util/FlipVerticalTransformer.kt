package com.selreto.student.util

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** Pages turn over about their horizontal axis in place: the page in front shows, the other is hidden. */
class FlipVerticalTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = -position * page.width
        page.rotationX = 180f * position
        page.visibility = if (abs(position) < 0.5f) View.VISIBLE else View.INVISIBLE
    }
}
