/*
 * The test reads what the server holds through Device.get, then opens the state tab, the second
 * child of the tab bar. It waits until the version text and hardware icons match what those values
 * predict. icons reads each laid-out RecyclerView row's label, and reads whether its icon's colour
 * filter has 1 as its first matrix entry.
 */
package com.ralmerix.inverter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmerix.inverter.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The device state tab (FragmentGeneral with FragmentStateInfo) from the heartbeat. */
@RunWith(RobolectricTestRunner::class)
class DeviceStateTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var act: MainActivity

    @Before
    fun open() {
        Device.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        act = controller.get()
    }

    @After
    fun close() {
        Device.close(listOf(controller))
    }

    /** Name -> whether the icon is in full colour (active) rather than grey. */
    private fun icons(listId: Int): Map<String, Boolean> {
        val list = act.findViewById<RecyclerView>(listId)
        // Only rows that exist as child views are read. The cast fails if an icon has no
        // ColorMatrixColorFilter, and any first entry other than 1 counts as grey.
        return (0 until list.childCount).map { list.getChildAt(it) }.associate { cell ->
            val matrix = ColorMatrix()
            (cell.findViewById<ImageView>(R.id.ivState).colorFilter as ColorMatrixColorFilter).getColorMatrix(matrix)
            cell.findViewById<TextView>(R.id.tvState).text.toString() to (matrix.array[0] == 1f)
        }
    }

    @Test
    fun stateTabShowsHeartbeatBitsBatteryTypeAndVersion() {
        val general = Device.get("general.do")
        val flag = general["arrow_flag"].asInt
        val version = general["dev_version"].asInt.toString()
        // The BMS icon is expected active only when batt_type equals 2.
        val bms = Device.get("batteryMode.do")["batt_type"].asInt == 2
        (act.findViewById<ViewGroup>(R.id.linearLayout).getChildAt(1)).performClick()

        // The dev_version digits are split as first digit, next two, then the rest: 1234 gives
        // SSE_INT_FW_v1.23.4.
        val expectedVersion = "SSE_INT_FW_v${version[0]}.${version.substring(1, 3)}.${version.substring(3)}"
        assertTrue(Device.idleUntil {
            act.findViewById<TextView>(R.id.tv_device_version)?.text.toString() == expectedVersion
        })
        // Bits 0-3 of the heartbeat's arrow_flag: PV input, load, battery, grid; BMS from the battery type.
        fun bit(n: Int) = (flag shr n) and 1 == 1
        // Keys become the on-screen label text. The entries not taken from arrow_flag or the
        // battery type are expected grey whatever the server holds.
        val hardware = mapOf(
            R.string.pv_input to bit(0), R.string.Load to bit(1), R.string.battery to bit(2),
            R.string.Grid to bit(3), R.string.Generator to false, R.string.CT to false, R.string.RS485 to false,
            R.string.USB to false, R.string.BTS to false, R.string.CAN to false, R.string.BMS to bms
        ).mapKeys { act.getString(it.key) }
        // The result of the wait is ignored, so if the icons never match in time, the assertion
        // below reports the difference.
        Device.idleUntil { icons(R.id.rlvHardwareState) == hardware }
        assertEquals(hardware, icons(R.id.rlvHardwareState))
        // A heartbeat answer marks the heartbeat link active.
        assertEquals(true, icons(R.id.rlvConnectState)[act.getString(R.string.heart_beat_state)])
    }
}
