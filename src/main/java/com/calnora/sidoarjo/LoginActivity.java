/*
 * Posts the typed username and password to URL_LOGIN through the shared Volley queue. On err_code
 * 0 it copies the first truck row of data into the private preferences "Data", sets login to "1"
 * and opens MainActivity, which checks that flag. Any other error code shows the server's message.
 * Connection failures show a toast, and a reply without the expected JSON is only logged.
 */
package com.calnora.sidoarjo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnora.sidoarjo.Helper.AppConfig;
import com.calnora.sidoarjo.Helper.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the crew in with the truck's username and password and saves the truck's row into "Data".
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Each of these keys must be present in the server's truck row. getString throws JSONException
     * on a missing key, and then nothing is committed and the screen stays open. AkunActivityTest
     * checks several of these values on the account screen.
     */
    private static final String[] DATA_KEYS = {"idf_truk", "no_polisi", "tahun", "panjang_selang",
            "kapasitas", "username", "nama_supir", "nama_pekerja1", "nama_pekerja2", "status", "no_hp"};

    private EditText etusername, etpassword;
    /**
     * This field is never assigned, so it stays null and AppController tags the login request with
     * its default tag.
     */
    private String tag_string_req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etusername = findViewById(R.id.etusername);
        etpassword = findViewById(R.id.etpassword);
    }

    public void gologin(View view) {
        final String xusername = String.valueOf(etusername.getText());
        final String xpassword = String.valueOf(etpassword.getText());

        // An empty field stops the login here with a toast, and no request is sent.
        if (xusername.isEmpty() || xpassword.isEmpty()) {
            Toast.makeText(this, "Harap lengkapi semua kolom !", Toast.LENGTH_SHORT).show();
            return;
        }

        // The username and password go in the request body (getParams), not in the URL.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.getInt("err_code") == 0) {
                        // Only the first element of data is used; an empty array throws
                        // JSONException, which the catch below handles.
                        JSONObject truk = jObj.getJSONArray("data").getJSONObject(0);

                        SharedPreferences.Editor editor = getSharedPreferences("Data", MODE_PRIVATE).edit();
                        editor.putString("login", "1");
                        for (String key : DATA_KEYS) {
                            editor.putString(key, truk.getString(key));
                        }
                        // commit writes synchronously, so login already reads "1" when
                        // MainActivity checks it on start.
                        editor.commit();

                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "eror volley");
                // Other failures, such as an HTTP error status, match none of these three types
                // and leave only the log line.
                if (error instanceof TimeoutError || error instanceof NoConnectionError
                        || error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", xusername);
                params.put("password", xpassword);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
