package scanner;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

/**
 * Receives what the scanner decodes: a barcode, and the points that may belong to one while it
 * is still searching.
 */
public interface ResultCallback {
    void onResult(BarcodeResult result);

    void onPossibleResultPoints(List<ResultPoint> resultPoints);
}
