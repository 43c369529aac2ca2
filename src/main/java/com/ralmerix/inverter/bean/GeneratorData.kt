/*
 * Holds switch and signal values; both default to null, allowing GeneratorData().
 */
package com.ralmerix.inverter.bean

data class GeneratorData(var switch: Int? = null, var signal: Int? = null)
