/*
 * Gathers app-wide values: shared date formatters, string keys for switching fragments, a fixed
 * host, port and timeout for socket use, and mutable global flags.
 */
package com.ralmerix.inverter.bean

import java.text.SimpleDateFormat

const val versionName = "AD01T00B01"
@JvmField val monthDayTimeFormat = SimpleDateFormat("MM-dd HH:mm:ss")
@JvmField val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
@JvmField val timeFormat = SimpleDateFormat("HH:mm:ss")
@JvmField val compactDateFormat = SimpleDateFormat("yyyyMMdd")
@JvmField val compactDateMinuteFormat = SimpleDateFormat("yyyyMMddHHmm")
const val switchToFragmentStatus = "switchToFragmentStatus"
const val switchToFragmentData = "switchToFragmentData"
const val switchToFragmentPowerView = "switchToFragmentPowerView"
const val connectWifiName = "connectWifiName"
const val hostname = "192.168.4.1"
const val port = 8080
const val socketTimeout = 3000
/**
 * These three are mutable top-level vars that start false, so any reader sees whatever value was
 * last assigned anywhere.
 */
@JvmField var isTriPhaseDevice = false
@JvmField var blnToFragmentData = false
@JvmField var blnToFragmentPowerview = false
