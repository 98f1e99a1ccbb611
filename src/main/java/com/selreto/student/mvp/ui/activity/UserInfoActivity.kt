package com.selreto.student.mvp.ui.activity

import android.content.Intent

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.app.SampleApplicationLike
import com.galnelin.base.http.bean.City
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.http.bean.PoiBean
import com.galnelin.base.utils.GsonUtil
import com.galnelin.base.utils.ImageLoader
import com.galnelin.base.utils.ReadAssetsFileUtil
import com.galnelin.base.utils.UserUtil
import com.google.gson.reflect.TypeToken
import com.peidian.pickerlib.OptionPickerUtil
import com.peidian.pickerlib.OptionsPickerView
import kotlinx.android.synthetic.main.activity_user_info.*

import org.greenrobot.eventbus.EventBus

/**
 * description:完善个人信息
 */
class UserInfoActivity:ParentBaseMvpActivity() {
    override fun attachLayoutRes(): Int {
        return R.layout.activity_user_info
    }

    private var imageKey:String?=""
    private var sex:String?=null
    private var lat:Float=0f
    private var lon:Float=0f
    private var schoolName:String?=null
    private var cityName:String?=null
    private var cityCode:String?=null
    private var buffer:StringBuffer?=null
    private var grade:Int?=null
    private lateinit var gradeItem3:ArrayList<ArrayList<String>>
    var gradeOption1:Int=0
    var gradeOption2:Int=0
    var gradeOption3:Int=0
    var gradeArray1=arrayListOf("小学一年级","小学二年级","小学三年级","小学四年级","小学五年级","小学六年级","初中一年级","初中二年级","初中三年级","高中一年级","高中二年级","高中三年级")
    lateinit var gradeArray3:ArrayList<String>
    var gradeArray2= arrayListOf("无","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z")
    lateinit var gradeItem2Data:ArrayList<ArrayList<String>>
    lateinit var gradeItem3Data:ArrayList<ArrayList<ArrayList<String>>>
    var gradeParam:Int?=null
    lateinit var clazzParam:String
    private val uploadPicDir:String="userAvatar/"

    override fun initData() {
        setMode(MODE_LEFT_CENTER)
        showDivider()
        setTitleText("我的个人信息")
        buffer=StringBuffer()
        showTopCenterLayout()


        gradeItem2Data= ArrayList()
        gradeItem2Data.add(gradeArray2)
        gradeItem3Data= ArrayList()
        gradeItem3 =ArrayList()
        gradeArray3=ArrayList()
        for ( i in 1..1000){
            gradeArray3.add(i.toString()+"班")
        }
        gradeItem3.add(gradeArray3)
        gradeItem3Data.add(gradeItem3)

        headImg.setOnClickListener{

          val intent=Intent(SampleApplicationLike.context,ChoicePicActivity::class.java)
          intent.putExtra("from","modifyHeadPic")
          intent.putExtra("title","上传头像")
          intent.putExtra("imageKey",imageKey)
          intent.putExtra("dir", uploadPicDir)
          startActivity(intent)
        }

        realNameLayout.setOnClickListener{
            val intent=Intent(SampleApplicationLike.context,InputSingleActivity::class.java)
            intent.putExtra("type","InputRealName")
            intent.putExtra("hintContent","请输入姓名")
            intent.putExtra("content",tvRealName.text.toString())
            startActivity(intent)
        }


        sexLayout.setOnClickListener {
            val intent=Intent(SampleApplicationLike.context,FillChoiceInfoActivity::class.java)
            intent.putExtra("tags","sex")
            if (sex != null){
                intent.putExtra("value",sex)
            }
            startActivity(intent)
        }

        gradeLayout.setOnClickListener{

            OptionPickerUtil(activity, gradeArray1, gradeItem2Data, gradeItem3Data, "", object : OptionsPickerView.OnOptionsSelectListener{
                override fun onOptionsSelect(
                    options1: Int,
                    option2: Int,
                    options3: Int
                ) {
                    gradeOption1=options1
                    gradeOption2=option2
                    gradeOption3=options3
                    gradeParam=options1+1
                    val gradeStr:String=gradeArray1[options1]
                    val clazzStr1:String=if (gradeArray2[option2]=="无") "" else gradeArray2[option2]
                    val clazzStr2:String=gradeArray3[options3]
                    clazzParam= "${clazzStr1}$$${options3+1}"
                    tvGradeVal.text="${gradeStr}(${clazzStr1}${clazzStr2})"
                    gradeParam?.let { putParam("grade", it) }
                    putParam("clazz",clazzParam)
                }
            },gradeOption1,gradeOption2,gradeOption3).show()
        }



        cityLayout.setOnClickListener {
            val intent = Intent(this,ChoiceCityActivity::class.java)
            intent.putExtra("lat",lat.toDouble())  //将经纬度传到选择城市页
            intent.putExtra("lon",lon.toDouble())
            intent.putExtra("from","2")
            cityName?.let { it1 -> intent.putExtra("cityName", it1) }  //将城市名传到选择城市页
            startActivity(intent)
        }

        subdistrictLayout.setOnClickListener {
            val intent=Intent(this,ChoiceSubdistrictActivity::class.java)
            intent.putExtra("lat",lat.toDouble())
            intent.putExtra("lon",lon.toDouble())
            intent.putExtra("from","villageName")
            cityName?.let { it1 -> intent.putExtra("cityName", it1) }
            startActivity(intent)

        }

        schoolLayout.setOnClickListener {
            val intent = Intent(this,ChoiceSchoolActivity::class.java)
            schoolName?.let { it1 -> intent.putExtra("schoolName", it1) }
            startActivity(intent)

        }
        mPresenter?.userParents(UserUtil.getSecurityId().toString())
    }

    override fun userParentsCallbackListener(bean: CommonParseBean?) {
        if (bean != null){
            lat=bean.latitude
            lon=bean.longitude
            imageKey=bean.imageKey
            schoolName=bean.school

            if (bean.imageKey != null){
                ImageLoader.load(this, Constant.BASE_IMAGE_URL+bean.imageKey,headImg,R.drawable.error_default)
            }

            tvRealName.text=bean.nickName
            sex=bean.sex
            grade=bean.grade

            tvSex.text=when (sex) {
                "M", "m" -> "男"
                "F", "f" -> "女"
                else -> {
                    bean.sex
                }
            }
            cityCode=bean.cityCode
            if (bean.cityCode != null){
                this.getCityName()
            }
            tvSchool.text=schoolName
            tvVillageNameVal.text=if (bean.villageName.isNullOrEmpty()) bean.communityName else bean.villageName
            if (bean.grade>0){
                gradeOption1=bean.grade-1
            }
            val gradeStr = when (bean.grade) {
                1 -> "小学一年级"
                2 -> "小学二年级"
                3 -> "小学三年级"
                4 -> "小学四年级"
                5 -> "小学五年级"
                6 -> "小学六年级"
                7 -> "初中一年级"
                8 -> "初中二年级"
                9 -> "初中三年级"
                10 -> "高中一年级"
                11 -> "高中二年级"
                12 -> "高中三年级"
                else -> {
                    ""
                }
            }
            var clazzStr1:String?=""
            val clazz:String?=bean.clazz
            if (!clazz.isNullOrEmpty()){
                val arr= clazz.split(",")
                if (arr.size==2){
                    clazzStr1=arr[0]+arr[1]
                    val str=arr[0]
                    // 字母序号对应选择器第二列的位置（0 为“无”）
                    gradeOption2=when (str) {
                        "A" -> 1
                        "B" -> 2
                        "C" -> 3
                        "D" -> 4
                        "E" -> 5
                        "F" -> 6
                        "G" -> 7
                        "H" -> 8
                        "I" -> 9
                        "J" -> 10
                        "K" -> 11
                        "L" -> 12
                        "M" -> 13
                        "N" -> 14
                        "O" -> 15
                        "P" -> 16
                        "Q" -> 17
                        "R" -> 18
                        "S" -> 19
                        "T" -> 20
                        "U" -> 21
                        "V" -> 22
                        "W" -> 23
                        "X" -> 24
                        "Y" -> 25
                        "Z" -> 26
                        else -> {
                            0
                        }
                    }
                    try {
                        if (arr[1].isNotEmpty()){
                            gradeOption3=arr[1].toInt()-1
                        }
                    }catch (e:Exception){

                    }

                }
            }
            tvGradeVal.text="${gradeStr}(${clazzStr1}班)"
        }
    }


    override fun onEventBus(bean: PoiBean) {
        super.onEventBus(bean)
        when (bean.type) {
            "choiceCity" -> {
                cityName=bean.cityName
                tvCity.text= cityName
                putParam("address",bean.address)
                if (bean.latitude>0.0){
                    putParam("latitude",bean.latitude)
                }

                if (bean.longitude>0.0){
                    putParam("longitude",bean.longitude)
                }
                putParam("villageName",bean.villageName)
                this.getCityCode()
                tvCity.text=cityName
                tvVillageNameVal.text=bean.villageName

            }


            "choiceVillageName" -> {
                putParam("address",bean.address)
                putParam("villageName",bean.villageName)

                tvVillageNameVal.text=bean.villageName
            }
        }

    }

    override fun onEventBus(
        type: String?,
        source: String?,
        source2: String?,
        source3: String?,
        source4: String?
    ) {
        super.onEventBus(type, source, source2, source3, source4)
        when(type) {

            "choiceSchool" -> {
                if (source != null) {
                    tvSchool.text=source
                    schoolName=source
                    putParam("school",source)
                }
            }


            "modifyHeadPic" -> {
                if (source != null) {
                    ImageLoader.load(this, Constant.BASE_IMAGE_URL+source,headImg)
                    putParam("imageKey",source)
                }
            }

            "sex" -> {
                if (source != null) {
                    val arr=source.split(",")
                    if (arr.size==2){
                        sex=arr[1]
                        tvSex.text=arr[0]
                        putParam("sex", sex.toString())
                    }

                }
            }

            "InputRealName" -> {
                if (source != null) {
                    tvRealName.text=source
                    putParam("nickName",source)
                    EventBus.getDefault().post(EventBusBean("nickName",source))
                }
            }



            "InputNickName" -> {
                if (source != null) {
                    putParam("nickName",source)
                }
            }


        }
    }

    private fun getCityName(){
        val beans = GsonUtil.getBeanList(ReadAssetsFileUtil.getJson(this, "citys.json"), object : TypeToken<ArrayList<City>>() {})
        if (cityCode != null && beans != null && beans.isNotEmpty()) {
            beans.forEach {
                if (it.city_code == cityCode) {
                    cityName = it.city
                    tvCity.text=cityName
                }
            }
        }
    }

    private fun getCityCode(){
        val beans = GsonUtil.getBeanList(ReadAssetsFileUtil.getJson(this, "citys.json"), object : TypeToken<ArrayList<City>>() {})
        if (cityName != null && beans != null && beans.isNotEmpty()) {
            beans.forEach {
                if (it.city.contains(cityName!!)) {
                    cityCode=it.city_code
                   if (cityCode != null){
                       putParam("cityCode", cityCode!!)
                   }
                   return // the first city that holds the name
                }
            }
        }
    }

    // 以 key:value 形式追加修改项，离开页面时统一提交; a comma in a value goes as "$$", which MyFragment reads back as ","
    fun putParam(key:String,value:Any?){
        if (buffer != null && buffer is StringBuffer){
            if (buffer!!.length<1){
                buffer!!.append("$key:${value.toString().replace(",", "$$")}")
            }else{
                buffer!!.append(",").append("$key:${value.toString().replace(",", "$$")}")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (buffer != null && buffer!!.isNotEmpty()){
            EventBus.getDefault().post(EventBusBean("modifyUserInfo",buffer.toString()))
        }

    }
}
