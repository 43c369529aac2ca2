/*
 * Toast and dialog helpers that share one toast and one loading dialog held in file-level
 * variables. Each new toast cancels the previous one, and a plain toast or a new loading dialog
 * first dismisses any open loading dialog. The picker helpers report a Date to a callback;
 * showTimePicker needs the year, month and day supplied, for example from a showDatePicker result.
 */
package com.ralmerix.inverter.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.ralmerix.inverter.R
import java.util.Calendar
import java.util.Date

/**
 * Holds the last toast shown, so the next call can cancel it.
 */
private var mToast: Toast? = null
/**
 * Null whenever no loading dialog is open; hideLoadingDialog resets it.
 */
private var mDialog: Dialog? = null
/**
 * Multiplied by 4000 in showLoadingDialog, giving 20,000 ms before a tap may close the dialog.
 */
private const val mDuration = 5

fun showCustomToast(context: Context, msg: String, gravity: Int) {
    mToast?.cancel()
    mToast = Toast(context)
    // Offsets are applied relative to the given gravity.
    mToast?.setGravity(gravity, 350, -200)
    val view = View.inflate(context, R.layout.toast_custom, null)
    val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
    tvMessage.text = msg
    mToast?.view = view
    mToast?.show()
}

fun showCustomWhiteToast(context: Context?, msg: String) {
    mToast?.cancel()
    mToast = Toast(context)
    mToast?.setGravity(Gravity.CENTER, 400, -200)
    val view = View.inflate(context, R.layout.toast_white_custom, null)
    val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
    tvMessage.text = msg
    mToast?.view = view
    mToast?.show()
}

/**
 * Uses the same layout as showCustomToast, but with fixed centre gravity and an x offset of 400.
 */
fun showCustomRedToast(context: Context?, msg: String) {
    mToast?.cancel()
    mToast = Toast(context)
    mToast?.setGravity(Gravity.CENTER, 400, -200)
    val view = View.inflate(context, R.layout.toast_custom, null)
    val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
    tvMessage.text = msg
    mToast?.view = view
    mToast?.show()
}


fun showToast(context: Context?, msg: String, duration: Int) {
    // A plain toast closes the loading dialog first.
    if (null != mDialog) {
        hideLoadingDialog()
    }
    mToast?.cancel()
    mToast = Toast.makeText(context, msg, duration)
    mToast?.show()
}

fun showToast(context: Context?, msg: String) {
    if (null != mDialog) {
        hideLoadingDialog()
    }
    mToast?.cancel()
    mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
    mToast?.show()
}

fun showLoadingDialog(context: Context) {
    if (null != mDialog) {
        hideLoadingDialog()
    }
    // Captured by the click listener to measure how long the dialog has been open.
    val createTime = System.currentTimeMillis()
    mDialog = Dialog(context)
    val inflater = LayoutInflater.from(context)
    val view = inflater.inflate(R.layout.dialog_loading, null)
    val llContainer = view.findViewById<LinearLayout>(R.id.llContainer)
    // A tap at 5 s does nothing; a tap at 21 s closes the dialog.
    llContainer.setOnClickListener {
        //超过规定时间才允许再次点击取消
        if (System.currentTimeMillis() - createTime > mDuration * 4000) {
            hideLoadingDialog()
        }
    }
    mDialog?.setContentView(view)
    mDialog?.setCanceledOnTouchOutside(false)
    // Back and outside taps cannot close it, so only the timed container tap or hideLoadingDialog
    // can.
    mDialog?.setCancelable(false)
    mDialog?.show()
    // Set after show(), once the dialog window is created.
    mDialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
}

fun hideLoadingDialog() {
    mDialog?.dismiss()
    mDialog = null
}

fun showDatePicker(context: Context, listener: (Date) -> Unit) {
    val calendar = Calendar.getInstance()
    // Opens on today's date; the month is 0-based as in Calendar. The reported Date keeps the
    // current time of day, because only the date fields are set.
    DatePickerDialog(
        context, R.style.ThemeDialog,
        { view, year, month, dayOfMonth -> calendar.set(year, month, dayOfMonth)
            listener(calendar.time) },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    ).show()
}

fun showTimePicker(context: Context, year: Int, month: Int, date: Int, listener: (Date) -> Unit) {
    // Only the date is set, so the picker opens at the current hour and minute.
    val calendar = Calendar.getInstance().apply { set(year, month, date) }
    TimePickerDialog(
        context, R.style.ThemeDialog,
        { view, hour, minute -> calendar.set(year, month, date, hour, minute, 0)
            listener(calendar.time) },
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        true
    ).show()
}
