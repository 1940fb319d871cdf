/*
 * Shows the logged-in truck's profile, read from the private "Data" preferences, and offers
 * buttons to go home, change the password, or log out. onCreate copies the stored strings into
 * fields and writes six of them into the layout's text views. The click handlers take a View, so
 * layout buttons can call them, and each one only launches another activity.
 */
package com.calnora.sidoarjo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AkunActivity extends AppCompatActivity {
    /**
     * Copies of the "Data" preference values, filled once in onCreate; they are not reloaded if
     * the preferences change while this screen stays open.
     */
    private String splogin,spidf_truk, spno_polisi, sptahun,sppanjang_selang, spkapasitas, spusername,spnama_supir,spnama_pekerja1,spnama_pekerja2,spstatus,spno_hp;
    private TextView txnopol,txnmsupir,txpekerja1,txpekerja2,txkapasitas,txnotelp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_akun);

        // Every key defaults to "", so a missing value shows as an empty field rather than null.
        SharedPreferences prefx = getSharedPreferences("Data", MODE_PRIVATE);
        splogin = prefx.getString("login","");
        spidf_truk = prefx.getString("idf_truk","");
        spno_polisi = prefx.getString("no_polisi","");
        sptahun = prefx.getString("tahun","");
        sppanjang_selang = prefx.getString("panjang_selang","");
        spkapasitas = prefx.getString("kapasitas","");
        spusername = prefx.getString("username","");
        spnama_supir = prefx.getString("nama_supir","");
        spnama_pekerja1 = prefx.getString("nama_pekerja1","");
        spnama_pekerja2 = prefx.getString("nama_pekerja2","");
        spstatus = prefx.getString("status","");
        spno_hp = prefx.getString("no_hp","");


        txnopol = findViewById(R.id.txnopol);
        txnmsupir = findViewById(R.id.txnmsupir);
        txpekerja1 = findViewById(R.id.txpekerja1);
        txpekerja2 = findViewById(R.id.txpekerja2);
        txkapasitas = findViewById(R.id.txkapasitas);
        txnotelp = findViewById(R.id.txnotelp);

        txnopol.setText(spno_polisi);
        txnmsupir.setText(spnama_supir);
        txpekerja1.setText(spnama_pekerja1);
        txpekerja2.setText(spnama_pekerja2);
        txkapasitas.setText(spkapasitas);
        txnotelp.setText(spno_hp);

    }
    /**
     * Opens MainActivity without finishing this activity.
     */
    public void gohome(final View v){
        Intent x = new Intent(this,MainActivity.class);
        startActivity(x);
    }

    public void goubahpass(final View v){
        Intent x = new Intent(this,RubahPasswordActivity.class);
        startActivity(x);
    }

    public void goeditprofil(final View v){

    }


    /**
     * Clears every key in "Data" with commit, which writes synchronously, so LoginActivity starts
     * with the preferences already empty; finish then removes this screen from the back stack.
     */
    public void goout(final View v){
        getSharedPreferences("Data", MODE_PRIVATE).edit().clear().commit();
        Intent x = new Intent(this,LoginActivity.class);
        startActivity(x);
        finish();
    }


}
