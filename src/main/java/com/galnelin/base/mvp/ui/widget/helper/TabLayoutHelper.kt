/*
 * Makes every tab in a TabLayout take an equal share of the strip's width and gives each one 50dp
 * start and end margins, which narrows the area under the indicator. It reads the private
 * "mTabStrip" field through reflection, then replaces each child's padding and layout params.
 */
package com.galnelin.base.mvp.ui.widget.helper

import android.os.Build
import android.view.ViewGroup
import android.widget.LinearLayout
import com.galnelin.base.utils.DisplayManager
import com.google.android.material.tabs.TabLayout
import java.lang.reflect.Field

object TabLayoutHelper {

    fun setUpIndicatorWidth(tabLayout: TabLayout) {

        val tabLayoutClass = tabLayout.javaClass
        var tabStrip: Field? = null
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip")
            tabStrip!!.setAccessible(true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

        var layout: LinearLayout? = null
        try {
            layout = tabStrip!!.get(tabLayout) as LinearLayout
            val count = layout!!.childCount
            for (i in 0..count - 1) {
                val child = layout!!.getChildAt(i)
                child!!.setPadding(0, 0, 0, 0)

                // A width of 0 with weight 1f splits the strip's width evenly, so three tabs each
                // get a third before margins.
                val lp = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f
                )
                // marginStart and marginEnd exist from API 17 on; below that the tabs get no
                // margin.
                if (Build.VERSION.SDK_INT >= 17) {
                    lp.marginStart = DisplayManager.dip2px(50f)
                    lp.marginEnd = DisplayManager.dip2px(50f)
                }
                child!!.layoutParams = lp
                child!!.invalidate()
            }
        } catch (e: IllegalAccessException) {
            e.printStackTrace()

        }

    }
}
