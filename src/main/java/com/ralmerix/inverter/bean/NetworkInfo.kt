/*
 * Holds a Wi-Fi network name and password; either may be null.
 */
package com.ralmerix.inverter.bean

data class NetworkInfo(
    var wifi_name: String? = null,
    var wifi_pwd: String? = null
) {
}
