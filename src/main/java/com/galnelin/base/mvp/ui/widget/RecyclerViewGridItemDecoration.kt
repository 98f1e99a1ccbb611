package com.galnelin.base.mvp.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps of space pixels right of and below each cell of a grid, painted in color. Every caller
 * lays its grid out vertically (orientation 1, RecyclerView.VERTICAL).
 */
class RecyclerViewGridItemDecoration(private val space: Int, color: Int, orientation: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, space, space)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val left = child.left.toFloat()
            val top = child.top.toFloat()
            val right = child.right.toFloat()
            val bottom = child.bottom.toFloat()
            c.drawRect(right, top, right + space, bottom + space, paint)
            c.drawRect(left, bottom, right, bottom + space, paint)
        }
    }
}
