/*
 * Walks the app from the manifest's launcher activity. Each activity is built, shown and idled,
 * and the intent it starts next becomes the next one to build, until one starts nothing. The
 * visible view tree of every screen is printed, and the last screen is drawn to a PNG in native
 * graphics mode.
 */
package com.selreto.student

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app: the backend stand-in, then the manifest's launcher activity through the
 * Application; prints the view tree of each screen it reaches and draws the last one to
 * target/app.png. Not run by `mvn test` (no *Test suffix): `mvn test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun launch() {
        // The first use of Backend runs its init, which starts the server.
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(cls, intent).setup().visible().get()
            // Three seconds of looper time lets delayed posts, such as a timed move to the next
            // screen, run before the next intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            println("launched ${cls.name}")
            dump(activity.window.decorView, "")
            intent = shadowOf(activity).nextStartedActivity ?: break
        }
        val root = activity.window.decorView
        // The size comes from the laid-out decor view, which visible() attached to the window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("drawn to target/app.png (${root.width}x${root.height})")
    }

    private fun dump(v: View, indent: String) {
        // Hidden and gone views are skipped together with all their children.
        if (v.visibility != View.VISIBLE) return
        // A view without an id (NO_ID is -1) has no resource entry name to print.
        val id = if (v.id > 0) v.resources.getResourceEntryName(v.id) else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${v.javaClass.simpleName} $id$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
