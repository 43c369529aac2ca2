/*
 * Draws a bar chart of PV, load and grid values for up to three days, each day stepping right by
 * one third of the view width less 40 px. A caller passes a value, a scale ratio and a day index
 * from 1 to 3 to one of the three setters. Each setter builds a filled RectF whose bottom sits 52
 * px above the view's bottom, appends it to that series' list, stores a text label above it and
 * requests a redraw. onSizeChanged supplies the height and column widths that the setters read.
 * onDraw walks the three lists in PV, load, grid order, so later series paint over earlier ones
 * where they overlap.
 */
package com.ralmerix.inverter.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.PowerValuesText

class MovableLineView : View {
    private var pvPaint = Paint()
    private var loadPaint = Paint()
    private var gridPaint = Paint()
    private var textPaint = Paint()
    /**
     * Bars accumulate across setter calls: a second call for the same day adds a second rect
     * rather than replacing the first, unless the list is cleared first. Elements are nullable in
     * type, but the setters only add non-null rects.
     */
    private var rectsPV = arrayListOf<RectF?>()
    private var rectsLoad = arrayListOf<RectF?>()
    private var rectsGrid = arrayListOf<RectF?>()
    /**
     * Hold the last value passed to each setter. They are read only while that setter builds its
     * rect and label.
     */
    private var mHeightPv = 0F
    private var mHeightLoad = 0F
    private var mHeightGrid = 0F
    /**
     * occupy_Width is the horizontal step between days. subOccupy_Width is the base step between
     * the three series inside a day.
     */
    private var occupy_Width = 1
    private var subOccupy_Width = 0
    /**
     * View height in pixels. Bar bottoms sit 52 px above it, and it is also the threshold at which
     * a value is pinned to the top.
     */
    private var pointHeight = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors chain here with a null AttributeSet and style 0.
     * Paint colors always come from app resources, and attrs are passed to View but not read here.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        pvPaint.run {
            color = context.getColor(R.color.colorPrimary)
            style = Paint.Style.FILL
        }
        loadPaint.run {
            color = context.getColor(R.color.colorYellow)
            style = Paint.Style.FILL
        }
        gridPaint.run {
            color = context.getColor(R.color.yellow)
            style = Paint.Style.FILL
        }
        textPaint.run {
            color = Color.WHITE
            style = Paint.Style.FILL
            // Labels are drawn at 25 px, so a pinned label with a baseline of 25 stays just inside
            // the top edge.
            textSize = 25.0F
        }
    }

    /**
     * Most recent rect for each series and day. After a setter adds one to its list it is not read
     * again, so onDraw relies only on the lists.
     */
    private var rectPV1: RectF? = null
    private var rectLoad1: RectF? = null
    private var rectGrid1: RectF? = null
    private var rectPV2: RectF? = null
    private var rectLoad2: RectF? = null
    private var rectGrid2: RectF? = null
    private var rectPV3: RectF? = null
    private var rectLoad3: RectF? = null
    private var rectGrid3: RectF? = null
    /**
     * One label per series and day, drawn by onDraw. Each starts empty and is replaced only by a
     * setter call for that day; clearing a list does not reset it.
     */
    private var labelPV1 = PowerValuesText("", 0f, 0f)
    private var labelPV2 = PowerValuesText("", 0f, 0f)
    private var labelPV3 = PowerValuesText("", 0f, 0f)
    private var labelLoad1 = PowerValuesText("", 0f, 0f)
    private var labelLoad2 = PowerValuesText("", 0f, 0f)
    private var labelLoad3 = PowerValuesText("", 0f, 0f)
    private var labelGrid1 = PowerValuesText("", 0f, 0f)
    private var labelGrid2 = PowerValuesText("", 0f, 0f)
    private var labelGrid3 = PowerValuesText("", 0f, 0f)


    /**
     * Builds the PV bar for day 1, 2 or 3; any other index only stores the value and invalidates.
     * The top is pointHeight - 52 - heightPv * viewHeightRatio, so viewHeightRatio converts the
     * value to pixels. Example: pointHeight 500, heightPv 100 and ratio 2 give top 248, bottom 448
     * and label baseline 238.
     */
    fun setPVHeights(heightPv: Float, viewHeightRatio: Float, indexDay: Int) {
        mHeightPv = heightPv
        when (indexDay) {
            1 -> {
                // When the raw value is at least pointHeight, the top is pinned at 1 and the label
                // at 25; the check uses the unscaled value. At width 940 (occupy_Width 300,
                // subOccupy_Width 100), the day 1 x edges are 120 and 100.
                rectPV1 = RectF(
                    120.0f,
                    if (heightPv >= pointHeight) 1.0f else pointHeight - 52 - mHeightPv * viewHeightRatio,
                    (0f + subOccupy_Width),
                    pointHeight.toFloat() - 52
                )
                rectsPV.add(rectPV1!!)
                // The label text is the value as a Float string, so 100 becomes "100.0", and
                // exactly 0 leaves it empty. Its x is 10 px left of the rect's left coordinate,
                // and its y is 10 px above the top.
                labelPV1 =
                    PowerValuesText(
                        "${if (mHeightPv != 0F) mHeightPv else ""}",
                        110.0f,
                        if (heightPv >= pointHeight) 25.0f else pointHeight - 62 - mHeightPv * viewHeightRatio
                    )
            }
            // Day 2 shifts both edges and the label one occupy_Width to the right: at width 940
            // the x edges become 420 and 400.
            2 -> {
                rectPV2 = RectF(
                    (120.0f + occupy_Width),
                    if (heightPv >= pointHeight) 1.0f else pointHeight - 52 - mHeightPv * viewHeightRatio,
                    (0f + occupy_Width + subOccupy_Width),
                    pointHeight.toFloat() - 52
                )
                rectsPV.add(rectPV2!!)
                labelPV2 =
                    PowerValuesText(
                        "${if (mHeightPv != 0F) mHeightPv else ""}",
                        (110.0f + occupy_Width),
                        if (heightPv >= pointHeight) 25.0f else pointHeight - 62 - mHeightPv * viewHeightRatio
                    )
            }
            // Day 3 shifts by two occupy_Width, giving x edges 720 and 700 at width 940.
            3 -> {
                rectPV3 = RectF(
                    (120.0f + occupy_Width + occupy_Width),
                    if (heightPv >= pointHeight) 1.0f else pointHeight - 52 - mHeightPv * viewHeightRatio,
                    (0f + occupy_Width + occupy_Width + subOccupy_Width),
                    pointHeight.toFloat() - 52
                )
                rectsPV.add(rectPV3!!)
                labelPV3 =
                    PowerValuesText(
                        "${if (mHeightPv != 0F) mHeightPv else ""}",
                        (110.0f + occupy_Width + occupy_Width),
                        if (heightPv >= pointHeight) 25.0f else pointHeight - 62 - mHeightPv * viewHeightRatio
                    )
            }
        }
        // invalidate only schedules a redraw, so several setter calls in a row are painted
        // together in one onDraw pass.
        invalidate()
    }

    /**
     * Uses the same vertical rules as setPVHeights, but the load bar is offset horizontally from
     * the PV bar by subOccupy_Width. At width 940, the day 1 edges are 160 and 140 and the label x
     * is 150.
     */
    fun setLoadHeights(heightLoad: Float, viewHeightRatio: Float, indexDay: Int) {
        mHeightLoad = heightLoad
        when (indexDay) {
            1 -> {
                rectLoad1 = RectF(
                    (60.0f + subOccupy_Width),
                    if (heightLoad >= pointHeight) 1.0f else pointHeight - 52 - mHeightLoad * viewHeightRatio,
                    (0f + subOccupy_Width + subOccupy_Width) - 60,
                    pointHeight.toFloat() - 52
                )
                rectsLoad.add(rectLoad1!!)
                labelLoad1 =
                    PowerValuesText(
                        "${if (mHeightLoad != 0F) mHeightLoad else ""}",
                        (50.0f + subOccupy_Width),
                        if (heightLoad >= pointHeight) 25.0f else pointHeight - 62 - mHeightLoad * viewHeightRatio
                    )
            }
            // Each later day adds occupy_Width to both edges and to the label x, so day 2 at width
            // 940 uses 460 and 440.
            2 -> {
                rectLoad2 = RectF(
                    (60.0f + subOccupy_Width + occupy_Width),
                    if (heightLoad >= pointHeight) 1.0f else pointHeight - 52 - mHeightLoad * viewHeightRatio,
                    (0f + subOccupy_Width + occupy_Width + subOccupy_Width) - 60,
                    pointHeight.toFloat() - 52
                )
                rectsLoad.add(rectLoad2!!)
                labelLoad2 =
                    PowerValuesText(
                        "${if (mHeightLoad != 0F) mHeightLoad else ""}",
                        (50.0f + subOccupy_Width + occupy_Width),
                        if (heightLoad >= pointHeight) 25.0f else pointHeight - 62 - mHeightLoad * viewHeightRatio
                    )
            }
            3 -> {
                rectLoad3 = RectF(
                    (60.0f + subOccupy_Width + occupy_Width + occupy_Width),
                    if (heightLoad >= pointHeight) 1.0f else pointHeight - 52 - mHeightLoad * viewHeightRatio,
                    (0f + subOccupy_Width + occupy_Width + occupy_Width + subOccupy_Width) - 60,
                    pointHeight.toFloat() - 52
                )
                rectsLoad.add(rectLoad3!!)
                labelLoad3 =
                    PowerValuesText(
                        "${if (mHeightLoad != 0F) mHeightLoad else ""}",
                        (50.0f + subOccupy_Width + occupy_Width + occupy_Width),
                        if (heightLoad >= pointHeight) 25.0f else pointHeight - 62 - mHeightLoad * viewHeightRatio
                    )
            }
        }
        invalidate()
    }

    /**
     * Grid bars sit two subOccupy_Width into the day, after PV and load. At width 940, the day 1
     * edges are 200 and 180 and the label x is 190. A value of 0 still adds a rect whose top
     * equals its bottom, with an empty label, and the same holds for the other two setters.
     */
    fun setGridHeights(heightGrid: Float, viewHeightRatio: Float, indexDay: Int) {
        mHeightGrid = heightGrid
        when (indexDay) {
            1 -> {
                rectGrid1 = RectF(
                    (0f + subOccupy_Width + subOccupy_Width),
                    if (heightGrid >= pointHeight) 1.0f else pointHeight - 52 - mHeightGrid * viewHeightRatio,
                    (0f + subOccupy_Width + subOccupy_Width + subOccupy_Width) - 120,
                    pointHeight.toFloat() - 52
                )
                rectsGrid.add(rectGrid1!!)
                labelGrid1 =
                    PowerValuesText(
                        "${if (mHeightGrid != 0F) mHeightGrid else ""}",
                        (subOccupy_Width + subOccupy_Width - 10.0f),
                        if (heightGrid >= pointHeight) 25.0f else pointHeight - 62 - mHeightGrid * viewHeightRatio
                    )
            }
            2 -> {
                rectGrid2 = RectF(
                    (0f + subOccupy_Width + subOccupy_Width + occupy_Width),
                    if (heightGrid >= pointHeight) 1.0f else pointHeight - 52 - mHeightGrid * viewHeightRatio,
                    (0f + subOccupy_Width + subOccupy_Width + occupy_Width + subOccupy_Width) - 120,
                    pointHeight.toFloat() - 52
                )
                rectsGrid.add(rectGrid2!!)
                labelGrid2 =
                    PowerValuesText(
                        "${if (mHeightGrid != 0F) mHeightGrid else ""}",
                        (subOccupy_Width + subOccupy_Width + occupy_Width - 10.0f),
                        if (heightGrid >= pointHeight) 25.0f else pointHeight - 62 - mHeightGrid * viewHeightRatio
                    )
            }
            // Day 3 at width 940 gives x edges 800 and 780.
            3 -> {
                rectGrid3 = RectF(
                    (0f + subOccupy_Width + subOccupy_Width + occupy_Width + occupy_Width),
                    if (heightGrid >= pointHeight) 1.0f else pointHeight - 52 - mHeightGrid * viewHeightRatio,
                    (0f + subOccupy_Width + subOccupy_Width + occupy_Width + occupy_Width + subOccupy_Width) - 120,
                    pointHeight.toFloat() - 52
                )
                rectsGrid.add(rectGrid3!!)
                labelGrid3 =
                    PowerValuesText(
                        "${if (mHeightGrid != 0F) mHeightGrid else ""}",
                        (subOccupy_Width + subOccupy_Width + occupy_Width + occupy_Width - 10.0f),
                        if (heightGrid >= pointHeight) 25.0f else pointHeight - 62 - mHeightGrid * viewHeightRatio
                    )
            }
        }
        invalidate()
    }

    /**
     * Empties only the PV rect list. Labels keep their text and no redraw is requested, so the old
     * bars stay on screen until the next invalidate; the load and grid clears behave the same way.
     */
    fun setPVListClear() {
        rectsPV.clear()
    }


    fun setLoadListClear() {
        rectsLoad.clear()
    }


    fun setGridListClear() {
        rectsGrid.clear()
    }

    /**
     * Layout sizes are taken whenever the view is laid out at a new size, so bars set before the
     * first draw already use them; the setters read them, so bars built before the first layout
     * see 0 here (occupy_Width starts at 1, subOccupy_Width and pointHeight at 0). Example: width
     * 940 gives occupy_Width (940-40)/3 = 300 and subOccupy_Width 100, using integer division.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        pointHeight = h
        occupy_Width = (w.minus(40)).div(3)
        subOccupy_Width = occupy_Width.div(3)
    }

    /**
     * onDraw reads only the three lists and nine labels and never uses the canvas size, so all
     * geometry comes from the setters and onSizeChanged.
     */
    @SuppressLint("CanvasSize")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // All three PV labels are drawn once for every PV rect in the list, so the same labels are
        // painted repeatedly. A day whose setter has not run keeps an empty label.
        for (rect in rectsPV) {
            canvas.drawRect(rect!!, pvPaint)
            canvas.drawText(labelPV1.strHeight, labelPV1.x, labelPV1.y, textPaint)
            canvas.drawText(labelPV2.strHeight, labelPV2.x, labelPV2.y, textPaint)
            canvas.drawText(labelPV3.strHeight, labelPV3.x, labelPV3.y, textPaint)
        }
        // An empty list draws neither its bars nor its labels, even when those labels hold text.
        for (rect in rectsLoad) {
            canvas.drawRect(rect!!, loadPaint)
            canvas.drawText(
                labelLoad1.strHeight,
                labelLoad1.x,
                labelLoad1.y,
                textPaint
            )
            canvas.drawText(
                labelLoad2.strHeight,
                labelLoad2.x,
                labelLoad2.y,
                textPaint
            )
            canvas.drawText(
                labelLoad3.strHeight,
                labelLoad3.x,
                labelLoad3.y,
                textPaint
            )
        }
        // The !! holds because the private lists receive rects only from the setters, which never
        // add null.
        for (rect in rectsGrid) {
            canvas.drawRect(rect!!, gridPaint)
            canvas.drawText(
                labelGrid1.strHeight,
                labelGrid1.x,
                labelGrid1.y,
                textPaint
            )
            canvas.drawText(
                labelGrid2.strHeight,
                labelGrid2.x,
                labelGrid2.y,
                textPaint
            )
            canvas.drawText(
                labelGrid3.strHeight,
                labelGrid3.x,
                labelGrid3.y,
                textPaint
            )

        }
    }
}
