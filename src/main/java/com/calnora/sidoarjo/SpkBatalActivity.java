/*
 * Cancels one SPK after the user gives a reason. The screen needs IDF_SPK, IDF_TRUK and PILIH
 * extras. gospkbatalsim checks that the reason is not empty and asks for confirmation, and only
 * the Yes button calls dataspkbatal, which POSTs all four values in the query string. err_code 0
 * returns to SpkActivity and closes this screen; any other outcome shows the connection toast.
 */
package com.calnora.sidoarjo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SpkBatalActivity extends AppCompatActivity {

    private EditText etalasan;
    private String tag_string_req,gtetalasan,EXIDF_TRUK,EXIDF_SPK,EXPILIH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spk_batal);

        etalasan           = findViewById(R.id.edalasan);

        // getExtras is null when the intent carries no extras, so starting this screen without
        // them crashes here; a single missing key just gives a null string.
        Bundle extras = getIntent().getExtras();
        EXIDF_SPK = extras.getString("IDF_SPK");
        EXIDF_TRUK = extras.getString("IDF_TRUK");
        EXPILIH = extras.getString("PILIH");
    }

    public void backpage(View view) {

        Intent i = new Intent(this, SpkActivity.class);
        startActivity(i);
    }

    public void gospkbatalsim(View view){

        gtetalasan = String.valueOf(etalasan.getText());

        // A reason of only spaces is not empty and is accepted.
        if (!gtetalasan.isEmpty()) {

            new AlertDialog.Builder(SpkBatalActivity.this)
                    .setTitle("SPK Dibatalkan")
                    .setMessage("Apakah anda yakin ?")

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Uses the reason saved in gtetalasan when the dialog was built; the
                            // No button just dismisses the dialog.
                            dataspkbatal();

                        }
                    })

                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();







        }else{
            Toast.makeText(this, "Harap Isi Kolom yang Kosong", Toast.LENGTH_LONG).show();
        }
    }

    private void dataspkbatal(){



        String url = null;

        try {

            // Only the reason is URL-encoded, so spaces or & in it cannot break the query; the ids
            // and PILIH are appended unchanged. Java always supports UTF-8, so the catch does not
            // fire in practice.
            url = AppConfig.URL_SPK_BATAL+"?idf_spk="+ EXIDF_SPK+"&idf_truk="+ EXIDF_TRUK +
                    "&pilih="+ EXPILIH +
                    "&alsanbatal="+ URLEncoder.encode(gtetalasan, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        Log.d("Response direction", String.valueOf(url));


        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The whole reply must be a JSON object; any leading text throws and shows the
                    // connection toast.
                    JSONObject jObj = new JSONObject(response);


                    int error = jObj.getInt("err_code");

                    // Only err_code 0 counts as success; any other code shows the same connection
                    // toast, not a server message.
                    if(error == 0) {




                        Intent intent = new Intent(SpkBatalActivity.this, SpkActivity.class);
                        startActivity(intent);
                        // finish removes the cancel form from the back stack after the list is
                        // opened.
                        finish();

                        Toast.makeText(SpkBatalActivity.this, "SPK Telah Dibatalkan", Toast.LENGTH_LONG).show();

                    }else {
                        Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();

                    }

                }catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Error.Response", "eror volley");
                // Timeouts and connection failures get a toast; other Volley errors are only
                // logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError
                        || error instanceof NetworkError) {

                    Toast.makeText(getApplicationContext(), "Please Check Your Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        );
        // Each attempt waits 25000 ms, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 25000;//25 detik
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
