/*
 * Lets the user move the account to a new phone number in two steps: request a code for the new
 * number, then submit the old number, the new number and the code. Both buttons first check both
 * numbers with validatePhone. The code button also starts a countdown, guarded by isGetCoding,
 * that keeps the button disabled until it ends. When the presenter reports a successful rebind,
 * the new number is saved locally, posted on EventBus under the tag "modifyPhone", and the screen
 * closes.
 */
package com.selreto.student.mvp.ui.activity

import android.view.View
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.UserUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_modify_phone.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundResource
import java.util.concurrent.TimeUnit

class ModifyPhoneActivity : ParentBaseMvpActivity() {

    override fun initData() {
        super.initData()
        // The number passed in by the caller prefills the old-number field.
        phoneStr = intent.getStringExtra("phoneStr")
        setMode(MODE_LEFT_CENTER)
        setTitleText("更换手机号")
        showDivider()
        phoneStr?.let {
            etPhoneModify.setText(it)
        }

        btnGetCode.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                val oldPhone = etPhoneModify.text.toString()
                val newPhone = etNewPhone.text.toString()
                if (!validatePhone(oldPhone)) {//原手机号输入异常
                    showToast("原手机号码输入有误")
                    phoneValidate = false
                } else if (!validatePhone(newPhone)) {//第二次手机号输入异常
                    showToast("新手机号码输入有误")
                    phoneValidate = false
                } else {//输入无异常
                    phoneValidate = true
                }
                // isGetCoding blocks a second request while a countdown is running, and it is
                // cleared only in onComplete.
                if (!isGetCoding && phoneValidate) {
                    isGetCoding = true
                    //调用接口发送验证码
                    mPresenter?.getPhoneCode(newPhone)
                    //进行倒计时操作
                    Observable.interval(0, 1, TimeUnit.SECONDS) //设置0延迟，每隔一秒发送一条数据
                            .take((countTime + 1).toLong())//设置循环次数
                            .map { aLong ->//转换函数，计算剩余秒数
                                countTime - aLong
                            }
                            .observeOn(AndroidSchedulers.mainThread()) //切换到主线程
                            .doOnSubscribe {
                                // Runs at subscription, before the first tick arrives, so the
                                // button is disabled at once.
                                btnGetCode.isEnabled = false
                                btnGetCode.backgroundResource = R.drawable.shape_et_btn_disenable

                            }
                            .subscribe(object : Observer<Long> {
                                override fun onNext(s: Long) {
                                    // With countTime 60, take(61) lets interval emit 0 to 60,
                                    // which map turns into 60 down to 0, so the label goes from
                                    // "60s" to "0s" over about a minute.
                                    btnGetCode.text = "$s" + "s"
                                }

                                override fun onSubscribe(d: Disposable) {
                                    compositeDisposable?.add(d) // disposed when the screen is destroyed
                                }

                                override fun onError(e: Throwable) {

                                }

                                // Runs only after the last tick, and it also resets isGetCoding so
                                // the code can be requested again.
                                override fun onComplete() {
                                    btnGetCode.isEnabled = true
                                    isGetCoding = false
                                    btnGetCode.text = "重新获取"
                                    btnGetCode.backgroundResource = R.drawable.shape_et_btn
                                }
                            })
                }
            }

        })
        btnModify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val oldPhone = etPhoneModify.text.toString()
                val newPhone = etNewPhone.text.toString()
                val code = etCodeNum.text.toString()
                // This is set before validation, so bindPhoneListener saves and posts the number
                // from the latest tap, even if that tap failed validation.
                newPhoneNum = newPhone
                if (!validatePhone(oldPhone)) {//原手机号输入异常
                    showToast("原手机号码输入有误")
                    phoneValidate = false
                } else if (!validatePhone(newPhone)) {//第二次手机号输入异常
                    showToast("新手机号码输入有误")
                    phoneValidate = false
                } else {//输入无异常
                    if (code.isNullOrBlank()) {
                        phoneValidate = false
                        showToast("验证码不能为空")
                    }else if(code.length!=6){
                        phoneValidate = false
                        showToast("验证码输入有误")
                    }else{
                        phoneValidate = true
                    }
                }
                // phoneValidate is shared by both buttons and is worked out again on every tap, so
                // a stale value from the other button never decides this step.
                if (phoneValidate) {//如果输入没有问题,提交换绑
                    mPresenter?.bindPhone(oldPhone,newPhone,code)
                }
            }

        })
    }

    /**
     * The countdown has already started whether or not the send succeeds; this callback only shows
     * a confirmation.
     */
    override fun getPhoneCodeCallback(userInfo: CommonParseBean?) {
        super.getPhoneCodeCallback(userInfo)
        showToast("验证码已发送")
    }

    /**
     * The number is saved before the event is posted, so listeners reading it from UserUtil get
     * the new value. The event carries newPhoneNum, and its other fields are null.
     */
    override fun bindPhoneListener(bean: CommonParseBean?) {
        super.bindPhoneListener(bean)
        showToast("换绑成功")
        UserUtil.savePhone(newPhoneNum)
        EventBus.getDefault().post(EventBusBean("modifyPhone", newPhoneNum, null, null, null))
        finish()
    }

    private var codeValidate = false
    private var phoneValidate = false
    private var newPhoneNum: String? = null
    override fun attachLayoutRes(): Int {
        return R.layout.activity_modify_phone
    }

    internal var isGetCoding: Boolean = false
    /**
     * Length of the code-request countdown in seconds.
     */
    internal val countTime = 60
    private var phoneStr =""
}
