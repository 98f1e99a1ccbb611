/*
 * Holds string keys for event kinds, each paired with an integer code from one to five, except the
 * comments-read key, which has no code.
 */
package com.selreto.student.mvp.module

/**
 * eventBus type
 */
object EventBusType{
    //添加新问题
    val ADD_NEW_PROBLEM = "newProblem"
    val ADD_NEW_PROBLEM_CODE = 1

    //反馈未读
    val FEEDBACK_NO_READ = "feedbackNoRead"
    val FEEDBACK_NO_READ_CODE = 2

    //Token失效
    val TOKEN_INVALIDATE = "token_invalidate"
    val TOKEN_INVALIDATE_CODE = 3

    //取消绑定设备
    val CANCEL_BIND_DEVICE = "cancelBindDevice"
    val CANCEL_BIND_DEVICE_CODE = 4

    //删除错题
    val DELETE_PROBLEM = "deleteProblem"
    val DELETE_PROBLEM_CODE = 5

    //动态评论已读
    val DO_COMMENTS_READ = "doCommentsRead"
}
