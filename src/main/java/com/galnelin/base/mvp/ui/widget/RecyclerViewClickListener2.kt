package com.galnelin.base.mvp.ui.widget

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports taps and long presses on the rows of recyclerView with the row's adapter position. It
 * never takes the touch, so views inside a row keep their own click listeners.
 */
class RecyclerViewClickListener2(context: Context, private val recyclerView: RecyclerView?, private val listener: OnItemClickListener) :
    RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            rowUnder(e)?.let { listener.onItemClick(it, recyclerView!!.getChildAdapterPosition(it)) }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            rowUnder(e)?.let { listener.onItemLongClick(it, recyclerView!!.getChildAdapterPosition(it)) }
        }
    })

    /** The row under the touch, if it is bound to an item. */
    private fun rowUnder(e: MotionEvent): View? {
        val child = recyclerView?.findChildViewUnder(e.x, e.y) ?: return null
        return if (recyclerView.getChildAdapterPosition(child) == RecyclerView.NO_POSITION) null else child
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
