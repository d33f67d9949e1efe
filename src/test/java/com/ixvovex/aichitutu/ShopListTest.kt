/*
 * Robolectric tests of the shop list screen, the search screen, the banner row and HttpUtil, with
 * CouponServer started in the init block before any request. The open helpers build
 * BannerShopActivity from an intent, or from a url with title and type added, and most cases then
 * wait for its items to load.
 */
package com.ixvovex.aichitutu

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixvovex.aichitutu.activity.BannerShopActivity
import com.ixvovex.aichitutu.activity.SearchShopActivity
import com.ixvovex.aichitutu.data.BannerBean
import com.ixvovex.aichitutu.data.BannerItem
import com.ixvovex.aichitutu.util.HttpUtil
import com.ixvovex.aichitutu.viewbinder.BannerViewBinder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import couponapi.CouponServer
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopListTest {
    init {
        CouponServer.start()
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(BannerShopActivity::class.java, intent).setup().get()

    private fun open(url: String) = open(
        Intent().putExtra("url", url).putExtra("title", "热卖").putExtra("type", 2)
    )

    @Test
    fun sendGetReturnsTheBodyOrAnEmptyStringWhenNothingAnswers() {
        // The body comes back as is even when its status field is 401; a port where nothing
        // listens gives the empty string.
        assertEquals("{\"status\":401}", HttpUtil.sendGet(API, "utf-8"))
        assertEquals("", HttpUtil.sendGet("https://localhost:1/", "utf-8"))
    }

    @Test
    fun searchOpensTheShopListOfTheKeywordAndAnEmptyKeywordNothing() {
        val search = Robolectric.buildActivity(SearchShopActivity::class.java).setup().get()
        val searchBox = search.findViewById<CommonTitleBar>(R.id.titleBar).centerSearchEditText
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertNull(shadowOf(search).nextStartedActivity)
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())

        searchBox.setText("毛巾")
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val intent = shadowOf(search).nextStartedActivity
        // The expected url is the search prefix plus the keyword's UTF-8 percent-encoding.
        assertEquals(API + "appkey=YOUR_APP_KEY&page_size=20&sort=new&q=%E6%AF%9B%E5%B7%BE", intent.getStringExtra("url"))
        assertEquals("毛巾", intent.getStringExtra("title"))
        val list = open(intent)
        waitUntil { list.items.isNotEmpty() }
        assertEquals(listOf("纯棉加厚毛巾 3条装"), titles(list.items))
    }

    @Test
    fun shopListShowsTheTitlePagesThroughItsUrlAndGoesBack() {
        val activity = open(API + "appkey=k&page_size=20&sort=sale_num_desc&page=1")
        val titleBar = activity.findViewById<CommonTitleBar>(R.id.titleBar)
        // The title extra ends up as the title bar's centre text.
        assertEquals("热卖", titleBar.centerTextView.text.toString())
        waitUntil { activity.items.size == 20 }
        assertEquals("一次性口罩 50只", titles(activity.items)[0])
        // Scrolling far past the end triggers one load-more: 20 first-page items plus 10 more make
        // 30.
        activity.findViewById<RecyclerView>(R.id.mRecyclerView).scrollBy(0, 100000)
        waitUntil { activity.items.size == 30 }
        assertEquals("懒人沙发 单人", titles(activity.items)[29])

        titleBar.leftImageButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aReplyOtherThan200LeavesTheListAsItWas() {
        val activity = open(API + "appkey=k&page_size=20")
        waitUntil { activity.items.size == 20 }
        // Dropping appkey gets a reply whose status is not 200, as the 401 in the first test
        // shows; the refresh must then keep the 20 loaded rows.
        activity.url = API + "page_size=20"
        activity.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
        // This idle runs the refresh that autoRefresh posted, starting the request; the idle after
        // the sleep delivers its reply to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        // The stand-in on this machine replies well within this wait
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(20, activity.items.size)
    }

    @Test
    fun tappingABannerOpensItsShopList() {
        val activity = Robolectric.buildActivity(SearchShopActivity::class.java).setup().get()
        // The adapter is driven by hand, without a RecyclerView; the FrameLayout parent only
        // supplies the activity as context.
        val adapter = MultiTypeAdapter()
        adapter.register(BannerItem::class.java, BannerViewBinder())
        val banner = BannerItem()
        banner.list = listOf(BannerBean("爆款", API + "appkey=k", 3))
        adapter.items = listOf(banner)
        val holder = adapter.createViewHolder(FrameLayout(activity), adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        (holder.itemView as ViewGroup).getChildAt(0).performClick()
        // The entry starts the intent through its own context, the activity, so the activity's
        // shadow records it.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BannerShopActivity::class.java.name, intent.component!!.className)
        // Type 3 differs from BannerBean's default and from the getIntExtra fallback, both 1, so
        // it proves the extra was passed.
        assertEquals(listOf(API + "appkey=k", "爆款", 3), listOf(intent.getStringExtra("url"), intent.getStringExtra("title"), intent.getIntExtra("type", 1)))
    }
}
