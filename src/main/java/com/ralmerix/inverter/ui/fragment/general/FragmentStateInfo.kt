/*
 * Shows an inverter's connection and hardware status as two six-column icon grids, plus a firmware
 * version label. Views are bound in initView, and then lazyInitData registers with
 * HeartbeatManager and fills both grids with every state at 0. Each later onBatteryType callback
 * rebuilds both lists in place and refreshes their adapters. Hardware states come from the low
 * four bits of arrow_flag, and the BMS state comes from batt_type. The listeners are removed again
 * in onDestroy.
 */
package com.ralmerix.inverter.ui.fragment.general

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.StateAdapter
import com.ralmerix.inverter.bean.BatteryInfo
import com.ralmerix.inverter.bean.DevStatus
import com.ralmerix.inverter.bean.StateBean
import com.ralmerix.inverter.manager.HeartbeatManager
import com.ralmerix.inverter.manager.HeartbeatManager.BatteryTypeListener
import com.ralmerix.inverter.manager.HeartbeatManager.HeartbeatListener
import com.ralmerix.inverter.mvp.contract.IFragmentStateContract
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

class FragmentStateInfo : IFragmentStateContract.FragmentStateView(), HeartbeatListener,
    BatteryTypeListener {

    private lateinit var rlvConnectState: RecyclerView
    private lateinit var rlvHardwareState: RecyclerView
    private lateinit var TvDeviceVersion: TextView
    /**
     * The same list instances are passed to the adapters in lazyInitData and later cleared and
     * refilled in onBatteryType, so they must never be reassigned.
     */
    private val listConnectState: ArrayList<StateBean> = ArrayList()
    private val listHardwareState: ArrayList<StateBean> = ArrayList()
    private var connectStateAdapter: StateAdapter? = null
    private var hardwareStateAdapter: StateAdapter? = null
    /**
     * Returning null means this view has no presenter attached.
     */
    override fun initInjector(): IFragmentStateContract.FragmentStatePresenter? {
        return null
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

    /**
     * On error the loading dialog is closed silently, while on success a non-empty message is also
     * toasted.
     */
    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_general_state, container, false)
    }

    /**
     * The lateinit views must be bound here before lazyInitData or onBatteryType touch them, or an
     * UninitializedPropertyAccessException is thrown.
     */
    override fun initView(view: View) {
        rlvConnectState = view.findViewById(R.id.rlvConnectState)
        rlvHardwareState = view.findViewById(R.id.rlvHardwareState)
        TvDeviceVersion = view.findViewById(R.id.tv_device_version)
    }

    /**
     * Listeners are added before the adapters exist; a callback arriving in between would refill
     * the lists, and its notify calls would be skipped because the adapters are still null.
     */
    override fun lazyInitData() {
        HeartbeatManager.addBatteryTypeListener(this)
        HeartbeatManager.addHeartbeatListener(this)
        //连接信息
        rlvConnectState.run {
            layoutManager = GridLayoutManager(context, 6)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }
        listConnectState.add(StateBean(getString(R.string.heart_beat_state), 0,R.mipmap.icon_hearbeat))
        listConnectState.add(StateBean(getString(R.string.bluetooth), 0, R.mipmap.icon_bluetooth))
        listConnectState.add(StateBean(getString(R.string.wifi), 0, R.mipmap.icon_wifi_state))
        listConnectState.add(StateBean(getString(R.string.four_g), 0,R.mipmap.icon_four_generation))
        listConnectState.add(StateBean(getString(R.string.gps), 0,R.mipmap.icon_gps))
        connectStateAdapter = StateAdapter(listConnectState)
        connectStateAdapter?.setEnableLoadMore(false)
        rlvConnectState.adapter = connectStateAdapter
        //硬件状态
        rlvHardwareState.run {
            layoutManager = GridLayoutManager(context, 6)
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
        }

        listHardwareState.add(StateBean(getString(R.string.pv_input), 0,R.mipmap.icon_pv_input))
        listHardwareState.add(StateBean(getString(R.string.battery), 0,R.mipmap.icon_battery))
        listHardwareState.add(StateBean(getString(R.string.Grid), 0,R.mipmap.icon_grid))
        listHardwareState.add(StateBean(getString(R.string.Load), 0,R.mipmap.icon_load))
        listHardwareState.add(StateBean(getString(R.string.Generator), 0,R.mipmap.icon_generator))
        listHardwareState.add(StateBean(getString(R.string.CT), 0,R.mipmap.icon_ct))
        listHardwareState.add(StateBean(getString(R.string.RS485), 0,R.mipmap.icon_rs485))
        listHardwareState.add(StateBean(getString(R.string.USB), 0,R.mipmap.icon_usb))
        listHardwareState.add(StateBean(getString(R.string.BMS), 0,R.mipmap.icon_bms))
        listHardwareState.add(StateBean(getString(R.string.BTS), 0,R.mipmap.icon_bts))
        listHardwareState.add(StateBean(getString(R.string.CAN), 0,R.mipmap.icon_can))
        hardwareStateAdapter = StateAdapter(listHardwareState)
        hardwareStateAdapter?.setEnableLoadMore(false)
        rlvHardwareState.adapter = hardwareStateAdapter

    }

    /**
     * Removing both listeners keeps HeartbeatManager from calling back into a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        HeartbeatManager.removeHeartbeatListener(this)
        HeartbeatManager.removeBatteryTypeListener(this)
    }

    override fun onHeartbeat(data: DevStatus) {
    }

    /**
     * Padding to 16 characters guarantees the indexed positions exist. For example, 5 becomes
     * "101" and then "0000000000000101", which gives bit 1 = 1, bit 2 = 0, bit 3 = 1 and bit 4 =
     * 0. Negative values already produce 32 characters, and because reading is done from the right
     * end the result is unaffected.
     */
    private fun readFlagBit(decimalValue: Int, indexID: Int): Int {
        // 将十进制数转换为二进制字符串
        var binaryStr = Integer.toBinaryString(decimalValue)
        // 确保二进制字符串长度至少为16，不足补0
        binaryStr = String.format("%16s", binaryStr).replace(' ', '0')
        return indexOfHardwareState(binaryStr,indexID)
    }

    /**
     * Only indexId values 1 to 4 are handled, each counted from the rightmost character; any other
     * id returns 0. getOrNull returns null instead of throwing when the string is too short, which
     * leaves state at 0.
     */
    private fun indexOfHardwareState(binaryStr: String, indexId: Int):Int {
        var state = 0
        when (indexId) {
            1 -> {
                // 获取最低位的数字（从右往左第1位）
                val bitChar =
                    binaryStr.getOrNull(binaryStr.length - 1)   //从右往左
                if (bitChar == '1') {
                    state = 1
                }
            }
            2 -> {
                val bitChar =
                    binaryStr.getOrNull(binaryStr.length - 2)
                if (bitChar == '1') {
                    state = 1
                }
            }
            3 -> {
                val bitChar =
                    binaryStr.getOrNull(binaryStr.length - 3)
                if (bitChar == '1') {
                    state = 1
                }
            }
            4 -> {
                val bitChar =
                    binaryStr.getOrNull(binaryStr.length - 4)
                if (bitChar == '1') {
                    state = 1
                }
            }
            else -> {

            }
        }
        return state

    }

    override fun onBatteryType(devStatus: DevStatus, data: BatteryInfo) {
        // While the fragment is hidden, updates are dropped and the grids keep their previous
        // contents.
        if (!isVisibleToUser) {
            return
        }

        listConnectState.clear()
        val dev_version = devStatus.dev_version
        if (dev_version != null) {
        }
        // Heartbeat and Bluetooth are always marked 1 here, because receiving this callback
        // implies a live link; the other three stay 0.
        listConnectState.add(StateBean(getString(R.string.heart_beat_state), 1,R.mipmap.icon_hearbeat))
        listConnectState.add(StateBean(getString(R.string.bluetooth), 1, R.mipmap.icon_bluetooth))
        listConnectState.add(StateBean(getString(R.string.wifi), 0, R.mipmap.icon_wifi_state))
        listConnectState.add(StateBean(getString(R.string.four_g), 0,R.mipmap.icon_four_generation))
        listConnectState.add(StateBean(getString(R.string.gps), 0,R.mipmap.icon_gps))
        connectStateAdapter?.notifyDataSetChanged()

        // The rebuilt order differs from lazyInitData: Load comes before battery, and BMS is
        // appended last. If arrow_flag is null, only the BMS entry (or nothing) ends up in the
        // list.
        listHardwareState.clear()
        val arrowFlag = devStatus.arrow_flag
        if (arrowFlag != null) {
            // The bit-to-item mapping is bit 1 for PV input, bit 2 for Load, bit 3 for battery and
            // bit 4 for Grid.
            listHardwareState.add(StateBean(getString(R.string.pv_input), readFlagBit(arrowFlag,1),R.mipmap.icon_pv_input))
            listHardwareState.add(StateBean(getString(R.string.Load), readFlagBit(arrowFlag,2),R.mipmap.icon_load))
            listHardwareState.add(StateBean(getString(R.string.battery), readFlagBit(arrowFlag,3),R.mipmap.icon_battery))
            listHardwareState.add(StateBean(getString(R.string.Grid), readFlagBit(arrowFlag,4),R.mipmap.icon_grid))
            listHardwareState.add(StateBean(getString(R.string.Generator), 0,R.mipmap.icon_generator))
            listHardwareState.add(StateBean(getString(R.string.CT), 0,R.mipmap.icon_ct))
            listHardwareState.add(StateBean(getString(R.string.RS485), 0,R.mipmap.icon_rs485))
            listHardwareState.add(StateBean(getString(R.string.USB), 0,R.mipmap.icon_usb))
            listHardwareState.add(StateBean(getString(R.string.BTS), 0,R.mipmap.icon_bts))
            listHardwareState.add(StateBean(getString(R.string.CAN), 0,R.mipmap.icon_can))
        }
        val devVersion = devStatus.dev_version
        if (devVersion != null) {
            TvDeviceVersion.text = analysisVersion(devVersion)
        }
        val batteryType = data.batt_type
        if (batteryType != null) {
            // BMS is shown as active only when batt_type equals 2; any other value shows 0.
            listHardwareState.add(StateBean(getString(R.string.BMS), if (batteryType == 2) 1 else 0,R.mipmap.icon_bms))
        }
        // A full refresh is used because the list size can change between callbacks.
        hardwareStateAdapter?.notifyDataSetChanged()

    }

    /**
     * The first insert puts a dot after the first digit, and the second insert lands after the
     * next two digits of the dotted string. For example, 1203 becomes "1.203", then "1.20.3",
     * giving "SSE_INT_FW_v1.20.3". The value needs at least three characters, since
     * StringBuilder.insert throws when index 4 is beyond the length.
     */
    private fun analysisVersion(devVersion: Int): String {
        val dottedVersion = StringBuilder(devVersion.toString()).insert(1, ".").insert(4, ".")
        return "SSE_INT_FW_v$dottedVersion"
    }

}
