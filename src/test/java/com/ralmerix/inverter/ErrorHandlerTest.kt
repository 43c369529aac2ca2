/*
 * Tests of ErrorHandler.handle with no screen open. Each case builds an error, calls handle
 * through the helper and compares the returned result code with the text of any toast it raised.
 * httpError wraps a 502 retrofit Response, with a chosen body and status message, in the Rx
 * adapter's HttpException.
 */
package com.ralmerix.inverter

import android.content.Context
import com.ralmerix.inverter.network.ErrorHandler
import com.ralmerix.inverter.utils.showLoadingDialog
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import retrofit2.adapter.rxjava2.HttpException
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {

    private lateinit var context: Context

    @Before
    fun setUp() {
        Device.start()
        context = RuntimeEnvironment.getApplication()
    }

    /** An HTTP error as Retrofit's Rx adapter raises it: [message] is the status line's text. */
    private fun httpError(body: String, message: String = "Bad Gateway") = HttpException(
        Response.error<Any>(
            ResponseBody.create(MediaType.get("application/json"), body),
            okhttp3.Response.Builder().code(502).message(message).protocol(Protocol.HTTP_1_1)
                .request(Request.Builder().url("http://127.0.0.1/x.do").build()).build()
        )
    )

    /** Handles [error]; returns the result and the toast shown for it (null when none). */
    private fun handle(error: Throwable, ctx: Context? = context): Pair<Int, String?> {
        val shown = ShadowToast.shownToastCount()
        val result = ErrorHandler.handle(error, ctx, "test")
        // The latest toast's text is read only when the shown-toast count rose during handle, so
        // an earlier toast is never taken as this call's.
        return result to (if (ShadowToast.shownToastCount() > shown) ShadowToast.getTextOfLatestToast() else null)
    }

    @Test
    fun withoutContextOnlyTheLoadingDialogCloses() {
        showLoadingDialog(context)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        assertEquals(ErrorHandler.NORMAL_RESULT to null, handle(httpError("{\"status\":500,\"msg\":\"x\"}"), null))
        assertFalse(loading.isShowing)
    }

    @Test
    fun httpErrorsShowTheBodysMessageOrOneFromTheStatusLine() {
        val ok = ErrorHandler.NORMAL_RESULT
        // A JSON body with status 500 gives the generic server error text instead of its msg,
        // while status 3 shows msg as it is.
        assertEquals(ok to context.getString(R.string.server_error), handle(httpError("{\"status\":500,\"msg\":\"boom\"}")))
        assertEquals(ok to "Battery busy", handle(httpError("{\"status\":3,\"msg\":\"Battery busy\"}")))
        // A body that is no JSON result: the status line decides.
        assertEquals(ok to null, handle(httpError("<html>", "Failed to connect to 10.10.100.254")))
        assertEquals(ok to null, handle(httpError("<html>", "failed to connect to 10.10.100.254")))
        assertEquals(ok to context.getString(R.string.server_timeout), handle(httpError("<html>", "Gateway timed out")))
        assertEquals(ok to context.getString(R.string.server_timeout), handle(httpError("", "timeout")))
        assertEquals(ok to null, handle(httpError("", "null")))
        // The default status text "Bad Gateway" leads to the connect-failed message.
        assertEquals(ok to context.getString(R.string.server_connect_failed), handle(httpError("<html>")))
    }

    @Test
    fun otherErrorsShowNothingAndReportANetworkErrorWhenTheyHaveAMessage() {
        // An exception with a message returns NETWORK_ERROR_RESULT whether or not it is an
        // IOException. One without a message returns NORMAL_RESULT, and none of them shows a
        // toast.
        assertEquals(ErrorHandler.NETWORK_ERROR_RESULT to null, handle(IOException("Failed to connect to /10.10.100.254")))
        assertEquals(ErrorHandler.NETWORK_ERROR_RESULT to null, handle(IllegalStateException("bad state")))
        assertEquals(ErrorHandler.NORMAL_RESULT to null, handle(IOException()))
    }

}
