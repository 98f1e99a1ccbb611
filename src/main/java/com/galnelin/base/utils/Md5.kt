package com.galnelin.base.utils

import java.security.MessageDigest

class Md5 {
    /** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
    fun md5Decode32(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
