/*
 * Shows the parent's headmaster-binding screen: nearby headmasters, a name search, and above them
 * the headmaster the parent is bound to or has applied to. Loading is a chain of presenter
 * callbacks. userParents refreshes the stored profile in UserUtil, then either applyNewest runs
 * (no headmaster id stored) or getHeadmasterInfo runs (id stored), and each path ends in getData,
 * whose result userHeadmastersListener turns into adapter rows. bindBean and cancelId carry state
 * between these callbacks, so bindBean must be set before userHeadmasters returns for the bound
 * headmaster to appear at the top. Bind and cancel requests arrive as adapter events and restart
 * the chain when they succeed.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.recyclerview.widget.LinearLayoutManager

import com.selreto.student.R
import com.selreto.student.api.BindHeadmasterBean
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.ui.adapter.BindHeadmasterAdapter
import com.galnelin.base.ext.showToast
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_bind_headmaster.*

class BindHeadmasterActivity : ParentBaseMvpActivity() {

    // When the context is null, startPage does nothing.
    companion object {
        fun startPage(context: Context?) {
            context?.let {
                it.startActivity(Intent(it, BindHeadmasterActivity::class.java))
            }
        }
    }

    // Holds the headmaster from the latest getHeadmasterInfo result; when it is non-null it is
    // listed above the search results and left out of them. It is cleared whenever the status
    // shows no binding or a new application has just been sent.
    private var bindBean: CommonParseBean? = null
    private lateinit var mAdapter: BindHeadmasterAdapter
    private var likeName: String? = null
    // Only page 1 with 50 entries is ever requested, because nothing here changes these values.
    private var pageNow = 1
    private var pageSize = 50

    // This is the id passed to applyCancel. It is set only for an AUDITING application, or an
    // AUDITED one while a headmaster id is stored, and is null after the other statuses.
    private var cancelId: String? = ""

    override fun initView() {
        super.initView()

        mode = MODE_LEFT_CENTER
        titleText = "我的微校校长"
        showDivider()

        headmasterList?.apply {
            layoutManager = LinearLayoutManager(context)
            mAdapter = BindHeadmasterAdapter(getActivity(), ArrayList())
            adapter = mAdapter
            val itemDecoration = RecyclerViewItemDecoration(getActivity(), RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 1, Color.parseColor("#EBEBEB"))
            this.addItemDecoration(itemDecoration)
        }
        // The trimmed text stays in likeName, so it also filters every later getData call,
        // including reloads started by callbacks.
        btnSearch.setOnClickListener {
            likeName = etSearchKey.text.toString().trim()
            getData()
        }
        bindBean = null

        // Starts the load chain; the list stays empty until userHeadmastersListener runs.
        mPresenter?.userParents(UserUtil.getSecurityId())

    }

    // Searches with the city code and coordinates that userParentsCallbackListener saved.
    private fun getData() {
        mPresenter?.userHeadmasters(likeName, UserUtil.getCityCode(),
                UserUtil.getLongitude(), UserUtil.getLatitude(), pageNow, pageSize)
    }

    override fun applyNewestListener(bean: CommonParseBean?) {
        super.applyNewestListener(bean)
        bean?.also {
            when {
                "AUDITING" == it.status -> {
                    cancelId = it.securityId
                    mPresenter?.getHeadmasterInfo(it.securityHandlerId)
                }
                "AUDITED" == it.status && !UserUtil.getSecurityHmId().isNullOrEmpty() -> {
                    cancelId = it.securityId
                    mPresenter?.userParents(UserUtil.getSecurityId())
                }
                "NORMAL" == it.status || "CANCEL" == it.status || "NONAUDITED" == it.status -> {
                    cancelId = null
                    bindBean = null
                    getData()
                }
                "AUDITED" == it.status && UserUtil.getSecurityHmId().isNullOrEmpty() -> {
                    cancelId = null
                    bindBean = null
                    getData()
                }
            }
        }
    }

    override fun getHeadmasterInfoListener(bean: CommonParseBean?) {
        super.getHeadmasterInfoListener(bean)
        bindBean = bean
        getData()
    }

    // Example: if bindBean has securityId "A", a headmaster id is stored and the results are [A,
    // B], the rows are (1, flag 1), (2 A, flag 1), (1, flag 3) and (2 B, flag 4), because A is
    // skipped as a duplicate.
    override fun userHeadmastersListener(bean: CommonParseBean?) {
        super.userHeadmastersListener(bean)
        val mList = ArrayList<BindHeadmasterBean>()

        var lastHeadmasterId: String? = null

        bindBean?.let {
            // The trailing flag passed to the adapter is 2 when no headmaster id is stored and 1
            // otherwise.
            if (UserUtil.getSecurityHmId().isNullOrEmpty()) {
                mList.add(BindHeadmasterBean(1, 0.toDouble(), null, null, null, 0, 0, null, null, null, 2, 0f, 0f, null, 0))
                mList.add(BindHeadmasterBean(2, it.distance, it.imageKey, it.nickName, it.villageName, it.teacherNum, it.stuNum, it.sex, it.type, it.securityId, 2, it.latitude, it.longitude, it.keywords, it.parentNum))
            } else {
                mList.add(BindHeadmasterBean(1, 0.toDouble(), null, null, null, 0, 0, null, null, null, 1, 0f, 0f, null, 0))
                mList.add(BindHeadmasterBean(2, it.distance, it.imageKey, it.nickName, it.villageName, it.teacherNum, it.stuNum, it.sex, it.type, it.securityId, 1, it.latitude, it.longitude, it.keywords, it.parentNum))
            }
            // Remembered so the same headmaster is not listed again among the search results.
            lastHeadmasterId = it.securityId
        }

        mList.add(BindHeadmasterBean(1, 0.toDouble(), null, null, null, 0, 0, null, null, null, 3, 0f, 0f, null, 0))

        when (bean) {
            null -> {
                // Returns before setNewData, so the adapter keeps its previous rows.
                return
            }
            else -> {
                if (bean.dataList.isEmpty()) {
                    // An empty result gives a single row whose first argument is 8.
                    mList.add(BindHeadmasterBean(8, 0.toDouble(), null, null, null, 0, 0, null, null, null, -1, 0f, 0f, null, 0))
                } else {
                    bean.dataList.forEach {
                        if (lastHeadmasterId.isNullOrEmpty()) {
                            mList.add(BindHeadmasterBean(2, it.distance, it.imageKey, it.nickName, it.villageName, it.teacherNum, it.stuNum, it.sex, it.type, it.securityHmId, 3, it.latitude, it.longitude, it.keywords, it.parentNum))
                        } else if (lastHeadmasterId != it.securityHmId) {
                            mList.add(BindHeadmasterBean(2, it.distance, it.imageKey, it.nickName, it.villageName, it.teacherNum, it.stuNum, it.sex, it.type, it.securityHmId, 4, it.latitude, it.longitude, it.keywords, it.parentNum))
                        }
                    }
                }

                mAdapter.setNewData(mList)
            }
        }
    }

    override fun userParentsCallbackListener(bean: CommonParseBean?) {
        super.userParentsCallbackListener(bean)
        // Saved before branching, because getNewestData reads the stored headmaster id.
        bean?.let {
            //保存
            UserUtil.saveImageKey(it.imageKey)
            UserUtil.saveNickName(it.nickName)
            UserUtil.saveUserSource(it.userSource)
            UserUtil.saveSex(it.sex)
            UserUtil.saveGrade(it.grade)
            UserUtil.saveUserId(it.userId)
            UserUtil.saveCityCode(it.cityCode)
            UserUtil.saveLatitude(it.latitude)
            UserUtil.saveLongitude(it.longitude)
            UserUtil.saveRealName(it.realName)
            // Unlike the other fields, the security id is overwritten only when it is non-null.
            it.securityId?.let { securityId ->
                UserUtil.saveSecurityId(securityId)
            }
            UserUtil.saveSecurityHmId(it.securityHmId)
            UserUtil.savePhone(it.phone)

            if (it.securityHmId.isNullOrEmpty()) {
                getNewestData()
            } else {
                mPresenter?.getHeadmasterInfo(it.securityHmId)
            }
        }
    }

    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        when (type) {
            "BindHeadmasterAdapterParentBind" -> mPresenter?.parentBindHeadmaster(UserUtil.getSecurityId(), source)
            "BindHeadmasterAdapterParentCancelBind" -> {
                Logger.i("BindHeadmasterAdapterParentCancelBind...........source=" + source)
                // cancelId is null here unless an AUDITING or AUDITED status was seen since the
                // last reset.
                mPresenter?.applyCancel(cancelId)
            }
        }
    }

    override fun parentBindHeadmasterListener(bean: String?) {
        super.parentBindHeadmasterListener(bean)
        Logger.i("parentBindHeadmasterListener..........................")

        // Any other response shows nothing and leaves the list unchanged.
        if ("SUCCESS" == bean) {
            showToast(this, "申请成功，等待校长通过")
            bindBean = null
            mPresenter?.userParents(UserUtil.getSecurityId())
        }
    }

    private fun getNewestData() {
        // The apply type depends on the stored headmaster id: "PARENT_HM_BIND" when it is empty,
        // "APPLY_PARENT_HM_UPDATEBIND" otherwise.
        mPresenter?.applyNewest(UserUtil.getSecurityId(), if (UserUtil.getSecurityHmId().isNullOrEmpty()) "PARENT_HM_BIND" else "APPLY_PARENT_HM_UPDATEBIND")
    }

    override fun applyCancelListener(bean: String?) {
        super.applyCancelListener(bean)
        showToast(this, "取消申请成功")

        // Clearing the id first makes getNewestData send "PARENT_HM_BIND".
        UserUtil.saveSecurityHmId(null)

        getNewestData()
    }

    override fun attachLayoutRes(): Int = R.layout.activity_bind_headmaster
}
