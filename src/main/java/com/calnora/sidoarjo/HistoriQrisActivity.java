/*
 * Shows the QR code page for one history entry in a WebView: AppConfig.URL_QRCODE is loaded with
 * the idf intent extra as idf_spk, with JavaScript on.
 */
package com.calnora.sidoarjo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnora.sidoarjo.Helper.AppConfig;

public class HistoriQrisActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histori_qris);

        String idfs = getIntent().getExtras().getString("idf");
        WebView browser = findViewById(R.id.webView);

        Log.d("xxxx", AppConfig.URL_QRCODE + "?idf_spk=" + idfs);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.loadUrl(AppConfig.URL_QRCODE + "?idf_spk=" + idfs);
    }

    /**
     * Starts a new HistoriActivity instead of returning, so its list reloads from the first page.
     */
    public void backpage(final View v){
        Intent i = new Intent(this, HistoriActivity.class);
        startActivity(i);
    }

}
