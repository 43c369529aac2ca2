/*
 * Holds a faultyDate string and a mutable showAlarm flag, both required.
 */
package com.ralmerix.inverter.bean

data class ShowFaultyRecordType(
    var faultyDate: String,
    var showAlarm: Boolean
)
