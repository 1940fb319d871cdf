/*
 * Entry menu after login. onCreate sends the user to LoginActivity and closes itself when the
 * "login" value in the "Data" preferences is missing or empty; otherwise it shows the menu, whose
 * buttons call the go methods to open each screen.
 */
package com.calnora.sidoarjo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main menu. Sends the crew to LoginActivity while "Data" holds no login.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefx = getSharedPreferences("Data", MODE_PRIVATE);
        if (prefx.getString("login", "").isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // return stops setContentView from running on a screen that is already finishing.
            return;
        }
        setContentView(R.layout.activity_main);
    }

    /**
     * Menu handlers take the clicked View, as layout onClick methods do, but never use it; the
     * tests call them with null.
     */
    public void gospk(final View v) {
        startActivity(new Intent(this, SpkActivity.class));
    }

    public void gohistori(final View v) {
        startActivity(new Intent(this, HistoriActivity.class));
    }

    public void goiplt(final View v) {
        startActivity(new Intent(this, IpltActivity.class));
    }

    public void goakun(final View v) {
        startActivity(new Intent(this, AkunActivity.class));
    }

    public void goinfo(final View v) {
        startActivity(new Intent(this, InformasiActivity.class));
    }
}
