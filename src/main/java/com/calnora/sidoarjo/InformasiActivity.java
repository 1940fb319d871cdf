/*
 * Shows the information page from AppConfig.URL_INFO in a WebView; the back button opens
 * MainActivity.
 */
package com.calnora.sidoarjo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnora.sidoarjo.Helper.AppConfig;

public class InformasiActivity extends AppCompatActivity {

    private String noorder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informasi);

        WebView browser = findViewById(R.id.webView);

        // JavaScript is not enabled here, unlike the history detail screens, so the page loads
        // with WebView's default settings.
        browser.loadUrl(AppConfig.URL_INFO);
    }

    public void backpage(final View v){
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

}
