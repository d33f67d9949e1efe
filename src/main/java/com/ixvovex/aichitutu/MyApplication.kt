/*
 * Sets up the application in the main process only, loading secondary dex files on VMs without
 * built-in multidex support and then initializing routing, a bundled database and third-party
 * libraries. On those VMs, attachBaseContext writes a marker file to the cache directory and
 * starts LoadMultiDexActivity in a new task. It then blocks, polling every 100 ms until the marker
 * is removed or about 4 seconds pass. After that it calls MultiDex.install and constructs a
 * MainActivity. onCreate then publishes the instance and runs ARouter, the database copy and
 * ThirdLibManager in that order.
 */
package com.ixvovex.aichitutu

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvovex.aichitutu.activity.LoadMultiDexActivity
import com.ixvovex.aichitutu.activity.MainActivity
import com.ixvovex.aichitutu.util.SystemUtil
import com.ixvovex.model.manager.ThirdLibManager
import java.io.File
import java.io.FileOutputStream

class MyApplication : Application() {
    companion object {
        private const val TAG = "MyApplication"
        /**
         * Assigned only in onCreate of the main process, so it stays null in other processes and
         * before onCreate runs.
         */
        var mApplication: MyApplication? = null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        // Other processes skip dex loading entirely.
        if (!isMainProcess(base)) return

        if (SystemUtil.isVMMultidexCapable()) {
            // 虚拟机本身支持加载多个dex文件
            return
        }
        loadMultiDex(base)
    }

    private fun isMainProcess(context: Context): Boolean {
        val packageName = context.packageName
        val processName = SystemUtil.getProcessName(context)
        // True only when the running process name equals the package name.
        return packageName == processName
    }


    /**
     * 加载Dex
     */
    private fun loadMultiDex(context: Context) {
        // 存储一个tmp文件。表示要加载dex
        newTempFile(context)
        // 打开MultiDex安装进度页面
        val intent = Intent(context, LoadMultiDexActivity::class.java)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
        // 阻塞当前线程，等待 LoadMultiDexActivity 启动后，进行第二次 dex 安装
        checkUntilLoadDexSuccess(context)
        val startTime = System.currentTimeMillis()
        // Runs whether the wait ended because the marker disappeared or because it timed out.
        MultiDex.install(context)
        Log.d(TAG, "第二次 MultiDex.install 结束，耗时: ${System.currentTimeMillis() - startTime}")
        // 第二次 MultiDex.install 结束后，提前实例化 MainActivity
        preNewActivity()
    }

    /**
     * 第二次 MultiDex.install 结束后，提前实例化 MainActivity
     */
    private fun preNewActivity() {
        val startTime = System.currentTimeMillis()
        // The instance is thrown away; constructing it only loads the class, and the time this
        // takes is logged.
        MainActivity()
        Log.d(TAG, "preNewActivity 耗时: ${System.currentTimeMillis() - startTime}")
    }

    private fun newTempFile(context: Context) {
        try {
            // Must use the same name and directory as checkUntilLoadDexSuccess, which polls this
            // file.
            val tempFile = File(context.cacheDir, "load_dex.tmp")
            if (!tempFile.exists()) {
                Log.d(TAG, "newTempFile: ")
                tempFile.createNewFile()
            }
        } catch (throwable: Throwable) {
            // If creation fails the marker never exists, so the polling loop ends at once.
            throwable.printStackTrace()
        }
    }

    private fun checkUntilLoadDexSuccess(context: Context) {
        val tempFile = File(context.cacheDir, "load_dex.tmp")
        try {
            Log.d(TAG, "checkUntilLoadDexSuccess: >>> ")
            //此处判断缓存文件，存在则不断循环
            val loopInterval: Long = 100 // 循环间隔时间
            var count = 0
            while (tempFile.exists()) { //当文件存在时才循环
                Thread.sleep(loopInterval)
                //计数，用来加载循环时间，跟踪loadDex的时间
                count++
                Log.d(TAG, "checkUntilLoadDexSuccess: sleep count = $count")
                // Breaks on the 41st pass, so the logged wait is 41 × 100 = 4100 ms.
                if (count > 40) {
                    //如果循环时间超过4s，则跳出循环
                    Log.d(TAG, "checkUntilLoadDexSuccess: 超时，等待时间： ${count * loopInterval}")
                    break
                }
            }
            Log.d(TAG, "checkUntilLoadDexSuccess: 轮循结束，等待时间 ${count * loopInterval}")

        } catch (e: Exception) {
            // An interrupted sleep ends the wait early, and installation still proceeds.
            e.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()
        //不在主进程, 不初始化
        if (!isMainProcess(this)) {
            return
        }
        mApplication = this
        // 初始化Arouter
        ARouter.init(this)

        // Copies synchronously on the main thread, before ThirdLibManager.init.
        copyDataBase("project.db")

        ThirdLibManager.init(this)

    }

    /**
     * 复制工程中assets目录下的数据库文件
     * @param dbname 数据库文件名称
     */
    private fun copyDataBase(dbname: String) {
        val ins = assets.open(dbname)
        val file = getDatabasePath(dbname)
        // An existing database file is never overwritten, so a changed asset does not replace it.
        if (!file.exists()) {
            file.parentFile!!.mkdirs()
            val fos = FileOutputStream(file)
            var len: Int
            val buffer = ByteArray(1024)
            // read returns -1 at end of stream, which ends the loop.
            while (ins.read(buffer).also { len = it } > 0) {
                fos.write(buffer, 0, len)
            }
            fos.flush()
            fos.close()
        }
        ins.close()
    }
}
