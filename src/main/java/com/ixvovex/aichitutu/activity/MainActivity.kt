/*
 * Switches the container between two tab fragments: initView shows the home fragment, and the
 * radio group's listener shows the hot fragment for tabHot and the home fragment for any other
 * checked id. Both are lazy, so the hot fragment object is created on its first selection.
 */
package com.ixvovex.aichitutu.activity

import androidx.fragment.app.Fragment
import com.ixvovex.aichitutu.R
import com.ixvovex.aichitutu.fragment.HomeFragment
import com.ixvovex.aichitutu.fragment.HotFragment
import com.ixvovex.model.base.BaseActivity
import kotlinx.android.synthetic.main.activity_main.*

/**
 * Home and hot tabs, one fragment shown at a time. A fragment is added when its tab is first
 * chosen and kept, hidden, afterwards.
 */
class MainActivity : BaseActivity() {

    private val homeFragment by lazy { HomeFragment() }
    private val hotFragment by lazy { HotFragment() }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initLiveDataBus() {

    }

    override fun initView() {
        showFragment(homeFragment)
    }

    override fun setListener() {
        tabs.setOnCheckedChangeListener { _, checkedId ->
            showFragment(if (checkedId == R.id.tabHot) hotFragment else homeFragment)
        }
    }

    override fun initData() {

    }

    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding every fragment first leaves at most one visible; the chosen one may be hidden
        // here too, but the later show in the same transaction wins.
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.container, fragment)
        transaction.commit()
    }
}
