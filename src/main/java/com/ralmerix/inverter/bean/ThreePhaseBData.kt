/*
 * Holds the same three nullable Int fields as ThreePhaseAData, but as a separate type, so the two
 * never compare equal.
 */
package com.ralmerix.inverter.bean

data class ThreePhaseBData(
    var switch: Int? = null,
    var output_phase_voltage: Int? = null,
    var parallel_type: Int? = null
)
