/*
 * Holds one process-wide set of wrong-problem filter values in a companion object. Every screen
 * that reads or writes these values shares the same state until clearAll resets it.
 */
package com.selreto.student.mvp.contract

class ProblemDetailParam {
  companion object{
      //起始条件
      var orgProblemId: String? = null
      //根据哪门科目查看
      var subjectIdParam: String? = null
      //根据哪个年级查看 ; 多个值,分隔开
      var gradeParam: String? = null
      //根据会错原因
      var wrongCauseParam: String? = null
      //时间段的开始时间
      var beginDateParam: String? = null
      //时间段的结束时间
      var endDateParam: String? = null
      //错题等级（字典类T_DICTIONARY）
      var masteryListParam: String?=null
      //难度等级（字典类T_DICTIONARY）
      var difficultyListParam: String? = null
      //标签（字典类T_DICTIONARY）
      var remarkParam: String? = null
      //知识点
      var knowledgeIdListParam: String? = null
      //是否做题
      var isPostParam:Boolean=false

      /**
       * Sets every filter back to null and isPostParam back to false. Values set after a clear
       * stay until the next call.
       */
      fun clearAll() {
          orgProblemId = null
          subjectIdParam = null
          gradeParam = null
          wrongCauseParam = null
          beginDateParam = null
          endDateParam = null
          masteryListParam = null
          difficultyListParam = null
          remarkParam = null
          knowledgeIdListParam = null
          isPostParam=false
      }

  }
}
