/*
 * Reserves heightPx below each row through getItemOffsets and paints that reserved strip in
 * onDraw, between the list's left and right padding.
 */
package com.galnelin.base.mvp.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of heightPx pixels in color under each row of a vertical list.
 */
class RecyclerViewItemDecoration(context: Context, type: RecyclerViewItemDecorationType, private val heightPx: Int, color: Int) :
    RecyclerView.ItemDecoration() {

    enum class RecyclerViewItemDecorationType { VERTICAL }

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom is offset, so the last row also gets a line under it.
        outRect.set(0, 0, 0, heightPx)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (heightPx <= 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The strip starts below the row's bottom margin, where the offset space begins.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), (top + heightPx).toFloat(), paint)
        }
    }
}
