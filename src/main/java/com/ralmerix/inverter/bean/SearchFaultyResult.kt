/*
 * Wraps a nullable list of SearchFaultyData entries that defaults to null.
 */
package com.ralmerix.inverter.bean

data class SearchFaultyResult(
    val alarm: List<SearchFaultyData>? = null
)
