package com.ralmerix.inverter.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.ralmerix.inverter.R

/**
 * Dialog with an optional title, message and main view, an optional cancel button and a submit
 * button. Configure it with the setters before the first show, because onCreate reads those values
 * only once.
 */
class ToastDialog(context: Context) : Dialog(context) {
    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var llContainer: LinearLayout
    private lateinit var tvCancel: TextView
    private lateinit var tvSubmit: TextView

    private var title: String? = null
    private var content: String? = null
    private var mainView: View? = null
    private var cancel: String? = null
    private var submit: String? = null
    private var cancelListener: View.OnClickListener? = null
    private var submitListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has its own title view, so the window's title bar is not used.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // This call must come after requestWindowFeature, because Android throws if a window
        // feature is requested once content is set.
        setContentView(R.layout.dialog_toast)

        tvTitle = findViewById(R.id.tvTitle)
        tvMessage = findViewById(R.id.tvMessage)
        llContainer = findViewById(R.id.llContainer)
        tvCancel = findViewById(R.id.tvCancel)
        tvSubmit = findViewById(R.id.tvSubmit)

        // Runs only after every view above has been found, since reading a lateinit field before
        // it is assigned throws.
        initView()
    }

    private fun initView() {
        // Parts that were not set are hidden, so no empty space is left for them.
        if (title == null) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
        }
        if (content == null) {
            tvMessage.visibility = View.GONE
        } else {
            tvMessage.text = content
        }
        mainView?.let { llContainer.addView(it) }

        if (cancel == null) {
            tvCancel.visibility = View.GONE
        } else {
            tvCancel.text = cancel
        }
        // With no listener, a button only dismisses the dialog. A listener that is supplied
        // replaces this, so it must call dismiss itself if the dialog should close.
        tvCancel.setOnClickListener(cancelListener ?: View.OnClickListener { dismiss() })

        // Without a text of its own, the submit button keeps the layout's text, and it is never
        // hidden, unlike cancel.
        submit?.let { tvSubmit.text = it }
        tvSubmit.setOnClickListener(submitListener ?: View.OnClickListener { dismiss() })
    }

    /**
     * This is an overload next to Dialog.setTitle(CharSequence). Only a String argument reaches
     * this field, and only this field is shown in tvTitle.
     */
    fun setTitle(title: String) {
        this.title = title
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setMainView(view: View) {
        mainView = view
    }

    /**
     * A null listener keeps the default, which only dismisses the dialog.
     */
    fun setNegativeButton(text: String, listener: View.OnClickListener?) {
        cancel = text
        cancelListener = listener
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener?) {
        submit = text
        submitListener = listener
    }
}
