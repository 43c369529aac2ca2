/*
 * Shows one history row per PowerValues entry: its time and its PV, load and grid values.
 */
package com.ralmerix.inverter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.PowerValues

class HistoryDataAdapter(
    data: MutableList<PowerValues>
) : BaseQuickAdapter<PowerValues, BaseViewHolder>(
    R.layout.item_history_data_list, data) {

    override fun convert(helper: BaseViewHolder?, item: PowerValues) {
        helper?.setText(R.id.tv_history_time, item.dataTime)
        // The template turns each value into text, so setText gets a CharSequence whatever the
        // field's type.
        helper?.setText(R.id.tv_history_pv, "${item.pvCapacity}")
        helper?.setText(R.id.tv_history_load, "${item.loadElectricity}")
        helper?.setText(R.id.tv_history_grid, "${item.gridConsumption}")

    }

}
