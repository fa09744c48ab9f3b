/*
 * Screen that scans a QR code with the ZXing embedded scanner. CaptureManager owns the camera and
 * decoding, and each lifecycle method forwards to it. A HeaderLayout shows the connection state:
 * it is registered in onStart, unregistered in onStop, and updated through shareHeader. Closing
 * the screen, by the close button or by back, sets both GlobalVar flags to true first.
 */
package queq.hospital.room.activity

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.TextView

import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.utils.material

class ScanQRCodeActivity : BaseActivity(), HeaderLayout.OnHeaderListener {

    /**
     * Lazy, so the barcode view is looked up only after setContentView has run in onCreate.
     */
    private val capture: CaptureManager by lazy {
        CaptureManager(this, findViewById(R.id.zxing_barcode_scan2)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_qr_code2)

        findViewById<TextView>(R.id.headerSetting).text = getString().scan_page.txt_title_scan

        val barcodeScannerView = findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scan2)
        // An empty string clears the scanner's default status text.
        barcodeScannerView.setStatusText("")
        // A fraction of 0.0 removes the margin around the framing area.
        barcodeScannerView.barcodeView?.setMarginFraction(0.0)
        barcodeScannerView.barcodeView?.cameraSettings?.requestedCameraId = 0

        // Applies the intent's scan options and any state saved by onSaveInstanceState before
        // decoding starts.
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()

        setHeaderLayout()

        findViewById<ImageButton>(R.id.buttonCloseQr).material(10)
        findViewById<ImageButton>(R.id.buttonCloseQr).setOnClickListener {
            // The same two flags are set in onBackPressed, so both exits leave the same state.
            GlobalVar.check = true
            GlobalVar.checkGetQueueList = true
            finish()
        }
    }

    override fun shareHeader(isConnect: Boolean?) {
        // The !! throws if the listener is called with null.
        findViewById<HeaderLayout>(R.id.headerLayoutQr).checkConnection(isConnect!!)
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()

        // Registers this activity as the header listener, so connection changes reach shareHeader.
        HeaderLayout(this).setOnHeaderListener(this)
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes the activity. capture.onDestroy is then called here and
        // again in onDestroy.
        super.onBackPressed()
        GlobalVar.check = true
        GlobalVar.checkGetQueueList = true
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The barcode view handles the key first. If it does not consume the key, default handling
        // applies.
        return findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scan2).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    private fun setHeaderLayout() {
        // The header starts out showing a connected state before any update reaches shareHeader.
        findViewById<HeaderLayout>(R.id.headerLayoutQr).checkConnection(true)
        findViewById<HeaderLayout>(R.id.headerLayoutQr).setHospitalData(true)
    }

    override fun onStart() {
        // Registered in onStart and unregistered in onStop, so the header listens only while the
        // screen is visible.
        findViewById<HeaderLayout>(R.id.headerLayoutQr).setRegister()
        super.onStart()
    }

    override fun onStop() {
        findViewById<HeaderLayout>(R.id.headerLayoutQr).setUnRegister()
        super.onStop()
    }

}
