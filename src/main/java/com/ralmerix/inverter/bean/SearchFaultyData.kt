/*
 * Pairs a faultyTime string with an alarm type that defaults to null.
 */
package com.ralmerix.inverter.bean

data class SearchFaultyData(
    val alarmType: Int? = null,
    val faultyTime: String
)
