package com.ralmerix.inverter.bean

/**
 * Query filter where every field defaults to null, so one instance can set only the criteria it
 * needs; storageType and alarmType codes follow the comments below.
 */
data class SearchFaultyParams(
    // 设备 ID 列表
    var id: List<Int>? = null,
    // 存储类型：0-实时，1-整点，2-天
    var storageType: Int? = null,
    // 告警类型：0-设备报警，1-电池报警，2-外围设备报警
    var alarmType: Int? = null,
    // 故障开始时间
    var startTime: String? = null,
    // 故障结束时间
    var endTime: String? = null,
    // 外设类型：0-电池，1-存储器
    var peripheralType: Int? = null
)
