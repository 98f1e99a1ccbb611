// Stand-in for RxPermissions 2, which no registry serves.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Stands in for RxPermissions 2: request asks for the permissions not yet granted, through the
 * activity's result registry (the answer comes back through the activity's
 * onRequestPermissionsResult), then emits true if all of them are granted, else false, and completes.
 */
class RxPermissions(private val activity: ComponentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        var launcher: ActivityResultLauncher<Array<String>>? = null
        val key = "RxPermissions@${System.identityHashCode(emitter)}"
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) {
            launcher?.unregister()
            emitter.onNext(permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED })
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }.subscribeOn(AndroidSchedulers.mainThread()) // the request starts the system's permission screen
}
