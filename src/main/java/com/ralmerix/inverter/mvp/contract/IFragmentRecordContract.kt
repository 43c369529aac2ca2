/*
 * Binds a record fragment view to its presenter with two independent request paths.
 * getFaultyValueInfo, which takes no input, delivers FaultyData to onFaultyValue. searchFaulty
 * takes SearchFaultyParams and delivers a SearchFaultyResult to onSearchFaulty. Failures on either
 * path use IRequestView.
 */
package com.ralmerix.inverter.mvp.contract

import com.ralmerix.inverter.bean.FaultyData
import com.ralmerix.inverter.bean.SearchFaultyParams
import com.ralmerix.inverter.bean.SearchFaultyResult
import com.ralmerix.inverter.mvp.base.IRequestView
import com.ralmerix.inverter.ui.fragment.BasePresenterImpl
import com.ralmerix.inverter.ui.fragment.LazyFragment

interface IFragmentRecordContract {
    abstract class FragmentRecordView : LazyFragment<FragmentRecordPresenter>(),
        IRequestView {
        abstract fun onFaultyValue(result: FaultyData)

        abstract fun onSearchFaulty(result: SearchFaultyResult)
    }

    abstract class FragmentRecordPresenter : BasePresenterImpl<FragmentRecordView>() {
        abstract fun getFaultyValueInfo()

        abstract fun searchFaulty(data: SearchFaultyParams)
    }
}
