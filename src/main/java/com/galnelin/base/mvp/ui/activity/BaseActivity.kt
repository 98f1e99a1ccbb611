/*
 * Serves as a base activity: it sets the shared base_top layout as the content view and inflates
 * the subclass layout into its top_ll_content container. onCreate then calls the subclass hooks in
 * a fixed order: managerActivityOnCreate, initView, initData, tip setup, start and the retry
 * listener. A connectivity receiver and EventBus registration feed NetworkChangeEvent into
 * checkNetwork, which updates hasNetwork and adds or removes a floating tip view on the
 * WindowManager. The receiver is dropped in onPause and registered again in onResume, and the tip
 * view is removed in finish and onDestroy. The integer modes choose which parts of the top bar
 * setMode shows or hides, and the theme colour is applied again on each onResume.
 */
package com.galnelin.base.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.afollestad.materialdialogs.color.CircleView
import com.galnelin.base.R
import com.galnelin.base.http.NetworkChangeReceiver
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.http.bean.NetworkChangeEvent
import com.galnelin.base.http.bean.PoiBean
import com.galnelin.base.leak.FixMemLeak
import com.galnelin.base.mvp.ui.widget.MultipleStatusView
import com.galnelin.base.utils.CommonUtil
import com.galnelin.base.utils.KeyBoardUtil
import com.galnelin.base.utils.PreferenceUtil
import com.galnelin.base.utils.SettingUtil
import com.galnelin.base.utils.StatusBarUtil
import com.orhanobut.logger.Logger
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.base_top.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.setImageResource
import org.jetbrains.anko.setTextColor
import org.jetbrains.anko.setTextResource

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * setMode compares against these values; a value it has no branch for, such as MODE_LEFT_TITLE
     * (0), only logs.
     */
    val MODE_TITLE = 1//头部模式为 标题
    val MODE_LEFT_TITLE_RIGHT = 2//头部模式为 左边返回 右边另一个功能键
    val MODE_LEFT_CENTER = 3//头部模式为 左边返回 标题居中
    val MODE_CENTER_RIGHT = 4//头部模式为 标题居中,右边功能键
    val MODE_LEFT_CENTER_RIGHT = 5//头部模式为 左边返回 标题居中偏左,右边功能键
    val MODE_NONE = 6//头部模式为 无头部
    val MODE_TITLE_RIGHT = 7//头部模式为 标题带右边功能键
    val MODE_LEFT = 8//头部模式为 left
    /**
     * Read once from the "login" preference in initView, defaulting to false.
     */
    protected var isLogin: Boolean = false
    /**
     * Starts from the "has_network" preference (default true) in initView, then each
     * NetworkChangeEvent overwrites it.
     */
    var hasNetwork: Boolean = false
    /**
     * The getter gets a renamed JVM name so it does not clash with the explicit getMContext()
     * below; activity is handled the same way.
     */
    @get:JvmName("mContextValue")
    lateinit var mContext: Context
    @get:JvmName("activityValue")
    lateinit var activity: Activity
    /**
     * Null unless a subclass assigns it before initListener runs at the end of onCreate; otherwise
     * the retry listener is never attached.
     */
    var mLayoutStatusView: MultipleStatusView? = null
    var mThemeColor: Int = 0
    /**
     * Created in onCreate and cleared in onDestroy, which disposes every held subscription.
     */
    var compositeDisposable: CompositeDisposable? = null
    // 点击状态布局时重新加载
    open val mRetryClickListener: View.OnClickListener = View.OnClickListener {
        start()
    }
    /**
     * The resource returned here is inflated under the shared top bar, inside top_ll_content.
     */
    protected abstract fun attachLayoutRes(): Int

    /**
     * Runs right after setContentView(base_top) and before the subclass layout is inflated, so
     * views from attachLayoutRes are not yet available here.
     */
    abstract fun managerActivityOnCreate()//用于子类覆写onCreate
    abstract fun destoryActivityAndRefWatch()//子类最后一个销毁
    abstract fun initData()//数据初始化
    abstract fun start()//开始
    protected open fun initView() {//视图初始化
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mContext = this@BaseActivity
        isLogin = PreferenceUtil(this@BaseActivity, "login", false).getValue(this@BaseActivity)
        mThemeColor = SettingUtil.getColor(this@BaseActivity)
        hasNetwork = PreferenceUtil(this@BaseActivity, "has_network", true).getValue(this@BaseActivity)
        activity = this@BaseActivity
        // These synthetic views come from base_top, so initView only works after onCreate has set
        // that layout as the content view.
        top_rl_left.setOnClickListener { clickLeftListener() }
        top_bt_left.setOnClickListener { clickLeftListener() }
        top_bt_right.setOnClickListener { clickRightListener() }
        top_rl_right.setOnClickListener { clickRightListener() }
        top_rl_right.setOnClickListener { clickRightListener() }
    }
    // The forms subclasses also use: getMContext(), getActivity(), and
    // `mode = …`, `titleText = …`, `rightBtnText = …` for setMode, setTitleText, setRightBtnText.
    fun getMContext(): Context = mContext
    fun getActivity(): Activity = activity
    /**
     * The setters get renamed JVM names because the plain names would clash with the explicit
     * setMode, setTitleText and setRightBtnText functions.
     */
    var mode: Int = 0
        @JvmName("changeMode") set(value) {
            field = value
            setMode(value)
        }
    /**
     * The getter reads back from the TextView, so it also reflects titles set through
     * setTitleText(resId).
     */
    var titleText: String
        get() = top_tv_title.text.toString()
        @JvmName("changeTitleText") set(value) = setTitleText(value)
    var rightBtnText: String
        get() = top_bt_right.text.toString()
        @JvmName("changeRightBtnText") set(value) = setRightBtnText(value)

    /**
     * Receives the fields of each EventBusBean on the main thread; the default only logs type and
     * source.
     */
    open fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        Logger.i("eventBus  type=" + type + "  source=" + source)
    }
    open fun onEventBus(bean: PoiBean) {

    }

    open fun clickLeftListener() {
        finish()
    }

    open fun clickRightListener() {}
    /**
     * Invoked on each connected NetworkChangeEvent while enableNetworkTip is true, so by default
     * it reloads through start().
     */
    open fun doReConnected(){
        start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_top)
        managerActivityOnCreate()
        // A builder with no detections yields a VM policy that checks nothing.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val layout_top_containment = findViewById<LinearLayout>(R.id.top_ll_content)
        // Passing the container as root attaches the inflated subclass layout as its child.
        View.inflate(this, attachLayoutRes(), layout_top_containment)
        if (useEventBus()) {
            // onDestroy checks useEventBus again before unregistering, so an override should
            // return the same value throughout the activity's life.
            EventBus.getDefault().register(this@BaseActivity)
        }
        compositeDisposable= CompositeDisposable()

        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered here; onResume sees the field non-null right after onCreate and does not
        // register a second time.
        mNetworkChangeReceiver = NetworkChangeReceiver()
        registerReceiver(mNetworkChangeReceiver, filter)
        // Order matters: initView fills mContext, activity and the preference flags before
        // initData and start run, and initListener comes last so a status view assigned during
        // those hooks still gets the retry listener.
        initView()
        initData()
        initTipView()
        start()
        initListener()
    }
    /**
     * Null means the receiver is not registered; onPause sets it back to null after unregistering.
     */
    var mNetworkChangeReceiver: NetworkChangeReceiver? = null
    override fun onResume() {
        super.onResume()
        // onPause unregisters the receiver, so it is registered again on each return.
        if (mNetworkChangeReceiver == null) {
            mNetworkChangeReceiver = NetworkChangeReceiver()
            registerReceiver(mNetworkChangeReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        initColor()
    }
    open  fun initColor() {
        // request theme color
        mThemeColor = if (SettingUtil.getIsNightMode(this)) {
            ContextCompat.getColor(this, R.color.colorPrimary)
        } else {
            SettingUtil.getColor(this)
        }
        // set color of current activity
        StatusBarUtil.setColor(this, mThemeColor,0)
        if (supportActionBar != null) {
            supportActionBar?.setBackgroundDrawable(ColorDrawable(mThemeColor))
        }
        // Set color of navigation bar
        if (Build.VERSION.SDK_INT >= 21) {
            // navigationBarColor exists only from API 21; with the nav-bar setting on, the bar
            // gets a darker shade of the theme colour.
            if (SettingUtil.getNavBar(this)) {
                window.navigationBarColor = CircleView.shiftColorDown(mThemeColor)
            } else {
                window.navigationBarColor = Color.BLACK
            }
        }
    }
    lateinit var mTipView: View
    lateinit var mWindowManager: WindowManager
    lateinit var mLayoutParams: WindowManager.LayoutParams
    val MODE_LEFT_TITLE = 0
    private fun initTipView() {
        // Inflated without a parent because it is shown as its own window through the
        // WindowManager, not inside the activity layout.
        mTipView = layoutInflater.inflate(R.layout.layout_network_tip, null)
        mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // 设置LayoutParams(全局变量）相关参数
        mLayoutParams = WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT  // 设置图片格式，效果为背景透明
        )
        // The tip window sits at the top, and the NOT_TOUCHABLE and NOT_FOCUSABLE flags let
        // touches and keys pass through to the activity below.
        mLayoutParams.gravity = Gravity.TOP
        mLayoutParams.x = 0
        mLayoutParams.y = 0
        mLayoutParams.windowAnimations = R.style.anim_float_view
    }

    /**
     * Returning false makes network events only update hasNetwork, with no tip and no
     * doReConnected call.
     */
    open fun enableNetworkTip(): Boolean {
        return true
    }

    private fun initListener() {
        mLayoutStatusView?.setOnClickListener(mRetryClickListener)
    }


    /**
     * With a null toolbar the title is skipped and setSupportActionBar(null) clears the support
     * action bar.
     */
    protected fun initToolbar(toolbar: Toolbar?, homeAsUpEnabled: Boolean, title: String) {
        if (toolbar != null) {
            toolbar.title = title
        }
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(homeAsUpEnabled)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onNetworkChangeEvent(event: NetworkChangeEvent) {
        // hasNetwork is updated even when enableNetworkTip returns false.
        hasNetwork =event.isConnected
        checkNetwork(event.isConnected)
    }

    private fun checkNetwork(isConnected: Boolean) {
        if (enableNetworkTip()) {
            if (isConnected) {
                doReConnected()
                // parent is non-null only while the tip is attached to the WindowManager, so these
                // checks keep add and remove from running twice in a row.
                if (mTipView.parent != null) {
                    mWindowManager.removeView(mTipView)
                }
            } else {
                if (mTipView.parent == null) {
                    mWindowManager.addView(mTipView, mLayoutParams)
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On finger lift, KeyBoardUtil decides from the focused view and the event whether to hide
        // the keyboard; the event is still dispatched normally.
        if (ev?.action == MotionEvent.ACTION_UP) {
            val v = currentFocus
            if (KeyBoardUtil.isHideKeyboard(v, ev)) {
                KeyBoardUtil.hideKeyBoard(this, v)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    open fun useEventBus(): Boolean {
        return true
    }



    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id: Int? = item?.itemId
        if (id != null) {
            // The up arrow goes through onBackPressed, so it pops fragments before it leaves the
            // activity.
            if (id == android.R.id.home) {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val manager = supportFragmentManager
        // With two entries on the back stack, the first back press pops one, the second pops the
        // other, and the third finishes the activity.
        if (manager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            manager.popBackStack()
        }
    }

    override fun onPause() {
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver)
            mNetworkChangeReceiver = null
        }
        super.onPause()
        // Reports the end of the page to JAnalytics on every pause, keyed by the class's canonical
        // name.
        JAnalyticsInterface.onPageEnd(getApplication(), javaClass.canonicalName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy without finish (e.g. a configuration change) takes the tip off the window too.
        if (mTipView.parent != null) {
            mWindowManager.removeView(mTipView)
        }
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        CommonUtil.fixInputMethodManagerLeak(this)
        destoryActivityAndRefWatch()
        FixMemLeak.fixLeak(this)
        compositeDisposable?.clear()
    }

    /**
     * Removes the tip as soon as the activity finishes; the later check in onDestroy then finds no
     * parent and skips removal.
     */
    override fun finish() {
        super.finish()
        if (mTipView.parent != null) {
            mWindowManager.removeView(mTipView)
        }
    }

    /**
     * Each mode only shows or hides some parts and never undoes an earlier mode; for example,
     * MODE_NONE followed by MODE_TITLE leaves the bar hidden.
     */
    fun setMode(model: Int) {
        if (model == MODE_TITLE) {
            hideLeftBtn()
        } else if (model == MODE_LEFT_TITLE_RIGHT) {
            showRightBtn()
        } else if (model == MODE_LEFT_CENTER) {
            showTopCenterLayout()
        } else if (model == MODE_CENTER_RIGHT) {
            hideLeftBtn()
            showTopCenterLayout()
            showRightBtn()
        } else if (model == MODE_LEFT_CENTER_RIGHT) {
            showTopCenterLayout()
            showRightBtn()
        } else if (model == MODE_NONE) {
            hideTopBar()
        } else if (model == MODE_TITLE_RIGHT) {
            hideLeftBtn()
            showRightBtn()
        } else if (model == MODE_LEFT) {
            hideTitle()
        } else {
            Logger.i("事件未处理")
        }
    }

    /**
     * The right text button and the right icon container are shown one at a time; showing one sets
     * the other to GONE.
     */
    fun showRightBtn() {
        top_rl_right.visibility = View.GONE
        if (top_bt_right.visibility == View.INVISIBLE || top_bt_right.visibility == View.GONE) {
            top_bt_right.visibility = View.VISIBLE
        }
    }

    fun showRightIcon() {
        top_bt_right.visibility = View.GONE
        if (top_rl_right.visibility == View.GONE) {
            top_rl_right.visibility = View.VISIBLE
        }
    }

    fun showTopCenterLayout() {//需要绘制title的话 应隐藏此布局并绘制TextView 或 把title 写在布局里面
        top_tv_title.visibility = View.VISIBLE
        top_ll_center.visibility = View.VISIBLE
    }

    fun addViewToTopCenterLayout() {
    }

    fun hideLeftBtn() {
        top_bt_left.visibility = View.GONE
    }

    fun showLeftBtn() {
        top_bt_left.visibility = View.VISIBLE
    }

    fun hideTitle() {
        top_tv_title.visibility = View.GONE
    }

    fun setTitleText(str: String) {
        top_tv_title.text = str
    }

    fun setTitleText(resId: Int) {
        top_tv_title.setTextResource(resId)
    }

    fun hideTopBar() {
        // The divider is hidden along with the bar, and showTopBar restores both.
        top_layout.visibility = View.GONE
        view_top_divider.visibility = View.GONE
    }

    fun showTopBar() {
        top_layout.visibility = View.VISIBLE
        view_top_divider.visibility = View.VISIBLE
    }

    fun hideDivider() {
        view_top_divider.visibility = View.GONE
    }

    fun showDivider() {
        view_top_divider.visibility = View.VISIBLE
    }

    fun setRightBtnText(resId: Int) {
        top_bt_right.setTextResource(resId)
    }

    fun setRightBtnText(str: String) {
        top_bt_right.text = str
        // The String overload also forces a fixed text colour, replacing any earlier
        // setRightBtnTextColor; the resource overload leaves the colour unchanged.
        top_bt_right.setTextColor(Color.parseColor("#66CCFF"))
    }

    fun setRightBtnTextColor(color: Int) {
        top_bt_right.setTextColor(color)
    }

    /**
     * Takes a drawable resource for top_iv_right and switches the right side from the text button
     * to the icon container.
     */
    fun setRightBtnBg(bg: Int) {
        top_bt_right.visibility = View.GONE
        top_rl_right.visibility = View.VISIBLE
        top_iv_right.setImageResource(bg)
    }

    fun showSoftInputMethod(view: View) {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Both soft-input helpers do nothing unless the input method manager reports itself
        // active.
        if (inputManager.isActive) {
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideSoftInputMethod(view: View) {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputManager.isActive) {
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * EventBus routes events by parameter type, so these two same-named subscribers receive
     * different event classes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEventBusBean(bean: EventBusBean) {
        onEventBus(bean.type, bean.source, bean.source2, bean.source3, bean.source4)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEventBusBean(bean: PoiBean) {
        onEventBus(bean)
    }

}
