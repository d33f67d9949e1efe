package com.ixvovex.aichitutu

import android.os.Looper
import com.ixvovex.aichitutu.data.ShopItem
import org.robolectric.Shadows.shadowOf

const val API = "https://api.zhetaoke.com:10001/api/api_all.ashx?"

/** Runs the main looper until condition holds, while the screens' request threads work. */
fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

fun titles(items: List<Any>) = items.filterIsInstance<ShopItem>().map { it.data!!.title }
