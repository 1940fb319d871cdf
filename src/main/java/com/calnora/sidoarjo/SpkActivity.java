/*
 * Shows the truck's SPK orders as a paged list with pull-to-refresh, load-more on scroll and
 * tap-to-open. dataspk fetches one page for the idf_truk from the "Data" preferences and appends
 * its rows to sptdatalist, the list SptDataAdapter displays, so every load path ends in that
 * method. Pull-to-refresh and the first load ask for page "0", which empties the list first.
 * Reaching the last row starts ThreadGetMoreData, which through MyHandler shows a footer, requests
 * the next offset kept in the pagex TextView, and later removes the footer and clears isLoading.
 */
package com.calnora.sidoarjo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnora.sidoarjo.Helper.AppConfig;
import com.calnora.sidoarjo.Helper.AppController;
import com.calnora.sidoarjo.Helper.SptDataAdapter;
import com.calnora.sidoarjo.Helper.SptDataList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpkActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeLayout;
    /**
     * Read from the "Data" preferences in onCreate. spidf_truk is the one used, as the idf_truk
     * query value in every list request.
     */
    private String splogin,spidf_truk,spno_polisi,sppanjang_selang,spkapasitas,spnama_supir;
    private String spusername,spnama_pekerja1,spnama_pekerja2,spstatus,sptahun;

    //-----------
    private List<SptDataList> sptdatalist = new ArrayList<SptDataList>();
    private List<SptDataList> listload = new ArrayList<SptDataList>();
    private ListView listspt;
    private SptDataAdapter adapter;
    private String warna;
    private ProgressBar loadi;
    private ImageView nodata;
    /**
     * The loading footer is inflated once in endless and then added to or removed from the list by
     * MyHandler.
     */
    private View ftView;

    /**
     * Created in endless on the main thread, so messages from ThreadGetMoreData are handled on the
     * main thread, where the list views may be changed.
     */
    public Handler mHandler;
    /**
     * Guards load-more. It is set true in onScroll and cleared only when MyHandler handles message
     * 1, so scroll events in between cannot start a second thread.
     */
    public boolean isLoading = false;
    public int currentId = 10;
    /**
     * Raised on each load-more but only written to the log; the offset actually requested comes
     * from the pagex TextView.
     */
    public int halaman = 0;
    private TextView tvqrsampai,pagexs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spk);

        SharedPreferences prefx = getSharedPreferences("Data", Context.MODE_PRIVATE);
        splogin = prefx.getString("login","");


        spidf_truk     = prefx.getString("idf_truk", "");
        spno_polisi    = prefx.getString("no_polisi", "");
        spusername     = prefx.getString("username", "");
        spnama_supir   = prefx.getString("nama_supir", "");
        spnama_pekerja1    = prefx.getString("nama_pekerja1", "");
        spnama_pekerja2    = prefx.getString("nama_pekerja2", "");
        spstatus       = prefx.getString("status", "");
        swipeLayout = findViewById(R.id.swipe_container);


        // endless assigns the views and adapter that the refresh listener below uses, and it
        // starts the first page load.
        endless();

        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh empties the list at once and resets pagex to "0", so the next
                        // load-more asks for offset 10 again. It also shows the progress bar until
                        // dataspk's reply hides it.
                        sptdatalist.clear();
                        adapter.notifyDataSetChanged();
                        pagexs.setText("0");
                        loadi.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        dataspk("0");

                        // The swipe spinner is hidden right away; the loadi progress bar stands in
                        // for it while the request runs.
                        swipeLayout.setRefreshing(false);

                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {

                            }
                        }, 4000);
                    }
                }
        );
        // Warna urutan progress bar
        swipeLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
    }

    private void endless(){

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ftView = inflater.inflate(R.layout.loading_view,null);
        mHandler = new MyHandler();

        listspt      = findViewById(R.id.list);
        tvqrsampai = findViewById(R.id.tvqrsampai);
        pagexs       = findViewById(R.id.pagex);
        nodata       = findViewById(R.id.nodata);
        loadi        = findViewById(R.id.loadi);

        adapter = new SptDataAdapter(this, sptdatalist);

        listspt.setAdapter(adapter);

        listspt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // menangkap data dari field
                TextView  no_order  = view.findViewById(R.id.title);
                // The tapped row's R.id.title text is passed on as the order number NO_ORDER.
                String order = no_order.getText().toString();

                // membuka halaman baru
                Intent i = new Intent(SpkActivity.this, SpkDetActivity.class);
                // membawa data dari layout
                i.putExtra("NO_ORDER",order);

                startActivity(i);
            }
        });

        listspt.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Fires when the last row is visible, the list holds at least 10 items and no load
                // is running. With 10 rows, this means last visible position 9; a shorter first
                // page never triggers load-more.
                if (view.getLastVisiblePosition() == totalItemCount-1 && listspt.getCount() >= 10 && isLoading == false) {
                    isLoading = true;
                    Thread thread = new ThreadGetMoreData();
                    thread.start();
                    halaman++;



                }

            }
        });
        // The first load uses offset "0", and the progress bar stays shown until the reply or
        // error hides it.
        loadi.setVisibility(View.VISIBLE);
        dataspk("0");
    }

    /**
     * Requests one page for the truck and feeds it into sptdatalist. The request is asynchronous,
     * so the method returns at once and the rows appear when onResponse runs on the main thread,
     * even when called from the load-more thread.
     */
    private void dataspk(String page){
        // Only the first page replaces the rows; later pages (load-more) are appended to them.
        if (page.equals("0")) {
            sptdatalist.clear();
        }

        // The page value goes straight into the query: "0" for the first page, then 10, 20 and so
        // on from getMoreData.
        String url2 = AppConfig.URL_SPK+"?idf_truk="+ spidf_truk +"&page="+page;

        Log.d("urlNotif", "....." + url2);
        JsonObjectRequest getReqNotif = new JsonObjectRequest(Request.Method.POST,
                url2, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", String.valueOf(response));

                int err_code;

                try {

                    err_code = response.getInt("err_code");
                    // jumdat is read before err_code is checked, so a reply without it throws and
                    // skips all rows, ending at the progress-bar and notify lines after the catch.
                    int jumdat = response.getInt("jumdat");

                    // The empty image appears only when the server reports no rows and none are
                    // shown yet. An empty load-more page leaves the existing rows and hides the
                    // image.
                    if (jumdat == 0 && sptdatalist.isEmpty()) {

                        nodata.setVisibility(View.VISIBLE);
                    } else {

                        nodata.setVisibility(View.GONE);
                    }

                    loadi.setVisibility(View.GONE);


                    if (err_code == 0) {
                        // getString returns the JSON text of the "data" array, which is then
                        // parsed again into a JSONArray.
                        String jsondata = response.getString("data");

                        JSONArray jArr = new JSONArray(jsondata);

                        for (int i = 0; i < jArr.length(); i++) {

                            SptDataList spk = new SptDataList();

                            JSONObject actor = jArr.getJSONObject(i);

                            // Each getString throws if its key is missing, which ends the loop;
                            // rows added before that stay in the list.
                            String no_order    = actor.getString("no_order");
                            String tgl_jadwal  = actor.getString("tgl_jadwal");
                            String na_ctm      = actor.getString("tanggung_jawab");
                            String jalan1      = actor.getString("alamat");
                            String jalan2      = actor.getString("nm_kota");
                            String jalan3      = actor.getString("nm_kec");
                            String jalan4      = actor.getString("nm_desakel");
                            String jepel       = actor.getString("jepel");
                            String telp        = actor.getString("telp");
                            String xlat        = actor.getString("lat");
                            String xlon        = actor.getString("lon");
                            String statlaydet  = actor.getString("statlaydet");


                            // The row color comes from the status: mon_selesai, Batal and mon_iplt
                            // each have their own hex color, and every other status is white.
                            if(statlaydet.equals("mon_selesai")){
                                warna = "#94e492";
                            }else if(statlaydet.equals("Batal")){
                                warna = "#FF4081"; // merah
                            }else if(statlaydet.equals("mon_iplt")){
                                warna = "#00FFFF";
                            }else{
                                warna = "#ffffff";
                            }


                            // These SptDataList setters carry other data here: rating holds the
                            // schedule date, genre the responsible person and year the phone
                            // number. tujuan holds the four address parts joined with ", ".
                            spk.setTitle(no_order);
                            spk.setThumbnailUrl("");
                            spk.setRating(tgl_jadwal);
                            spk.setGenre(na_ctm);
                            spk.setYear(telp);
                            spk.setTujuan(jalan1+", "+jalan2+", "+jalan3+", "+jalan4);
                            spk.setWarna(warna);


                            sptdatalist.add(spk);


                        }


                    } else {

                        String errorMsg = response.getString("message");

                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

                // Runs after success, error code and JSON failure alike, so rows parsed before a
                // failure still show.
                loadi.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();

            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error donetwork/volley
                Log.d("Error.Response", String.valueOf(error));
                loadi.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();

                // untuk membatalkan request webservice
                AppController.getInstance().cancelPendingRequests("reqNotifTag");
            }
        });


        // Membuat tag untuk variabel request
        getReqNotif.setTag("reqNotifTag");
        // set timeout webservice
        int socketTimeout = 25000;//25 detik
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        getReqNotif.setRetryPolicy(policy);
        // Menambahkan request ke request queue
        AppController.getInstance().addToRequestQueue(getReqNotif);
    }

    public void backpage(View view) {

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * The back key and the back button both start MainActivity. super.onBackPressed is not called,
     * so the default back action does not run.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Runs on the main thread. Message 0 adds the loading footer. Message 1 passes the list in
     * msg.obj to the adapter, removes the footer and clears isLoading, so the next load-more may
     * start.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    listspt.addFooterView(ftView);
                    break;
                case 1:
                    adapter.addListItemToAdapter((List<SptDataList>) msg.obj);
                    listspt.removeFooterView(ftView);
                    isLoading = false;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Handles one load-more round: footer message first, then getMoreData, then a 3 s pause, then
     * message 1. isLoading stays true for the whole round.
     */
    public class ThreadGetMoreData extends Thread {

        @Override public void run() {

            mHandler.sendEmptyMessage(0);
            List<SptDataList> lstResult = getMoreData();



            try {
                // The pause keeps the footer on screen for at least three seconds; an interrupt
                // only cuts it short, and the round still finishes.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = mHandler.obtainMessage(1, lstResult);
            mHandler.sendMessage(msg);
        }
    }
    /**
     * Runs on the load-more thread. It reads the next offset from pagex, which must hold a number
     * for parseInt, requests that page, then stores offset plus 10. For example, pagex "0"
     * requests 10 and stores 20; then 20 requests 20 and stores 30.
     */
    private List<SptDataList> getMoreData() {

        Log.d("hal", String.valueOf(halaman));
        String page = String.valueOf(pagexs.getText());

        // Offset "0" is the first page already shown, so it is raised to 10; this also keeps
        // dataspk from clearing the list.
        if(page.equals("0")){
            page = String.valueOf(Integer.parseInt(page)+10);

        }


        dataspk(page);

        final int hl = Integer.parseInt(page)+10;

        // This runs on the load-more thread: the view is changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pagexs.setText(String.valueOf(hl));
            }
        });

        Log.d("xxxx", page+"xx"+hl+"xx");

        return listload;
    }

}
