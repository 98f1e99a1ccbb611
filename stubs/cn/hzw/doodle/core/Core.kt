// Stand-in for the interfaces of the Doodle library (cn.hzw.doodle.core), which no registry serves.
// Only what ProblemDoodleActivity uses.
package cn.hzw.doodle.core

import android.view.MotionEvent

/** A drawing surface; save() hands the drawn picture to the listener. */
interface IDoodle {
    fun save()
}

interface IDoodlePen

interface IDoodleShape

interface IDoodleColor {
    val color: Int
}

/** An item that can be selected and moved (text, stickers). The stand-in creates none. */
interface IDoodleSelectableItem

interface IDoodleTouchDetector {
    fun onTouchEvent(event: MotionEvent): Boolean
}
