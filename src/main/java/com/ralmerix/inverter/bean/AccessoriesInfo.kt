/*
 * Holds optional data for CT, generator, meter, dongle and EV charger, each null by default.
 */
package com.ralmerix.inverter.bean

data class AccessoriesInfo(
    var ctData: CTData? = null,
    var generatorData: GeneratorData? = null,
    var meterData: MeterData? = null,
    var dongleData: DongleData? = null,
    var evChargeData: EvChargeData? = null
)
