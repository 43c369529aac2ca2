/*
 * Holds device details as nullable properties: a version string, one Int per component or link
 * such as Wi-Fi, battery or RS485, and a closing code, status and message.
 */
package com.ralmerix.inverter.bean

/**
 * Every property defaults to null, so an empty instance can be built and filled in later, and
 * equality compares all 21 properties.
 */
data class SystemInfo (
    var deviceVer: String? = null,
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
    var code: Int? = null,
    var status: Int? = null,
    var msg: String? = null
)
