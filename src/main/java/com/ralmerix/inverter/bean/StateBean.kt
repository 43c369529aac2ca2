package com.ralmerix.inverter.bean

//状态类
data class StateBean(
    var name: String,
    var value: Int,
    var imageId: Int
)
