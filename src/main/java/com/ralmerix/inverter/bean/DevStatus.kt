/*
 * Carries one nullable Int for each of the overall status, version and many link or power
 * channels, with every field defaulting to null.
 */
package com.ralmerix.inverter.bean

/**
 * Because every var has a default, it can be built with no arguments and its fields filled in
 * later.
 */
data class DevStatus(
    var status: Int? = null,
    var arrow_flag: Int? = null,
    var dev_version: Int? = null,
    var bluetooth: Int? = null,
    var wifi: Int? = null,
    var fourG: Int? = null,
    var gps: Int? = null,
    var pvInput: Int? = null,
    var battery: Int? = null,
    var grid: Int? = null,
    var load: Int? = null,
    var generator: Int? = null,
    var ct: Int? = null,
    var rs485: Int? = null,
    var usb: Int? = null,
    var bms: Int? = null,
    var bts: Int? = null,
    var can: Int? = null,
    var platform: Int? = null,
    var slavePlatform: Int? = null,
)
