package com.ralmerix.inverter

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmerix.inverter.bean.BatteryInfo
import com.ralmerix.inverter.bean.DevStatus
import com.ralmerix.inverter.bean.PowerValueArea
import com.ralmerix.inverter.bean.PowerValues
import com.ralmerix.inverter.manager.HeartbeatManager
import com.ralmerix.inverter.ui.activity.MainActivity
import com.ralmerix.inverter.ui.fragment.electricity.FragmentPowerView
import com.ralmerix.inverter.ui.fragment.status.FragmentStatusView
import com.ralmerix.inverter.ui.widget.MovableLineView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executor

/** The status slot of MainActivity: live status, power view, history data. */
@RunWith(RobolectricTestRunner::class)
class StatusPagesTest {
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

    private fun text(id: Int) = act.findViewById<TextView>(id).text.toString()

    /**
     * Moves the main looper's clock on by ms, running every task that falls due.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openPowerView() {
        act.findViewById<View>(R.id.iv_histogram).performClick()
        assertTrue(Device.idleUntil { act.findViewById<View>(R.id.lineView) != null })
    }

    @Test
    fun statusPageShowsDeviceValuesAndAnimatesPowerFlow() {
        // Animation frames then run only as the test advances the clock, not all at once on idle.
        ShadowChoreographer.setPaused(true)
        val devStatus = Device.get("devStatus.do")
        val battery = Device.get("batteryMode.do")
        fun line(label: Int, value: Any, unit: String) = "${act.getString(label)} $value $unit"
        // Values in tenths: 2305 is shown as 230.5.
        fun tenth(key: String) = devStatus[key].asInt / 10f
        // Worked example: 0xFFF6 (65526) gives inv() and 0xFFFF = 9, plus 1 = 10, shown as "-10
        // W".
        val pgrid = devStatus["pgrid"].asInt
        val expected = mapOf(
            R.id.tv_Solar_volt to line(R.string.state_view_pv_volt, tenth("pv1_volt"), "V"),
            R.id.tv_Solar_charger_volt to line(R.string.state_view_pv_charger_cur, tenth("pv1_charger_cur"), "A"),
            R.id.tv_Solar_power to line(R.string.state_view_pv_charger_p, devStatus["pv1_charger_pwr"].asInt, "W"),
            R.id.tv_inverter_volt to line(R.string.state_view_invert_volt, tenth("inverter_volt"), "V"),
            R.id.tv_inverter_current to line(R.string.state_view_invert_cur, tenth("inverter_cur"), "A"),
            R.id.tv_Battery to line(R.string.state_view_batt_volt, tenth("batt_volt"), "V"),
            R.id.tv_Grid_volt to line(R.string.state_view_grid_volt, tenth("grid_volt"), "V"),
            R.id.tv_Grid_current to line(R.string.state_view_grid_cur, tenth("grid_cur"), "A"),
            R.id.tv_Load_va to line(R.string.state_view_sload, devStatus["sload"].asInt, "VA"),
            R.id.tv_Load_watt to line(R.string.state_view_pload, devStatus["pload"].asInt, "W"),
            // pgrid is 16-bit two's complement: above 0x7FFF negative, the stand-in's small value as it is.
            R.id.tv_Grid_power to line(R.string.state_view_grid_p,
                if (pgrid > 0x7FFF) "-${(pgrid.inv() and 0xFFFF) + 1 and 0xFFFF}" else pgrid, "W"),
            // From the heartbeat's battery-mode read: the SOC line only for batt_type 2.
            R.id.tv_Battery_liSOC to if (battery["batt_type"].asInt == 2)
                line(R.string.state_view_batt_soc, battery["bms_soc_val"].asInt, "%") else ""
        )
        // The result of the wait is not asserted; the per-field asserts below name the text that
        // differs.
        Device.idleUntil { expected.all { (id, value) -> text(id) == value } }
        expected.forEach { (id, value) -> assertEquals(value, text(id)) }

        // The power-flow image steps through its frames.
        val image = act.findViewById<ImageView>(R.id.iv_animation)
        // Twenty samples 150 ms apart cover 3 s of animation; the set counts a repeated frame
        // once.
        fun frames() = HashSet<Int>().also { seen -> repeat(20) { advance(150); seen += shadowOf(image.drawable).createdFromResId } }
        val frames = frames()
        // At least three distinct frames, so the image really steps rather than holding one
        // picture.
        assertTrue("frames shown: $frames", frames.size >= 3)
        assertFalse(R.mipmap.no_connect in frames)

        // Shown again after a pause with the same power flow, the next heartbeat sets it going again.
        controller.pause().resume()
        assertTrue(Device.idleUntil { frames().size >= 3 })
        // A new power flow (grid to load, then PV to battery) replaces the running animation, and
        // with the page paused none moves.
        val page = act.supportFragmentManager.fragments.filterIsInstance<FragmentStatusView>().single()
        // Removed so a later heartbeat cannot overwrite the flows set by hand below.
        HeartbeatManager.removeBatteryTypeListener(page)
        // The six flow bits sit from bit 4 up: 0b100010 shl 4 = 544.
        page.onBatteryType(DevStatus(arrow_flag = 0b100010 shl 4), BatteryInfo())
        advance(600)
        // Frames of the grid-to-load flow have resource names starting gr_inver_l.
        assertTrue(act.resources.getResourceEntryName(shadowOf(image.drawable).createdFromResId).startsWith("gr_inver_l"))
        page.onBatteryType(DevStatus(arrow_flag = 0b000101 shl 4), BatteryInfo())
        // Paused right after the new flow is set, so every sample below must show pv_inver_b1
        // alone.
        controller.pause()
        assertEquals(setOf(R.mipmap.pv_inver_b1), frames())
        controller.resume()
    }

    @Test
    fun powerViewDrawsThreeDaysAndCheckBoxesToggleSeries() {
        openPowerView()
        val line = act.findViewById<View>(R.id.lineView)
        val ruler = act.findViewById<View>(R.id.rulerAxis)
        // The presenter's own sample values: days, then PV, load and grid per day.
        val days = listOf("2025/10/23", "2025/10/26", "2025/10/28")
        // Each box's series: its bar colour and the values of the three days.
        val series = mapOf(
            R.id.cb_power_view_pv to (R.color.colorPrimary to listOf(1380f, 180f, 480f)),
            R.id.cb_power_view_load to (R.color.colorYellow to listOf(486f, 236f, 356f)),
            R.id.cb_power_view_grid to (R.color.yellow to listOf(388f, 102f, 213f))
        )
        // A drawn text counts if it parses to v within 0.01. Unparsable text becomes -1, which is
        // near no series value.
        fun labelled(d: Drawing, v: Float) = d.texts.any { Math.abs((it.toFloatOrNull() ?: -1f) - v) < 0.01f }
        // Shown means all three day values are labelled and a bar of the series colour has a
        // second above zero. Hidden means neither holds.
        fun shown(box: Int) = Drawing(line).let { d -> val (color, values) = series.getValue(box)
            values.all { labelled(d, it) } && d.bars.any { it.first == act.getColor(color) && it.second > 0f } }
        fun hidden(box: Int) = Drawing(line).let { d -> val (color, values) = series.getValue(box)
            values.none { labelled(d, it) } && d.bars.none { it.first == act.getColor(color) && it.second > 0f } }

        assertTrue(line.height > 0)
        // The ruler carries exactly the three days, in order.
        assertTrue(Device.idleUntil { Drawing(ruler).texts == days })
        // The bars, all set before the chart is first drawn, grow to their full values in its laid-out size.
        Device.idleUntil(1) { false }
        assertTrue(series.keys.all { shown(it) })
        for (box in series.keys) {
            val check = act.findViewById<CheckBox>(box)
            assertTrue(check.isChecked)
            // Unchecking a box hides only its own series; checking it again restores it.
            check.performClick()
            assertTrue(hidden(box))
            series.keys.filter { it != box }.forEach { assertTrue(shown(it)) }
            check.performClick()
            assertTrue(shown(box))
        }

        // A chart given one day alone draws it.
        val single = MovableLineView(act).apply { setPVHeights(100f, 1f, 1) }
        assertTrue("100.0" in Drawing(single).texts)

        // A peak forty times the chart's height still leaves the smaller bars a height, redrawn by a check box.
        // The bars' growth steps run here one at a time.
        val page = act.supportFragmentManager.fragments.filterIsInstance<FragmentPowerView>().single()
        // Tasks on this dispatcher are queued in steps instead of running, so the test decides
        // when each growth step happens.
        val steps = ArrayList<Runnable>()
        page.scope = CoroutineScope(Executor { steps += it }.asCoroutineDispatcher())
        // With a chart 500 px high, the peak is 20000 against values of 100.
        page.onPowerValueInfo(PowerValueArea(arrayListOf(PowerValues(days[0], 40f * line.height, 100f, 100f))))
        // Unchecking and checking load again leaves the data as it was but forces a redraw.
        repeat(2) { act.findViewById<CheckBox>(R.id.cb_power_view_load).performClick() }
        assertTrue(Drawing(line).bars.filter { it.first == act.getColor(R.color.colorYellow) }.all { it.second > 0f })
        // Leaving while they grow stops them: the chart left gets no more bars.
        fun step() { steps.removeAt(0).run(); shadowOf(Looper.getMainLooper()).idle() }
        step()
        act.findViewById<View>(R.id.ll_back).performClick()
        assertTrue(Device.idleUntil { act.findViewById<View>(R.id.lineView) == null })
        // Steps still queued run after the page is left, and the bar count must stay where it was.
        val left = Drawing(line).bars.size
        while (steps.isNotEmpty()) step()
        assertEquals(left, Drawing(line).bars.size)
    }

    @Test
    fun historyDataHasWeekRangeDatePickersAndQuery() {
        openPowerView()
        act.findViewById<View>(R.id.ll_history_data).performClick()
        assertTrue(Device.idleUntil { act.findViewById<View>(R.id.rl_history_data) != null })
        // ENGLISH fixes the digits, whatever the default locale is.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val now = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }
        val today = format.format(now.time)
        // The start field defaults to seven days before today, computed through Calendar so month
        // ends roll over.
        now.add(Calendar.DAY_OF_MONTH, -7)
        assertEquals(today, text(R.id.edit_history_endTime))
        assertEquals(format.format(now.time), text(R.id.edit_history_startTime))

        // Each date picker sets its field.
        for ((field, day) in listOf(R.id.edit_history_startTime to 15, R.id.edit_history_endTime to 22)) {
            act.findViewById<View>(field).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            // DatePicker months count from 0, so 0 is January.
            picker.updateDate(2025, 0, day)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Days 15 and 22 have two digits, so no zero padding is involved.
            assertEquals("2025-01-$day", text(field))
        }

        // The query loads the presenter's sample rows into the list.
        val list = act.findViewById<RecyclerView>(R.id.rl_history_data)
        // Only attached rows are read, which holds all three rows here.
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            listOf(R.id.tv_history_time, R.id.tv_history_pv, R.id.tv_history_load, R.id.tv_history_grid)
                .map { row.findViewById<TextView>(it).text.toString() }
        }
        val expected = listOf(
            listOf("2025/10/23", "1380.0", "486.0", "388.0"),
            listOf("2025/10/26", "180.0", "236.0", "102.0"),
            listOf("2025/10/28", "480.0", "356.0", "213.0")
        )
        assertTrue(Device.idleUntil { rows() == expected })
        act.findViewById<View>(R.id.btn_query_data).performClick()
        // The newest dialog after the click is the loading dialog, not the last date picker.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading !is DatePickerDialog && loading.isShowing)
        assertTrue(Device.idleUntil { !loading.isShowing })
        // After loading ends, the list holds the same three rows.
        assertEquals(expected, rows())
    }
}
