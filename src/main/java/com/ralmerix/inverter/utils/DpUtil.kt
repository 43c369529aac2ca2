package com.ralmerix.inverter.utils

import android.content.res.Resources
import android.util.TypedValue

/**
 * 单位换算（dp转像素）
 * @return px
 */
val Float.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )
