/*
 * Shows combo beans as swipeable cards in a ViewPager, with a row of dots beneath that marks the
 * shown page. setItemData hands the list to ComboListAdapter, returns the pager to the last
 * selected page and rebuilds the dots. Swiping updates currentPosition and the dot selection
 * through the page listener. onMeasure sizes the pager to its tallest card.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.module.DotBean
import com.selreto.student.mvp.ui.adapter.ComboListAdapter
import com.selreto.student.mvp.ui.adapter.HorizontalDotAdapter

class ComboListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var comboList: ViewPager
    private lateinit var comboListAdapter: ComboListAdapter
    /**
     * This is the last page reported by onPageSelected, and setItemData reopens this page after
     * loading new data.
     */
    private var currentPosition = 0

    private lateinit var dotLayout: RecyclerView
    private lateinit var dotAdapter: HorizontalDotAdapter

    init {
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val child = mInflater.inflate(R.layout.item_combo_list_view, this)

        orientation = VERTICAL
        comboList = child.findViewById(R.id.comboList)
        dotLayout = child.findViewById(R.id.dotLayout)

        comboListAdapter = ComboListAdapter(context, mutableListOf())
        comboList.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // Rebuilds from the current dot list, so with 0 or 1 beans the list stays empty
                // and no dot appears; otherwise only the dot at position is selected.
                dotAdapter.setNewData(dotAdapter.data.mapIndexed { index, _ ->
                    DotBean(0, index == position)
                })
            }
        })
        comboList.adapter = comboListAdapter

        dotAdapter = HorizontalDotAdapter(mutableListOf())
        dotLayout.layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        dotLayout.adapter = dotAdapter
    }

    // The pager is as tall as its tallest card, so that no card's 套餐记录 is cut off. It adds its
    // cards when it is measured: they are measured after that, and the pager again with their height.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width is fixed to the pager's measured width so each card wraps its text as it will be
        // drawn, while an unspecified height lets a card report its full height.
        val width = MeasureSpec.makeMeasureSpec(comboList.measuredWidth, MeasureSpec.EXACTLY)
        (0 until comboList.childCount).maxOfOrNull {
            // With no cards yet, maxOfOrNull gives null and the pager keeps its existing height.
            comboList.getChildAt(it).apply { measure(width, MeasureSpec.UNSPECIFIED) }.measuredHeight
        }?.let { comboList.layoutParams.height = it }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setItemData(beans: List<CommonParseBean>) {
        comboListAdapter.setNewItems(beans)
        comboList.currentItem = currentPosition

        val total = beans.size
        // Example: 3 beans give 3 dots with the shown page's selected. 1 bean or 0 beans give no dots.
        dotAdapter.setNewData(mutableListOf<DotBean>().apply {
            for (i in 0..total - 1) {
                // dots are shown only when there is more than one page
                if (total > 1) {
                    // The selected dot follows comboList.currentItem as the pager holds it after
                    // the reset above, rather than reading currentPosition directly.
                    add(DotBean(0, i == comboList.currentItem))
                }
            }
        })
    }
}
