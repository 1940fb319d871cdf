/*
 * Runs a QR-only barcode detector on the back camera's preview and hands the first detection to
 * scanned, which subclasses such as FindActivity override. The camera starts only once the preview
 * surface exists and the camera permission is held. If the permission is granted later, the screen
 * is recreated so that surfaceCreated runs again with it. The camera source drives the detector;
 * it stops when the surface goes and is released in onDestroy.
 */
package com.calnora.sidoarjo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Camera scan of a truck's QR code at the plant. Returns the first code read as "barcode",
 * together with the KOD it was started with ("1" entry, "2" exit) as "kod".
 */
public class IpltScanActivity extends AppCompatActivity {

    SurfaceView cameraView;
    BarcodeDetector barcode;
    CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iplt_scan);

        cameraView = findViewById(R.id.cameraView);
        cameraView.setZOrderMediaOverlay(true);

        barcode = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // The detector can be unusable on a device, in which case isOperational returns false; the
        // screen then shows a toast and closes.
        if (!barcode.isOperational()) {
            Toast.makeText(getApplicationContext(), "Sorry couldnt setup the detector", Toast.LENGTH_LONG).show();
            this.finish();
        }
        // The 1024x1024 preview size and 24 fps are requests only; the camera source settles on
        // what the device supports.
        cameraSource = new CameraSource.Builder(this, barcode)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(24)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1024, 1024)
                .build();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer arrives in onRequestPermissionsResult, under IpltActivity's
            // request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, IpltActivity.PERMISSION_REQUEST);
        }

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // The permission is checked again here because the surface can be created
                    // before the user answers the prompt; without the permission the preview stays
                    // blank.
                    if (ContextCompat.checkSelfPermission(IpltScanActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(cameraView.getHolder());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The camera stops together with its surface, so frames are never drawn to a
                // destroyed surface.
                cameraSource.stop();
            }
        });

        barcode.setProcessor(processor);
    }

    final Detector.Processor<Barcode> processor = new Detector.Processor<Barcode>() {
        @Override
        public void release() {
        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            SparseArray<Barcode> barcodes = detections.getDetectedItems();
            // Frames with no code give an empty array and are ignored. When one frame holds
            // several codes, only the one at index 0 is passed on.
            if (barcodes.size() > 0) {
                scanned(barcodes.valueAt(0));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera source and, with it, the barcode detector.
        cameraSource.release();
    }

    /**
     * The first code read goes back to the caller, with the KOD this screen was started with.
     */
    void scanned(Barcode code) {
        // Builds the result for a caller that used startActivityForResult. The Barcode travels
        // whole as a parcelable, so the caller reads displayValue itself, as SpkDetActivity does
        // for its REQUEST_CODE.
        Intent intent = new Intent();
        intent.putExtra("barcode", code);
        // KOD is passed back unchanged, and is null if the caller set none.
        intent.putExtra("kod", getIntent().getStringExtra("KOD"));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The preview surface is already there: start over so that the camera starts on it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // grantResults is empty when the request was cancelled, which is why its length is
            // checked before the first entry.
            recreate();
        }
    }
}
