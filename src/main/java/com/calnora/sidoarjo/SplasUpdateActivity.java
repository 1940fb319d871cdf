package com.calnora.sidoarjo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells of a new version: shows the version and its text (isi) that the splash hands in.
 */
public class SplasUpdateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splas_update);

        Bundle extras = getIntent().getExtras();
        TextView tvversi = findViewById(R.id.tvversi);
        TextView tvisi = findViewById(R.id.tvisi);
        tvversi.setText("v." + extras.getString("versi"));
        tvisi.setText(extras.getString("isi"));
    }
}
