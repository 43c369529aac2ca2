/*
 * Wraps one nullable Int value, which stays null unless set.
 */
package com.ralmerix.inverter.bean

/**
 * As a data class, equality and hashing use only value.
 */
data class PayloadInfo(
    var value: Int? = null
)
