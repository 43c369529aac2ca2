/*
 * Holds one snapshot of inverter readings as mutable nullable integers; each defaults to null, so
 * any reading can be left unset.
 */
package com.ralmerix.inverter.bean

data class StatusViewInfo(
  var status: Int? = null,
  var pv1_volt: Int? = null,
  var pv1_charger_cur: Int? = null,
  var pv1_charger_pwr: Int? = null,
  var batt_volt: Int? = null,
  var inverter_volt: Int? = null,
  var grid_volt: Int? = null,
  var inverter_cur: Int? = null,
  var grid_cur: Int? = null,
  var load_cur: Int? = null,
  var pgrid: Int? = null,
  var pload: Int? = null,
  var sload: Int? = null
)
