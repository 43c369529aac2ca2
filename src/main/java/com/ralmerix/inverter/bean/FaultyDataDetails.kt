/*
 * Carries nullable code, event and solution strings, all mutable.
 */
package com.ralmerix.inverter.bean

data class FaultyDataDetails(var code: String?, var event: String?, var solution: String?)
