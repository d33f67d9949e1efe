/*
 * Loads the home tab and prints its rows, picks the hot tab, waits for its fragment and items and
 * prints those, then draws the window's decor view into a bitmap of the same size and saves it as
 * a PNG at quality 100. NATIVE graphics mode makes the drawing produce real pixels. The relative
 * output path needs a target folder in the working directory.
 */
package com.ixvovex.aichitutu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvovex.aichitutu.activity.MainActivity
import com.ixvovex.aichitutu.fragment.HomeFragment
import com.ixvovex.aichitutu.fragment.HotFragment
import couponapi.CouponServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start (README): Robolectric plays Android, the host. It creates the app from the manifest,
 * opens the launcher activity against the coupon API stand-in, prints each row on the screen of
 * both tabs and writes target/screen.png. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        CouponServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // fragments[0] is home because initView added it first.
        val home = activity.supportFragmentManager.fragments[0] as HomeFragment
        waitUntil { home.items.size > 1 }
        printRows("首页", home.requireView())
        activity.findViewById<RadioButton>(R.id.tabHot).performClick()
        // A second fragment means the tab click has added the hot fragment.
        waitUntil { activity.supportFragmentManager.fragments.size > 1 }
        val hot = activity.supportFragmentManager.fragments[1] as HotFragment
        waitUntil { hot.items.isNotEmpty() }
        printRows("热门", hot.requireView())

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun printRows(tab: String, fragmentView: View) {
        // Advancing the looper a second lets pending layout and posted work run, so the list has
        // laid-out children to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = fragmentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        println("== $tab")
        // Only attached children are printed, the rows laid out on screen, not every item.
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i) as ViewGroup
            // Each row must be a ViewGroup whose children are all TextViews; the casts fail
            // otherwise.
            println((0 until row.childCount).joinToString("  ") { (row.getChildAt(it) as TextView).text })
        }
    }
}
