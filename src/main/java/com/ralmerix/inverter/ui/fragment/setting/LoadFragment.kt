/*
 * Displays the inverter's load output settings and live readings on one settings page. initView
 * binds every widget. Then lazyInitData, and each return to visibility, call onUserVisible, which
 * asks the presenter from initInjector for load info. The result arrives in onGetLoadInfo, which
 * fills the switches, input fields and readouts. Network start and end callbacks show and hide a
 * loading dialog around each request. All widget fields are lateinit, so onGetLoadInfo must not
 * run before initView.
 */
package com.ralmerix.inverter.ui.fragment.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.LoadOutputInfo
import com.ralmerix.inverter.mvp.contract.IFragmentLoadContract
import com.ralmerix.inverter.mvp.model.FragmentLoadModel
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

class LoadFragment : IFragmentLoadContract.FragmentLoadView() {

    private lateinit var swMaxLoadPower : Switch
    private lateinit var swBackUpLoadPower : Switch
    private lateinit var swOverLoadReboot : Switch
    private lateinit var swOverLoad2Grid : Switch
    private lateinit var swOverTemperatureReboot : Switch
    private lateinit var etMaxLoadPower : EditText
    private lateinit var etBackUpLoad : EditText
    private lateinit var tvLoadVoltage : TextView
    private lateinit var tvLoadCurrent : TextView
    private lateinit var tvLoadPower : TextView

    override fun onGetLoadInfo(data: LoadOutputInfo) {
        // Only the value 1 turns the switch on; any other value turns it off.
        swMaxLoadPower.isChecked = data.support_max_load_pwr_limit == 1

        etMaxLoadPower.setText(data.tv_max_load_power)

        // Bits 1 to 3 of sys_setting, counted from the least significant bit, drive the three
        // protection switches; with a null value the switches keep their current state.
        data.sys_setting?.let {
            swOverLoadReboot.isChecked = 1 == readFlagBit(it, 1)
            swOverLoad2Grid.isChecked = 1 == readFlagBit(it, 2)
            swOverTemperatureReboot.isChecked = 1 == readFlagBit(it, 3)
        }

        etBackUpLoad.setText(data.cut_second_load_make_soc.toString())

        data.inveter_volt?.let {
            // The raw reading is divided by ten, so 2305 is shown as 230.5.
            tvLoadVoltage.setText(((it) / 10F).toString())
        }

        data.load_cur?.let {
            tvLoadCurrent.setText(((it) / 10F).toString())
        }

        data.pload?.let {
            tvLoadPower.setText(it.toString())
        }


    }

    override fun initInjector(): IFragmentLoadContract.FragmentLoadPresenter = FragmentLoadModel()

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_load, container, false)
    }

    override fun initView(view: View) {
        swMaxLoadPower = view.findViewById(R.id.sw_max_load_power)
        swBackUpLoadPower = view.findViewById(R.id.sw_backUp_load_power)
        swOverLoadReboot = view.findViewById(R.id.sw_over_load_reboot)
        swOverLoad2Grid = view.findViewById(R.id.sw_over_load_to_grid)
        swOverTemperatureReboot= view.findViewById(R.id.sw_over_temperature_reboot)
        etMaxLoadPower = view.findViewById(R.id.et_max_load_power)
        etBackUpLoad = view.findViewById(R.id.et_backup_load)
        tvLoadVoltage = view.findViewById(R.id.tv_load_voltage)
        tvLoadCurrent = view.findViewById(R.id.tv_load_current)
        tvLoadPower = view.findViewById(R.id.tv_load_power)


    }

    override fun lazyInitData() {
        onUserVisible()
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
    }

    override fun onUserVisible() {
        mPresenter?.getLoadInfo()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
    }

    /**
     * Turns the value into a binary string left-padded with zeros to 16 digits and reads the bit
     * at indexID from the right end. So 6 becomes 0000000000000110 and gives 0 for index 1 and 1
     * for indexes 2 and 3. A negative value yields 32 digits, which the padding leaves alone, and
     * the read still takes the low bits.
     */
    private fun readFlagBit(decimal :Int, indexID: Int) : Int{
        var result = Integer.toBinaryString(decimal)
        result = String.format("%16s",result).replace(' ', '0')
        //indexID base 1
        return indexOfHardwareState(result, indexID)
    }

    private fun indexOfHardwareState(binaryStr: String, position: Int): Int{
        // Only positions 1 to 4 are read; any other position gives 0.
        if (position !in 1..4) {
            return 0
        }
        val length = binaryStr.length
        // The bounds check returns 0 instead of throwing when the string is shorter than the
        // position.
        val i = binaryStr.length - position
        return if (i >= 0 && i < length && binaryStr[binaryStr.length - position] == '1') {
            1
        } else {
            0
        }
    }

}
