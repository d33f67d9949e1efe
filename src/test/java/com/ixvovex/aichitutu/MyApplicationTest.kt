/*
 * Robolectric tests of MyApplication start-up, the VM version check and LoadMultiDexActivity, on
 * the application Robolectric built from the manifest.
 */
package com.ixvovex.aichitutu

import android.app.ActivityManager
import android.os.Process
import com.ixvovex.aichitutu.activity.LoadMultiDexActivity
import com.ixvovex.aichitutu.util.SystemUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication

    @Test
    fun startCopiesTheDatabaseOnceAndKeepsAnExistingFile() {
        val db = app.getDatabasePath("project.db")
        // The database copied at start-up must equal the asset byte for byte; after it is
        // overwritten, a second onCreate must leave the file as it is.
        assertArrayEquals(app.assets.open("project.db").readBytes(), db.readBytes())
        db.writeText("kept")
        app.onCreate()
        assertEquals("kept", db.readText())
    }

    @Test
    fun anotherProcessInitialisesNothing() {
        val mini = ActivityManager.RunningAppProcessInfo()
        mini.processName = "com.ixvovex.aichitutu:mini"
        mini.pid = Process.myPid()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(mini))
        // Clearing the static field lets the assertion see whether the new instance's onCreate set
        // it; with this pid listed only as the :mini process, it must not.
        MyApplication.mApplication = null
        val other = MyApplication()
        shadowOf(other).callAttach(app.baseContext)
        other.onCreate()
        assertNull(MyApplication.mApplication)
    }

    @Test
    fun vmIsMultidexCapableFromVersion2Point1() {
        val vmVersion = System.getProperty("java.vm.version")
        try {
            // Each value is set in turn; only 2.1.0 passes, and unknown fails the number parse.
            val capable = listOf("2.0.1", "2.1.0", "unknown").map {
                System.setProperty("java.vm.version", it)
                SystemUtil.isVMMultidexCapable()
            }
            assertEquals(listOf(false, true, false), capable)
        } finally {
            System.setProperty("java.vm.version", vmVersion)
        }
    }

    @Test
    fun loadMultiDexActivityRemovesTheTempFileAndFinishes() {
        val temp = File(app.cacheDir, "load_dex.tmp")
        temp.createNewFile()
        val activity = Robolectric.setupActivity(LoadMultiDexActivity::class.java)
        // The worker thread deletes the file before it posts finish, so once isFinishing holds the
        // delete has already run.
        waitUntil { activity.isFinishing }
        assertFalse(temp.exists())
    }
}
