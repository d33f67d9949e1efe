package com.ixvovex.aichitutu.util

import java.net.URL
import java.nio.charset.Charset

object HttpUtil {

    /**
     * GET url and return the body decoded with charset; an empty string when the request fails.
     */
    fun sendGet(url: String, charset: String): String {
        return try {
            URL(url).openStream().use { String(it.readBytes(), Charset.forName(charset)) }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
