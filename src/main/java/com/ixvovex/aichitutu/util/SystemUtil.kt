/*
 * Reads two runtime facts: whether java.vm.version parses to a major.minor of 2.1 or later, and
 * this process's name, found by pid among the running app processes.
 */
package com.ixvovex.aichitutu.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object SystemUtil {

    /**
     * Whether the VM loads secondary dex files itself: ART, java.vm.version 2.1 and later.
     */
    fun isVMMultidexCapable(): Boolean {
        val version = System.getProperty("java.vm.version")?.split(".") ?: return false
        val major = version.getOrNull(0)?.toIntOrNull() ?: return false
        val minor = version.getOrNull(1)?.toIntOrNull() ?: return false
        return major > 2 || (major == 2 && minor >= 1)
    }

    fun getProcessName(context: Context): String? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Null when the system gives no list or no entry has this pid.
        return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
}
