/*
 * Shows each fault record as a list row with its code, event and solution, and lets the user tap
 * the solution to read it in a dialog. BaseQuickAdapter calls convert for each row, which fills
 * the three texts and attaches a listener. The listener passes the solution and a localized title
 * to showFaultyDialog, which builds a ToastDialog around an inflated content view.
 */
package com.ralmerix.inverter.adapter

import android.view.LayoutInflater
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.FaultyDataDetails
import com.ralmerix.inverter.ui.widget.ToastDialog

class FaultyAdapter(data: List<FaultyDataDetails>) : BaseQuickAdapter<FaultyDataDetails, BaseViewHolder>(
    R.layout.item_faulty_list, data) {

    override fun convert(helper: BaseViewHolder?, item: FaultyDataDetails) {
        helper?.setText(R.id.faulty_code, item.code)
        helper?.setText(R.id.faulty_event, item.event)
        helper?.setText(R.id.faulty_solution, item.solution)
        // Each bind sets a new listener, so a recycled row drops the previous item's listener and
        // opens the current item's solution.
        helper?.getView<TextView>(R.id.faulty_solution)?.setOnClickListener {
            // A null solution opens the dialog with an empty text, as the row shows it.
            showFaultyDialog(item.solution.orEmpty(), mContext.getString(R.string.faulty_solution))
        }
    }


    private fun showFaultyDialog(strContent: String, title: String) {
        val dialog = ToastDialog(mContext)
        dialog.setTitle(title)
        val factory = LayoutInflater.from(dialog.context)
        // Inflating with no parent means the layout params on the XML root are ignored; the dialog
        // hosts the view through setMainView.
        val solutionView = factory.inflate(R.layout.dialog_faulty_solution, null)
        val tvFaulty = solutionView.findViewById<TextView>(R.id.tv_faulty_solution)
        tvFaulty.text = strContent
        dialog.setMainView(solutionView)
        // Both buttons only close the dialog, so confirming starts no action.
        dialog.setNegativeButton(mContext.getString(R.string.inverter_cancel)) {
            dialog.dismiss()
        }
        dialog.setPositiveButton(mContext.getString(R.string.inverter_confirm)) {
            dialog.dismiss()
        }
        dialog.show()
    }

}
