package com.galnelin.base.http.bean

/**
 * Plain Int codes, not an enum; compare them by value.
 */
object LocateState {
    //定位成功
    const val SUCCESS = 888
    //正在定位中
    const val LOCATING = 111
    //定位失败
    const val FAILED = 666
    //初始化状态
    const val INIT = 999
}
