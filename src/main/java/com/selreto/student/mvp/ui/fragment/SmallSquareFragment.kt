package com.selreto.student.mvp.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.selreto.student.R
import com.selreto.student.api.BindDeviceParam
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.module.DotBean
import com.selreto.student.mvp.module.ImageBannerBean
import com.selreto.student.mvp.ui.activity.DocumentDownloadActivity
import com.selreto.student.mvp.ui.activity.DynamicListActivity
import com.selreto.student.mvp.ui.activity.MatureNumberActivity
import com.selreto.student.mvp.ui.activity.MyChamberlaineActivity
import com.selreto.student.mvp.ui.activity.MyTwoCodeActivity
import com.selreto.student.mvp.ui.activity.ParentFragment
import com.selreto.student.mvp.ui.activity.SettingSubjectActivity
import com.selreto.student.mvp.ui.activity.VideoActivity
import com.selreto.student.mvp.ui.adapter.HorizontalDotAdapter
import com.selreto.student.mvp.ui.adapter.ImageBannerAdapter
import com.selreto.student.mvp.ui.adapter.SubjectAdapter
import com.selreto.student.mvp.widget.ExitLoginPopupView
import com.selreto.student.util.click
import com.selreto.student.util.start
import com.galnelin.base.ext.showToast
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SmallSquareFragment : ParentFragment() {

    /// 网格显示一页大小
    private val gridPageSize = 9
    private val DECODED_CONTENT_KEY = "codedContent"
    private var adapter: SubjectAdapter? = null
    private var currentPosition = 0
    private var bannerAdapter: ImageBannerAdapter? = null
    private var dotAdapter: HorizontalDotAdapter? = null
    private var REQUEST_CODE_SCAN = 0

    /**
     * 是否绑定了设备
     */
    var bindStatus: String? = null

    companion object {
        fun getInstance(): SmallSquareFragment {
            return SmallSquareFragment()
        }
    }


    override fun attachLayoutRes(): Int = R.layout.fragment_samll_square

    override fun parentBindDeviceListener(status: String?) {
        this.bindStatus = status
        adapter?.setBindState(status)

        // Only "0" shows the unbound wording and hides the badge. Any other non-null value shows
        // the bound wording and leaves the badge to the unread count. A null status leaves the
        // views unchanged, but it is still stored in bindStatus and passed to the adapter.
        status?.let { bindStatusState ->
            requireView().findViewById<TextView>(R.id.gotoBindText).text =
                if (bindStatusState == "0") "请用家长端扫码绑定学生端" else "反馈动态"
            requireView().findViewById<TextView>(R.id.gotoBindBtn).text = if (bindStatusState == "0")
                "二维码" else "立即查看"
            requireView().findViewById<ImageView>(R.id.managerBindStatus).setImageResource(
                if (bindStatusState == "0") R.drawable.icon_device_bind else R.drawable.icon_device_bind
            )
            if (bindStatusState == "0") requireView().findViewById<TextView>(R.id.newMsgCount).visibility = View.GONE
        }
    }

    override fun searchDynamicCountListener(unReadNum: Int?) {
        unReadNum?.let { num ->
            // An unbound student ("0") has no feed to read: the badge stays hidden whatever the count.
            if (num > 0 && bindStatus != "0") {
                requireView().findViewById<TextView>(R.id.newMsgCount).visibility = View.VISIBLE
                // Badge text is capped at "99+". The background size follows the digit count: 1–9
                // small, 10–99 medium, 100 or more large.
                requireView().findViewById<TextView>(R.id.newMsgCount).text = if (num > 99) "99+" else num.toString()
                if (num < 10) {
                    requireView().findViewById<TextView>(R.id.newMsgCount)
                        .setBackgroundResource(R.drawable.parent_circle_red_small)
                } else if (num < 100) {
                    requireView().findViewById<TextView>(R.id.newMsgCount)
                        .setBackgroundResource(R.drawable.parent_circle_red_medium)
                } else {
                    requireView().findViewById<TextView>(R.id.newMsgCount)
                        .setBackgroundResource(R.drawable.parent_circle_red_large)
                }
            } else {
                // Zero or negative counts, or an unbound student, hide the badge. A null count leaves it unchanged.
                requireView().findViewById<TextView>(R.id.newMsgCount).visibility = View.GONE
            }
        }
    }

    override fun searchSubjectDTOByParentIdListener(beans: MutableList<SubjectBean>?) {
        beans?.let { subjectBeans ->
            val subjects: MutableList<List<SubjectBean>> = arrayListOf()
            arrayListOf<SubjectBean>().run {
                activity?.let {
                    // A new, empty adapter, with the bind state known so far, is built for every
                    // result. The pages are filled by setNewItems below.
                    adapter = SubjectAdapter(it, arrayListOf()).apply { setBindState(bindStatus) }
                }
                requireView().findViewById<ViewPager>(R.id.subjectGrid).adapter = adapter
                // Appends the "新增" tile to the caller's list, so it is always the last tile of the
                // last page and there is always at least one page.
                subjectBeans.add(SubjectBean("新增", "", "XinZeng", "createSubject", 0))

                val iterator = subjectBeans.iterator()
                var index = 0
                var data: MutableList<SubjectBean> = this
                while (iterator.hasNext()) {
                    val subject = iterator.next()
                    // Splits the list into pages of gridPageSize (9) tiles. Every index divisible by
                    // 9 starts a new page, so the first item always opens one and the initial
                    // `this` list never receives items. For example, 10 subjects plus the "新增"
                    // tile make 11 items, giving pages of 9 and 2.
                    if (index % gridPageSize == 0) {
                        data = arrayListOf()
                        subjects.add(data)
                        data.add(subject)
                    } else {
                        data.add(subject)
                    }
                    index++
                }

                adapter?.setNewItems(subjects)

                val currDots = arrayListOf<DotBean>()
                // One dot per page. Only the dot matching currentPosition is selected, so after a
                // reload the indicator stays on the page the user was viewing.
                for (curr in 0..subjects.size - 1) {
                    currDots.add(DotBean(0, currentPosition == curr))
                }
                dotAdapter?.setNewData(currDots)

                // Restores the page recorded by onPageSelected, because setting a fresh adapter
                // above resets the pager.
                requireView().findViewById<ViewPager>(R.id.subjectGrid).currentItem = currentPosition
            }
        }
    }

    override fun userParentsCallbackListener(bean: CommonParseBean?) {
        bean?.let { mBean ->
            // the headmaster that the server knows, for the butler and the print tab
            UserUtil.saveSecurityHmId(mBean.securityHmId)
            var tvClazz = ""
            mBean.clazz?.let { currClazz ->
                if (currClazz.isNotEmpty()) {
                    // The class is shown only when clazz splits into exactly two comma-separated
                    // parts, which are joined: "3,2" becomes "32" and displays as "(32班)". Any
                    // other shape leaves it empty, giving "(班)".
                    val dstClazz = currClazz.split(",")
                    if (!dstClazz.isNullOrEmpty() && dstClazz.size == 2) {
                        tvClazz = dstClazz.get(0) + dstClazz.get(1)
                    }
                }
            }

            requireView().findViewById<TextView>(R.id.tvGrade).text =
                "${gradeText(mBean.grade)}(${tvClazz}班)"
        }
    }

    override fun onEventBus(
        type: String?,
        source: String?,
        source2: String?,
        source3: String?,
        source4: String?
    ) {
        super.onEventBus(type, source, source2, source3, source4)

        when(type){
            "bindDevice" -> {
                // A bind event refreshes both the bind status and the unread count. Unbinding
                // refreshes only the status.
                UserUtil.getSecurityId()?.let {
                    mPresenter?.parentBindDerver(it)
                    mPresenter?.searchDynamicCount(it)
                }
            }
            "unbindDevice" -> {
                UserUtil.getSecurityId()?.let { mPresenter?.parentBindDerver(it) }
            }
            "searchDynamicCount" -> {
                UserUtil.getSecurityId()?.let { mPresenter?.searchDynamicCount(it) }
            }
            "createSubject", "deleteSubject" -> {
                // Creating or deleting a subject changes the page count, so the pager gets a fresh
                // empty adapter before reloading. "updateSubject" reloads into the existing
                // adapter.
                activity?.let {
                    adapter = SubjectAdapter(it, arrayListOf()).apply { setBindState(bindStatus) }
                    requireView().findViewById<ViewPager>(R.id.subjectGrid).adapter = adapter
                }

                mPresenter?.searchSubjectDTOByParentId(UserUtil.getSecurityId().toString())
            }
            "updateSubject" -> {
                mPresenter?.searchSubjectDTOByParentId(UserUtil.getSecurityId().toString())
            }
            "toastNoBind" -> {
                bindDialog()
            }
            "modifyUserInfo" -> {
                UserUtil.getSecurityId()?.let {
                    mPresenter?.userParents(it)
                }
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)

        requireView().findViewById<ImageView>(R.id.homeSettings).setOnClickListener {
            // Every click handler below requires bindStatus to be exactly "1". Null or any other
            // value leads to the bind prompt.
            if ("1" == bindStatus) {
                activity?.let {
                    startActivity(Intent(it, SettingSubjectActivity::class.java))
                }
            } else {
                bindDialog()
            }
        }

        requireView().findViewById<TextView>(R.id.gotoBindBtn).setOnClickListener {
            if ("1" == bindStatus) {
                DynamicListActivity.startPage(activity)
            } else {
                activity?.let {
                    // Same prompt as bindDialog, built inline.
                    exitPopup = ExitLoginPopupView(it)
                    exitPopup?.setRightListener(object : ExitLoginPopupView.CancelListener {
                        override fun rightBtnClick() {
                            MyTwoCodeActivity.startPage(activity, "S")
                        }
                    })
                }

                exitPopup?.setContent("您还未绑定家长端，请用家长端扫码绑定学生端！")
                exitPopup?.setOKLabel("以后再说")
                exitPopup?.setBtnCancelExit("我的二维码")
                XPopup.Builder(activity).asCustom(exitPopup).show()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.managerToBind).setOnClickListener {
            if ("1" == bindStatus) {
                MyTwoCodeActivity.startPage(activity, "S")
            } else {
                activity?.let {
                    exitPopup = ExitLoginPopupView(it)
                    exitPopup?.setRightListener(object : ExitLoginPopupView.CancelListener {
                        override fun rightBtnClick() {
                            MyTwoCodeActivity.startPage(activity, "S")
                        }
                    })
                }

                exitPopup?.setContent("您还未绑定家长端，请用家长端扫码绑定学生端！")
                exitPopup?.setOKLabel("以后再说")
                exitPopup?.setBtnCancelExit("我的二维码")
                XPopup.Builder(activity).asCustom(exitPopup).show()
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.btnDocumentDownload).click {
            if ("1" == bindStatus) {
                activity?.let { DocumentDownloadActivity.startPage(it) }
            } else {
                bindDialog()
            }

        }

        // Initial loads run only when both a presenter and a security id are available.
        mPresenter?.let { presenter ->
            UserUtil.getSecurityId()?.let { securityId ->
                presenter.parentBindDerver(securityId)
                presenter.searchSubjectDTOByParentId(securityId)
                presenter.userParents(securityId)
            }
        }

        context?.let { ctx ->
            adapter = SubjectAdapter(ctx, arrayListOf())
            requireView().findViewById<ViewPager>(R.id.subjectGrid)
                .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                    }

                    // Records the page so later subject reloads and dot rebuilds keep it. The dot
                    // count is taken from the current dot list, not from the subject pages.
                    override fun onPageSelected(position: Int) {
                        currentPosition = position
                        dotAdapter?.let { adapter ->
                            val currDots = adapter.data
                            val currDot = arrayListOf<DotBean>()
                            for (index in 0..currDots.size - 1) {
                                currDot.add(DotBean(0, index == position))
                            }
                            adapter.setNewData(currDot)
                        }
                    }

                })
            requireView().findViewById<ViewPager>(R.id.subjectGrid).adapter = adapter

            dotAdapter = HorizontalDotAdapter(arrayListOf())
            requireView().findViewById<RecyclerView>(R.id.dotLayout).layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.dotLayout).adapter = dotAdapter

            // Two banners, of types 2 and 3. In onBanner only type 3 opens a page; other types do
            // nothing.
            bannerAdapter =
                ImageBannerAdapter(
                    getContext(),
                    arrayListOf<ImageBannerBean>().run {
                        addAll(
                            mutableListOf(
                                ImageBannerBean(2),
                                ImageBannerBean(3)
                            )
                        ); this
                    },
                    object : ImageBannerAdapter.ImageBannerListener {
                        override fun onBanner(type: Int?) {
                            when (type) {
                                3 -> {
                                    activity?.let { VideoActivity.startPage(it) }
                                }
                            }
                        }

                    })
            requireView().findViewById<ViewPager>(R.id.adPager).adapter = bannerAdapter
            intervalTime()
        }

        requireView().findViewById<LinearLayout>(R.id.matureLayout).click {
            if ("1" == bindStatus) {
                activity?.start(MatureNumberActivity::class.java)
            } else {
                bindDialog()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.comboBuyLayout).click {
            if ("1" == bindStatus) {
                MyChamberlaineActivity.startPage(activity)
            } else {
                bindDialog()
            }
        }
    }

    private var timeDisposable: Disposable? = null

    //循环切换广告轮播
    private fun intervalTime() {
        // Disposes any earlier timer first, so repeated calls never leave two timers advancing the
        // banner.
        timeDisposable?.dispose()
        timeDisposable = null
        // The first tick comes 5 seconds after subscribing, then one tick every 5 seconds. Results
        // are delivered on the main thread because onNext changes the ViewPager.
        Observable.interval(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {

                override fun onComplete() {


                }

                override fun onSubscribe(d: Disposable) {
                    // Keeps the subscription so onDestroyView and later calls to intervalTime can
                    // stop it.
                    timeDisposable = d
                }

                override fun onNext(t: Long) {
                    bannerAdapter?.datas?.let {
                        // With a single banner there is nothing to rotate. The modulo wraps the
                        // last page back to the first: with 2 banners, (1 + 1) % 2 = 0.
                        if (it.size > 1) {
                            val nextPosition = requireView().findViewById<ViewPager>(R.id.adPager).getCurrentItem() + 1
                            requireView().findViewById<ViewPager>(R.id.adPager).setCurrentItem(nextPosition % it.size, true)
                        }
                    }
                }

                override fun onError(e: Throwable) {}
            })
    }

    // The ticks turn the view's pager, so they stop with the view; initView starts them again with a new one.
    override fun onDestroyView() {
        super.onDestroyView()
        timeDisposable?.dispose()
    }

    /**
     * Re-queries bind status, unread count, subjects and user info on every resume, so changes
     * made on other screens show up when the user returns.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.let { presenter ->
            UserUtil.getSecurityId()?.let { securityId ->
                presenter.parentBindDerver(securityId)
                presenter.searchDynamicCount(securityId)
                presenter.searchSubjectDTOByParentId(securityId)
                presenter.userParents(securityId)
            }
        }
    }



    var exitPopup: ExitLoginPopupView? = null

    /**
     * Builds a new popup each time it is shown. Its right button opens the student QR page ("S"),
     * and the OK label dismisses with "以后再说". If there is no activity, the popup from the previous
     * call is reused.
     */
    fun bindDialog() {
        activity?.let {
            exitPopup = ExitLoginPopupView(it)
            exitPopup?.setRightListener(object : ExitLoginPopupView.CancelListener {
                override fun rightBtnClick() {
                    MyTwoCodeActivity.startPage(activity, "S")
                }
            })
        }

        exitPopup?.setContent("您还未绑定家长端，请用家长端扫码绑定学生端！")
        exitPopup?.setOKLabel("以后再说")
        exitPopup?.setBtnCancelExit("我的二维码")
        XPopup.Builder(activity).asCustom(exitPopup).show()
    }


    override fun getQRDeviceInfoListener(bean: CommonParseBean?) {
        // The security id is converted with toLongOrNull, so a missing or non-numeric id is sent
        // as null in the bind request.
        bean?.let { mPresenter?.bindParentDevice(BindDeviceParam(UserUtil.getSecurityId()?.toLongOrNull(), it.deviceNo))}
    }

    override fun bindParentDeviceListener(bean: CommonParseBean?) {
        super.bindParentDeviceListener(bean)

        // After a successful bind, the status and unread count are refreshed so the header
        // switches to the bound wording.
        showToast("绑定成功")

        mPresenter?.let { presenter ->
            UserUtil.getSecurityId()?.let { securityId ->
                presenter.parentBindDerver(securityId)
                presenter.searchDynamicCount(securityId)
            }
        }
    }

}
