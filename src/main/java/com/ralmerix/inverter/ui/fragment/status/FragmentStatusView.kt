/*
 * Shows the live state of an inverter: text fields for the solar, battery, grid, inverter and load
 * readings, plus a looping frame animation of the power flow. lazyInitData registers the fragment
 * with HeartbeatManager and StatusViewPowerManager and starts them. onUserVisible and
 * onUserInvisible start and stop the managers, and onDestroyView unregisters the fragment.
 * onBatteryType takes a six-bit field out of arrow_flag, picks a frame list from it and fills the
 * battery SOC line. onPowerValue scales the raw readings and writes them with their units.
 */
package com.ralmerix.inverter.ui.fragment.status

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.BatteryInfo
import com.ralmerix.inverter.bean.DevStatus
import com.ralmerix.inverter.bean.StatusViewInfo
import com.ralmerix.inverter.bean.switchToFragmentPowerView
import com.ralmerix.inverter.manager.HeartbeatManager
import com.ralmerix.inverter.manager.StatusViewPowerManager
import com.ralmerix.inverter.mvp.contract.IFragmentStatusViewContract
import com.ralmerix.inverter.mvp.model.FragmentStatuViewModel
import com.ralmerix.inverter.utils.FrameAnimationController
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast
import org.greenrobot.eventbus.EventBus

/**
 * Acts as a listener for both managers, so all data reaches this fragment through the callbacks
 * below and none through the presenter.
 */
class FragmentStatusView : IFragmentStatusViewContract.FragmentStatusViewView(),
    HeartbeatManager.HeartbeatListener,
    StatusViewPowerManager.PowerValueListener,
    HeartbeatManager.BatteryTypeListener {


    /**
     * All view fields are lateinit and assigned only in initView, so a callback that reaches them
     * before initView throws UninitializedPropertyAccessException.
     */
    private lateinit var tvSolarVolt: TextView
    private lateinit var tvSolarChargerVolt: TextView
    private lateinit var tvSolarPower: TextView
    private lateinit var tvLoadVA: TextView
    private lateinit var tvLoadWatt: TextView
    private lateinit var tvInverterVolt: TextView
    private lateinit var tvInverterCurrent: TextView
    private lateinit var tvGridPower: TextView
    private lateinit var tvGridCurrent: TextView
    private lateinit var tvGridVolt: TextView
    private lateinit var tvBattery: TextView
    private lateinit var ivHistogram: ImageView
    /**
     * Holds text only when the battery type is 2, and is cleared for any other non-null type.
     */
    private lateinit var tvBatterySOC: TextView
    override fun initInjector(): IFragmentStatusViewContract.FragmentStatusViewPresenter {
        return FragmentStatuViewModel()
    }

    override fun createView(
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): View {
        // With attachToRoot false, inflate returns the layout's own root rather than the
        // container. The !! throws if no inflater is passed.
        return inflater!!.inflate(
            R.layout.fragment_status_view,
            container,
            false
        )
    }

    override fun initView(view: View) {

        // Any controller built in frameAnimationController draws into this ImageView, so it must
        // be set before the first onBatteryType call.
        ivAnimation = view.findViewById(R.id.iv_animation)
        ivHistogram = view.findViewById(R.id.iv_histogram)
        tvSolarPower = view.findViewById(R.id.tv_Solar_power)
        tvSolarVolt = view.findViewById(R.id.tv_Solar_volt)
        tvSolarChargerVolt = view.findViewById(R.id.tv_Solar_charger_volt)
        tvLoadVA = view.findViewById(R.id.tv_Load_va)
        tvLoadWatt = view.findViewById(R.id.tv_Load_watt)
        tvInverterVolt = view.findViewById(R.id.tv_inverter_volt)
        tvInverterCurrent = view.findViewById(R.id.tv_inverter_current)
        tvGridPower = view.findViewById(R.id.tv_Grid_power)
        tvGridCurrent = view.findViewById(R.id.tv_Grid_current)
        tvGridVolt = view.findViewById(R.id.tv_Grid_volt)
        tvBattery = view.findViewById(R.id.tv_Battery)
        tvBatterySOC = view.findViewById(R.id.tv_Battery_liSOC)
        // The tap is only posted on the default EventBus; whatever subscribes to
        // switchToFragmentPowerView decides what happens next.
        ivHistogram.setOnClickListener { _ ->
            EventBus.getDefault().post(switchToFragmentPowerView)
        }
    }

    /**
     * Removes the same three listeners that lazyInitData adds; keep the two lists matched when a
     * listener is added or dropped.
     */
    override fun onDestroyView() {
        HeartbeatManager.removeBatteryTypeListener(this)
        HeartbeatManager.removeHeartbeatListener(this)
        StatusViewPowerManager.removePowerValueListener(this)
        super.onDestroyView()
    }

    /**
     * Registers first, then calls onUserVisible so the managers start at once instead of waiting
     * for the next visibility change.
     */
    override fun lazyInitData() {
        HeartbeatManager.addBatteryTypeListener(this)
        HeartbeatManager.addHeartbeatListener(this)
        StatusViewPowerManager.addPowerValueListener(this)
        onUserVisible()
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        // An empty success message gives no toast, only the hidden dialog.
        if (msg.isNotEmpty())
            showToast(context, msg)
    }

    /**
     * The error text is not shown; only the loading dialog is closed.
     */
    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
    }

    override fun onUserVisible() {
        HeartbeatManager.start()
        StatusViewPowerManager.start()
    }

    /**
     * The managers stop here, but the listeners stay registered until onDestroyView.
     */
    override fun onUserInvisible() {
        HeartbeatManager.stop()
        StatusViewPowerManager.stop()
        // animController exists only after the first onBatteryType call with a non-null
        // arrow_flag. Before that, touching it throws UninitializedPropertyAccessException, which
        // is caught and printed here.
        try {
            animController.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Single-frame list used for any flow value that no branch in onBatteryType matches.
     */
    private val noConnection = listOf(
        R.mipmap.no_connect
    )

    /**
     * Each seven-entry flow list repeats its first frame as its last, so every cycle ends on the
     * frame the next cycle starts with.
     */
    private val pvToInverToLoadToBatt = listOf(
        R.mipmap.pv_inver_l_b1,
        R.mipmap.pv_inver_l_b2,
        R.mipmap.pv_inver_l_b3,
        R.mipmap.pv_inver_l_b4,
        R.mipmap.pv_inver_l_b5,
        R.mipmap.pv_inver_l_b6,
        R.mipmap.pv_inver_l_b1,
    )
    private val pvGridToInverToLoadToBatt = listOf(
        R.mipmap.pvgrid_inver_l_b1,
        R.mipmap.pvgrid_inver_l_b2,
        R.mipmap.pvgrid_inver_l_b3,
        R.mipmap.pvgrid_inver_l_b4,
        R.mipmap.pvgrid_inver_l_b5,
        R.mipmap.pvgrid_inver_l_b6,
        R.mipmap.pvgrid_inver_l_b1,
    )

    private val pvBattToInverToLoad = listOf(
        R.mipmap.pvb_inver_l1,
        R.mipmap.pvb_inver_l2,
        R.mipmap.pvb_inver_l3,
        R.mipmap.pvb_inver_l4,
        R.mipmap.pvb_inver_l5,
        R.mipmap.pvb_inver_l6,
        R.mipmap.pvb_inver_l1,
    )

    private val pvToInverToLoad = listOf(
        R.mipmap.pv_inver_l1,
        R.mipmap.pv_inver_l2,
        R.mipmap.pv_inver_l3,
        R.mipmap.pv_inver_l4,
        R.mipmap.pv_inver_l5,
        R.mipmap.pv_inver_l6,
        R.mipmap.pv_inver_l1,
    )

    private val pvToInverToBatt = listOf(
        R.mipmap.pv_inver_b1,
        R.mipmap.pv_inver_b2,
        R.mipmap.pv_inver_b3,
        R.mipmap.pv_inver_b4,
        R.mipmap.pv_inver_b5,
        R.mipmap.pv_inver_b6,
        R.mipmap.pv_inver_b1,
    )

    private val battToInverToLoad = listOf(
        R.mipmap.b_inver_l1,
        R.mipmap.b_inver_l2,
        R.mipmap.b_inver_l3,
        R.mipmap.b_inver_l4,
        R.mipmap.b_inver_l5,
        R.mipmap.b_inver_l6,
        R.mipmap.b_inver_l1,
    )

    private val gridToInverToLoadToBatt = listOf(
        R.mipmap.gr_inver_l_b1,
        R.mipmap.gr_inver_l_b2,
        R.mipmap.gr_inver_l_b3,
        R.mipmap.gr_inver_l_b4,
        R.mipmap.gr_inver_l_b5,
        R.mipmap.gr_inver_l_b6,
        R.mipmap.gr_inver_l_b1,
    )
    private val gridToInverToLoad = listOf(
        R.mipmap.gr_inver_l1,
        R.mipmap.gr_inver_l2,
        R.mipmap.gr_inver_l3,
        R.mipmap.gr_inver_l4,
        R.mipmap.gr_inver_l5,
        R.mipmap.gr_inver_l6,
        R.mipmap.gr_inver_l1
    )
    private val gridToInverToBatt = listOf(
        R.mipmap.gr_inver_b1,
        R.mipmap.gr_inver_b2,
        R.mipmap.gr_inver_b3,
        R.mipmap.gr_inver_b4,
        R.mipmap.gr_inver_b5,
        R.mipmap.gr_inver_b6,
        R.mipmap.gr_inver_b1
    )

    private lateinit var ivAnimation: ImageView
    private lateinit var animController: FrameAnimationController


    /**
     * Starts at 0. That value is never passed in, because the branch keys are non-zero and the
     * fallback uses 1. So the first call always builds a controller, and resume is never reached
     * while animController is uninitialized.
     */
    private var currentAnimationValue = 0
    /**
     * A new flag value stops the running controller and builds one for the new frame list. If the
     * flag value is the same as the last one, the running controller resumes instead of
     * restarting, so a repeated heartbeat does not jump back to the first frame.
     */
    private fun frameAnimationController(animationResources: List<Int>, animationValue: Int) {
        // The value is compared before it is updated at the second check, so both checks see the
        // old value and a change leads to a build plus start.
        if (currentAnimationValue != animationValue) {
            if (::animController.isInitialized) animController.stop()
            animController = FrameAnimationController(ivAnimation, animationResources, 300)
                .apply {
                    configure {
                        // The animation runs until it is stopped here or paused in
                        // onUserInvisible.
                        loopCount = ValueAnimator.INFINITE
                        interpolator = LinearInterpolator()
                        onStart = {
                        }
                        onEnd = {
                        }
                    }
                }
        }
        if (currentAnimationValue == animationValue) {
            animController.resume()
        } else {
            currentAnimationValue = animationValue
            animController.start()
        }

    }

    /**
     * 十进制转16位二进制，截取其中第6到11位（共6位）并转回十进制
     * @param decimal 十进制数字
     * @return 截取位对应的十进制值
     */
    private fun extractFlowBits(decimal: Int): Int {
        // 将十进制数字转换为二进制字符串
        val binaryString = Integer.toBinaryString(decimal)
        // 确保生成至少16位的二进制字符串，不足的在左边补零
        val formatBinaryString = String.format("%16s", binaryString).replace(' ', '0')
        // For inputs from 0 to 0xFFFF, string indices 6–11 are bits 9 down to 4, the same as
        // (decimal shr 4) and 0x3F. For example, 80 pads to 0000000001010000, the slice is 000101
        // and the result is 5. Longer binary strings, from larger or negative ints, move the slice
        // off those bits.
        return formatBinaryString.substring(6, 12).toInt(2)
    }

    override fun onHeartbeat(data: DevStatus) {
    }

    override fun onBatteryType(
        devStatus: DevStatus,
        data: BatteryInfo
    ) {
        // A null arrow_flag leaves the current animation as it is and goes straight to the battery
        // line.
        val arrowFlag = devStatus.arrow_flag
        if (arrowFlag != null) {
            val decimalBinary = extractFlowBits(arrowFlag)
            // Each branch passes the decoded value as the key. The same value on the next call
            // resumes the running frames, and a different one restarts them.
            when (decimalBinary) {
                0b000101 -> {//pv->逆变->电池
                    frameAnimationController(pvToInverToBatt, decimalBinary)
                }

                0b001111, 0b000011 -> {//pv->逆变->负载
                    frameAnimationController(pvToInverToLoad, decimalBinary)
                }

                0b000111 -> {//pv->逆变->负载、电池
                    frameAnimationController(pvToInverToLoadToBatt, decimalBinary)
                }

                0b001010 -> {//电池->逆变->负载
                    frameAnimationController(battToInverToLoad, decimalBinary)
                }

                0b001011 -> {//pv、电池->逆变->负载
                    frameAnimationController(pvBattToInverToLoad, decimalBinary)
                }

                0b100100 -> {//电网->逆变->电池
                    frameAnimationController(gridToInverToBatt, decimalBinary)
                }

                0b100110 -> {//电网->逆变->负载、电池
                    frameAnimationController(gridToInverToLoadToBatt, decimalBinary)
                }

                0b100111 -> {//pv、电网->逆变->负载、电池
                    frameAnimationController(pvGridToInverToLoadToBatt, decimalBinary)
                }

                0b100010 -> {//电网->逆变->负载
                    frameAnimationController(gridToInverToLoad, decimalBinary)
                }

                // Uses the same frames as 0b100010 but with its own key, so switching between
                // these two values restarts the same list from its first frame.
                0b101110 -> {
                    frameAnimationController(gridToInverToLoad, decimalBinary)
                }
                //其他状态显示未连接
                else -> {
                    // Every unmatched value shares key 1, so a run of different unmatched values
                    // keeps one no-connection controller and only resumes it.
                    frameAnimationController(noConnection, 1)
                }
            }
        }
        // A null batt_type leaves the SOC line unchanged. Type 2 shows bms_soc_val with a percent
        // sign, and any other type empties it.
        val batt_type = data.batt_type
        if (batt_type != null) {
            if (batt_type == 2) {
                tvBatterySOC.text =
                    requireActivity().getString(R.string.state_view_batt_soc) + " " + data.bms_soc_val + " %"
            } else {
                tvBatterySOC.text = ""
            }

        }

    }
    /**
     * Each field is handled on its own: a null field keeps its last text. Voltages and currents
     * arrive in tenths and are divided by 10f, so a grid_volt of 2305 is shown as 230.5 V. The
     * power fields pv1_charger_pwr, sload, pgrid and pload are shown without scaling.
     */
    override fun onPowerValue(data: StatusViewInfo) {

        data.pv1_volt?.apply {
            val volt = this / 10f
            tvSolarVolt.text = "${requireActivity().getString(R.string.state_view_pv_volt)} $volt V"
        }
        data.pv1_charger_cur?.apply {
            val cur = this / 10f
            tvSolarChargerVolt.text =
                "${requireActivity().getString(R.string.state_view_pv_charger_cur)} $cur A"
        }
        data.pv1_charger_pwr?.apply {
            tvSolarPower.text =
                "${requireActivity().getString(R.string.state_view_pv_charger_p)} $this W"
        }
        data.inverter_volt?.apply {
            val volt = this / 10f
            tvInverterVolt.text = "${requireActivity().getString(R.string.state_view_invert_volt)} $volt V"
        }
        data.inverter_cur?.apply {
            val cur = this / 10f
            tvInverterCurrent.text =
                "${requireActivity().getString(R.string.state_view_invert_cur)} $cur A"
        }
        data.batt_volt?.apply {
            val volt = this / 10f
            tvBattery.text = "${requireActivity().getString(R.string.state_view_batt_volt)} $volt V"
        }
        data.grid_volt?.apply {
            val volt = this / 10f
            tvGridVolt.text = "${requireActivity().getString(R.string.state_view_grid_volt)} $volt V"
        }
        data.grid_cur?.apply {
            val cur = this / 10f
            tvGridCurrent.text =
                "${requireActivity().getString(R.string.state_view_grid_cur)} $cur A"
        }
        data.sload?.apply {
            tvLoadVA.text = "${requireActivity().getString(R.string.state_view_sload)} $this VA"
        }
        data.pgrid?.apply {
            // A pgrid above 0x7FFF is a negative 16-bit two's-complement value, shown as minus its
            // magnitude (65416 as -120). Up to 0x7FFF it is shown as it is.
            if (this > 0x7FFF) {
                // The helper returns the magnitude, which is (65536 − value) within 16 bits, so
                // the minus sign is added in the string.
                tvGridPower.text =
                    "${requireActivity().getString(R.string.state_view_grid_p)} -${decimalToBitToGridPower(this)} W"
            } else {
                tvGridPower.text =
                    "${requireActivity().getString(R.string.state_view_grid_p)} ${this} W"
            }
        }
        // pload has no sign handling, unlike pgrid, and any value is written as it is.
        data.pload?.apply {
            tvLoadWatt.text = "${requireActivity().getString(R.string.state_view_pload)} $this W"
        }
    }
    //解析gridpower：16位补码取负
    private fun decimalToBitToGridPower(decimal: Int): Int {
        // 1. 取反
        val notValue = decimal.inv() // 直接对原始值使用 inv() 取反

        // 2. 限制到16位加一，结果再限制到16位
        return (notValue and 0xFFFF).inc() and 0xFFFF
    }
}
