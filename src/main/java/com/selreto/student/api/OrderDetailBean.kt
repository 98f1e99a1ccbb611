/*
 * One ordered item with its id, count and unit price.
 */
package com.selreto.student.api

data class OrderDetailBean(
    val itemCount: String?,
    val itemId: String?,
    val price: Double,
) : BaseParam()
