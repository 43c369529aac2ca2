/*
 * Holds three nullable values, status, code and pwd, each defaulting to null.
 */
package com.ralmerix.inverter.bean

data class DemoCodeInfo(
    var status: Int? = null,
    var code: String? = null,
    var pwd: String? = null,
)
