/*
 * Holds six optional integer status and mode values, each null until it is assigned.
 */
package com.ralmerix.inverter.bean

data class WorkInfo(var status: Int? = null, var energy_use_mode: Int? = null, var self_user_switch: Int? = null,
                    var selling_priority_switch: Int? = null, var back_up_switch: Int? = null, var off_grid_switch: Int? = null)
