/*
 * Binds a student's phone number through an SMS verification code. Text watchers keep
 * phoneValidate and codeValidate in step with the input lengths and switch the login button on or
 * off. The get-code button asks the presenter to send a code and starts a 60-second countdown,
 * with isGetCoding blocking repeat requests while it runs. Logging in calls authPhone.
 * authPhoneCallback stores the returned credentials and then requests the parent data;
 * userParentsCallbackListener saves the user and opens the next screen based on the stored grade.
 * The screen also builds an agreement sentence whose two clickable titles open WebContentActivity.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.LoginParam
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.widget.WebUrlPopupView
import com.galnelin.base.ext.showToast
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.textColor

class LoginActivity : ParentBaseMvpActivity() {

    /**
     * Read from the "from" extra in initData and used only to decide whether
     * finishClearTopActivity runs.
     */
    private var from: String? = null
    /**
     * Set only by the text watchers. Login is allowed only when both of these flags are true.
     */
    private var codeValidate = false
    private var phoneValidate = false
    /**
     * Countdown length in seconds. take(countTime+1) lets 61 ticks through, shown as 60 down to 0.
     */
    val countTime = 60

    /**
     * True from the get-code tap until the countdown completes. While true, another code request
     * is blocked and the button stays grey.
     */
    var isGetCoding = false

    override fun attachLayoutRes() = R.layout.activity_login


    override fun initData() {
        mode = MODE_LEFT_TITLE
        titleText = "绑定学生手机"
        hideDivider()
        from = intent.getStringExtra("from")
        // A missing extra is null, which is not equal to "needLogin", so that case also runs
        // finishClearTopActivity.
        if (from != "needLogin"){
            SampleApplicationLike.finishClearTopActivity()
        }
        enableLoginBtn()
        // Clears stored user data every time the screen opens, before any new login result is
        // saved.
        UserUtil.clearAllData()
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(text: Editable?) {
                // Only the length is checked, exactly 11 characters; the code does not check for
                // digits.
                phoneValidate = text != null && text.length == 11
                enableLoginBtn()
                findViewById<TextView>(R.id.btnGetCode).textColor = Color.parseColor(if(phoneValidate && !isGetCoding)"#66CCFF" else "#969696")
                // isEnabled follows phoneValidate alone, even during a countdown. The isGetCoding
                // check in the click handler is what stops a second request.
                findViewById<TextView>(R.id.btnGetCode).isEnabled = phoneValidate
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<EditText>(R.id.etCode).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(text: Editable?) {
                // Valid only at exactly 6 characters.
                codeValidate = text != null && text.length == 6
                enableLoginBtn()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<TextView>(R.id.btnGetCode).setOnClickListener {
            if (isGetCoding || !phoneValidate) return@setOnClickListener
            isGetCoding = true
            mPresenter?.getPhoneCode(findViewById<EditText>(R.id.etPhone).text.toString())
            // interval with zero delay emits 0, 1, 2 and so on. take stops after tick 60 and then
            // completes. map turns tick n into 60 minus n, so the label runs from "60s" down to
            // "0s".
            Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(countTime+1L)
                    .map {
                        countTime-it
                    }.observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        findViewById<TextView>(R.id.btnGetCode).isEnabled = false
                        findViewById<TextView>(R.id.btnGetCode).textColor = Color.parseColor("#969696")
                    }.subscribe(object : Observer<Long>{
                        // The only place that sets isGetCoding back to false and re-enables the
                        // button with the retry label.
                        override fun onComplete() {
                            findViewById<TextView>(R.id.btnGetCode).isEnabled = true
                            isGetCoding = false
                            findViewById<TextView>(R.id.btnGetCode).text = "重新获取"
                            findViewById<TextView>(R.id.btnGetCode).textColor = Color.parseColor("#66CCFF")
                        }

                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable?.add(d) // disposed when the screen is destroyed
                        }

                        override fun onNext(t: Long) {
                            findViewById<TextView>(R.id.btnGetCode).text = "${t}s"
                        }

                        override fun onError(e: Throwable) {

                        }

                    })
        }
        findViewById<TextView>(R.id.btnLogin).setOnClickListener {
            when {
                // The phone is checked before the code, so only one toast shows, even when both
                // inputs are wrong.
                !phoneValidate -> showToast("手机号有误")
                !codeValidate -> showToast("验证码输入错误")
                else -> {
                    val phone = findViewById<EditText>(R.id.etPhone).text.toString()
                    val code = findViewById<EditText>(R.id.etCode).text.toString()
                    val params = LoginParam(phone = phone, verifyCode = code, userType = "S")
                    mPresenter?.authPhone(params)
                }
            }
        }
        // Span offsets index this text: characters 4 to 13 are the first bracketed title and 15 to
        // 20 are the second. Both spans use exclusive ends of 14 and 21.
        val personServiceContent = SpannableStringBuilder("我已阅读《示例用户服务协议》和《隐私政策》")
        personServiceContent.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(getActivity(),WebContentActivity::class.java)
                intent.putExtra("webTitle","用户服务协议")
                intent.putExtra("webUrl","https://prod.learning.example/statement/pdf/pdfjs-2.3.200-dist/web/viewer.html")
                intent.putExtra("isShowOk",false)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#66CCFF")
                ds.isUnderlineText = false
            }


        },4,4+10,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        personServiceContent.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(getActivity(),WebContentActivity::class.java)
                intent.putExtra("webTitle","隐私政策")
                intent.putExtra("webUrl","https://prod.learning.example/statement/statement.html")
                intent.putExtra("isShowOk",true)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.clearShadowLayer()
                ds.color = Color.parseColor("#66CCFF")
                ds.isUnderlineText = false
            }


        },4+11,4+17,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.btnPrivacy).text = personServiceContent
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        findViewById<TextView>(R.id.btnPrivacy).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Keeps both the enabled state and the background drawable in line with the two validity
     * flags.
     */
    fun enableLoginBtn(){
        val enable = phoneValidate && codeValidate
        findViewById<TextView>(R.id.btnLogin).isEnabled = enable
        findViewById<TextView>(R.id.btnLogin).setBackgroundResource(if (enable) R.drawable.shape_login_btn_bg else R.drawable.shape_login_disable_bg)
    }

    override fun getPhoneCodeCallback(commonParseBean: CommonParseBean?) {
        showToast("验证码发送成功")
    }

    override fun loginAndRegisterCallback(commonParseBean: CommonParseBean?) {
    }


    /**
     * Token and securityId are saved only when non-null. parentId, code and phone are saved as
     * they are. The parent request runs only if commonParseBean itself is non-null, and the
     * template turns whatever getSecurityId returns into a string.
     */
    override fun authPhoneCallback(commonParseBean: CommonParseBean?) {
        commonParseBean?.run {
            token?.run {
                UserUtil.saveToken(this)
            }
            userInfo?.let {
                it.run {
                    it.securityId?.run {
                        UserUtil.saveSecurityId(this)
                    }
                    UserUtil.saveParentId(parentId)
                    UserUtil.saveUserCode(code)
                    UserUtil.savePhone(phone)
                }
            }
            mPresenter?.userParents("${UserUtil.getSecurityId()}")
        }
    }

    override fun userParentsCallbackListener(commonParseBean: CommonParseBean?) {
        super.userParentsCallbackListener(commonParseBean)

        commonParseBean?.run {

            saveUser(this)

            var path: Class<*> = ChoiceCityActivity::class.java
            // A grade that is null or below 1 sends the user to ChoiceCityActivity. For example,
            // grade 3 goes to MainActivity.
            if (UserUtil.getGrade() != null && UserUtil.getGrade()!! >= 1) {
                path = MainActivity::class.java
            }
            startActivity(Intent(this@LoginActivity,path).apply {
                // Both destinations get "from" set to "1".
                putExtra("from","1")
            })
            // Finishing here means pressing back does not return to the login screen.
            finish()
        }
    }

    /**
     * Loads one of two agreement pages into a popup whose maxHeight is set to 1000.
     */
    private fun dialogWeb(isUserAgreement:Boolean){
        val webView = WebUrlPopupView(getActivity()).apply {
            setUrl(if (isUserAgreement) "https://prod.learning.example/statement/parentUserAgreement.html" else "https://prod.learning.example/statement/statement.html")
        }
        XPopup.Builder(getActivity())
                .maxHeight(1000)
                .asCustom(webView)
                .show()
    }



    /**
     * Intentionally empty override.
     */
    override fun start() {
    }

    /**
     * Intentionally empty, so this callback leaves the screen open.
     */
    override fun killCurrentPage() {
    }
}
