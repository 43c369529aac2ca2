/*
 * Shows an icon and a name for each StateBean. The icon is in full colour when value is above zero
 * and greyscale otherwise.
 */
package com.ralmerix.inverter.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.StateBean

class StateAdapter(data: List<StateBean>) :
    BaseQuickAdapter<StateBean, BaseViewHolder>(R.layout.item_state_list,data) {


    override fun convert(helper: BaseViewHolder?, item: StateBean?) {
        // A null item falls back to R.mipmap.ic_launcher.
        helper?.setImageResource(R.id.ivState, item?.imageId ?: R.mipmap.ic_launcher)
        helper?.setText(R.id.tvState, item?.name)
        // A null item or null value counts as 0, so it is shown in grey. For example, a value of 3
        // is shown in colour, while 0 or -1 is grey.
        if ((item?.value ?: 0) > 0) {
            // Saturation 1 leaves the colours unchanged. It is still set explicitly because a
            // recycled view keeps the filter from its last bind.
            val saturation = 1F
            val cm = ColorMatrix()
            cm.setSaturation(saturation)
            val colorFilter = ColorMatrixColorFilter(cm)
            helper?.getView<ImageView>(R.id.ivState)?.colorFilter = colorFilter
        } else {
            // Saturation 0 turns each pixel into a grey of equal luminance.
            val saturation = 0F
            val cm = ColorMatrix()
            cm.setSaturation(saturation)
            val colorFilter = ColorMatrixColorFilter(cm)
            helper?.getView<ImageView>(R.id.ivState)?.colorFilter = colorFilter
        }
    }
}
