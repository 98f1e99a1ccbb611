/*
 * Declares the HTTP endpoints the app calls, as Retrofit interface methods. Each method only
 * describes a request: Retrofit builds it from the annotations, and the method returns an RxJava
 * Observable of HttpResult, which sends the request only once it is subscribed. Paths have no
 * leading slash, so each one resolves under the base URL of the Retrofit instance, whatever its
 * first segment is (api/, problem/, ctq/, comment/ and others). Null @Query arguments are left out
 * of the URL, while a null @Path or @Body value makes Retrofit throw before anything is sent.
 * Several endpoints are reached by more than one method, differing only in parameters or response
 * type.
 */
package com.selreto.student.api

import com.galnelin.base.http.bean.City
import com.galnelin.base.http.bean.CommentParam
import com.galnelin.base.utils.UserUtil
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Methods that share a path: api/user/profile/phone is used by three methods, auth/phone,
 * addProblem, getProblemHomePage and getComboItemByCategoryAndType by two each, and
 * calcNextSettleDate and subjectCodeTree are Kotlin overloads. Changing the parameters of one
 * leaves the others as they are.
 */
interface ApiService {
    //获取手机验证码
    @GET("auth/validateCode/send")
    fun getPhoneCode(@Query("phone") mobile: String?): Observable<HttpResult<CommonParseBean>>

    //手机验证码登录
    @POST("auth/phone")
    fun authPhone(@Body param: LoginParam): Observable<HttpResult<CommonParseBean>>

    //手机验证码登录
    @POST("auth/phone")
    fun authPhone2(@Body param: LoginParam2): Observable<HttpResult<CommonParseBean>>

    //手机验证码注册: the password goes in the form body, not in the URL
    @FormUrlEncoded
    @POST("user/login/{mobile}")
    fun loginAndRegister(
        @Path("mobile") mobile: String?,
        @Field("password") password: String?,
        @Query("code") code: String?
    ): Observable<HttpResult<CommonParseBean>>

    /**
     * Sends the CityCodeBean serialized as the request body. The Kotlin type is non-null, so a
     * bean must always be passed.
     */
    @POST("api/user/profile/cityCode")
    fun cityCode(@Body params: CityCodeBean): Observable<HttpResult<CommonParseBean>>

    //编辑修改用户
    @POST("api/user/profile/phone")
    fun modifyUserInfo(@Query("phone") phone: String?, @QueryMap params: @JvmSuppressWildcards Map<String, Any?>): Observable<HttpResult<CommonParseBean>>

    /**
     * Posts to the same profile/phone path as modifyUserInfo and modifyUserHeadPic, but sends each
     * field as its own query parameter. The villageName argument is sent under the realName key.
     * Null arguments are dropped, so passing only phone and grade = 3 yields ?phone=…&grade=3, and
     * the other fields are absent from the request rather than sent empty.
     */
    @POST("api/user/profile/phone")
    fun cityCode2(
        @Query("phone") phone: String?,
        @Query("grade") grade: Int?,
        @Query("sex") sex: String?,
        @Query("realName") villageName: String?,
        @Query("longitude") longitude: Double?,
        @Query("latitude") latitude: Double?,
        @Query("cityCode") cityCode: String?
    ): Observable<HttpResult<CommonParseBean>>

    //打印字典数据
    @GET("api/dict/dictionarys")
    fun dictionarys(): Observable<HttpResult<MutableList<CommonParseBean>>>

    //查询学校以及城市
    @GET("api/school/findListByLikeSchoolName")
    fun findListByLikeSchoolName(@Query("limit") limit: Int = 10, @Query("schoolName") schoolName: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

    //查询可见学科
    @GET("api/problem/subject/searchSubjectDTOByParentId")
    fun searchSubjectDTOByParentId(@Query("parentId") parentId: String?, @Query("bizType") bizType: String? = "PROBLEM", @Query("flag") flag: Int = 1): Observable<HttpResult<MutableList<SubjectBean>>>

    //新增学科
    @POST("api/problem/subject/addSubject")
    fun addSubject(
        @Query("parentId") parentId: String?,
        @Query("subjectIcon") subjectIcon: String?,
        @Query("subjectName") subjectName: String?
    ): Observable<HttpResult<String>>

    //修改学科
    @PUT("api/problem/subject/updateSubject")
    fun updateSubject(
        @Query("subjectId") subjectId: String?,
        @Query("subjectIcon") subjectIcon: String?,
        @Query("subjectName") subjectName: String?
    ): Observable<HttpResult<Boolean>>

    //删除学科
    @DELETE("api/problem/subject/deleteSubject/{subjectId}")
    fun deleteSubject(@Path("subjectId") subjectId: String?): Observable<HttpResult<Boolean>>

    //新增提问
    @POST("api/problem/addProblem/{parentId}")
    fun addProblem(
        @Path("parentId") parentId: String?,
        @Query("orgProblemId") orgProblemId: String?,
        @Query("fileKey") fileKey: String?
    ): Observable<HttpResult<String>>

    //新增提问 2
    @POST("api/problem/addProblem/{parentId}")
    fun addProblemFromStudent(
        @Path("parentId") parentId: String?,
        @Query("fileKey") fileKey: String?
    ): Observable<HttpResult<String>>

    /**
     * Takes no arguments, so the response depends only on the server and on what the HTTP client
     * adds to every request. The caller must read the returned CommonParseBean itself; the path
     * name differs from the method name.
     */
    @GET("api/problem/getOssfsToken4Imitate")
    fun getUploadPicToken(): Observable<HttpResult<CommonParseBean>>

    /**
     * Returns a list of City from the shared base library. If likeName is null, the likeName
     * parameter is omitted entirely rather than sent empty.
     */
    @GET("api/city/searchCity")
    fun searchCity(@Query("likeName") likeName: String?): Observable<HttpResult<MutableList<City>>>

    //查询学生问题列表
    @GET("api/problem/getProblemHomePage/{parentId}")
    fun getProblemHomePage(
        @Path("parentId") parentId: String?,
        @Query("subjectId") subjectId: String?,
        @Query("pageNow") pageNow: Int,
        @Query("pageSize") pageSize: Int,
        @Query("grade") grade: String?,
        @Query("beginDate") beginDate: String?,
        @Query("endDate") endDate: String?,
        @Query("masteryList") masteryList: String?,
        @Query("difficultyList") difficultyList: String?,
        @Query("wrongCause") wrongCause: String?,
        @Query("remark") remark: String?,
        @Query("knowledgeIdList") knowledgeIdList: String?,
    ): Observable<HttpResult<CommonParseBean>>

    //查询学生问题列表 筛选
    @GET("api/problem/getProblemHomePage/{parentId}")
    fun getProblemHomePageFilter(
        @Path("parentId") parentId: String?,
        @Query("subjectId") subjectId: String?,
        @Query("pageNow") pageNow: Int,
        @Query("pageSize") pageSize: Int,
        @Query("grade") grade: String?,
        @Query("beginDate") beginDate: String?,
        @Query("endDate") endDate: String?,
        @Query("masteryList") masteryList: String?,
        @Query("difficultyList") difficultyList: String?,
        @Query("wrongCause") wrongCause: String?,
        @Query("remark") remark: String?,
        @Query("knowledgeIdList") knowledgeIdList: String?,
    ): Observable<HttpResult<CommonParseBean>>

    //分页查询问题
    @POST("problem/searchProblemPage")
    fun searchProblemPage(@Body bean: SearchProblemPageParam?): Observable<HttpResult<FeedbackDetailBean>>

    //获取问题详情
    @GET("api/problem/getProblemById/{problemId}")
    fun getProblemById(@Path("problemId") problemId: String?): Observable<HttpResult<FeedbackDetailBean>>

    //获取问题最新详情
    @GET("api/problem/getProblemNewestById/{id}")
    fun getProblemNewestById(@Path("id") id: String?): Observable<HttpResult<CommonParseBean>>

    //获取问题评论
    @GET("api/problem/comment/getProblemComment")
    fun getProblemComment(
        @Query("parentId") parentId: String?,
        @Query("problemId") problemId: String?,
        @Query("pageNow") pageNow: Int,
        @Query("pageSize") pageSize: Int,
    ): Observable<HttpResult<FeedbackDetailBean>>

    //删除问题评论
    @DELETE("api/problem/comment/{securityId}")
    fun deleteProblemComment(@Path("securityId") securityId: String?): Observable<HttpResult<String>>

    //修改头像
    @POST("api/user/profile/phone")
    fun modifyUserHeadPic(@Query("phone") phone: String?, @Query("imageKey") imageKey: String?): Observable<HttpResult<CommonParseBean>>

    /**
     * A GET whose only input is the parentId path segment; a null parentId throws before the
     * request. The result comes back as a plain String in HttpResult.
     */
    @GET("api/problem/parentBindDerver/{parentId}")
    fun parentBindDerver(@Path("parentId") parentId: String?): Observable<HttpResult<String>>

    //绑定班主任
    @POST("api/apply/parent/bindHeadmaster")
    fun parentBindHeadmaster(@Query("parentId") parentId: String?, @Query("handler") handler: String?): Observable<HttpResult<String>>

    //绑定设备
    @POST("problem/device/bindParentDeviceNew")
    fun bindParentDevice(@Body bean: BindDeviceParam): Observable<HttpResult<CommonParseBean>>

    /**
     * Posts the QRCodeBean as the JSON body to a ctq/ path outside the api/ prefix. Because the
     * parameter is non-null, the body is always present.
     */
    @POST("ctq/getQRDeviceInfo")
    fun getQRDeviceInfo(@Body bean: QRCodeBean): Observable<HttpResult<CommonParseBean>>

    //计算到期时间
    @GET("problem/device/combo/calcNextSettleDate")
    fun calcNextSettleDate(@Query("parentId") parentId: String?): Observable<HttpResult<Long>>

    //判断订单到期时间
    @GET("problem/device/combo/calcNextSettleDate")
    fun calcNextSettleDate(
        @Query("comboCategory") comboCategory: String?,
        @Query("parentId") parentId: String?
    ): Observable<HttpResult<CommonParseBean>>

    //删除问题
    @PUT("api/problem/deleteProById")
    fun deleteProById(@Query("parentId") parentId: String?, @Query("ids") ids: String?): Observable<HttpResult<Boolean>>

    //修改问题分类
    @PUT("api/problem/classifyProblem")
    fun classifyProblem(
        @Query("parentId") parentId: String?,
        @Query("id") id: String?,
        @Query("subjectId") subjectId: String?,
        @Query("grade") grade: String?,
        @Query("mastery") mastery: String?,
        @Query("wrongCause") wrongCause: String?,
        @Query("questionNum") questionNum: String?,
        @Query("wrongNum") wrongNum: String?,
        @Query("remark") remark: String?,
        @Query("difficulty") difficulty: Int = 0,
        @Query("knowledgeIds") knowledgeIds: String? = ""
    ): Observable<HttpResult<String>>

    //修改题库配置
    @PUT("api/problem/operateQuestionBankConfig/{id}")
    fun operateQuestionBankConfig(
        @Path("id") id: String?,
        @Query("operateType") operateType: Int,
        @Query("updateValue") updateValue: Int
    ): Observable<HttpResult<Boolean>>

    //班主任详细信息
    @GET("api/user/headmasters/getHeadmaster/{hmId}")
    fun getHeadmasterInfo(@Path("hmId") hmId: String?): Observable<HttpResult<CommonParseBean>>

    //班主任列表
    @GET("api/user/headmasters/headmasters")
    fun userHeadmasters(
        @Query("likeName") likeName: String?,
        @Query("cityCode") cityCode: String?,
        @Query("longitude") longitude: String?,
        @Query("latitude") latitude: String?,
        @Query("pageNow") pageNow: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<HttpResult<CommonParseBean>>

    //教师列表
    @POST("api/user/headmasters/searchTeachersByHmId")
    fun searchTeachersByHmId(@Body bean: SearchTeachersByHmId?): Observable<HttpResult<CommonParseBean>>

    //删除提问历史
    @DELETE("api/problem/deleteProblemExp")
    fun deleteProblemExp(@Query("expId") expId: String?): Observable<HttpResult<Boolean>>

    /**
     * Keys ending in [] are sent once per list element. For example, masteryList = ["1", "2"]
     * gives masteryList[]=1&masteryList[]=2. wrongCause has no brackets, so it repeats as
     * wrongCause=…&wrongCause=…. The server reads both forms under the exact key given. A null
     * list omits its key, and null elements inside a list are skipped.
     */
    @GET("api/problem/queryProblemExp")
    fun queryProblemExp(
        @Query("parentId") parentId: String?,
        @Query("pageNow") pageNow: Int,
        @Query("pageSize") pageSize: Int,
        @Query("subjectId") subjectId: String?,
        @Query("userRealId") userRealId: String?,
        @Query("userType") userType: String?,
        @Query("grade") grade: String?,
        @Query("beginTime") beginTime: String?,
        @Query("endTime") endTime: String?,
        @Query("masteryList[]") masteryList: List<String>?,
        @Query("difficultyList[]") difficultyList: List<String>?,
        @Query("wrongCause") wrongCause: List<String>?,
        @Query("remark") remark: String?,
        @Query("knowledgeIdList[]") knowledgeIdList: List<String>?,
        @Query("keyword") keyword: String?
    ): Observable<HttpResult<CommonParseBean>>


    @POST("api/problem/comment/problemCommentText")
    fun problemCommentText(@Body param: ProblemCommentParam?): Observable<HttpResult<String>>

    //查询提问详情
    @GET("api/problem/searchProblemListPicByExpId")
    fun searchProblemListPicByExpId(@Query("expId") expId: String?, @Query("order") order: String?): Observable<HttpResult<CommonParseBean>>

    //提问图片生成  问题合并
    @POST("api/problem/problemExp")
    fun problemExp(
        @Query("expName") expName: String?,
        @Query("subjectId") subjectId: String?,
        @Query("subjectValue") subjectValue: String?,
        @Query("qrCodeFlag") qrCodeFlag: String?,
        @Query("parentId") parentId: String?,
        @Query("problemPicIds") problemPicIds: List<String>?,
        @Query("grade") grade: String?,
        @Query("beginDate") beginDate: String?,
        @Query("endDate") endDate: String?,
        @Query("masteryList") masteryList: List<String>?,
        @Query("difficultyList") difficultyList: List<String>?,
        @Query("wrongCause") wrongCause: List<String>?,
        @Query("remark") remark: String?,
        @Query("knowledgeIdList") knowledgeIdList: List<String>?,
        @Query("problemIdList") problemIdList: List<String>?
    ): Observable<HttpResult<CommonParseBean>>

    //查询提前生成状态
    @GET("api/problem/searchProblemExpStatus")
    fun searchProblemExpStatus(@Query("expIds") expIds: String?): Observable<HttpResult<MutableList<CommonParseBean>>>


    //新增答疑语音
    @POST("api/problem/comment/problemCommentVoice")
    fun problemCommentVoice(
        @Query("problemId") problemId: String?,
        @Query("duration") duration: String?,
        @Query("parentId") parentId: String?,
        @Query("voiceFileName") voiceFileName: String?
    ): Observable<HttpResult<Boolean>>

    //新增答疑照片
    @POST("api/problem/comment/problemCommentPhoto")
    fun problemCommentPhoto(
        @Query("problemId") problemId: String?,
        @Query("fileKeys") fileKeys: String?,
        @Query("parentId") parentId: String?
    ): Observable<HttpResult<String>>

    //取消申请
    @PUT("api/apply/cancel/{hmId}")
    fun applyCancel(@Path("hmId") hmId: String?): Observable<HttpResult<String>>

    //获取申请记录
    @POST("api/apply/newest")
    fun applyNewest(@Query("applyUserId") applyUserId: String?, @Query("applyType") applyType: String?): Observable<HttpResult<CommonParseBean>>

    /**
     * Both filters are optional query parameters: a null comboCategory or parentId is left out of
     * the URL, and the response is a list of generic CommonParseBean items.
     */
    @GET("problem/device/combo/getParentDeviceComboList")
    fun getParentDeviceComboList(@Query("comboCategory") comboCategory: String?, @Query("parentId") parentId: String?): Observable<HttpResult<MutableList<CommonParseBean>>>


    //其他产品
    @GET("api/device/other/items")
    fun otherItems(): Observable<HttpResult<MutableList<CommonParseBean>>>

    //获取地址列表
    @GET("api/device/delivery/address/list")
    fun addressList(@Query("parentId") parentId: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

    /**
     * Posts the AddressParam as the body. Retrofit throws on a null body even though the Kotlin
     * type allows null. The server's reply is returned as a String.
     */
    @POST("api/device/delivery/address")
    fun deliveryAddress(@Body param: AddressParam?): Observable<HttpResult<String>>

    /**
     * Deletes by the id in the path, so the id must be non-null or the call fails before sending.
     */
    @DELETE("api/device/delivery/address/{id}")
    fun deleteAddress(@Path("id") id: String?): Observable<HttpResult<String>>


    /**
     * A sibling of addressList under the same delivery/address prefix. It returns a single
     * CommonParseBean instead of a list, and it is filtered only by parentId.
     */
    @GET("api/device/delivery/address/first")
    fun addressFirst(@Query("parentId") parentId: String?): Observable<HttpResult<CommonParseBean>>

    //生成订单
    @POST("api/device/order/createTradeOrder")
    fun createTradeOrder(@Body param: TradeOrderParam): Observable<HttpResult<CommonParseBean>>

    //更换手机号
    @PATCH("api/user/profile/bindPhone")
    fun bindPhone(
        @Query("oldPhone") oldPhone: String?,
        @Query("phone") phone: String?,
        @Query("verifyCode") verifyCode: String?
    ): Observable<HttpResult<CommonParseBean>>

    /**
     * userType defaults to "S" when the caller leaves it out. Kotlin fills in the default at the
     * call site, so the request carries userType=S unless another value, or an explicit null, is
     * passed.
     */
    @GET("api/user/auth/writenOff")
    fun authWritenOff(@Query("phone") phone: String?, @Query("userType") userType: String? = "S"): Observable<HttpResult<Boolean>>

    //积分详情
    @GET("api/problem/point/{parentId}")
    fun problemPoint(@Path("parentId") parentId: String?): Observable<HttpResult<CommonParseBean>>


    //积分规则
    @GET("api/problem/point/rules")
    fun pointRules(): Observable<HttpResult<MutableList<CommonParseBean>>>

    //积分明细
    @GET("api/problem/point/details")
    fun pointDetails(@Query("pageSize") pageSize: Int, @Query("pageNow") pageNow: Int, @Query("parentId") parentId: String?): Observable<HttpResult<CommonParseBean>>


    //获取教师信息
    @GET("api/user/teachers/{id}")
    fun teacherDetail(@Path("id") id: String?): Observable<HttpResult<CommonParseBean>>

    //获取教师其他信息
    @GET("api/user/teachers/otherInfo/{id}")
    fun teachersOtherInfo(@Path("id") id: String?): Observable<HttpResult<CommonParseBean>>

    //老师课程
    @GET("api/business/course/teacherCourse/{id}")
    fun teacherCourse(@Path("id") id: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

    //课程价格
    @GET("api/business/course/getCoursePrice/{id}")
    fun getCoursePrice(@Path("id") id: String?): Observable<HttpResult<Double>>

    //绑定教师评分
    @POST("comment/evaluateComment2")
    fun evaluateComment(@Body params: CommentParam): Observable<HttpResult<Int>>

    //查询提问科目数据
    @POST("api/problem/subject/searchCountBySubjects")
    fun searchCountBySubjects(@Body param: SearchCountBySubjectsParam): Observable<HttpResult<CommonParseBean>>

    //获取知识点
    @GET("api/knowledgePoint/search/subjectCode/tree")
    fun subjectCodeTree(
        @Query("subjectCode") subjectCode: String?,
        @Query("cityCode") cityCode: String?,
        @Query("grade") grade: String?,
        @Query("likeName") likeName: String?
    ): Observable<HttpResult<MutableList<KnowledgePointParseBean1>>>

    //添加知识点
    @GET("api/knowledgePoint/search/subjectCode/tree")
    fun subjectCodeTree(
        @Query("ids") ids: String?,
        @Query("subjectCode") subjectCode: String?
    ): Observable<HttpResult<MutableList<FeedbackDetailBean.KnowledgePointParseBean1>>>

    /**
     * parentId is a Long here, unlike the String ids used elsewhere. registerFlag defaults to true
     * and is sent as registerFlag=true. openId defaults to a fixed literal string, and that
     * literal is sent unless the caller passes a value or null.
     */
    @POST("ctqInner/bindCtq")
    fun bindCtq(
        @Query("parentId") parentId: Long?,
        @Query("derver") derver: String?,
        @Query("registerFlag") registerFlag: Boolean = true,
        @Query("openId") openId: String? = "YOUR_WECHAT_APP_ID"
    ): Observable<HttpResult<CommonParseBean>>

    /**
     * Uses POST with only a query parameter and no body. A null parentId sends the request without
     * a parentId at all.
     */
    @POST("api/problem/unbindCtq")
    fun unbindCtq(@Query("parentId") parentId: String?): Observable<HttpResult<String>>

    //修改图片
    @POST("api/problem/updateFileKey/{problemId}")
    fun updateFileKey(@Path("problemId") problemId: String?, @Body param: UpdateFileKeyParam): Observable<HttpResult<String>>

    /**
     * userType defaults to "P", and the count is returned as a bare Int inside HttpResult.
     */
    @GET("api/shell/searchDynamicCount")
    fun searchDynamicCount(
        @Query("realUserId") realUserId: String?,
        @Query("userType") userType: String? = "P"
    ): Observable<HttpResult<Int>>

    /**
     * userType has a default but comes before the required paging parameters. A Kotlin caller who
     * wants the default must therefore pass pageNow and pageSize by name, e.g.
     * searchDynamicList(id, pageNow = 1, pageSize = 20).
     */
    @GET("api/shell/searchDynamicList")
    fun searchDynamicList(
        @Query("realUserId") realUserId: String?,
        @Query("userType") userType: String? = "P",
        @Query("pageNow") pageNow: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<HttpResult<CommonParseBean>>

    /**
     * Uses the problem/combo/ path without the api/ prefix, unlike the recharge calls below, so it
     * resolves to a different URL tree under the base URL.
     */
    @GET("problem/combo/getComboByCode")
    fun getComboByCode(@Query("comboCode") comboCode: String?): Observable<HttpResult<CommonParseBean>>

    /**
     * comboSkuId is sent under the key comboItemSkuId. totalAmount is an Int, and a null amount is
     * dropped from the URL. paySource defaults to "PARENT_APP".
     */
    @POST("api/problem/combo/comboRecharge")
    fun comboRecharge(
        @Query("comboItemSkuId") comboSkuId: String?,
        @Query("totalAmount") totalAmount: Int?,
        @Query("paySource") paySource: String? = "PARENT_APP"
    ): Observable<HttpResult<CommonParseBean>>

    /**
     * Takes the same three parameters and defaults as comboRecharge and differs only in its path,
     * so changes to the parameters should be made in both methods.
     */
    @POST("api/problem/combo/capacityRecharge")
    fun capacityRecharge(
        @Query("comboItemSkuId") comboSkuId: String?,
        @Query("totalAmount") totalAmount: Int?,
        @Query("paySource") paySource: String? = "PARENT_APP"
    ): Observable<HttpResult<CommonParseBean>>

    /**
     * Sends exactly the same request as getComboItemByCategoryAndType2; the two differ only in how
     * the response list is parsed, here as generic CommonParseBean.
     */
    @GET("problem/combo/getComboItemByCategoryAndType")
    fun getComboItemByCategoryAndType(
        @Query("comboCategory") comboCategory: String?,
        @Query("comboType") comboType: String?
    ): Observable<HttpResult<MutableList<CommonParseBean>>>

    /**
     * Same request as the method above, but the converter parses each list element into
     * VipItemTypeBean instead of CommonParseBean.
     */
    @GET("problem/combo/getComboItemByCategoryAndType")
    fun getComboItemByCategoryAndType2(
        @Query("comboCategory") comboCategory: String?,
        @Query("comboType") comboType: String?
    ): Observable<HttpResult<MutableList<VipItemTypeBean>>>

    /**
     * Takes no parameters, so every call sends an identical request.
     */
    @GET("problem/combo/getComboInfo4Basic")
    fun getComboInfo4Basic(): Observable<HttpResult<CommonParseBean>>

    /**
     * appCode defaults to "STUDENT_ANDROID", so a call with no arguments asks for the latest
     * version under that code.
     */
    @GET("api/app/version/last")
    fun versionLast(@Query("appCode") appCode: String? = "STUDENT_ANDROID"): Observable<HttpResult<CommonParseBean>>

    /**
     * The parentId is a path segment here, so it must be non-null, unlike the query-based parentId
     * filters elsewhere.
     */
    @GET("problem/device/combo/getParentComboNotifyList/{parentId}")
    fun getParentComboNotifyList(@Path("parentId") parentId: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

    /**
     * The page number is sent as pageNo, not the pageNow used by the other paged endpoints, so
     * callers must not reuse a shared paging map for this call.
     */
    @GET("problem/comboRecharge/getParentComboOrderList")
    fun getParentComboOrderList(
        @Query("parentId") parentId: String?,
        @Query("comboCode") comboCode: String?,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<HttpResult<CommonParseBean>>

    /**
     * userType defaults to "H" but is the first parameter, so to keep the default a caller must
     * name the second one, e.g. getHmQrCode(userId = id).
     */
    @GET("api/wxshare/getQrCode")
    fun getHmQrCode(@Query("userType") userType: String? = "H", @Query("userId") userId: String?): Observable<HttpResult<CommonParseBean>>

    /**
     * 获取用户关联家长信息
     */
    @GET("api/user/students/{studentId}")
    fun userParents(@Path("studentId") studentId: String?): Observable<HttpResult<CommonParseBean>>

    /**
     * The default is a Kotlin expression evaluated on each call, so UserUtil.getSecurityId() is
     * read at call time rather than once. A null result sends the request without studentId.
     */
    @GET("api/user/students/getStudentQRCode")
    fun getStudentQRCode(@Query("studentId") studentId: String? = UserUtil.getSecurityId()): Observable<HttpResult<CommonParseBean>>

}
