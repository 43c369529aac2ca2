/*
 * Holds three nullable integer settings: switch, output phase voltage and parallel type.
 */
package com.ralmerix.inverter.bean

data class SignalPhaseParallelData(
    var switch: Int? = null,
    var output_phase_voltage: Int? = null,   //输出电压相位
    var parallel_type: Int? = null // 0-无并联,1-单相并联,2-三相并联

)
