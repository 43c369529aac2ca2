/*
 * Holds a nullable status code, whose meanings are listed below, plus nullable info text.
 */
package com.ralmerix.inverter.bean

data class ShowWifiStatusInfo(
    //目前状态值，0-表示设备在线，1-已连接云端
    //2-正在去连接云端，3-停止连接中，4-wifi的网络配置问题
    // 5-wifi的云端不可达，6-升级状态，7-网络连接中，8-远程命令处理中
    var status: Int? = null,
    var info: String? = null
)
