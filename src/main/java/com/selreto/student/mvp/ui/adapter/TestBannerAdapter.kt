/*
 * Builds one centred TextView per string as a pager page, creating and removing the views itself,
 * with no fragments.
 */
package com.selreto.student.mvp.ui.adapter

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

/** One page a string, showing it centred. */
class TestBannerAdapter(private val activity: Activity, private val items: List<String>) : PagerAdapter() {

    override fun getCount(): Int = items.size

    /**
     * The key returned by instantiateItem is the view itself, so identity is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    /**
     * A new TextView is built each time a page comes into range, and none is reused.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = TextView(activity)
        view.gravity = Gravity.CENTER
        view.text = items[position]
        container.addView(view)
        return view
    }

    /**
     * Removes the same view that instantiateItem returned as the key.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
