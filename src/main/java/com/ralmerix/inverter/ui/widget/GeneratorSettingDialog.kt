/*
 * Builds a dialog from the dialog_generator_setting layout, with a submit button and an optional
 * cancel button. The setters store text, listeners and the bottom-row flag in fields. onCreate
 * binds the views and runs initView, which reads those fields only once. Every setter must run
 * before the dialog is first shown, since later field changes are not applied to the views.
 */
package com.ralmerix.inverter.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import com.ralmerix.inverter.R

class GeneratorSettingDialog(context: Context) : Dialog(context) {
    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var horizontalDivider: View
    private lateinit var vTitle: View
    private lateinit var verticalDivider: View
    private lateinit var tvSubmit: TextView

    private var cancel: String? = null
    private var submit: String? = null
    private var cancelListener: View.OnClickListener? = null
    private var submitListener: View.OnClickListener? = null
    private var mainView: View? = null
    private var showBottomButton = true

    fun showBottomButton(visible: Boolean) {
        showBottomButton = visible
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_generator_setting)

        tvTitle = findViewById(R.id.tvTitle)
        tvCancel = findViewById(R.id.tvCancel)
        horizontalDivider = findViewById(R.id.horizontalDivider)
        vTitle = findViewById(R.id.vTitle)
        verticalDivider = findViewById(R.id.verticalDivider)
        tvSubmit = findViewById(R.id.tvSubmit)

        initView()
    }

    private fun initView() {
        val window = window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val displayMetrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // The dialog takes 60% of the display width in whole pixels; 1440 px gives 864 px.
            val width = (displayMetrics.widthPixels * 0.6).toInt()
            val params = window.attributes
            params.width = width
            window.attributes = params
        }

        // Without a negative button, the cancel button and both dividers are hidden.
        if (cancel == null) {
            tvCancel.visibility = View.GONE
            horizontalDivider.visibility = View.GONE
            verticalDivider.visibility = View.GONE
        } else {
            tvCancel.text = cancel
        }

        // A null listener makes the button simply dismiss the dialog.
        if (cancelListener == null) {
            tvCancel.setOnClickListener { dismiss() }
        } else {
            tvCancel.setOnClickListener(cancelListener)
        }

        // The layout's own label stays when no positive text was set.
        submit?.let { tvSubmit.text = it }
        if (submitListener == null) {
            tvSubmit.setOnClickListener { dismiss() }
        } else {
            tvSubmit.setOnClickListener(submitListener)
        }

        // Coming last, this hides the whole bottom row regardless of any button text or listeners
        // set before.
        if (!showBottomButton) {
            tvSubmit.visibility = View.GONE
            tvCancel.visibility = View.GONE
            horizontalDivider.visibility = View.GONE
            verticalDivider.visibility = View.GONE
        }
    }

    fun setMainView(view: View) {
        mainView = view
    }

    /**
     * Stores the label and handler only; they take effect when initView runs in onCreate.
     */
    fun setPositiveButton(text: String, listener: View.OnClickListener?) {
        submit = text
        submitListener = listener
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener?) {
        cancel = text
        cancelListener = listener
    }
}
