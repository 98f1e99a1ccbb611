package com.selreto.student.mvp.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of fragments whose tab titles come from titles, in the same order. */
class TopicListPageAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private var titles: List<String>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    /** Replaces the titles; a TabLayout set up with the pager redraws its tabs. */
    fun setNewTitle(titles: List<String>) {
        this.titles = titles
        notifyDataSetChanged()
    }
}
