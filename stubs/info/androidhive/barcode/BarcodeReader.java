// Stand-in for the barcode-reader library (info.androidhive.barcode), which is not served: only the
// listener interface that SpkSampaiActivity implements. The scanning itself is done by Play services'
// BarcodeDetector in the screens.
package info.androidhive.barcode;

import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

public class BarcodeReader {

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }
}
