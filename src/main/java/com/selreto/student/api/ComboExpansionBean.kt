/*
 * Holds a selectable capacity expansion option with a display price.
 */
package com.selreto.student.api

data class ComboExpansionBean(
        val capacity: Int,  //容量
        val price: Double, //单价
        val comboSkuId: String?,  //扩容skuid
        val totalAmount: Double,
        var selected: Boolean //是否选中

) {
    /**
     * Divides price by 100 as a Double, so 1990.0 yields ¥19.9元.
     */
    val priceStr: String
        get() = "\u00a5" + price / 100 + "元"

}
