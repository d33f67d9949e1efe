/*
 * Fixes the set-up order of its activities: onCreate sets the content view from getLayoutId, then
 * calls initLiveDataBus, initView, setListener and initData, once each per creation.
 */
package com.ixvovex.model.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

abstract class BaseActivity : FragmentActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initLiveDataBus()

    abstract fun initView()

    abstract fun setListener()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initLiveDataBus()
        initView()
        setListener()
        initData()
    }
}
