/*
 * Holds the filter choices of a download request and turns each one into display text. Every
 * formatter returns "未选择" when its field is null or empty. Dates are cut to their first ten
 * characters. List fields are joined with commas, and wrong-cause codes are first mapped to labels
 * through parseWrongCause. knowledgeIdList has no formatter.
 */
package com.selreto.student.api

data class DownloadFileDetail(
        val beginDate : String? ,//(string, optional): 开始日期 ,
        val difficultyList: java.util.ArrayList<String>?, //(array, optional): 难度
        val endDate: String? ,//(string, optional): 截止日期 ,
        val masteryList: java.util.ArrayList<String>?,//(array, optional): 掌握程度 ,
        val wrongCause: java.util.ArrayList<String>?,//(array, optional): 错因 ,
        val knowledgeIdList: java.util.ArrayList<String>?
    ){

        fun beginDateStr() :String{
            return if (beginDate.isNullOrEmpty()){
                "未选择"
            }else{
                // Keeps the first ten characters, the date part of a longer date-time string; a
                // non-empty value shorter than ten characters throws
                // StringIndexOutOfBoundsException.
                beginDate!!.substring(0,10)
            }
        }
        fun endDateStr() :String{
            return if (endDate.isNullOrEmpty()){
                "未选择"
            }else{
                // Same ten-character cut as beginDateStr, with the same failure on shorter values.
                endDate!!.substring(0,10)
            }
        }

    fun getMasteryStr(): String {
        if (masteryList.isNullOrEmpty()) {
            return "未选择"
        } else {
            val buffer = StringBuffer()
            for (mastery in masteryList) {
                // The comma goes before every element except the first, so ["A","B"] gives "A,B".
                // If the first element is an empty string the buffer stays empty, and the next
                // element is appended with no comma.
                if (buffer.isEmpty()) {
                    buffer.append(mastery)
                } else {
                    buffer.append(",")
                    buffer.append(mastery)
                }
            }
            return buffer.toString()
        }
    }

    fun getDifficultyListStr(): String {
        if (difficultyList.isNullOrEmpty()) {
            return "未选择"
        } else {
            val buffer = StringBuffer()
            for (difficulty in difficultyList) {
                if (buffer.isEmpty()) {
                    buffer.append(difficulty)
                } else {
                    buffer.append(",")
                    buffer.append(difficulty)
                }
            }
            return buffer.toString()
        }
    }

    fun getWrongCaseStr(): String {
        if (wrongCause.isNullOrEmpty()) {
            return "未选择"
        } else {
            val buffer = StringBuffer()
            for (reason in wrongCause) {
                // Each code is mapped before joining, so ["CARELESS","X"] gives "粗心大意,未填写".
                if (buffer.isEmpty()) {
                    buffer.append(parseWrongCause(reason))
                } else {
                    buffer.append(",")
                    buffer.append(parseWrongCause(reason))
                }
            }
            return buffer.toString()
        }
    }

    /**
     * 错因代码转为显示文字，未知代码返回"未填写"
     */
    fun parseWrongCause(wrong : String):String{
        // Matching is exact and case-sensitive, so any code not listed here falls through to
        // "未填写".
        return when(wrong){
            "UNDEFINED_CONCEPT" -> "概念模糊"
            "NO_MASTER" -> "知识点未掌握"
            "NO_ANSWER" -> "不会答"
            "WRONG_IDEA" -> "思路错误"
            "OPERATIONAL_ERROR" -> "运算错误"
            "THE_TOPIC_ERROR" -> "审题错误"
            "CARELESS" -> "粗心大意"
            "OTHER" -> "自定义原因"
            else ->"未填写"
        }
    }
    }
