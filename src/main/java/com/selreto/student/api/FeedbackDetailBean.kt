/*
 * Models one row of ProblemDetailAdapter's feedback list, along with the small knowledge-point,
 * deletion, parent-info and comment-read payloads nested inside it. The itemType getter chooses a
 * row's layout: placeholder rows keep their own code, and every other row becomes an AI row or a
 * feedback row based on userType and commentSource. Helper methods turn the numeric grade and the
 * wrongCause code into Chinese display text. imagePic builds the image address from fileKey.
 */
package com.selreto.student.api

import com.selreto.student.mvp.ui.adapter.ProblemDetailAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One type serves both for a single row and for its nested rows, since dataList and list hold
 * further FeedbackDetailBean items of the same shape.
 */
data class FeedbackDetailBean(
    var id: String?,
    var image: String?,
    var itemTypes: Int,
    var duration: String,
    var isPlaying: Boolean,
    var fileKey: String?,

//    反馈详情
    var subjectName: String?,
    var grade: Int,//年级
    var mastery: Int,//复习掌握度
    var wrongNum: Int,
    var questionNum: Int,
    var difficulty: Int,//难易度
    var wrongCause: String?,
    var remark: String?,
    var knowledgeList: List<KnowledgeBean>,
    var problemId: Long? = null,//item复习问题id
    var flipSide: Int,
    var parentId: Int,

    var createTime: Long,
    var dataCount: Int,
    var totalPage: Int,
    var dataList: List<FeedbackDetailBean>,

    var bizType: String?,
    var nickName: String?,
    var imageKey: String?,
    var pictureFileKey: String?,
    var type: Int,
    var photoFileKeys: String?,

    var userType: String?,
    var question: String?,//问题
    var answer: String?,//答案
    var hint: String?,//提示
    var content: String?,
    var mp3FileKey: String?,
    var list: List<FeedbackDetailBean>,
    var isOpen: Boolean,
    var subjectCode: String,
    var isLike: String,
    var securityId: Long,
    var hasRead: Int,
    var commentSource: String?,//评论来源
    var parentUserInfo: ParentUserInfoBean? = null,//家长信息
    var commentNums: Int = 0,//对应的讨论数量
    var lastUpdateTime: Long = 0L,//最近回复时间
    var securitySubjectId: String? = "",//科目id
    var splitCount : Int = 0,
    var knowledgeId : String? = "" ,//知识点id
    val courseNumber : Int = 0,
    val stuNum : Int = 0

) : MultiItemEntity {

    // A placeholder row of ProblemDetailAdapter (EMPTY_VIEW, NO_MORE_DATA) with nothing else in it.
    constructor(dataStatus: Int) : this(null, null, dataStatus, "", false, null, null, 0, 0, 0, 0, 0, null, null,
        emptyList(), null, 0, 0, 0, 0, 0, emptyList(), null, null, null, null, 0, null, null, null, null, null, null,
        null, emptyList(), false, "", "", 0, 0, null)

    // The checks run in order, so an EMPTY_VIEW or NO_MORE_DATA row keeps its placeholder layout
    // whatever its other fields hold. Only after those checks do userType and commentSource decide
    // between the AI and feedback layouts.
    override val itemType: Int
        get() {
            if (itemTypes == ProblemDetailAdapter.EMPTY_VIEW){
                return ProblemDetailAdapter.EMPTY_VIEW
            }
            if (itemTypes == ProblemDetailAdapter.NO_MORE_DATA){
                return ProblemDetailAdapter.NO_MORE_DATA
            }
            // The && applies only inside the parentheses. userType "T" with source "10" gives AI,
            // and userType "S" with "10" gives feedback. Source "20" or "30" gives AI for any
            // userType, and a null source always falls through to feedback.
            if ((userType == "T" && commentSource == "10")|| commentSource == "20" || commentSource == "30"){
                return ProblemDetailAdapter.ITEM_TYPE_AI
            }
            return  ProblemDetailAdapter.ITEM_TYPE_FEEDBACK
        }

    // Element type of knowledgeList, and the leaf level of the KnowledgePoint3 → KnowledgePoint2 →
    // KnowledgeBean tree.
    data class KnowledgeBean(
        var securityKnowledgeId: String,
        var securityProblemId: String,
        var knowledgeName: String,
        var securityId: String,
        var knowledgeId: String?
    ) : BaseParam()

    data class FeedbackParseBean(
        var problemId: Int,
        var parentId: Long,
    )

    // type marks the node's level, from 1 to 3. Each child KnowledgePoint2 carries a further list
    // of KnowledgeBean leaves.
    data class KnowledgePoint3(
        var id: String?,//知识点id
        var oneLevel: String?,//一级知识点
        var twoLevel: String?,//二级知识点
        var threeLevel: String?,//三级知识点
        var knowledgeName: String?,// 知识点名称
        var subjectCode: String?,//科目code
        var type: Int,//1:一级知识点；2:二级级知识点；3:三级知识点
        var children: List<KnowledgePoint2>
    )

    data class KnowledgePoint2(
        var children: List<KnowledgeBean>,
    )

    data class KnowledgePointBean(
        var id: String?,//知识点id
        var oneLevel: String?,//一级知识点
        var twoLevel: String?,//二级知识点
        var threeLevel: String?,//三级知识点
        var knowledgeName: String?,// 知识点名称
        var subjectCode: String?,//科目code
        var type: Int,//1:一级知识点；2:二级级知识点；3:三级知识点
        var children: List<KnowledgePoint2>,
        var securityKnowledgeId: String?,
    ) : BaseParam()

    // The secondary constructor takes modeType first and prefix last. It stores modeType in
    // itemType and prefix in oneIndex, so callers can give the level before the names.
    data class KnowledgePointPageBean(
        var oneLevel: String?,//一级知识点
        var twoLevel: String?,//二级知识点
        var threeLevel: String?,//三级知识点
        var itemType: Int,//2：二级级知识点；3:三级知识点
        var oneIndex: String,

    ) : BaseParam() {
        // the names KnowledgePointActivity builds rows with
        constructor(modeType: Int, oneLevel: String?, twoLevel: String?, threeLevel: String?, prefix: String) : this(oneLevel, twoLevel, threeLevel, modeType, prefix)
    }

    // These three beans nest by name only: a level-1 bean holds level-2 beans, and a level-2 bean
    // holds level-3 beans, which have no children.
    data class KnowledgePointParseBean1(
        var knowledgeName: String?,//名称
        var children: List<KnowledgePointParseBean2>,
    ) : BaseParam()

    data class KnowledgePointParseBean2(
        var knowledgeName: String?,//名称
        var children: List<KnowledgePointParseBean3>,
    ) : BaseParam()

    data class KnowledgePointParseBean3(
        var knowledgeName: String?,//名称
    ) : BaseParam()

    data class ParentInfoParseBean(
        val phone: String?,//电话
        val parentId: String?,
        val deviceNo: String?,
    )

    // Grades 1–6 map to primary school, 7–9 to junior middle school and 10–12 to senior high
    // school. Any other value, including the 0 a placeholder row carries, yields an empty string.
    fun getGradeStr(): String {
        return when (grade) {
            1 -> "小学一年级"
            2 -> "小学二年级"
            3 -> "小学三年级"
            4 -> "小学四年级"
            5 -> "小学五年级"
            6 -> "小学六年级"
            7 -> "初中一年级"
            8 -> "初中二年级"
            9 -> "初中三年级"
            10 -> "高中一年级"
            11 -> "高中二年级"
            12 -> "高中三年级"
            else -> {
                ""
            }
        }
    }

    // The comparison is exact and case-sensitive, so a null or lowercase wrongCause returns false.
    fun isRemarkBoolean(): Boolean {
        if ("OTHER" == wrongCause) {
            return true
        }
        return false
    }


    // Codes must match exactly. For example, "CARELESS" shows 粗心大意, while null, an empty string or
    // any unknown code falls to the 未填写 label.
    fun getWrongCauseStr(): String {
        return when (wrongCause) {
            "OPERATIONAL_ERROR" -> {
                "运算错误"
            }
            "THE_TOPIC_ERROR" -> {
                "审题错误"
            }
            "OTHER" -> {
                "自定义原因"
            }
            "WRONG_IDEA" -> {
                "思路错误"
            }
            "CARELESS" -> {
                "粗心大意"
            }
            "UNDEFINED_CONCEPT" -> {
                "概念模糊"
            }
            "NO_ANSWER" -> {
                "不会答"
            }
            "NO_MASTER" -> {
                "知识点未掌握"
            }
            else -> {
                "未填写"
            }
        }
    }

    // Wraps the list of problems to delete, with each problem identified by its problemId together
    // with its createTime.
    data class DeleteProblemBean(
        val datas: List<DeleteProblem>
    ) : BaseParam()

    data class DeleteProblem(
        val problemId: Int,
        val createTime: Long
    ) : BaseParam()

    data class ParentUserInfoBean(
        val nikeName: String?,//昵称
        val userAvatar: String?,//头像key
    ) : BaseParam()


    // Plain string concatenation: a null fileKey appends the text "null" to the base address
    // instead of failing.
    val imagePic: String
        get() {
            return Constant.BASE_IMAGE_URL + fileKey
        }

    // Pairs a comment id with its count of unread replies.
    data class CommentDoReadBean(
        val id: Int,//评论id
        val noReadNum: Int,
    ) : BaseParam()

}
