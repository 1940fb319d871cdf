/*
 * Shows the rows found for one truck and lets the user submit a volume and a note for that record.
 * onCreate reads four ids from the launching intent (set by IpltActivity.datacariiplt), then
 * ipltdatacari fetches rows for exidf_truk into ipltlist and stretches the ListView to the height
 * of all its rows. goipltkirim requires a volume, asks for confirmation and then calls dataiplt,
 * which sends the ids and the encoded inputs; on success it starts a fresh IpltActivity and
 * finishes. All requests use the tag "reqNotifTag" and a 25000 ms timeout per attempt.
 */
package com.calnora.sidoarjo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnora.sidoarjo.Helper.AppConfig;
import com.calnora.sidoarjo.Helper.AppController;
import com.calnora.sidoarjo.Helper.IpltAdapter;
import com.calnora.sidoarjo.Helper.IpltList;
import com.calnora.sidoarjo.Helper.ListSpk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpltDataActivity extends AppCompatActivity {

    /**
     * Read only when the user taps submit in goipltkirim.
     */
    private EditText etkubikasi, etketbuang;
    private ListView listView;
    private IpltAdapter adapter;
    private ImageView nodata;
    private ProgressBar loadi;
    SwipeRefreshLayout swipeLayout;
    private static View.MeasureSpec measureSpec;
    /**
     * Copied from the intent extras in onCreate; a key that is absent leaves its field null.
     */
    private String exidf_spk, exidf_truk, exidf_layanan, expilih;
    private List<IpltList> ipltlist = new ArrayList<IpltList>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iplt_data);
        etkubikasi = findViewById(R.id.etkubikasi);
        etketbuang = findViewById(R.id.etketbuang);

        // get the Intent that started this activity and extract the string
        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an intent with no extras, so this screen must be launched
        // with them, as IpltActivity does.
        exidf_spk = extras.getString("IDF_SPK");
        exidf_truk = extras.getString("IDF_TRUK");
        exidf_layanan = extras.getString("IDF_LAYANAN");
        expilih = extras.getString("PILIH");

        Log.d("xxxxxxzzzzzssss",exidf_layanan+exidf_truk);

        listView = findViewById(R.id.list);
        swipeLayout = findViewById(R.id.swipe_container);
        nodata = findViewById(R.id.nodata);
        loadi = findViewById(R.id.loadi);
        adapter = new IpltAdapter(this, ipltlist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    final View view, int position, long id) {
                TextView no_order = view
                        .findViewById(R.id.title);
                no_order.getText().toString();
            }
        });

        // Initial load; swipe refresh clears the list and runs it again.
        ipltdatacari();

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // ipltdatacari only appends, so clearing first prevents duplicate rows on refresh.
                ipltlist.clear();
                adapter.notifyDataSetChanged();
                loadi.setVisibility(View.VISIBLE);
                ipltdatacari();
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

    private void ipltdatacari() {

        // String concatenation turns a null exidf_truk into the text "null" in the query.
        String urlNotif = AppConfig.URL_IPLT_FOUND +"?idf_truk=" + exidf_truk;

        Log.d("urlNotif",".....".concat(urlNotif));

        JsonObjectRequest getReqNotif = new JsonObjectRequest(Request.Method.POST,
                urlNotif, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    int err_code = response.getInt("err_code");
                    final int jdata_count = response.getInt("jumdat");

                    // On success the empty-state image follows "jumdat"; on failure it is left as
                    // it was and only a toast is shown.
                    if (err_code == 0) {

                        if (jdata_count == 0) {
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            nodata.setVisibility(View.GONE);
                        }
                        loadi.setVisibility(View.GONE);
                        String jsondata = response.getString("data");
                        JSONArray jArr = new JSONArray(jsondata);
                        for (int i=0; i < jArr.length(); i++) {
                            IpltList iplt = new IpltList();

                            JSONObject actor = jArr.getJSONObject(i);

                            String no_polisi  = actor.getString("no_polisi");

                            String nama_supir  = actor.getString("nama_supir");
                            String no_spk  = actor.getString("no_spk");
                            String tgl_spk  = actor.getString("tgl_spk");
                            // These values are discarded, but getString still throws if a key is
                            // absent, which aborts the loop and keeps only the rows added so far.
                            actor.getString("status");
                            actor.getString("pilihan");
                            actor.getString("iplt");
                            String na_ctm  = actor.getString("tanggung_jawab");
                            String almt  = actor.getString("alamat");
                            String jum_sedot =  actor.getString("kubikasi");

                            // Maps server fields onto the adapter's setters: the plate goes to
                            // title, the address to year, the date to tujuan, the customer to satu
                            // and the volume to dua.
                            iplt.setTitle(no_polisi);
                            iplt.setThumbnailUrl("");
                            iplt.setRating(nama_supir);
                            iplt.setGenre(no_spk);
                            iplt.setYear(almt);
                            iplt.setTujuan(tgl_spk);
                            iplt.setSatu(na_ctm);
                            iplt.setDua(jum_sedot);

                            ipltlist.add(iplt);

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the progress bar is hidden and the list redrawn
                // even when parsing fails.
                loadi.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // Must follow notifyDataSetChanged, so that the adapter count used for measuring
                // already includes the new rows.
                setListViewHeightBasedOnChildren(listView);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                loadi.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();
                AppController.getInstance().cancelPendingRequests("reqNotifTag");
            }
        });

        // Adding request to volley request queue
        getReqNotif.setTag("reqNotifTag");
        getReqNotif.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(getReqNotif);
    }



    private void dataiplt(final String gtetkubikasi, final String gtetketbuang) {

        // Stays null only if encoding fails; UTF-8 is a charset every Java platform must support,
        // so the catch is not reached in practice.
        String urlData = null;
        try {
            // The two user inputs are URL-encoded while the ids are appended as they are; for
            // example a note "two words" is sent as "two+words" and "3,5" as "3%2C5".
            urlData = AppConfig.URL_IPLT_DATA+"?idf_spk=" + exidf_spk +
                        "&idf_truk=" + exidf_truk +
                        "&idf_layanan=" + exidf_layanan +
                        "&kubikasi=" + URLEncoder.encode(gtetkubikasi, "UTF-8") +
                        "&ketbuang=" + URLEncoder.encode(gtetketbuang, "UTF-8") +
                        "&pilih=" + expilih;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("urlData","....." + urlData);

        JsonObjectRequest getReqNotif = new JsonObjectRequest(Request.Method.POST,
                urlData, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", response.toString());
                try {

                    int err_code = response.getInt("err_code");
                    response.getInt("jumdat");

                    // On success the ids are read only to check that the keys exist; a missing key
                    // throws and skips the navigation below.
                    if (err_code == 0) {
                        String jsondata = response.getString("data");
                        JSONArray jArr = new JSONArray(jsondata);
                        for (int i=0; i < jArr.length(); i++) {
                            new ListSpk();

                            JSONObject actor = jArr.getJSONObject(i);
                            actor.getString("idf_spk");
                            actor.getString("idf_truk");
                            actor.getString("idf_penyedotan");

                        }
                        // A new IpltActivity reloads its list in onCreate, so the saved record is
                        // reflected there; this screen is finished.
                        Intent intent = new Intent(IpltDataActivity.this, IpltActivity.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(IpltDataActivity.this, "Data Telah Disimpan", Toast.LENGTH_LONG).show();

                    }else {

                        String errorMsg = response.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // No progress bar is touched here because dataiplt never shows one.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();
                AppController.getInstance().cancelPendingRequests("reqNotifTag");
            }
        });

        // Adding request to volley request queue
        getReqNotif.setTag("reqNotifTag");
        getReqNotif.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(getReqNotif);
    }


    /**
     * Starts a new IpltActivity without finishing this one.
     */
    public void backpage(View view) {
        Intent i = new Intent(this, IpltActivity.class);
        startActivity(i);
    }

    public void goipltkirim(View view) {
        // String.valueOf turns the Editable into its current text, so both values are non-null.
        final String gtetkubikasi = String.valueOf(etkubikasi.getText());
        final String gtetketbuang = String.valueOf(etketbuang.getText());
        // Only the volume is required; an empty note is still sent, encoded as an empty value.
        if (gtetkubikasi.isEmpty()){
            Toast.makeText(this.getApplicationContext(), "Harap isi kolom yg kosong", Toast.LENGTH_LONG).show();
        } else {
            // The request is sent only from the positive button; the negative button just closes
            // the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("IPLT Silmpan Data")
                    .setMessage("Apakah anda yakin ?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dataiplt(gtetkubikasi, gtetketbuang);
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }


    /**
     * Static helper that sets a fixed height so every row of the list is laid out at once; it does
     * nothing until an adapter is attached.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        /* Get the total height by iterating on all the list and ensuring to take into account the
         * divider between each 2 elements listView.getDividerHeight(); to finish set the list
         * height to the wanted value, listView.getLayoutParams().height = height; */
        // Rows are measured at most as wide as the list, so wrapped text counts in their height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;

        // The same view is passed back as convertView, so the adapter may reuse one row view for
        // measuring all positions.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            // Layout params are set only on the first view; later rows reuse that view when the
            // adapter recycles it.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            // An UNSPECIFIED height lets each row report its full height; for example three rows
            // of 120 px with a 2 px divider give 360 + 2 * 2 = 364 px.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With an empty adapter there is no divider, so the height is 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // requestLayout makes the new height take effect in the next layout pass.
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
