/*
 * Pairs two nullable Int values, switch and signal, both defaulting to null.
 */
package com.ralmerix.inverter.bean

data class DongleData(
    var `switch`: Int? = null,
    var signal: Int? = null,
)
