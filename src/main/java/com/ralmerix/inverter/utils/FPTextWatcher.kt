/*
 * Debounces text edits so that the listener runs once, on the main thread, after typing has paused
 * for interval milliseconds. Each edit cancels the pending RxJava timer in beforeTextChanged, and
 * afterTextChanged then starts a new one. The secondary constructors default the interval to 500
 * ms and wrap plain lambdas as an OnMessageListener.
 */
package com.ralmerix.inverter.utils

import android.text.Editable
import android.text.TextWatcher
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * TextWatcher 处理：输入停止 interval 毫秒后回调
 */
class FPTextWatcher(private var interval: Long, listener: OnMessageListener) : TextWatcher {
    private var onMessageListener: OnMessageListener? = listener
    private var subscriber: Disposable? = null

    constructor(listener: OnMessageListener) : this(500, listener)

    constructor(listener: () -> Unit) : this(500, object : OnMessageListener {
        override fun onHandleMessage() {
            listener.invoke()
        }
    })

    constructor(interval: Long, listener: () -> Unit) : this(interval, object : OnMessageListener {
        override fun onHandleMessage() {
            listener()
        }
    })


    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Disposing the pending timer here drops the earlier callback. For example, edits at 0 ms
        // and 300 ms with a 500 ms interval fire the listener once, at 800 ms.
        subscriber?.run { this.dispose() }
    }


    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }


    override fun afterTextChanged(s: Editable) {
        // The Disposable is kept so that the next edit can cancel it. The timer ticks on RxJava's
        // computation scheduler, so observeOn moves the callback to the main thread.
        subscriber = Observable.timer(interval, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onMessageListener?.run {
                    this.onHandleMessage()
                }
            }
    }

    interface OnMessageListener {
        fun onHandleMessage()
    }

}
