/*
 * Builds a chat screen with a title bar and two layouts; tapping either one only shows a toast
 * naming that kind of message.
 */
package com.selreto.student.mvp.ui.activity

import com.selreto.student.R
import com.selreto.student.util.click
import com.galnelin.base.ext.showToast
import kotlinx.android.synthetic.main.activity_chat_choice.*

class ChatChoiceActivity : ParentBaseMvpActivity() {

    override fun initData() {
        super.initData()

        mode = MODE_LEFT_CENTER
        showDivider()
        titleText = "聊天"

        schoolmasterLayout.click {
            showToast(this, "校长消息")
        }
        teacherLayout.click {
            showToast(this, "老师消息")
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_chat_choice
    }
}
