package com.ralmerix.inverter.bean

/**
 * Every field is nullable with a null default, so a missing key leaves null; tv_max_load_power
 * alone is a String, so compare it as text, not as a number.
 */
data class LoadOutputInfo(
        var status: Int? = null,//负载充电开关状态
        var support_max_load_pwr_limit: Int? = null,//是否支持负载最大功率限制
        var sys_setting: Int? = null,//并机主机设置（0：LOGO-SX V2.0  LM2500H V2.0 1：LM5000/LM8000）
        var bms_ctrl_method: Int? = null,//负载控制方法(0:电压 1:SOC soc未上报)
        var cut_second_load_make_vol: Int? = null,//断开第二路负载到接通的电压范围
        var cut_second_load_make_soc: Int? = null,//断开第二路负载到接通的SOC范围
        var inveter_volt: Int? = null,//电池电压
        var load_cur: Int? = null,//负载电流
        var pload: Int? = null,//负载功率
        var tv_max_load_power: String? = null//最大负载功率
) {
}
