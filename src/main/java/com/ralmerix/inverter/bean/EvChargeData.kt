/*
 * Has the same two nullable Int fields as DongleData, switch and signal, both defaulting to null.
 */
package com.ralmerix.inverter.bean

data class EvChargeData(
    var `switch`: Int? = null,
    var signal: Int? = null,
)
