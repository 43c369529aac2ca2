/*
 * Holds a string together with mutable x and y float coordinates.
 */
package com.ralmerix.inverter.bean

data class PowerValuesText(
    var strHeight: String,
    var x: Float, var y: Float
)
