/*
 * Shows PV1 and PV2 readings and lets the user pick a solar energy-use mode from a spinner,
 * sending that choice to the presenter. initView binds the views and arms a selection listener
 * that is only attached once the spinner is touched. lazyInitData fills the spinner and then calls
 * onUserVisible, which asks the presenter for data. The presenter replies through
 * onGetPvInputInfo, which writes the texts and sets the spinner position. The network start,
 * success and error callbacks open and close a loading dialog and toast non-empty messages.
 */
package com.ralmerix.inverter.ui.fragment.setting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.SpinnerAdapter
import com.ralmerix.inverter.bean.PVInputInfo
import com.ralmerix.inverter.mvp.contract.IFragmentPvInputContract
import com.ralmerix.inverter.mvp.model.FragmentPvInputModel
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

/**
 * PV 输入界面片段
 */
class PvInputFragment : IFragmentPvInputContract.FragmentPvInputView() {

    // 下拉框
    private lateinit var spinnerPv: Spinner

    // PV1部分
    private lateinit var tvPv1Voltage: TextView
    private lateinit var tvPv1Current: TextView
    private lateinit var tvPv1Power: TextView
    private lateinit var tvPv1Temperature: TextView

    // PV2部分
    private lateinit var tvPv2Voltage: TextView
    private lateinit var tvPv2Current: TextView
    private lateinit var tvPv2Power: TextView
    private lateinit var tvPv2Temperature: TextView

    override fun onGetPvInputInfo(data: PVInputInfo) {
        Log.i("PvInputFragment", "PvInputFragment的数据是：$data")

        // PV1数据
        tvPv1Voltage.text = (data.pv1_volt?.div(10.0)).toString() // 需要除以10
        tvPv1Current.text = (data.pv1_charger_cur?.div(10.0)).toString() // 需要除以10
        tvPv1Power.text = data.pv1_charger_pwr.toString()
        tvPv1Temperature.text = data.pv1_radiator_temp.toString()

        // PV2数据
        tvPv2Voltage.text = data.pv2_volt.toString()
        tvPv2Current.text = data.pv2_charger_cur.toString()
        tvPv2Power.text = data.pv2_charger_pwr.toString()
        tvPv2Temperature.text = data.pv2_ext_temp.toString()

        // 设置下拉框选中项
        data.solaruse_aim?.let { spinnerPv.setSelection(it) }
    }

    override fun initInjector(): IFragmentPvInputContract.FragmentPvInputPresenter = FragmentPvInputModel()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View =
        inflater!!.inflate(R.layout.fragment_pv_input, container, false)

    override fun initView(view: View) {
        //下拉框设置
        spinnerPv = view.findViewById(R.id.spinner_pv)
        // PV1控件初始化
        tvPv1Voltage = view.findViewById(R.id.tv_pv1_voltage)
        tvPv1Current = view.findViewById(R.id.tv_pv1_current)
        tvPv1Power = view.findViewById(R.id.tv_pv1_power)
        tvPv1Temperature = view.findViewById(R.id.tv_pv1_temperature)

        // PV2控件初始化
        tvPv2Voltage = view.findViewById(R.id.tv_pv2_voltage)
        tvPv2Current = view.findViewById(R.id.tv_pv2_current)
        tvPv2Power = view.findViewById(R.id.tv_pv2_power)
        tvPv2Temperature = view.findViewById(R.id.tv_pv2_temperature)

        // 用户触摸下拉框后才设置选择监听，避免初始化时触发
        spinnerPv.setOnTouchListener { _, _ ->
            spinnerPv.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parentView: AdapterView<*>,
                    selectedItemView: View,
                    position: Int,
                    id: Long
                ) {
                 // Only solaruse_aim is filled, using the same index mapping as setSelection
                 // above. The non-null assertion throws if no presenter was injected.
                 mPresenter!!.setPvInputInfo(
                     PVInputInfo(
                         solaruse_aim = position,
                     )
                 )

                }

                override fun onNothingSelected(parentView: AdapterView<*>) {
                    // 空逻辑
                }
            }
            false
        }
    }

    override fun lazyInitData() {
        // The adapter is set before data is requested, so the setSelection call in
        // onGetPvInputInfo applies to a spinner that already holds its items.
        val modeArr = resources.getStringArray(R.array.pv_energy_manage)

        spinnerPv.adapter =
            SpinnerAdapter(requireContext(), R.layout.spinner_item_arrow, R.layout.custom_spinner_item, modeArr)

        onUserVisible()
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * The dialog opened in requestNetworkStart is closed here, and an empty message produces no
     * toast.
     */
    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    /**
     * On error the dialog is closed and a non-empty message is shown.
     */
    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun onUserVisible() {
        // Requests fresh readings; does nothing when mPresenter is null.
        mPresenter?.getPvInputInfo()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
    }
}
