/*
 * Turns a submit from the title bar's search box into a shop list: the keyword is URL-encoded as
 * UTF-8 into the q parameter of a coupon API query and sent, with the raw keyword as title, to
 * BannerShopActivity. The back button finishes the screen.
 */
package com.ixvovex.aichitutu.activity

import android.content.Intent
import com.ixvovex.aichitutu.R
import com.ixvovex.model.base.BaseActivity
import com.show.api.util.StringUtils
import com.xuexiang.xui.widget.toast.XToast
import kotlinx.android.synthetic.main.activity_search.*
import java.net.URLEncoder

/**
 * A search box: the keyword submitted from the keyboard opens the shop list of that keyword.
 */
class SearchShopActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initLiveDataBus() {

    }

    override fun initView() {
        titleBar.centerSearchEditText.hint = "输入内容全网搜索优惠券"
    }

    override fun setListener() {
        titleBar.leftImageButton.setOnClickListener {
            finish()
        }
        titleBar.centerSearchEditText.setOnEditorActionListener { view, _, _ ->
            val keyword = view.text.toString()
            if (StringUtils.isEmpty(keyword)) {
                XToast.error(this, "请输入搜索内容").show()
            } else {
                val intent = Intent(this, BannerShopActivity::class.java)
                intent.putExtra("url", "https://api.zhetaoke.com:10001/api/api_all.ashx?appkey=YOUR_APP_KEY&page_size=20&sort=new&q=" + URLEncoder.encode(keyword, "utf-8"))
                intent.putExtra("title", keyword)
                startActivity(intent)
            }
            // Returning true consumes every editor action, so the default keyboard handling is
            // skipped even when the keyword was empty.
            true
        }
    }

    override fun initData() {

    }
}
