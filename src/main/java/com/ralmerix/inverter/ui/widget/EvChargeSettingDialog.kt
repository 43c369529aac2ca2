/*
 * Builds a dialog from the dialog_evcharge_setting layout, with a charge-mode spinner, a submit
 * button and an optional cancel button. The setters only record text, listeners and the bottom-row
 * flag. onCreate binds the views and then calls initView, which applies those fields a single time
 * and fills the spinner. Configuration must therefore happen before the first show(), which is
 * when onCreate runs. Setter calls after that point change only the fields, not what is displayed.
 */
package com.ralmerix.inverter.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.ralmerix.inverter.MyApplication
import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.SpinnerAdapter

class EvChargeSettingDialog(context: Context) : Dialog(context) {
    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var horizontalDivider: View
    private lateinit var vTitle: View
    private lateinit var verticalDivider: View
    private lateinit var tvSubmit: TextView
    private lateinit var spinnerChargeModel: Spinner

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
        setContentView(R.layout.dialog_evcharge_setting)

        tvTitle = findViewById(R.id.tvTitle)
        tvCancel = findViewById(R.id.tvCancel)
        horizontalDivider = findViewById(R.id.horizontalDivider)
        vTitle = findViewById(R.id.vTitle)
        verticalDivider = findViewById(R.id.verticalDivider)
        tvSubmit = findViewById(R.id.tvSubmit)
        spinnerChargeModel = findViewById(R.id.spinner_charge_model)

        initView()
    }

    private fun initView() {
        val window = window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val displayMetrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Width is 60% of the screen width, truncated; for example, 720 px becomes 432 px.
            val width = (displayMetrics.widthPixels * 0.6).toInt()
            val params = window.attributes
            params.width = width
            window.attributes = params
        }

        // A missing negative-button text removes the cancel button together with both dividers.
        if (cancel == null) {
            tvCancel.visibility = View.GONE
            horizontalDivider.visibility = View.GONE
            verticalDivider.visibility = View.GONE
        } else {
            tvCancel.text = cancel
        }

        // When no listener is given, tapping the button just dismisses the dialog.
        if (cancelListener == null) {
            tvCancel.setOnClickListener { dismiss() }
        } else {
            tvCancel.setOnClickListener(cancelListener)
        }

        // A null submit text leaves the label from the layout in place.
        submit?.let { tvSubmit.text = it }
        if (submitListener == null) {
            tvSubmit.setOnClickListener { dismiss() }
        } else {
            tvSubmit.setOnClickListener(submitListener)
        }

        // Placed after the button configuration so that turning the bottom row off overrides the
        // earlier visibility and listener choices.
        if (!showBottomButton) {
            tvSubmit.visibility = View.GONE
            tvCancel.visibility = View.GONE
            horizontalDivider.visibility = View.GONE
            verticalDivider.visibility = View.GONE
        }

        // The spinner options come from the application instance's resources, not the dialog
        // context. The !! operators throw if MyApplication.getInstance() or its resources are null. The
        // spinner starts on the first entry of the array.
        val chargeModel = MyApplication.getInstance()!!.resources!!.getStringArray(R.array.accessories_charging_model)
        // The adapter receives the dialog's own context, two layout resources and the charge-mode
        // strings loaded above.
        spinnerChargeModel.adapter = SpinnerAdapter(context, R.layout.spinner_item_arrow, R.layout.custom_spinner_item, chargeModel)
    }

    fun setMainView(view: View) {
        mainView = view
    }

    /**
     * This records the label and handler for initView; passing a null handler makes the button
     * dismiss the dialog.
     */
    fun setPositiveButton(text: String, listener: View.OnClickListener?) {
        submit = text
        submitListener = listener
    }

    /**
     * A call here, before showing, is what keeps the cancel button and dividers visible.
     */
    fun setNegativeButton(text: String, listener: View.OnClickListener?) {
        cancel = text
        cancelListener = listener
    }
}
