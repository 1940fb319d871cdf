/*
 * Shows the customer details passed in by the caller and runs a live back-camera barcode scan, so
 * an arrival can be confirmed either by scanning or by typing a number. onCreate copies the intent
 * extras into fields and fills the text views. It then wires a BarcodeDetector into a CameraSource
 * whose preview follows the SurfaceView's surface lifecycle. The first frame with any detected
 * barcode ends the activity with RESULT_OK and that Barcode in the "barcode" extra. The manual
 * path, gosampaispk, instead hands the typed text and the order number to SpkDetActivity.
 */
package com.calnora.sidoarjo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import info.androidhive.barcode.BarcodeReader;

import java.io.IOException;
import java.util.List;

public class SpkSampaiActivity   extends AppCompatActivity  implements
        BarcodeReader.BarcodeReaderListener {


    /**
     * Filled from the launching intent's extras in onCreate; each one is null when its extra is
     * absent.
     */
    private String noorder, npal, nama,alamat,no_telp, idf_spk, idf_truk;

    private String tag_string_req;
    private TextView tvnpal, tvnamapel, tvalamat,tvnotelp;
    private EditText ceknpa;
    private TextView tvqrsampai;

    //qr scan
    SurfaceView cameraView;
    BarcodeDetector barcode;
    CameraSource cameraSource;
    SurfaceHolder holder;
    static Camera mCamera;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spk_sampai);

        tvnpal = findViewById(R.id.tvnpal);
        tvnamapel = findViewById(R.id.tvnamapel);
        tvalamat = findViewById(R.id.tvalamat);
        tvnotelp = findViewById(R.id.tvnotelp);
        ceknpa = findViewById(R.id.ceknpa);


        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with them; every key below is read as a String.
        Bundle xtras = getIntent().getExtras();
        noorder = xtras.getString("NO_ORDER");
        npal = xtras.getString("NPAL");
        nama = xtras.getString("NAMA");
        alamat = xtras.getString("ALAMAT");
        idf_spk = xtras.getString("IDF_SPK");
        idf_truk = xtras.getString("IDF_TRUK");
        no_telp = xtras.getString("NO_TLP");


        // Must run after the extras are read above, since it copies those fields into the text
        // views.
        datapelanggan(noorder);

        cameraView = findViewById(R.id.cameraView);
        cameraView.setZOrderMediaOverlay(true);
        holder = cameraView.getHolder();


        //scanbarcode
        barcode = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(4495)
                .build();

        // If the detector reports it is not operational, the user is told and the activity is
        // closed; finish() only requests the close, so the setup below still runs first.
        if(!barcode.isOperational()){
            Toast.makeText(getApplicationContext(), "Sorry couldnt setup the detector", Toast.LENGTH_LONG).show();

            //leave activity
            this.finish();
        }
        // The camera source feeds back-camera frames to the barcode detector at the requested rate
        // and preview size; it produces nothing until surfaceCreated calls start.
        cameraSource = new CameraSource.Builder(this, barcode)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(24)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1024,1024)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {

                try {
                    // Without an existing CAMERA grant the camera is not started, so no frames
                    // reach the detector and no result is returned.
                    if (ContextCompat.checkSelfPermission(SpkSampaiActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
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
                // Stopping when the surface goes away frees the camera; a recreated surface calls
                // surfaceCreated and starts it again.
                cameraSource.stop();
            }
        });


        barcode.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override

            public void receiveDetections(Detector.Detections<Barcode> detections) {


                // This local name hides the detector field inside the callback. When several codes
                // are in view, only the item at index 0 is returned.
                SparseArray<Barcode> barcode = detections.getDetectedItems();
                if( barcode.size() > 0){

                    Intent intent = new Intent();
                    // The whole Barcode object, not just its text, goes back to the caller, which
                    // reads it under the "barcode" key.
                    intent.putExtra("barcode", barcode.valueAt(0));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera source and, with it, the barcode detector.
        cameraSource.release();
    }

    private void datapelanggan(String noorder) {

        tvnpal.setText(npal);
        tvnamapel.setText(nama);
        tvalamat.setText(alamat);
        tvnotelp.setText(no_telp);

    }


    @Override
    public void onScanned(Barcode barcode) {
        // Shows the Barcode's string form in a toast; the result returned to the caller comes from
        // the detector processor above, not from here.
        Toast.makeText(this,"change" + barcode,Toast.LENGTH_LONG).show();


    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String s) {

    }

    @Override
    public void onCameraPermissionDenied() {

    }




    /**
     * Passes the text typed in ceknpa as "SAnpai", with "SAscan" set to "1" and the order number,
     * to SpkDetActivity. An empty field is passed on as an empty string. This screen is finished
     * so Back does not return to it.
     */
    public void gosampaispk(View view) {

        String inp = String.valueOf(ceknpa.getText());
        Intent i = new Intent(this, SpkDetActivity.class);
        i.putExtra("SAscan","1");
        i.putExtra("SAnpai", inp);
        i.putExtra("NO_ORDER", noorder);

        startActivity(i);
        finish();
    }

    /**
     * Opens SpkActivity without finishing, so this screen stays on the back stack below it.
     */
    public void backpage(View view) {
        Intent i = new Intent(this, SpkActivity.class);
        startActivity(i);
    }

}
