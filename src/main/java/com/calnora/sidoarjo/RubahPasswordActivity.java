/*
 * Lets the signed-in truck account change its password. The click handler gosimpanpass reads the
 * current, new and repeated password fields and stops with a toast if any field is empty or the
 * new two differ. Otherwise it POSTs the current and new password to the change-password endpoint,
 * with the truck id from the "Data" preferences in the query string. A reply with err_code 0 opens
 * AkunActivity; any other code shows the server's message and clears all three fields.
 */
package com.calnora.sidoarjo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnora.sidoarjo.Helper.AppConfig;
import com.calnora.sidoarjo.Helper.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RubahPasswordActivity extends AppCompatActivity {

    private Button btrubahpass;
    private EditText passsekarang,passbaru,ulangpassbaru;
    private String tag_string_req;

    /**
     * Filled from the "Data" preferences in onCreate, but only spidf_truk goes into the request. A
     * missing key yields an empty string, so the URL then carries an empty idf_truk.
     */
    private String splogin,spidf_truk,spno_polisi,sptahun,sppanjang_selang,spkapasitas,spnama_supir;
    private String spusername,spnama_pekerja1,spnama_pekerja2,spstatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubah_password);

        passsekarang = findViewById(R.id.passsekarang);
        passbaru     = findViewById(R.id.passbaru);
        ulangpassbaru = findViewById(R.id.ulangpassbaru);
        btrubahpass  = findViewById(R.id.btrubahpass);

        SharedPreferences prefx = getSharedPreferences("Data", Context.MODE_PRIVATE);
        splogin = prefx.getString("login","");

        spidf_truk     = prefx.getString("idf_truk", "");
        spno_polisi    = prefx.getString("no_polisi", "");
        sptahun        = prefx.getString("tahun", "");
        sppanjang_selang    = prefx.getString("panjang_selang", "");
        spkapasitas    = prefx.getString("kapasitas", "");
        spusername     = prefx.getString("username", "");
        spnama_supir   = prefx.getString("nama_supir", "");
        spnama_pekerja1    = prefx.getString("nama_pekerja1", "");
        spnama_pekerja2    = prefx.getString("nama_pekerja2", "");
        spstatus       = prefx.getString("status", "");
    }


    /**
     * Has three outcomes. A missing field shows a toast and changes nothing. A mismatch between
     * the new and repeated password clears those two fields. A match sends the request, and
     * getParams reads the captured strings again later, when Volley builds the body.
     */
    public void gosimpanpass(View view) {
        final String xpasssekarang = String.valueOf(passsekarang.getText());
        final String xpassbaru     = String.valueOf(passbaru.getText());
        final String xulangpassbaru= String.valueOf(ulangpassbaru.getText());

        // A field holding only spaces is not empty and passes this check.
        if (xpasssekarang.isEmpty() || xpassbaru.isEmpty() || xulangpassbaru.isEmpty()){
            Toast.makeText(this, "Harap lengkapi semua kolom !", Toast.LENGTH_SHORT).show();

        }else if (xpassbaru.equals(xulangpassbaru)){

            // Both passwords go in the request body (getParams), not in the URL.
            String url2 = AppConfig.URL_RUBAH_PASS+"?idf_truk="+ spidf_truk;

            Log.d("Response Rubah password", AppConfig.URL_RUBAH_PASS);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url2, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Response Rubah password", response);

                    // Any text before the first brace is dropped before parsing, e.g.
                    // "Notice...{"err_code":0}" becomes "{"err_code":0}". With no brace, indexOf
                    // gives -1 and Math.max turns it into 0, so the whole reply is parsed and
                    // fails into the catch below.
                    int jsonStart = response.indexOf("{");
                    String jsondata = response.substring(Math.max(jsonStart, 0));


                    int err_code;
                    String message;
                    try {

                        JSONObject jObj = new JSONObject(jsondata);

                        // A missing or non-numeric err_code throws JSONException, so the reply
                        // ends in the connection toast rather than either branch.
                        err_code = jObj.getInt("err_code");

                        if(err_code == 0){

                            Intent i = new Intent(RubahPasswordActivity.this, AkunActivity.class);
                            startActivity(i);

                            Toast.makeText(getApplicationContext(), "Password anda telah dirubah !",
                                    Toast.LENGTH_SHORT).show();

                        }else{
                            // The server's message is shown as is. All fields are then cleared, so
                            // the user retypes the current password too.
                            message = jObj.getString("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                                    .show();
                            passbaru.setText("");
                            ulangpassbaru.setText("");
                            passsekarang.setText("");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Please Check Your Connection",
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "eror volley");
                    // Only timeout and connection failures get a toast; other Volley errors, such
                    // as a server error, are just logged.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError
                            || error instanceof NetworkError) {

                        Toast.makeText(getApplicationContext(), "Please Check Your Connection",
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("pass", xpasssekarang);
                    params.put("pass_baru", xpassbaru);
                    return params;
                }
            };
            // Each attempt waits 25000 ms, with Volley's default retry count and backoff
            // multiplier, so a slow server can keep the user waiting longer than 25 s before the
            // error listener runs.
            int socketTimeout = 25000;//25 detik
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);
            // Queued on the app-wide Volley queue from AppController. Volley runs both listeners
            // on the main thread, so they can change views directly.
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);


        }else{
            // Only the two new-password fields are cleared; the current password is kept.
            Toast.makeText(getApplicationContext(), "Harap periksa kembali password baru anda !",
                    Toast.LENGTH_SHORT).show();
            passbaru.setText("");
            ulangpassbaru.setText("");
        }
    }

    /**
     * Starts AkunActivity, the same screen a successful change leads to.
     */
    public void backpage(View view) {


        Intent i = new Intent(this, AkunActivity.class);
        startActivity(i);
    }
}
