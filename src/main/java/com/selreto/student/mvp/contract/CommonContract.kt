/*
 * Declares the client side of many server operations as three nested MVP interfaces. Model methods
 * return an RxJava Observable of HttpResult wrapping a typed payload. Presenter methods take the
 * same kind of arguments but return nothing, so results have to come back through View callbacks.
 * For most operations, a Model and Presenter method share a name, and the View callback adds
 * Listener or Callback and takes the Model payload as a nullable argument. The contract itself
 * holds no state and fixes no order of calls.
 */
package com.selreto.student.mvp.contract

import com.selreto.student.api.AddressParam
import com.selreto.student.api.BindDeviceParam
import com.selreto.student.api.CityCodeBean
import com.selreto.student.api.CommentVoiceParam
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.FeedbackDetailBean
import com.selreto.student.api.HttpResult
import com.selreto.student.api.KnowledgePointParseBean1
import com.selreto.student.api.LoginParam
import com.selreto.student.api.LoginParam2
import com.selreto.student.api.ProblemCommentParam
import com.selreto.student.api.QRCodeBean
import com.selreto.student.api.SearchCountBySubjectsParam
import com.selreto.student.api.SearchProblemPageParam
import com.selreto.student.api.SearchTeachersByHmId
import com.selreto.student.api.SubjectBean
import com.selreto.student.api.TradeOrderParam
import com.selreto.student.api.VipItemTypeBean
import com.selreto.student.api.problemExpParam
import com.galnelin.base.http.bean.City
import com.galnelin.base.http.bean.CommentParam
import com.galnelin.base.mvp.contract.IView
import com.galnelin.base.mvp.module.IModel
import com.galnelin.base.mvp.presenter.IPresenter
import io.reactivex.Observable

/**
 * Only a namespace: implementers refer to the nested types as CommonContract.View,
 * CommonContract.Presenter and CommonContract.Model.
 */
interface CommonContract {

    /**
     * Implemented by the screen. Every callback argument is nullable, so an implementation must
     * handle a null payload even where the Model type is a plain Int, Long, Double or Boolean.
     */
    interface View : IView {

        // 当前版本并提示更新
        fun versionLastListener(bean: CommonParseBean?)

        /**
         * Keeps the MutableList type of Model.pointRules, so the receiver may modify the list it
         * is given.
         */
        fun pointRulesListener(beans: MutableList<CommonParseBean>?)

        /**
         * Takes a single bean for the paged pointDetails request, the same type Model.pointDetails
         * wraps.
         */
        fun pointDetailsListener(bean: CommonParseBean?)

        // app展示数据字典类
        fun dictionarysListener(bean: List<CommonParseBean>?)

        //签到获取积分
        fun problemPointListener(bean: CommonParseBean?)

        // 向家长推送新的错题解析通知
        fun problemExpListener(bean: CommonParseBean?)

        /**
         * Single bean for the filtered, paged queryProblemExp request, typed like
         * Model.queryProblemExp.
         */
        fun queryProblemExpListener(bean: CommonParseBean?)

        // 删除错题解析汇总信息
        fun deleteProblemExpListener(jsonObj: Boolean?)

        // 新增或编辑科目信息(家长版)
        fun addSubjectListener(str: String?)

        // 删除科目信息(家长版)
        fun deleteSubjectListener(jsonObj: Boolean?)

        // 新增或编辑科目信息(家长版)
        fun updateSubjectListener(jsonObj: Boolean?)

        // 查询科目信息
        fun searchSubjectDTOByParentIdListener(beans: MutableList<SubjectBean>?)

        // 新增或更新错题
        fun addProblemListener(jsonObj: String?)

        // 新增错题_from_学生
        fun addProblemFromStudentListener(bean: String?)

        // 分类错题
        fun classifyProblemListener(jsonObj: String?)

        // 更新文件
        fun updateFileKeyListener(jsonObj: String?)

        // 根据id获取错题
        fun getProblemByIdListener(bean: FeedbackDetailBean?)

        // 删除错题
        fun deleteProByIdListener(bean: Boolean?)

        // 最新错题一条
        fun getProblemNewestByIdListener(bean: CommonParseBean?)

        // 获取错题的点赞评论列表
        fun getProblemCommentListener(bean: FeedbackDetailBean?)

        // 新增点赞评论文字
        fun problemCommentTextListener(jsonObj: String?)

        // 新增点赞评论图片
        fun problemCommentPhotoListener(jsonObj: String?)

        // 涂鸦评论
        fun problemCommentVoiceListener(bean: Boolean?)

        // 点赞评论
        fun evaluateCommentListener(jsonObj: Int?)

        // 删除点赞评论
        fun deleteProblemCommentListener(jsonObj: String?)

        // 查询错题首页列表
        fun getProblemHomePageListener(bean: CommonParseBean?)

        // 查询错题首页筛选列表
        fun getProblemHomePageFilterListener(beans: CommonParseBean?)

        // 知识点树结构查询
        fun subjectCodeTreeListener(beans: MutableList<KnowledgePointParseBean1>?)

        // 知识点树结构具体
        fun subjectCodeTreeDetailListener(beans: MutableList<FeedbackDetailBean.KnowledgePointParseBean1>?)

        // 更新状态为手动举一反三
        fun operateQuestionBankConfigListener(bean: Boolean?)

        // 最新的最新的人气讲师动态信息(问答)
        fun applyNewestListener(bean: CommonParseBean?)

        // 查询 检查用户是否有过申请解绑记录
        fun applyCancelListener(bean: String?)

        // 查询推荐讲师列表
        fun searchTeachersByHmIdListListener(bean: CommonParseBean?)

        // 个性的introduction接口
        fun teachersOtherInfoListener(bean: CommonParseBean?)

        /**
         * Takes the same bean type as comboRechargeListener, matching Model.capacityRecharge and
         * Model.comboRecharge, so the two results cannot be told apart by argument type alone.
         */
        fun capacityRechargeListener(bean: CommonParseBean?)

        /**
         * Receives the comboRecharge result; its arguments have the same shape as those of
         * capacityRecharge.
         */
        fun comboRechargeListener(bean: CommonParseBean?)

        /**
         * Result of getComboInfo4Basic, which takes no arguments.
         */
        fun getComboInfo4BasicListener(bean: CommonParseBean?)

        /**
         * Result of getComboByCode for one combo code.
         */
        fun getComboByCodeListener(bean: CommonParseBean?)

        /**
         * No callback carries the name parentBindDerver; this one takes a String, the same type
         * that Model.parentBindDerver wraps.
         */
        fun parentBindDeviceListener(status: String?)

        /**
         * Result of getHmQrCode for one userHmId.
         */
        fun getHmQrCodeListener(bean: CommonParseBean?)

        /**
         * Single bean for the paged userHeadmasters query filtered by name, city and coordinates.
         */
        fun userHeadmastersListener(bean: CommonParseBean?)

        /**
         * 搜索城市
         */
        fun searchCityListener(beans: MutableList<City>?)

        /**
         * Has the same MutableList<City> argument as searchCityListener, yet only one searchCity
         * request exists; the Presenter implementation decides which callback gets its result.
         */
        fun searchCityCallbackListener(beans: MutableList<City>?)

        /**
         * 拼装城市代码编码
         */
        fun cityCodeCallbackListener(bean: CommonParseBean?)

        /**
         * 提交报名信息
         */
        fun createTradeOrderListener(bean: CommonParseBean?)

        /**
         * Keeps the MutableList type that Model.findListByLikeSchoolName wraps.
         */
        fun findListByLikeSchoolNameListener(beans: MutableList<CommonParseBean>?)

        /**
         * Declared as a read-only List, while Model.getComboItemByCategoryAndType yields a
         * MutableList; passing the MutableList here is allowed because it is a List.
         */
        fun getComboItemByCategoryAndTypeListener(beans: List<CommonParseBean>?)

        /**
         * Gets the String payload of deliveryAddress, not an address bean.
         */
        fun deliveryAddressListener(bean: String?)

        /**
         * Read-only List form of the MutableList from Model.addressList.
         */
        fun addressListListener(beans: List<CommonParseBean>?)

        /**
         * Single bean from addressFirst, which takes the same parentId as addressList.
         */
        fun addressFirstListListener(bean: CommonParseBean?)

        /**
         * Result of getHeadmasterInfo for one hmId.
         */
        fun getHeadmasterInfoListener(bean: CommonParseBean?)

        /**
         * String payload of parentBindHeadmaster.
         */
        fun parentBindHeadmasterListener(bean: String?)

        /**
         * Result of getStudentQRCode, which takes no arguments.
         */
        fun getStudentQRCodeListener(bean: CommonParseBean?)

        /**
         * Result of teacherDetail for one id.
         */
        fun teacherDetailListener(bean: CommonParseBean?)

        /**
         * 删除地址
         */
        fun deleteAddressListener(bean: String?)

        /**
         * 上传图片认证
         */
        fun getUploadPicTokenListener(bean: CommonParseBean?)

        /**
         * Bean from modifyUserHeadPic, requested with a phone and an imageKey.
         */
        fun modifyUserHeadPicListener(bean: CommonParseBean?)

        /**
         * Read-only List form of the notify list that Model.getParentComboNotifyList returns as a
         * MutableList.
         */
        fun getParentComboNotifyListListener(bean: List<CommonParseBean>?)

        /**
         * Single bean for the paged order query, unlike the notify callback above, which takes a
         * list.
         */
        fun getParentComboOrderListListener(bean: CommonParseBean?)

        /**
         * Keeps the MutableList type of Model.getParentDeviceComboList.
         */
        fun getParentDeviceComboListListener(beans: MutableList<CommonParseBean>?)

        /**
         * Nullable Double; Kotlin allows no arithmetic on it until null is ruled out.
         */
        fun getCoursePriceListener(bean: Double?)

        /**
         * Result of getQRDeviceInfo for one QRCodeBean request.
         */
        fun getQRDeviceInfoListener(bean: CommonParseBean?)

        /**
         * String payload of unbindCtq.
         */
        fun unbindCtqListener(jsonObj: String?)

        /**
         * Overloaded with the next callback. This one carries the Long from
         * calcNextSettleDate(parentId), and the other carries the bean from
         * calcNextSettleDate(comboCategory, parentId). A bare null argument matches both overloads
         * and does not compile, so pass a typed value.
         */
        fun calcNextSettleDateListener(bean: Long?)

        /**
         * Receives the bean result of the two-argument calcNextSettleDate.
         */
        fun calcNextSettleDateListener(bean: CommonParseBean?)

        /**
         * Read-only List form of the MutableList from Model.searchProblemExpStatus.
         */
        fun searchProblemExpStatusListener(beans: List<CommonParseBean>?)


        /**
         * Bean from searchProblemListPicByExpId for one expId and order.
         */
        fun searchProblemListPicByExpIdListener(bean: CommonParseBean?)

        fun searchProblemPageListener(bean: CommonParseBean?)

        /**
         * Read-only List form of the otherItems result.
         */
        fun otherItemsListener(beans: List<CommonParseBean>?)

        /**
         * Read-only List form of the MutableList that Model.teacherCourse wraps.
         */
        fun teacherCourseListener(bean: List<CommonParseBean>?)

        /**
         * Bean returned for getPhoneCode. Like the other login-flow callbacks, its name ends in
         * Callback rather than Listener.
         */
        fun getPhoneCodeCallback(userInfo: CommonParseBean?)

        /**
         * Bean from loginAndRegister, which takes a mobile, a password and a code.
         */
        fun loginAndRegisterCallback(userInfo: CommonParseBean?)

        /**
         * 注册
         */
        fun authPhoneCallback(userInfo: CommonParseBean?)

        /**
         * Typed VipItemTypeBean list from getComboItemByCategoryAndType2, the variant whose
         * sibling getComboItemByCategoryAndType returns CommonParseBean items.
         */
        fun getComboItemByCategoryAndType2Listener(beans: MutableList<VipItemTypeBean>?)

        /**
         * Int? count from searchDynamicCount; null has to be handled separately from zero.
         */
        fun searchDynamicCountListener(unReadNum: Int?)

        /**
         * Single bean for the paged searchDynamicList query.
         */
        fun searchDynamicListListener(bean: CommonParseBean?)

        /**
         * Bean from bindPhone, which takes the old phone, the new phone and a verify code.
         */
        fun bindPhoneListener(bean: CommonParseBean?)

        /**
         * Bean from modifyUserInfo, which takes a phone and a map of fields.
         */
        fun modifyUserInfoListener(bean: CommonParseBean?)

        /**
         * 姓名身份验证
         */
        fun authPhoneCallback2(userInfo: CommonParseBean?)

        /**
         * 注销账号验证手机号
         */
        fun authWritenOffListener(phone: Boolean?)

        /**
         * Bean from userParents for one parentId.
         */
        fun userParentsCallbackListener(bean: CommonParseBean?)

        /**
         * Bean from searchCountBySubjects for one SearchCountBySubjectsParam.
         */
        fun searchCountBySubjectsListener(bean: CommonParseBean?)

        /**
         * Shares its argument type with authPhoneCallback2; the Presenter implementation decides
         * which of them an authPhone2 result reaches.
         */
        fun authPhone2Listener(bean: CommonParseBean?)

        /**
         * Bean from bindParentDevice for one BindDeviceParam.
         */
        fun bindParentDeviceListener(bean: CommonParseBean?)
    }


    /**
     * Bound to a View through IPresenter<View>. Every method returns Unit, so callers learn of a
     * result only through the matching View callback.
     */
    interface Presenter : IPresenter<View> {
        // 当前版本并提示更新
        fun versionLast()

        /**
         * No arguments; the rules list arrives in pointRulesListener.
         */
        fun pointRules()

        /**
         * pageSize comes before pageNow here, the reverse of queryProblemExp and
         * getProblemComment. Both are Int, so swapped arguments still compile.
         */
        fun pointDetails(pageSize: Int, pageNow: Int, parentId: String?)

        // app展示数据字典类
        fun dictionarys()

        /**
         * Takes one parentId; the result goes to problemPointListener.
         */
        fun problemPoint(parentId: String?)

        // 向家长推送新的错题解析通知
        fun problemExp(param: problemExpParam)

        /**
         * Filter lists here are ArrayList<String>?, while getProblemHomePage takes the same
         * filters as single String? values, as ProblemDetailParam stores them. Callers reusing
         * filter state must convert between the two shapes.
         */
        fun queryProblemExp(
            parentId: String?, pageNow: Int, pageSize: Int, subjectId: String?, userRealId: String?,
            userType: String?, grade: String?, beginDate: String?, endDate: String?, masteryList: ArrayList<String>?,
            difficultyList: ArrayList<String>?, wrongCause: ArrayList<String>?, remark: String?,
            knowledgeIdList: ArrayList<String>?, keyword: String?)

        // 删除错题解析汇总信息
        fun deleteProblemExp(expId: String?)

        // 添加科目信息
        fun addSubject(parentId: String?, subjectIcon: String?, subjectName: String?)

        // 删除科目信息
        fun deleteSubject(subjectId: String)

        // 更新科目信息
        fun updateSubject(subjectId: String?, subjectIcon: String?, subjectName: String?)

        // 查询科目信息
        fun searchSubjectDTOByParentId(parentId: String)

        // 新增错题
        fun addProblem(parentId: String?, orgProblemId: String?, fileKey: String?)

        // 新增错题_from_学生
        fun addProblemFromStudent(fileKey: String?)

        // 分类错题
        fun classifyProblem(
            parentId: String?, id: String?, subjectId: String?, grade: String?,
            mastery: String?, wrongCause: String?, questionNum: String?,
            wrongNum: String?, remark: String?)

        // 更新文件
        fun updateFileKey(problemId: String?, fileKey: String?)

        // 根据id获取错题
        fun getProblemById(problemId: String?)

        // 批量删除错题
        fun deleteProById(parentId: String?, ids: String?)

        // 最新错题一条
        fun getProblemNewestById(id: String?)

        // 获取错题的点赞评论列表
        fun getProblemComment(
            parentId: String?, problemId: String, pageNow: Int, pageSize: Int
        )

        // 新增点赞评论文字
        fun problemCommentText(param: ProblemCommentParam?)

        // 新增点赞评论图片
        fun problemCommentPhoto(
            problemId: String?,
            fileKeys: String?,
            parentId: String?)

        // 涂鸦评论
        fun problemCommentVoice(bean: CommentVoiceParam?)

        // 点赞评论
        fun evaluateComment(
            parentId: String?,
            commendId: String?,
            isLike: String?)

        // 删除点赞评论
        fun deleteProblemComment(securityId: String?)

        // 查询错题首页列表
        fun getProblemHomePage(
            parentId: String?,
            subjectId: String?,
            pageNow: Int,
            pageSize: Int,
            grade: String?,
            beginDate: String?,
            endDate: String?,
            masteryList: String?,
            difficultyList: String?,
            wrongCause: String?,
            remark: String?,
            knowledgeIdList: String?)

        // 查询错题首页筛选列表
        fun getProblemHomePageFilter(
            parentId: String,
            subjectId: String,
            pageNow: Int,
            pageSize: Int,
            grade: String,
            beginDate: String,
            endDate: String,
            masteryList: String,
            difficultyList: String,
            wrongCause: String,
            remark: String,
            knowledgeIdList: String
        )

        // 知识点树结构查询
        fun subjectCodeTree(
            subjectCode: String?, cityCode: String?,
            grade: String?, likeName: String?)

        // 知识点树结构具体
        fun subjectCodeTreeDetail(ids: String?, subjectCode: String?)

        /**
         * 更新状态为手动举一反三
         */
        fun operateQuestionBankConfig(
            id: String?,
            operateType: Int,
            updateValue: Int
        )

        // 最新的最新的人气讲师动态信息(问答)
        fun applyNewest(
            applyUserId: String?,
            applyType: String?)

        // 查询 检查用户是否有过申请解绑记录
        fun applyCancel(hmId: String?)

        // 查询推荐讲师列表
        fun searchTeachersByHmId(bean: SearchTeachersByHmId?)

        // 个性的introduction接口
        fun teachersOtherInfo(id: String?)

        /**
         * totalAmount is a nullable Int; the contract fixes no unit for it.
         */
        fun capacityRecharge(comboSkuId: String?, totalAmount: Int?)

        /**
         * Same argument shape as capacityRecharge; the result goes to comboRechargeListener.
         */
        fun comboRecharge(comboSkuId: String?, totalAmount: Int?)

        /**
         * No arguments; the basic combo info arrives in getComboInfo4BasicListener.
         */
        fun getComboInfo4Basic()

        /**
         * Looks up one combo by its code.
         */
        fun getComboByCode(comboCode: String?)

        /**
         * Both strings are non-null, unlike most parameters in this interface.
         */
        fun getComboItemByCategoryAndType(comboCategory: String, comboType: String)

        /**
         * Takes only parentId, while bindParentDevice takes a full BindDeviceParam.
         */
        fun parentBindDerver(parentId: String?)

        /**
         * Requests a QR code for one userHmId.
         */
        fun getHmQrCode(userHmId: String?)

        /**
         * Coordinates are passed as String? rather than numbers, so formatting them is up to the
         * caller.
         */
        fun userHeadmasters(
            likeName: String?,
            cityCode: String?,
            longitude: String?,
            latitude: String?,
            pageNow: Int,
            pageSize: Int
        )

        /**
         * 搜索城市
         */
        fun searchCity(likeName: String)

        /**
         * 拼装城市代码编码
         */
        fun cityCode(params: CityCodeBean)

        /**
         * Takes a whole TradeOrderParam; the bean result goes to createTradeOrderListener.
         */
        fun createTradeOrder(param: TradeOrderParam)

        /**
         * limit is a plain Int with no bound set by the contract.
         */
        fun findListByLikeSchoolName(limit: Int, schoolName: String?)

        /**
         * Same arguments as getComboItemByCategoryAndType; only the item type of the result
         * differs.
         */
        fun getComboItemByCategoryAndType2(comboCategory: String,comboType: String)

        /**
         * No arguments; the result reaches otherItemsListener as a read-only List.
         */
        fun otherItems()

        /**
         * AddressParam may be null; the result is a String rather than a bean.
         */
        fun deliveryAddress(param: AddressParam?)

        /**
         * Lists addresses for one parentId.
         */
        fun addressList(parentId: String?)

        /**
         * Same parentId as addressList, but a single bean comes back.
         */
        fun addressFirst(parentId: String?)

        /**
         * Looks up one headmaster by hmId.
         */
        fun getHeadmasterInfo(hmId: String?)

        /**
         * Takes parentId and handler; the result is a String.
         */
        fun parentBindHeadmaster(
            parentId: String?,
            handler: String?)

        /**
         * 删除地址
         */
        fun deleteAddress(id: String?)

        /**
         * 上传图片认证
         */
        fun getUploadPicToken()

        /**
         * No arguments; the result goes to getStudentQRCodeListener.
         */
        fun getStudentQRCode()

        /**
         * phone is non-null; the bean result reaches getPhoneCodeCallback.
         */
        fun getPhoneCode(phone: String)

        /**
         * All three strings are non-null.
         */
        fun loginAndRegister(mobile: String, password: String, code: String)

        /**
         * Looks up one teacher by id; the result goes to teacherDetailListener.
         */
        fun teacherDetail(id: String?)
        /**
         * Pairs a phone with an imageKey.
         */
        fun modifyUserHeadPic(phone: String?,imageKey: String?)

        // 获取我的订单列表
        fun getParentComboOrderList(parentId: String?, comboCode: String?, pageNo:Int, pageSize:Int)

        // 获取我的通知列表
        fun getParentComboNotifyList(parentId: String?)

        // 获取我的设备套餐列表
        fun getParentDeviceComboList(comboCategory: String?,parentId: String?)

        // 获取课程单价
        fun getCoursePrice(id: String?)

        /**
         * Takes a LoginParam, while authPhone2 takes a LoginParam2; by name the result goes to
         * authPhoneCallback.
         */
        fun authPhone(param:LoginParam)

        // 绑定新设备
        fun bindParentDevice(bean: BindDeviceParam)

        /**
         * The whole request is described by one QRCodeBean.
         */
        fun getQRDeviceInfo(bean: QRCodeBean)

        /**
         * Takes one parentId; the String result goes to unbindCtqListener.
         */
        fun unbindCtq(parentId: String?)

        /**
         * One-argument overload; its result is a Long.
         */
        fun calcNextSettleDate(parentId: String?)

        /**
         * Two-argument overload; both strings are non-null and the result is a bean.
         */
        fun calcNextSettleDate(comboCategory:String, parentId:String)

        /**
         * All ids are passed in one String.
         */
        fun searchProblemExpStatus(expIds: String?)

        /**
         * Takes an expId and an order string.
         */
        fun searchProblemListPicByExpId(expId: String?,order: String?)

        /**
         * The whole query sits in one SearchProblemPageParam, which may be null.
         */
        fun searchProblemPage(bean: SearchProblemPageParam?)

        /**
         * Looks up courses for one id.
         */
        fun teacherCourse(id: String?)

        /**
         * realUserId is non-null here but nullable in searchDynamicList.
         */
        fun searchDynamicCount(realUserId:String)

        /**
         * Same user id as searchDynamicCount, plus pageNow and pageSize in that order.
         */
        fun searchDynamicList(realUserId: String?,pageNow:Int,pageSize:Int)

        /**
         * The old phone, the new phone and the verify code are all nullable.
         */
        fun bindPhone(oldPhone: String?,phone: String?,verifyCode: String?)

        /**
         * The map values are Any?, so null entries are allowed; how they are sent depends on the
         * Model.
         */
        fun modifyUserInfo(phone: String?,params: Map<String,Any?>)

        /**
         * Takes a LoginParam2.
         */
        fun authPhone2(param: LoginParam2)

        /**
         * Takes only a phone; the result is a Boolean.
         */
        fun authWritenOff(phone: String?)

        /**
         * Takes one parentId; the result goes to userParentsCallbackListener.
         */
        fun userParents(parentId: String?)

        /**
         * The whole query sits in one SearchCountBySubjectsParam.
         */
        fun searchCountBySubjects(param: SearchCountBySubjectsParam)
    }

    /**
     * Each method returns an Observable that emits an HttpResult wrapping the payload. Some
     * signatures differ from the Presenter's: evaluateComment takes one CommentParam instead of
     * three strings, so the Presenter must build that object.
     */
    interface Model : IModel {
        // 当前版本并提示更新
        fun versionLast(): Observable<HttpResult<CommonParseBean>>

        /**
         * Returns the MutableList itself as the payload.
         */
        fun pointRules(): Observable<HttpResult<MutableList<CommonParseBean>>>

        /**
         * Same pageSize-before-pageNow order as the Presenter.
         */
        fun pointDetails(pageSize: Int, pageNow: Int, parentId: String?): Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a single bean for one parentId.
         */
        fun problemPoint(parentId: String?): Observable<HttpResult<CommonParseBean>>

        // app展示数据字典类
        fun dictionarys(): Observable<HttpResult<MutableList<CommonParseBean>>>

        // 向家长推送新的错题解析通知
        fun problemExp(param: problemExpParam): Observable<HttpResult<CommonParseBean>>

        /**
         * Same parameter list and ArrayList filter types as Presenter.queryProblemExp.
         */
        fun queryProblemExp(parentId: String?, pageNow: Int, pageSize: Int,
                            subjectId: String?,
                            userRealId: String?,
                            userType: String?,
                            grade: String?,
                            beginDate: String?,
                            endDate: String?,
                            masteryList: ArrayList<String>?,
                            difficultyList: ArrayList<String>?,
                            wrongCause: ArrayList<String>?,
                            remark: String?,
                            knowledgeIdList: ArrayList<String>?, keyword: String?): Observable<HttpResult<CommonParseBean>>

        // 删除错题解析汇总信息
        fun deleteProblemExp(expId: String?): Observable<HttpResult<Boolean>>

        // 新增或编辑科目信息(家长版)
        fun addSubject(parentId: String?, subjectIcon: String?, subjectName: String?): Observable<HttpResult<String>>

        // 删除科目信息(家长版)
        fun deleteSubject(subjectId: String): Observable<HttpResult<Boolean>>

        // 新增或编辑科目信息(家长版)
        fun updateSubject(subjectId: String?, subjectIcon: String?, subjectName: String?): Observable<HttpResult<Boolean>>

        // 查询科目信息
        fun searchSubjectDTOByParentId(parentId: String): Observable<HttpResult<MutableList<SubjectBean>>>

        // 新增或更新错题
        fun addProblem(
            parentId: String?,
            orgProblemId: String?,
            fileKey: String?): Observable<HttpResult<String>>

        // 新增错题_from_学生
        fun addProblemFromStudent(fileKey: String?): Observable<HttpResult<String>>

        // 分类错题
        fun classifyProblem(
            parentId: String?, id: String?, subjectId: String?, grade: String?,
            mastery: String?, wrongCause: String?, questionNum: String?,
            wrongNum: String?, remark: String?): Observable<HttpResult<String>>

        // 更新文件
        fun updateFileKey(problemId: String?,
                          fileKey: String?): Observable<HttpResult<String>>

        // 根据id获取错题
        fun getProblemById(problemId: String?): Observable<HttpResult<FeedbackDetailBean>>

        // 批量删除错题
        fun deleteProById(parentId: String?, ids: String?): Observable<HttpResult<Boolean>>

        // 最新错题一条
        fun getProblemNewestById(id: String?): Observable<HttpResult<CommonParseBean>>

        // 获取错题的点赞评论列表
        fun getProblemComment(
            parentId: String?, problemId: String, pageNow: Int, pageSize: Int): Observable<HttpResult<FeedbackDetailBean>>

        // 新增点赞评论文字
        fun problemCommentText(param: ProblemCommentParam?): Observable<HttpResult<String>>

        // 新增点赞评论图片
        fun problemCommentPhoto(problemId: String?, fileKeys: String?, parentId: String?): Observable<HttpResult<String>>

        // 涂鸦评论
        fun problemCommentVoice(bean: CommentVoiceParam?): Observable<HttpResult<Boolean>>

        // 点赞评论
        fun evaluateComment(
            params: CommentParam
        ): Observable<HttpResult<Int>>

        // 删除点赞评论
        fun deleteProblemComment(securityId: String?): Observable<HttpResult<String>>

        // 查询错题首页列表
        fun getProblemHomePage(
            parentId: String?, subjectId: String?, pageNow:Int, pageSize:Int,
            grade: String?, beginDate: String?, endDate: String?, masteryList: String?,
            difficultyList: String?, wrongCause: String?, remark: String?, knowledgeIdList: String?): Observable<HttpResult<CommonParseBean>>

        // 查询错题首页筛选列表
        fun getProblemHomePageFilter(parentId: String, subjectId: String, pageNow: Int, pageSize: Int,
                                     grade: String, beginDate: String, endDate: String, masteryList: String,
                                     difficultyList: String, wrongCause: String, remark: String, knowledgeIdList: String): Observable<HttpResult<CommonParseBean>>

        // 知识点树结构查询
        fun subjectCodeTree(
            subjectCode: String?, cityCode: String?,
            grade: String?, likeName: String?): Observable<HttpResult<MutableList<KnowledgePointParseBean1>>>

        // 知识点树结构具体
        fun subjectCodeTreeDetail(ids: String?, subjectCode: String?): Observable<HttpResult<MutableList<FeedbackDetailBean.KnowledgePointParseBean1>>>

        /**
         * 更新状态为手动举一反三
         */
        fun operateQuestionBankConfig(
            id: String?,
            operateType: Int,
            updateValue: Int
        ): Observable<HttpResult<Boolean>>

        // 最新的最新的人气讲师动态信息(问答)
        fun applyNewest(
            applyUserId: String?,
            applyType: String?): Observable<HttpResult<CommonParseBean>>

        // 查询 检查用户是否有过申请解绑记录
        fun applyCancel(hmId: String?): Observable<HttpResult<String>>

        // 查询推荐讲师列表
        fun searchTeachersByHmId(bean: SearchTeachersByHmId?): Observable<HttpResult<CommonParseBean>>

        // 个性的introduction接口
        fun teachersOtherInfo(id: String?): Observable<HttpResult<CommonParseBean>>

        /**
         * Returns the bean that capacityRechargeListener takes.
         */
        fun capacityRecharge(comboSkuId: String?, totalAmount: Int?): Observable<HttpResult<CommonParseBean>>

        /**
         * Returns the bean that comboRechargeListener takes.
         */
        fun comboRecharge(comboSkuId: String?, totalAmount: Int?): Observable<HttpResult<CommonParseBean>>

        /**
         * Takes no arguments.
         */
        fun getComboInfo4Basic(): Observable<HttpResult<CommonParseBean>>

        /**
         * Looks up one combo by its code.
         */
        fun getComboByCode(comboCode: String?): Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a MutableList, while the View side declares List.
         */
        fun getComboItemByCategoryAndType(
            comboCategory: String,
            comboType: String
        ): Observable<HttpResult<MutableList<CommonParseBean>>>

        /**
         * Returns a String payload.
         */
        fun parentBindDerver(parentId: String?): Observable<HttpResult<String>>

        /**
         * Returns the bean for one userHmId.
         */
        fun getHmQrCode(userHmId: String?): Observable<HttpResult<CommonParseBean>>

        /**
         * Same parameters in the same order as Presenter.userHeadmasters.
         */
        fun userHeadmasters(
            likeName: String?, cityCode: String?, longitude: String?,
            latitude: String?, pageNow: Int, pageSize: Int
        ): Observable<HttpResult<CommonParseBean>>

        /**
         * 搜索城市
         */
        fun searchCity(likeName:String): Observable<HttpResult<MutableList<City>>>

        /**
         * 拼装城市代码编码
         */
        fun cityCode(params: CityCodeBean):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a bean for one TradeOrderParam.
         */
        fun createTradeOrder(param: TradeOrderParam):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a MutableList of beans.
         */
        fun findListByLikeSchoolName(limit: Int, schoolName: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

        /**
         * Same arguments as getComboItemByCategoryAndType, with typed items.
         */
        fun getComboItemByCategoryAndType2(comboCategory: String, comboType: String): Observable<HttpResult<MutableList<VipItemTypeBean>>>

        /**
         * Takes no arguments and returns a MutableList.
         */
        fun otherItems(): Observable<HttpResult<MutableList<CommonParseBean>>>

        /**
         * Returns a String payload.
         */
        fun deliveryAddress(param: AddressParam?):Observable<HttpResult<String>>

        /**
         * Returns a MutableList of addresses.
         */
        fun addressList(parentId: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

        /**
         * Returns a single bean.
         */
        fun addressFirst(parentId: String?):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns the bean for one hmId.
         */
        fun getHeadmasterInfo(hmId: String?):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a String payload.
         */
        fun parentBindHeadmaster(parentId: String?, handler: String?):Observable<HttpResult<String>>

        /**
         * 删除地址
         */
        fun deleteAddress(id: String?):Observable<HttpResult<String>>

        /**
         * 上传图片认证
         */
        fun getUploadPicToken():Observable<HttpResult<CommonParseBean>>

        /**
         * Takes no arguments.
         */
        fun getStudentQRCode():Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a bean for a non-null phone.
         */
        fun getPhoneCode(phone: String):Observable<HttpResult<CommonParseBean>>

        /**
         * All three strings are non-null.
         */
        fun loginAndRegister(mobile: String, password: String, code: String):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a bean for one id.
         */
        fun teacherDetail(id: String?):Observable<HttpResult<CommonParseBean>>
        /**
         * Returns a bean for a phone and an imageKey.
         */
        fun modifyUserHeadPic(phone: String?,imageKey: String?):Observable<HttpResult<CommonParseBean>>

        // 获取我的订单列表
        fun getParentComboOrderList(parentId: String?, comboCode: String?, pageNo:Int, pageSize:Int):Observable<HttpResult<CommonParseBean>>

        // 获取我的通知列表
        fun getParentComboNotifyList(parentId: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

        // 获取我的设备套餐列表
        fun getParentDeviceComboList(comboCategory: String?,parentId: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

        // 获取课程单价
        fun getCoursePrice(id: String?): Observable<HttpResult<Double>>

        /**
         * Takes a LoginParam.
         */
        fun authPhone(param:LoginParam):Observable<HttpResult<CommonParseBean>>

        // 绑定新设备
        fun bindParentDevice(bean: BindDeviceParam):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a bean for one QRCodeBean.
         */
        fun getQRDeviceInfo(bean: QRCodeBean):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a String payload.
         */
        fun unbindCtq(parentId: String?):Observable<HttpResult<String>>

        /**
         * Returns a Long payload.
         */
        fun calcNextSettleDate(parentId: String?): Observable<HttpResult<Long>>

        /**
         * Returns a bean payload.
         */
        fun calcNextSettleDate(comboCategory:String, parentId:String):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a MutableList payload.
         */
        fun searchProblemExpStatus(expIds: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

        /**
         * Returns a bean for an expId and an order.
         */
        fun searchProblemListPicByExpId(expId: String?,order: String?):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a FeedbackDetailBean payload.
         */
        fun searchProblemPage(bean:SearchProblemPageParam?):Observable<HttpResult<FeedbackDetailBean>>

        /**
         * Returns a MutableList payload.
         */
        fun teacherCourse(id: String?): Observable<HttpResult<MutableList<CommonParseBean>>>

        /**
         * Returns an Int payload.
         */
        fun searchDynamicCount(realUserId: String): Observable<HttpResult<Int>>

        /**
         * Returns a bean for one page of results.
         */
        fun searchDynamicList(realUserId: String?,pageNow:Int,pageSize:Int):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a bean for the phone change.
         */
        fun bindPhone(oldPhone: String?,phone: String?,verifyCode: String?):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a bean for the field map.
         */
        fun modifyUserInfo(phone: String?,params:Map<String, Any?>):Observable<HttpResult<CommonParseBean>>

        /**
         * Takes a LoginParam2.
         */
        fun authPhone2(param: LoginParam2):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a Boolean payload.
         */
        fun authWritenOff(phone: String?):Observable<HttpResult<Boolean>>

        /**
         * Returns a bean for one parentId.
         */
        fun userParents(parentId: String?):Observable<HttpResult<CommonParseBean>>

        /**
         * Returns a bean for one SearchCountBySubjectsParam.
         */
        fun searchCountBySubjects(param:SearchCountBySubjectsParam):Observable<HttpResult<CommonParseBean>>
    }

}
