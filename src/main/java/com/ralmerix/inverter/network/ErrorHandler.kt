/*
 * Turns a failed request's throwable into user feedback and a result code. It first hides any
 * loading dialog and logs the error. For HTTP errors it parses the error body as JSON and shows a
 * toast with either a generic server-error string or the server's own message, and if parsing
 * gives nothing it matches the exception text instead. Non-HTTP errors that have a message return
 * NETWORK_ERROR_RESULT without a toast, and everything else returns NORMAL_RESULT.
 */
package com.ralmerix.inverter.network

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.ralmerix.inverter.R
import com.ralmerix.inverter.bean.NormalResult
import com.ralmerix.inverter.utils.hideLoadingDialog
import com.ralmerix.inverter.utils.showToast
import retrofit2.adapter.rxjava2.HttpException

object ErrorHandler {

    private val TAG = "ErrorHandler"

    val NORMAL_RESULT = 0
    val LOGOUT_RESULT = 1
    val NETWORK_ERROR_RESULT = 2

    fun handle(
        throwable: Throwable,
        context: Context?,
        methodName: String? = null
    ): Int {
        hideLoadingDialog()

        Log.e(TAG, "methodName:$methodName", throwable)

        // A toast cannot be shown without a context, so for a null context the method only logs
        // and returns NORMAL_RESULT.
        if (context == null) {
            return NORMAL_RESULT
        } else if (throwable is HttpException) {
            var response: NormalResult? = null
            try {
                val errorBody = throwable.response()?.errorBody()?.string()
                Log.e("LogUtils",errorBody.toString() )
                // If the body is missing or is not valid JSON, response can stay null, because the
                // catch below swallows the exception. Control then goes to the message-matching
                // branch.
                response = Gson().fromJson<NormalResult>(errorBody, NormalResult::class.java)

            } catch (e: Exception) {
            }

            if (response != null) {
                // A status of 500 shows the app's own server-error string instead of the server's
                // text. For example, status 400 with msg "bad value" shows the toast "bad value".
                if (response.status == 500) {
                    showToast(context, context.getString(R.string.server_error))
                } else {
                    showToast(context, response.msg)
                    Log.e("LogUtils", response.msg)

                }
            } else {
                // Connection-refused messages show no toast. Both "timed out" and "timeout" lead
                // to the timeout toast, and any other message leads to the connect-failed toast.
                if (throwable.message?.contains("Failed to connect to") == true
                    || throwable.message?.contains("failed to connect to") == true
                ) {

                } else if (throwable.message?.contains("timed out") == true) {
                    showToast(context, context.getString(R.string.server_timeout))
                } else if (throwable.message?.contains("timeout") == true) {
                    showToast(context, context.getString(R.string.server_timeout))
                } else if (throwable.message?.contains("null") ?: true) {

                } else {
                    showToast(context, context.getString(R.string.server_connect_failed))
                }
            }
        } else if (throwable.message != null) {
            if (throwable.message?.contains("Failed to connect to") == true
                || throwable.message?.contains("failed to connect to") == true
                || throwable.message?.contains("connect timed out") == true
                || throwable.message?.contains("Connect timed out") == true
                || throwable.message?.contains("null") == true
            ) {
            }
            // Any non-HTTP throwable that has a message returns this code, whether or not its text
            // matches one of the patterns above.
            return NETWORK_ERROR_RESULT
        }

        return NORMAL_RESULT
    }
}
