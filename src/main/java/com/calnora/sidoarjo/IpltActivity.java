/*
 * Fetches a list of records from the server, shows it, and starts a QR scan whose result picks one
 * record to open in the next screen. onCreate reads stored login values, binds the adapter to
 * ipltdatalist and calls dataiplt, whose Volley callback appends rows to that shared list and then
 * notifies the adapter. goipltscan and goipltexit both launch IpltScanActivity under REQUEST_CODE
 * and differ only in the "KOD" extra ("1" or "2"). onActivityResult passes the scanned text and
 * the returned "kod" to datacariiplt, which on success opens IpltDataActivity and finishes this
 * screen. Both requests share the tag "reqNotifTag", so an error in either cancels whatever is
 * still pending under that tag.
 */
package com.calnora.sidoarjo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.vision.barcode.Barcode;
import com.calnora.sidoarjo.Helper.AppConfig;
import com.calnora.sidoarjo.Helper.AppController;
import com.calnora.sidoarjo.Helper.IpltDataAdapter;
import com.calnora.sidoarjo.Helper.IpltDataList;
import com.calnora.sidoarjo.Helper.ListSpk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpltActivity extends AppCompatActivity {
    private ListView listView;
    private IpltDataAdapter adapter;
    private ImageView nodata;
    private ProgressBar loadi;
    private TextView tvqrsampai;
    SwipeRefreshLayout swipeLayout;
    /**
     * Shared by both scan launches, so onActivityResult cannot tell them apart by request code;
     * the "kod" extra returned by the scanner carries that difference instead.
     */
    public static final int REQUEST_CODE = 100;
    public static final int PERMISSION_REQUEST = 200;
    /**
     * Filled once in onCreate from the "Data" preferences; a missing key gives an empty string,
     * never null.
     */
    private String splogin, spidf_truk, spno_polisi, sptahun, sppanjang_selang, spkapasitas, spusername,
            spnama_supir, spnama_pekerja1, spnama_pekerja2, spstatus;
    /**
     * Backing list owned by this activity and shared by reference with the adapter; it is changed
     * only in UI callbacks, and new rows appear only after notifyDataSetChanged.
     */
    private List<IpltDataList> ipltdatalist = new ArrayList<IpltDataList>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iplt);

        // Each getString falls back to "", so the fields below stay non-null even before any login
        // has stored them.
        SharedPreferences prefx = getSharedPreferences("Data", MODE_PRIVATE);
        splogin = prefx.getString("login", "");
        spidf_truk = prefx.getString("idf_truk", "");
        spno_polisi = prefx.getString("no_polisi", "");
        sptahun = prefx.getString("tahun", "");
        sppanjang_selang = prefx.getString("panjang_selang", "");
        spkapasitas = prefx.getString("kapasitas", "");
        spusername = prefx.getString("username", "");
        spnama_supir = prefx.getString("nama_supir", "");
        spnama_pekerja1 = prefx.getString("nama_pekerja1", "");
        spnama_pekerja2 = prefx.getString("nama_pekerja2", "");
        spstatus = prefx.getString("status", "");

        listView = findViewById(R.id.list);
        swipeLayout = findViewById(R.id.swipe_container);
        nodata = findViewById(R.id.nodata);
        loadi = findViewById(R.id.loadi);
        tvqrsampai = findViewById(R.id.tvqrsampai);
        adapter = new IpltDataAdapter(this, ipltdatalist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id) {
                TextView no_order = view
                        .findViewById(R.id.title);
                no_order.getText().toString();
            }
        });

        // Initial load; the same method runs again on every swipe refresh.
        dataiplt();

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // dataiplt only appends, so the list is emptied first to avoid showing every row
                // twice after a refresh.
                ipltdatalist.clear();
                adapter.notifyDataSetChanged();
                loadi.setVisibility(View.VISIBLE);
                dataiplt();
                // The swipe spinner is stopped at once; loadi remains the visible progress
                // indicator until the response callback hides it.
                swipeLayout.setRefreshing(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() { }
                }, 4000);
            }
        });

        // Color Animation
        swipeLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

    }

    private void dataiplt() {

        // The request body is null, so every parameter travels in the query string even though the
        // method is POST.
        String urlNotif = AppConfig.URL_IPLT+"?idf_truk=" + "a";

        Log.d("urlNotif",".....".concat(urlNotif));

        JsonObjectRequest getReqNotif = new JsonObjectRequest(Request.Method.POST,
                urlNotif, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // getInt throws JSONException when the key is missing or not numeric, which
                    // jumps to the catch and skips both branches below.
                    int err_code = response.getInt("err_code");
                    final int jdata_count = response.getInt("jumdat");

                    // err_code 0 means success; any other value shows the empty-state image and
                    // the server's "message" text.
                    if (err_code == 0) {

                        // The empty-state image follows the server's "jumdat" count, not the
                        // length of the parsed array.
                        if (jdata_count == 0) {
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            nodata.setVisibility(View.GONE);
                        }
                        loadi.setVisibility(View.GONE);
                        // Reading "data" as a string and reparsing it accepts both a real JSON
                        // array and an array encoded inside a string.
                        String jsondata = response.getString("data");
                        JSONArray jArr = new JSONArray(jsondata);
                        for (int i=0; i < jArr.length(); i++) {
                            IpltDataList ipltdata = new IpltDataList();

                            JSONObject actor = jArr.getJSONObject(i);
                            String waktu_buang  = actor.getString("waktu_buang");
                            String no_polisi  = actor.getString("no_polisi");
                            String nama_supir  = actor.getString("nama_supir");
                            String kubikasi  = actor.getString("kubikasi");
                            String keterangan  = actor.getString("keterangan");

                            // Row fields are remapped onto the adapter's setters; for example
                            // kubikasi "4" is shown as year text "4 kubik".
                            ipltdata.setTitle(waktu_buang);
                            ipltdata.setThumbnailUrl("");
                            ipltdata.setRating(no_polisi);
                            ipltdata.setGenre(nama_supir);
                            ipltdata.setYear(kubikasi +" kubik");
                            ipltdata.setTujuan(keterangan);

                            ipltdatalist.add(ipltdata);

                        }
                    }else {
                        nodata.setVisibility(View.VISIBLE);
                        loadi.setVisibility(View.GONE);

                        String errorMsg = response.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try/catch, so a parse failure partway through still hides the
                // progress bar and shows the rows added before the failure.
                loadi.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                loadi.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();
                // Cancels every queued request with this tag, including a pending datacariiplt
                // lookup, which uses the same tag.
                AppController.getInstance().cancelPendingRequests("reqNotifTag");
            }
        });

        // Adding request to volley request queue
        getReqNotif.setTag("reqNotifTag");
        // Each attempt may wait 25000 ms before Volley retries with its default retry count and
        // backoff.
        getReqNotif.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(getReqNotif);
    }

    /**
     * Starts MainActivity on top without finishing this activity.
     */
    public void backpage(View view) {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    public void goipltscan(View view) {
        Intent intent = new Intent(getApplicationContext(), IpltScanActivity.class);
        intent.putExtra("KOD", "1");
        // The scanner's result returns through onActivityResult under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data!=null){
                    // Expects the scanner to return a Barcode parcelable under "barcode" and the
                    // mode string under "kod"; displayValue is read from it below.
                    final Barcode barcode = data.getParcelableExtra("barcode");
                    final String kod = data.getStringExtra("kod");
                    // Posting through the view's queue runs the lookup on the UI thread once the
                    // result has been delivered.
                    tvqrsampai.post(new Runnable() {
                        @Override
                        public void run() {
                             String b = barcode.displayValue;
                            Log.d("xsssccddd", "xxxxx"+b);
                            //cek status truk
                            String q = barcode.displayValue;
                            datacariiplt(q, kod);

                        }
                    });
                }
            }
        }
    }

    private void datacariiplt(final String q, final String kod) {

        // For example, q "ABC" and kod "2" produce URL_IPLT_CARI?qrcode=ABC&kode=2; both values
        // are appended as they arrive.
        String urlCari = AppConfig.URL_IPLT_CARI+"?qrcode=" + q + "&kode=" + kod;

        Log.d("urlCari",".....".concat(urlCari));

        JsonObjectRequest getReqNotif = new JsonObjectRequest(Request.Method.POST,
                urlCari, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    int err_code = response.getInt("err_code");
                    response.getInt("jumdat");

                    // err_code 0 opens the detail screen, 2 shows a fixed notice, and any other
                    // code shows the server's "message".
                    if (err_code == 0) {
                        String jsondata = response.getString("data");
                        JSONArray jArr = new JSONArray(jsondata);
                        for (int i=0; i < jArr.length(); i++) {
                            new ListSpk();

                            JSONObject actor = jArr.getJSONObject(i);
                            String idf_spk = actor.getString("idf_spk");
                            String idf_truk = actor.getString("idf_truk");
                            String idf_layanan = actor.getString("idf_penyedotan");
                            String pilihan = actor.getString("pilihan");

                            // Carries the element's ids under the keys that
                            // IpltDataActivity.onCreate reads back; "idf_penyedotan" is passed on
                            // as IDF_LAYANAN.
                            Intent bb = new Intent(IpltActivity.this, IpltDataActivity.class);
                            bb.putExtra("IDF_SPK", idf_spk);
                            bb.putExtra("IDF_TRUK", idf_truk);
                            bb.putExtra("IDF_LAYANAN", idf_layanan);
                            bb.putExtra("PILIH", pilihan);

                            startActivity(bb);
                            // This screen is closed, and IpltDataActivity later returns by
                            // starting a fresh IpltActivity.
                            finish();
                        }
                    }else if (err_code == 2) {
                        Toast.makeText(IpltActivity.this, "Truk Sudah Keluar IPLT", Toast.LENGTH_LONG).show();

                    }else {

                        String errorMsg = response.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                // This lookup only logs failures and cancels other requests under the tag; no
                // toast is shown.
                AppController.getInstance().cancelPendingRequests("reqNotifTag");
            }
        });

        // Adding request to volley request queue
        getReqNotif.setTag("reqNotifTag");
        getReqNotif.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(getReqNotif);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; MainActivity is started on top of
        // it instead.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    public void goipltexit(View view) {
        Intent intent = new Intent(getApplicationContext(), IpltScanActivity.class);
        // Same launch as goipltscan, sending "2" as the mode.
        intent.putExtra("KOD", "2");
        startActivityForResult(intent, REQUEST_CODE);
    }
}
