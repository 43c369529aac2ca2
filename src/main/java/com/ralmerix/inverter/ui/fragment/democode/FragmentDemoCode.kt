/*
 * A keypad screen that collects a numeric code from ten digit buttons, shows it in a text field,
 * and hands it to the presenter as a DemoCodeInfo. Digit presses go through onAppendStr into the
 * shared codeContent buffer, which the delete key trims and the save key checks and submits. After
 * a save, canClearInputCode makes the next digit start a new code. The presenter reports back
 * through the requestNetwork callbacks, which drive a loading dialog and toasts. The screen
 * registers with ShowWifiInfoManager in lazyInitData and unregisters in onDestroy, starting and
 * stopping it as visibility changes; each status update sets the hint and can lock every key.
 */
package com.ralmerix.inverter.ui.fragment.democode

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.DemoCodeInfo
import com.ralmerix.inverter.bean.ShowWifiStatusInfo
import com.ralmerix.inverter.manager.ShowWifiInfoManager
import com.ralmerix.inverter.mvp.contract.IFragmentDemoCodeContract
import com.ralmerix.inverter.mvp.model.FragmentDemoCodeModel
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showCustomRedToast
import com.ralmerix.inverter.utils.showCustomWhiteToast
import com.ralmerix.inverter.utils.showLoadingDialog

class FragmentDemoCode :
    IFragmentDemoCodeContract.FragmentDemoCodeView(),
    ShowWifiInfoManager.ShowWifiInfoListener {

    /**
     * Set to true by the save key and read and reset by onAppendStr. It links a finished
     * submission to the next digit press.
     */
    var canClearInputCode = false
    private lateinit var imageCodeDelete: ImageView
    private lateinit var imageCodeSave: ImageView
    /**
     * Holds the typed digits, capped at 12 by onAppendStr. The field is set from this buffer after
     * every edit, but save validates the field text, not this buffer.
     */
    private lateinit var codeContent: java.lang.StringBuilder
    private lateinit var cbCompatibility: CheckBox
    private lateinit var tvInputCode: TextView
    private lateinit var mImageCode1: ImageView
    private lateinit var mImageCode2: ImageView
    private lateinit var mImageCode3: ImageView
    private lateinit var mImageCode4: ImageView
    private lateinit var mImageCode5: ImageView
    private lateinit var mImageCode6: ImageView
    private lateinit var mImageCode7: ImageView
    private lateinit var mImageCode8: ImageView
    private lateinit var mImageCode9: ImageView
    private lateinit var mImageCode0: ImageView

    override fun requestNetworkStart() {
        showLoadingDialog(requireContext())
    }

    /**
     * An empty message only hides the dialog. "0" counts as success, and any other value goes into
     * the lock-time toast, so "120" shows "remain lock time 120".
     */
    override fun requestNetworkSuccess(msg: String) {
        hideLoadingDialog()
        if (msg.isNotEmpty()) {
            if (msg == "0") {
                showCustomWhiteToast(requireContext(), getString(R.string.setting_success))
                // Clears only the shown text and hint. codeContent keeps its digits until
                // canClearInputCode (set on save) resets it on the next key press.
                tvInputCode.text = ""
                tvInputCode.hint = ""
            } else {
                showCustomWhiteToast(requireContext(), "remain lock time ${msg}")
            }

        }

    }

    override fun requestNetworkError(msg: String) {
        hideLoadingDialog()
        // A failed request clears the field but not codeContent. The next digit still starts
        // fresh, because saving already set canClearInputCode.
        tvInputCode.text = ""
        tvInputCode.hint = ""
        showCustomRedToast(requireContext(), getString(R.string.code_error))
    }

    override fun initView(view: View) {
        codeContent = java.lang.StringBuilder()
        cbCompatibility = view.findViewById(R.id.cb_compatibility)
        tvInputCode = view.findViewById(R.id.tv_input_code)
        imageCodeDelete = view.findViewById(R.id.image_code_delet)
        imageCodeSave = view.findViewById(R.id.image_code_save)
        mImageCode1 = view.findViewById(R.id.image_code_1)
        mImageCode1.setOnClickListener {
            onAppendStr("1")
        }
        mImageCode2 = view.findViewById(R.id.image_code_2)
        mImageCode2.setOnClickListener {
            onAppendStr("2")
        }
        mImageCode3 = view.findViewById(R.id.image_code_3)
        mImageCode3.setOnClickListener {
            onAppendStr("3")
        }
        mImageCode4 = view.findViewById(R.id.image_code_4)
        mImageCode4.setOnClickListener {
            onAppendStr("4")
        }
        mImageCode5 = view.findViewById(R.id.image_code_5)
        mImageCode5.setOnClickListener {
            onAppendStr("5")
        }
        mImageCode6 = view.findViewById(R.id.image_code_6)
        mImageCode6.setOnClickListener {
            onAppendStr("6")
        }
        mImageCode7 = view.findViewById(R.id.image_code_7)
        mImageCode7.setOnClickListener {
            onAppendStr("7")
        }
        mImageCode8 = view.findViewById(R.id.image_code_8)
        mImageCode8.setOnClickListener {
            onAppendStr("8")
        }
        mImageCode9 = view.findViewById(R.id.image_code_9)
        mImageCode9.setOnClickListener {
            onAppendStr("9")
        }
        mImageCode0 = view.findViewById(R.id.image_code_0)
        mImageCode0.setOnClickListener {
            onAppendStr("0")
        }
        imageCodeDelete.setOnClickListener {
            if (codeContent.isNotEmpty()) {
                // deleteCharAt trims the same builder in place, so "123" becomes "12". This key
                // does not check canClearInputCode.
                codeContent = codeContent.deleteCharAt(codeContent.length - 1)
                tvInputCode.text = codeContent
            } else {
                // With an empty buffer, the field is still blanked, clearing any text that was
                // never in codeContent.
                tvInputCode.text = ""
            }
        }
        imageCodeSave.setOnClickListener {
            // A blank field is rejected before the digit check.
            val inputCode = tvInputCode.text.toString()
            if (inputCode == "") {
                showCustomRedToast(requireContext(), requireContext().getString(R.string.input_error))
                return@setOnClickListener
            }
            // Codes may only contain the digits 1 to 6
            if (inputCode.contains("7") || inputCode.contains("8") || inputCode.contains("9")
                || inputCode.contains("0")
            ) {
                showCustomRedToast(requireContext(), requireContext().getString(R.string.input_error))
                return@setOnClickListener
            }
            // The checkbox decides which DemoCodeInfo slot gets the code: the third argument when
            // checked, otherwise the second.
            if (cbCompatibility.isChecked) {
                mPresenter?.setDemoCodeInfo(DemoCodeInfo(null, null, inputCode))
            } else {
                mPresenter?.setDemoCodeInfo(DemoCodeInfo(null, inputCode, null))
            }
            // This is set right after dispatch, before any result arrives. A digit pressed while
            // the request is pending still starts a new code.
            canClearInputCode = true
        }
        // Returning true consumes the long press, so the plain click handler above does not also
        // delete a character.
        imageCodeDelete.setOnLongClickListener {
            codeContent = java.lang.StringBuilder()
            tvInputCode.text = ""
            return@setOnLongClickListener true
        }

    }

    override fun onDestroy() {
        ShowWifiInfoManager.removeShowWifiListener(this@FragmentDemoCode)
        super.onDestroy()
    }

    override fun initInjector(): IFragmentDemoCodeContract.FragmentDemoCodePresenter {
        return FragmentDemoCodeModel()
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // The non-null assertion throws if the framework passes a null inflater.
        return inflater!!.inflate(R.layout.fragment_demo_code, container, false)
    }

    /**
     * Starting through onUserVisible keeps the first load and later visibility changes on the same
     * start path.
     */
    override fun lazyInitData() {
        ShowWifiInfoManager.addShowWifiListener(this@FragmentDemoCode)
        onUserVisible()
    }

    override fun onUserVisible() {
        ShowWifiInfoManager.start()
    }

    /**
     * Stopping the manager while hidden ends status updates until onUserVisible runs again.
     */
    override fun onUserInvisible() {
        ShowWifiInfoManager.stop()
        super.onUserInvisible()
    }

    /**
     * Example: after saving "123", pressing 4 clears the buffer and field and leaves "4". Once the
     * buffer holds 12 digits, further presses are ignored without a message.
     */
    private fun onAppendStr(content: String) {
        if (canClearInputCode) {
            codeContent = java.lang.StringBuilder()
            tvInputCode.text = ""
            canClearInputCode = false
        }
        if (codeContent.length < 12) {
            codeContent.append(content)
            tvInputCode.text = codeContent
        }
    }

    /**
     * Every key is re-enabled first, so a lock from an earlier update ends as soon as a status
     * arrives without a locking value. A null info leaves the keys enabled and the hint unchanged.
     */
    override fun onShowWifiValue(data: ShowWifiStatusInfo) {
        mImageCode1.isEnabled = true
        mImageCode2.isEnabled = true
        mImageCode3.isEnabled = true
        mImageCode4.isEnabled = true
        mImageCode5.isEnabled = true
        mImageCode6.isEnabled = true
        mImageCode7.isEnabled = true
        mImageCode8.isEnabled = true
        mImageCode9.isEnabled = true
        mImageCode0.isEnabled = true
        imageCodeDelete.isEnabled = true
        imageCodeSave.isEnabled = true
        data.info?.let {
            // Only these two exact strings lock the keypad. Any other value is shown as the hint
            // while the keys stay usable.
            if (it == "Demo Test" || it == "Block 30mins") {
                tvInputCode.hint = it
                mImageCode1.isEnabled = false
                mImageCode2.isEnabled = false
                mImageCode3.isEnabled = false
                mImageCode4.isEnabled = false
                mImageCode5.isEnabled = false
                mImageCode6.isEnabled = false
                mImageCode7.isEnabled = false
                mImageCode8.isEnabled = false
                mImageCode9.isEnabled = false
                mImageCode0.isEnabled = false
                imageCodeDelete.isEnabled = false
                imageCodeSave.isEnabled = false
            } else {
                tvInputCode.hint = it
            }
        }
    }
}
