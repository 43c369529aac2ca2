/*
 * Robolectric tests of the code keypad page. setUp points the app at Device's server, opens
 * MainActivity, clicks the fourth tab and waits until the save key exists and a FragmentDemoCode
 * is attached. Each test presses keys by view id and reads the input TextView. save waits for a
 * new toast and reads its message. tearDown goes through Device.close, so replies still in flight
 * are handled before the next test.
 */
package com.ralmerix.inverter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ralmerix.inverter.bean.ShowWifiStatusInfo
import com.ralmerix.inverter.ui.activity.MainActivity
import com.ralmerix.inverter.ui.fragment.democode.FragmentDemoCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CodeKeypadTest {

    private val digitKeys = listOf(R.id.image_code_0, R.id.image_code_1, R.id.image_code_2, R.id.image_code_3,
        R.id.image_code_4, R.id.image_code_5, R.id.image_code_6, R.id.image_code_7, R.id.image_code_8, R.id.image_code_9)
    private val allKeys = digitKeys + R.id.image_code_delet + R.id.image_code_save
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        Device.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The fourth child of the tab bar opens the keypad page. The wait below covers the
        // fragment being attached after the click returns.
        activity.findViewById<LinearLayout>(R.id.linearLayout).getChildAt(3).performClick()
        assertTrue(Device.idleUntil { activity.findViewById<View>(R.id.image_code_save) != null && page() != null })
    }

    @After
    fun tearDown() {
        Device.close(listOf(controller))
    }

    private fun view(id: Int): View = controller.get().findViewById(id)
    private fun input() = (view(R.id.tv_input_code) as TextView).text.toString()
    /**
     * Each character picks its key by subtracting '0', so '7' presses digitKeys[7]. A character
     * that is not a digit would index out of range.
     */
    private fun type(digits: String) = digits.forEach { view(digitKeys[it - '0']).performClick() }
    private fun string(id: Int) = controller.get().getString(id)

    /** Presses save and returns the text of the toast it leads to (the app's toasts carry a custom view). */
    private fun save(): String {
        // Counting toasts before the click lets the wait tell the new toast apart from earlier
        // ones.
        val shown = ShadowToast.shownToastCount()
        view(R.id.image_code_save).performClick()
        assertTrue(Device.idleUntil { ShadowToast.shownToastCount() > shown })
        return ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvMessage).text.toString()
    }

    /**
     * Searches the fragments depth-first through child fragment managers and returns the first
     * FragmentDemoCode found, or null when none is attached.
     */
    private fun page(fm: FragmentManager = controller.get().supportFragmentManager): FragmentDemoCode? =
        fm.fragments.firstNotNullOfOrNull { f: Fragment -> f as? FragmentDemoCode ?: page(f.childFragmentManager) }

    @Test
    fun wrongCodeIsRefusedAndTheDevicesCodeIsAccepted() {
        type("1111")
        assertEquals("1111", input())
        assertEquals(string(R.string.code_error), save())
        // The stand-in's code (stubs/inverter/inverter-state.json "password.do").
        type("1234556")
        // Typing 1234556 and deleting twice leaves 12345, and the 6 typed next makes 123456.
        view(R.id.image_code_delet).performClick()
        view(R.id.image_code_delet).performClick()
        type("6")
        assertEquals("123456", input())
        assertEquals(string(R.string.setting_success), save())
        assertEquals("", input())
    }

    @Test
    fun inputRules() {
        // Nothing typed.
        assertEquals(string(R.string.input_error), save())
        // Only the digits 1 to 6 make a code.
        for (digit in "7890") {
            // A long press on delete empties the input, so each round starts with nothing typed.
            view(R.id.image_code_delet).performLongClick()
            type("1$digit")
            assertEquals("1$digit", input())
            assertEquals(string(R.string.input_error), save())
        }
        // At most 12 digits.
        view(R.id.image_code_delet).performLongClick()
        assertEquals("", input())
        // Thirteen digits are typed, but only the first twelve are kept.
        type("1234561234561")
        assertEquals("123456123456", input())
        // After a save the next digit starts a new code.
        save()
        type("4")
        assertEquals("4", input())
    }

    @Test
    fun lockTimeAndLockingStatesFromTheDevice() {
        val page = page()!!
        // Answer 2 of password.do: the model passes remain_lock_time on as the success message.
        page.requestNetworkSuccess("25")
        assertEquals("remain lock time 25",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvMessage).text.toString())
        // Each lock state must show as the hint and disable every key. Switching back to Normal
        // re-enables them, so each state is checked from an unlocked start.
        for (info in listOf("Demo Test", "Block 30mins")) {
            page.onShowWifiValue(ShowWifiStatusInfo(0, info))
            assertEquals(info, (view(R.id.tv_input_code) as TextView).hint.toString())
            assertTrue(allKeys.none { view(it).isEnabled })
            page.onShowWifiValue(ShowWifiStatusInfo(0, "Normal"))
            assertEquals("Normal", (view(R.id.tv_input_code) as TextView).hint.toString())
            assertTrue(allKeys.all { view(it).isEnabled })
        }
    }
}
