// Stand-in for BaseRecyclerViewAdapterHelper (BRVAH) 2.x, which no registry serves.
package com.chad.library.adapter.base

import android.util.SparseIntArray
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Stands in for BRVAH 2.x's BaseMultiItemQuickAdapter: each row's layout is the one registered
 * with addItemType for its item's type.
 */
abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, K : BaseViewHolder>(data: List<T>?) :
    BaseQuickAdapter<T, K>(0, data) {

    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, layoutResId: Int) = layouts.put(type, layoutResId)

    override fun getDefItemViewType(position: Int) = data[position].getItemType()

    override fun getLayoutId(viewType: Int) = layouts.get(viewType)
}
