// Stand-in for the barcode scanner library, which no registry here serves; the camera is a device: see README.
package me.dm7.barcodescanner.zbar;

/** A kind of barcode that the scanner can be told to decode. */
public class BarcodeFormat {
    public static final BarcodeFormat EAN13 = new BarcodeFormat("EAN13");
    public static final BarcodeFormat ISBN13 = new BarcodeFormat("ISBN13");

    private final String name;

    private BarcodeFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
