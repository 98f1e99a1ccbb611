/*
 * Walks a first launch under Robolectric. After three seconds of main-looper time the splash
 * starts the guide, and the start button on the guide's last page starts the login screen. Each
 * step only checks the started intent, and the guide is built from the exact intent the splash
 * sent.
 */
package com.selreto.student

import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.selreto.student.mvp.ui.activity.GuideActivity
import com.selreto.student.mvp.ui.activity.LoginActivity
import com.selreto.student.mvp.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J1: on a first run the splash leads to the guide, and the guide's last page to the login screen. */
@RunWith(RobolectricTestRunner::class)
class GuideTest {
    @Test
    fun firstRunGoesFromSplashThroughTheGuideToLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().visible().get()
        // The looper's clock only moves when told to, so this lets the splash's delayed hand-off
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val guideIntent = shadowOf(splash).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, guideIntent.component?.className)

        val guide = Robolectric.buildActivity(GuideActivity::class.java, guideIntent).setup().visible().get()
        val pager = guide.findViewById<ViewPager>(R.id.guidePager)
        // Jumps to the last page (count minus one), then idles so the page change applies before
        // the button is clicked.
        pager.currentItem = pager.adapter!!.count - 1
        shadowOf(Looper.getMainLooper()).idle()
        guide.findViewById<TextView>(R.id.btnStart).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(guide).nextStartedActivity.component?.className)
    }
}
