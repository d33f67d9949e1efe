package com.ixvovex.aichitutu.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.multidex.MultiDex
import java.io.File

/**
 * Runs in its own process (:mini) while the main process waits on cache/load_dex.tmp: installs
 * the secondary dex files off the main thread, deletes the temp file and finishes.
 */
class LoadMultiDexActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = "正在加载…"
        setContentView(text)
        Thread {
            MultiDex.install(application)
            File(cacheDir, "load_dex.tmp").delete()
            runOnUiThread { finish() }
        }.start()
    }
}
