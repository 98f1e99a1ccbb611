package com.selreto.student.mvp.module

import com.chad.library.adapter.base.entity.MultiItemEntity

class DynamicListBean(
    var itemTypeView: Int,
    var securityBizId: String?,    //动态ID
    var dynamicType: String?,      //  动态类型（评论、答疑、点赞、被抢、抢人）
    var nikeName: String?,         //  用户昵称
    var userAvatar: String?,     //  头像URL
    var createTime: Long,      //  发表时间
    var dynamicContent: String?,   //  评论/答疑 的内容
    var problemPicUrl: String?,      //    动态引用事件 的图片
    var producerUserType: String?,     //    评论/答疑/点赞 老师类型(老师, 助教)
    var producerUserIsAi: String?,     //   答疑是否是AI回复（1是 0否）
    var securitySubBizId: String? //  问题ID 根据view跳转使用
) : MultiItemEntity {
    /**
     * The adapter picks the row layout from itemTypeView, so each value must match a view type
     * registered with that adapter.
     */
    override fun getItemType(): Int {
        return itemTypeView
    }
}
