/*
 * Shows power values for a date range in a list and reloads them through the presenter. initView
 * wires up the back button, which posts switchToFragmentPowerView on EventBus, along with the two
 * date fields and the query button. The end date defaults to today, and the start date comes from
 * DateUtil.getWeekBefore applied to the current time. lazyInitData attaches the adapter and then
 * triggers the first load. Each load goes through mPresenter.getPowerValueInfo, and the presenter
 * answers through onPowerValueInfo and the requestNetwork callbacks, which fill the list and show
 * or hide the loading dialog.
 */
package com.ralmerix.inverter.ui.fragment.electricity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.HistoryDataAdapter
import com.ralmerix.inverter.bean.PowerValueArea
import com.ralmerix.inverter.bean.PowerValues
import com.ralmerix.inverter.bean.switchToFragmentPowerView
import com.ralmerix.inverter.mvp.contract.IFragmentHistoryDataContract
import com.ralmerix.inverter.mvp.model.FragmentHistoryDataModel
import com.ralmerix.inverter.utils.DateUtil
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showDatePicker
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast
import org.greenrobot.eventbus.EventBus

class FragmentHistoryData : IFragmentHistoryDataContract.FragmentHistoryDataView() {
    private lateinit var btnExportData: TextView
    private lateinit var btnQueryData: TextView
    private lateinit var rlHistoryData: RecyclerView

    /**
     * Internal rather than private, so other code in the module can read the chosen dates.
     */
    internal lateinit var editHistoryStartTime:TextView

    internal lateinit var editHistoryEndTime:TextView

    /**
     * Passed to HistoryDataAdapter in initRecycleView and refilled in place by onPowerValueInfo
     * before notifyDataSetChanged, so the adapter keeps working on this same list object.
     */
    private val powerValueList = ArrayList<PowerValues>()
    override fun initInjector(): IFragmentHistoryDataContract.FragmentHistoryDataPresenter {
        return FragmentHistoryDataModel()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // Passes attachToRoot as false because the fragment system adds the returned view itself.
        return inflater!!.inflate(R.layout.fragment_history_data, container, false)
    }

    override fun initView(view: View) {
        view.findViewById<ImageView>(R.id.ll_image_back).apply {
            setOnClickListener {
                EventBus.getDefault().post(switchToFragmentPowerView)
            }
        }

        editHistoryEndTime = view.findViewById(R.id.edit_history_endTime)
        editHistoryStartTime = view.findViewById(R.id.edit_history_startTime)
        btnExportData = view.findViewById(R.id.btn_data_export)
        btnQueryData = view.findViewById(R.id.btn_query_data)
        // Uses the same presenter call as onUserVisible.
        btnQueryData.setOnClickListener { mPresenter.getPowerValueInfo() }
        rlHistoryData = view.findViewById(R.id.rl_history_data)

        editHistoryEndTime.text = DateUtil.getSystemDate(System.currentTimeMillis())
        // getWeekBefore takes the millisecond time as a string, while getSystemDate takes it as a
        // number.
        editHistoryStartTime.text = DateUtil.getWeekBefore(System.currentTimeMillis().toString())
        editHistoryEndTime.setOnClickListener {
            // The picker only changes the displayed text, and no data is reloaded until the query
            // button is pressed.
            showDatePicker(requireContext()) { date ->
                editHistoryEndTime.text = DateUtil.getSystemDate(date)
            }

        }

        editHistoryStartTime.setOnClickListener {
            showDatePicker(requireContext()) { date ->
                editHistoryStartTime.text = DateUtil.getSystemDate(date)
            }
        }
    }

    override fun onPowerValueInfo(data: PowerValueArea) {
        // Clears before adding, so a null valuesList leaves the list empty rather than keeping the
        // previous rows.
        powerValueList.clear()
        data.valuesList?.let {
            powerValueList.addAll(it)
        }
        // Before initRecycleView has run the adapter is null and the notify is skipped, but the
        // data stays in powerValueList and is shown once the adapter is created.
        rlHistoryData.adapter?.notifyDataSetChanged()
    }


    private fun initRecycleView(){
        rlHistoryData.layoutManager = LinearLayoutManager(context)

        // 初始化适配器
        rlHistoryData.adapter = HistoryDataAdapter(powerValueList)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun lazyInitData() {
        // The adapter must be in place before onUserVisible starts the load that fills the list.
        initRecycleView()
        onUserVisible()
    }

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        // An empty success message shows no toast.
        if(msg.isNotEmpty()){
            showToast(context,msg)
        }
    }

    override fun requestNetworkError(msg: String) {
        // An error only hides the dialog, leaving the list as it was and showing no message.
        hideLoadingDialog()
    }

    override fun onUserVisible() {
        // Reloads the data each time the fragment becomes visible.
        mPresenter.getPowerValueInfo()
    }

    override fun onUserInvisible() {

    }
}
