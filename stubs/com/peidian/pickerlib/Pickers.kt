// Stand-in for pickerlib (com.peidian.pickerlib, not served): option pickers as choice-list dialogs,
// one level after the other, and a date-and-time picker as the platform's date and time dialogs.
package com.peidian.pickerlib

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import java.util.Calendar
import java.util.Date

object OptionsPickerView {
    interface OnOptionsSelectListener {
        fun onOptionsSelect(options1: Int, option2: Int, options3: Int)
    }
}

/**
 * Levels 2 and 3 hold one list per choice of the level above; where fewer are given, the first
 * serves every choice. option1..3 are the entries checked at first.
 */
class OptionPickerUtil(
    private val activity: Activity,
    private val items1: ArrayList<String>,
    private val items2: ArrayList<ArrayList<String>>?,
    private val items3: ArrayList<ArrayList<ArrayList<String>>>?,
    private val title: String,
    private val listener: OptionsPickerView.OnOptionsSelectListener,
    private val option1: Int = 0,
    private val option2: Int = 0,
    private val option3: Int = 0
) {
    constructor(activity: Activity, items: ArrayList<String>, title: String, listener: OptionsPickerView.OnOptionsSelectListener) :
        this(activity, items, null, null, title, listener)

    fun show() = pick(items1, option1) { o1 ->
        val column2 = items2?.run { getOrElse(o1) { first() } }
        if (column2 == null) listener.onOptionsSelect(o1, 0, 0)
        else pick(column2, option2) { o2 ->
            val column3 = items3?.run { getOrElse(o1) { first() } }?.run { getOrElse(o2) { first() } }
            if (column3 == null) listener.onOptionsSelect(o1, o2, 0)
            else pick(column3, option3) { o3 -> listener.onOptionsSelect(o1, o2, o3) }
        }
    }

    private fun pick(items: List<String>, checked: Int, picked: (Int) -> Unit) {
        AlertDialog.Builder(activity).setTitle(title)
            .setSingleChoiceItems(items.toTypedArray(), checked) { dialog, which ->
                dialog.dismiss()
                picked(which)
            }
            .show()
    }
}

object TimePickerView {
    enum class Type { ALL }

    interface OnTimeSelectListener {
        fun onTimeSelect(date: Date?)
    }
}

/** Type.ALL: a date, then a time of day. */
class TimePickerUtil(private val activity: Activity, type: TimePickerView.Type) {
    private var listener: TimePickerView.OnTimeSelectListener? = null

    fun setOnTimeSelectListener(listener: TimePickerView.OnTimeSelectListener) {
        this.listener = listener
    }

    fun show() {
        val time = Calendar.getInstance()
        DatePickerDialog(activity, { _, year, month, day ->
            TimePickerDialog(activity, { _, hour, minute ->
                time.set(year, month, day, hour, minute, 0)
                listener?.onTimeSelect(time.time)
            }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show()
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show()
    }
}
