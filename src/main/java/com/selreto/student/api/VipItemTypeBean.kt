/*
 * Package group that holds its VipItemBean SKUs and a mutable selected flag.
 */
package com.selreto.student.api

data class VipItemTypeBean(val comboCode: String?,
                      val capacity: Int,
                      val comboName: String,
                      var selected: Boolean,
                      val skuList: List<VipItemBean>) : BaseParam()
