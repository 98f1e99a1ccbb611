package com.selreto.student.mvp.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.os.Message

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

interface OnDateSelectedListener {
    fun onDateSelected(dates: ArrayList<Date>)
}

/** The days that may be picked, written "yyyy-MM-dd,yyyy-MM-dd"; an empty text sets no bounds. */
class DateInterval(text: String) {
    val bounds: List<Date> = text.split(",").mapNotNull {
        try {
            SimpleDateFormat("yyyy-MM-dd").parse(it.trim())
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * A day picker opening on the given date (today when none), within yearLimit years of this year
 * and within the interval when one is set. The picked day reaches the listener as a one-date list.
 */
class DatePickerDialog : DialogFragment() {
    private var date: Date? = null
    private var yearLimit = 0
    private var interval: DateInterval? = null
    private var listener: OnDateSelectedListener? = null

    fun setDate(date: Date?) {
        this.date = date
    }

    fun setYearLimt(years: Int) {
        yearLimit = years
    }

    fun setLimitDateInterval(interval: DateInterval) {
        this.interval = interval
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener) {
        this.listener = listener
    }

    /** Shows the dialog through the FragmentManager that msg.obj holds. */
    fun sendResult(msg: Message) {
        show(msg.obj as FragmentManager, "DatePickerDialog")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()
        date?.let { calendar.time = it }
        val dialog = android.app.DatePickerDialog(requireContext(), { _, year, month, day ->
            val picked = Calendar.getInstance()
            picked.clear()
            picked.set(year, month, day)
            listener?.onDateSelected(arrayListOf(picked.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        val picker = dialog.datePicker
        if (yearLimit > 0) {
            val thisYear = Calendar.getInstance().get(Calendar.YEAR)
            picker.minDate = Calendar.getInstance().apply { clear(); set(thisYear - yearLimit, 0, 1) }.timeInMillis
            picker.maxDate = Calendar.getInstance().apply { clear(); set(thisYear + yearLimit, 11, 31) }.timeInMillis
        }
        interval?.bounds?.takeIf { it.size == 2 }?.let {
            picker.minDate = it[0].time
            picker.maxDate = it[1].time
        }
        return dialog
    }
}
