package com.galnelin.base.mvp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The area that shows a screen's loading, empty or error state; a click retries. */
class MultipleStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
