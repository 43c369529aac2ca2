/*
 * Holds three nullable Int settings: switch, output phase voltage and parallel type, all null
 * until set.
 */
package com.ralmerix.inverter.bean

data class ThreePhaseAData(
    var switch: Int? = null,
    var output_phase_voltage: Int? = null,
    var parallel_type: Int? =null
)
