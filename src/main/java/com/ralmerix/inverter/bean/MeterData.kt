package com.ralmerix.inverter.bean

/**
 * Both fields default to null, so an absent value stays distinct from zero.
 */
data class MeterData(
        var switch: Int? = null,//断开 开关
        var signal: Int? = null//信号
) {
}
