/*
 * Keeps user profile, session, location and device values as key-value pairs in the store returned
 * by PreferenceUtil.newInstance(SaveApplication.context), with one save and one get method per
 * value. Each call fetches the store again, and each save writes a single key through edit() and
 * apply(), so the object keeps no fields and the store itself is the shared state. The savers
 * treat null in three ways: some skip it, some turn it into "" or 0, and some pass it straight to
 * putString. Getters default to either "" or null depending on the key, so callers must allow for
 * both. clearAllData wipes every key, including those written through the generic saveString and
 * saveInt.
 */
package com.galnelin.base.utils

import android.os.Build

object UserUtil {

    /**
     * A null imageKey is written as an empty string, so after saving null, getImageKey returns ""
     * exactly as it does when nothing was ever saved.
     */
    fun saveImageKey(imageKey: String?){
        PreferenceUtil.newInstance(SaveApplication.context).edit().putString("imageKey", imageKey ?: "").apply()

    }
    fun getImageKey(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("imageKey","")
    }    
    /**
     * A null grade is stored as 0, which is also getGrade's default, so a missing grade and a
     * saved 0 read back the same.
     */
    fun saveGrade(grade: Int?){
        PreferenceUtil.newInstance(SaveApplication.context).edit().putInt("grade", grade ?: 0).apply()

    }

    /**
     * Declared as Int?, but getInt with default 0 gives a non-null Int here.
     */
    fun getGrade(): Int?{
        return PreferenceUtil.newInstance(SaveApplication.context).getInt("grade",0)
    }

    /**
     * Null is ignored rather than stored, so the previous accessid stays and passing null cannot
     * clear it. The same skip-on-null rule holds for each guarded saver down to saveSex, and for
     * saveUserId and saveProblemSubjectId.
     */
    fun saveAccessId(accessid: String?){
        if (accessid != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("accessid", accessid).apply()
        }
    }

    fun getAccessId(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("accessid","")
    }

    fun saveGuideTag(guideTag: String?){
        if (guideTag != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("guideTag", guideTag).apply()
        }
    }

    fun getGuideTag(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("guideTag","")
    }

    fun savePolicy(policy: String?){
        if (policy != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("policy", policy).apply()
        }
    }

    fun getPolicy(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("policy","")
    }

    fun saveSignature(signature: String?){
        if (signature != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("signature", signature).apply()
        }
    }

    fun getSignature(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("signature","")
    }

    fun saveRealName(realName: String?){
        if (realName != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("realName", realName).apply()
        }
    }

    fun getRealName(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("realName","")
    }

    fun saveSecurityId(securityId: String?){
        if (securityId != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("securityId", securityId).apply()
        }
    }

    fun getSecurityId(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("securityId","")
    }

    /**
     * Writes the key "parentId". The Long overload further down writes the separate key "userId",
     * so the two parent ids never overwrite each other. A String? argument selects this overload
     * and a Long selects the other.
     */
    fun saveParentId(parentId: String?){
        if (parentId != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("parentId", parentId).apply()
        }
    }

    /**
     * Reads the string written by saveParentId(String), not the Long written by
     * saveParentId(Long).
     */
    fun getParentIdString(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("parentId","")

    }

    fun saveUserCode(codeId: String?){
        if (codeId != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("userCode", codeId).apply()
        }
    }

    fun getUserCode(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("userCode","")
    }

    fun saveNickName(nickName: String?){
        if (nickName != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("nickName", nickName).apply()
        }
    }

    fun getNickName(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("nickName","")
    }

    fun saveToken(token: String?){
        if (token != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("token", token).apply()
        }
    }

    fun getToken(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("token","")
    }
    

    fun saveCityName(cityName: String?){
        if (cityName != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("cityName", cityName).apply()
        }
    }

    fun getCityName(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("cityName","")
    }

    fun saveSubdistrict(subdistrict: String?){
        if (subdistrict != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("subdistrict", subdistrict).apply()
        }
    }

    fun getSubdistrict(): String?{

        return PreferenceUtil.newInstance(SaveApplication.context).getString("subdistrict","")
    }

    fun saveUserSource(userSource: String?){
        if (userSource != null) {

            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("userSource", userSource).apply()
        }
    }

    fun getUserSource(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("userSource","")
    }

    fun saveSex(sex: String?){
        if (sex != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("sex", sex).apply()
        }
    }

    fun getSex(): String?{
        return PreferenceUtil.newInstance(SaveApplication.context).getString("sex","")
    }
    /**
     *  保存用户id
     */
    fun saveUserId(userId: String?) {
        if (userId != null) {

            // The key "userId22" is separate from "userId", which holds the Long parent id, so the
            // user id and the parent id are kept apart.
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("userId22", userId).apply()
        }
    }
    fun getUserId(): String? {
        // The default here is null, unlike most string getters, so callers can tell "never saved"
        // apart from an empty id.
        return PreferenceUtil.newInstance(SaveApplication.context).getString("userId22", null)
    }
    /**
     *  存父母userId
     */
    fun saveParentId(parentId: Long) {
        PreferenceUtil.newInstance(SaveApplication.context).edit().putLong("userId", parentId).apply()

    }
    /**
     * Returns 0 when nothing was saved under "userId".
     */
    fun getParentId(): Long {
        return PreferenceUtil.newInstance(SaveApplication.context).getLong("userId", 0)
    }
    /**
     * 设备编号
     *
     * @param deviceNo
     */
    fun saveDeviceNo(deviceNo: String) {
        PreferenceUtil.newInstance(SaveApplication.context).edit().putString("deviceNo", deviceNo).apply()
    }

    fun getDeviceNo(): String? {
        return PreferenceUtil.newInstance(SaveApplication.context).getString("deviceNo", null)
    }

    /**
     * 手机号
     *
     * @param phone
     */
    fun savePhone(phone: String?) {
        // Unlike the guarded savers, null is handed to putString as it is, with no skip and no
        // conversion to "". The same holds for saveCityCode and saveSecurityHmId.
        PreferenceUtil.newInstance(SaveApplication.context).edit().putString("phone", phone).apply()

    }

    fun getPhone(): String? {
        return PreferenceUtil.newInstance(SaveApplication.context).getString("phone", null)
    }

    /**
     * 城市编码
     *
     * @param cityCode
     */
    fun saveCityCode(cityCode: String?) {
        PreferenceUtil.newInstance(SaveApplication.context).edit().putString("cityCode", cityCode).apply()

    }

    fun getCityCode(): String? {
        return PreferenceUtil.newInstance(SaveApplication.context).getString("cityCode", null)
    }

    /**
     * 安全号码
     *
     * @param securityHmId
     */
    fun saveSecurityHmId(securityHmId: String?) {
        PreferenceUtil.newInstance(SaveApplication.context).edit().putString("securityHmId", securityHmId).apply()
    }

    fun getSecurityHmId(): String? {
        return PreferenceUtil.newInstance(SaveApplication.context).getString("securityHmId", null)
    }
    fun saveLongitude(longitude: Float) {
        // The float is stored as its string form, for example 116.4f becomes "116.4". getLongitude
        // returns that string, or null if nothing was saved, so callers parse it themselves.
        // saveLatitude works the same way.
        PreferenceUtil.newInstance(SaveApplication.context).edit().putString("longitude", longitude.toString()).apply()

    }

    fun getLongitude(): String? {
        return PreferenceUtil.newInstance(SaveApplication.context).getString("longitude", null)
    }
    fun saveLatitude(latitude: Float) {
        PreferenceUtil.newInstance(SaveApplication.context).edit().putString("latitude", latitude.toString()).apply()

    }

    fun getLatitude(): String? {
        return PreferenceUtil.newInstance(SaveApplication.context).getString("latitude", null)
    }

    /**
     *  通过key存String
     */
    fun saveString(key: String, value: String?) {
        // The key shares one namespace with the fixed keys above, so saveString("token", x)
        // replaces what saveToken wrote.
        PreferenceUtil.newInstance(SaveApplication.context).edit().putString(key, value).apply()

    }

    fun getString(key: String): String? {
        // A missing key reads as "", not null.
        return PreferenceUtil.newInstance(SaveApplication.context).getString(key, "")
    }
    /**
     *  通过key存Int
     */
    fun saveInt(key: String, value: Int) {
        PreferenceUtil.newInstance(SaveApplication.context).edit().putInt(key, value).apply()
    }

    fun getInt(key: String): Int {
        // A missing key reads as 0, the same as a stored 0.
        return PreferenceUtil.newInstance(SaveApplication.context).getInt(key, 0)
    }

    /**
     * SerialNumber
     */
    fun saveSerialNumber() {
        // Build.SERIAL is read on every call, and the stored value is replaced each time this
        // runs.
        var serialNumber: String? =  Build.SERIAL
        // A null or "unknown" serial falls back to the ANDROID_ID setting, read through the
        // application's content resolver.
        if (null == serialNumber || "unknown" == serialNumber) {
            serialNumber = android.provider.Settings.System.getString(
                SaveApplication.context.contentResolver,
                android.provider.Settings.System.ANDROID_ID
            )
        } else if ("unknown" == serialNumber || "" == serialNumber) {
            // Only an empty serial reaches this branch, because "unknown" is handled by the first
            // test. The value joins the current milliseconds with a random whole number from 0 to
            // 9999, for example 1234567 and 42 give "123456742", so repeated calls produce
            // different values.
            serialNumber = "" + System.currentTimeMillis() + (Math.random() * 10000).toInt()
        }
        PreferenceUtil.newInstance(SaveApplication.context).edit().putString("SerialNumber", serialNumber).apply()
    }


    /**
     * Returns "" until saveSerialNumber has run.
     */
    fun getSerialNumber(): String? {
        return PreferenceUtil.newInstance(SaveApplication.context).getString("SerialNumber", "")
    }
    /**
     *   清除所有SharedPreferences中的数据
     */
    fun clearAllData() {
        // Clears every key, including those from saveString and saveInt and the serial number, so
        // saveSerialNumber must run again before getSerialNumber returns a value.
        PreferenceUtil.newInstance(SaveApplication.context).edit().clear().apply()
    }

    fun saveProblemSubjectId(subjectId: String?) {
        if (subjectId != null) {
            PreferenceUtil.newInstance(SaveApplication.context).edit().putString("ProblemSubjectId", subjectId).apply()
        }


    }

    fun getProblemSubjectId(): String? {
        // The default is null, unlike most other string getters, so an unsaved subject id is not
        // confused with an empty one.
        return PreferenceUtil.newInstance(SaveApplication.context).getString("ProblemSubjectId", null)
    }

}
