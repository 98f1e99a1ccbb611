package com.galnelin.base.http.bean

/**
 * Every field may be null, so receivers must check each one.
 */
data class EventBusBean (var type:String? //eventbus 信息类型
, var source:String? //eventbus 来源
,var source2:String? = null
,var source3:String? = null
,var source4:String? = null
)
