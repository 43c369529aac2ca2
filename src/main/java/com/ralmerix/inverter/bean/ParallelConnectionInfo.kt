package com.ralmerix.inverter.bean

/**
 * @describe 并机数据
 */
data class ParallelConnectionInfo(
    var signalPhaseParallelData: SignalPhaseParallelData? = null,
    var threePhaseAData: ThreePhaseAData? = null,
    var threePhaseBData: ThreePhaseBData? = null,
    var threePhaseCData: ThreePhaseCData? = null,
)
