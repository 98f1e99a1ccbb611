/*
 * Holds a subject's code, name and a mutable selection flag.
 */
package com.selreto.student.api

data class ChoiceSubjectBean(
        var subjectCode: String,  //教材code
        var subjectName: String,//教材名称
        var selected: Boolean    //是否选中

) : BaseParam()
