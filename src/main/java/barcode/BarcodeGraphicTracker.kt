package barcode

import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**Tracker which is used for tracking or reading a barcode.  This is used to receive newly
 * detected items, add a graphical representation to an overlay, update the graphics as the item
 * changes, and remove the graphics when the item goes away.
 */
internal class BarcodeGraphicTracker(private val mOverlay: GraphicOverlay<BarcodeGraphic>, private val mGraphic: BarcodeGraphic) : Tracker<Barcode>() {


    /**
     * Stores the id of the newly detected item on its graphic.
     */
    override fun onNewItem(id: Int, item: Barcode) {
        // Only the id is recorded here; the graphic is not added until onUpdate supplies a
        // position.
        mGraphic.id = id
    }

    /**
     * Update the position/characteristics of the item within the overlay.
     */
    override fun onUpdate(detectionResults: Detector.Detections<Barcode>, item: Barcode) {
        // This runs on every update, so a graphic removed by onMissing reappears once the barcode
        // is seen again.
        mOverlay.add(mGraphic)
        mGraphic.updateBarcode(item)
    }

    /**
     * Hide the graphic when the corresponding object was not detected.  This can happen for
     * intermediate frames temporarily, for example if the object was momentarily blocked from
     * view.
     */
    override fun onMissing(detectionResults: Detector.Detections<Barcode>) {
        mOverlay.remove(mGraphic)
    }

    /**Called when the item is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    override fun onDone() {
        // Removal is the same as in onMissing; the tracker does not re-add the graphic after this.
        mOverlay.remove(mGraphic)
    }

}
