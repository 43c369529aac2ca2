/*
 * Holds battery readings and settings as nullable integers; each defaults to null, so an instance
 * can be built with only some fields known.
 */
package com.ralmerix.inverter.bean

/**
 * Being a data class, it compares, hashes, copies and prints by all fifteen fields.
 */
data class BatteryInfo(
    var status:Int? = null,
    var bms_soc_val:Int? = null,
    var absorption_volt:Int? = null,
    var batt_type:Int? = null,
    var batt_stop_discharge_volt:Int? = null,
    var batt_stop_charge_volt:Int? = null,
    var batt_low_volt:Int? = null,
    var max_combine_charger_cur:Int? = null,
    var batt_charge_src_priority:Int? = null,
    var low_dc_cutoff_soc:Int? = null,
    var batt_stop_discharge_soc:Int? = null,
    var batt_stop_charge_soc:Int? = null,
    var lithium_batt_protocol:Int? = null,
    var batt_volt:Int? = null,
    var batt_volt_grade:Int? = null
)
