// Stand-in for the barcode scanner library, which no registry here serves; the camera is a device: see README.
package me.dm7.barcodescanner.zbar;

/** One decoded barcode: its text and its format. */
public class Result {
    private String contents;
    private BarcodeFormat barcodeFormat;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }

    public void setBarcodeFormat(BarcodeFormat barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
    }
}
