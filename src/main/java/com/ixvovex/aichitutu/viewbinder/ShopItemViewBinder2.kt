package com.ixvovex.aichitutu.viewbinder

import com.ixvovex.aichitutu.R

/**
 * A shop as a card of the two-column grid.
 */
class ShopItemViewBinder2 : ShopItemViewBinder(R.layout.item_shop2)
