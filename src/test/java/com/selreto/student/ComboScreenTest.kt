package com.selreto.student

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.selreto.student.api.BindDeviceParam
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.mvp.ui.activity.BindHeadmasterActivity
import com.selreto.student.mvp.ui.activity.BuyVipActivity
import com.selreto.student.mvp.ui.activity.ComboBuyActivity
import com.selreto.student.mvp.ui.activity.ComboExpansionActivity
import com.selreto.student.mvp.ui.activity.ComboNotifyActivity
import com.selreto.student.mvp.ui.activity.ComboRecordActivity
import com.selreto.student.mvp.ui.activity.PayMoneyVipActivity
import com.selreto.student.mvp.ui.fragment.MyFragment
import com.selreto.student.mvp.ui.fragment.PrintVipFragment
import com.galnelin.base.utils.UserUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.text.SimpleDateFormat
import java.util.Date

/** Puts an installed WeChat in place of the screen's (or tab's) WeChat API; it keeps the pay requests that it is sent, and pays none. */
fun Any.wechat(): List<PayReq> {
    val sent = mutableListOf<PayReq>()
    val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, a ->
        when (m.name) {
            "isWXAppInstalled" -> true
            "sendReq" -> sent.add(a[0] as PayReq)
            else -> null
        }
    }
    javaClass.getDeclaredField("payApi").apply { isAccessible = true }.set(this, api)
    return sent
}

/** The view of row [i], once the list has been laid out. */
fun RecyclerView.rowAt(i: Int): View {
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** Logs a student in and binds a new device to it, which starts its trial combo. */
fun Screen.bindDevice(): String {
    val me = login().toLong()
    val deviceNo = "CTQ" + (10000..99999).random()
    get<CommonParseBean?>("bindParentDeviceListener") { bindParentDevice(BindDeviceParam(me, deviceNo)) }
    return deviceNo
}

/** JOBS.md J28-J32 and J34 on their screens; WeChat gets the pay requests, and nothing is paid. */
@RunWith(RobolectricTestRunner::class)
class ComboScreenTest {
    private val s = Screen()

    private fun combos() = s.get<List<CommonParseBean>>("getParentDeviceComboListListener") { getParentDeviceComboList("1", s.me) }
        .map { it.comboCode to it.comboStatus }

    @Test
    fun aComboIsBoughtAfterBindingTheDeviceFromItsNoticeAndWeChatGetsThePayRequestOfAnUnpaidOrder() {
        s.login()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val buy = open<ComboBuyActivity>()
        val sent = buy.wechat()
        val card = { buy.findViewById<TextView>(R.id.expDate).text.toString().trim() }
        val day = SimpleDateFormat("yyyy/MM/dd")
        settles("套餐有效期：${day.format(Date(0))}~${day.format(Date(0))}", card) // the trial starts when a device is bound

        // J32 from the notice carousel: 去绑定, and the scanner reads the device's QR code
        val notices = buy.findViewById<ViewPager2>(R.id.notifyViewPager).getChildAt(0) as RecyclerView
        await { frame(); notices.row("晓方块") }.findViewById<View>(R.id.btnActionLayout).performClick()
        val scan = shadowOf(buy).nextStartedActivityForResult
        val code = "https://device.example/ctq?deviceNo=CTQ" + (10000..99999).random()
        shadowOf(buy).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("codedContent", code))
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "绑定成功" } }
        val trial = s.get<List<CommonParseBean>>("getParentDeviceComboListListener") { getParentDeviceComboList("1", s.me) }.single()
        settles("套餐有效期：${day.format(Date(trial.startTime))}~${day.format(Date(trial.endTime))}", card)

        val skus = buy.findViewById<RecyclerView>(R.id.payMoneyRecycler).adapter!!
        await { skus.itemCount.takeIf { it == 3 } }
        buy.findViewById<View>(R.id.btnBuy).performClick()
        await { buy.findViewById<View?>(R.id.tv_confirm) }.performClick()
        val req = sent.single()
        assertEquals(Constant.WX_APP_ID, req.appId)
        assertEquals("Sign=WXPay", req.packageValue)
        assertFalse(req.prepayId.isNullOrEmpty() || req.partnerId.isNullOrEmpty() || req.nonceStr.isNullOrEmpty() || req.sign.isNullOrEmpty())
        assertEquals(listOf("TRIAL" to 10), combos())

        // J30: the records, opened from the record icon, list no unpaid order
        buy.findViewById<View>(R.id.btnComboRecord).performClick()
        val records = open<ComboRecordActivity>(shadowOf(buy).nextStartedActivity)
        combos() // a later request: by its answer the records' one has come
        assertEquals(0, records.findViewById<RecyclerView>(R.id.comboRecordList).adapter!!.itemCount)
    }

    @Test
    fun theComboNoticeClosesAndTheCardOpensItsRecordsByFinger() {
        s.bindDevice()
        val buy = open<ComboBuyActivity>()
        buy.findViewById<View>(R.id.tvInformation).touch()
        await { buy.findViewById<View?>(R.id.tv_confirm) }.touch() // 我知道了
        assertNull(buy.findViewById<View?>(R.id.tv_confirm))
        await { frame(); buy.findViewById<View?>(R.id.btnBuyInfo)?.takeIf { it.isShown } }.touch() // the card's 套餐记录
        assertEquals(ComboRecordActivity::class.java.name, shadowOf(buy).nextStartedActivity?.component?.className)
    }

    @Test
    fun buyingPrintQuotaShowsWhenItLapsesAndSendsAPayRequest() {
        s.bindDevice()
        val ext = open<ComboExpansionActivity>(Intent().putExtra("type", 1))
        val sent = ext.wechat()
        val skus = ext.findViewById<RecyclerView>(R.id.expansionList).adapter!!
        val hint = ext.findViewById<TextView>(R.id.hintContent)
        await { hint.text.takeIf { skus.itemCount > 0 && it.matches(Regex("\\*扩印的张数将在\\d{4}/\\d{2}/\\d{2}失效，请尽快使用")) } }
        assertEquals("EXT_PRINT has one SKU", 1, skus.itemCount)
        ext.findViewById<View>(R.id.btnBuy).performClick()
        await { ext.findViewById<View?>(R.id.tv_confirm) }.performClick()
        assertEquals(Constant.WX_APP_ID, sent.single().appId)
    }

    @Test
    fun notificationsOfferTheirActions() {
        s.login()
        val notify = open<ComboNotifyActivity>()
        val list = notify.findViewById<RecyclerView>(R.id.notifyList)
        await { list.adapter!!.itemCount.takeIf { it == 2 } }
        val headmaster = list.rowAt(1)
        assertEquals("您还未绑定微校校长，请先申请绑定", headmaster.findViewById<TextView>(R.id.notifyContent).text)
        headmaster.findViewById<View>(R.id.btnLabel).performClick()
        assertEquals(BindHeadmasterActivity::class.java.name, shadowOf(notify).nextStartedActivity.component?.className)
    }

    @Test
    fun theRenewalAndPrintPackagesOpenFromTheMyTabWithTheirPrices() {
        s.bindDevice()
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, MyFragment()).commitNow()
        home.findViewById<View>(R.id.vipLayout).performClick()
        val packages = open<BuyVipActivity>(shadowOf(home).nextStartedActivity)

        // the storage tab, under its combo card, scrolls to 扩容, where the option picked by finger is the one ordered
        val card = packages.findViewById<View>(R.id.comboItems)
        await { frame(); card.findViewById<View?>(R.id.btnBuyInfo)?.takeIf { it.isShown } }
        card.touch(-600f) // to the tab's end, where no fling is left to catch the next tap
        packages.findViewById<View>(R.id.expansionLayout).touch()
        val ext = open<ComboExpansionActivity>(shadowOf(packages).nextStartedActivity)
        val options = ext.findViewById<RecyclerView>(R.id.expansionList)
        await { frame(); options.adapter!!.itemCount.takeIf { it == 2 } }
        ext.findViewById<View>(R.id.comboExpansionList).touch(-600f) // the options lie below the card
        val orders = serverLog({ "Unpaid order" in it && s.me in it }) {
            tap(options, 1) // 300张
            ext.findViewById<View>(R.id.btnBuy).touch()
            await<View> { ext.findViewById(R.id.tv_confirm) } // the pay popup: the order is made
        }
        assertTrue(orders.toString(), orders.single().endsWith("EXT_CAPACITY SKU 5102"))

        // and to the renewal packages
        packages.findViewById<View>(R.id.payMoneyVip).touch()
        val vip = open<PayMoneyVipActivity>(shadowOf(packages).nextStartedActivity)
        val types = vip.findViewById<RecyclerView>(R.id.vipTypeList)
        await { types.adapter!!.itemCount.takeIf { it > 0 } }
        assertEquals("基础套餐", types.rowAt(0).findViewById<TextView>(R.id.tvVip1).text)
        // the first two SKUs and the expand cell
        val skus = vip.findViewById<RecyclerView>(R.id.payVipList)
        assertEquals(3, skus.adapter!!.itemCount)
        assertEquals("¥29.9元", skus.rowAt(0).findViewById<TextView>(R.id.tvPrice).text)

        // the print tab lists the print packages: the first two and the expand cell
        packages.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val print = packages.findViewById<RecyclerView>(R.id.printComboRecycler)
        await { print.adapter!!.itemCount.takeIf { it == 3 } }
        assertEquals("¥19.9元", print.rowAt(0).findViewById<TextView>(R.id.tvPrice).text)
    }

    @Test
    fun buyingAPickedPrintPackageMakesAnUnpaidOrderAndSendsAPayRequest() {
        s.bindDevice()
        UserUtil.saveSecurityHmId("7001")
        val packages = open<BuyVipActivity>()
        packages.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.touch()
        val tab = packages.supportFragmentManager.fragments.single { it is PrintVipFragment }
        val sent = tab.wechat()
        val print = packages.findViewById<RecyclerView>(R.id.printComboRecycler)
        val buy = packages.findViewById<View>(R.id.btnBuyPrint)
        val pager = packages.findViewById<ViewPager>(R.id.viewPager)
        // the tab slides in as frames are drawn (a draw scrolls the pager: Robolectric draws none by itself)
        await { frame(); pager.computeScroll(); buy.takeIf { it.isEnabled && print.adapter!!.itemCount == 3 && pager.scrollX == pager.width } }
        val orders = serverLog({ "Unpaid order" in it && s.me in it }) {
            buy.touch() // nothing picked: nothing is ordered
            tap(print, 1) // 3 months
            buy.touch()
            await { packages.findViewById<View?>(R.id.tv_confirm) }.touch()
        }
        assertTrue(orders.toString(), orders.single().endsWith("PRINT SKU 5302"))
        assertEquals("Sign=WXPay", sent.single().packageValue)
    }
}
