package com.ralmerix.inverter.bean

/**
 * 功率数据列表
 */
data class PowerValueArea(
    var valuesList: ArrayList<PowerValues>
)
