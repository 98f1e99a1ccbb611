/*
 * Gives fragments the same server hookup that ParentBaseMvpActivity gives activities:
 * createPresenter supplies a CommonPresenter, and each CommonContract.View callback gets an empty
 * body, so a subclass overrides only the results it uses. Besides that, gradeText turns a numeric
 * grade into its school-year label. gotoLoginPage opens LoginActivity and shows the token message
 * but, unlike the activity version, closes nothing. This class keeps no entry in the shared
 * activity collection and has no saveUser or validatePhone helper.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Intent

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.FeedbackDetailBean
import com.selreto.student.api.KnowledgePointParseBean1
import com.selreto.student.api.SubjectBean
import com.selreto.student.api.VipItemTypeBean
import com.selreto.student.mvp.contract.CommonContract
import com.selreto.student.mvp.presenter.CommonPresenter
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.City
import com.galnelin.base.mvp.ui.fragment.BaseMvpFragment

open class ParentFragment : BaseMvpFragment<CommonContract.View, CommonContract.Presenter>(), CommonContract.View {

    /**
     * This returns 0; a fragment subclass returns its own layout resource.
     */
    override fun attachLayoutRes(): Int {
        return 0
    }

    /**
     * Every fragment instance builds its own CommonPresenter, a different object from the one any
     * ParentBaseMvpActivity host creates for itself.
     */
    override fun createPresenter(): CommonContract.Presenter {
        return CommonPresenter()
    }

    /**
     * Empty, so a subclass that loads nothing on first display need not override it.
     */
    override fun lazyLoad() {
    }

    /**
     * Maps 1 to 12 onto the twelve school years: 1–6 primary, 7–9 junior middle, 10–12 senior
     * high. For example, gradeText(8) gives the second year of junior middle school and
     * gradeText(12) the third year of senior high. null, 0, 13 or a negative value all reach the
     * last branch and give an empty string, so the result can go straight onto a view without a
     * null check.
     */
    fun gradeText(grade : Int?) : String{
        return if(grade == 1){
            "小学一年级"
        }else if(grade == 2){
            "小学二年级"
        }else if(grade == 3){
            "小学三年级"
        }else if(grade == 4){
            "小学四年级"
        }else if(grade == 5){
            "小学五年级"
        }else if(grade == 6){
            "小学六年级"
        }else if(grade == 7){
            "初中一年级"
        }else if(grade == 8){
            "初中二年级"
        }else if(grade == 9){
            "初中三年级"
        }else if(grade == 10){
            "高中一年级"
        }else if(grade == 11){
            "高中二年级"
        }else if(grade == 12){
            "高中三年级"
        }else{
            ""

        }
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
     * This overload takes a Long?, while the one below takes a CommonParseBean?. They are separate
     * methods, so a subclass must override the one its request actually answers.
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

    /**
     * This callback and searchCityListener both receive a City list. They are distinct callbacks,
     * so overriding one does not pick up the other's results.
     */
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
     * Empty here, and this class has no saveUser helper to store the profile, unlike the activity
     * base.
     */
    override fun userParentsCallbackListener(bean: CommonParseBean?) {
    }

    override fun getProblemByIdListener(bean: FeedbackDetailBean?) {
    }


    override fun searchDynamicListListener(bean: CommonParseBean?) {
    }

    /**
     * Empty here, so nothing happens on this call unless a subclass overrides it.
     */
    override fun gotoBindDevicePage(){}

    /**
     * Call this only while the fragment is attached. activity supplies the Intent's context, and
     * getString throws IllegalStateException when the fragment has no context.
     */
    override fun gotoLoginPage() {
        startActivity(Intent(activity,LoginActivity::class.java).apply {
            putExtra("from","needLogin")
        })
        // Only the login page is started and the toast shown. Neither this fragment nor its host
        // activity is finished, so the host stays on the back stack beneath LoginActivity.
        showToast(this,getString(R.string.token_invalidate))
    }

    override fun addProblemFromStudentListener(bean: String?) {
    }

    override fun getProblemHomePageFilterListener(beans: CommonParseBean?) {
    }

    override fun updateSubjectListener(jsonObj: Boolean?) {
    }

    override fun subjectCodeTreeListener(bean: MutableList<KnowledgePointParseBean1>?) {
    }
    /**
     * The list element here is the class nested in FeedbackDetailBean, not the top-level
     * KnowledgePointParseBean1 that subjectCodeTreeListener takes.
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

    /**
     * This variant receives VipItemTypeBean items; the CommonParseBean variant just below is a
     * separate callback.
     */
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
