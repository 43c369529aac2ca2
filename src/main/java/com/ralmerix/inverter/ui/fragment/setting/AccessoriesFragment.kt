/*
 * Shows the on/off switch and the signal-source spinner for five inverter accessories: CT,
 * generator, meter, Wi-Fi dongle and EV charge. createView inflates the layout, and initView binds
 * every widget and wires three buttons to open the CT, generator and EV charge setting dialogs.
 * lazyInitData gives all five spinners adapters over one shared string array. onGetAccessoriesInfo
 * then copies the accessory data it receives onto the switches and spinners. The network callbacks
 * show the loading dialog and hide it again.
 */
package com.ralmerix.inverter.ui.fragment.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.SpinnerAdapter
import com.ralmerix.inverter.bean.AccessoriesInfo
import com.ralmerix.inverter.mvp.contract.IFragmentAccessoriesContract
import com.ralmerix.inverter.mvp.model.FragmentAccessoriesModel
import com.ralmerix.inverter.ui.widget.CtSettingDialog
import com.ralmerix.inverter.ui.widget.EvChargeSettingDialog
import com.ralmerix.inverter.ui.widget.GeneratorSettingDialog
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

class AccessoriesFragment : IFragmentAccessoriesContract.FragmentAccessoriesView() {

    /**
     * Every lateinit widget field is assigned only in initView, so reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sp_ct: Spinner
    private lateinit var sp_generator: Spinner
    private lateinit var sp_meter: Spinner
    private lateinit var sp_wifi_dongle: Spinner
    private lateinit var sp_EvCharge: Spinner
    private lateinit var switchCt: Switch
    private lateinit var switchGenerator: Switch
    private lateinit var switchMeter: Switch
    private lateinit var switchWifiDongle: Switch
    private lateinit var switchEvCharge: Switch
    private lateinit var tvCt: TextView
    private lateinit var tvGenerator: TextView
    private lateinit var tvEvCharge: TextView
    private lateinit var btnCt: TextView
    private lateinit var btnGenerator: TextView
    private lateinit var btnEvCharge: TextView

    /**
     * Each accessory block and each of its fields is optional, and a null leaves that widget
     * unchanged. A switch value of 1 checks the switch, and any other value, such as 0 or 2,
     * unchecks it. The signal value is used directly as the spinner position, so signal 2 selects
     * the third entry of accessories_signal_source.
     */
    override fun onGetAccessoriesInfo(data: AccessoriesInfo) {
        data.ctData?.let { ct ->
            ct.switch?.let { switchCt.isChecked = it == 1 }
            ct.signal?.let { sp_ct.setSelection(it) }
        }
        data.generatorData?.let { gen ->
            gen.switch?.let { switchGenerator.isChecked = it == 1 }
            gen.signal?.let { sp_generator.setSelection(it) }
        }
        data.meterData?.let { mtr ->
            mtr.switch?.let { switchMeter.isChecked = it == 1 }
            mtr.signal?.let { sp_meter.setSelection(it) }
        }
        data.dongleData?.let { dng ->
            dng.switch?.let { switchWifiDongle.isChecked = it == 1 }
            dng.signal?.let { sp_wifi_dongle.setSelection(it) }
        }
        data.evChargeData?.let { evChg ->
            evChg.switch?.let { switchEvCharge.isChecked = it == 1 }
            evChg.signal?.let { sp_EvCharge.setSelection(it) }
        }
    }

    /**
     * The presenter is a FragmentAccessoriesModel, which implements FragmentAccessoriesPresenter.
     */
    override fun initInjector(): IFragmentAccessoriesContract.FragmentAccessoriesPresenter =
        FragmentAccessoriesModel()

    /**
     * The `!!` throws NullPointerException if no inflater is given, and attachToRoot is false, so
     * the returned view is not added to the container here.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View =
        inflater!!.inflate(R.layout.fragment_accessories, container, false)

    override fun initView(view: View) {
        sp_ct = view.findViewById(R.id.sp_ct)
        sp_generator = view.findViewById(R.id.sp_generator)
        sp_meter = view.findViewById(R.id.sp_meter)
        sp_wifi_dongle = view.findViewById(R.id.sp_wifi_dongle)
        sp_EvCharge = view.findViewById(R.id.sp_EvChange)
        switchCt = view.findViewById(R.id.switch_ct)
        switchGenerator = view.findViewById(R.id.switch_generator)
        switchMeter = view.findViewById(R.id.switch_meter)
        switchWifiDongle = view.findViewById(R.id.switch_wifi_dongle)
        switchEvCharge = view.findViewById(R.id.switch_ev_charge)
        tvCt = view.findViewById(R.id.tv_ct)
        tvGenerator = view.findViewById(R.id.tv_generator)
        tvEvCharge = view.findViewById(R.id.tv_EvChange)
        btnCt = view.findViewById(R.id.btn_ct)
        btnGenerator = view.findViewById(R.id.btn_generator)
        btnEvCharge = view.findViewById(R.id.btn_EvChange)

        // Each click builds a new dialog, so nothing entered in an earlier dialog carries over.
        // Cancel is given a null listener, and confirm only dismisses the dialog.
        btnCt.setOnClickListener {
            val dialog = CtSettingDialog(requireContext())
            dialog.setNegativeButton(getString(R.string.inverter_cancel), null)
            dialog.setPositiveButton(getString(R.string.inverter_confirm)) {
                dialog.dismiss()
            }
            // A tap outside the dialog does not close it, so it closes through its buttons.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        // Set up the same way as the CT dialog, but with GeneratorSettingDialog.
        btnGenerator.setOnClickListener {
            val dialog = GeneratorSettingDialog(requireContext())
            dialog.setNegativeButton(getString(R.string.inverter_cancel), null)
            dialog.setPositiveButton(getString(R.string.inverter_confirm)) {
                dialog.dismiss()
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        // Set up the same way as the CT dialog, but with EvChargeSettingDialog.
        btnEvCharge.setOnClickListener {
            val dialog = EvChargeSettingDialog(requireContext())
            dialog.setNegativeButton(getString(R.string.inverter_cancel), null)
            dialog.setPositiveButton(getString(R.string.inverter_confirm)) {
                dialog.dismiss()
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

    }

    /**
     * 为 Spinner 设置通用的适配器
     */
    private fun setupSpinner(spinner: Spinner, options: Array<String>) {
        // Each spinner gets its own adapter instance, and all of them are built over the same
        // options array with the same two item layouts.
        spinner.adapter = SpinnerAdapter(
            requireContext(),
            R.layout.spinner_item_arrow_gray,
            R.layout.custom_spinner_item,
            options
        )
    }

    override fun lazyInitData() {
        // All five spinners share this one array, so a given signal index names the same entry on
        // every spinner.
        val options = resources.getStringArray(R.array.accessories_signal_source)

        // 统一处理 5 个 Spinner
        setupSpinner(sp_ct, options)
        setupSpinner(sp_generator, options)
        setupSpinner(sp_meter, options)
        setupSpinner(sp_wifi_dongle, options)
        setupSpinner(sp_EvCharge, options)

        // Called once after the spinners have adapters, and its body here is empty.
        onUserVisible()
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * The loading dialog is hidden on both success and error. On success an empty message shows no
     * toast.
     */
    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    /**
     * Only the loading dialog is dismissed, and msg is not shown to the user.
     */
    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
    }

    override fun onUserVisible() {
    }

    /**
     * Only delegates to the base class behaviour.
     */
    override fun onUserInvisible() {
        super.onUserInvisible()
    }
}
