/*
 * Edits one line of text for a caller, which passes type, hintContent and content as extras.
 * Confirm posts an EventBusBean with the type and the trimmed text, then closes; blank input shows
 * a toast and the screen stays open. The type also picks the title.
 */
package com.selreto.student.mvp.ui.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selreto.student.R
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import org.greenrobot.eventbus.EventBus

class InputSingleActivity : ParentBaseMvpActivity() {
    override fun attachLayoutRes(): Int = R.layout.activity_input_single_2
    /**
     * This is read from the Intent in initData and sent back as the event type, so the receiver
     * can tell which field was edited.
     */
    var type:String=""


    override fun initData() {
        super.initData()
        showDivider()
        // Listeners are set before type is read, which still works because the click handler reads
        // type only when Confirm is tapped.
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            val inputContent=findViewById<EditText>(R.id.etInput).text.toString()
            val inputTrim=inputContent.trim()
            // Input made only of spaces counts as empty.
            if(inputTrim.length < 1){
                showToast("请输入内容")
                return@setOnClickListener
            }else{
                // Only the first text field of the event is filled; the other three are null.
                EventBus.getDefault().post(EventBusBean(type,findViewById<EditText>(R.id.etInput).text.toString().trim(),null,null,null))
                finish()
            }

        }

        findViewById<ImageView>(R.id.btnClear).setOnClickListener {
            findViewById<EditText>(R.id.etInput).text=null
        }

      type= intent.getStringExtra("type")
       var hintContent= intent.getStringExtra("hintContent")
        var content= intent.getStringExtra("content")

        // Any type other than the two listed gives an empty title.
        val titleText= when(type){
            "InputNickName"->{
                "昵称"
            }
            "InputRealName"->{
                "姓名"
            }
            else->""
        }
        setTitleText(titleText)
        findViewById<EditText>(R.id.etInput).setText(content)
        findViewById<EditText>(R.id.etInput).hint=hintContent

    }
}
