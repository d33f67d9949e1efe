/*
 * Shows a two-column staggered grid of products loaded page by page from a remote shop API.
 * Pull-to-refresh resets page to 1, and load-more advances it. Both call getRec, which fetches on
 * a background thread and posts handling to mHandler on the main thread. A successful first page
 * replaces shopList and rebuilds every row through buildItems, while later pages are appended to
 * both shopList and items. Any failure stops the indicators and steps a load-more's page back, so
 * the same page is requested again next time.
 */
package com.ixvovex.aichitutu.fragment

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jingewenku.abrahamcaijin.commonutil.DensityUtils
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ixvovex.aichitutu.R
import com.ixvovex.aichitutu.data.ShopBean
import com.ixvovex.aichitutu.data.ShopData
import com.ixvovex.aichitutu.data.ShopItem
import com.ixvovex.aichitutu.util.GsonUtil
import com.ixvovex.aichitutu.util.HttpUtil
import com.ixvovex.aichitutu.viewbinder.ShopItemViewBinder2
import com.ixvovex.model.base.BaseFragment
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class HotFragment : BaseFragment() {

    /**
     * The page number sent by the next request. It starts at 1 and is kept in step with the pages
     * actually loaded.
     */
    internal var page = 1
    /**
     * Every product loaded since the last refresh, in page order.
     */
    internal var shopList: MutableList<ShopBean> = ArrayList()


    internal var mAdapter = MultiTypeAdapter()


    /**
     * Adapter rows. Appended to for later pages and rebuilt from shopList on page 1.
     */
    var items: Items = Items()

    /**
     * Bound to the constructing thread's Looper. getRec posts its UI work here.
     */
    internal var mHandler = Handler()


    override fun getLayoutId(): Int {
        return R.layout.fragment_hot
    }

    override fun initView() {

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        // Two columns laid out vertically, where each card keeps its own height.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        // Adds 6dp of spacing, converted to pixels, between cards. The true flag also applies it
        // at the outer edges.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(GridSpacingItemDecoration(2, DensityUtils.dip2px(activity, 6F), true))

        mAdapter.register(ShopItem::class.java, ShopItemViewBinder2())

        // Starts the first load. It reaches getRec only through the refresh listener set in
        // setListener.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()
    }

    override fun setListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always restarts from the first page, so the reply will replace the
                // list.
                page = 1
                getRec()

            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request. If the load fails, the handler below moves it back.
                page++

                getRec()

            }
        })
    }

    private fun getRec() {

        object : Thread(){
            override fun run() {

                // The page value is read when this background thread builds the URL, 20 products
                // per page, newest first.
                val urlStr = "https://api.zhetaoke.com:10001/api/api_all.ashx?appkey=YOUR_APP_KEY&page_size=20&sort=new&jt=juhuasuan&page=" + page
                val result = HttpUtil.sendGet(urlStr, "utf-8")
                System.out.println(result)
                // Handle the response on the main thread
                mHandler.post(object : Thread() {
                    override fun run() {
                        // The user has left the screen meanwhile
                        if (view == null) return

                        try {

                            // No empty-reply check here. An empty or unreadable reply ends in a
                            // branch below that stops the indicators, steps a load-more's page
                            // back and keeps the list.
                            val data = GsonUtil.GsonToBean(result, ShopData::class.java)

                            if (data != null) {
                                if (data.status == 200) {
                                    // Page 1 comes from a refresh and replaces everything shown
                                    // before.
                                    if (page == 1) {
                                        // Copied into a mutable list so that later pages can be
                                        // added to it.
                                        shopList = data.content.toMutableList()
                                        buildItems()
                                        if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null) {
                                            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                                        }
                                    } else {
                                        // Append the next page to the existing list
                                        shopList.addAll(data.content)
                                        // Appends only the new page's rows, so the rows already
                                        // shown stay in place.
                                        for (bean in data.content) {
                                            val item = ShopItem()
                                            item.data = bean
                                            items.add(item)
                                        }
                                        mAdapter.setItems(items)
                                        // The whole grid is redrawn, even though only the tail
                                        // changed.
                                        mAdapter.notifyDataSetChanged()
                                        if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null) {
                                            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
                                        }
                                    }
                                } else {
                                    // Undoes the load-more step. For example, if loading page 3
                                    // fails, page goes back to 2 and the next load-more asks for 3
                                    // again. On page 1 it stays 1.
                                    if (page > 1) page--
                                    if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null) {
                                        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                                        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
                                    }
                                }
                            } else {
                                if (page > 1) page--
                                if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null) {
                                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
                                }
                            }
                        }catch (e : Exception){
                            e.printStackTrace()
                            // A thrown exception is handled like a failed reply: page steps back
                            // and both indicators stop.
                            if (page > 1) page--
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null){
                                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
                            }
                        }
                    }
                })
            }
        }.start()

    }


    /**
     * Rebuilds every row from shopList, one ShopItem per product in order, after clearing the old
     * rows.
     */
    internal fun buildItems() {
        items.clear()
        for (bean in shopList) {
            val item = ShopItem()
            item.data = bean
            items.add(item)
        }
        mAdapter.setItems(items)
        mAdapter.notifyDataSetChanged()
    }
}
