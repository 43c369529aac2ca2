/*
 * Checks that ScannerActivity returns a decoded QR text to its caller, and that it closes with no
 * result when the camera is refused. The first test registers a result callback on a plain
 * ComponentActivity and starts the scanner with the intent that launch produced. It then drives a
 * decode through the BarcodeView's own decoder and result handler, and feeds the scanner's result
 * back to the caller.
 */
package com.ralmerix.inverter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.google.zxing.BarcodeFormat
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.ralmerix.inverter.ui.activity.ScannerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScannerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Device.start()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun scannedQrCodeGoesBackAsScanResult() {
        // Granted up front, unlike the denial test, where the scanner asks for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val caller = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var answer: ActivityResult? = null
        caller.activityResultRegistry.register("scan", ActivityResultContracts.StartActivityForResult()) { answer = it }
            .launch(Intent(caller, ScannerActivity::class.java))
        // Robolectric records the launch instead of starting the scanner, so the scanner is built
        // here from that same intent.
        val request = shadowOf(caller).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, request.intent).setup().get()

        // A camera frame showing a QR code, decoded by the decoder the scanner set up, reaches the view's result path.
        val matrix = QRCodeWriter().encode("SSE_INV_01;SN-0042", BarcodeFormat.QR_CODE, 200, 200)
        // Pixel index i maps to column i % 200 and row i / 200, e.g. 201 is (1, 1); set modules
        // are black.
        val pixels = IntArray(200 * 200) { if (matrix[it % 200, it / 200]) Color.BLACK else Color.WHITE }
        val view = scanner.findViewById<BarcodeView>(R.id.barcode_view)
        val result = view.decoderFactory.createDecoder(emptyMap<com.google.zxing.DecodeHintType, Any>())
            .decode(RGBLuminanceSource(200, 200, pixels))!!
        // The handler is private, so it is read by reflection; the result is delivered with the
        // message id the library uses for a successful decode.
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(view) as Handler
        handler.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, BarcodeResult(result, null)).sendToTarget()
        idle()

        assertTrue(scanner.isFinishing)
        // The caller sees the result only when it is handed back with the original request intent.
        shadowOf(caller).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals(Activity.RESULT_OK, answer!!.resultCode)
        assertEquals("SSE_INV_01;SN-0042", answer!!.data!!.getStringExtra("SCAN_RESULT"))
    }

    @Test
    fun deniedCameraClosesWithoutResult() {
        // No permission is granted here, so setup makes the scanner ask for the camera.
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java).setup().get()
        val asked = shadowOf(scanner).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(scanner.isFinishing)
        assertNull(shadowOf(scanner).resultIntent)
        assertEquals("Camera permissions are required to scan", ShadowToast.getTextOfLatestToast())
    }
}
