package com.galnelin.base.http.bean

/**
 * The envelope fields of every reply; RxExt reads status, state and code to tell success.
 */
open class BaseBean {
    var status: Int = -1
    var state: Int = -1
    var code: Int = -1
    var message: String = ""
}
