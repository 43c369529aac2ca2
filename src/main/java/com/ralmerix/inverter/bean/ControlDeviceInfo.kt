/*
 * Bundles a nullable control type code with an optional PayloadInfo payload.
 */
package com.ralmerix.inverter.bean

data class ControlDeviceInfo(
    var controlType:Int? = null,
    var payload:PayloadInfo? = null
)
