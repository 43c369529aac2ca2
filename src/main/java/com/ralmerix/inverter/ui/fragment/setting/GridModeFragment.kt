/*
 * Shows and edits grid settings for the inverter through a presenter that reads and writes
 * GridInfo. Once the spinner adapters are in place, lazyInitData asks the presenter for the
 * current GridInfo, and onGetGridInfo maps each non-null field onto a spinner position or the
 * charge-current label. A user touch on the standard, frequency or voltage spinner attaches a
 * selection listener, which sends back a GridInfo carrying only the changed field. Network start,
 * success and error callbacks open and close a loading dialog and toast any non-empty message.
 */
package com.ralmerix.inverter.ui.fragment.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.SpinnerAdapter
import com.ralmerix.inverter.bean.GridInfo
import com.ralmerix.inverter.mvp.contract.IFragmentGridContract
import com.ralmerix.inverter.mvp.model.FragmentGridModel
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

class GridModeFragment : IFragmentGridContract.FragmentGridView() {
    private lateinit var spinnerGridStandard: Spinner
    lateinit var spinnerGridFrequency: Spinner
    lateinit var spinnerInvVoltage: Spinner
    private lateinit var spinnerGridType: Spinner
    private lateinit var tvChargeBattA: TextView
    /**
     * Null fields leave their view as it is, so a partial GridInfo updates only the settings it
     * carries.
     */
    override fun onGetGridInfo(data: GridInfo) {
        with(data) {
            grid_protect_standard?.let {
                // The raw value is used directly as the spinner index, so it must lie within the
                // grid_standard array.
                spinnerGridStandard.setSelection(it)
            }

            inverter_output_freq_set?.let {
                // Only 5000 picks index 0; any other value, such as 6000, picks index 1.
                if (it == 5000) {
                    spinnerGridFrequency.setSelection(0)
                } else {
                    spinnerGridFrequency.setSelection(1)
                }
            }

            inverter_output_volt_set?.let {
                // Values other than these four leave the voltage spinner's selection unchanged.
                when (it) {
                    2400 -> spinnerInvVoltage.setSelection(0)
                    2200 -> spinnerInvVoltage.setSelection(1)
                    2300 -> spinnerInvVoltage.setSelection(2)
                    2000 -> spinnerInvVoltage.setSelection(3)
                }
            }

            grid_type?.let {
                spinnerGridType.setSelection(it)
            }

            grid_max_charger_cur_Set?.let {
                // The stored value is in tenths; for example 355 becomes "35.5 A".
                tvChargeBattA.text = "${it / 10f} A"
            }
        }
    }

    /**
     * The returned FragmentGridModel serves as this view's presenter.
     */
    override fun initInjector(): IFragmentGridContract.FragmentGridPresenter {
        return FragmentGridModel()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // The !! throws if no inflater is passed.
        return inflater!!.inflate(R.layout.fragment_grid_mode, container, false)
    }

    override fun initView(view: View) {
        spinnerGridStandard = view.findViewById(R.id.spinner_grid_standard)
        spinnerGridFrequency = view.findViewById(R.id.spinner_grid_frequency)
        spinnerInvVoltage = view.findViewById(R.id.spinner_inv_voltage)
        spinnerGridType = view.findViewById(R.id.spinner_grid_type)
        tvChargeBattA = view.findViewById(R.id.tv_charge_batt_a)
        // Selection listeners are attached only after a touch, so selections set from device data are not sent back
        spinnerGridStandard.setOnTouchListener { _, _ ->
            spinnerGridStandard.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parentView: AdapterView<*>,
                        selectedItemView: View,
                        position: Int,
                        id: Long
                    ) {
                        // The position is sent as-is, mirroring how onGetGridInfo applies
                        // grid_protect_standard.
                        mPresenter!!.setGridInfo(GridInfo(grid_protect_standard = position))
                    }

                    override fun onNothingSelected(parentView: AdapterView<*>?) {
                    }
                }
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            false
        }

        spinnerGridFrequency.setOnTouchListener { _, _ ->
            spinnerGridFrequency.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parentView: AdapterView<*>,
                        selectedItemView: View,
                        position: Int,
                        id: Long
                    ) {
                        // Reverses the mapping in onGetGridInfo: index 0 sends 5000 and any other
                        // index sends 6000.
                        if (spinnerGridFrequency.selectedItemPosition == 0)
                            mPresenter!!.setGridInfo(GridInfo(inverter_output_freq_set = 5000))
                        else
                            mPresenter!!.setGridInfo(GridInfo(inverter_output_freq_set = 6000))

                    }

                    override fun onNothingSelected(parentView: AdapterView<*>?) {
                    }
                }
            false
        }

        spinnerInvVoltage.setOnTouchListener { _, _ ->
            spinnerInvVoltage.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parentView: AdapterView<*>,
                        selectedItemView: View,
                        position: Int,
                        id: Long
                    ) {
                        // Must keep the same index-to-value table as the when block in
                        // onGetGridInfo, or a read-back would show a different item than the one
                        // sent.
                        when (spinnerInvVoltage.selectedItemPosition) {
                            0 -> mPresenter!!.setGridInfo(GridInfo(inverter_output_volt_set = 2400))
                            1 -> mPresenter!!.setGridInfo(GridInfo(inverter_output_volt_set = 2200))
                            2 -> mPresenter!!.setGridInfo(GridInfo(inverter_output_volt_set = 2300))
                            3 -> mPresenter!!.setGridInfo(GridInfo(inverter_output_volt_set = 2000))
                        }
                    }

                    override fun onNothingSelected(parentView: AdapterView<*>?) {

                    }
                }
            false
        }
    }

    /**
     * The adapters are set before the fetch, so the indexes applied in onGetGridInfo have items to
     * select.
     */
    override fun lazyInitData() {
        val gridStandard = resources.getStringArray(R.array.grid_standard)
        val gridFrequency = resources.getStringArray(R.array.grid_frequency)
        val gridInvVoltage = resources.getStringArray(R.array.grid_inv_output_voltage)
        val gridType = resources.getStringArray(R.array.grid_type)

        setupSpinner(spinnerGridStandard, gridStandard)
        setupSpinner(spinnerGridFrequency, gridFrequency)
        setupSpinner(spinnerInvVoltage, gridInvVoltage)
        setupSpinner(spinnerGridType, gridType)

        onUserVisible()
    }

    /**
     * Every spinner shares the same two item layouts and differs only in its option strings.
     */
    private fun setupSpinner(spinner: Spinner, options: Array<String>) {
        spinner.adapter = SpinnerAdapter(
            requireContext(),
            R.layout.spinner_item_arrow,
            R.layout.custom_spinner_item,
            options
        )
    }

    override fun requestNetworkStart() {
        // requireContext throws if the fragment is no longer attached when a request starts.
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        // An empty message closes the dialog without showing a toast.
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun requestNetworkError(msg: String) {
        // A refused setting comes here as setting_failed and is shown.
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun onUserVisible() {
        // The safe call skips the fetch when no presenter is set; the reply arrives through
        // onGetGridInfo.
        mPresenter?.getGridInfo()
    }

    override fun onUserInvisible() {
        // Adds nothing beyond the parent's behaviour.
        super.onUserInvisible()
    }
}
