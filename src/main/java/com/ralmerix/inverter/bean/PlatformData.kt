package com.ralmerix.inverter.bean

/**
 * @describe 平台数据
 */
data class PlatformData(
    var host: String? = null,   // 平台地址
    var status: String? = null, // 连接状态
)
