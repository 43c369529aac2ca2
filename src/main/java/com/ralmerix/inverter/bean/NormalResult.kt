/*
 * Carries a status code, message, untyped nullable payload, and a mutable remaining lock time.
 */
package com.ralmerix.inverter.bean

data class NormalResult(
    val status: Int,
    val msg: String,
    val data: Any?,
    var remain_lock_time: Int
) {
}
