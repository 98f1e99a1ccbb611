/*
 * Exercises the two device screens under Robolectric. On ComboNotifyActivity, the bind notice
 * launches the scanner, and a scanned result carrying deviceNo binds the device. On
 * MyDeviceActivity, the page shows the bound number, sends changes to a switch and the answer
 * mode, and unbinds after a confirm dialog. Each step on screen is followed by a read of the
 * stored device record through Screen's get, so both the page and the server state are checked.
 */
package com.selreto.student

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnelin.base.zxing.android.CaptureActivity
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.ui.activity.ComboNotifyActivity
import com.selreto.student.mvp.ui.activity.MyDeviceActivity
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** JOBS.md J32 and J33: binding a device by its QR code, and managing it. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private val s = Screen()

    @Test
    fun scanningTheDevicesQrCodeFromTheBindNoticeBindsIt() {
        s.login()
        // The camera permission is granted before the screen opens; the test expects the tap on
        // the notice to start the scanner at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val notify = open<ComboNotifyActivity>()
        val list = notify.findViewById<RecyclerView>(R.id.notifyList)
        // The first row is tapped only once the notice list holds both of its rows.
        await { list.adapter!!.itemCount.takeIf { it == 2 } }
        list.rowAt(0).findViewById<View>(R.id.btnLabel).performClick() // "您还未绑定晓方块"
        val scan = shadowOf(notify).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component?.className)

        // the scanner reads the device's QR code
        val deviceNo = "CTQ" + (10000..99999).random()
        val scanned = Intent().putExtra("codedContent", "https://device.example/ctq?deviceNo=$deviceNo")
        // The scanner's answer is fed back to the notice screen as RESULT_OK, with the text under
        // codedContent.
        shadowOf(notify).receiveResult(scan.intent, Activity.RESULT_OK, scanned)

        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "绑定成功" } }
        // The device number the server now holds for this login, read as derver, must be the
        // scanned one.
        assertEquals(deviceNo, s.get<CommonParseBean>("getProblemNewestByIdListener") { getProblemNewestById(s.me) }.derver)
        // the notices are asked for again: the bind notice is gone
        settles("您还未绑定微校校长，请先申请绑定") { list.rowAt(0).findViewById<TextView>(R.id.notifyContent).text.toString() }
    }

    @Test
    fun myDeviceSwitchesItsHelpersAndAnswerModeAndUnbinds() {
        // The only setup is bindDevice; its returned number must appear on the page, and s.me is
        // the user checked below.
        val deviceNo = s.bindDevice()
        val page = open<MyDeviceActivity>()
        val number = page.findViewById<TextView>(R.id.deviceNum)
        // The number shows only once the page has loaded the device, so the check waits for the
        // exact spaced label.
        await { number.text.takeIf { it == "设 备 号：$deviceNo" } }
        page.findViewById<SwitchButton>(R.id.btnXueBa).isChecked = false
        page.findViewById<View>(R.id.onlyThought).performClick()
        // Turning btnXueBa off and choosing onlyThought each end in a toast; waiting for two
        // toasts means both changes were answered.
        await { ShadowToast.shownToastCount().takeIf { it == 2 } }
        val device = s.get<CommonParseBean>("getProblemNewestByIdListener") { getProblemNewestById(s.me) }
        // After both changes, the stored values must be xuebjOnOff 0, xiaoyOnOff 1 and
        // qbMatchConfig 2.
        assertEquals(listOf(0, 1, 2), listOf(device.xuebjOnOff, device.xiaoyOnOff, device.qbMatchConfig))

        page.findViewById<View>(R.id.btnUnbind).touch()
        page.shown("确定").touch()
        // The page finishes once the confirmed unbind has succeeded.
        await { page.isFinishing.takeIf { it } }
        assertEquals("0", s.get<String?>("parentBindDeviceListener") { parentBindDerver(s.me) })
        // After the unbind, the user must have exactly one dynamic entry, of type "20".
        assertEquals("20", s.get<CommonParseBean>("searchDynamicListListener") { searchDynamicList(s.me, 1, 10) }.dataList.single().dynamicType)
    }
}
