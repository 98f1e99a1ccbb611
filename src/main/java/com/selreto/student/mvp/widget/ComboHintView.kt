/*
 * Fills a hint text and a bind prompt from a list of combo beans, using their comboStatus values,
 * remaining capacity and end time. setItemData reduces the list to flags in one pass, then runs
 * two when blocks in order: the first picks the hint, and the second picks the bind prompt and may
 * hide the hint again. The setter methods change the same views directly, and the next setItemData
 * call overwrites what they set.
 */
package com.selreto.student.mvp.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import java.util.Date

class ComboHintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var hintMsg: TextView
    private lateinit var noBindHintLayout: View
    private lateinit var btnGotoBind: View
    private lateinit var bindMsg: TextView

    private lateinit var activity: Activity

    private var contentListener: OnClickListener? = null

    init {
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val child = mInflater.inflate(R.layout.item_combo_hint, this)
        hintMsg = child.findViewById(R.id.hintMsg)
        noBindHintLayout = child.findViewById(R.id.noBindHintLayout)
        btnGotoBind = child.findViewById(R.id.btnGotoBind)
        bindMsg = child.findViewById(R.id.bindMsg)

        orientation = VERTICAL
        btnGotoBind.setOnClickListener {
        }
        // Taps on the bind text go to the listener from setContentListener; without one they do
        // nothing.
        bindMsg.setOnClickListener { contentListener?.onClick(it) }

    }

    fun setItemData(activity: Activity, beans: List<CommonParseBean>) {
        this.activity = activity
        var currentCombo: CommonParseBean? = null
        var aboutToExpire = false
        var capacityUsed = true
        var noActiveCombo = false
        var unActivate = false

        // The last bean with status 10 becomes currentCombo; capacityUsed stays true only when
        // every bean has status 20, which includes an empty list.
        beans.forEach {
            if (it.comboStatus == 10) {
                currentCombo = it
            }
            if (it.comboStatus != 20) {
                capacityUsed = false
            }
            if (it.comboStatus == 0) {
                noActiveCombo = true
            }
            if (it.comboStatus == -1) {
                unActivate = true
            }
        }
        // Without a status-10 bean this stays 0 and the no-available-combo text is chosen.
        // Example: totalCapacity 100 and useCapacity 80 give 20, which is at most 30, so the
        // capacity text is shown.
        var unUseCnt = 0
        currentCombo?.let {
            unUseCnt = it.totalCapacity - it.useCapacity
            // less than three days left
            if (it.endTime - Date().time < 1000 * 60 * 60 * 24 * 3) {
                // The window is 259,200,000 ms; an end time already in the past gives a negative
                // difference and also counts.
                aboutToExpire = true
            }
        }

        hintMsg.visibility = View.VISIBLE
        // Branches are checked in order, so the expiry text needs unUseCnt above 30 and no bean
        // with status 0.
        when {
            capacityUsed -> {
                hintMsg.text = "您的套餐已到期，晓方块拍照上传功能无法使用，请及时充值。"
            }
            unUseCnt == 0 -> {
                hintMsg.text = "当前无可用套餐，请选择以下合适的套餐。"
            }
            unUseCnt <= 30 -> {
                hintMsg.text = "您的套餐容量将用尽，晓方块相关服务将无法使用，请及时扩容。"
            }
            !noActiveCombo && aboutToExpire -> {
                hintMsg.text = "您的套餐即将到期，晓方块相关服务将无法使用，请及时续费。"
            }
            else -> {
                hintMsg.visibility = View.GONE
            }
        }
        when {
            // Runs after the hint block, so status -1 hides the hint whatever text was picked, and
            // it wins over status 0.
            unActivate -> {
                bindMsg.text = "您的套餐还未激活，绑定晓方块即可完成激活"
                //引导绑定
                noBindHintLayout.visibility = View.VISIBLE
                hintMsg.visibility = View.GONE
            }
            noActiveCombo -> {
                bindMsg.text = "您还未绑定晓方块，请先绑定晓方块"
                noBindHintLayout.visibility = View.VISIBLE
            }
            else -> {
                noBindHintLayout.visibility = View.GONE
            }
        }
    }

    fun setBindHintMsg(msg: String?) {
        bindMsg.text = msg
    }

    fun setBindHintVisibility(visibility: Int) {
        noBindHintLayout.visibility = visibility
    }

    fun setHintMsg(msg: String?) {
        hintMsg.text = msg
    }

    fun setHintMsgVisibility(visibility: Int) {
        hintMsg.visibility = visibility
    }

    fun setContentListener(listener: OnClickListener?) {
        contentListener = listener
    }
}
