/*
 * Shows photovoltaic, load and grid values as bars on three pages of a MovableLineView, with a
 * RulerAxisView labelling each page with its day. onUserVisible ticks all three checkboxes and
 * asks the presenter for data, which arrives in onPowerValueInfo. That method stores the values
 * per page, scales them to the measured view height, and grows the bars in eleven steps on the
 * coroutine scope. The checkbox listeners read the same stored values and the same ratio to redraw
 * or zero one series, so they show whatever the last data load left.
 */
package com.ralmerix.inverter.ui.fragment.electricity

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.PowerValueArea
import com.ralmerix.inverter.bean.StatusViewInfo
import com.ralmerix.inverter.bean.switchToFragmentData
import com.ralmerix.inverter.bean.switchToFragmentStatus
import com.ralmerix.inverter.manager.StatusViewPowerManager
import com.ralmerix.inverter.mvp.contract.IFragmentPowerViewContract
import com.ralmerix.inverter.mvp.model.FragmentPowerViewModel
import com.ralmerix.inverter.ui.widget.MovableLineView
import com.ralmerix.inverter.ui.widget.RulerAxisView
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class FragmentPowerView : IFragmentPowerViewContract.FragmentPowerViewView(),
    StatusViewPowerManager.PowerValueListener {
    /**
     * onDestroyView cancels the animation running in this scope; the scope itself stays usable.
     */
    var scope = CoroutineScope(Dispatchers.IO)
    private lateinit var llHistoryData: LinearLayout
    private lateinit var llBack: LinearLayout
    private lateinit var rulerAxis: RulerAxisView
    // l1 , l2 , l3 各个刻度的最大值
    private var mPvMaxValueArr: Array<Float> = arrayOf(0f, 0f, 0f)
    private var mLoadMaxValueArr: Array<Float> = arrayOf(0f, 0f, 0f)
    private var mGridMaxValueArr: Array<Float> = arrayOf(0f, 0f, 0f)
    /**
     * Day label for each page, passed to rulerAxis in page order.
     */
    private var mSetDaysArr: Array<String> = arrayOf("", "", "")

    private lateinit var lineView: MovableLineView
    private lateinit var cb_power_view_pv: CheckBox
    private lateinit var cb_power_view_load: CheckBox
    private lateinit var cb_power_view_grid: CheckBox


    /**view可以绘制的高度*/
    private var customViewHeight = 0f
    /**
     * Scale factor applied to every bar height; 1 means values are drawn unscaled. It is also
     * reused by the checkbox listeners, so re-ticking a box draws at the ratio of the last data
     * load.
     */
    private var viewHeightRatio = 1f

    /**
     * The presenter created here is the one onUserVisible asks for power values.
     */
    override fun initInjector(): IFragmentPowerViewContract.FragmentPowerViewPresenter {
        return FragmentPowerViewModel()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // The !! makes a null inflater throw instead of returning a view.
        return inflater!!.inflate(R.layout.fragment_power_view, container, false)
    }

    override fun initView(view: View) {
        llHistoryData = view.findViewById(R.id.ll_history_data)
        llBack = view.findViewById(R.id.ll_back)
        rulerAxis = view.findViewById(R.id.rulerAxis)
        lineView = view.findViewById(R.id.lineView)
        cb_power_view_pv = view.findViewById(R.id.cb_power_view_pv)
        cb_power_view_load = view.findViewById(R.id.cb_power_view_load)
        cb_power_view_grid = view.findViewById(R.id.cb_power_view_grid)

        // Runs after layout, so the height is measured by then; onPowerValueInfo compares values
        // against it when it computes the scale.
        lineView.post {
            customViewHeight = lineView.height.toFloat()
        }

        // 历史数据
        llHistoryData.setOnClickListener {
            EventBus.getDefault().post(switchToFragmentData)
        }
        // 返回按钮
        llBack.setOnClickListener {
            EventBus.getDefault().post(switchToFragmentStatus)
        }
        // Each listener clears its series and then re-adds one height per page. Ticked re-adds the
        // stored values at once, without animation. Unticked adds zero heights with ratio 1, which
        // hides that series while the other two stay.
        cb_power_view_pv.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                lineView.setPVListClear()
                lineView.setPVHeights(mPvMaxValueArr[0], viewHeightRatio, 1) // 第一页
                lineView.setPVHeights(mPvMaxValueArr[1], viewHeightRatio, 2) // 第二页
                lineView.setPVHeights(mPvMaxValueArr[2], viewHeightRatio, 3) // 第三页
            } else {
                lineView.setPVListClear()
                lineView.setPVHeights(0f, 1f, 1) // 第一页
                lineView.setPVHeights(0f, 1f, 2) // 第二页
                lineView.setPVHeights(0f, 1f, 3) // 第三页
            }
        }
        cb_power_view_load.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                lineView.setLoadListClear()
                lineView.setLoadHeights(mLoadMaxValueArr[0], viewHeightRatio, 1) // 第一页
                lineView.setLoadHeights(mLoadMaxValueArr[1], viewHeightRatio, 2) // 第二页
                lineView.setLoadHeights(mLoadMaxValueArr[2], viewHeightRatio, 3) // 第三页
            } else {
                lineView.setLoadListClear()
                lineView.setLoadHeights(0f, 1f, 1) // 第一页
                lineView.setLoadHeights(0f, 1f, 2) // 第二页
                lineView.setLoadHeights(0f, 1f, 3) // 第三页
            }
        }
        cb_power_view_grid.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                lineView.setGridListClear()
                lineView.setGridHeights(mGridMaxValueArr[0], viewHeightRatio, 1) // 第一页
                lineView.setGridHeights(mGridMaxValueArr[1], viewHeightRatio, 2) // 第二页
                lineView.setGridHeights(mGridMaxValueArr[2], viewHeightRatio, 3) // 第三页
            } else {
                lineView.setGridListClear()
                lineView.setGridHeights(0f, 1f, 1) // 第一页
                lineView.setGridHeights(0f, 1f, 2) // 第二页
                lineView.setGridHeights(0f, 1f, 3) // 第三页
            }
        }
    }

    /**
     * Only indexes present in valuesList are overwritten; pages the list does not reach keep their
     * earlier values.
     */
    override fun onPowerValueInfo(data: PowerValueArea) {
        data.valuesList?.let {
            it.forEachIndexed { index, powerValuesData ->
                mPvMaxValueArr[index] = powerValuesData.pvCapacity
                mLoadMaxValueArr[index] = powerValuesData.loadElectricity
                mGridMaxValueArr[index] = powerValuesData.gridConsumption
                mSetDaysArr[index] = powerValuesData.dataTime
            }
            // Labels are set from the stored array after the loop, so they reflect both new and
            // earlier entries.
            rulerAxis.setDays(mSetDaysArr[0], mSetDaysArr[1], mSetDaysArr[2])
            // The largest value across all three series and pages decides the single scale, so
            // series stay comparable to each other.
            val maxValue = Math.max(
                mPvMaxValueArr.maxOrNull() ?: Float.MIN_VALUE,
                Math.max(
                    mLoadMaxValueArr.maxOrNull() ?: Float.MIN_VALUE,
                    mGridMaxValueArr.maxOrNull() ?: Float.MIN_VALUE
                )
            )
            // Scale only when the tallest series exceeds the drawable height. Example: height 600
            // and max 2000 gives 0.3, so bars draw at 30% of their value.
            viewHeightRatio = if (maxValue > customViewHeight) {
                customViewHeight / maxValue // 计算比例
            } else {
                1f
            }
            // The sleeps run on the IO dispatcher; each step's setters run on the main thread, where
            // onDraw reads the lists they append to.
            scope.launch {
                // Step index runs from 0 to 10, so each bar is max divided by 10 times index.
                // Example: a stored 500 is drawn at 0, 50, ..., 500, and step 10 reaches the full
                // value. With a 50 ms pause per step, the growth takes about 550 ms.
                repeat(11) {
                    SystemClock.sleep(50L)
                    val index = it
                    withContext(Dispatchers.Main) {
                        lineView.setPVHeights(mPvMaxValueArr[0] / 10f * index, viewHeightRatio, 1) // 第一页
                        lineView.setPVHeights(mPvMaxValueArr[1] / 10f * index, viewHeightRatio, 2) // 第二页
                        lineView.setPVHeights(mPvMaxValueArr[2] / 10f * index, viewHeightRatio, 3) // 第三页
                        lineView.setLoadHeights(mLoadMaxValueArr[0] / 10f * index, viewHeightRatio, 1) // 第一页
                        lineView.setLoadHeights(mLoadMaxValueArr[1] / 10f * index, viewHeightRatio, 2) // 第二页
                        lineView.setLoadHeights(mLoadMaxValueArr[2] / 10f * index, viewHeightRatio, 3) // 第三页
                        lineView.setGridHeights(mGridMaxValueArr[0] / 10f * index, viewHeightRatio, 1) // 第一页
                        lineView.setGridHeights(mGridMaxValueArr[1] / 10f * index, viewHeightRatio, 2) // 第二页
                        lineView.setGridHeights(mGridMaxValueArr[2] / 10f * index, viewHeightRatio, 3) // 第三页
                    }
                }
            }

        }
    }

    /**
     * Cancelling the children stops pending animation steps from calling lineView after its view
     * is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scope.coroutineContext.cancelChildren()
    }

    /**
     * First display goes through the same path as later reappearances.
     */
    override fun lazyInitData() {
        // 这个对应用户可见时获取数据
        onUserVisible()
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        // An empty success message shows no toast.
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    /**
     * Errors only dismiss the loading dialog; the message is not shown.
     */
    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
    }
    /**
     * A CheckBox calls its listener only when its state changes. So a box that was unticked
     * redraws from the old stored values before the new request returns.
     */
    override fun onUserVisible() {
        // 默认三种数据都显示
        cb_power_view_pv.isChecked = true
        cb_power_view_load.isChecked = true
        cb_power_view_grid.isChecked = true

        // 进入页面获取第一手数据
        mPresenter.getPowerValueInfo()
    }

    /**
     * Clearing all three lists means bars start empty when the page is shown again and the
     * animation replays.
     */
    override fun onUserInvisible() {
        lineView.setPVListClear()
        lineView.setLoadListClear()
        lineView.setGridListClear()
    }

    override fun onPowerValue(data: StatusViewInfo) {
        // 暂时没有启用这个方法
    }
}
