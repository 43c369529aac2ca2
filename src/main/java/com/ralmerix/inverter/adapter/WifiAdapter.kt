/*
 * Lists Wi-Fi scan results, and each row shows only that result's SSID.
 */
package com.ralmerix.inverter.adapter

import android.net.wifi.ScanResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmerix.inverter.R

class WifiAdapter(data: List<ScanResult>?) :
    BaseQuickAdapter<ScanResult, BaseViewHolder>(R.layout.item_wifi_list,data) {

    override fun convert(helper: BaseViewHolder?, item: ScanResult?) {
        helper?.setText(R.id.tvInfo, item?.SSID)
    }
}
