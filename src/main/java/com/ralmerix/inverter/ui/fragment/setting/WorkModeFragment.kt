/*
 * Shows the inverter work-mode settings screen, where four switches form a group that allows at
 * most one to be on, and tapping the off-grid detail view opens a dialog whose three checkboxes
 * pick an energy use mode. A read through the presenter's getWorkInfo comes back in onGetWorkInfo
 * and is cached in energyUseMode. The off-grid dialog pre-checks a box from that cache, and its
 * confirm button sends the chosen mode through setWorkInfo and updates the cache. Network progress
 * and messages arrive through requestNetworkStart, requestNetworkSuccess and requestNetworkError.
 * initView must run before any switch is used, since it assigns the lateinit switches.
 */
package com.ralmerix.inverter.ui.fragment.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Switch
import android.widget.TextView
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.WorkInfo
import com.ralmerix.inverter.mvp.contract.IFragmentWorkContract
import com.ralmerix.inverter.mvp.model.FragmentWorkModel
import com.ralmerix.inverter.ui.widget.ToastDialog
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

class WorkModeFragment : IFragmentWorkContract.FragmentWorkView() {
    /**
     * Starts at 0, which the off-grid dialog maps to no checked box; it is replaced by fetched
     * modes and by each confirmed dialog choice.
     */
    private var energyUseMode = 0

    private lateinit var swOffGrid: Switch
    private lateinit var swSelfUse: Switch
    private lateinit var swSelling: Switch
    private lateinit var swBackUp: Switch

    override fun onGetWorkInfo(data: WorkInfo) {
        // A reported mode of 0 keeps the last known mode
        if (data.energy_use_mode != 0) {
            // A null mode also passes the check above, so the !! then throws NullPointerException.
            this.energyUseMode = data.energy_use_mode!!
        }
    }

    override fun initInjector(): IFragmentWorkContract.FragmentWorkPresenter {
        // The presenter is built here, and mPresenter refers to it in the calls below.
        return FragmentWorkModel()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // attachToRoot is false because the fragment adds the returned view itself, while
        // container still supplies the layout params.
        return inflater!!.inflate(R.layout.fragment_work_mode, container, false)
    }

    override fun initView(view: View) {
        swOffGrid = view.findViewById(R.id.sw_offGrid)
        swSelfUse = view.findViewById(R.id.sw_self_use)
        swSelling = view.findViewById(R.id.sw_selling)
        swBackUp = view.findViewById(R.id.sw_backUp)

        val tvOffGrid = view.findViewById<TextView>(R.id.tv_offGrid)
        val tvSelfUse = view.findViewById<TextView>(R.id.tv_self_use)
        val tvSelling = view.findViewById<TextView>(R.id.tv_selling)
        val tvBackUp = view.findViewById<TextView>(R.id.tv_backUp)

        val tvDetailOffGrid = view.findViewById<TextView>(R.id.btn_offGrid)
        val tvDetailSelfUse = view.findViewById<TextView>(R.id.btn_self_use)
        val tvDetailSelling = view.findViewById<TextView>(R.id.btn_selling)
        val tvDetailBackUp = view.findViewById<TextView>(R.id.btn_backUp)

        // Each listener acts only when its switch turns on, so turning the checked switch off
        // leaves all four off. Clearing the others fires their listeners with isChecked false, and
        // those do nothing, so the calls do not recurse.
        swOffGrid.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setSingleSwitchChecked(swOffGrid, swSelfUse, swSelling, swBackUp)
            }
        }

        swSelfUse.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setSingleSwitchChecked(swSelfUse, swSelling, swBackUp, swOffGrid)
            }
        }

        swSelling.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setSingleSwitchChecked(swSelling, swSelfUse, swBackUp, swOffGrid)
            }
        }

        swBackUp.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setSingleSwitchChecked(swBackUp, swSelfUse, swSelling, swOffGrid)
            }
        }

        // Opens the dialog that reads and writes energyUseMode.
        tvDetailOffGrid.setOnClickListener { _ ->
            showOffGridModeDialog()
        }
    }

    // 设置单个开关为唯一选中状态
    private fun setSingleSwitchChecked(selectedSwitch: Switch, vararg otherSwitches: Switch) {
        // Unchecks every switch passed after the first, e.g. checking swSelling clears swSelfUse,
        // swBackUp and swOffGrid.
        for (switch in otherSwitches) {
            // Guards against the selected switch also appearing in otherSwitches, so it is never
            // cleared by its own call.
            if (switch != selectedSwitch) {
                switch.isChecked = false
            }
        }
    }

    // 显示 SELF-USE MODE dialog
    private fun showSelfUseModeDialog() {
        val context = requireContext()
        val dialog = ToastDialog(context)
        val inflater = LayoutInflater.from(dialog.context)
        val dialogView = inflater.inflate(R.layout.dialog_self_use_mode, null)

        dialog.setMainView(dialogView)
        dialog.setNegativeButton(getString(R.string.inverter_cancel)) {
            dialog.dismiss()
        }

        dialog.setPositiveButton(getString(R.string.inverter_confirm)) {
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    // 显示 SELLING PRIORITY MODE dialog
    private fun showSellingModeDialog() {
        val context = requireContext()
        val dialog = ToastDialog(context)
        val inflater = LayoutInflater.from(dialog.context)
        val dialogView = inflater.inflate(R.layout.dialog_selling_priority_mode, null)

        dialog.setMainView(dialogView)
        dialog.setNegativeButton(getString(R.string.inverter_cancel)) {
            dialog.dismiss()
        }

        dialog.setPositiveButton(getString(R.string.inverter_confirm)) {
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    // 显示 BACK UP MODE dialog
    private fun showBackUpModeDialog() {
        val context = requireContext()
        val dialog = ToastDialog(context)
        val inflater = LayoutInflater.from(dialog.context)
        val dialogView = inflater.inflate(R.layout.dialog_back_up_mode, null)

        dialog.setMainView(dialogView)
        dialog.setNegativeButton(getString(R.string.inverter_cancel)) {
            dialog.dismiss()
        }

        dialog.setPositiveButton(getString(R.string.inverter_confirm)) {
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    // 显示 OFF GRID MODE dialog
    private fun showOffGridModeDialog() {
        // requireContext throws IllegalStateException if the fragment is not attached, so this
        // must run while the screen is shown.
        val context = requireContext()
        val dialog = ToastDialog(context)
        val inflater = LayoutInflater.from(dialog.context)
        val dialogView = inflater.inflate(R.layout.dialog_off_grid_mode, null)

        val cbOffGridBatt = dialogView.findViewById<CheckBox>(R.id.cb_off_grid_batt)
        val cbOffGridPV = dialogView.findViewById<CheckBox>(R.id.cb_off_grid_pv)
        val cbOffGridGrid = dialogView.findViewById<CheckBox>(R.id.cb_off_grid_grid)

        // These three listeners make the checkboxes act like radio buttons. Checking one clears
        // the other two, but unchecking leaves none selected.
        cbOffGridBatt.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cbOffGridPV.isChecked = false
                cbOffGridGrid.isChecked = false
            }
        }

        cbOffGridPV.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cbOffGridBatt.isChecked = false
                cbOffGridGrid.isChecked = false
            }
        }

        cbOffGridGrid.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cbOffGridBatt.isChecked = false
                cbOffGridPV.isChecked = false
            }
        }

        // Pre-selects from the cached mode, e.g. energyUseMode 3 checks cbOffGridGrid. Any other
        // value, including the initial 0, leaves all three unchecked.
        when (energyUseMode) {
            1 -> {
                cbOffGridBatt.isChecked = true
            }
            3 -> {
                cbOffGridGrid.isChecked = true
            }
            4 -> {
                cbOffGridPV.isChecked = true
            }
        }

        dialog.setMainView(dialogView)
        dialog.setNegativeButton(getString(R.string.inverter_cancel)) {
            dialog.dismiss()
        }

        // Checks the boxes in order Batt, Grid, PV. The listeners allow only one box to be
        // checked, so the order rarely matters. With none checked, nothing is sent and the dialog
        // just closes.
        dialog.setPositiveButton(getString(R.string.inverter_confirm)) {
            if (cbOffGridBatt.isChecked) {
                mPresenter.setWorkInfo(WorkInfo(energy_use_mode = 1))
                // The cache changes as soon as the request is sent, so reopening the dialog shows
                // this choice even before the server replies. A later onGetWorkInfo with a nonzero
                // mode overwrites it.
                energyUseMode = 1
            } else if (cbOffGridGrid.isChecked) {
                mPresenter.setWorkInfo(WorkInfo(energy_use_mode = 3))
                energyUseMode = 3
            } else if (cbOffGridPV.isChecked) {
                mPresenter.setWorkInfo(WorkInfo(energy_use_mode = 4))
                energyUseMode = 4
            }

            dialog.dismiss()
        }

        // Touching outside the dialog does not close it, so it ends through the cancel or confirm
        // button.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun lazyInitData() {
        // Reuses the visibility fetch, so the first load and each return to this screen both
        // request the current mode.
        onUserVisible()
    }

    override fun requestNetworkStart() {
        // The loading dialog opened here is closed by either result callback below.
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        // An empty message only removes the loading dialog, with no toast.
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    /**
     * The presenter reports a refused setting here with setting_failed, so a message is shown.
     */
    override fun requestNetworkError(msg: String) {
        // Same handling as success: close the loading dialog, then show any non-empty message.
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun onUserVisible() {
        // The safe call skips the fetch when mPresenter is null.
        mPresenter?.getWorkInfo()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
    }
}
