package com.galnelin.base.utils

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

object GsonUtil {
    private val gson = Gson()

    /** The bean in json, or null when json is empty or not of that shape. */
    fun <T> getBean(json: String?, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: JsonSyntaxException) {
        null
    }

    fun <T> getBeanList(json: String?, type: TypeToken<out List<T>>): List<T>? = try {
        gson.fromJson(json, type.type)
    } catch (e: JsonSyntaxException) {
        null
    }
}
