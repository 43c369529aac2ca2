/*
 * Runs the settings screen under Robolectric and checks it. Setup opens MainActivity, clicks the
 * third entry of its bottom bar, and waits until a resumed SettingFragment shows
 * OtherSettingFragment as step 0 of the quick-setup wizard. The helpers read everything through
 * that fragment: its view, its child fragment manager (the single resumed child is the page shown)
 * and the seven step dots. The tests then walk the wizard with Next, Back and the dots, open every
 * page from the tab bar, and check that the step stays at either end.
 */
package com.ralmerix.inverter

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralmerix.inverter.ui.activity.MainActivity
import com.ralmerix.inverter.ui.fragment.faulty.FragmentFaulty
import com.ralmerix.inverter.ui.fragment.setting.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** SettingFragment's quick-setup wizard and its tab bar over the ten setting pages. */
@RunWith(RobolectricTestRunner::class)
class SettingShellTest {
    /**
     * Found once per test in setup; every helper reads from its view or its child fragment
     * manager, so it must be set before any of them run.
     */
    private lateinit var setting: SettingFragment
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun openSettings() {
        Device.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Index 2 of linearLayout is the entry that opens settings, so this depends on the order
        // of that bar's children.
        main.findViewById<LinearLayout>(R.id.linearLayout).getChildAt(2).performClick()
        // The fragment transaction runs on the looper, so the test waits for a resumed
        // SettingFragment, and setup fails if the wait ends without one.
        assertTrue(Device.idleUntil {
            main.supportFragmentManager.fragments.any { it is SettingFragment && it.isResumed }
        })
        // single() fails on zero or several SettingFragments.
        setting = main.supportFragmentManager.fragments.filterIsInstance<SettingFragment>().single()
        assertTrue(Device.idleUntil { shown() is OtherSettingFragment })
    }

    @After
    fun close() = Device.close(listOf(controller))

    private fun view(id: Int): View = setting.requireView().findViewById(id)
    /**
     * Gives null while zero or several child pages are resumed, for example during a switch, so
     * any comparison with it fails until exactly one page is shown.
     */
    private fun shown() = setting.childFragmentManager.fragments.singleOrNull { it.isResumed }
    /**
     * Each child of llStepList is cast to TextView, in layout order, so index i is step i.
     */
    private fun dots() = (view(R.id.llStepList) as ViewGroup).let { g -> List(g.childCount) { g.getChildAt(it) as TextView } }

    /** Clicks [v] and waits until the page of class [page] is the one shown. */
    private fun go(v: View, page: Class<*>) {
        v.performClick()
        assertTrue("${page.simpleName} shown", Device.idleUntil { shown()?.javaClass == page })
    }

    private fun assertStep(step: Int, page: Class<*>, title: Int) {
        assertEquals(page, shown()?.javaClass)
        assertEquals(setting.getString(title), (view(R.id.tvTitle) as TextView).text.toString())
        // createdFromResId gives the drawable resource each dot's background was inflated from.
        val dotRes = dots().map { shadowOf(it.background).createdFromResId }
        // Exactly one dot, the one at step, uses shaper_point. For step 1 the expected list is
        // light, point, light, light, light, light, light.
        assertEquals(List(7) { if (it == step) R.drawable.shaper_point else R.drawable.shaper_light_point }, dotRes)
    }

    @Test
    fun quickSetupWalksItsSevenStepsByNextBackAndDots() {
        // The dots are labelled 1 to 7, one for each step.
        assertEquals((1..7).map { "$it" }, dots().map { it.text.toString() })
        assertStep(0, OtherSettingFragment::class.java, R.string.other_setting)
        // On step 0, Back is hidden and only Next is offered.
        assertEquals(View.GONE, view(R.id.tvBack).visibility)
        assertEquals(View.VISIBLE, view(R.id.tvNext).visibility)

        go(view(R.id.tvNext), BatteryFragment::class.java)
        assertStep(1, BatteryFragment::class.java, R.string.battery_mode)
        assertEquals(View.VISIBLE, view(R.id.tvBack).visibility)

        // Clicking dot 4 from step 1 jumps straight to ParallelConnectionFragment, passing over
        // steps 2 and 3.
        go(dots()[4], ParallelConnectionFragment::class.java)
        assertStep(4, ParallelConnectionFragment::class.java, R.string.parallel_connection)

        // Back goes one step before the current step, so from 4 it reaches step 3,
        // WorkModeFragment, not the step 1 visited before.
        go(view(R.id.tvBack), WorkModeFragment::class.java)
        assertStep(3, WorkModeFragment::class.java, R.string.work_mode)
    }

    @Test
    fun tabBarOpensEachOfTheTenPagesAndQuickTabReturns() {
        // Each tab id is paired with the page it must show, clicked in this order.
        val tabs = listOf(
            R.id.tvBattery to BatteryFragment::class.java, R.id.tvGridMode to GridModeFragment::class.java,
            R.id.tvWorkMode to WorkModeFragment::class.java,
            R.id.tvParallelConnection to ParallelConnectionFragment::class.java,
            R.id.tvPVInput to PvInputFragment::class.java, R.id.tvLoad to LoadFragment::class.java,
            R.id.tvAccessories to AccessoriesFragment::class.java, R.id.tvNetwork to NetworkSettingFragment::class.java,
            R.id.tvOther to OtherSettingFragment::class.java, R.id.tvFaulty to FragmentFaulty::class.java
        )
        // The selected tab is the one whose background is a ColorDrawable of this colour.
        val primary = ContextCompat.getColor(setting.requireContext(), R.color.colorPrimary)
        for ((tab, page) in tabs) {
            go(view(tab), page)
            // The quick-install panel is hidden on every tab page.
            assertEquals(View.GONE, view(R.id.rl_quick_install).visibility)
            // The quick tab plus the ten tabs are checked, and only the tab just clicked may carry
            // the primary colour. The cast fails if any of them has a background other than a
            // ColorDrawable.
            val lit = (listOf(R.id.tvQuick) + tabs.map { it.first })
                .filter { (view(it).background as ColorDrawable).color == primary }
            assertEquals(listOf(tab), lit)
        }
        // The quick tab brings back the panel and restarts the wizard at step 0.
        go(view(R.id.tvQuick), OtherSettingFragment::class.java)
        assertEquals(View.VISIBLE, view(R.id.rl_quick_install).visibility)
        assertStep(0, OtherSettingFragment::class.java, R.string.other_setting)

        // A page left and opened again by the tabs keeps what the user set on it.
        go(view(R.id.tvAccessories), AccessoriesFragment::class.java)
        // The final isChecked check holds only if the switch starts unchecked, because toggle
        // flips it.
        shown()!!.requireView().findViewById<Switch>(R.id.switch_ct).toggle()
        go(view(R.id.tvBattery), BatteryFragment::class.java)
        go(view(R.id.tvFaulty), FragmentFaulty::class.java)
        go(view(R.id.tvAccessories), AccessoriesFragment::class.java)
        assertTrue(shown()!!.requireView().findViewById<Switch>(R.id.switch_ct).isChecked)
    }

    /** Back on the first step and Next on the last leave the step where it is. */
    @Test
    fun backOnFirstStepAndNextOnLastStayInBounds() {
        // Back is GONE here, but performClick still runs its listener, so this checks that the
        // step stays at 0.
        view(R.id.tvBack).performClick()
        // The condition is never true, so this only waits out the limit passed as 1 before the
        // step is checked.
        Device.idleUntil(1) { false }
        assertStep(0, OtherSettingFragment::class.java, R.string.other_setting)

        // Six Next clicks from step 0 give the wizard order for steps 1 to 6. PvInputFragment and
        // AccessoriesFragment are tab pages only and are not steps.
        val steps = listOf(BatteryFragment::class.java, GridModeFragment::class.java, WorkModeFragment::class.java,
            ParallelConnectionFragment::class.java, LoadFragment::class.java, NetworkSettingFragment::class.java)
        steps.forEach { go(view(R.id.tvNext), it) }
        assertStep(6, NetworkSettingFragment::class.java, R.string.wifi_4g_network)
        // Next is hidden on the last step, index 6.
        assertEquals(View.GONE, view(R.id.tvNext).visibility)

        // A click on the hidden Next must leave step 6 in place.
        view(R.id.tvNext).performClick()
        Device.idleUntil(1) { false }
        assertStep(6, NetworkSettingFragment::class.java, R.string.wifi_4g_network)
        // From step 6, Back goes to step 5, LoadFragment.
        go(view(R.id.tvBack), LoadFragment::class.java)
        assertStep(5, LoadFragment::class.java, R.string.load_output)
    }
}
