package com.ralmerix.inverter.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Day labels under the chart of MovableLineView: one label centred under each of its three bar
 * groups. It must be as wide as the MovableLineView above it, since the slots are taken from its
 * own width in the same way.
 */
class RulerAxisView : View {
    private var textPaint = Paint()
    /**
     * Three empty labels until setDays is called, so onDraw always has exactly three slots to
     * draw.
     */
    private var days = arrayOf("", "", "")

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        textPaint.run {
            color = Color.WHITE
            style = Paint.Style.FILL
            textSize = 25.0F
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
    }

    /**
     * Labels for day slot 1, 2 and 3, left to right.
     */
    fun setDays(day1: String, day2: String, day3: String) {
        days = arrayOf(day1, day2, day3)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Same slots as MovableLineView: slot k starts at k * occupy_Width, and its PV, load and
        // grid bars together span a group whose middle is 1.5 subOccupy_Width into the slot.
        val occupyWidth = (width.minus(40)).div(3)
        val subOccupyWidth = occupyWidth.div(3)
        // Baseline that centres the text vertically.
        val y = height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f
        days.forEachIndexed { index, day ->
            val x = index * occupyWidth + subOccupyWidth * 1.5f
            canvas.drawText(day, x, y, textPaint)
        }
    }
}
