/*
 * Tests the tool screens under Robolectric: short video cleaning, big file deletion, the storage
 * summary, cooling, memory acceleration, network state, the antivirus scan and battery info. Files
 * are written under shadow external storage, system state is faked through shadow managers and a
 * sticky battery broadcast, and each screen's text or list items are compared with sizes from the
 * platform Formatter. Each test starts and ends by emptying the big file and APK containers of
 * FileContainer2 and draining the looper, since those containers are shared across tests.
 */
package com.elmemex.cleaning.ui.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo.*
import android.os.BatteryManager.*
import android.os.Environment
import android.os.Looper
import android.text.format.Formatter
import android.widget.ListView
import android.widget.TextView
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.AppBean
import com.elmemex.cleaning.bean.FileBean
import com.elmemex.cleaning.file.FileContainer2
import com.elmemex.cleaning.file.shortVideoPath
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ToolActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val am = app.getSystemService(ActivityManager::class.java)
    private fun <T : Activity> start(c: Class<T>, i: Intent? = null) = Robolectric.buildActivity(c, i).setup().get()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads every item of the ListView's adapter in order.
     */
    private fun Activity.items(id: Int) = findViewById<ListView>(id).adapter.run { (0 until count).map { getItem(it) } }
    private fun size(n: Long) = Formatter.formatFileSize(app, n)
    /**
     * Advances the main looper's clock by d ms and runs whatever falls due; with 0 it runs only
     * what is already due.
     */
    private fun idle(d: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d))
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()
    /**
     * Up to 400 rounds of 25 ms; it never fails on timeout, leaving that to the next assertion.
     */
    private fun until(done: () -> Boolean) = repeat(400) { if (!done()) { idle(); Thread.sleep(25) } }
    private fun file(path: String, n: Int, dir: String = Environment.getExternalStorageDirectory().path) =
        File(dir, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(n)) }
    /**
     * Level over a scale of 100 gives the percent, and temperature is in tenths of a degree, so
     * 420 reads as 42.0.
     */
    private fun battery(level: Int, temp: Int) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, 100).putExtra(EXTRA_STATUS, BATTERY_STATUS_CHARGING)
        .putExtra(EXTRA_HEALTH, BATTERY_HEALTH_GOOD).putExtra(EXTRA_TEMPERATURE, temp)
        .putExtra(EXTRA_VOLTAGE, 4012).putExtra(EXTRA_TECHNOLOGY, "Li-ion"))
    // Runs the containers' pending posts, which the next test's looper would drop.
    @Before @After fun clear() { FileContainer2.run { bigFileContainer.clearAllFile(); apkFileContainer.clearAllFile() }; idle() }
    /**
     * Each fake process has pid 1 and no package list, so only its name identifies it.
     */
    private fun processes(vararg names: String) = shadowOf(am).setProcesses(names.map { ActivityManager.RunningAppProcessInfo(it, 1, null) })

    @Test
    fun shortVideoSizedAndCleaned() {
        // One file in each of the first two shortVideoPath folders: 300 + 700 = 1000 bytes.
        val made = listOf(file("a.mp4", 300, shortVideoPath[0].path), file("x/b.mp4", 700, shortVideoPath[1].path))
        val a = start(ShortVideoDesActivity::class.java)
        until { a.text(R.id.videoTotalSize).isNotEmpty() }
        assertEquals("共 2 个短视频文件，${size(1000)}", a.text(R.id.videoTotalSize))
        // The first list item shows the first folder's 300 bytes.
        assertEquals("抖音  ${size(300)}", a.items(R.id.videoList)[0])
        a.click(R.id.cleanVideo)
        // Cleaning finishes the screen and starts the next one with the freed 1000 bytes.
        until { a.isFinishing }
        assertEquals(listOf(false, false), made.map { it.exists() })
        assertEquals(1000L, shadowOf(a).nextStartedActivity.getLongExtra("size_key", 0))
    }

    @Test
    fun bigFilesLargestFirstDeleteSelected() {
        val files = listOf(file("d/b.bin", 900), file("s.bin", 100))
        // Added straight to the container, with no scan.
        files.forEach { FileContainer2.bigFileContainer.addFile(FileBean(it)) }
        val a = start(BigFileActivity::class.java)
        // Listed largest first.
        assertEquals(listOf("b.bin  ${size(900)}", "s.bin  ${size(100)}"), a.items(R.id.bigFileList))
        // Clicking item 0 selects b.bin, 900 bytes.
        a.findViewById<ListView>(R.id.bigFileList).performItemClick(null, 0, 0)
        assertEquals("删除 1 个文件（${size(900)}）", a.text(R.id.deleteBigFile))
        a.click(R.id.deleteBigFile)
        idle()
        // Only the selected file is deleted and dropped from the list.
        assertEquals(listOf(false, true), files.map { it.exists() })
        assertEquals(listOf("s.bin  ${size(100)}"), a.items(R.id.bigFileList))
    }

    @Test
    fun phoneLoseSizesAndScreens() {
        FileContainer2.bigFileContainer.addFile(FileBean(file("b.bin", 900)))
        val a = start(PhoneLoseActivity::class.java)
        // idle lets the posted size text appear; each tile must then start its own screen.
        idle()
        assertEquals("大文件  ${size(900)}", a.text(R.id.bigFileItem))
        mapOf(R.id.bigFileItem to BigFileActivity::class.java, R.id.apkItem to ApkActivity::class.java,
            R.id.docItem to DocActivity::class.java, R.id.photoItem to PhotoCleanActivity::class.java).forEach { (id, c) ->
            a.click(id)
            assertEquals(c.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun coolingStopsOtherAppsAndRereads() {
        battery(80, 420)
        // With no processes set, nothing is stopped.
        assertEquals(emptyList<String>(), killBackgroundApps(app))
        // Own processes stay; without pkgList a process name gives the package.
        processes(app.packageName, "${app.packageName}:remote", "com.other.app:push")
        val a = start(CoolingActivity::class.java, CoolingActivity.getIntent(app))
        // 42.0 comes from the broadcast's 420.
        assertEquals("电池温度 42.0℃", a.text(R.id.temperature))
        a.click(R.id.cooling)
        battery(80, 385)
        // Two seconds of looper time cover the delay before the screen rereads the battery, so the
        // newer 385 is shown as 38.5.
        idle(2000)
        assertEquals("已停止 1 个后台应用，电池温度 42.0℃ → 38.5℃", a.text(R.id.coolingResult))
        // Only com.other.app was stopped; both of the app's own processes were kept, and the :push
        // suffix was dropped to give the package.
        assertEquals("com.other.app", shadowOf(am).backgroundPackage)
    }

    @Test
    fun accelerateShowsMemoryAndFreed() {
        val info = ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000; availMem = 1_000_000_000 }
        shadowOf(am).setMemoryInfo(info)
        processes("com.other.app")
        val a = start(StrongAccelerateActivity::class.java, StrongAccelerateActivity.getIntent(app))
        // Used = 4 000 000 000 − 1 000 000 000 = 3 000 000 000, which is 75% of the total.
        assertEquals("已用内存 ${size(3_000_000_000)} / ${size(4_000_000_000)}（75%）", a.text(R.id.memoryUsed))
        a.click(R.id.accelerate)
        // Available memory rises after the click, so the freed amount is 1 500 000 000 − 1 000 000
        // 000 = 500 000 000.
        info.availMem = 1_500_000_000
        idle(2000)
        assertEquals("已停止 1 个后台应用，释放内存 ${size(500_000_000)}", a.text(R.id.accelerateResult))
    }

    @Test
    fun networkFollowsTheConnection() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED))
        val c = Robolectric.buildActivity(NetworkActivity::class.java, NetworkActivity.getIntent(app)).setup()
        val shown = { c.get().text(R.id.networkType) + c.get().text(R.id.networkState) }
        assertEquals("网络类型：WiFi连接状态：已连接", shown())
        cm.setActiveNetworkInfo(null)
        // Pausing and resuming makes the screen read the connection again; with no active network
        // it shows the disconnected state.
        c.pause().resume()
        assertEquals("网络类型：无网络连接状态：未连接", shown())
    }

    @Test
    fun antivirusScansAppsAndApks() {
        FileContainer2.apkFileContainer.addFile(AppBean(file("x.apk", 50)))
        val a = start(AntivirusActivity::class.java)
        until { a.text(R.id.scanState).startsWith("扫描完成") }
        // The expected total is every installed package plus the one APK.
        val n = app.packageManager.getInstalledPackages(0).size
        assertEquals("扫描完成，共扫描 ${n + 1} 项（应用 $n 个，安装包 1 个）", a.text(R.id.scanState))
        // The APK comes last in the list.
        assertEquals("x.apk  已扫描", a.items(R.id.scanList).last())
    }

    @Test
    fun batteryFollowsBroadcast() {
        battery(80, 312)
        val a = start(BatteryInfoActivity::class.java)
        // Values come from the sticky broadcast: 80 of 100, charging, good health, 312 as 31.2,
        // 4012 mV.
        assertEquals("电量：80% 状态：充电中 健康：良好 温度：31.2℃ 电压：4012mV 技术：Li-ion", listOf(R.id.batteryLevel, R.id.batteryStatus,
            R.id.batteryHealth, R.id.batteryTemperature, R.id.batteryVoltage, R.id.batteryTechnology).joinToString(" ") { a.text(it) })
        // A new broadcast updates the open screen.
        battery(15, 405)
        idle()
        assertEquals("电量：15%", a.text(R.id.batteryLevel))
    }
}
