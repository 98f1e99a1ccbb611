/*
 * Sends each view request to the matching CommonContract.Model call and routes the reply back to
 * one view callback. The class keeps no state of its own; it only reads the mModel and mView it
 * inherits from BasePresenter. Every method has the same shape: call the model with the arguments
 * unchanged, pass the returned value to the request extension along with mModel and mView, and in
 * the block given to request forward either it.data or it.jsonObj to one view method. The ?.
 * chains mean a null mModel sends nothing, and a null mView drops the result.
 */
package com.selreto.student.mvp.presenter

import com.selreto.student.api.AddressParam
import com.selreto.student.api.BindDeviceParam
import com.selreto.student.api.CityCodeBean
import com.selreto.student.api.CommentVoiceParam
import com.selreto.student.api.LoginParam
import com.selreto.student.api.LoginParam2
import com.selreto.student.api.ProblemCommentParam
import com.selreto.student.api.QRCodeBean
import com.selreto.student.api.SearchCountBySubjectsParam
import com.selreto.student.api.SearchProblemPageParam
import com.selreto.student.api.SearchTeachersByHmId
import com.selreto.student.api.TradeOrderParam
import com.selreto.student.api.problemExpParam
import com.selreto.student.mvp.contract.CommonContract
import com.selreto.student.mvp.module.CommonModel
import com.galnelin.base.ext.request
import com.galnelin.base.http.bean.CommentParam
import com.galnelin.base.mvp.presenter.BasePresenter

/**
 * Implements CommonContract.Presenter on top of BasePresenter. Every method reaches the model and
 * the view only through the nullable mModel and mView fields, with safe calls on both.
 */
class CommonPresenter: BasePresenter<CommonContract.Model, CommonContract.View>(),CommonContract.Presenter {

    /**
     * Returns a new CommonModel on each call. The request methods below never call this
     * themselves; they use mModel.
     */
    override fun createModel(): CommonContract.Model {
        return CommonModel()
    }

    /**
     * This is the shape every method here follows. The model builds the call, request takes it
     * with mModel and mView, and the block forwards the response. The method returns Unit, so a
     * caller sees the outcome only through cityCodeCallbackListener.
     */
    override fun cityCode(params: CityCodeBean) {
        // request decides when and whether the block runs. If mModel is null here, the safe call
        // yields null and request is never invoked. In that case the view gets no callback and no
        // error.
        mModel?.cityCode(params)?.request(mModel,mView){
            // Forwards the typed data field. Methods that use it.jsonObj instead hand the view the
            // raw JSON object. The listener's parameter type has to match whichever field is
            // chosen.
            mView?.cityCodeCallbackListener(it.data)
        }
    }

    override fun getPhoneCode(phone: String) {
        mModel?.getPhoneCode(phone)?.request(mModel,mView){
            mView?.getPhoneCodeCallback(it.data)
        }
    }

    override fun loginAndRegister(mobile: String, password: String, code: String) {
        mModel?.loginAndRegister(mobile,password,code)?.request(mModel,mView){
            mView?.loginAndRegisterCallback(it.data)
        }
    }

    override fun authPhone(param: LoginParam) {
        mModel?.authPhone(param)?.request(mModel,mView){
            mView?.authPhoneCallback(it.data)
        }
    }

    override fun searchCity(likeName: String) {
        mModel?.searchCity(likeName)?.request(mModel,mView){
            // Forwards it.jsonObj rather than it.data, so searchCityListener gets the unparsed
            // JSON object and does its own field lookups.
            mView?.searchCityListener(it.jsonObj)
        }
    }

    /**
     * parentId is nullable and is passed to the model as it is; a null id is not rejected or
     * replaced here.
     */
    override fun userParents(parentId: String?) {
        mModel?.userParents(parentId)?.request(mModel,mView){
            mView?.userParentsCallbackListener(it.data)
        }
    }

    override fun getUploadPicToken() {
        mModel?.getUploadPicToken()?.request(mModel,mView){
            mView?.getUploadPicTokenListener(it.jsonObj)
        }
    }

    override fun modifyUserHeadPic(phone: String?, imageKey: String?) {
        mModel?.modifyUserHeadPic(phone, imageKey)?.request(mModel,mView){
            mView?.modifyUserHeadPicListener(it.jsonObj)
        }
    }

    override fun bindPhone(oldPhone: String?, phone: String?, verifyCode: String?) {
        mModel?.bindPhone(oldPhone, phone, verifyCode)?.request(mModel,mView){
            mView?.bindPhoneListener(it.jsonObj)
        }
    }

    /**
     * The limit is passed through without any bounds check, so zero or a negative value reaches
     * the model unchanged.
     */
    override fun findListByLikeSchoolName(limit: Int, schoolName: String?) {
        mModel?.findListByLikeSchoolName(limit, schoolName)?.request(mModel,mView){
            mView?.findListByLikeSchoolNameListener(it.data)
        }

    }

    /**
     * The reply goes to parentBindDeviceListener, whose name is spelled differently from this
     * method. Search for both names when tracing the flow.
     */
    override fun parentBindDerver(parentId: String?) {
        mModel?.parentBindDerver(parentId)?.request(mModel,mView){
            mView?.parentBindDeviceListener(it.jsonObj)
        }
    }

    override fun searchDynamicCount(realUserId: String) {
        mModel?.searchDynamicCount(realUserId)?.request(mModel,mView){
            mView?.searchDynamicCountListener(it.jsonObj)
        }
    }

    override fun searchSubjectDTOByParentId(parentId: String) {
        mModel?.searchSubjectDTOByParentId(parentId)?.request(mModel,mView){
            mView?.searchSubjectDTOByParentIdListener(it.jsonObj)
        }
    }

    override fun addSubject(parentId: String?, subjectIcon: String?, subjectName: String?) {
        mModel?.addSubject(parentId, subjectIcon, subjectName)?.request(mModel,mView){
            mView?.addSubjectListener(it.jsonObj)
        }
    }

    override fun updateSubject(subjectId: String?, subjectIcon: String?, subjectName: String?) {
        mModel?.updateSubject(subjectId, subjectIcon, subjectName)?.request(mModel,mView){
            mView?.updateSubjectListener(it.jsonObj)
        }
    }

    override fun deleteSubject(subjectId: String) {
        mModel?.deleteSubject(subjectId)?.request(mModel,mView){
            mView?.deleteSubjectListener(it.jsonObj)
        }
    }

    /**
     * ids is a single nullable String, so several ids must already be combined by the caller
     * before this call.
     */
    override fun deleteProById(parentId: String?, ids: String?) {
        mModel?.deleteProById(parentId,ids)?.request(mModel,mView){
            mView?.deleteProByIdListener(it.jsonObj)
        }

    }

    override fun searchCountBySubjects(param: SearchCountBySubjectsParam) {
        mModel?.searchCountBySubjects(param)?.request(mModel,mView){
            mView?.searchCountBySubjectsListener(it.jsonObj)
        }
    }

    /**
     * All twelve parameters are non-null here, unlike getProblemHomePage further down. The
     * list-like filters arrive as single Strings, while queryProblemExp takes the same kind of
     * filter as ArrayList.
     */
    override fun getProblemHomePageFilter(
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
    ) {
        // Most arguments are Strings and are matched by position to the model method. Swapping,
        // for example, beginDate and endDate would still compile but would send the wrong filter
        // values.
        mModel?.getProblemHomePageFilter(parentId,subjectId,pageNow,pageSize,grade,beginDate,endDate,
            masteryList,difficultyList,wrongCause,remark,knowledgeIdList)?.request(mModel,mView){
            mView?.getProblemHomePageFilterListener(it.jsonObj)
        }
    }

    override fun subjectCodeTree(
        subjectCode: String?,
        cityCode: String?,
        grade: String?,
        likeName: String?
    ) {
        mModel?.subjectCodeTree(subjectCode,cityCode,grade,likeName)?.request(mModel,mView){
            mView?.subjectCodeTreeListener(it.data)
        }
    }

    /**
     * All three ids are nullable and forwarded untouched. The reply is the raw jsonObj passed to
     * addProblemListener.
     */
    override fun addProblem(parentId: String?, orgProblemId: String?, fileKey: String?) {
        mModel?.addProblem(parentId,orgProblemId,fileKey)?.request(mModel,mView){
            mView?.addProblemListener(it.jsonObj)
        }
    }

    override fun getProblemById(problemId: String?) {
        mModel?.getProblemById(problemId)?.request(mModel,mView){
            mView?.getProblemByIdListener(it.jsonObj)
        }
    }

    /**
     * Only problemId is non-null here; parentId may be null. pageNow and pageSize go to the model
     * unchanged.
     */
    override fun getProblemComment(
        parentId: String?,
        problemId: String,
        pageNow: Int,
        pageSize: Int
    ) {
        mModel?.getProblemComment(parentId,problemId,pageNow,pageSize)?.request(mModel,mView){
            mView?.getProblemCommentListener(it.jsonObj)
        }
    }

    override fun subjectCodeTreeDetail(ids: String?, subjectCode: String?) {
        mModel?.subjectCodeTreeDetail(ids,subjectCode)?.request(mModel,mView){
            mView?.subjectCodeTreeDetailListener(it.data)
        }
    }

    /**
     * This is the one method that builds a request object itself. The three arguments are wrapped
     * in a CommentParam before the model is called.
     */
    override fun evaluateComment(parentId: String?, commendId: String?, isLike: String?) {
        // The constructor arguments are positional: parentId, then commendId, then isLike. All
        // three are nullable Strings, so a wrong order would not be caught by the compiler.
        val param = CommentParam(parentId,commendId,isLike)
        mModel?.evaluateComment(param)?.request(mModel,mView){
            mView?.evaluateCommentListener(it.data)
        }
    }

    /**
     * Nine nullable Strings, including questionNum and wrongNum, which are text rather than
     * numbers. Any conversion or validation is left to the model or the server.
     */
    override fun classifyProblem(
        parentId: String?,
        id: String?,
        subjectId: String?,
        grade: String?,
        mastery: String?,
        wrongCause: String?,
        questionNum: String?,
        wrongNum: String?,
        remark: String?
    ) {
        // The arguments are passed in declaration order. Keep this call in step with the model
        // signature, because any reordering of same-typed Strings compiles silently.
        mModel?.classifyProblem(parentId,id,subjectId,grade,mastery,wrongCause,questionNum,wrongNum,remark)?.request(mModel,mView){
            mView?.classifyProblemListener(it.jsonObj)
        }
    }

    override fun updateFileKey(problemId: String?, fileKey: String?) {
        mModel?.updateFileKey(problemId,fileKey)?.request(mModel,mView){
            mView?.updateFileKeyListener(it.jsonObj)
        }
    }

    override fun problemCommentText(param: ProblemCommentParam?) {
        mModel?.problemCommentText(param)?.request(mModel,mView){
            mView?.problemCommentTextListener(it.jsonObj)
        }
    }

    override fun problemCommentPhoto(problemId: String?, fileKeys: String?, parentId: String?) {
        mModel?.problemCommentPhoto(problemId,fileKeys,parentId)?.request(mModel,mView){
            mView?.problemCommentPhotoListener(it.jsonObj)
        }
    }

    override fun deleteProblemComment(securityId: String?) {
        mModel?.deleteProblemComment(securityId)?.request(mModel,mView){
            mView?.deleteProblemCommentListener(it.jsonObj)
        }
    }

    /**
     * Paging order here is pageNow then pageSize; pointDetails uses the opposite order.
     */
    override fun searchDynamicList(realUserId: String?, pageNow: Int, pageSize: Int) {
        mModel?.searchDynamicList(realUserId,pageNow,pageSize)?.request(mModel,mView){
            mView?.searchDynamicListListener(it.jsonObj)
        }
    }

    override fun addressFirst(parentId: String?) {
        mModel?.addressFirst(parentId)?.request(mModel,mView){
            mView?.addressFirstListListener(it.data)
        }
    }

    override fun otherItems() {
        mModel?.otherItems()?.request(mModel,mView){
            mView?.otherItemsListener(it.data)
        }
    }

    override fun addressList(parentId: String?) {
        mModel?.addressList(parentId)?.request(mModel,mView){
            mView?.addressListListener(it.data)
        }
    }

    /**
     * The request type is used with its lowercase name as declared in the api package.
     */
    override fun problemExp(param: problemExpParam) {
        mModel?.problemExp(param)?.request(mModel,mView){
            mView?.problemExpListener(it.jsonObj)
        }
    }

    override fun searchProblemExpStatus(expIds: String?) {
        mModel?.searchProblemExpStatus(expIds)?.request(mModel,mView){
            mView?.searchProblemExpStatusListener(it.jsonObj)
        }
    }

    /**
     * A null AddressParam is allowed by the signature and goes straight to the model. The reply is
     * the typed data passed to deliveryAddressListener.
     */
    override fun deliveryAddress(param: AddressParam?) {
        mModel?.deliveryAddress(param)?.request(mModel,mView){
            mView?.deliveryAddressListener(it.data)
        }
    }

    override fun deleteAddress(id: String?) {
        mModel?.deleteAddress(id)?.request(mModel,mView){
            mView?.deleteAddressListener(it.data)
        }
    }

    override fun createTradeOrder(param: TradeOrderParam) {
        mModel?.createTradeOrder(param)?.request(mModel,mView){
            mView?.createTradeOrderListener(it.data)
        }
    }

    override fun getProblemNewestById(id: String?) {
        mModel?.getProblemNewestById(id)?.request(mModel,mView){
            mView?.getProblemNewestByIdListener(it.jsonObj)
        }
    }

    /**
     * operateType and updateValue are plain Ints forwarded unchanged. What each value means is
     * decided by the model and the server, not here.
     */
    override fun operateQuestionBankConfig(id: String?, operateType: Int, updateValue: Int) {
        mModel?.operateQuestionBankConfig(id,operateType,updateValue)?.request(mModel,mView){
            mView?.operateQuestionBankConfigListener(it.jsonObj)
        }
    }

    override fun unbindCtq(parentId: String?) {
        mModel?.unbindCtq(parentId)?.request(mModel,mView){
            mView?.unbindCtqListener(it.jsonObj)
        }
    }

    override fun deleteProblemExp(expId: String?) {
        mModel?.deleteProblemExp(expId)?.request(mModel,mView){
            mView?.deleteProblemExpListener(it.jsonObj)
        }
    }

    override fun searchProblemListPicByExpId(expId: String?, order: String?) {
        mModel?.searchProblemListPicByExpId(expId,order)?.request(mModel,mView){
            mView?.searchProblemListPicByExpIdListener(it.jsonObj)
        }
    }

    /**
     * Note the order: pageSize comes before pageNow. A call site written like searchDynamicList
     * would swap the page number and the page size.
     */
    override fun pointDetails(pageSize: Int, pageNow: Int, parentId: String?) {
        mModel?.pointDetails(pageSize,pageNow,parentId)?.request(mModel,mView){
            mView?.pointDetailsListener(it.jsonObj)
        }
    }

    override fun pointRules() {
        mModel?.pointRules()?.request(mModel,mView){
            mView?.pointRulesListener(it.jsonObj)
        }
    }

    override fun problemPoint(parentId: String?) {
        mModel?.problemPoint(parentId)?.request(mModel,mView){
            mView?.problemPointListener(it.jsonObj)
        }
    }

    /**
     * Both arguments are nullable. The reply is the raw jsonObj passed to
     * getParentComboDeviceListListener.
     */
    override fun getParentDeviceComboList(comboCategory: String?, parentId: String?) {
        mModel?.getParentDeviceComboList(comboCategory,parentId)?.request(mModel,mView){
            mView?.getParentDeviceComboListListener(it.jsonObj)
        }
    }

    /**
     * Takes non-null category and type Strings. It has a sibling, getComboItemByCategoryAndType2,
     * which calls a different model method and a different view callback, so the two results never
     * mix.
     */
    override fun getComboItemByCategoryAndType(comboCategory: String, comboType: String) {
        mModel?.getComboItemByCategoryAndType(comboCategory,comboType)?.request(mModel,mView){
            mView?.getComboItemByCategoryAndTypeListener(it.jsonObj)
        }
    }

    /**
     * This overload and the single-argument calcNextSettleDate both report to
     * calcNextSettleDateListener. A view that issues both cannot tell from the callback which call
     * produced a result.
     */
    override fun calcNextSettleDate(comboCategory: String, parentId: String) {
        mModel?.calcNextSettleDate(comboCategory,parentId)?.request(mModel,mView){
            mView?.calcNextSettleDateListener(it.jsonObj)
        }
    }

    override fun getComboItemByCategoryAndType2(comboCategory: String, comboType: String) {
        mModel?.getComboItemByCategoryAndType2(comboCategory,comboType)?.request(mModel,mView){
            mView?.getComboItemByCategoryAndType2Listener(it.jsonObj)
        }
    }

    override fun applyNewest(applyUserId: String?, applyType: String?) {
        mModel?.applyNewest(applyUserId, applyType)?.request(mModel,mView){
            mView?.applyNewestListener(it.data)
        }
    }

    /**
     * The coordinates are nullable Strings rather than numbers and are forwarded as given,
     * together with the paging values.
     */
    override fun userHeadmasters(
        likeName: String?,
        cityCode: String?,
        longitude: String?,
        latitude: String?,
        pageNow: Int,
        pageSize: Int
    ) {
        mModel?.userHeadmasters(likeName, cityCode, longitude, latitude, pageNow, pageSize)?.request(mModel,mView){
            mView?.userHeadmastersListener(it.data)
        }
    }

    override fun parentBindHeadmaster(parentId: String?, handler: String?) {
        mModel?.parentBindHeadmaster(parentId,handler)?.request(mModel,mView){
            mView?.parentBindHeadmasterListener(it.data)
        }
    }

    override fun getHeadmasterInfo(hmId: String?) {
        mModel?.getHeadmasterInfo(hmId)?.request(mModel,mView){
            mView?.getHeadmasterInfoListener(it.data)
        }
    }

    override fun applyCancel(hmId: String?) {
        mModel?.applyCancel(hmId)?.request(mModel,mView){
            mView?.applyCancelListener(it.data)
        }
    }

    /**
     * Takes no arguments. The typed data reply goes to versionLastListener.
     */
    override fun versionLast() {
        mModel?.versionLast()?.request(mModel,mView){
            mView?.versionLastListener(it.data)
        }
    }

    /**
     * This is the second login-phone call. It takes LoginParam2 and reports to authPhone2Listener,
     * separately from authPhone and authPhoneCallback.
     */
    override fun authPhone2(param: LoginParam2) {
        mModel?.authPhone2(param)?.request(mModel,mView){
            mView?.authPhone2Listener(it.data)
        }
    }

    override fun authWritenOff(phone: String?) {
        mModel?.authWritenOff(phone)?.request(mModel,mView){
            mView?.authWritenOffListener(it.jsonObj)
        }
    }

    /**
     * Paging here is called pageNo rather than pageNow, and it is passed before pageSize.
     */
    override fun getParentComboOrderList(
        parentId: String?,
        comboCode: String?,
        pageNo: Int,
        pageSize: Int
    ) {
        mModel?.getParentComboOrderList(parentId,comboCode,pageNo,pageSize)?.request(mModel,mView){
            mView?.getParentComboOrderListListener(it.jsonObj)
        }
    }

    override fun bindParentDevice(bean: BindDeviceParam) {
        mModel?.bindParentDevice(bean)?.request(mModel,mView){
            mView?.bindParentDeviceListener(it.jsonObj)
        }
    }

    override fun getQRDeviceInfo(bean: QRCodeBean) {
        mModel?.getQRDeviceInfo(bean)?.request(mModel,mView){
            mView?.getQRDeviceInfoListener(it.jsonObj)
        }
    }

    override fun getParentComboNotifyList(parentId: String?) {
        mModel?.getParentComboNotifyList(parentId)?.request(mModel,mView){
            mView?.getParentComboNotifyListListener(it.jsonObj)
        }
    }

    override fun getComboByCode(comboCode: String?) {
        mModel?.getComboByCode(comboCode)?.request(mModel,mView){
            mView?.getComboByCodeListener(it.jsonObj)
        }
    }

    /**
     * The single-argument overload, taking a nullable parentId. It shares its view callback with
     * the two-argument form above.
     */
    override fun calcNextSettleDate(parentId: String?) {
        mModel?.calcNextSettleDate(parentId)?.request(mModel,mView){
            mView?.calcNextSettleDateListener(it.jsonObj)
        }
    }

    override fun getComboInfo4Basic() {
        mModel?.getComboInfo4Basic()?.request(mModel,mView){
            mView?.getComboInfo4BasicListener(it.jsonObj)
        }
    }

    /**
     * totalAmount is a nullable Int and is forwarded as it is; a null amount is not replaced with
     * zero here.
     */
    override fun comboRecharge(comboSkuId: String?, totalAmount: Int?) {
        mModel?.comboRecharge(comboSkuId, totalAmount)?.request(mModel,mView){
            mView?.comboRechargeListener(it.data)
        }
    }

    /**
     * Same argument shape as comboRecharge, but it calls capacityRecharge on the model and reports
     * to capacityRechargeListener.
     */
    override fun capacityRecharge(comboSkuId: String?, totalAmount: Int?) {
        mModel?.capacityRecharge(comboSkuId, totalAmount)?.request(mModel,mView){
            mView?.capacityRechargeListener(it.data)
        }
    }

    override fun problemCommentVoice(bean: CommentVoiceParam?) {
        mModel?.problemCommentVoice(bean)?.request(mModel,mView){
            mView?.problemCommentVoiceListener(it.jsonObj)
        }
    }

    override fun searchProblemPage(bean: SearchProblemPageParam?) {
        mModel?.searchProblemPage(bean)?.request(mModel,mView){
            mView?.getProblemByIdListener(it.jsonObj)
        }
    }

    /**
     * Same filters as getProblemHomePageFilter, but every String is nullable. It calls a different
     * model method and reports to getProblemHomePageListener.
     */
    override fun getProblemHomePage(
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
        knowledgeIdList: String?
    ) {
        mModel?.getProblemHomePage(parentId,subjectId,pageNow,pageSize,grade,beginDate,endDate,
            masteryList,difficultyList,wrongCause,remark,knowledgeIdList)?.request(mModel,mView){
            mView?.getProblemHomePageListener(it.jsonObj)
        }
    }

    /**
     * Four of the filters are ArrayList<String> here rather than single Strings. keyword comes
     * last and has no counterpart in the home-page queries.
     */
    override fun queryProblemExp(
        parentId: String?,
        pageNow: Int,
        pageSize: Int,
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
        knowledgeIdList: ArrayList<String>?,
        keyword: String?
    ) {
        // All fifteen arguments go to the model positionally, with no copying or filtering of the
        // lists in this method.
        mModel?.queryProblemExp(parentId,pageNow,pageSize,subjectId,userRealId,userType,grade,beginDate,
            endDate,masteryList,difficultyList,wrongCause,remark,knowledgeIdList,keyword)?.request(mModel,mView){
            mView?.queryProblemExpListener(it.jsonObj)
        }
    }

    /**
     * The request object may be null and is forwarded unchanged. Note the callback name ends in
     * ListListener.
     */
    override fun searchTeachersByHmId(bean: SearchTeachersByHmId?) {
        mModel?.searchTeachersByHmId(bean)?.request(mModel,mView){
            mView?.searchTeachersByHmIdListListener(it.data)
        }
    }

    override fun teacherDetail(id: String?) {
        mModel?.teacherDetail(id)?.request(mModel,mView){
            mView?.teacherDetailListener(it.data)
        }
    }

    override fun getCoursePrice(id: String?) {
        mModel?.getCoursePrice(id)?.request(mModel,mView){
            mView?.getCoursePriceListener(it.data)
        }
    }

    override fun teachersOtherInfo(id: String?) {
        mModel?.teachersOtherInfo(id)?.request(mModel,mView){
            mView?.teachersOtherInfoListener(it.data)
        }
    }

    override fun teacherCourse(id: String?) {
        mModel?.teacherCourse(id)?.request(mModel,mView){
            mView?.teacherCourseListener(it.data)
        }
    }

    /**
     * Takes no arguments. The typed data reply goes to dictionarysListener.
     */
    override fun dictionarys() {
        mModel?.dictionarys()?.request(mModel,mView){
            mView?.dictionarysListener(it.data)
        }
    }

    override fun addProblemFromStudent(fileKey: String?) {
        mModel?.addProblemFromStudent(fileKey)?.request(mModel,mView){
            mView?.addProblemFromStudentListener(it.jsonObj)
        }
    }

    /**
     * The map is handed to the model as received, and its values may be null. Which keys are sent
     * is decided entirely by the caller.
     */
    override fun modifyUserInfo(phone: String?, params: Map<String, Any?>) {
        mModel?.modifyUserInfo(phone, params)?.request(mModel,mView){
            mView?.modifyUserInfoListener(it.data)
        }
    }

    override fun getHmQrCode(userHmId: String?) {
        mModel?.getHmQrCode(userHmId)?.request(mModel,mView){
            mView?.getHmQrCodeListener(it.data)
        }
    }

    /**
     * Takes no arguments. The reply is the raw jsonObj rather than typed data, unlike getHmQrCode
     * just above, which forwards it.data.
     */
    override fun getStudentQRCode() {
        mModel?.getStudentQRCode()?.request(mModel,mView){
            mView?.getStudentQRCodeListener(it.jsonObj)
        }
    }
}
