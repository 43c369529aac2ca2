/*
 * Shows two tab-like text views that switch a vertical ViewPager2 between a state page and a
 * second page. Tapping a tab selects its page and recolors both tabs. HeartbeatManager is started
 * in lazyInitData and when the fragment becomes visible, and stopped when it becomes invisible. No
 * presenter is injected.
 */
package com.ralmerix.inverter.ui.fragment.general

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ralmerix.inverter.R
import com.ralmerix.inverter.manager.HeartbeatManager
import com.ralmerix.inverter.mvp.base.IPresenter
import com.ralmerix.inverter.ui.fragment.LazyFragment

class FragmentGeneral : LazyFragment<IPresenter>() {

    private lateinit var tvState: TextView
    private lateinit var tvInfo: TextView
    private lateinit var vpInfo: ViewPager2

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        return inflater!!.inflate(R.layout.fragment_general, container, false)
    }

    override fun initView(view: View) {
        tvState = view.findViewById(R.id.tvState)
        tvInfo = view.findViewById(R.id.tvInfo)
        vpInfo = view.findViewById(R.id.vpInfo)
    }

    override fun lazyInitData() {
        onUserVisible()
        vpInfo.adapter = GeneralAdapter(this)
        // With swiping off, pages change only through the two tab click listeners.
        vpInfo.isUserInputEnabled = false
        vpInfo.orientation = ViewPager2.ORIENTATION_VERTICAL
        tvState.setOnClickListener {
            vpInfo.currentItem = 0
            changeButtonState(0)
        }
        tvInfo.setOnClickListener {
            vpInfo.currentItem = 1
            changeButtonState(1)
        }
        // Selects page 0 and highlights tvState at startup, so the tab colors match the shown
        // page.
        tvState.performClick()

    }

    /**
     * List index equals pager position (tvState 0, tvInfo 1). For example, position 1 gives tvInfo
     * the primary color and tvState the menu color.
     */
    private fun changeButtonState(position: Int) {
        val views = listOf(tvState, tvInfo)
        views.forEachIndexed { index, view ->
            if (position == index) {
                view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            } else {
                view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bottom_menu_layout_color))
            }
        }
    }

    override fun initInjector(): IPresenter? {
        return null
    }

    override fun onUserVisible() {
        HeartbeatManager.start()
    }

    override fun onUserInvisible() {
        HeartbeatManager.stop()
    }

    /**
     * Built with this fragment, so the pages are hosted as its child fragments.
     */
    inner class GeneralAdapter(fm: Fragment) : FragmentStateAdapter(fm) {

        override fun createFragment(position: Int): Fragment {

            // The second page is an empty placeholder fragment
            return if (position == 0) {
                FragmentStateInfo()
            } else {
                Fragment()
            }
        }

        override fun getItemCount(): Int {
            // Must stay 2 to match the positions used by the two tab listeners.
            return 2
        }

    }
}
