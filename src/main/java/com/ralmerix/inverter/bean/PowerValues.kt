package com.ralmerix.inverter.bean

/**
 * 单个时间点的功率数据
 */
data class PowerValues(
    var dataTime: String,
    var pvCapacity: Float,
    var loadElectricity: Float,
    var gridConsumption: Float,
)
