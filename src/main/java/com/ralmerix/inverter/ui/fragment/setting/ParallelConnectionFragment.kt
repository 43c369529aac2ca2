/*
 * Shows and edits the parallel-connection settings for one single-phase group and three
 * three-phase groups (A, B, C), each with an on/off switch and spinners for output phase voltage
 * and parallel type. Views are bound in initView, the spinners get their adapters in lazyInitData,
 * and then the presenter is asked for data; the result comes back through
 * onGetParallelConnectionInfo, which copies it into the widgets. The switch listeners keep at most
 * one of the four switches checked at a time. Loading-dialog callbacks wrap each presenter
 * request.
 */
package com.ralmerix.inverter.ui.fragment.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.Switch
import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.SpinnerAdapter
import com.ralmerix.inverter.bean.ParallelConnectionInfo
import com.ralmerix.inverter.mvp.contract.IFragmentParallelConnectionContract
import com.ralmerix.inverter.mvp.model.FragmentParallelConnectionModel
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

class ParallelConnectionFragment : IFragmentParallelConnectionContract.FragmentParallelConnectionView() {

    private lateinit var sw_signal_phase_parallel: Switch
    private lateinit var sp_opv_spp: Spinner
    private lateinit var sp_pt_spp: Spinner
    private lateinit var sw_signal_phase_parallel_a: Switch
    private lateinit var sp_opv_tp_a: Spinner
    private lateinit var sp_pt_tp_a: Spinner
    private lateinit var sw_signal_phase_parallel_b: Switch
    private lateinit var sp_opv_tp_b: Spinner
    private lateinit var sp_pt_tp_b: Spinner
    private lateinit var sw_signal_phase_parallel_c: Switch
    private lateinit var sp_opv_tp_c: Spinner
    private lateinit var sp_pt_tp_c: Spinner

    /**
     * Each group and each field is applied only when non-null, so a partial response leaves the
     * other widgets as they were. A switch value of 1 checks the switch and any other value
     * unchecks it. The voltage and type values are used directly as spinner positions.
     */
    override fun onGetParallelConnectionInfo(data: ParallelConnectionInfo) {
        data.signalPhaseParallelData?.run {
            // Checking a switch here also fires its change listener, so the other three switches
            // are unchecked as well.
            switch?.let { sw_signal_phase_parallel.isChecked = it == 1 }
            output_phase_voltage?.let { sp_opv_spp.setSelection(it) }
            parallel_type?.let { sp_pt_spp.setSelection(it) }
        }
        data.threePhaseAData?.run {
            switch?.let { sw_signal_phase_parallel_a.isChecked = it == 1 }
            output_phase_voltage?.let { sp_opv_tp_a.setSelection(it) }
            parallel_type?.let { sp_pt_tp_a.setSelection(it) }
        }
        data.threePhaseBData?.run {
            switch?.let { sw_signal_phase_parallel_b.isChecked = it == 1 }
            output_phase_voltage?.let { sp_opv_tp_b.setSelection(it) }
            parallel_type?.let { sp_pt_tp_b.setSelection(it) }
        }
        data.threePhaseCData?.run {
            switch?.let { sw_signal_phase_parallel_c.isChecked = it == 1 }
            output_phase_voltage?.let { sp_opv_tp_c.setSelection(it) }
            parallel_type?.let { sp_pt_tp_c.setSelection(it) }
        }
    }

    /**
     * The model object is returned as the presenter for this view.
     */
    override fun initInjector(): IFragmentParallelConnectionContract.FragmentParallelConnectionPresenter =
        FragmentParallelConnectionModel()

    override fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): View = inflater!!.inflate(R.layout.fragment_parallel_connection, container, false)

    override fun initView(view: View) {
        sp_opv_spp = view.findViewById(R.id.sp_opv_spp)
        sp_opv_tp_a = view.findViewById(R.id.sp_opv_tp_a)
        sp_opv_tp_b = view.findViewById(R.id.sp_opv_tp_b)
        sp_opv_tp_c = view.findViewById(R.id.sp_opv_tp_c)
        sp_pt_spp = view.findViewById(R.id.sp_pt_spp)
        sp_pt_tp_a = view.findViewById(R.id.sp_pt_tp_a)
        sp_pt_tp_b = view.findViewById(R.id.sp_pt_tp_b)
        sp_pt_tp_c = view.findViewById(R.id.sp_pt_tp_c)
        sw_signal_phase_parallel = view.findViewById(R.id.sw_signal_phase_parallel)
        sw_signal_phase_parallel_a = view.findViewById(R.id.sw_signal_phase_parallel_a)
        sw_signal_phase_parallel_b = view.findViewById(R.id.sw_signal_phase_parallel_b)
        sw_signal_phase_parallel_c = view.findViewById(R.id.sw_signal_phase_parallel_c)

        // Set up single selection logic for switches
        sw_signal_phase_parallel.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setSingleSwitchChecked(sw_signal_phase_parallel, sw_signal_phase_parallel_a, sw_signal_phase_parallel_b, sw_signal_phase_parallel_c)
            }
        }

        sw_signal_phase_parallel_a.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setSingleSwitchChecked(sw_signal_phase_parallel_a, sw_signal_phase_parallel, sw_signal_phase_parallel_b, sw_signal_phase_parallel_c)
            }
        }

        sw_signal_phase_parallel_b.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setSingleSwitchChecked(sw_signal_phase_parallel_b, sw_signal_phase_parallel_a, sw_signal_phase_parallel, sw_signal_phase_parallel_b, sw_signal_phase_parallel_c)
            }
        }

        sw_signal_phase_parallel_c.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setSingleSwitchChecked(sw_signal_phase_parallel_c, sw_signal_phase_parallel_a, sw_signal_phase_parallel, sw_signal_phase_parallel_b)
            }
        }
    }

    /**
     * Unchecks every switch in otherSwitches except selectedSwitch. The identity check means a
     * caller may pass the selected switch among the others and it stays checked. For example, the
     * B listener passes B twice, and only A and the single-phase switch are cleared (and C when it
     * is among the others).
     */
    private fun setSingleSwitchChecked(selectedSwitch: Switch, vararg otherSwitches: Switch) {
        otherSwitches.forEach { switch ->
            if (switch != selectedSwitch) {
                switch.isChecked = false
            }
        }
    }

    /**
     * The adapters are attached before onUserVisible requests data, so the positions later passed
     * to setSelection index into populated spinners. The four voltage spinners share one options
     * array, and the four type spinners share another.
     */
    override fun lazyInitData() {
        val voltageOptions = resources.getStringArray(R.array.parallel_phase_voltage)
        val typeOptions = resources.getStringArray(R.array.parallel_parallel_type)

        setupSpinner(sp_opv_spp, voltageOptions)
        setupSpinner(sp_opv_tp_a, voltageOptions)
        setupSpinner(sp_opv_tp_b, voltageOptions)
        setupSpinner(sp_opv_tp_c, voltageOptions)

        setupSpinner(sp_pt_spp, typeOptions)
        setupSpinner(sp_pt_tp_a, typeOptions)
        setupSpinner(sp_pt_tp_b, typeOptions)
        setupSpinner(sp_pt_tp_c, typeOptions)

        onUserVisible()
    }

    /**
     * Uses a gray-arrow layout for the closed spinner and a custom layout for the items.
     */
    private fun setupSpinner(spinner: Spinner, options: Array<String>) {
        spinner.adapter = SpinnerAdapter(
            requireContext(),
            R.layout.spinner_item_arrow_gray,
            R.layout.custom_spinner_item,
            options
        )
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * An empty message hides the dialog without showing a toast.
     */
    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    /**
     * Hides the loading dialog without showing the error message.
     */
    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
    }

    /**
     * Data is requested again each time the fragment becomes visible. Because mPresenter is
     * nullable, nothing is requested when no presenter is set.
     */
    override fun onUserVisible() {
        mPresenter?.getParallelConnectionInfo()
    }
}
