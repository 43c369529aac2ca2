/*
 * Holds nullable integer status, error, warning and PV1 charger codes, each passed explicitly.
 */
package com.ralmerix.inverter.bean

data class FaultyData(
    var status: Int?,
    var error1: Int?,
    var error2: Int?,
    var error3: Int?,
    var warn1: Int?,
    var warn2: Int?,
    var pv1_charger_error: Int?,
    var pv1_charger_warn: Int?
)
