package com.galnelin.base.utils

import android.content.Context
import com.galnelin.base.leak.FixMemLeak

object CommonUtil {
    /** Lets the InputMethodManager drop the views of a finished activity. */
    fun fixInputMethodManagerLeak(context: Context) =
        FixMemLeak.clearViews(context, "mCurRootView", "mServedView", "mNextServedView")
}
