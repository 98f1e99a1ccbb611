// Stand-in for BaseRecyclerViewAdapterHelper (BRVAH) 2.x, which no registry serves.
package com.chad.library.adapter.base.entity

/**
 * Stands in for BRVAH 2.x's MultiItemEntity: the item type that picks a row's layout.
 * Beans implement it as `override fun getItemType()` or as `override val itemType`. Each member
 * falls back on the other, and their JVM names differ, so that neither override's method clashes
 * with the one it leaves inherited.
 */
@Suppress("INAPPLICABLE_JVM_NAME")
interface MultiItemEntity {
    @JvmName("itemTypeOf") fun getItemType(): Int = itemType
    val itemType: Int @JvmName("itemTypeValue") get() = getItemType()
}
