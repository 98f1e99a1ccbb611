package com.galnelin.base.utils

import android.content.Context

/** The application context, set by the Application at start-up. */
object SaveApplication {
    lateinit var context: Context
}
