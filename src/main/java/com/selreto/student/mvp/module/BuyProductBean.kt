/*
 * Holds one product to buy, with prices, a quantity and a selection flag.
 */
package com.selreto.student.mvp.module

/**
 * Selected defaults to true, so a new item starts chosen.
 */
data class BuyProductBean(
    var itemId: String?,
    //原价
    val originPrice: Double,
    val picUrls: String?,
    val price: Double,
    val summary: String?,
    val title: String?,
    var num:Int,
    var selected:Boolean=true
)
