// Stand-in for the Doodle library (cn.hzw.doodle), which no registry serves: pens, shapes, colour,
// listener and touch handling of DoodleView. Only what ProblemDoodleActivity uses.
package cn.hzw.doodle

import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.ViewConfiguration
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleColor
import cn.hzw.doodle.core.IDoodlePen
import cn.hzw.doodle.core.IDoodleSelectableItem
import cn.hzw.doodle.core.IDoodleShape
import cn.hzw.doodle.core.IDoodleTouchDetector

/** BRUSH paints the colour, ERASER brings back the original picture, MOSAIC paints it pixelated,
 * COPY paints like BRUSH; TEXT and BITMAP draw nothing and report a tap as a new selectable item. */
enum class DoodlePen : IDoodlePen { BRUSH, ERASER, MOSAIC, COPY, TEXT, BITMAP }

enum class DoodleShape : IDoodleShape { HAND_WRITE, ARROW, LINE, HOLLOW_CIRCLE, FILL_CIRCLE, HOLLOW_RECT, FILL_RECT }

class DoodleColor(override val color: Int) : IDoodleColor

interface IDoodleListener {
    fun onSaved(doodle: IDoodle?, bitmap: Bitmap?, callback: Runnable?)
    fun onReady(doodle: IDoodle?)
}

/** Turns the view's touch events into strokes on the doodle (picture coordinates) or taps. */
open class DoodleOnTouchGestureListener(private val doodle: DoodleView?, private val selectionListener: ISelectionListener) {

    interface ISelectionListener {
        fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, selected: Boolean)
        fun onCreateSelectableItem(doodle: IDoodle?, x: Float, y: Float)
    }

    private var selectedItem: IDoodleSelectableItem? = null

    fun setSelectedItem(item: IDoodleSelectableItem?) {
        selectedItem?.let { selectionListener.onSelectedItem(doodle, it, false) }
        selectedItem = item
        item?.let { selectionListener.onSelectedItem(doodle, it, true) }
    }

    private fun drawing(d: DoodleView) = !d.isEditMode && d.pen != DoodlePen.TEXT && d.pen != DoodlePen.BITMAP

    fun onScrollBegin(x: Float, y: Float) {
        val d = doodle ?: return
        if (drawing(d)) d.beginStroke(d.toX(x), d.toY(y))
    }

    fun onScroll(x: Float, y: Float) {
        doodle?.let { it.moveStroke(it.toX(x), it.toY(y)) }
    }

    fun onScrollEnd() {
        doodle?.endStroke()
    }

    fun onSingleTapUp(x: Float, y: Float) {
        val d = doodle ?: return
        if (drawing(d)) {
            d.beginStroke(d.toX(x), d.toY(y))
            d.endStroke()
        } else if (!d.isEditMode) {
            selectionListener.onCreateSelectableItem(d, d.toX(x), d.toY(y))
        }
    }
}

/** Tells taps from drags (by the platform's touch slop) and hands them to the gesture listener. */
class DoodleTouchDetector(context: Context, private val listener: DoodleOnTouchGestureListener?) : IDoodleTouchDetector {
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var scrolling = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val l = listener ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                scrolling = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!scrolling && Math.hypot((event.x - downX).toDouble(), (event.y - downY).toDouble()) > slop) {
                    scrolling = true
                    l.onScrollBegin(downX, downY)
                }
                if (scrolling) l.onScroll(event.x, event.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> when {
                scrolling -> l.onScrollEnd()
                event.actionMasked == MotionEvent.ACTION_UP -> l.onSingleTapUp(event.x, event.y)
            }
        }
        return true
    }
}
