/*
 * Holds one set of nullable request values for problems: a name, subject, date range, grade and
 * remark, plus ID lists for pictures, difficulty, knowledge points, mastery, wrong causes and
 * problems.
 */
package com.selreto.student.api

/**
 * No property has a default, so every caller must pass all fourteen arguments, passing null where
 * a value is absent.
 */
data class problemExpParam(

    val expName: String?,
    val subjectId: String?,
    val subjectValue: String?,
    // 是否需要二维码
    val qrCodeFlag: String?,
    // 父ID
    val parentId: String?,
    val problemPicIds: List<String>?,
    // 开始时间
    val beginDate: String?,
    // 难度
    val difficultyList: List<String>?,
    // 结束时间
    val endDate: String?,
    // 年级
    val grade: String?,
    // 知识点列表
    val knowledgeIdList: List<String>?,
    // 掌握程度
    val masteryList: List<String>?,
    // 备注
    val remark: String?,
    // 错题原因
    val wrongCause: List<String>?,
    // 题目列表
    val problemIdList: List<String>?
)
