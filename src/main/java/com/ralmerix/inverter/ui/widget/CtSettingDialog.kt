/*
 * Builds a dialog from the dialog_ct_setting layout, with a submit button and an optional cancel
 * button along the bottom. The public setters only store text, listeners and a visibility flag in
 * fields. onCreate binds the views and calls initView, which reads those fields once. The setters
 * therefore have to be called before the dialog is first shown, because later changes to the
 * fields never reach the views.
 */
package com.ralmerix.inverter.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import com.ralmerix.inverter.R

class CtSettingDialog(context: Context) : Dialog(context) {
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
        setContentView(R.layout.dialog_ct_setting)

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
            // The dialog is 60% of the display width, truncated to whole pixels; a 1080 px wide
            // display gives 648 px.
            val width = (displayMetrics.widthPixels * 0.6).toInt()
            val params = window.attributes
            params.width = width
            window.attributes = params
        }

        // With no negative button set, the cancel button and both dividers are removed, so the
        // submit button stands alone.
        if (cancel == null) {
            tvCancel.visibility = View.GONE
            horizontalDivider.visibility = View.GONE
            verticalDivider.visibility = View.GONE
        } else {
            tvCancel.text = cancel
        }

        // A null listener falls back to dismissing the dialog, so the button still closes it.
        if (cancelListener == null) {
            tvCancel.setOnClickListener { dismiss() }
        } else {
            tvCancel.setOnClickListener(cancelListener)
        }

        // Without a positive-button text, the submit button keeps the text the layout gives it.
        submit?.let { tvSubmit.text = it }
        if (submitListener == null) {
            tvSubmit.setOnClickListener { dismiss() }
        } else {
            tvSubmit.setOnClickListener(submitListener)
        }

        // This runs after the button setup, so hiding the bottom row takes effect whatever text or
        // listeners were given.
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
     * This only stores the text and listener; a null listener means the button dismisses the
     * dialog.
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
