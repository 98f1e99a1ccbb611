/*
 * Stores one value per instance under the key `name` in a single private SharedPreferences file,
 * and serves as a Kotlin property delegate (`by PreferenceUtil(...)`) or as a plain getter. A
 * write picks the typed editor call from the runtime type of the value being stored. A read picks
 * the typed getter from the runtime type of `defaultValue`. Any other type is Java-serialized into
 * a URL-encoded string. The companion works on the same file for every instance, so its clear,
 * contains and getAll calls also see keys written through delegates.
 */
package com.galnelin.base.utils

import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.reflect.KProperty

class PreferenceUtil<T> (val context: Context, val name: String, private val defaultValue: T) {

    companion object {
        /**
         * Every instance and companion call read and write this one file name.
         */
        private var fileName = "galnelin_file"

        fun newInstance(context: Context): SharedPreferences {
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }

        /**
         * Removes every key in the file, including those owned by live delegates; apply() writes
         * to disk asynchronously.
         */
        fun clearPreference(context: Context) {
            newInstance(context).edit().clear().apply()
        }

        fun clearPreference(context: Context, key: String) {
            newInstance(context).edit().remove(key).apply()
        }

        fun contains(context: Context, key: String): Boolean {
            return newInstance(context).contains(key)
        }

        fun getAll(context: Context): MutableMap<String, *> {
            return newInstance(context).all
        }
    }


    /**
     * The key is the constructor's `name`; the delegated property's own name and owner are
     * ignored.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return getSharedPreferences(context, name, defaultValue)
    }

    /**
     * Uses the given context instead of the constructor's, with the same key and default.
     */
    fun getValue(context: Context): T {
        return getSharedPreferences(context, name, defaultValue)
    }

    @Throws(IOException::class)
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putSharedPreferences(context, name, value)
    }

    @Throws(IOException::class)
    private fun <T> putSharedPreferences(context: Context, name: String, value: T) {
        // For example, a Double matches no branch, so it is serialized and stored as a string;
        // reading it back with a Double default takes the matching else branch in
        // getSharedPreferences.
        when (value) {
            is Long -> newInstance(context).edit().putLong(name, value).apply()
            is String -> newInstance(context).edit().putString(name, value).apply()
            is Int -> newInstance(context).edit().putInt(name, value).apply()
            is Boolean -> newInstance(context).edit().putBoolean(name, value).apply()
            is Float -> newInstance(context).edit().putFloat(name, value).apply()
            else -> newInstance(context).edit().putString(name, serialize(value)).apply()
        }
    }

    private fun <T> getSharedPreferences(context: Context, name: String, default: T): T {
        // For example, a default of 0L reads with getLong, and an absent key yields the default; a
        // key stored under another type makes the typed getter throw ClassCastException.
        return when (default) {
            is Long -> newInstance(context).getLong(name, default)
            is String -> newInstance(context).getString(name, default).toString()
            is Int -> newInstance(context).getInt(name, default)
            is Boolean -> newInstance(context).getBoolean(name, default)
            is Float -> newInstance(context).getFloat(name, default)
            else -> newInstance(context).getString(name, null)?.let { deSerialization<T>(it) } ?: default
        } as T
    }

    @Throws(IOException::class)
    private fun <A> serialize(`object`: A): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(`object`)
        // ISO-8859-1 maps each byte 0–255 to exactly one char, so no byte is lost; URL-encoding
        // then makes the text safe to store as a preference string.
        val serStr = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8")
        objectOutputStream.close()
        byteArrayOutputStream.close()
        return serStr
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun <A> deSerialization(serialization: String): A {
        val redStr = URLDecoder.decode(serialization, "UTF-8")
        // Reverses serialize: URL-decode, then ISO-8859-1 turns each char back into its original
        // byte.
        val byteArrayInputStream = ByteArrayInputStream(redStr.toByteArray(Charset.forName("ISO-8859-1")))
        val objectInputStream = ObjectInputStream(byteArrayInputStream)
        // The cast is unchecked, so a stored object of the wrong type fails only where the caller
        // uses it.
        val `object` = objectInputStream.readObject() as A
        objectInputStream.close()
        byteArrayInputStream.close()
        return `object`
    }
}
