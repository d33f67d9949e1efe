/*
 * Robolectric tests of the main screen; the init block comes before the activity property, and
 * Kotlin runs them in that order, so CouponServer is up before the first request. The cases cover
 * the home list, an offline refresh, the search box, hot-tab paging and replies after the
 * fragments are removed.
 */
package com.ixvovex.aichitutu

import android.view.MotionEvent
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.ixvovex.aichitutu.activity.MainActivity
import com.ixvovex.aichitutu.activity.SearchShopActivity
import com.ixvovex.aichitutu.data.BannerItem
import com.ixvovex.aichitutu.fragment.HomeFragment
import com.ixvovex.aichitutu.fragment.HotFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import couponapi.CouponServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    init {
        CouponServer.start()
    }

    private val activity = Robolectric.setupActivity(MainActivity::class.java)

    private fun loadedHome(): HomeFragment {
        // single() throws unless home is the only fragment, so this helper works only before the
        // hot tab is chosen.
        val home = activity.supportFragmentManager.fragments.single() as HomeFragment
        waitUntil { home.items.size > 1 }
        return home
    }

    @Test
    fun homeListIsTheBannerRowThenTheBestSellingShopsUnder9Point9() {
        val home = loadedHome()
        assertTrue(home.items[0] is BannerItem)
        assertEquals(
            listOf(
                "一次性口罩 50只", "保鲜袋 200只", "抽纸 6包家庭装", "垃圾袋 100只", "数据线 Type-C 2米",
                "洗脸巾 一次性 3包", "牙刷 软毛 10支装", "厨房湿巾 80抽", "运动袜 5双装", "手机支架 桌面折叠",
                "鼠标垫 超大", "笔记本 A5 4本", "纯棉加厚毛巾 3条装"
            ),
            titles(home.items)
        )
    }

    @Test
    fun withoutNetworkARefreshShowsTheToastAndKeepsTheRows() {
        val home = loadedHome()
        CouponServer.stop()
        try {
            activity.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
            waitUntil { ShadowToast.getTextOfLatestToast() == "请检查网络状态！" }
            // 14 is the banner row plus the 13 shops of the first test, so the failed refresh
            // removed nothing.
            assertEquals(14, home.items.size)
        } finally {
            CouponServer.start()
        }
    }

    @Test
    fun tappingTheSearchBoxOpensTheSearchScreen() {
        val searchBox = activity.findViewById<CommonTitleBar>(R.id.titleBar).centerSearchEditText
        searchBox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(SearchShopActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun hotTabPagesThroughTheNewestShops() {
        loadedHome()
        activity.findViewById<RadioButton>(R.id.tabHot).performClick()
        waitUntil { activity.supportFragmentManager.fragments.size == 2 }
        val hot = activity.supportFragmentManager.fragments[1] as HotFragment
        assertTrue(activity.supportFragmentManager.fragments[0].isHidden)
        waitUntil { hot.items.size == 20 }
        val firstPage = titles(hot.items)
        assertEquals("零食大礼包", firstPage[0])

        // Scrolling to the end loads the next page after the first, again after a failed try
        val list = hot.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // The layout starts another load-more only after finishLoadMore clears its loading flag,
        // so the later page arrives only if the failed attempt called it.
        CouponServer.stop()
        list.scrollBy(0, 100000)
        try { waitUntil { hot.page == 1 } } finally { CouponServer.start() }
        // Backing up 10 pixels gives the next scrollBy room to move down; a scrollBy that moves
        // nothing reports no positive dy, and the layout's scroll listener needs one to load more.
        list.scrollBy(0, -10)
        list.scrollBy(0, 100000)
        // 30 is the 20 first-page items plus 10 from the next page; the first 20 must stay in
        // order.
        waitUntil { hot.items.size == 30 }
        assertEquals(firstPage, titles(hot.items).take(20))
        assertEquals("儿童保温水壶", titles(hot.items)[20])

        // Pulling the list down at its top goes back to page 1
        list.scrollToPosition(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val refreshLayout = hot.requireView() as SmartRefreshLayout
        // DOWN at y 10, then MOVE and UP at 300: 290 pixels down is past the touch slop with the
        // list at its top, so the layout intercepts the MOVE and refreshes on UP.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        }
        waitUntil { hot.items.size == 20 }
        assertEquals(firstPage, titles(hot.items))
    }

    @Test
    fun repliesThatComeAfterTheScreensAreGoneAreDropped() {
        activity.findViewById<RadioButton>(R.id.tabHot).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val fragments = activity.supportFragmentManager.fragments
        activity.supportFragmentManager.beginTransaction().remove(fragments[0]).remove(fragments[1]).commitNow()
        // A reply posted during this second runs on the next idle, after both fragments are gone;
        // the test has no assertion and fails only if that throws.
        Thread.sleep(1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
