/*
 * Shows a BannerItem as a LinearLayout row built in code, rebuilt on each bind with one TextView
 * per banner. A tap starts BannerShopActivity through the tapped view's context, passing that
 * banner's url, title and type as extras.
 */
package com.ixvovex.aichitutu.viewbinder

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvovex.aichitutu.activity.BannerShopActivity
import com.ixvovex.aichitutu.data.BannerItem
import me.drakeet.multitype.ItemViewBinder

/**
 * The banner row: one entry per banner by its title; a tap opens that banner's shop list.
 */
class BannerViewBinder : ItemViewBinder<BannerItem, BannerViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(LinearLayout(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: BannerItem) {
        // Holders are recycled, so the previous entries are removed first; without this a rebind
        // would append a second set.
        holder.row.removeAllViews()
        for (banner in item.list) {
            val entry = TextView(holder.row.context)
            entry.text = banner.title
            // The padding is 24 raw pixels on each side, not scaled by density.
            entry.setPadding(24, 24, 24, 24)
            entry.setOnClickListener {
                val intent = Intent(it.context, BannerShopActivity::class.java)
                intent.putExtra("url", banner.url)
                intent.putExtra("title", banner.title)
                intent.putExtra("type", banner.type)
                it.context.startActivity(intent)
            }
            holder.row.addView(entry)
        }
    }

    class ViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row)
}
