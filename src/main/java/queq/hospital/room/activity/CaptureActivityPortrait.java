/*
 * Portrait-named subclass of the ZXing embedded barcode capture screen.
 */
package queq.hospital.room.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
