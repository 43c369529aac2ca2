/*
 * Main screen: four pages in a ViewPager2, switched only by a row of tabs built in code. Page 0 is
 * a slot for the status view, power view or history data. Other pages post strings over EventBus;
 * onSwitchFragment sets the shared flags blnToFragmentData and blnToFragmentPowerview, and
 * MainAdapter turns them into a fragment and an item id so the slot is replaced. A disconnect
 * reported by any of the four managers leads to WifiActivity. The bus and listeners are registered
 * in initData and released in onDestroy.
 */
package com.ralmerix.inverter.ui.activity

import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.blnToFragmentData
import com.ralmerix.inverter.bean.blnToFragmentPowerview
import com.ralmerix.inverter.bean.switchToFragmentData
import com.ralmerix.inverter.bean.switchToFragmentPowerView
import com.ralmerix.inverter.bean.switchToFragmentStatus
import com.ralmerix.inverter.manager.FaultyCodeManager
import com.ralmerix.inverter.manager.HeartbeatManager
import com.ralmerix.inverter.manager.ShowWifiInfoManager
import com.ralmerix.inverter.manager.StatusViewPowerManager
import com.ralmerix.inverter.mvp.contract.IMainContract
import com.ralmerix.inverter.mvp.model.MainModel
import com.ralmerix.inverter.ui.fragment.democode.FragmentDemoCode
import com.ralmerix.inverter.ui.fragment.electricity.FragmentHistoryData
import com.ralmerix.inverter.ui.fragment.electricity.FragmentPowerView
import com.ralmerix.inverter.ui.fragment.general.FragmentGeneral
import com.ralmerix.inverter.ui.fragment.setting.SettingFragment
import com.ralmerix.inverter.ui.fragment.status.FragmentStatusView
import com.ralmerix.inverter.utils.SystemUtils
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showLoadingDialog
import com.ralmerix.inverter.utils.showToast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : IMainContract.MainView(), HeartbeatManager.DisconnectListener,
    StatusViewPowerManager.DisconnectListener, FaultyCodeManager.DisconnectListener,
    ShowWifiInfoManager.DisconnectListener {

    private lateinit var vpMain: ViewPager2
    private lateinit var llTabs: LinearLayout
    /**
     * Filled in titles order, so a tab's index is its page's position, which selectTab relies on.
     */
    private val tabViews = ArrayList<TextView>()

    /**
     * Tab titles in page order: the status slot, device state, settings, code keypad.
     */
    private val titles = listOf(
        R.string.title_status,
        R.string.title_info,
        R.string.title_setting,
        R.string.title_demo_code
    )

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        vpMain = findViewById(R.id.viewPager2)
        llTabs = findViewById(R.id.linearLayout)
    }

    override fun initInjector(): IMainContract.MainPresenter {
        return MainModel()
    }

    override fun initData() {
        // The trial check comes before anything else, so an expired app closes without loading a
        // page. A first start records the install time and goes on.
        if (SystemUtils.isAppExpired(this)) {
            finish()
            return
        }
        EventBus.getDefault().register(this)
        HeartbeatManager.addDisconnectListener(this)
        StatusViewPowerManager.addDisconnectListener(this)
        FaultyCodeManager.addDisconnectListener(this)
        ShowWifiInfoManager.addDisconnectListener(this)

        // The status slot starts on the status page.
        blnToFragmentData = false
        blnToFragmentPowerview = false
        // The flags are cleared before the adapter is set, so the first page built for position 0
        // is FragmentStatusView.
        vpMain.adapter = MainAdapter()
        // Swiping is disabled so pages change only through the tabs.
        vpMain.isUserInputEnabled = false
        titles.forEachIndexed { index, titleRes ->
            tabViews.add(createTab(getString(titleRes)).also {
                // index is captured per tab, so each click selects its own page.
                it.setOnClickListener { selectTab(index) }
                llTabs.addView(it)
            })
        }
        // Shows page 0 and colours its tab; without it no tab would be highlighted.
        selectTab(0)
    }

    private fun createTab(title: String) = TextView(this).apply {
        // Zero width with weight 1 shares the row equally between the four tabs.
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.white))
        text = title
    }

    private fun selectTab(position: Int) {
        vpMain.setCurrentItem(position, false)
        tabViews.forEachIndexed { index, view ->
            if (position == index) {
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            } else {
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.bottom_menu_layout_color))
            }
        }
    }

    /**
     * The status, power view and history data pages post these strings to change the page shown
     * in the status slot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchFragment(event: String) {
        // Each case leaves at most one flag set. Any other String posted on the default bus also
        // arrives here and returns early, leaving the pages untouched.
        when (event) {
            switchToFragmentStatus -> {
                blnToFragmentData = false
                blnToFragmentPowerview = false
            }
            switchToFragmentPowerView -> {
                blnToFragmentData = false
                blnToFragmentPowerview = true
            }
            switchToFragmentData -> {
                blnToFragmentData = true
                blnToFragmentPowerview = false
            }
            else -> return
        }
        // Rebinding position 0 makes ViewPager2 read getItemId again; the new id differs, so the
        // old slot fragment is dropped and createFragment builds the new page.
        vpMain.adapter?.notifyItemChanged(0)
    }

    /**
     * Called from a polling manager's timer thread, so the screen change is posted to the main
     * thread.
     */
    override fun onDisconnect() {
        runOnUiThread {
            showToast(this, getString(R.string.device_disconnect))
            startActivity(Intent(this, WifiActivity::class.java))
            // finish removes this screen, so leaving WifiActivity does not land on a disconnected
            // main screen.
            finish()
        }
    }

    override fun requestNetworkStart() {
        showLoadingDialog(this)
    }

    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        // An empty message means success with nothing to show.
        if (msg.isNotEmpty()) {
            showToast(this, msg)
        }
    }

    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listeners stops the managers from calling back into a destroyed activity.
        HeartbeatManager.removeDisconnectListener(this)
        StatusViewPowerManager.removeDisconnectListener(this)
        FaultyCodeManager.removeDisconnectListener(this)
        ShowWifiInfoManager.removeDisconnectListener(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * inner so it can read the activity's titles; the flags are top-level values from the bean
     * package.
     */
    inner class MainAdapter : FragmentStateAdapter(this@MainActivity) {

        /**
         * Page of the status slot: 0 status view, 1 power view, 2 history data.
         */
        private fun statusSlot(): Int = when {
            // Data is checked first, so if both flags were set the history page would win.
            blnToFragmentData -> 2
            blnToFragmentPowerview -> 1
            else -> 0
        }

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                // Position 0 builds whichever page the flags select at this moment.
                0 -> when (statusSlot()) {
                    1 -> FragmentPowerView()
                    2 -> FragmentHistoryData()
                    else -> FragmentStatusView()
                }
                1 -> FragmentGeneral()
                2 -> SettingFragment()
                else -> FragmentDemoCode()
            }
        }

        override fun getItemCount(): Int = titles.size

        // The status slot gets its own id for each page it can show, so a change of page there
        // replaces the fragment; the other tabs keep their position as id.
        override fun getItemId(position: Int): Long =
            if (position == 0) (titles.size + statusSlot()).toLong() else position.toLong()

        /**
         * Must agree with getItemId. The fixed tabs own ids 1 to 3 and the slot owns 4, 5 or 6,
         * with 0 never used. After switching from power view (5) back to status (4), id 5 is no
         * longer contained and its fragment is removed.
         */
        override fun containsItem(itemId: Long): Boolean =
            itemId in 1 until titles.size || itemId == (titles.size + statusSlot()).toLong()
    }
}
