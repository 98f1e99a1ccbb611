/*
 * Implements the CommonContract model for the student app by forwarding each call to the service
 * object from RetrofitHelper.getService(). Each method makes one service call and returns that
 * service's Observable<HttpResult<…>> unchanged. No threading, mapping, caching or error handling
 * is added here, so callers subscribe and unwrap HttpResult themselves. The class keeps no state;
 * the only value it reads beyond its arguments is UserUtil.getSecurityId() in
 * addProblemFromStudent. Some methods reshape input before forwarding: they unpack a param object
 * into positional arguments, wrap a value, convert fields to text or pin a literal argument. The
 * rest pass their arguments through in the same order.
 */
package com.selreto.student.mvp.module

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
import com.selreto.student.api.RetrofitHelper
import com.selreto.student.api.SearchCountBySubjectsParam
import com.selreto.student.api.SearchProblemPageParam
import com.selreto.student.api.SearchTeachersByHmId
import com.selreto.student.api.SubjectBean
import com.selreto.student.api.TradeOrderParam
import com.selreto.student.api.UpdateFileKeyParam
import com.selreto.student.api.VipItemTypeBean
import com.selreto.student.api.problemExpParam
import com.selreto.student.mvp.contract.CommonContract
import com.galnelin.base.http.bean.City
import com.galnelin.base.http.bean.CommentParam
import com.galnelin.base.mvp.module.BaseModel
import com.galnelin.base.utils.UserUtil

import io.reactivex.Observable

/**
 * 公共数据请求
 */
class CommonModel :BaseModel(), CommonContract.Model {


    /**
     * The caller supplies only the file key. The first service argument is
     * UserUtil.getSecurityId(), and it is evaluated when this method runs, so the Observable
     * carries whatever identity was current at that moment.
     */
    override fun addProblemFromStudent(fileKey: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().addProblemFromStudent(UserUtil.getSecurityId(),fileKey)
    }

    /**
     * Unpacks the CityCodeBean into seven positional arguments for cityCode2, in the order phone,
     * grade, sex, villageName, longitude, latitude, cityCode. Arguments are matched by position,
     * so reordering a bean field or the service signature means changing this call as well.
     */
    override fun cityCode(params: CityCodeBean): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().cityCode2(params.phone,params.grade,params.sex
            ,params.villageName,params.longitude,params.latitude,params.cityCode)
    }

    override fun searchCity(likeName: String): Observable<HttpResult<MutableList<City>>> {
        return RetrofitHelper.getService().searchCity(likeName)
    }

    override fun getPhoneCode(phone: String): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getPhoneCode(phone)

    }

    override fun loginAndRegister(mobile: String, password: String, code: String): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().loginAndRegister(mobile,password,code)
    }

    /**
     * Sends the LoginParam object whole, unlike loginAndRegister above, which passes three loose
     * strings. authPhone2 near the end of the class does the same with LoginParam2.
     */
    override fun authPhone(param: LoginParam): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().authPhone(param)
    }

    override fun userParents(parentId: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().userParents(parentId)

    }

    override fun getUploadPicToken(): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getUploadPicToken()
    }

    override fun modifyUserHeadPic(phone: String?, imageKey: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().modifyUserHeadPic(phone,imageKey)
    }

    override fun bindPhone(oldPhone: String?, phone: String?, verifyCode: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().bindPhone(oldPhone,phone,verifyCode)
    }

    /**
     * limit and schoolName are forwarded with no range or null check, so any zero, negative or
     * null value is left for the service to handle.
     */
    override fun findListByLikeSchoolName(limit: Int, schoolName: String?): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().findListByLikeSchoolName(limit,schoolName)

    }

    override fun parentBindDerver(parentId: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().parentBindDerver(parentId)
    }

    override fun searchDynamicCount(realUserId: String): Observable<HttpResult<Int>> {
        return RetrofitHelper.getService().searchDynamicCount(realUserId)

    }

    override fun searchSubjectDTOByParentId(parentId: String): Observable<HttpResult<MutableList<SubjectBean>>> {
        return RetrofitHelper.getService().searchSubjectDTOByParentId(parentId)
    }

    /**
     * Subjects are created under a parent id and yield a String result. updateSubject and
     * deleteSubject are keyed by subjectId instead and yield Boolean results.
     */
    override fun addSubject(parentId: String?, subjectIcon: String?, subjectName: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().addSubject(parentId,subjectIcon,subjectName)
    }

    override fun updateSubject(subjectId: String?, subjectIcon: String?, subjectName: String?): Observable<HttpResult<Boolean>> {
        return RetrofitHelper.getService().updateSubject(subjectId,subjectIcon,subjectName)
    }

    /**
     * ids is a single String, so any joining of several ids into it must happen before this call.
     */
    override fun deleteProById(parentId: String?, ids: String?): Observable<HttpResult<Boolean>> {
        return RetrofitHelper.getService().deleteProById(parentId,ids)
    }

    override fun deleteSubject(subjectId: String): Observable<HttpResult<Boolean>> {
        return RetrofitHelper.getService().deleteSubject(subjectId)

    }

    override fun searchCountBySubjects(param: SearchCountBySubjectsParam): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().searchCountBySubjects(param)
    }


    /**
     * Forwards twelve non-null filter values by position. masteryList, difficultyList, wrongCause
     * and knowledgeIdList are plain Strings here, so callers must format them beforehand;
     * queryProblemExp takes the same kinds of filter as ArrayList<String>?. getProblemHomePage
     * further down forwards the same twelve values as nullable types.
     */
    override fun getProblemHomePageFilter(parentId: String, subjectId: String, pageNow: Int, pageSize: Int, grade: String, beginDate: String, endDate: String, masteryList: String, difficultyList: String, wrongCause: String, remark: String, knowledgeIdList: String): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getProblemHomePageFilter(parentId,subjectId,pageNow,pageSize,grade
            ,beginDate,endDate,masteryList,difficultyList,wrongCause,remark,knowledgeIdList)
    }

    override fun subjectCodeTree(subjectCode: String?, cityCode: String?,grade: String?,likeName: String?): Observable<HttpResult<MutableList<KnowledgePointParseBean1>>> {
        return RetrofitHelper.getService().subjectCodeTree(subjectCode,cityCode,grade,likeName)
    }

    override fun addProblem(parentId: String?, orgProblemId: String?, fileKey: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().addProblem(parentId,orgProblemId,fileKey)
    }

    override fun getProblemById(problemId: String?): Observable<HttpResult<FeedbackDetailBean>> {
        return RetrofitHelper.getService().getProblemById(problemId)

    }

    override fun getProblemComment(parentId: String?, problemId: String, pageNow: Int, pageSize: Int): Observable<HttpResult<FeedbackDetailBean>> {
        return RetrofitHelper.getService().getProblemComment(parentId,problemId,pageNow,pageSize)
    }

    /**
     * Calls the two-argument subjectCodeTree overload on the service (ids, subjectCode). That
     * overload yields FeedbackDetailBean.KnowledgePointParseBean1 elements, not the top-level
     * KnowledgePointParseBean1 returned by the four-argument subjectCodeTree above.
     */
    override fun subjectCodeTreeDetail(ids: String?, subjectCode: String?): Observable<HttpResult<MutableList<FeedbackDetailBean.KnowledgePointParseBean1>>> {
        return RetrofitHelper.getService().subjectCodeTree(ids,subjectCode)
    }

    override fun evaluateComment(params: CommentParam): Observable<HttpResult<Int>> {
        return RetrofitHelper.getService().evaluateComment(params)
    }

    /**
     * Nine values go out by position. questionNum and wrongNum are Strings, not numbers, so the
     * caller decides how counts are formatted.
     */
    override fun classifyProblem(parentId: String?, id: String?, subjectId: String?, grade: String?, mastery: String?, wrongCause: String?, questionNum: String?, wrongNum: String?, remark: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().classifyProblem(parentId,id,subjectId,grade
            ,mastery,wrongCause,questionNum,wrongNum,remark)
    }

    /**
     * Only the file key is wrapped in an UpdateFileKeyParam; problemId travels as a separate
     * argument, so the wrapper never carries the id.
     */
    override fun updateFileKey(problemId: String?, fileKey: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().updateFileKey(problemId,UpdateFileKeyParam(fileKey))
    }

    override fun problemCommentText(param: ProblemCommentParam?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().problemCommentText(param)
    }

    /**
     * Unlike problemCommentText, which sends a ProblemCommentParam object, the photo variant takes
     * loose arguments, with every file key packed into one fileKeys String.
     */
    override fun problemCommentPhoto(problemId: String?, fileKeys: String?, parentId: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().problemCommentPhoto(problemId,fileKeys,parentId)

    }

    override fun deleteProblemComment(securityId: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().deleteProblemComment(securityId)
    }

    /**
     * The second service argument is fixed to the literal "P", so callers cannot change it through
     * this method. searchDynamicCount above sends only the user id.
     */
    override fun searchDynamicList(realUserId: String?, pageNow: Int, pageSize: Int): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().searchDynamicList(realUserId,"P",pageNow,pageSize)

    }

    override fun otherItems(): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().otherItems()
    }

    override fun addressFirst(parentId: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().addressFirst(parentId)
    }

    override fun addressList(parentId: String?): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().addressList(parentId)
    }

    /**
     * Flattens problemExpParam into fifteen positional arguments in the order shown. Neighbouring
     * fields of the same type could be swapped here without a compile error, so this list must be
     * kept in step with the service signature field by field.
     */
    override fun problemExp(param: problemExpParam): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().problemExp(param.expName,param.subjectId
            ,param.subjectValue,param.qrCodeFlag,param.parentId,param.problemPicIds,param.grade
            ,param.beginDate,param.endDate,param.masteryList,param.difficultyList,param.wrongCause
            ,param.remark,param.knowledgeIdList,param.problemIdList)
    }



    override fun searchProblemExpStatus(expIds: String?): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().searchProblemExpStatus(expIds)

    }

    override fun deliveryAddress(param: AddressParam?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().deliveryAddress(param)
    }

    override fun deleteAddress(id: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().deleteAddress(id)

    }

    override fun createTradeOrder(param: TradeOrderParam): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().createTradeOrder(param)
    }

    override fun getProblemNewestById(id: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getProblemNewestById(id)

    }

    /**
     * operateType and updateValue are plain Ints forwarded with no range check; which values are
     * valid is decided by the service.
     */
    override fun operateQuestionBankConfig(id: String?, operateType: Int, updateValue: Int): Observable<HttpResult<Boolean>> {
        return RetrofitHelper.getService().operateQuestionBankConfig(id,operateType,updateValue)
    }

    override fun unbindCtq(parentId: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().unbindCtq(parentId)
    }

    /**
     * Forwards fifteen values in parameter order. The four filter lists are nullable ArrayLists
     * passed as they are, so a null list and an empty list reach the service as different
     * arguments.
     */
    override fun queryProblemExp(parentId: String?, pageNow: Int, pageSize: Int, subjectId: String?, userRealId: String?
                                 , userType: String?, grade: String?, beginDate: String?, endDate: String?
                                 , masteryList: ArrayList<String>?, difficultyList: ArrayList<String>?, wrongCause: ArrayList<String>?
                                 , remark: String?, knowledgeIdList: ArrayList<String>?, keyword: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().queryProblemExp(parentId,pageNow,pageSize,subjectId,userRealId,userType,grade,
            beginDate,endDate,masteryList,difficultyList,wrongCause,remark,knowledgeIdList,keyword)
    }

    override fun deleteProblemExp(expId: String?): Observable<HttpResult<Boolean>> {
        return RetrofitHelper.getService().deleteProblemExp(expId)
    }

    override fun searchProblemListPicByExpId(expId: String?, order: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().searchProblemListPicByExpId(expId,order)
    }

    /**
     * Unlike the other paged calls here, pageSize comes before pageNow in both this signature and
     * the service call. Both are Int, so a call site that swaps them still compiles.
     */
    override fun pointDetails(pageSize: Int, pageNow: Int, parentId: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().pointDetails(pageSize,pageNow,parentId)
    }

    override fun pointRules(): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().pointRules()
    }

    override fun problemPoint(parentId: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().problemPoint(parentId)
    }

    override fun getParentDeviceComboList(comboCategory: String?, parentId: String?): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().getParentDeviceComboList(comboCategory,parentId)
    }

    /**
     * getComboItemByCategoryAndType2 below takes the same two strings but returns VipItemTypeBean
     * elements instead of CommonParseBean, so callers choose the method by the result type they
     * need.
     */
    override fun getComboItemByCategoryAndType(comboCategory: String, comboType: String): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().getComboItemByCategoryAndType(comboCategory,comboType)
    }

    /**
     * Overloaded by argument count. With comboCategory and a non-null parentId the result is a
     * CommonParseBean; the one-argument calcNextSettleDate(parentId) further down returns a Long.
     */
    override fun calcNextSettleDate(comboCategory: String, parentId: String): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().calcNextSettleDate(comboCategory,parentId)
    }

    override fun getComboItemByCategoryAndType2(comboCategory: String, comboType: String): Observable<HttpResult<MutableList<VipItemTypeBean>>> {
        return RetrofitHelper.getService().getComboItemByCategoryAndType2(comboCategory,comboType)

    }

    override fun applyNewest(applyUserId: String?, applyType: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().applyNewest(applyUserId,applyType)
    }

    /**
     * Location is passed as longitude and latitude Strings, and paging as pageNow then pageSize,
     * all in the same order as the service call.
     */
    override fun userHeadmasters(likeName: String?, cityCode: String?, longitude: String?, latitude: String?, pageNow: Int, pageSize: Int): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().userHeadmasters(likeName,cityCode,longitude,latitude,pageNow,pageSize)
    }

    override fun parentBindHeadmaster(parentId: String?, handler: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().parentBindHeadmaster(parentId,handler)

    }

    override fun getHeadmasterInfo(hmId: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getHeadmasterInfo(hmId)

    }

    override fun applyCancel(hmId: String?): Observable<HttpResult<String>> {
        return RetrofitHelper.getService().applyCancel(hmId)
    }

    override fun versionLast(): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().versionLast()
    }

    override fun authPhone2(param: LoginParam2): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().authPhone2(param)
    }

    /**
     * Takes only a phone number, which may be null, and yields a Boolean result.
     */
    override fun authWritenOff(phone: String?): Observable<HttpResult<Boolean>> {

        return  RetrofitHelper.getService().authWritenOff(phone)

    }

    /**
     * Uses a page argument named pageNo rather than pageNow, passed before pageSize.
     */
    override fun getParentComboOrderList(parentId: String?, comboCode: String?, pageNo: Int, pageSize: Int): Observable<HttpResult<CommonParseBean>> {
        return  RetrofitHelper.getService().getParentComboOrderList(parentId,comboCode,pageNo,pageSize)
    }

    /**
     * The BindDeviceParam object itself is not sent. Only parentId and deviceNo are read from it
     * and passed to the service's bindCtq, so any other field of the bean never reaches the
     * request.
     */
    override fun bindParentDevice(bean: BindDeviceParam): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().bindCtq(bean.parentId,bean.deviceNo)
    }

    /**
     * Unlike bindParentDevice, this sends the whole QRCodeBean as one argument.
     */
    override fun getQRDeviceInfo(bean: QRCodeBean): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getQRDeviceInfo(bean)
    }

    override fun getParentComboNotifyList(parentId: String?): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().getParentComboNotifyList(parentId)
    }

    override fun getComboByCode(comboCode: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getComboByCode(comboCode)
    }

    override fun calcNextSettleDate(parentId: String?): Observable<HttpResult<Long>> {
        return RetrofitHelper.getService().calcNextSettleDate(parentId)
    }

    override fun getComboInfo4Basic(): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getComboInfo4Basic()
    }

    /**
     * comboRecharge and capacityRecharge share one shape but call different service methods.
     * totalAmount is a nullable Int forwarded as it is, null included.
     */
    override fun comboRecharge(comboSkuId: String?, totalAmount: Int?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().comboRecharge(comboSkuId,totalAmount)
    }

    override fun capacityRecharge(comboSkuId: String?, totalAmount: Int?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().capacityRecharge(comboSkuId,totalAmount)
    }

    /**
     * Each field goes through Kotlin's nullable toString, so duration is sent as text. A null bean
     * or null field becomes the four-character text "null" rather than being left out. For
     * example, a bean whose parentId is null sends "null" as the third argument.
     */
    override fun problemCommentVoice(bean: CommentVoiceParam?): Observable<HttpResult<Boolean>> {
        return RetrofitHelper.getService().problemCommentVoice(bean?.problemId.toString(),bean?.duration.toString()
        ,bean?.parentId.toString(),bean?.voiceFileName.toString())
    }

    /**
     * Passes the nullable SearchProblemPageParam straight through, so a null bean is handed to the
     * service unchanged.
     */
    override fun searchProblemPage(bean: SearchProblemPageParam?): Observable<HttpResult<FeedbackDetailBean>> {
        return RetrofitHelper.getService().searchProblemPage(bean)
    }

    /**
     * Same twelve filters as getProblemHomePageFilter, but every String may be null here, and the
     * values go to a different service method.
     */
    override fun getProblemHomePage(parentId: String?, subjectId: String?, pageNow: Int, pageSize: Int, grade: String?, beginDate: String?, endDate: String?, masteryList: String?, difficultyList: String?, wrongCause: String?, remark: String?, knowledgeIdList: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getProblemHomePage(parentId,subjectId,pageNow,pageSize,grade,beginDate,endDate,masteryList,difficultyList,wrongCause,remark,knowledgeIdList)
    }

    override fun searchTeachersByHmId(bean: SearchTeachersByHmId?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().searchTeachersByHmId(bean)
    }

    override fun teacherDetail(id:String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().teacherDetail(id)
    }

    /**
     * Unlike the teacher lookups around it, the result is a bare Double rather than a
     * CommonParseBean.
     */
    override fun getCoursePrice(id:String?): Observable<HttpResult<Double>> {
        return RetrofitHelper.getService().getCoursePrice(id)
    }

    override fun teachersOtherInfo(id:String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().teachersOtherInfo(id)
    }

    override fun teacherCourse(id:String?): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().teacherCourse(id)
    }

    override fun dictionarys(): Observable<HttpResult<MutableList<CommonParseBean>>> {
        return RetrofitHelper.getService().dictionarys()
    }

    /**
     * The map is forwarded as given, so entries with null values reach the service call along with
     * the phone.
     */
    override fun modifyUserInfo(phone: String?, params: Map<String, Any?>): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().modifyUserInfo(phone,params)
    }

    /**
     * The service's first argument is pinned to the literal "H", and the caller supplies only the
     * headmaster id.
     */
    override fun getHmQrCode(userHmId: String?): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getHmQrCode("H",userHmId)
    }

    /**
     * No identifier is passed from this class, and unlike addProblemFromStudent, nothing from
     * UserUtil is read here.
     */
    override fun getStudentQRCode(): Observable<HttpResult<CommonParseBean>> {
        return RetrofitHelper.getService().getStudentQRCode()
    }
}
