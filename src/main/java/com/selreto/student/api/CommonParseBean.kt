/*
 * Holds one flat, mostly nullable model for server responses, whose JSON fields are mapped by
 * Moshi. It carries profile, subject, wrong-problem, paging, shop, address, payment, combo and
 * teacher fields side by side, so each endpoint fills only the fields it sends and leaves the rest
 * at null, zero or their declared defaults. Several fields (userInfo, producerUserInfo, dataList,
 * subProblems, skuList, comboDetails, cases, honor, experience, finishSchool) are typed as the
 * same class, so nested objects and lists reuse this one shape. The methods are read-only helpers
 * for display: they map code strings or numbers to Chinese labels or drawable resource ids, and
 * build full URLs by prefixing a key with Constant.BASE_IMAGE_URL. A few fields (beginDate,
 * endDate, distance, content) are var and can be changed after parsing, which also changes what
 * later calls such as getDistanceStr return.
 */
package com.selreto.student.api

import com.selreto.student.R
import com.squareup.moshi.Json

/**
 * 说明 : 服务器的返回值的公共的实体
 */
data class CommonParseBean(@Json(name = "mobile") val mobile: String?,
                           @Json(name = "code") val code: String?,
                           @Json(name = "name") val name: String?,
                           val imageKey: String?,//头像
                           val nickName: String?,//昵称
                           val nikeName: String?,
                           val userSource: String?,
                           val userId: String?,
                           val userInfo: CommonParseBean?,
                           val token: String?,
                           val securityId: String?,
                           val villageName: String?,//社区
                           val grade: Int,
                           val realName: String?,
                           val school: String?,
                           val verifyCode: String?,
                           val userType: String? = "P",
                           val source: Int = 3,
                           val phone: String?,
                           val sex: String?,
                           val longitude: Float,
                           val latitude: Float,
                           val cityCode: String?,
                           val accessid: String?,
                           val policy: String?,
                           val signature: String?,
                           val cityName: String?,
                           val schoolName: String?,
                           val subjectName: String?,
                           val subjectId: String,
                           val subjectCode: String?,
                           val subjectIcon: String?,
                           val problemCount: Int,//错题数量
                           val dataCount: Int,
                           val dataList: List<CommonParseBean>,
                           val pageNo: Int,
                           val fileKey: String?,//apk接口
                           val createTime: Long,
                           val split: Int,
                           val splitCount: Int,
                           val subProblems: List<CommonParseBean>,
                           val securityOrgProblemId: String?,
                           val mastery: Int,//0-未掌握，非0已掌握
                           val difficulty: Int,
                           val commentNums: Int,
                           val wrongCause: String,
                           val readStatus: Int,
                           val dynamicType: String,
                           val problemPicUrl: String,
                           val dynamicContent: String,
                           val securityBizId: String,
                           val knowledgeList: List<KnowledgeBean>,//展示知识点
                           val producerUserInfo: CommonParseBean?,
                           val userAvatar: String,
                           val producerUserType: String?,
                           val producerUserIsAi: String?,
                           val securitySubBizId: String?,
                           val itemId: String?,
                           val itemType: String?,
                           val originPrice: Double,
                           val picUrls: String?,
                           val price: Double,
                           val quantity: Int,
                           val summary: String?,
                           val title: String?,
                           val deliveryAddressId: String?,
                           val isDefault: Int,
                           val receiverAddress: String?,
                           val receiverName: String?,
                           val receiverPhone: String?,
                           val receiverProvince: String?,//如 广东省
                           val pdfKey: String?,
                           val docKey: String?,
                           val securityExpId: String?,
                           val timestamp: String,
                           val `package`: String?,
                           val appid: String?,
                           val sign: String?,
                           val signtype: String?,
                           val noncestr: String?,
                           val bindTime: Long,//绑定家长的时间
                           val derver: String?,
                           val qbMatchConfig: Int,
                           val xiaoyOnOff: Int,
                           val xuebjOnOff: Int,
                           val xuersiOnOff: Int,
                           val expStatus: Int,
                           var beginDate: String?,
                           var endDate: String?,
                           val subjectValue: String?,
                           val num: Int,//签到数量
                           val downloadFilterBean: DownloadFileDetail?,
                           val params: String?,
                           val description: String?,//描述
                           val pointType: String?,
                           val point: String?,
                           val pointView: String?,
                           val securityPointRuleId: String?,
                           val rankPercent: String?,
                           val totalPoint: String?,
                           val type: String?,//学校认证相关
                           var distance: Double,
                           val hmName: String?,
                           val teacherNum: Int,//所在班级老师数量
                           val stuNum: Int,//所在班级学生数量
                           val updateContent: String?,//升级内容
                           val versionCode: Int,//版本号
                           val realId: String?,
                           val problemType: String?,
                           val basicCapacity: Int,
                           val basicComboId: String?,
                           val basicComboSkuId: String?,
                           val comboCategory: String?,
                           val comboCode: String?,
                           val comboImageUrls: String?,
                           val comboName: String?,
                           val comboStatus: Int,
                           val endTime: Long,
                           val extCapacity: Int,
                           val orgParentComboId: String?,
                           val parentDeviceComboId: String?,
                           val settleDate: String?,
                           val totalCapacity: Int,
                           val useCapacity: Int,
                           val startTime: Long,
                           val capacity: Int,
                           val skuList: List<CommonParseBean>?,
                           val securityHmId: String?,
                           val securityHandlerId: String?,
                           val status: String?,
                           val prepayid: String?,
                           val partnerid: String?,
                           val payTime: Long,
                           val totalAmount: Double,
                           val deviceNo: String?,
                           val itemCode: Int,
                           val comboDetails: List<CommonParseBean>?,
                           val actNum: Int,//新人专享购买次数，需登录
                           val comboSkuId: String,
                           val isAutoRenew: Int,//是否续费
                           val orgPrice: Double,
                           val orgTotalAmount: Double,
                           val presentDesc: String,
                           val presentNum: Int,
                           val notifyContent: String?,
                           val notifyType: Int,
                           val knowledgeNameList: List<String>,
                           val clazz: String?,
                           val keywords: String?,
                           val parentNum: Int,//所在班级家长数量
                           val lastUpdateTime: Long,
                           val teachYear: Int,
                           val teacherName: String?,
                           val teacherType: String?,//老师类型（NO_REG-预备，CERT-认证,STAR-明星）
                           val subject: String?,//科目
                           val courseNumber: Int = 0,//所在班级教师科目数量
                           val studentsNum: Int,//所在班级教师科目带学生数量
                           val classesNum: Int,//所在班级教师科目带班级数量
                           val cases: List<CommonParseBean>,
                           val desc: String?,
                           val imgs: List<String>,
                           val honor: List<CommonParseBean>,
                           val style: String?,
                           val end: String?,
                           val experience: List<CommonParseBean>,
                           val edu: String?,
                           val pro: String?,
                           val begin: String?,
                           val finishSchool: List<CommonParseBean>,
                           var content: String?,
                           val xbBindOrgType: String?,
                           val dictValue: String?, //常量的value
                           val dictKey: String?, //常量的key
                           val parentId: String?, //父级，上级的ID
                           val  communityName:String?,//所在社区名称
                           val qrCode:String?, //所在的二维码URL

) {
    //性别对应的 图片
    fun getSexResource() = if (sex == "M") R.drawable.icon_sex_man else R.drawable.icon_sex_female

    //此账号所属机构类型
    fun getXbBindOrgTypeStr() = if (xbBindOrgType == "CITY") "总部" else ""

    /**
     * 该字段 表示科目。”AS-奥数，DL-地理，HX-化学，LS-历史，WL-物理，YW-语文，YY-英语，ZZ-政治,SW-生物,SX-数学“
     */
    fun getSubjectSTR() = when (subject) {
        "AS" -> "奥数"
        "DL" -> "地理"
        "HX" -> "化学"
        "LS" -> "历史"
        "WL" -> "物理"
        "YW" -> "语文"
        "YY" -> "英语"
        "ZZ" -> "政治"
        "SW" -> "生物"
        "SX" -> "数学"
        "NOTES" -> "小纸条"
        else -> "未开课"
    }

    //距离的显示
    fun getDistanceStr(): String {

        // Values below 1000 are labelled as metres and the rest as kilometres after dividing by
        // 1000, so the cut-off sits at exactly 1000. A value of exactly 1000 takes the kilometre
        // branch and shows "1.0 km".
        if (distance < 1000)
            // Math.ceil rounds any fraction up before the Int conversion: 12.1 gives "13 m", and
            // 999.2 becomes "1000 m" because the branch is chosen on the raw value before
            // rounding. Negative values also land here, for example -3.5 rounds up to "-3 m".
            return "${Math.ceil(distance).toInt()} m"
        else {
            // %.1f keeps one decimal and rounds half up: 1234.0 gives 1.234 and prints "1.2 km",
            // and 1250.0 gives 1.25 and prints "1.3 km". Without a Locale argument, String.format
            // uses the device's default locale, so the decimal separator can differ between
            // devices.
            return "${String.format("%.1f", distance / 1000)} km"
        }
    }


    /**
     * 老师类型
     */
    fun getTeacherTypeStr() = when (teacherType) {
        "NO_REG" -> "预备 老师"
        "DJ" -> "带教 导师"
        "REG" -> "注册 老师"
        "CERT" -> "认证 老师"
        "STAR" -> "明星 老师"
        else -> ""
    }

    /**
     * 错误原因
     * @return String
     */
    fun wrongCauseStr() = when (wrongCause) {
        "OPERATIONAL_ERROR" -> "运算错误"
        "THE_TOPIC_ERROR" -> "审题错误"
        "OTHER" -> "自定义原因"
        "WRONG_IDEA" -> "思路错误"
        "CARELESS" -> "粗心大意"
        "UNDEFINED_CONCEPT" -> "概念模糊"
        "NO_ANSWER" -> "不会答"
        "NO_MASTER" -> "知识点未掌握"
        else -> "未填写"
    }

    /**
     * 年级
     * @return String
     */
    fun gradeStr() = when (grade) {
        // Grades are whole school years numbered in sequence. Values 1 to 6 are the six
        // primary-school years.
        1 -> "小学一年级"
        2 -> "小学二年级"
        3 -> "小学三年级"
        4 -> "小学四年级"
        5 -> "小学五年级"
        6 -> "小学六年级"
        // Numbering continues from primary school, so 7 to 9 stand for the three junior
        // middle-school years.
        7 -> "初中一年级"
        8 -> "初中二年级"
        9 -> "初中三年级"
        // Values 10 to 12 are the three senior high-school years. Any number outside 1–12,
        // including 0, goes to the else branch and yields an empty string.
        10 -> "高中一年级"
        11 -> "高中二年级"
        12 -> "高中三年级"
        else -> ""
    }

    // The APK address is the shared base prefix followed directly by fileKey. No separator is
    // added, so the key must carry any path it needs. A null fileKey is joined as the literal text
    // "null", because Kotlin's String.plus accepts a nullable argument.
    fun getApkUrl() = Constant.BASE_IMAGE_URL + fileKey // APK 的下载地址

    /**
     * 套餐 流程 背景色
     */
    fun comboFlowBackgroundDrawable(): Int {
        // The checks run in order and the first match returns. Status 15 or 17 gives the red
        // background whatever comboCode holds, so a TRIAL combo with status 15 is still red.
        if (comboStatus == 15 || comboStatus == 17) {
            // This return lies ahead of both TRIAL checks. Moving those checks above it would
            // change the result for TRIAL combos with status 15 or 17.
            return R.drawable.icon_combo_red
        }
        // Only a TRIAL combo with status -1 gets this background. A combo with another code and
        // status -1 matches none of the checks and falls through to green.
        if (comboCode == "TRIAL" && comboStatus == -1) { //试听套餐
            // The background is picked for the TRIAL and -1 case only. No other pairing of
            // comboCode and comboStatus reaches this line.
            return R.drawable.vip_unbind_bg
        }
        // A TRIAL combo with status 10 shows yellow. A non-TRIAL combo with status 10 is green,
        // because the yellow case also requires comboCode to equal "TRIAL".
        if (comboCode == "TRIAL" && comboStatus == 10) { //试听套餐
            // The yellow resource is reached only when comboCode equals "TRIAL" and comboStatus
            // equals 10. The comparison is exact and case-sensitive.
            return R.drawable.icon_combo_yellow
        }
        // This is the default for every remaining case. It covers any other status number, a null
        // comboCode, and the zero that an unset Int comboStatus holds, so the method always
        // returns a resource id.
        return R.drawable.icon_combo_green
    }

    /**
     * 图片的完整地址
     */
    fun getImageKeyUrl(): String {
        // The same prefixing is used as in getApkUrl, with no separator added between prefix and
        // key. A null imageKey is therefore joined as the text "null" rather than producing a null
        // or empty result.
        return Constant.BASE_IMAGE_URL + imageKey // 图片地址
    }

}
