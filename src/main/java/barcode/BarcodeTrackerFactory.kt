package barcode

import app.norvator.tv.norvator.ds.models.listeners.Client
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode.  The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each barcode.
 */
class BarcodeTrackerFactory(
        private val mGraphicOverlay: GraphicOverlay<BarcodeGraphic>,
        private val onBarcodeDetected: Client<Barcode>) : MultiProcessor.Factory<Barcode> {


    /**
     * This is called once for each newly tracked barcode, so the client hears of each barcode
     * once, not on every frame.
     */
    override fun create(barcode: Barcode): Tracker<Barcode> {
        onBarcodeDetected.give(barcode)
        // Each tracker gets its own graphic, which advances the shared colour index.
        val graphic = BarcodeGraphic(mGraphicOverlay)
        return BarcodeGraphicTracker(mGraphicOverlay, graphic)
    }
}
