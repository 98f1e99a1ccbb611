package com.selreto.student.api

// 购买记录实体类

data class ComboRecordBean(
        val comboName: String?,
        val payTime: Long,
        val totalAmount: Double


) : BaseParam()
