/*
 * Drives MainActivity's fault-record page under Robolectric and checks its list against the
 * register values Device serves from faultyAlert.do. setUp starts Device and builds the activity,
 * and tearDown closes both. rowsFor turns register values into the rows the page should show.
 * openFaultPage walks the bottom bar to the fault list and waits for its adapter, and faultyPage
 * finds the fault fragment so a test can feed it reports directly. The first test also checks the
 * solution dialog and the year and month wheels.
 */
package com.ralmerix.inverter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmerix.dashcampiickerdate.bizs.languages.DPLManager
import com.ralmerix.dashcamwheelview.view.WheelView
import com.ralmerix.inverter.adapter.FaultyAdapter
import com.ralmerix.inverter.bean.FaultyData
import com.ralmerix.inverter.bean.FaultyDataDetails
import com.ralmerix.inverter.manager.FaultyCodeManager
import com.ralmerix.inverter.ui.activity.MainActivity
import com.ralmerix.inverter.ui.fragment.faulty.FragmentFaulty
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FaultRecordsTest {

    /** Register in faultyAlert.do -> prefix of the strings naming its bits (FragmentFaulty.onFaultyValue). */
    private val registers = linkedMapOf(
        "error1" to "inverter_error_message_1", "error2" to "inverter_error_message_2",
        "error3" to "inverter_error_message_3", "warn1" to "inverter_warning_message_1",
        "warn2" to "inverter_warning_message_2", "pv1_charger_error" to "pv_charger_error_message_1",
        "pv1_charger_warn" to "pv_charger_warning_message_1"
    )
    /**
     * Built fresh for each test in setUp and handed to Device.close in tearDown.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        Device.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        Device.close(listOf(controller))
    }

    /** The rows one report should give: one per set bit, "event;solution" split, code SE0 + register value. */
    private fun rowsFor(values: Map<String, Int>): List<FaultyDataDetails> {
        val res = controller.get().resources
        // Each register gives one row per set bit of its low 16 bits, in bit order, with registers
        // in map order. For example error1 = 0x8005 (32773) sets bits 0, 2 and 15, which gives
        // three rows, each coded SE032773, with texts from inverter_error_message_1_0, _2 and _15.
        return values.flatMap { (register, value) ->
            (0..15).filter { value shr it and 1 == 1 }.map { bit ->
                val id = res.getIdentifier("${registers[register]}_$bit", "string", controller.get().packageName)
                // Each string must hold a ';' between the event and the solution; destructuring
                // reads the first two parts.
                val (event, solution) = res.getString(id).split(";")
                FaultyDataDetails("SE0$value", event, solution)
            }
        }
    }

    /**
     * Tab 2 of the bottom bar is the settings page (MainActivityTest shows this), and its tvFaulty
     * entry opens the list; each wait fails the test if the view or adapter never appears.
     */
    private fun openFaultPage(): RecyclerView {
        val activity = controller.get()
        activity.findViewById<LinearLayout>(R.id.linearLayout).getChildAt(2).performClick()
        assertTrue(Device.idleUntil { activity.findViewById<TextView>(R.id.tvFaulty) != null })
        activity.findViewById<TextView>(R.id.tvFaulty).performClick()
        assertTrue(Device.idleUntil { activity.findViewById<RecyclerView>(R.id.rlvFaulty)?.adapter != null })
        return activity.findViewById(R.id.rlvFaulty)
    }

    /**
     * Searches depth first, top-level fragments before their children, because the fault page can
     * sit in another fragment's child manager; gives null when none is found.
     */
    private fun faultyPage(fm: FragmentManager = controller.get().supportFragmentManager): FragmentFaulty? =
        fm.fragments.firstNotNullOfOrNull { f: Fragment ->
            f as? FragmentFaulty ?: faultyPage(f.childFragmentManager)
        }

    @Test
    fun faultPageListsOneRowPerSetBitAndOpensTheSolution() {
        val alert = Device.get("faultyAlert.do")
        // The expected rows come from the same report the page loads, across all seven registers;
        // at least one bit must be set so there is a row to tap.
        val expected = rowsFor(registers.keys.associateWith { alert.get(it).asInt })
        assertTrue(expected.isNotEmpty())
        val list = openFaultPage()
        // Waits until the adapter holds exactly those rows in that order and the list has laid out
        // at least one child.
        assertTrue(Device.idleUntil { (list.adapter as FaultyAdapter).data == expected && list.childCount > 0 })
        val row = list.getChildAt(0)
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals(expected[0], FaultyDataDetails(text(R.id.faulty_code), text(R.id.faulty_event), text(R.id.faulty_solution)))

        row.findViewById<TextView>(R.id.faulty_solution).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(controller.get().getString(R.string.faulty_solution),
            dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(expected[0].solution, dialog.findViewById<TextView>(R.id.tv_faulty_solution).text.toString())
        dialog.dismiss()

        // The wheels list this year and the last, and the twelve months; a month the wheel settles on
        // moves the calendar (its title row) to it.
        val act = controller.get()
        val wvYear = act.findViewById<WheelView>(R.id.wvYear)
        val wvMonth = act.findViewById<WheelView>(R.id.wvMonth)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertEquals(listOf("$year", "${year - 1}"), Drawing(wvYear).texts)
        assertEquals(12, wvMonth.itemsCount)
        // Adding 6 always gives a month other than the current one, e.g. index 2 (March) becomes
        // 8. The offset is the row distance from the wheel's start position, e.g. (8 − 2) ×
        // itemHeight if it starts at 2.
        val month = (Calendar.getInstance().get(Calendar.MONTH) + 6) % 12
        wvMonth.totalScrollY = (month - wvMonth.initPosition) * wvMonth.itemHeight
        // Sends the wheel's settle message by hand instead of scrolling with touch; the calendar
        // title is then awaited.
        wvMonth.handler.sendEmptyMessage(WheelView.MSG_SETTLE)
        val picker = act.findViewById<View>(R.id.datePicker)
        val title = "${DPLManager.getInstance().titleMonth()[month]} $year"
        assertTrue(Device.idleUntil(2) { title in Drawing(picker).texts })
    }

    @Test
    fun decodingAddsOneRowPerSetBitSkipsZeroAndIgnoresRepeats() {
        val list = openFaultPage()
        val page = faultyPage()!!
        // Only the reports fed below reach the page from here on.
        FaultyCodeManager.removeFaultyValueListener(page)
        // toList copies the rows, so later changes to the adapter's list do not alter this
        // baseline.
        val before = (list.adapter as FaultyAdapter).data.toList()

        // Bits 0, 2 and 15 of error1; error2 zero; the rest not reported.
        val report = FaultyData(0, 0x8005, 0, null, null, null, null, null)
        page.onFaultyValue(report)
        // 0x8005 sets bits 0, 2 and 15, so three rows are expected, appended after the existing
        // ones.
        val added = rowsFor(mapOf("error1" to 0x8005))
        assertEquals(3, added.size)
        assertEquals(before + added, (list.adapter as FaultyAdapter).data)

        // An equal copy of the same report must add no rows.
        page.onFaultyValue(report.copy())
        assertEquals(before + added, (list.adapter as FaultyAdapter).data)

        // A record with no solution opens an empty solution dialog when tapped.
        (list.adapter as FaultyAdapter).apply { data.add(0, FaultyDataDetails("SE01", "event", null)); notifyDataSetChanged() }
        list.scrollToPosition(0)
        // The holder is awaited so the inserted row has an item view to click.
        Device.idleUntil(1) { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.faulty_solution).performClick()
        assertEquals("", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_faulty_solution).text.toString())
    }
}
