/*
 * An ArrayAdapter that uses two layouts: headResource for the selected item in the closed spinner,
 * and itemResource for the rows of the open drop-down. Both overrides reuse convertView when it is
 * given, otherwise inflate their own layout, and then write items[position] into a TextView.
 */
package com.ralmerix.inverter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ralmerix.inverter.R

class SpinnerAdapter(
    context: Context,
    private val headResource: Int,
    private val itemResource: Int,
    private val items: Array<String>
) :
    ArrayAdapter<String>(context, itemResource, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(headResource, parent, false)
        // The head layout must contain a TextView with android.R.id.text1, or this non-null lookup
        // fails.
        val textView: TextView = view.findViewById(android.R.id.text1)
        textView.text = items[position]
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(itemResource, parent, false)
        // The drop-down layout must contain R.id.spinner_item_text.
        val textView: TextView = view.findViewById(R.id.spinner_item_text)
        textView.text = items[position]
        return view
    }
}
