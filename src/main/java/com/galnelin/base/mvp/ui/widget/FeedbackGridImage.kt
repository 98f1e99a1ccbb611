/*
 * A ViewGroup that lays images in a three-column grid: setData replaces all children, onMeasure
 * gives every child the same square cell and sums the rows, and onLayout puts child i at column i
 * % 3, row i / 3.
 */
package com.galnelin.base.mvp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.galnelin.base.utils.ImageLoader

/**
 * Square thumbnails of image URLs, three to a row.
 */
class FeedbackGridImage(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val columns = 3
    private val gap = (4 * resources.displayMetrics.density).toInt()

    fun setData(urls: List<String>) {
        removeAllViews()
        for (url in urls) {
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(image)
            ImageLoader.loadSmall(context, url, image)
        }
    }

    /**
     * The width left after two gaps, split three ways; e.g. 1000 px with a 4 px gap gives (1000 -
     * 8) / 3 = 330.
     */
    private fun cellSize(width: Int) = (width - gap * (columns - 1)) / columns

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cell = cellSize(width)
        val rows = (childCount + columns - 1) / columns
        val spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(spec, spec)
        // With no children the height is zero, not a negative gap; e.g. four children give 2 rows,
        // 2 * 330 + 4 = 664.
        setMeasuredDimension(width, if (rows == 0) 0 else rows * cell + (rows - 1) * gap)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = cellSize(r - l)
        for (i in 0 until childCount) {
            val left = (i % columns) * (cell + gap)
            val top = (i / columns) * (cell + gap)
            getChildAt(i).layout(left, top, left + cell, top + cell)
        }
    }
}
