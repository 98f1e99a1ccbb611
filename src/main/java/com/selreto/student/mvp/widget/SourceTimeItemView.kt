/*
 * Lays out three NumberPickers in a row to pick a calendar day, each taking an equal share of the
 * width. Changing the year or month recomputes the day wheel's upper bound, and getTime formats
 * the three values.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Calendar
import java.util.Locale

/**
 * Year, month and day wheels, starting on today; getTime() gives the chosen day as "yyyy-MM-dd".
 * The years go back 20 years from this one.
 */
class SourceTimeItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val today = Calendar.getInstance()
    /**
     * Runs from twenty years back up to this year, starting on this year.
     */
    private val year = wheel(today.get(Calendar.YEAR) - 20, today.get(Calendar.YEAR), today.get(Calendar.YEAR))
    private val month = wheel(1, 12, today.get(Calendar.MONTH) + 1)
    /**
     * Initially sized to the current month's length.
     */
    private val day = wheel(1, today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH))

    init {
        orientation = HORIZONTAL
        for (picker in listOf(year, month, day)) addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // The day wheel alone has no listener, because changing the day never alters the month's
        // length.
        val fitDays = NumberPicker.OnValueChangeListener { _, _, _ ->
            val calendar = Calendar.getInstance()
            // Clearing first keeps the current time fields out of the computation.
            calendar.clear()
            // Calendar months are zero-based, hence the minus 1. Day 1 avoids rolling over, e.g.
            // 31 into a 30-day month.
            calendar.set(year.value, month.value - 1, 1)
            // NumberPicker clamps a day above the new maximum, e.g. 31 becomes 28 or 29 when
            // February is picked.
            day.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        year.setOnValueChangedListener(fitDays)
        month.setOnValueChangedListener(fitDays)
    }

    private fun wheel(min: Int, max: Int, value: Int) = NumberPicker(context).apply {
        // Blocking descendant focus stops the wheel's text field from taking focus and opening the
        // keyboard.
        descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        minValue = min
        maxValue = max
        this.value = value
    }

    /**
     * Locale.US keeps the digits ASCII, and month and day are zero-padded to two places.
     */
    fun getTime(): String = String.format(Locale.US, "%04d-%02d-%02d", year.value, month.value, day.value)
}
