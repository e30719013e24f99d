/*
 * Scans an EAN-13 or ISBN-13 barcode with the camera and passes its contents to the shared
 * libraries data model as a new search, then closes. The camera runs only between onResume and
 * onPause, and only when the camera permission has already been granted; otherwise the screen
 * shows a notice and finishes. A scan result sets the search string, resets paging to page 1, and
 * raises the searching flags on both the DataAccess and LibrariesDataModel singletons before the
 * activity finishes.
 */
package br.usp.bibliotecas_usp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class CameraActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler
{
    private final String    TAG = this.getClass().getName();
    private final boolean   DEBUG = false;
    private ZBarScannerView mScannerView;
    private LibrariesDataModel mLibrariesDataModel;
    /**
     * Limits decoding to these two formats; the list is handed to the scanner view in onCreate.
     */
    List<BarcodeFormat>     formats  = Arrays.asList(BarcodeFormat.EAN13, BarcodeFormat.ISBN13);

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        // Assumes the theme supplies an action bar; the up arrow enabled here is handled in
        // onOptionsItemSelected.
        @SuppressWarnings("all") ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
        mScannerView.setFormats(formats);
        mLibrariesDataModel = LibrariesDataModel.getInstance(getApplicationContext());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered before startCamera so that decoded results reach handleResult.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.

        List<String> requestedPermissionsList = new ArrayList<>();	//	lista de solicitações

        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestedPermissionsList.add(Manifest.permission.CAMERA);

        // No runtime permission request is made here: a missing camera permission just shows a
        // toast and ends the activity, so startCamera is never reached without it.
        if(!requestedPermissionsList.isEmpty())
        {
            Toast.makeText(this, "Veja a permissão do uso de Câmera.",Toast.LENGTH_SHORT).show();
            finish();
        }
        else
            mScannerView.startCamera(); // Start camera on resume
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mScannerView.resumeCameraPreview(this);
        mScannerView.stopCamera();    // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult)
    {
        // If you would like to resume scanning, call this method below:

        Toast.makeText(this,"Contents = " + rawResult.getContents() + ", Format = " + rawResult.getBarcodeFormat().getName(),Toast.LENGTH_SHORT).show();
        // Resumes the preview after 2000 ms so scanning can continue; this Handler posts to the
        // current thread's looper.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Stuff that updates the UI
                mScannerView.resumeCameraPreview(CameraActivity.this);
            }
        }, 2000);

        if(mLibrariesDataModel != null)
        {
            // The scanned contents become the search text, and paging restarts at page 1.
            mLibrariesDataModel.setSearchString(rawResult.getContents());
            mLibrariesDataModel.setPageNumber(1);
        }
        DataAccess dataAccess = DataAccess.getInstance(getApplicationContext());
        if(dataAccess != null)
            dataAccess.setSearching(true);
        mLibrariesDataModel.setISBNSearching(true);
        // Closes the scanner after a single result.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
