/*
 * Checks MainActivity's navigation, its reaction to a lost heartbeat and its install-age expiry
 * under Robolectric. Every activity comes from open(), which passes a WifiName extra, records the
 * controller for tearDown and runs the main looper until idle. page() and click() then act on
 * whichever pager fragment is resumed.
 */
package com.ralmerix.inverter

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.ralmerix.inverter.manager.HeartbeatManager
import com.ralmerix.inverter.ui.activity.MainActivity
import com.ralmerix.inverter.ui.activity.WifiActivity
import com.ralmerix.inverter.ui.fragment.democode.FragmentDemoCode
import com.ralmerix.inverter.ui.fragment.electricity.FragmentHistoryData
import com.ralmerix.inverter.ui.fragment.electricity.FragmentPowerView
import com.ralmerix.inverter.ui.fragment.general.FragmentGeneral
import com.ralmerix.inverter.ui.fragment.setting.SettingFragment
import com.ralmerix.inverter.ui.fragment.status.FragmentStatusView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds every controller built by open() so that tearDown can close all of them, including the
     * three built in the expiry test.
     */
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        Device.start()
    }

    @After
    fun tearDown() = Device.close(controllers)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): MainActivity = Robolectric.buildActivity(
        MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("WifiName", "SSE_A")
    ).also { controllers += it }.setup().get().also { idle() }

    /** The page the user sees: the resumed fragment of the pager. */
    private fun MainActivity.page(): Fragment = supportFragmentManager.fragments.single { it.isResumed }

    private fun MainActivity.click(id: Int) {
        // The id is looked up in the current page's view, so it must belong to that page.
        page().requireView().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun tabsShowTheirPagesAndTheStatusSlotSwitches() {
        val main = open()
        val tabs = main.findViewById<LinearLayout>(R.id.linearLayout)
        assertTrue(main.page() is FragmentStatusView)
        listOf(FragmentGeneral::class, SettingFragment::class, FragmentDemoCode::class, FragmentStatusView::class)
            .forEachIndexed { i, page ->
                tabs.getChildAt((i + 1) % 4).performClick()
                idle()
                assertTrue(page.isInstance(main.page()))
            }

        // The status page leads to the power page, which leads to history data; each back control
        // returns one step.
        main.click(R.id.iv_histogram)
        assertTrue(main.page() is FragmentPowerView)
        main.click(R.id.ll_history_data)
        assertTrue(main.page() is FragmentHistoryData)
        main.click(R.id.ll_image_back)
        assertTrue(main.page() is FragmentPowerView)
        main.click(R.id.ll_back)
        assertTrue(main.page() is FragmentStatusView)
    }

    @Test
    fun heartbeatDisconnectReturnsToWifi() {
        val main = open()
        // The manager's state after six heartbeat failures in a row; its next tick reports the disconnect.
        HeartbeatManager.stop()
        // The field is static (set with a null target); the task is then run once on the test
        // thread instead of by the manager's timer.
        HeartbeatManager::class.java.getDeclaredField("noResultCount").apply { isAccessible = true }.setInt(null, 6)
        HeartbeatManager.HeartbeatTask().run()
        idle()

        assertEquals(app.getString(R.string.device_disconnect), ShadowToast.getTextOfLatestToast())
        assertEquals(WifiActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun expiryClosesMainOnceTheInstallIsOverSevenDaysOld() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // 86,400,000 ms.
        val day = 24 * 60 * 60 * 1000L

        // The first launch stores install_time as now, which is checked to be under a day old.
        assertFalse(open().isFinishing)
        assertTrue(System.currentTimeMillis() - prefs.getLong("install_time", 0) < day)

        // An install six days old still opens normally; one eight days old finishes and leaves the
        // tab bar empty.
        prefs.edit().putLong("install_time", System.currentTimeMillis() - 6 * day).commit()
        assertFalse(open().isFinishing)

        prefs.edit().putLong("install_time", System.currentTimeMillis() - 8 * day).commit()
        val expired = open()
        assertTrue(expired.isFinishing)
        assertEquals(0, expired.findViewById<LinearLayout>(R.id.linearLayout).childCount)
    }
}
