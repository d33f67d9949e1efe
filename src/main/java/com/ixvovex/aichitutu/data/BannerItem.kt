/*
 * A BannerItem holds the banners of one list row; a banner's type defaults to 1.
 */
package com.ixvovex.aichitutu.data

class BannerBean(val title: String = "", val url: String = "", val type: Int = 1)

class BannerItem {
    var list: List<BannerBean> = listOf()
}
