/*
 * Serves as the common base for activities that talk to the server through CommonPresenter.
 * createPresenter supplies that presenter, and the CommonContract.View callbacks get empty bodies
 * here, so a subclass overrides only the results it uses. Two lifecycle hooks add each instance to
 * the application-wide SampleApplicationLike.activitys collection and remove it again. Two routes
 * lead back to LoginActivity: an "authenticate" bus event, and gotoLoginPage, which also tags the
 * intent, shows a token message and closes the page through the overridable killCurrentPage.
 * saveUser copies a profile bean into the fields that UserUtil stores.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Intent

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.FeedbackDetailBean
import com.selreto.student.api.KnowledgePointParseBean1
import com.selreto.student.api.SubjectBean
import com.selreto.student.api.VipItemTypeBean
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.contract.CommonContract
import com.selreto.student.mvp.presenter.CommonPresenter
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.City
import com.galnelin.base.mvp.ui.activity.BaseMvpActivity
import com.galnelin.base.utils.UserUtil

open class ParentBaseMvpActivity : BaseMvpActivity<CommonContract.View, CommonContract.Presenter>(), CommonContract.View{



    /**
     * Left empty so a subclass that loads nothing up front need not override it;
     * PayMoneyVipActivity starts its requests from initView instead.
     */
    override fun initData() {

    }

    override fun initView() {
        super.initView()
        // This runs after the base setup. A subclass that wants the divider must call showDivider
        // after super.initView(), as PayMoneyVipActivity does, or this call hides it again.
        hideDivider()
    }

    override fun start() {

    }

    /**
     * The instance added here is removed in destoryActivityAndRefWatch. A subclass overriding
     * either hook must keep calling super, or the pair goes out of balance and a finished page
     * stays in the shared collection.
     */
    override fun managerActivityOnCreate() {
        SampleApplicationLike.activitys.add(this)
    }

    override fun destoryActivityAndRefWatch() {
        SampleApplicationLike.activitys.remove(this)
    }

    // An "authenticate" event sends the user back to the login page
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        // The base handling runs first for every event, and only then is the type checked. This
        // path passes no "from" extra and shows no toast, unlike gotoLoginPage.
        super.onEventBus(type, source, source2, source3, source4)
        if ("authenticate" == type) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * Only the length is tested: null gives false, "12345678901" gives true, any other
     * 11-character text also gives true, and 10 or 12 characters give false.
     */
    fun validatePhone(phone: String?): Boolean {
        return phone != null && phone.length == 11
    }

    /**
     * This returns 0; a subclass with a screen returns its own layout, as PayMoneyVipActivity
     * returns R.layout.activity_pay_money_vip.
     */
    override fun attachLayoutRes(): Int {
        return 0
    }

    /**
     * Each instance gets a new CommonPresenter. Its results come back through the callbacks below,
     * which a subclass overrides, usually calling super first as PayMoneyVipActivity does.
     */
    override fun createPresenter(): CommonContract.Presenter {
        return CommonPresenter()
    }

    override fun loginAndRegisterCallback(userInfo: CommonParseBean?) {
    }

    override fun authPhoneCallback(userInfo: CommonParseBean?) {
    }

    override fun authPhoneCallback2(userInfo: CommonParseBean?) {
    }

    override fun getPhoneCodeCallback(userInfo: CommonParseBean?) {
    }

    override fun cityCodeCallbackListener(bean: CommonParseBean?) {
    }

    /**
     * calcNextSettleDateListener is overloaded: this one takes a Long? and the one further down
     * takes a CommonParseBean?. Overriding one leaves the other empty.
     */
    override fun calcNextSettleDateListener(bean: Long?) {
    }

    override fun authWritenOffListener(phone: Boolean?) {
    }

    override fun parentBindHeadmasterListener(bean: String?) {
    }

    override fun bindPhoneListener(bean: CommonParseBean?) {
    }

    override fun parentBindDeviceListener(status : String?) {
    }

    override fun bindParentDeviceListener(bean: CommonParseBean?) {
    }

    override fun getQRDeviceInfoListener(bean: CommonParseBean?) {
    }

    override fun authPhone2Listener(bean: CommonParseBean?) {
    }

    override fun versionLastListener(bean: CommonParseBean?) {
    }

    override fun updateFileKeyListener(jsonObj: String?) {
    }

    override fun userHeadmastersListener(bean: CommonParseBean?) {
    }

    override fun calcNextSettleDateListener(bean: CommonParseBean?) {
    }

    override fun capacityRechargeListener(bean: CommonParseBean?) {
    }

    override fun queryProblemExpListener(bean: CommonParseBean?) {
    }

    override fun problemExpListener(bean: CommonParseBean?) {
    }

    override fun deleteProblemExpListener(jsonObj: Boolean?) {
    }

    override fun searchProblemListPicByExpIdListener(bean: CommonParseBean?) {
    }

    override fun problemPointListener(bean: CommonParseBean?) {
    }


    override fun applyCancelListener(bean: String?) {
    }

    override fun applyNewestListener(bean: CommonParseBean?) {
    }

    override fun searchProblemExpStatusListener(beans: List<CommonParseBean>?) {
    }

    override fun getUploadPicTokenListener(bean: CommonParseBean?) {
    }

    override fun evaluateCommentListener(jsonObj: Int?) {
    }


    override fun findListByLikeSchoolNameListener(beans: MutableList<CommonParseBean>?) {
    }

    override fun dictionarysListener(bean: List<CommonParseBean>?) {
    }

    override fun otherItemsListener(beans: List<CommonParseBean>?) {
    }

    override fun modifyUserInfoListener(bean: CommonParseBean?) {
    }

    override fun modifyUserHeadPicListener(bean: CommonParseBean?) {
    }


    override fun searchTeachersByHmIdListListener(bean: CommonParseBean?) {
    }

    override fun problemCommentPhotoListener(jsonObj: String?) {
    }

    override fun deliveryAddressListener(bean: String?) {
    }


    override fun searchDynamicCountListener(unReadNum: Int?) {
    }

    override fun comboRechargeListener(bean: CommonParseBean?) {
    }

    override fun searchCityCallbackListener(beans: MutableList<City>?) {
    }

    override fun searchCityListener(beans: MutableList<City>?) {
    }

    override fun searchSubjectDTOByParentIdListener(beans: MutableList<SubjectBean>?) {
    }

    override fun addSubjectListener(str: String?) {
    }

    override fun deleteSubjectListener(jsonObj: Boolean?) {
    }

    override fun addressListListener(beans: List<CommonParseBean>?) {
    }


    override fun addProblemListener(jsonObj: String?) {
    }

    override fun getStudentQRCodeListener(bean: CommonParseBean?) {
    }

    override fun pointDetailsListener(bean: CommonParseBean?) {
    }

    override fun getProblemHomePageListener(bean: CommonParseBean?) {
    }


    override fun getParentComboNotifyListListener(bean: List<CommonParseBean>?) {
    }

    /**
     * Empty here; a subclass that wants the returned profile kept can pass a non-null bean to
     * saveUser below.
     */
    override fun userParentsCallbackListener(bean: CommonParseBean?) {
    }

    /** Keeps the profile that userParents answered: the app reads the user's grade, names, city and place from it. */
    fun saveUser(bean: CommonParseBean) = bean.run {
        UserUtil.saveImageKey(imageKey)
        UserUtil.saveNickName(nickName)
        UserUtil.saveUserSource(userSource)
        UserUtil.saveSex(sex)
        UserUtil.saveGrade(grade)
        UserUtil.saveUserId(userId)
        UserUtil.saveCityCode(cityCode)
        UserUtil.saveLatitude(latitude)
        UserUtil.saveLongitude(longitude)
        UserUtil.saveRealName(realName)
        // Only a non-null securityId is written. With null, saveSecurityId is not called and the
        // value stored earlier stays, which PayMoneyVipActivity later reads through
        // UserUtil.getSecurityId() for its device combo request. Every other field is handed to
        // UserUtil as it is.
        securityId?.let { UserUtil.saveSecurityId(it) }
        UserUtil.saveSecurityHmId(securityHmId)
        UserUtil.savePhone(phone)
    }

    override fun getProblemByIdListener(bean: FeedbackDetailBean?) {
    }


    override fun searchDynamicListListener(bean: CommonParseBean?) {
    }
    /**
     * This route marks the intent with from=needLogin and shows token_invalidate before closing,
     * which the "authenticate" event path does not do.
     */
    override fun gotoLoginPage() {
        startActivity(Intent(this,LoginActivity::class.java).apply {
            putExtra("from","needLogin")
        })
        showToast(this,getString(R.string.token_invalidate))
        // Closing goes through killCurrentPage rather than finish(), so a subclass can change how
        // the page is left.
        killCurrentPage()
    }

    open fun killCurrentPage(){
        finish()
    }

    override fun addProblemFromStudentListener(bean: String?) {
    }

    override fun getProblemHomePageFilterListener(beans: CommonParseBean?) {
    }

    override fun updateSubjectListener(jsonObj: Boolean?) {
    }

    override fun subjectCodeTreeListener(beans: MutableList<KnowledgePointParseBean1>?) {
    }
    /**
     * subjectCodeTreeListener takes the top-level KnowledgePointParseBean1, but this one takes the
     * class nested in FeedbackDetailBean. They share a name but are different types.
     */
    override fun subjectCodeTreeDetailListener(beans: MutableList<FeedbackDetailBean.KnowledgePointParseBean1>?) {

    }
    override fun classifyProblemListener(jsonObj: String?) {
    }

    override fun createTradeOrderListener(bean: CommonParseBean?) {
    }

    override fun getHmQrCodeListener(bean: CommonParseBean?) {

    }

    override fun searchCountBySubjectsListener(bean: CommonParseBean?) {
    }

    override fun problemCommentTextListener(jsonObj: String?) {
    }

    override fun problemCommentVoiceListener(bean: Boolean?) {
    }

    override fun unbindCtqListener(jsonObj: String?) {
    }
    override fun deleteProblemCommentListener(jsonObj: String?) {

    }

    override fun getProblemCommentListener(bean: FeedbackDetailBean?) {

    }

    override fun getProblemNewestByIdListener(bean: CommonParseBean?) {

    }

    override fun getComboByCodeListener(bean: CommonParseBean?) {
    }

    override fun getComboInfo4BasicListener(bean: CommonParseBean?) {
    }

    override fun getComboItemByCategoryAndType2Listener(beans: MutableList<VipItemTypeBean>?) {
    }

    override fun getComboItemByCategoryAndTypeListener(beans: List<CommonParseBean>?) {
    }

    override fun getParentComboOrderListListener(bean: CommonParseBean?) {
    }

    override fun getParentDeviceComboListListener(beans: MutableList<CommonParseBean>?) {

    }

    override fun deleteProByIdListener(bean: Boolean?) {

    }

    override fun deleteAddressListener(bean: String?) {
    }

    override fun addressFirstListListener(bean: CommonParseBean?) {
    }

    override fun getHeadmasterInfoListener(bean: CommonParseBean?) {

    }

    override fun getCoursePriceListener(bean: Double?) {
    }

    override fun searchProblemPageListener(bean: CommonParseBean?) {
    }

    override fun teachersOtherInfoListener(bean: CommonParseBean?) {
    }

    override fun teacherDetailListener(bean: CommonParseBean?) {
    }



    override fun operateQuestionBankConfigListener(bean: Boolean?) {
    }

    override fun teacherCourseListener(bean: List<CommonParseBean>?) {

    }

    override fun pointRulesListener(beans: MutableList<CommonParseBean>?) {
    }

}
