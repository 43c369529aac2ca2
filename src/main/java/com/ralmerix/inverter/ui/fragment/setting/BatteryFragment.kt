/*
 * Battery settings screen bound to a presenter that reads and writes the device's battery
 * settings. Each time the page becomes visible it asks for the current values, and
 * onGetBatteryInfo puts them into two spinners and both field groups. The battery type spinner
 * shows either the lithium or the lead-acid group. The button checks the shown group, builds a
 * BatteryInfo with only that group's fields and hands it to setBatteryInfo. Spinner positions are
 * sent and received as the raw type and priority numbers.
 */
package com.ralmerix.inverter.ui.fragment.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.SpinnerAdapter
import com.ralmerix.inverter.bean.BatteryInfo
import com.ralmerix.inverter.mvp.contract.IFragmentBatteryContract
import com.ralmerix.inverter.mvp.model.FragmentBatteryModel
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

/**
 * Battery settings: reads and writes batteryMode.do. The lithium fields are SOC values, the
 * lead-acid fields voltages.
 */
class BatteryFragment : IFragmentBatteryContract.FragmentBatteryView() {

    /**
     * Position equals batt_type, both when shown and when sent.
     */
    private lateinit var spinnerBatteryMode: Spinner
    /**
     * Position equals batt_charge_src_priority.
     */
    private lateinit var spinnerBatterySource: Spinner
    private lateinit var tvBatteryVoltage: TextView

    // 锂电池
    private lateinit var liBattery: LinearLayout
    /**
     * Pairs with batt_stop_discharge_soc; the lithium low battery and restart fields pair with
     * low_dc_cutoff_soc and batt_stop_charge_soc.
     */
    private lateinit var liEditShutdown: EditText
    private lateinit var liEditLowBatt: EditText
    private lateinit var liEditRestart: EditText
    /**
     * Both groups' max AC fields show and send max_combine_charger_cur.
     */
    private lateinit var liEditMaxAC: EditText

    // 铅酸电池
    private lateinit var phBattery: LinearLayout
    /**
     * Pairs with batt_stop_discharge_volt; the lead-acid low battery and restart fields pair with
     * batt_low_volt and batt_stop_charge_volt.
     */
    private lateinit var phEditShutdown: EditText
    private lateinit var phEditLowBatt: EditText
    private lateinit var phEditRestart: EditText
    private lateinit var phEditMaxAC: EditText

    companion object {
        /** batt_type of the lithium (BMS) battery */
        private const val LITHIUM_TYPE = 2
    }

    override fun onGetBatteryInfo(data: BatteryInfo) {
        with(data) {
            // Each let skips a null field, leaving its view as it was.
            batt_type?.let {
                spinnerBatteryMode.setSelection(it)
                // Called directly because setSelection to the already selected position fires no
                // onItemSelected, which would leave the group unchanged.
                showBatteryGroup(it)
            }
            batt_charge_src_priority?.let { spinnerBatterySource.setSelection(it) }
            // Raw values are in tenths, as on the status page: 512 is shown as 51.2 V.
            batt_volt?.let {
                tvBatteryVoltage.text = "${getString(R.string.state_view_batt_volt)} ${it / 10f} V"
            }

            // Both groups are filled whatever the type, so switching the spinner afterwards shows
            // values already read.
            batt_stop_discharge_soc?.let { liEditShutdown.setText(it.toString()) }
            low_dc_cutoff_soc?.let { liEditLowBatt.setText(it.toString()) }
            batt_stop_charge_soc?.let { liEditRestart.setText(it.toString()) }

            batt_stop_discharge_volt?.let { phEditShutdown.setText(it.toString()) }
            batt_low_volt?.let { phEditLowBatt.setText(it.toString()) }
            batt_stop_charge_volt?.let { phEditRestart.setText(it.toString()) }

            max_combine_charger_cur?.let {
                liEditMaxAC.setText(it.toString())
                phEditMaxAC.setText(it.toString())
            }
        }
    }

    override fun initInjector(): IFragmentBatteryContract.FragmentBatteryPresenter = FragmentBatteryModel()

    /**
     * attachToRoot is false because the fragment manager adds the view to the container; a null
     * inflater throws here.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View =
        inflater!!.inflate(R.layout.fragment_battery, container, false)

    override fun initView(view: View) {
        spinnerBatteryMode = view.findViewById(R.id.spinner_battery_mode)
        spinnerBatterySource = view.findViewById(R.id.spinner_battery_source)
        tvBatteryVoltage = view.findViewById(R.id.tv_battery_voltage)

        liBattery = view.findViewById(R.id.li_battery)
        liEditShutdown = view.findViewById(R.id.li_edit_shutdown)
        liEditLowBatt = view.findViewById(R.id.li_edit_LowBatt)
        liEditRestart = view.findViewById(R.id.li_edit_Restart)
        liEditMaxAC = view.findViewById(R.id.li_edit_MaxAC)

        phBattery = view.findViewById(R.id.ph_battery)
        phEditShutdown = view.findViewById(R.id.ph_edit_shutdown)
        phEditLowBatt = view.findViewById(R.id.ph_edit_LowBatt)
        phEditRestart = view.findViewById(R.id.ph_edit_Restart)
        phEditMaxAC = view.findViewById(R.id.ph_edit_MaxAC)

        // The picked battery type shows its group of fields; nothing is sent until the button.
        spinnerBatteryMode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                // Also fires when the selection is set in code, so the group follows
                // onGetBatteryInfo too.
                showBatteryGroup(position)
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }

        view.findViewById<TextView>(R.id.btnBatterySetting).setOnClickListener {
            val battType = spinnerBatteryMode.selectedItemPosition
            val lithium = battType == LITHIUM_TYPE
            val fields = if (lithium) {
                listOf(liEditShutdown, liEditLowBatt, liEditRestart, liEditMaxAC)
            } else {
                listOf(phEditShutdown, phEditLowBatt, phEditRestart, phEditMaxAC)
            }
            // Blank or decimal text such as 51.2 gives null, as does a number beyond Int range.
            val values = fields.map { it.text.toString().toIntOrNull() }
            // Every field of the shown group must hold a number before anything is sent.
            if (values.any { it == null }) {
                showToast(requireContext(), requireContext().getString(R.string.input_error))
                return@setOnClickListener
            }
            // Destructured in field order: shutdown, low battery, restart, max charge; the null
            // check above guarantees all four are numbers.
            val (shutdown, lowBatt, restart, maxCharge) = values
            // Only the shown group's values are passed; the other group's fields are left out of
            // the constructor call.
            val info = if (lithium) {
                BatteryInfo(
                    batt_type = battType,
                    batt_charge_src_priority = spinnerBatterySource.selectedItemPosition,
                    batt_stop_discharge_soc = shutdown,
                    low_dc_cutoff_soc = lowBatt,
                    batt_stop_charge_soc = restart,
                    max_combine_charger_cur = maxCharge
                )
            } else {
                BatteryInfo(
                    batt_type = battType,
                    batt_charge_src_priority = spinnerBatterySource.selectedItemPosition,
                    batt_stop_discharge_volt = shutdown,
                    batt_low_volt = lowBatt,
                    batt_stop_charge_volt = restart,
                    max_combine_charger_cur = maxCharge
                )
            }
            mPresenter.setBatteryInfo(info)
        }
    }

    private fun showBatteryGroup(battType: Int) {
        // Any type other than 2 counts as lead-acid and shows that group.
        val lithium = battType == LITHIUM_TYPE
        liBattery.visibility = if (lithium) View.VISIBLE else View.GONE
        phBattery.visibility = if (lithium) View.GONE else View.VISIBLE
    }

    override fun lazyInitData() {
        // The adapters are set before the first request, so the received positions can be
        // selected.
        spinnerBatteryMode.adapter = SpinnerAdapter(
            requireContext(), R.layout.spinner_item_arrow, R.layout.custom_spinner_item,
            resources.getStringArray(R.array.battery_type)
        )
        spinnerBatterySource.adapter = SpinnerAdapter(
            requireContext(), R.layout.spinner_item_arrow, R.layout.custom_spinner_item,
            resources.getStringArray(R.array.battery_source)
        )
        // LazyFragment calls lazyInitData instead of onUserVisible on the first resume, so the
        // first read is started here.
        onUserVisible()
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * Closes the dialog and shows a message only when there is one.
     */
    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    /**
     * The presenter reports a refused setting here with setting_failed, so a message is shown.
     */
    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun onUserVisible() {
        // Asks for fresh values on each return to the page, so onGetBatteryInfo overwrites any
        // unsent edits in the fields.
        mPresenter?.getBatteryInfo()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
    }
}
