/*
 * Pairs two nullable integers, switch and signal, both null until set.
 */
package com.ralmerix.inverter.bean

data class CTData(
    var switch:Int? = null,
    var signal:Int? = null
)
