/*
 * Hands the application to XUI.init, the only library set up here.
 */
package com.ixvovex.model.manager

import android.app.Application
import com.xuexiang.xui.XUI

object ThirdLibManager {

    fun init(application: Application) {
        XUI.init(application)
    }
}
