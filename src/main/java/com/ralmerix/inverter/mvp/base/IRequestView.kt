/*
 * Callbacks through which presenters report a request's start, success or failure.
 */
package com.ralmerix.inverter.mvp.base

interface IRequestView : IView {
    fun requestNetworkError(msg: String)
    fun requestNetworkSuccess(msg: String)
    fun requestNetworkStart()
}
