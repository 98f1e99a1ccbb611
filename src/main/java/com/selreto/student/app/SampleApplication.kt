package com.selreto.student.app

import android.app.Application

/** The Application the manifest names: it sets up SampleApplicationLike at start-up. */
class SampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SampleApplicationLike(this).onCreate()
    }
}
