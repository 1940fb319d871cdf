package com.calnora.sidoarjo;

import android.content.Intent;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Camera scan of an order's QR code, in the form of IpltScanActivity: the first code read opens
 * SpkDetActivity with it as NO_ORDER.
 */
public class FindActivity extends IpltScanActivity {

    @Override
    void scanned(Barcode code) {
        Intent intent = new Intent(this, SpkDetActivity.class);
        intent.putExtra("NO_ORDER", code.displayValue);
        startActivity(intent);
        finish();
    }
}
