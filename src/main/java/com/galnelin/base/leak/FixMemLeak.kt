package com.galnelin.base.leak

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * The InputMethodManager keeps views of a finished activity; this lets them go.
 */
object FixMemLeak {
    fun fixLeak(context: Context) = clearViews(context, "mLastSrvView")

    /** Nulls each named View field of the InputMethodManager that still holds a view of context. */
    fun clearViews(context: Context, vararg fields: String) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        for (name in fields) {
            try {
                val field = InputMethodManager::class.java.getDeclaredField(name)
                field.isAccessible = true
                if ((field.get(imm) as? View)?.context === context) field.set(imm, null)
            } catch (e: ReflectiveOperationException) {
            }
        }
    }
}
