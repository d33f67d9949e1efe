/*
 * Shows the home list: a banner row on top followed by products fetched from a remote shop API.
 * Pull-to-refresh, which initData starts automatically, calls getRec. getRec downloads on a new
 * background thread and posts the reply to mHandler, so parsing and list updates run on the main
 * thread. The outcome picks buildItems, which fills the shared items list with the banner and
 * every parsed product, or buildBannerOnlyItems, which keeps only the banner. Both hand items to
 * mAdapter and redraw. The title bar's search box only opens SearchShopActivity.
 */
package com.ixvovex.aichitutu.fragment

import android.content.Intent
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.show.api.util.StringUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.xuexiang.xui.widget.toast.XToast
import com.ixvovex.aichitutu.R
import com.ixvovex.aichitutu.activity.SearchShopActivity
import com.ixvovex.aichitutu.data.BannerBean
import com.ixvovex.aichitutu.data.BannerItem
import com.ixvovex.aichitutu.data.ShopBean
import com.ixvovex.aichitutu.data.ShopData
import com.ixvovex.aichitutu.data.ShopItem
import com.ixvovex.aichitutu.util.GsonUtil
import com.ixvovex.aichitutu.util.HttpUtil
import com.ixvovex.aichitutu.viewbinder.BannerViewBinder
import com.ixvovex.aichitutu.viewbinder.ShopItemViewBinder
import com.ixvovex.model.base.BaseFragment
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class HomeFragment : BaseFragment() {

    private var p = 0
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment.
     * getRec relies on that being the main thread so the posted work may touch views.
     */
    internal var mHandler = Handler()

    /**
     * Both builders put this list into the first row exactly as it stands at build time.
     */
    private var bannerList: List<BannerBean> = ArrayList()
    /**
     * Products from the last status-200 reply. Each such reply replaces the whole list and never
     * appends to it.
     */
    internal var shopList: List<ShopBean> = ArrayList()

    private val mAdapter = MultiTypeAdapter()

    /**
     * One row list reused by both builders: it is cleared, refilled and set on mAdapter each time.
     */
    var items: Items = Items()

    override fun getLayoutId() :Int{
        return R.layout.fragment_home
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter

        // Only pull-to-refresh is active, so the list never grows past the single page that getRec
        // requests.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableLoadMore(false)

        // Each row class put into items needs a binder registered here, before any setItems call.
        mAdapter.register(BannerItem::class.java, BannerViewBinder())
        mAdapter.register(ShopItem::class.java, ShopItemViewBinder())

        requireView().findViewById<CommonTitleBar>(R.id.titleBar).centerSearchEditText.hint = "输入内容全网搜索优惠券"
        // Tapping the search box opens the search screen instead of typing here
        requireView().findViewById<CommonTitleBar>(R.id.titleBar).centerSearchEditText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Reacts only on finger lift, so a single tap opens the search screen once and not
                // on both down and up.
                if (event.action == MotionEvent.ACTION_UP) {
                    this@HomeFragment.startActivity(Intent(activity, SearchShopActivity::class.java))
                }
                // Returning false leaves the touch unconsumed, so the edit text still handles it
                // normally.
                return false
            }
        })
    }

    override fun setListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {

                getRec()

            }
        })
    }

    override fun initData() {

        // Reaches getRec only through the refresh listener, so setListener must already have
        // registered it.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).autoRefresh()

    }

    private fun getRec() {

        // The blocking HTTP call runs off the main thread. Each refresh starts its own thread.
        object : Thread(){
            override fun run() {

                // Asks for page 1 with 30 items, sorted by sales descending, within the price
                // range 0.0-9.9.
                val urlStr = "https://api.zhetaoke.com:10001/api/api_all.ashx?appkey=YOUR_APP_KEY&page=1&page_size=30&sort=sale_num_desc&price=0.0-9.9"
                val result = HttpUtil.sendGet(urlStr, "utf-8")
                System.out.println(result)
                // Handle the response on the main thread
                mHandler.post(object : Thread() {
                    override fun run() {
                        // The user has left the screen meanwhile
                        if (view == null) return

                        try {
                            // An empty reply shows an error toast, stops both indicators and
                            // leaves the current rows untouched.
                            if (StringUtils.isEmpty(result)) {
                                XToast.error(requireContext(),"请检查网络状态！").show()
                                if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null) {
                                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                                    requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadMore()
                                }
                            } else {

                                // Parses into ShopData. A null result or a thrown exception both
                                // end in the banner-only view below.
                                val data = GsonUtil.GsonToBean(result, ShopData::class.java)


                                if (data != null) {
                                    // With status 200 and, for example, 30 products in content,
                                    // buildItems produces 31 rows: the banner plus one row per
                                    // product.
                                    if (data.status == 200) {
                                        shopList = data.content.toMutableList()
                                        buildItems()
                                        if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null){
                                            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                                        }
                                    } else {
                                        // A parsed reply with any other status drops the product
                                        // rows from the screen, while shopList keeps its previous
                                        // contents.
                                        buildBannerOnlyItems()
                                        if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null){
                                            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                                        }
                                    }
                                } else {
                                    buildBannerOnlyItems()
                                    if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null){
                                        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                                    }
                                }
                            }
                        }catch (e : Exception){
                            // Any exception while parsing or rebuilding falls back to the banner
                            // alone and stops the spinner.
                            e.printStackTrace()
                            buildBannerOnlyItems()
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout) != null){
                                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
                            }
                        }
                    }
                })
            }
        }.start()
    }

    internal fun buildItems() {
        items.clear()
        // The banner row always sits at position 0, ahead of every product.
        val item = BannerItem()
        item.list = bannerList
        items.add(item)
        for (bean in shopList) {
            val item = ShopItem()
            item.data = bean
            items.add(item)
        }
        // Rows are replaced wholesale, so a full redraw is signalled rather than per-item changes.
        mAdapter.setItems(items)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Used on every failure path after a non-empty reply, leaving just the banner row on screen.
     */
    internal fun buildBannerOnlyItems() {
        items.clear()
        val item = BannerItem()
        item.list = bannerList
        items.add(item)
        mAdapter.setItems(items)
        mAdapter.notifyDataSetChanged()
    }

}
