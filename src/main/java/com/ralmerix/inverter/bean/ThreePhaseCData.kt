/*
 * Holds three optional integer settings, each null until assigned.
 */
package com.ralmerix.inverter.bean

data class ThreePhaseCData(
        var switch: Int? = null,
        var output_phase_voltage: Int? = null,
        var parallel_type: Int? = null
)
