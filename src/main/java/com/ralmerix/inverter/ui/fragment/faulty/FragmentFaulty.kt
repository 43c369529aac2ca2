/*
 * Shows the inverter's active faults and warnings in a list, above which sits a calendar whose
 * year and month are picked with two wheels. While the fragment is visible, FaultyCodeManager is
 * started, and it hands FaultyData to onFaultyValue for as long as this fragment is registered as
 * its listener. onFaultyValue turns each set bit of seven status registers into a
 * FaultyDataDetails entry in faultyDetailsList, which the RecyclerView adapter shares and redraws
 * on notifyDataSetChanged. The wheels write mYear and mMonth and call datePicker.initDate again,
 * because the calendar itself cannot be swiped. The calendar's theme and language are set on
 * shared managers before the picker is configured.
 */
package com.ralmerix.inverter.ui.fragment.faulty

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralmerix.dashcampickerview.adapter.ArrayWheelAdapter
import com.ralmerix.dashcampiickerdate.bizs.decors.DPDecor
import com.ralmerix.dashcampiickerdate.bizs.languages.CN
import com.ralmerix.dashcampiickerdate.bizs.languages.DPLManager
import com.ralmerix.dashcampiickerdate.bizs.languages.EN
import com.ralmerix.dashcampiickerdate.bizs.themes.DPBaseTheme
import com.ralmerix.dashcampiickerdate.bizs.themes.DPTManager
import com.ralmerix.dashcampiickerdate.cons.DPMode
import com.ralmerix.dashcampiickerdate.views.DatePicker
import com.ralmerix.dashcamwheelview.view.WheelView
import com.ralmerix.inverter.R
import com.ralmerix.inverter.adapter.FaultyAdapter
import com.ralmerix.inverter.bean.FaultyData
import com.ralmerix.inverter.bean.FaultyDataDetails
import com.ralmerix.inverter.bean.SearchFaultyResult
import com.ralmerix.inverter.bean.ShowFaultyRecordType
import com.ralmerix.inverter.manager.FaultyCodeManager
import com.ralmerix.inverter.mvp.contract.IFragmentRecordContract
import com.ralmerix.inverter.mvp.model.FragmentFaultyModel
import com.ralmerix.inverter.utils.LanguageUtil
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast
import java.util.Calendar

/**
 * Acts both as the MVP view for the record contract and as a FaultyCodeManager listener. It is
 * added as a listener in lazyInitData and removed only in onDestroy, so registration lasts across
 * visibility changes; only start and stop follow visibility.
 */
class FragmentFaulty : IFragmentRecordContract.FragmentRecordView(), FaultyCodeManager.FaultyListener {
    private val TAG = "FragmentRecord"

    /**
     * The lateinit views are assigned in initView from the inflated layout, so any method that
     * touches them must run after initView, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var rlvFaulty: RecyclerView

    /**
     * datePicker only displays the month that wvYear and wvMonth choose; its own swiping is turned
     * off in initDatePicker.
     */
    private lateinit var datePicker: DatePicker
    private lateinit var wvYear: WheelView
    private lateinit var wvMonth: WheelView

    /**
     * mYear starts at the current year and is replaced only by the year wheel's listener.
     */
    private var mYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. For example, March reads as 2 and
     * becomes mMonth 3. The month wheel converts back with mMonth - 1 when it preselects its row.
     */
    private var mMonth = Calendar.getInstance().get(Calendar.MONTH) + 1

    private val showFaultyRecordList = ArrayList<ShowFaultyRecordType>()
    /**
     * The FaultyAdapter holds this same list object, so changes here become visible after
     * notifyDataSetChanged. Nothing in this class removes entries. faultyDataDetails only appends
     * entries that contains() does not already find.
     */
    private val faultyDetailsList: ArrayList<FaultyDataDetails> = ArrayList<FaultyDataDetails>()

    override fun requestNetworkStart() {
        // requireContext throws IllegalStateException if this is called while the fragment is not
        // attached.
        showLoadingDialog(requireContext())
    }

    override fun requestNetworkSuccess(msg: String) {
        // The loading dialog is closed on success and on error alike, so every start call is
        // matched by one of the two.
        hideLoadingDialog()
        // An empty success message only closes the dialog; a toast appears only when there is text
        // to show.
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

    override fun requestNetworkError(msg: String) {
        // On error only the dialog is closed; msg is not shown to the user here.
        hideLoadingDialog()
    }

    override fun initView(view: View) {
        // These ids come from fragment_faulty_record, which createView inflates. This must run
        // before lazyInitData uses the views.
        rlvFaulty = view.findViewById(R.id.rlvFaulty)
        datePicker = view.findViewById(R.id.datePicker)
        wvYear = view.findViewById(R.id.wvYear)
        wvMonth = view.findViewById(R.id.wvMonth)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removing the listener stops onFaultyValue from reaching a destroyed fragment, where
        // rlvFaulty and requireActivity could no longer be used.
        FaultyCodeManager.removeFaultyValueListener(this)
    }

    override fun initInjector(): IFragmentRecordContract.FragmentRecordPresenter {
        // The presenter for this view is a FragmentFaultyModel instance.
        return FragmentFaultyModel()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        // inflater!! throws NullPointerException if no inflater is passed.
        return inflater!!.inflate(R.layout.fragment_faulty_record, container, false)
    }

    /**
     * The listener is registered before the list is built and polling is started. onFaultyValue
     * writes into faultyDetailsList, which the RecyclerView adapter displays.
     */
    override fun lazyInitData() {

        FaultyCodeManager.addFaultyValueListener(this)

        initRecycleView()

        // setupDatePicker installs the shared theme and language before initDatePicker configures
        // the picker, so the first draw already uses them.
        setupDatePicker()
        initDatePicker()
        initWheelView()

        // Calling onUserVisible directly starts FaultyCodeManager on the first load, without
        // waiting for a visibility change.
        onUserVisible()
    }

    private fun initDatePicker() {
        // The month passed here is 1-based, the same form the wheel listeners later pass to
        // initDate.
        datePicker.initDate(mYear, mMonth)
        // Single-selection mode with animation, horizontal and vertical swiping, and festival,
        // deferred, holiday and today markers all turned off. The shown month therefore changes
        // only through the wheels' calls to initDate.
        datePicker.setMode(DPMode.SINGLE)
        datePicker.setUseAnimate(false)
        datePicker.setCanMoveHOR(false)
        datePicker.setCanMoveVER(false)
        datePicker.setFestivalDisplay(false)
        datePicker.setDeferredDisplay(false)
        datePicker.setHolidayDisplay(false)
        datePicker.setTodayDisplay(false)
        // The decor callback outlines the cell it is given. The rect is drawn edge to edge, so the
        // frame covers the whole cell bounds.
        datePicker.setDPDecor(object : DPDecor() {
            override fun drawDecorBG(canvas: Canvas?, rect: Rect?, paint: Paint?, data: String?) {
                //绘制选中效果
                val path = Path()
                // 左上角
                path.moveTo((rect?.left ?: 0).toFloat(), (rect?.top ?: 0).toFloat())
                // 右上角
                path.lineTo((rect?.right ?: 0).toFloat(), (rect?.top ?: 0).toFloat())
                // 右下角
                path.lineTo((rect?.right ?: 0).toFloat(), (rect?.bottom ?: 0).toFloat())
                // 左下角
                path.lineTo((rect?.left ?: 0).toFloat(), (rect?.bottom ?: 0).toFloat())
                // 左上角
                path.lineTo((rect?.left ?: 0).toFloat(), (rect?.top ?: 0).toFloat())
                // Closing the path joins the last corner back to the first. If rect is null, every
                // corner falls back to 0 and the path collapses to a single point at the origin.
                path.close()
                // A new Paint is built on every draw call. STROKE style draws only the outline, 5
                // pixels wide, and leaves the cell's content visible.
                val pathPaint = Paint()
                // requireActivity throws if the decor is drawn after the fragment has detached
                // from its activity.
                pathPaint.setColor(requireActivity().resources.getColor(R.color.translucent_white))
                pathPaint.setStyle(Paint.Style.STROKE)
                pathPaint.setStrokeWidth(5.0f)
                canvas?.drawPath(path, pathPaint)
                if (!TextUtils.isEmpty(data)) {
                    data?.endsWith("-")
                }
            }
        })
        datePicker.setOnDatePickedListener { dateStr ->
            dateStr.split("-").size
        }
    }

    private fun initRecycleView() {
        // A vertical LinearLayoutManager lists one entry per row, in the order the entries were
        // added to faultyDetailsList.
        rlvFaulty.layoutManager = LinearLayoutManager(context)

        // The adapter receives faultyDetailsList itself, so entries added in faultyDataDetails show
        // up after notifyDataSetChanged without a new adapter.
        rlvFaulty.adapter = FaultyAdapter(faultyDetailsList)
    }

    /**
     * The year wheel offers exactly two entries, the current year first and the previous year
     * second, and it does not wrap around. No other year can be picked.
     */
    private fun initWheelView() {
        wvYear.setCyclic(false)
        // Two visible items match the two entries in yearList.
        wvYear.setItemsVisibleCount(2)
        val yearList = ArrayList<String>()
        // Each label is the year number followed by the text of R.string.year. The listener below
        // parses the label back into a number.
        yearList.add(Calendar.getInstance().get(Calendar.YEAR).toString() + getString(R.string.year))
        yearList.add(
            (Calendar.getInstance().get(Calendar.YEAR) - 1).toString() + getString(
                R.string.year
            )
        )
        wvYear.setAdapter(ArrayWheelAdapter<String>(yearList))
        // The year is recovered by deleting the character 年 from the label and parsing the rest
        // with toInt. The label must therefore be digits followed only by that character; anything
        // else left over makes toInt throw NumberFormatException.
        wvYear.setOnItemSelectedListener { index ->
            mYear = yearList[index].replace("年", "").toInt()
            // The calendar is rebuilt with the new year and the month already held in mMonth, so
            // changing the year keeps the chosen month.
            datePicker.initDate(mYear, mMonth)
            Log.d(TAG, mYear.toString() + "年" + mMonth + "月")
        }
        wvYear.requestLayout()

        wvMonth.setCyclic(false)
        // Five visible rows show part of the twelve-month list; setCyclic(false) stops the wheel
        // at January and December.
        wvMonth.setItemsVisibleCount(5)
        val monthList = ArrayList<String>()
        // Month labels come from the faulty_query_month array. The array must list January first,
        // because the listener turns a row index into a month number with index + 1.
        val monthArray = resources.getStringArray(R.array.faulty_query_month)
        for (month in monthArray) {
            monthList.add(month)
        }

        wvMonth.setAdapter(ArrayWheelAdapter<String>(monthList))
        wvMonth.setOnItemSelectedListener { index ->
            mMonth = index + 1
            datePicker.initDate(mYear, mMonth)
            Log.d(TAG, mYear.toString() + "年" + mMonth + "月")
        }
        // Preselects the current month's row, for example mMonth 3 gives index 2. The year wheel
        // gets no setCurrentItem here.
        wvMonth.setCurrentItem(mMonth - 1)
        wvMonth.requestLayout()
    }

    private fun setupDatePicker() {
        // DPTManager is reached through getInstance, so this theme is installed on a shared
        // manager rather than on this picker alone. It must be installed before initDatePicker,
        // which lazyInitData ensures by calling this first.
        DPTManager.getInstance().initCalendar(object : DPBaseTheme() {
            // colorG, colorSelect, colorWeekend and colorTitle all return the same constant, so
            // those calendar parts share one color.
            override fun colorG(): Int {
                return -0x11000001
            }

            override fun colorBGCircle(): Int {
                // The resource-based colors read this fragment's resources each time the theme is
                // asked for them, so they need the fragment to be attached at that moment.
                return resources.getColor(R.color.translucent)
            }

            override fun colorSelectBG(): Int {
                // The selected-day background reuses colorBGCircle, so both come from
                // R.color.translucent.
                return colorBGCircle()
            }

            override fun colorSelect(): Int {
                return -0x11000001
            }

            override fun colorWeekend(): Int {
                return -0x11000001
            }

            override fun colorTitle(): Int {
                return -0x11000001
            }

            override fun colorDivider(): Int {
                return resources.getColor(R.color.translucent_white)
            }

            override fun colorTitleBG(): Int {
                return resources.getColor(R.color.translucent)
            }

            override fun colorBG(): Int {
                return resources.getColor(R.color.translucent)
            }
        })

        // DPLManager类提供了简单的修改语言的方法
        val languageSetting = LanguageUtil.getLanguageSetting(context)
        // Chinese labels are chosen only when the language setting ends with "zh"; every other
        // value, including an empty one, falls back to EN. Like the theme, the language is set on
        // a shared manager.
        if (languageSetting.language.endsWith("zh")) {
            DPLManager.getInstance().initLanguage(CN())
        } else {
            DPLManager.getInstance().initLanguage(EN())
        }
    }

    override fun onUserVisible() {
        // start() runs each time the fragment becomes visible, including the direct call at the
        // end of lazyInitData.
        FaultyCodeManager.start()
    }

    override fun onUserInvisible() {
        super.onUserInvisible()
        // The superclass handler runs first, then the manager is stopped while the fragment is
        // hidden. The listener itself stays registered until onDestroy.
        FaultyCodeManager.stop()
    }

    /**
     * Search results are not used here; the list is filled only through onFaultyValue.
     */
    override fun onSearchFaulty(result: SearchFaultyResult) {
    }


    /**
     * Decodes each status register into list entries, one per set bit, appending to
     * faultyDetailsList. The adapter is refreshed once at the end, and a register that is null or
     * zero is skipped entirely.
     */
    override fun onFaultyValue(data: FaultyData) {
        /**
         * 故障代码
         * */
        // 16位故障
        data.error1?.toInt()?.let {
            // A register of 0 has no bits set and is skipped before conversion; a null register
            // never reaches this block because of ?.let.
            if (it != 0) {
                // The register becomes a zero-padded binary string, for example 5 becomes
                // 0000000000000101.
                val code: String = decimalToSixteenBitBinary(it)
                // Reversing the string puts bit 0, the least significant bit, at index 0. For 5
                // the reversed string is 1010000000000000, so only the branches for indices 0 and
                // 2 add entries.
                val binaryArray = code.reversed()
                // Index n selects R.string.inverter_error_message_1_n. Characters at index 16 and
                // above, which occur for values over 16 bits or negative values, match no branch
                // and are ignored.
                binaryArray.forEachIndexed { index, c ->
                    when (index) {
                        0 -> {
                            if (c == '1') {
                                // The whole register value is passed as the code, not the bit
                                // index. Every entry added from one register therefore carries the
                                // same code text and differs only in its message.
                                faultyDataDetails(R.string.inverter_error_message_1_0, it)
                            }

                        }
                        1 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_1, it)
                            }

                        }
                        2 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_2, it)
                            }

                        }
                        3 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_3, it)
                            }

                        }
                        4 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_4, it)
                            }

                        }
                        5 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_5, it)
                            }

                        }
                        6 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_6, it)
                            }

                        }
                        7 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_7, it)
                            }

                        }
                        8 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_8, it)
                            }

                        }
                        9 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_9, it)
                            }

                        }
                        10 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_10, it)
                            }
                        }
                        11 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_11, it)
                            }
                        }
                        12 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_12, it)
                            }
                        }
                        13 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_13, it)
                            }
                        }
                        14 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_14, it)
                            }
                        }
                        15 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_1_15, it)
                            }
                        }
                    }
                }

            }


        }

        // error2 is decoded the same way into the inverter_error_message_2_n strings. Each
        // register is handled separately, so one callback can add entries from several registers.
        data.error2?.toInt()?.let {
            if (it != 0) {
                var code: String = decimalToSixteenBitBinary(it)
                val binaryArray = code.reversed()
                binaryArray.forEachIndexed { index, c ->
                    when (index) {
                        0 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_0, it)
                            }

                        }
                        1 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_1, it)
                            }

                        }
                        2 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_2, it)
                            }

                        }
                        3 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_3, it)
                            }

                        }
                        4 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_4, it)
                            }

                        }
                        5 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_5, it)
                            }

                        }
                        6 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_6, it)
                            }

                        }
                        7 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_7, it)
                            }

                        }
                        8 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_8, it)
                            }

                        }
                        9 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_9, it)
                            }

                        }
                        10 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_10, it)
                            }
                        }
                        11 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_11, it)
                            }
                        }
                        12 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_12, it)
                            }
                        }
                        13 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_13, it)
                            }
                        }
                        14 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_14, it)
                            }
                        }
                        15 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_2_15, it)
                            }
                        }
                    }
                }
            }
        }

        // error3 follows the same bit-to-string scheme with the inverter_error_message_3_n
        // resources.
        data.error3?.toInt()?.let {
            if (it != 0) {
                var code: String = decimalToSixteenBitBinary(it)
                val binaryArray = code.reversed()
                binaryArray.forEachIndexed { index, c ->
                    when (index) {
                        0 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_0, it)
                            }

                        }
                        1 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_1, it)
                            }

                        }
                        2 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_2, it)
                            }

                        }
                        3 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_3, it)
                            }

                        }
                        4 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_4, it)
                            }

                        }
                        5 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_5, it)
                            }

                        }
                        6 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_6, it)
                            }

                        }
                        7 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_7, it)
                            }

                        }
                        8 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_8, it)
                            }

                        }
                        9 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_9, it)
                            }

                        }
                        10 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_10, it)
                            }
                        }
                        11 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_11, it)
                            }
                        }
                        12 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_12, it)
                            }
                        }
                        13 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_13, it)
                            }
                        }
                        14 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_14, it)
                            }
                        }
                        15 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_error_message_3_15, it)
                            }
                        }
                    }
                }
            }
        }

        // 警告代码
        data.warn1?.toInt()?.let {
            // Warning bits go into the same faultyDetailsList as the errors. Nothing here marks an
            // entry as an error or a warning, apart from the message text the resource supplies.
            if (it != 0) {
                val code: String = decimalToSixteenBitBinary(it)
                val binaryArray = code.reversed()

                binaryArray.forEachIndexed { index, c ->
                    when (index) {
                        0 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_0, it)
                            }

                        }
                        1 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_1, it)
                            }

                        }
                        2 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_2, it)
                            }

                        }
                        3 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_3, it)
                            }

                        }
                        4 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_4, it)
                            }

                        }
                        5 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_5, it)
                            }

                        }
                        6 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_6, it)
                            }

                        }
                        7 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_7, it)
                            }

                        }
                        8 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_8, it)
                            }

                        }
                        9 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_9, it)
                            }

                        }
                        10 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_10, it)
                            }
                        }
                        11 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_11, it)
                            }
                        }
                        12 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_12, it)
                            }
                        }
                        13 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_13, it)
                            }
                        }
                        14 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_14, it)
                            }
                        }
                        15 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_1_15, it)
                            }
                        }
                    }
                }
            }
        }

        // warn2 maps its bits to the inverter_warning_message_2_n strings.
        data.warn2?.toInt()?.let {
            if (it != 0) {
                val code: String = decimalToSixteenBitBinary(it)
                val binaryArray = code.reversed()
                binaryArray.forEachIndexed { index, c ->
                    when (index) {
                        0 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_0, it)
                            }

                        }
                        1 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_1, it)
                            }

                        }
                        2 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_2, it)
                            }

                        }
                        3 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_3, it)
                            }

                        }
                        4 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_4, it)
                            }

                        }
                        5 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_5, it)
                            }

                        }
                        6 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_6, it)
                            }

                        }
                        7 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_7, it)
                            }

                        }
                        8 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_8, it)
                            }

                        }
                        9 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_9, it)
                            }

                        }
                        10 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_10, it)
                            }
                        }
                        11 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_11, it)
                            }
                        }
                        12 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_12, it)
                            }
                        }
                        13 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_13, it)
                            }
                        }
                        14 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_14, it)
                            }
                        }
                        15 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.inverter_warning_message_2_15, it)
                            }
                        }
                    }
                }

                // This extra refresh runs only when warn2 is non-zero. At that point the entries
                // from error1 through warn2 are drawn, and the refresh at the end of the method
                // covers the registers that follow.
                rlvFaulty.adapter?.notifyDataSetChanged()
            }
        }


        /**
         * 光伏充电模块 故障
         * */
        data.pv1_charger_error?.toInt()?.let {
            // The PV charger error register uses the same 16-bit decoding with the
            // pv_charger_error_message_1_n strings.
            if (it != 0) {
                val code: String = decimalToSixteenBitBinary(it)

                // Only this register is logged. The log shows the padded binary form under the tag
                // pvcharger, which helps match set bits to messages.
                Log.i("pvcharger", "pv Charger error=$code")

                val binaryArray = code.reversed()
                binaryArray.forEachIndexed { index, c ->
                    when (index) {
                        0 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_0, it)
                            }

                        }
                        1 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_1, it)
                            }

                        }
                        2 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_2, it)
                            }

                        }
                        3 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_3, it)
                            }

                        }
                        4 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_4, it)
                            }

                        }
                        5 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_5, it)
                            }

                        }
                        6 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_6, it)
                            }

                        }
                        7 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_7, it)
                            }

                        }
                        8 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_8, it)
                            }

                        }
                        9 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_9, it)
                            }

                        }
                        10 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_10, it)
                            }
                        }
                        11 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_11, it)
                            }
                        }
                        12 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_12, it)
                            }
                        }
                        13 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_13, it)
                            }
                        }
                        14 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_14, it)
                            }
                        }
                        15 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_error_message_1_15, it)
                            }
                        }
                    }
                }

            }
        }


        /**
         * 光伏充电模块 警告
         * */
        data.pv1_charger_warn?.toInt()?.let {
            // The PV charger warning register is decoded last, into the
            // pv_charger_warning_message_1_n strings.
            if (it != 0) {
                val code: String = decimalToSixteenBitBinary(it)
                val binaryArray = code.reversed()
                binaryArray.forEachIndexed { index, c ->
                    when (index) {
                        0 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_0, it)
                            }

                        }
                        1 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_1, it)
                            }

                        }
                        2 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_2, it)
                            }

                        }
                        3 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_3, it)
                            }

                        }
                        4 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_4, it)
                            }

                        }
                        5 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_5, it)
                            }

                        }
                        6 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_6, it)
                            }

                        }
                        7 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_7, it)
                            }

                        }
                        8 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_8, it)
                            }

                        }
                        9 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_9, it)
                            }

                        }
                        10 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_10, it)
                            }
                        }
                        11 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_11, it)
                            }
                        }
                        12 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_12, it)
                            }
                        }
                        13 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_13, it)
                            }
                        }
                        14 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_14, it)
                            }
                        }
                        15 -> {
                            if (c == '1') {
                                faultyDataDetails(R.string.pv_charger_warning_message_1_15, it)
                            }
                        }
                    }
                }

            }
        }

        // One full refresh redraws the whole list after all seven registers are processed. It runs
        // even when every register was null or zero and nothing was added.
        rlvFaulty.adapter?.notifyDataSetChanged()
    }


    /**
     * Returns the binary digits of value, left-padded with zeros to at least 16 characters. For
     * example, 1024 gives 0000010000000000. Values wider than 16 bits come back longer and are not
     * cut, and a negative Int gives 32 digits from Integer.toBinaryString.
     */
    private fun decimalToSixteenBitBinary(value: Int): String {
        val binary = Integer.toBinaryString(value)
        // %16s pads on the left with spaces up to width 16, and each space then becomes a zero.
        // Binary digits never contain spaces, so only the padding changes.
        return String.format("%16s", binary).replace(' ', '0')
    }

    private fun faultyDataDetails(stringResId: Int, code: Int) {
        // Each message resource must contain a ';' that splits it into two parts. Without one,
        // messageParts[1] throws IndexOutOfBoundsException, and any text after a second ';' is
        // dropped.
        val messageParts = requireActivity().getString(stringResId).split(";")
        // The code text is "SE0" followed by the decimal register value, so a register of 5 gives
        // SE05 and one of 1024 gives SE01024. The two message parts fill the second and third
        // constructor arguments.
        val faultyDataDetails = FaultyDataDetails("SE0" + code.toString(), messageParts[0], messageParts[1])
        // This check stops the same fault from being added again on each callback. Whether a
        // repeat is caught depends on how FaultyDataDetails defines equality.
        if (!faultyDetailsList.contains(faultyDataDetails)) {
            faultyDetailsList.add(faultyDataDetails)
        }
    }

    private var hasExportTask = false

}
