/*
 * onViewCreated creates and attaches the presenter, registers with EventBus and then calls
 * initView; onDestroyView undoes the registration and detaches. lazyLoad is reached through
 * loadOnce from onResume, onHiddenChanged and setUserVisibleHint, covering fragments shown on
 * resume, by show/hide transactions and as ViewPager pages. The loaded flag lets lazyLoad run at
 * most once per fragment instance, not once per view.
 */
package com.galnelin.base.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.contract.IView
import com.galnelin.base.mvp.presenter.IPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment with a presenter: inflates attachLayoutRes(), calls initView once the view exists and
 * lazyLoad() the first time the fragment is shown.
 */
abstract class BaseMvpFragment<V : IView, P : IPresenter<V>> : Fragment(), IView {
    var mPresenter: P? = null
    private var loaded = false

    abstract fun attachLayoutRes(): Int

    abstract fun createPresenter(): P

    open fun initView(view: View) {}

    open fun lazyLoad() {}

    open fun useEventBus(): Boolean = true

    /**
     * Receives the fields of each EventBusBean posted while the fragment is registered, on the
     * main thread.
     */
    open fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusBean(bean: EventBusBean) {
        onEventBus(bean.type, bean.source, bean.source2, bean.source3, bean.source4)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(attachLayoutRes(), container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = createPresenter()
        mPresenter?.attachView(this as V)
        // The isRegistered check avoids EventBus's error when the same subscriber registers twice.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView(view)
    }

    override fun onResume() {
        super.onResume()
        // Both conditions must hold: the fragment is not hidden by a transaction and, as a
        // ViewPager page, is marked visible.
        @Suppress("DEPRECATION")
        if (!isHidden && userVisibleHint) loadOnce()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) loadOnce()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before resume the hint alone does nothing; onResume then loads, because it checks the
        // same hint.
        if (isVisibleToUser && isResumed) loadOnce()
    }

    private fun loadOnce() {
        if (!loaded) {
            loaded = true
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        // The presenter is detached with the view, and onViewCreated makes a new one if the view
        // is created again.
        mPresenter?.detachView()
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showDefaultMsg(msg: String) {
        showToast(msg)
    }

    override fun showError(errorMsg: String) {
        showToast(errorMsg)
    }

    override fun gotoBindDevicePage() {}

    override fun gotoLoginPage() {}
}
