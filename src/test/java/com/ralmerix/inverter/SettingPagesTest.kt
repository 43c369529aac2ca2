/*
 * Opens each settings page the way a user does and compares what it shows with the values Device
 * serves for that page. Pages that save then change one value, and the test waits until Device
 * reports it back. open() builds a MainActivity, goes through the settings tab and the page's tab,
 * and waits for the page and its data. pick() and assertToast() are the shared input and check
 * steps, and close() shuts every activity built.
 */
package com.ralmerix.inverter

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralmerix.inverter.ui.activity.MainActivity
import com.ralmerix.inverter.ui.fragment.setting.*
import com.ralmerix.inverter.ui.widget.CtSettingDialog
import com.ralmerix.inverter.ui.widget.EvChargeSettingDialog
import com.ralmerix.inverter.ui.widget.GeneratorSettingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Each setting page reached through MainActivity's settings tab and the page's tab. */
@RunWith(RobolectricTestRunner::class)
class SettingPagesTest {
    /**
     * Every activity built by open(), closed together in close().
     */
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun startDevice() {
        Device.start()
    }

    @After
    fun close() = Device.close(controllers)

    /** Opens settings page [tab] as a user does and waits until [page] is shown with its data loaded. */
    private fun <F : Fragment> open(tab: Int, page: Class<F>): F {
        val main = Robolectric.buildActivity(MainActivity::class.java).also { controllers += it }.setup().get()
        main.findViewById<LinearLayout>(R.id.linearLayout).getChildAt(2).performClick()
        // The settings tab is child 2 of the bottom bar; its page tabs exist only once that page
        // is shown.
        assertTrue(Device.idleUntil { main.findViewById<View>(tab) != null })
        main.findViewById<View>(tab).performClick()
        // single fails unless exactly one SettingFragment is attached.
        val setting = main.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single()
        fun shown() = setting.childFragmentManager.fragments.singleOrNull { it.isResumed && page.isInstance(it) }
        // The page counts as loaded once it is resumed and no dialog is showing, so an open dialog
        // keeps the wait going until it closes or the wait gives up.
        assertTrue(Device.idleUntil { shown() != null && ShadowDialog.getLatestDialog()?.isShowing != true })
        // shown() is looked up again here; the wait above ensures it is not null.
        return page.cast(shown())
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Picks [position] the way a user does: the page listens only after a touch on the spinner. The two-argument
     * setSelection lets the spinner report its selected view (Robolectric's one-argument form reports null).
     */
    private fun pick(spinner: Spinner, position: Int) {
        val now = SystemClock.uptimeMillis()
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        spinner.setSelection(position, true)
    }

    private fun assertToast(res: Int) {
        // The text comes from InverterSDK.mContext, which must already be set; the expected text
        // is also the failure message.
        val text = InverterSDK.mContext!!.getString(res)
        assertTrue(text, Device.idleUntil { ShadowToast.getTextOfLatestToast() == text })
    }

    @Test
    fun batteryShowsBatteryModeAndSavesAChangedValue() {
        val page = open(R.id.tvBattery, BatteryFragment::class.java).requireView()
        val dev = Device.get("batteryMode.do")
        // batt_type gives the spinner position and picks the layout: 2 shows li_battery with the
        // SOC field, and any other value uses the voltage field.
        val type = dev["batt_type"].asInt
        assertEquals(type, page.findViewById<Spinner>(R.id.spinner_battery_mode).selectedItemPosition)
        assertEquals(type == 2, page.findViewById<View>(R.id.li_battery).visibility == View.VISIBLE)
        val (editId, key) = if (type == 2) R.id.li_edit_shutdown to "batt_stop_discharge_soc"
        else R.id.ph_edit_shutdown to "batt_stop_discharge_volt"
        val edit = page.findViewById<EditText>(editId)
        assertEquals(dev[key].asString, edit.text.toString())

        // One more than the stored value, e.g. 480 becomes 481, so the save must change what
        // Device holds.
        val typed = dev[key].asInt + 1
        edit.setText("$typed")
        page.findViewById<View>(R.id.btnBatterySetting).performClick()
        // The wait reads batteryMode.do again until the new value appears.
        assertTrue(Device.idleUntil { Device.get("batteryMode.do")[key].asInt == typed })
        assertToast(R.string.setting_success)
    }

    @Test
    fun gridModeShowsGridModeAndSavesThePickedStandard() {
        val page = open(R.id.tvGridMode, GridModeFragment::class.java).requireView()
        val dev = Device.get("gridMode.do")
        val standard = page.findViewById<Spinner>(R.id.spinner_grid_standard)
        assertEquals(dev["grid_protect_standard"].asInt, standard.selectedItemPosition)
        // Only 5000 maps to the first frequency entry; any other value expects the second.
        assertEquals(if (dev["inverter_output_freq_set"].asInt == 5000) 0 else 1,
            page.findViewById<Spinner>(R.id.spinner_grid_frequency).selectedItemPosition)
        // Stored in tenths, e.g. 300 shows as "30.0 A".
        assertEquals("${dev["grid_max_charger_cur_Set"].asInt / 10f} A", page.text(R.id.tv_charge_batt_a))

        // The next position, wrapping to 0 after the last, so with two or more entries the pick
        // always differs from the stored standard.
        val picked = (standard.selectedItemPosition + 1) % standard.count
        pick(standard, picked)
        assertTrue(Device.idleUntil { Device.get("gridMode.do")["grid_protect_standard"].asInt == picked })
    }

    @Test
    fun workModeOffGridDialogShowsTheModeAndSavesTheCheckedOne() {
        val page = open(R.id.tvWorkMode, WorkModeFragment::class.java).requireView()
        val mode = Device.get("workMode.do")["energy_use_mode"].asInt
        page.findViewById<View>(R.id.btn_offGrid).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val boxes = mapOf(1 to R.id.cb_off_grid_batt, 3 to R.id.cb_off_grid_grid, 4 to R.id.cb_off_grid_pv)
        fun checked() = boxes.filter { dialog.findViewById<CheckBox>(it.value).isChecked }.keys
        // Modes 1, 3 and 4 each have a box; any other mode expects no box checked.
        assertEquals(boxes.keys.filter { it == mode }.toSet(), checked())

        // 3 when the stored mode is 1, otherwise 1, so the pick always differs from the stored
        // mode.
        val picked = if (mode == 1) 3 else 1
        dialog.findViewById<View>(boxes.getValue(picked)).performClick()
        // Checking one box leaves only that box checked.
        assertEquals(setOf(picked), checked())
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        // Submit closes the dialog before the save is confirmed.
        assertFalse(dialog.isShowing)
        assertTrue(Device.idleUntil { Device.get("workMode.do")["energy_use_mode"].asInt == picked })
        assertToast(R.string.setting_success)
    }

    @Test
    fun parallelConnectionShowsItsPresentersValues() {
        val page = open(R.id.tvParallelConnection, ParallelConnectionFragment::class.java).requireView()
        // FragmentParallelConnectionModel delivers single phase (1, 2, 0) and phases A, B, C (0, 2, 0).
        assertTrue(Device.idleUntil(5) { page.findViewById<Switch>(R.id.sw_signal_phase_parallel).isChecked })
        listOf(R.id.sw_signal_phase_parallel_a, R.id.sw_signal_phase_parallel_b, R.id.sw_signal_phase_parallel_c)
            .forEach { assertFalse(page.findViewById<Switch>(it).isChecked) }
        listOf(R.id.sp_opv_spp, R.id.sp_opv_tp_a, R.id.sp_opv_tp_b, R.id.sp_opv_tp_c)
            .forEach { assertEquals(2, page.findViewById<Spinner>(it).selectedItemPosition) }
    }

    @Test
    fun pvInputShowsPvInputAndSavesThePickedSolarUse() {
        val page = open(R.id.tvPVInput, PvInputFragment::class.java).requireView()
        val dev = Device.get("pvInput.do")
        // Voltage and current are stored in tenths and shown as doubles, e.g. 2305 gives "230.5";
        // power and temperature are shown unchanged.
        assertEquals("${dev["pv1_volt"].asInt / 10.0}", page.text(R.id.tv_pv1_voltage))
        assertEquals("${dev["pv1_charger_cur"].asInt / 10.0}", page.text(R.id.tv_pv1_current))
        assertEquals(dev["pv1_charger_pwr"].asString, page.text(R.id.tv_pv1_power))
        assertEquals(dev["pv2_ext_temp"].asString, page.text(R.id.tv_pv2_temperature))
        val spinner = page.findViewById<Spinner>(R.id.spinner_pv)
        assertEquals(dev["solaruse_aim"].asInt, spinner.selectedItemPosition)

        val picked = (spinner.selectedItemPosition + 1) % spinner.count
        pick(spinner, picked)
        assertTrue(Device.idleUntil { Device.get("pvInput.do")["solaruse_aim"].asInt == picked })
        assertToast(R.string.setting_success)
    }

    @Test
    fun loadShowsLoadOutputWithTheSysSettingBits() {
        val page = open(R.id.tvLoad, LoadFragment::class.java).requireView()
        val dev = Device.get("loadOutput.do")
        // Divided as a Float, so 2300 shows as "230.0".
        assertEquals("${dev["inveter_volt"].asInt / 10f}", page.text(R.id.tv_load_voltage))
        assertEquals("${dev["load_cur"].asInt / 10f}", page.text(R.id.tv_load_current))
        assertEquals(dev["pload"].asString, page.text(R.id.tv_load_power))
        assertEquals(dev["tv_max_load_power"].asString, page.text(R.id.et_max_load_power))
        assertEquals(dev["cut_second_load_make_soc"].asString, page.text(R.id.et_backup_load))
        assertEquals(dev["support_max_load_pwr_limit"].asInt == 1,
            page.findViewById<Switch>(R.id.sw_max_load_power).isChecked)
        val sys = dev["sys_setting"].asInt
        // Bits 0, 1 and 2 of sys_setting drive the three switches in order; e.g. 5 turns on the
        // first and third.
        listOf(R.id.sw_over_load_reboot, R.id.sw_over_load_to_grid, R.id.sw_over_temperature_reboot)
            .forEachIndexed { bit, id -> assertEquals(sys shr bit and 1 == 1, page.findViewById<Switch>(id).isChecked) }
    }

    @Test
    fun accessoriesSpinnersHoldTheSourcesAndTheirDialogsOpen() {
        val fragment = open(R.id.tvAccessories, AccessoriesFragment::class.java)
        val page = fragment.requireView()
        val sources = fragment.resources.getStringArray(R.array.accessories_signal_source).toList()
        // All five spinners list the accessories_signal_source entries in the same order.
        listOf(R.id.sp_ct, R.id.sp_generator, R.id.sp_meter, R.id.sp_wifi_dongle, R.id.sp_EvChange).forEach { id ->
            val spinner = page.findViewById<Spinner>(id)
            assertEquals(sources, List(spinner.count) { spinner.getItemAtPosition(it) })
        }
        val dialogs = listOf(
            Triple(R.id.btn_ct, CtSettingDialog::class.java, R.string.CT),
            Triple(R.id.btn_generator, GeneratorSettingDialog::class.java, R.string.Generator),
            Triple(R.id.btn_EvChange, EvChargeSettingDialog::class.java, R.string.accessMode_ev_charge)
        )
        // Each button opens its own dialog type with its own title, and submit closes it, so the
        // next pass starts with no dialog showing.
        for ((button, type, title) in dialogs) {
            page.findViewById<View>(button).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(type.isInstance(dialog) && dialog.isShowing)
            assertEquals(fragment.getString(title), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
            dialog.findViewById<View>(R.id.tvSubmit).performClick()
            assertFalse(dialog.isShowing)
        }
        // After the loop the latest dialog is the EV charge one; its charge-model spinner lists
        // every accessories_charging_model entry.
        val ev = ShadowDialog.getLatestDialog().findViewById<Spinner>(R.id.spinner_charge_model)
        assertEquals(fragment.resources.getStringArray(R.array.accessories_charging_model).size, ev.count)
    }

    @Test
    fun networkShowsWifiRefusesAnEmptyPasswordAndWritesTheChange() {
        val page = open(R.id.tvNetwork, NetworkSettingFragment::class.java).requireView()
        val dev = Device.get("wifi.do")
        val name = page.findViewById<EditText>(R.id.et_wifi_name)
        val pwd = page.findViewById<EditText>(R.id.et_wifi_pwd)
        assertEquals(dev["wifi_name"].asString, name.text.toString())
        assertEquals(dev["wifi_pwd"].asString, pwd.text.toString())

        // An empty password must be refused with input_error.
        pwd.setText("")
        page.findViewById<View>(R.id.btn_setting).performClick()
        assertToast(R.string.input_error)

        // The name varies with uptime, so the awaited value is unlikely to equal the one already
        // stored; the password is built from it.
        val ssid = "Net${SystemClock.uptimeMillis() % 10000}"
        name.setText(ssid)
        pwd.setText("pw-$ssid")
        page.findViewById<View>(R.id.btn_setting).performClick()
        assertTrue(Device.idleUntil { Device.get("wifi.do")["wifi_name"].asString == ssid })
        // The password is checked once the name has arrived.
        assertEquals("pw-$ssid", Device.get("wifi.do")["wifi_pwd"].asString)
        assertToast(R.string.setting_success)
    }

    @Test
    fun otherSettingsInverterTypeSpinner() {
        val fragment = open(R.id.tvOther, OtherSettingFragment::class.java)
        val spinner = fragment.requireView().findViewById<Spinner>(R.id.spinner_inverter_type)
        val types = fragment.resources.getStringArray(R.array.other_inverter_type).toList()
        assertEquals(types, List(spinner.count) { spinner.getItemAtPosition(it) })
        assertEquals(0, spinner.selectedItemPosition)
        // The one-argument form is used here, so the check waits on the selected view's text1 to
        // show the third type.
        spinner.setSelection(2)
        assertTrue(Device.idleUntil { spinner.selectedView?.findViewById<TextView>(android.R.id.text1)?.text == types[2] })
    }
}
