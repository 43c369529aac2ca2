/*
 * Holds nullable integer values for camera, io and gps, each defaulting to null.
 */
package com.ralmerix.inverter.bean

data class StatusData(
    var camera: Int? = null,
    var io: Int? = null,
    var gps: Int? = null
)
