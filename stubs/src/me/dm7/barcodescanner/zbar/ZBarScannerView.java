// Stand-in for the barcode scanner library, which no registry here serves; the camera is a device: see README.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A plain view in place of the camera preview. It keeps the formats and the handler; a decoded
 * barcode, handed in through onDecoded, reaches the handler once while the camera runs and the
 * format is wanted. Like a real scanner it then pauses until resumeCameraPreview.
 */
public class ZBarScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private List<BarcodeFormat> formats;
    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** What the camera's decoder would do with one frame's barcode. */
    public void onDecoded(Result result) {
        ResultHandler handler = resultHandler;
        if (cameraStarted && handler != null && (formats == null || formats.contains(result.getBarcodeFormat()))) {
            resultHandler = null;
            handler.handleResult(result);
        }
    }
}
