/*
 * Opens the camera to read QR and CODE_128 barcodes and returns the first decoded text to the
 * caller as the activity result. onCreate checks the camera permission. If it is granted,
 * startScan configures the decoder and starts continuous decoding; otherwise the permission is
 * requested, with an explanatory dialog first when the system says a rationale should be shown. A
 * denied request shows a toast and closes the activity. Decoded text passes through
 * handleDecodeResult, which returns it under the "SCAN_RESULT" extra with RESULT_OK, and onResume
 * and onPause keep the camera preview in step with the activity lifecycle.
 */
package com.ralmerix.inverter.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Patterns
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.ralmerix.inverter.R

class ScannerActivity : AppCompatActivity() {

    /**
     * Request code used both when asking for the camera permission and when matching the answer in
     * onRequestPermissionsResult.
     */
    private val REQUEST_CAMERA_PERMISSION = 101
    private lateinit var barcodeView: BarcodeView
    /**
     * Time in ms of the last accepted result; starting at 0 means the first decode always passes
     * the one-second check.
     */
    private var lastScanTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)
        
        barcodeView = findViewById(R.id.barcode_view)

        checkCameraPermission()
    }

    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            startScan()
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // Cancel in this dialog only dismisses it, leaving the activity open without
                // scanning.
                showPermissionDialog()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            }
        }
    }

    private fun showPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle("Camera permission")
            .setMessage("Scanning the QR code requires camera permissions, please grant permissions to continue.")
            .setPositiveButton("OK") { _, _ ->
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            }
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array or a different request code counts as a denial, so the
        // activity closes.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan()
        } else {
            Toast.makeText(this, "Camera permissions are required to scan", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun startScan() {
        // Barcodes in any other format are not decoded.
        val formats = listOf(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128)
        barcodeView.decoderFactory = DefaultDecoderFactory(formats)
        
        // The callback can fire repeatedly while a code stays in view, and results with null text
        // are skipped.
        barcodeView.decodeContinuous { result ->
            result.text?.let {
                handleDecodeResult(it)
            }
        }
        barcodeView.resume()
    }

    private fun handleDecodeResult(content: String) {
        // 1秒内不再处理后续结果
        if (System.currentTimeMillis() - lastScanTime < 1000) return
        // Example: after a result is accepted at 5000 ms, one at 5600 is dropped and one at 6000
        // passes.
        lastScanTime = System.currentTimeMillis()

        // setResult and finish run on the main thread whichever thread delivered the decode.
        runOnUiThread {
            val resultIntent = Intent().apply {
                putExtra("SCAN_RESULT", content)
            }
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onBackPressed() {
        // Reports RESULT_CANCELED with no data, so the caller can tell a back press from a scan.
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    // 验证URL
    private fun isUrl(text: String) = Patterns.WEB_URL.matcher(text).matches()

    // 验证数字编码（6-20位数字）
    private fun isNumberCode(text: String) = text.matches(Regex("^\\d{6,20}$"))

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }
}
