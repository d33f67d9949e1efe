package com.ixvovex.aichitutu.data

/** A reply of the coupon API: status 200 with one page of shops. */
class ShopData(val status: Int = 0, val content: List<ShopBean> = listOf())

/** A shop under the API's JSON names: coupon price, coupon value and sales. */
class ShopBean(
    val title: String = "",
    val quanhou_jiage: String = "",
    val coupon_info_money: String = "",
    val volume: String = ""
)

class ShopItem {
    var data: ShopBean? = null
}
