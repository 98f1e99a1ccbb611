/*
 * Collects a student's name, sex, grade and class on a form, adds location extras from the
 * starting Intent, and sends them as one profile map through the presenter. initData reads the
 * extras, looks up cityCode in a bundled city list, and wires two pickers that write sexParam,
 * gradeParam and clazzParam. Submitting builds the map from those fields, leaves out any location
 * values that are unset, and sends it only when a security id is stored. The later callbacks
 * request the parent data, save it, open MainActivity and close this screen.
 * searchCityCallbackListener can also replace cityCode with the first city it receives.
 */
package com.selreto.student.mvp.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.City
import com.galnelin.base.utils.GsonUtil
import com.galnelin.base.utils.ReadAssetsFileUtil
import com.galnelin.base.utils.UserUtil
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.peidian.pickerlib.OptionPickerUtil
import com.peidian.pickerlib.OptionsPickerView

class FillUserInfoActivity : ParentBaseMvpActivity() {

    /**
     * Both come from Intent extras and stay null when the extra is missing; a null value is left
     * out of the submitted map.
     */
    private var addressParam: String? = null
    private var villageNameParam: String? = null
    /**
     * Both default to 0.0 and are sent only when above 0.0.
     */
    private var lat: Double = 0.0
    private var lon: Double = 0.0
    /**
     * The sex picker sets "M" for its first option and "F" for its second.
     */
    var sexParam="M"   //  M  F
    /**
     * This is a 1-based index into gradeArray1, so it runs from 1 to 12, and it stays null until a
     * grade is picked.
     */
    var gradeParam:Int?=null
    /**
     * Holds "<letter>,<class number>"; for example, letter "B" and the fifth class give "B,5".
     */
    lateinit var clazzParam:String

    private var cityCode:String?=null


    /**
     * Only onEventBus sets this, from the second comma-separated field of a "grade" event.
     */
    private var gradeNum=0

    /**
     * These nested lists feed the second and third picker columns; each level holds a single
     * entry, so every grade offers the same letters and classes.
     */
    lateinit var gradeItem2Data:ArrayList<ArrayList<String>>

    lateinit var gradeItem3Data:ArrayList<ArrayList<ArrayList<String>>>

    lateinit var gradeArray3:ArrayList<String>

    private lateinit var gradeItem3:ArrayList<ArrayList<String>>

    override fun attachLayoutRes(): Int = R.layout.activity_fill_user_info

    /**
     * The picked index plus one becomes gradeParam, so the order of this list fixes the grade
     * numbers that are sent.
     */
    var gradeArray1=arrayListOf("小学一年级", "小学二年级", "小学三年级", "小学四年级", "小学五年级", "小学六年级",
        "初中一年级","初中二年级", "初中三年级","高中一年级","高中二年级","高中三年级")
    /**
     * Index 0 means "no letter" and is turned into an empty string when a grade is picked.
     */
    var gradeArray2=arrayListOf("无","A","B","C","D","E","F","G","H","I","J","K","L","M",
        "N","O","P","Q","R","S","T","U","V","W","X","Y","Z")

    @SuppressLint("SetTextI18n")
    override fun initData() {
        setTitleText("基本信息")
        setMode(MODE_LEFT_CENTER)
        activity = this

        // Index i-1 holds the label for class i, so options3+1 matches the number shown on the
        // label.
        gradeArray3=ArrayList<String>()
        for (i in 1..1000){
            gradeArray3.add("${i}班")
            Logger.i("============${i}班=================")
        }

        // A missing extra reads as 0.0, which the submit step treats as unset.
        lat= intent.getDoubleExtra("lat",0.0)
        lon= intent.getDoubleExtra("lon",0.0)
        addressParam= intent.getStringExtra("address")
        villageNameParam= intent.getStringExtra("villageName")

        // The city lookup runs before the form is wired up, reading the asset file on the calling
        // thread.
        getCityCode()
        sexParam="M"
        findViewById<RelativeLayout>(R.id.sexLayout22).setOnClickListener {
            val optionPickerUtil = OptionPickerUtil(activity, arrayListOf("男", "女"), "",
                    object : OptionsPickerView.OnOptionsSelectListener {
                        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
                            sexParam = if(options1==0)"M" else "F"
                            findViewById<TextView>(R.id.tvSex22).text = if(options1==0)"男" else "女"
                        }
                    })
            optionPickerUtil.show()
        }

        gradeItem2Data=ArrayList()
        // gradeArray2 is wrapped as a single entry, because the picker takes nested lists for its
        // second and third columns.
        gradeItem2Data.add(gradeArray2)

        // The third column is built as one list containing one list, with gradeArray3 inside.
        gradeItem3Data=ArrayList()
        gradeItem3= ArrayList()
        gradeItem3.add(gradeArray3)
        gradeItem3Data.add(gradeItem3)

        findViewById<RelativeLayout>(R.id.gradeLayout22).setOnClickListener {
            val optionPickerUtil = OptionPickerUtil(activity, gradeArray1, gradeItem2Data,gradeItem3Data, "",
                    object : OptionsPickerView.OnOptionsSelectListener {
                        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
                            // For example, options1=7, option2=2 and options3=4 give gradeParam 8,
                            // the label gradeArray1[7]+"(B5班)" and clazzParam "B,5".
                            gradeParam=options1+1
                            val gradeStrContent=gradeArray1.get(options1)
                            var gradeSingle=gradeArray2.get(option2)
                            // With no letter picked, the label shows only the class and clazzParam
                            // starts with a comma, for example ",3".
                            if(gradeSingle=="无"){
                                gradeSingle=""
                            }
                            var clazzContent=gradeArray3.get(options3)
                            clazzParam=""+gradeSingle+","+(options3+1)
                            findViewById<TextView>(R.id.tvGrade22).text = ""+gradeStrContent+"("+gradeSingle+clazzContent+")"
                            Logger.i("clazzParam....."+clazzParam)

                        }
                    })
            optionPickerUtil.show()
        }


        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            val username=findViewById<EditText>(R.id.etUsername).text.toString().trim()
            // A name made only of spaces is trimmed to nothing and is rejected here.
            if(username.length==0){
                showToast("请输入您的学生姓名")
                return@setOnClickListener
            }
            // The grade picker sets gradeParam and clazzParam in the same callback, so a non-null
            // gradeParam means clazzParam is already set.
            if(gradeParam!=null && clazzParam!=null){
                val info_map = mutableMapOf<String, Any>()
                // The same trimmed name is sent under three keys.
                info_map["studentName"] = username
                info_map["realName"] = username
                info_map["nickName"] = username

                info_map["clazz"] = clazzParam
                info_map["studentSex"] = sexParam
                info_map["sex"] = sexParam

                gradeParam?.let { info_map["grade"] = it }
                if (lat>0.0)  {
                    info_map["latitude"] = lat
                }
                if (lon>0.0)  {
                    info_map["longitude"] = lon
                }
                // This value comes from the asset lookup or from a later search callback,
                // whichever wrote it last.
                if (cityCode!=null) {
                    info_map["cityCode"] = cityCode!!
                }
                info_map["userType"] = "S"
                if (addressParam!=null)  {
                    info_map["address"] = addressParam!!
                }
                if (villageNameParam!=null) {
                    info_map["villageName"] = villageNameParam!!
                }
                // Without a stored security id nothing is sent and the tap shows no message.
                val securityId = UserUtil.getSecurityId()
                if (null != securityId && securityId.isNotEmpty()) {
                    mPresenter?.modifyUserInfo(UserUtil.getPhone(), info_map)
                }

                // The log shows only whether a security id is present, never the id itself.
                Logger.i("参数  security:" + if (securityId.isNullOrEmpty()) "" else "***")
            }else{
                showToast("请选择年级")
                return@setOnClickListener
            }

        }
    }

    /**
     * A "sex" event changes only the label, not sexParam; a "grade" event expects "label,number",
     * so "x,3" shows "x" and sets gradeNum to 3.
     */
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        if("sex"==type){
            findViewById<TextView>(R.id.tvSex22).text=source
        }else if("grade"==type){
            if(null!=source){
                findViewById<TextView>(R.id.tvGrade22).text=source.split(",").get(0)
                gradeNum=Integer.parseInt(source.split(",").get(1))
            }

        }
    }

    override fun searchCityCallbackListener(data: MutableList<City>?) {
        // Only the first city in the list is used.
        if(null!= data && data.size > 0){
          cityCode=  data.get(0).cityCode
        }
    }

    override fun modifyUserInfoListener(bean: CommonParseBean?) {
        // Whatever the bean holds, including null, the profile is read back to be kept, as Login and
        // Splash keep it; then the main screen opens and this one closes.
        UserUtil.getSecurityId()?.let { mPresenter?.userParents(it) }
    }

    override fun userParentsCallbackListener(bean: CommonParseBean?) {
        // A null bean skips saving, but the screen still moves on to MainActivity.
        bean?.let { saveUser(it) }
        startActivity(Intent(mContext, MainActivity::class.java))
        finish()
    }


    /**
     * Matching is by substring, and the loop does not stop at the first match, so the last
     * matching city in the file sets cityCode.
     */
    private fun getCityCode(){
        val data = GsonUtil.getBeanList<City>(
                ReadAssetsFileUtil.getJson(this, "citys.json"),
                object : TypeToken<ArrayList<City>>() {}
        )

        val cityName=UserUtil.getCityName()

        if(null!= cityName && null!= data && data.size > 0){
            for (city in data) {
                if (city.city.contains(cityName))
                    cityCode= city.city_code
            }
        }


    }



}
