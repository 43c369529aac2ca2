package com.ralmerix.inverter.bean

/**
 * Every field is nullable, yet status alone defaults to null while readings default to 0, so an
 * unset status differs from a zero reading.
 */
data class PVInputInfo(
    var status: Int? = null,        // 状态
    var pv1_volt: Int? = 0,             // pv1输入电压
    var pv1_charger_cur: Int? = 0,      // 电池充电电流
    var pv1_charger_pwr: Int? = 0,      // 电池充电功率
    var pv1_radiator_temp: Int? = 0,    // 内部温度
    var solaruse_aim: Int? = 0,         // 太阳能使用方向
    var pv2_volt: Int? = 0,             // pv2输入电压
    var pv2_charger_cur: Int? = 0,      // pv2 电池充电电流
    var pv2_charger_pwr: Int? = 0,      // pv2 电池充电功率
    var pv2_ext_temp: Int? = 0          // 外部温度
)
