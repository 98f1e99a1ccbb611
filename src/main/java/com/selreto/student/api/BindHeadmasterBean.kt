/*
 * Holds one row of a headmaster or teacher list and turns its raw codes and numbers into display
 * text and drawable ids. getItemType returns itemTypes so a multi-type adapter can pick a layout
 * for each row. distanceLabelStr works out distance from the stored user position and the row's
 * coordinates when it is below 1, and writes the result back. teacherBottomLabel only reads
 * distance, so it shows the computed value only if distanceLabelStr ran first. The other
 * properties map code strings through when blocks that have fallbacks.
 */
package com.selreto.student.api

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.selreto.student.R
import com.galnelin.base.utils.UserUtil
import com.chad.library.adapter.base.entity.MultiItemEntity

//校长列表---》数据结构
data class BindHeadmasterBean(
        val itemTypes: Int,
        var distance: Double,
        val imageKey: String?,
        val hmName: String?,
        val villageName: String?,
        val teacherNum: Int,
        val stuNum: Int,
        val sex: String?,
        val type: String?,
        val securityHmId: String?,
        val bindType: Int,
        val latitude: Float,
        val longitude: Float,
        val keywords: String?,
        val parentNum: Int,
        //-----手机--------------
        val phone: String? = "",
        var btnOpen: Boolean = false,
        //-----------------老师使用--------------------------
        val teachYear: Int = 0,
        val teacherName: String? = "",
        val teacherType: String? = "",
        val subject: String? = "",
        val courseNumber: Int = 0
) : MultiItemEntity {

    /**
     * The adapter chooses the row layout from this value, which is fixed when the row is
     * constructed.
     */
    override fun getItemType(): Int {
        return itemTypes
    }

    //老师---科目-教龄-授课-学生数-距离
    val teacherBottomLabel: String
        get() = if (distance < 1000) {
            // Below 1000 metres the distance is rounded up to whole metres, so 412.3 shows as 413
            // m; the leading part comes from subjectSTR.
            subjectSTR + " | " + "教龄 " + teachYear + " 年 | " + "授课 " + courseNumber + " 次 | " + "学生数 " + stuNum + " 位 | " + Math.ceil(distance).toInt() + " m"
        } else {
            // From 1000 metres on it shows kilometres with one decimal, so 2400 becomes 2.4 km;
            // the decimal separator follows the default locale.
            subjectSTR + " | " + "教龄 " + teachYear + " 年 | " + "授课 " + courseNumber + " 次 | " + "学生数 " + stuNum + " 位 | " + String.format("%.1f", distance / 1000) + " km"
        }

    //校长 & 老师---几公里
    val distanceLabelStr: String
        get() {
            // A missing stored position falls back to 0.0 for that coordinate.
            val userLatitude = if (UserUtil.getLatitude() == null) 0.0 else UserUtil.getLatitude()!!.toDouble()
            val userLongitude = if (UserUtil.getLongitude() == null) 0.0 else UserUtil.getLongitude()!!.toDouble()
            val startPoint = LatLng(userLatitude, userLongitude)
            val endPoint = LatLng(latitude.toDouble(), longitude.toDouble())
            // Any distance under 1 metre, including a 0 the row may arrive with, is treated as
            // unknown and replaced by the straight-line distance; the result is stored in the var,
            // so later reads skip the recalculation.
            if (distance < 1) {
                distance = AMapUtils.calculateLineDistance(startPoint, endPoint).toDouble()
            }

            return if (distance < 1000) {
                // When stuNum is 0 the student count shows parentNum instead.
                Math.ceil(distance).toInt().toString() + " m  |  老师数 " + teacherNum + " 位  |  学生数 " + (if (stuNum == 0) parentNum else stuNum) + " 位"
            } else {
                String.format("%.1f", distance / 1000) + " km  |  老师数 " + teacherNum + " 位  |  学生数 " + (if (stuNum == 0) parentNum else stuNum) + " 位"
            }
        }

    //老师 --- 类型
    val teacherTypeStr: String
        get() = when (teacherType) {
            "STAR" -> "明星 老师"
            "CERT" -> "认证 老师"
            "REG" -> "注册 老师"
            "DJ" -> "带教 导师"
            "NO_REG" -> "预备 老师"
            else -> ""
        }

    //老师 --- 类型  资源文件
    val teacherTypeResource: Int
        get() {
            // Unknown or null codes fall back to the level-0 icon, the same one NO_REG uses.
            return when (teacherType) {
                "STAR" -> R.drawable.icon_teacher_level3
                "CERT" -> R.drawable.icon_teacher_level2
                "REG" -> R.drawable.icon_teacher_level1
                "DJ" -> R.drawable.icon_teacher_level4
                "NO_REG" -> R.drawable.icon_teacher_level0
                else -> R.drawable.icon_teacher_level0
            }
        }

    //老师 --- 各种科目
    val subjectSTR: String
        get() {
            // Any code not listed, null included, reads as not yet teaching.
            return when (subject) {
                "SX" -> "数学"
                "YW" -> "语文"
                "LS" -> "历史"
                "DL" -> "地理"
                "HX" -> "化学"
                "WL" -> "物理"
                "SW" -> "生物"
                "ZZ" -> "政治"
                "YY" -> "英语"
                "AS" -> "奥数"
                "NOTES" -> "小纸条"
                else -> "未开课"
            }
        }

    //校长---类型  资源文件
    val typeImageResource: Int
        get() {
            // Unknown or null types use the same icon as REG.
            return when (type) {
                "REG" -> R.drawable.icon_hm_type_1
                "CERT" -> R.drawable.icon_hm_type_2
                "STAR" -> R.drawable.icon_hm_type_3
                "CX" -> R.drawable.icon_hm_type_4
                "NO_REG" -> R.drawable.icon_hm_type_5
                else -> R.drawable.icon_hm_type_1
            }
        }

    /**
     * Unlike typeImageResource, unknown types give an empty label here.
     */
    val typeStr: String
        get() = when (type) {
            "STAR" -> "明星 校长"
            "CERT" -> "认证 校长"
            "REG" -> "注册 校长"
            "CX" -> "创校 导师"
            "NO_REG" -> "预备 校长"
            else -> ""
        }

    val sexResource: Int
        get() {
            // Only an exact M picks the male icon; null or any other value gives the female one.
            return if ("M" == this.sex) {
                return R.drawable.icon_sex_man
            } else {
                return R.drawable.icon_sex_female
            }
        }

    /**
     * Builds the image address by appending imageKey to the base image URL.
     */
    val imageKeyUrl: String
        get() = Constant.BASE_IMAGE_URL + imageKey


}
