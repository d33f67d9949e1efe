/*
 * Binds a ShopItem to a view inflated from the constructor's layout, item_shop by default; the
 * class is open so a subclass can pass another layout, which must hold views tvTitle and tvInfo
 * for the holder to find.
 */
package com.ixvovex.aichitutu.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvovex.aichitutu.R
import com.ixvovex.aichitutu.data.ShopItem
import me.drakeet.multitype.ItemViewBinder

/**
 * A shop as a list row: title, then coupon price, coupon value and sales.
 */
open class ShopItemViewBinder(private val layoutId: Int = R.layout.item_shop) :
    ItemViewBinder<ShopItem, ShopItemViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ShopItem) {
        val bean = item.data ?: return
        holder.tvTitle.text = bean.title
        // The fields are inserted as given: price 9.9, value 5 and volume 1000 give 券后¥9.9  5元券
        // 已售1000.
        holder.tvInfo.text = "券后¥${bean.quanhou_jiage}  ${bean.coupon_info_money}元券  已售${bean.volume}"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvInfo: TextView = itemView.findViewById(R.id.tvInfo)
    }
}
