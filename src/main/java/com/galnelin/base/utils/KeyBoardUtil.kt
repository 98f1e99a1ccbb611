/*
 * Helpers for dismissing the soft keyboard: isHideKeyboard tests a touch against the focused
 * input's window rectangle, and hideKeyBoard closes the keyboard for that view's window.
 */
package com.galnelin.base.utils

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyBoardUtil {
    /** True when the focused view is an input and the touch ended outside it. */
    fun isHideKeyboard(view: View?, ev: MotionEvent): Boolean {
        // A null or non-EditText view never asks for the keyboard to hide.
        if (view !is EditText) return false
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val x = ev.x.toInt()
        val y = ev.y.toInt()
        // Edges count as inside: for a view at x 100 with width 200, x from 100 to 300 is inside.
        return x < location[0] || x > location[0] + view.width || y < location[1] || y > location[1] + view.height
    }

    fun hideKeyBoard(activity: Activity, view: View?) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
