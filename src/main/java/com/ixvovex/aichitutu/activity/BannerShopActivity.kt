/*
 * Shows a two-column staggered grid of shop items fetched page by page from a URL passed in the
 * intent. A refresh resets the page to 1 and load-more increments it, and both call getRec. getRec
 * runs the HTTP request on a new thread and posts the parsing back through mHandler. A successful
 * page 1 replaces shopList and rebuilds items, while later pages are appended. A non-200 status, a
 * null parse or an exception rolls back the page number and ends both the refresh and load-more
 * indicators.
 */
package com.ixvovex.aichitutu.activity

import android.os.Handler
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jingewenku.abrahamcaijin.commonutil.DensityUtils
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.ixvovex.aichitutu.R
import com.ixvovex.aichitutu.data.ShopBean
import com.ixvovex.aichitutu.data.ShopData
import com.ixvovex.aichitutu.data.ShopItem
import com.ixvovex.aichitutu.util.GsonUtil
import com.ixvovex.aichitutu.util.HttpUtil
import com.ixvovex.aichitutu.viewbinder.ShopItemViewBinder2
import com.ixvovex.model.base.BaseActivity
import kotlinx.android.synthetic.main.shop_banner_layout.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class BannerShopActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.shop_banner_layout
    }

    override fun initLiveDataBus() {

    }

    /**
     * Holds the data behind items: replaced on page 1 and appended to on later pages.
     */
    var shopList: MutableList<ShopBean> = mutableListOf()
    var mAdapter = MultiTypeAdapter()
    /**
     * Handed to the adapter and changed in place, then set again before each notify.
     */
    var items = Items()

    private var title = ""
    private var type = 1

    override fun initView() {
        // Throws if the intent lacks "url" or "title".
        url = intent.getStringExtra("url")!!
        // Removes the page parameter so getRec can append its own, e.g. "...?id=3&page=1" becomes
        // "...?id=3" and then "...?id=3&page=2".
        url = url.replace("&page=1", "")
        type = intent.getIntExtra("type", 1)
        title = intent.getStringExtra("title")!!
        titleBar.centerTextView.text = title
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL)
        mRecyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                DensityUtils.dip2px(this, 6.0f), true
            )
        )
        mAdapter.register(ShopItem::class.java, ShopItemViewBinder2())
    }

    override fun initData() {
        // Starts a refresh, whose listener loads page 1.
        mRefreshLayout.autoRefresh()
    }

    private var page = 1
    var url = ""
    override fun setListener() {
        titleBar.leftImageButton.setOnClickListener {
            finish()
        }
        mRefreshLayout.setOnRefreshListener {
            page = 1
            getRec()
        }
        mRefreshLayout.setOnLoadMoreListener {
            // Incremented before the request and decremented again if it fails.
            ++page
            getRec()
        }
    }

    var mHandler = Handler()

    private fun getRec() {
        // The network call runs off the main thread, and page is read when the URL is built.
        Thread {
            val result: String = HttpUtil.sendGet(
                url + "&page=" + page, "utf-8"
            )
            println(result)
            // Only run() of the posted object is used, executed on mHandler's thread; the Thread
            // is never started.
            mHandler.post(object : Thread() {
                override fun run() {
                    try {
                        val data = GsonUtil.GsonToBean(
                            result,
                            ShopData::class.java
                        )
                        data?.let {
                            if (data.status == 200) {
                                if (page == 1) {
                                    shopList = data.content.toMutableList()
                                    buildItems()
                                    mRefreshLayout.finishRefresh()
                                } else {
                                    shopList.addAll(data.content)
                                    // Appends only the new entries instead of rebuilding the whole
                                    // list.
                                    for (content in data.content) {
                                        val item =
                                            ShopItem()
                                        item.data = content
                                        items.add(item)
                                    }
                                    mAdapter.setItems(items)
                                    mAdapter.notifyDataSetChanged()
                                    mRefreshLayout.finishLoadMore()
                                }
                            } else {
                                // For example, a failed load of page 2 sets page back to 1, so the
                                // next load-more asks for page 2 again.
                                if (page > 1) page--
                                mRefreshLayout.finishRefresh()
                                mRefreshLayout.finishLoadMore()
                            }
                        } ?: run {
                            if (page > 1) page--
                            mRefreshLayout.finishRefresh()
                            mRefreshLayout.finishLoadMore()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (page > 1) page--
                        mRefreshLayout.finishRefresh()
                        mRefreshLayout.finishLoadMore()
                    }
                }
            })
        }.start()
    }

    /**
     * Rebuilds items from shopList, so it must run after shopList is replaced.
     */
    fun buildItems() {
        items.clear()
        for (content in shopList) {
            val item = ShopItem()
            item.data = content
            items.add(item)
        }
        mAdapter.setItems(items)
        mAdapter.notifyDataSetChanged()
    }

}
