/*
 * Switches off shifting mode on a BottomNavigationView by setting the menu view's private field
 * "mShiftingMode" to false through reflection, then re-checks every item so it redraws. Reflection
 * failures are logged at info level and otherwise ignored.
 */
package com.galnelin.base.mvp.ui.widget.helper

import android.util.Log
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

object BottomNavigationViewHelper {

    fun disableShiftMode(view : BottomNavigationView)  {
        // The first child must be the menu view; otherwise this cast throws outside the try block.
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            val shiftMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftMode.isAccessible = true
            shiftMode.setBoolean(menuView, false)
            shiftMode.isAccessible = false
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                // Passes each item's own checked state back in; a null itemData counts as
                // unchecked.
                item.setChecked(item.itemData?.isChecked == true)
            }
        } catch (e: NoSuchFieldException) {
            Log.i("BNVHelper", "Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            Log.i("BNVHelper", "Unable to change value of shift mode", e)
        }
    }
}
