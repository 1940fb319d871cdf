/*
 * Loads one order by the NO_ORDER extra from URL_SPK_DET, fills the screen and keeps the order's
 * ids and details in fields for the buttons. dataspksampai records the arrival. It is fed either
 * by the SAnpai extra once the order has loaded, or by the barcode that SpkSampaiActivity returns
 * under REQUEST_CODE, and a successful arrival reloads the order. The buttons read fields that
 * dataspkdet sets, so they pass nulls until a load succeeds.
 */
package com.calnora.sidoarjo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.vision.barcode.Barcode;
import com.calnora.sidoarjo.Helper.AppConfig;
import com.calnora.sidoarjo.Helper.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order (SPK), loaded by NO_ORDER from URL_SPK_DET. Opens the arrival, cancel, completion,
 * order-page and QRIS screens, and records the arrival with the NPA typed (SAscan "1", SAnpai) or
 * scanned on SpkSampaiActivity.
 */
public class SpkDetActivity extends AppCompatActivity {
    /**
     * This is the request code for SpkSampaiActivity; onActivityResult acts only on this code
     * together with RESULT_OK.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * sampai holds an arrival code waiting for the order to load, and is null when no code is
     * pending.
     */
    private String noorder, sampai;
    private String idf_spk, idf_truk, npal, nama, alamat, telp, jepel, bayar, bayar_t2, golpel, statpel, pilihan;
    private TextView tvnoorder, tvtgl, tvnama, tvnpal, tvalamat, tvtelp, tvjenis, tvstatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spk_det);

        tvnoorder = findViewById(R.id.tvnoorder);
        tvtgl = findViewById(R.id.tvtgl);
        tvnama = findViewById(R.id.tvnama);
        tvnpal = findViewById(R.id.tvnpal);
        tvalamat = findViewById(R.id.tvalamat);
        tvtelp = findViewById(R.id.tvtelp);
        tvjenis = findViewById(R.id.tvjenis);
        tvstatus = findViewById(R.id.tvstatus);

        Bundle extras = getIntent().getExtras();
        // The screen needs its extras: a null Bundle throws here, and a missing NO_ORDER makes
        // URLEncoder.encode throw NullPointerException.
        noorder = extras.getString("NO_ORDER");
        // The NPA typed on SpkSampaiActivity is sent once the order is loaded.
        if ("1".equals(extras.getString("SAscan"))) {
            sampai = extras.getString("SAnpai");
        }

        dataspkdet();
    }

    private void dataspkdet() {
        String url = null;
        try {
            // The order number is URL-encoded so that characters such as spaces or '&' can't break
            // the query. Java always supports UTF-8, so the catch is never reached in practice.
            url = AppConfig.URL_SPK_DET + "?no_order=" + URLEncoder.encode(noorder, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("urlDet", "....." + url);

        // The request is a POST with no body: the order number travels in the query string, and
        // the reply must be a JSON object.
        JsonObjectRequest getReqNotif = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("err_code") == 0) {
                        // Only the first row of data is used. A missing key throws JSONException,
                        // which stops the update at that field.
                        JSONObject actor = response.getJSONArray("data").getJSONObject(0);
                        idf_spk = actor.getString("idf_spk");
                        idf_truk = actor.getString("idf_truk");
                        npal = actor.getString("npal");
                        nama = actor.getString("tanggung_jawab");
                        // The parts are joined in the order alamat, nm_kota, nm_kec, nm_desakel
                        // with ", " between them, for example "a, b, c, d". gosampai passes this
                        // same string as ALAMAT.
                        alamat = actor.getString("alamat") + ", " + actor.getString("nm_kota") + ", " +
                                actor.getString("nm_kec") + ", " + actor.getString("nm_desakel");
                        telp = actor.getString("telp");
                        jepel = actor.getString("jepel");
                        bayar = actor.getString("bayar");
                        bayar_t2 = actor.getString("bayar_t2");
                        golpel = actor.getString("golpel");
                        statpel = actor.getString("statpel");
                        pilihan = actor.getString("pilihan");

                        tvnoorder.setText(actor.getString("no_order"));
                        tvtgl.setText(actor.getString("tgl_jadwal"));
                        tvnama.setText(nama);
                        tvnpal.setText(npal);
                        tvalamat.setText(alamat);
                        tvtelp.setText(telp);
                        tvjenis.setText(jepel);
                        tvstatus.setText(actor.getString("statlaydet"));

                        // The pending code is cleared before the call, so the reload that follows
                        // a successful arrival doesn't send it a second time.
                        if (sampai != null) {
                            String kode = sampai;
                            sampai = null;
                            dataspksampai(kode);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                // A failed load also cancels every other request tagged reqNotifTag, which
                // includes a pending arrival update.
                AppController.getInstance().cancelPendingRequests("reqNotifTag");
            }
        });
        getReqNotif.setTag("reqNotifTag");
        // Each try has a 25-second timeout, with Volley's default retry count and backoff.
        getReqNotif.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(getReqNotif);
    }

    /**
     * Records the arrival: the server accepts it only when kode is the order's NPA.
     */
    private void dataspksampai(String kode) {
        String url = null;
        try {
            // status=mon_sampai is the fixed status this call sets. Only kode is URL-encoded; the
            // two ids go in as the load returned them.
            url = AppConfig.URL_SPK_DET_STATUS + "?idf_spk=" + idf_spk + "&idf_truk=" + idf_truk +
                    "&status=mon_sampai" + "&npal=" + URLEncoder.encode(kode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JsonObjectRequest getReqNotif = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server's message is shown whatever the outcome, so a rejected code is
                    // explained to the user.
                    Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                    if (response.getInt("err_code") == 0) {
                        // The order is reloaded so that the status text shows the arrival.
                        dataspkdet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();
            }
        });
        getReqNotif.setTag("reqNotifTag");
        getReqNotif.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(getReqNotif);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when SpkSampaiActivity closes without setting a result. Only the returned
        // Barcode's displayValue is sent as the code.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Barcode barcode = data.getParcelableExtra("barcode");
            dataspksampai(barcode.displayValue);
        }
    }

    /**
     * Hands SpkSampaiActivity the loaded order's details and waits for its result under
     * REQUEST_CODE.
     */
    public void gosampai(View view) {
        Intent i = new Intent(this, SpkSampaiActivity.class);
        i.putExtra("NO_ORDER", noorder);
        i.putExtra("NPAL", npal);
        i.putExtra("NAMA", nama);
        i.putExtra("ALAMAT", alamat);
        i.putExtra("IDF_SPK", idf_spk);
        i.putExtra("IDF_TRUK", idf_truk);
        i.putExtra("NO_TLP", telp);
        startActivityForResult(i, REQUEST_CODE);
    }

    public void gobatal(View view) {
        Intent i = new Intent(this, SpkBatalActivity.class);
        i.putExtra("IDF_SPK", idf_spk);
        i.putExtra("IDF_TRUK", idf_truk);
        i.putExtra("PILIH", pilihan);
        startActivity(i);
    }

    /**
     * The payment and customer values go over as the strings the last load returned.
     */
    public void goselesai(View view) {
        Intent i = new Intent(this, SpkSelesaiActivity.class);
        i.putExtra("IDF_SPK", idf_spk);
        i.putExtra("IDF_TRUK", idf_truk);
        i.putExtra("JENIS", jepel);
        i.putExtra("BAYAR", bayar);
        i.putExtra("BAYART2", bayar_t2);
        i.putExtra("GOLO", golpel);
        i.putExtra("STAT", statpel);
        startActivity(i);
    }

    /**
     * Both govirtual and goqris pass only idf_spk, under the key "idf".
     */
    public void govirtual(View view) {
        Intent i = new Intent(this, HistoriDetActivity.class);
        i.putExtra("idf", idf_spk);
        startActivity(i);
    }

    public void goqris(View view) {
        Intent i = new Intent(this, HistoriQrisActivity.class);
        i.putExtra("idf", idf_spk);
        startActivity(i);
    }

    /**
     * This starts a new SpkActivity without finishing this one, so this screen stays on the back
     * stack.
     */
    public void backpage(View view) {
        Intent i = new Intent(this, SpkActivity.class);
        startActivity(i);
    }
}
