/*
 * Holds nullable grid status, output voltage, frequency, protection, charger-current and type
 * settings, each defaulting to null.
 */
package com.ralmerix.inverter.bean

data class GridInfo(
    var status: Int? = null,
    var inverter_output_volt_set: Int? = null,
    var inverter_output_freq_set: Int? = null,
    var grid_protect_standard: Int? = null,
    var grid_max_charger_cur_Set: Int? = null,
    var grid_type: Int? = null
)
