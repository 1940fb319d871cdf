/*
 * Lists a truck's order history from a paged server endpoint, with pull-to-refresh and load-more
 * on scroll. onCreate reads the truck id from the "Data" preferences, and endless wires the list,
 * adapter and scroll listener, then fetches the first page through dataspk. Reaching the bottom
 * starts a ThreadGetMoreData. It posts to MyHandler to show a footer, calls getMoreData to request
 * the next offset, sleeps, then posts again to drop the footer and clear isLoading. The pagexs
 * view's text holds the paging offset shared by refresh and load-more, and sptdatalist is the list
 * every response fills.
 */
package com.calnora.sidoarjo;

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

public class HistoriActivity extends AppCompatActivity {


    private ListView listspt;
    private ImageView nodata;
    private ProgressBar loadi;
    /**
     * pagexs's text is the paging state: onRefresh resets it to "0", and each load-more stores the
     * offset after the one it requests.
     */
    private TextView tvqrsampai,pagexs;
    private SptDataAdapter adapter;
    /**
     * sptdatalist is the adapter's own backing list; dataspk refills it in place for the first page
     * and appends the later ones.
     */
    private List<SptDataList> sptdatalist = new ArrayList<SptDataList>();
    private List<SptDataList> listload = new ArrayList<>();
    private String spno_polisi,spidf_truk,spusername,spnama_supir,spnama_pekerja1,spnama_pekerja2;
    private String warna,splogin,spstatus;
    SwipeRefreshLayout swipeLayout;

    private View ftView;
    public Handler mHandler;
    /**
     * Set by the scroll listener and cleared only in MyHandler's message 1, so a new load-more
     * cannot start until the previous thread has slept and posted its result.
     */
    public boolean isLoading = false;
    public int currentId = 10;
    /**
     * Counts load-more triggers; getMoreData logs it, but the offset sent comes from pagexs.
     */
    public int halaman = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spk);


        // Of these values only idf_truk is sent to the server, as the truck whose history is
        // fetched.
        SharedPreferences prefx = getSharedPreferences("Data", MODE_PRIVATE);
        splogin = prefx.getString("login","");
        spidf_truk = prefx.getString("idf_truk","");
        spno_polisi = prefx.getString("no_polisi","");
        spusername = prefx.getString("username","");
        spnama_supir = prefx.getString("nama_supir","");
        spnama_pekerja1 = prefx.getString("nama_pekerja1","");
        spnama_pekerja2 = prefx.getString("nama_pekerja2","");
        spstatus = prefx.getString("status","");





        swipeLayout = findViewById(R.id.swipe_container);

        // endless assigns the adapter and views that onRefresh uses, and starts the first fetch.
        endless();

        /**
         * Listen for swipe refresh event
         * */
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Reloads the first page, and load-more starts over after it.
                sptdatalist.clear();
                adapter.notifyDataSetChanged();
                // With pagexs back at "0", the next load-more asks for offset 10 again.
                pagexs.setText("0");
                loadi.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                // Refreshing the list

                dataspk("0");

                // The swipe spinner is hidden at once; the loadi progress bar shown above stays
                // until dataspk's response or error hides it.
                swipeLayout.setRefreshing(false);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                    }
                }, 4000);
            }
        });



        // Colors of the refresh indicator
        swipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));

    }


    private void endless(){


        // Inflated once; MyHandler adds and removes this same footer for every load-more.
        ftView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_view, null);
        // Created on the UI thread, so this Handler is bound to the main looper and its messages
        // may touch the list.
        mHandler = new MyHandler();
        listspt = findViewById(R.id.list);
        tvqrsampai = findViewById(R.id.tvqrsampai);
        pagexs = findViewById(R.id.pagex);

        nodata = findViewById(R.id.nodata);
        loadi = findViewById(R.id.loadi);

        adapter = new SptDataAdapter(this, sptdatalist);
        listspt.setAdapter(adapter);

        listspt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order number is whatever text the tapped row shows in its title view.
                TextView no_order = view.findViewById(R.id.title);
                String order = no_order.getText().toString();

                Intent i = new Intent(HistoriActivity.this, SpkDetActivity.class);
                i.putExtra("NO_ORDER", order);
                startActivity(i);
            }
        });


        // Detect when scrolled to bottom.
        listspt.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Fires when the last row is visible, the list holds at least 10 rows, and no load
                // is running; a list of 7 rows never loads more. onScroll runs repeatedly while
                // scrolling, so isLoading is set first to stop duplicate threads.
                if(view.getLastVisiblePosition() == totalItemCount-1 && listspt.getCount() >= 10 && isLoading == false) {
                    isLoading = true;
                    Thread thread = new ThreadGetMoreData();
                    thread.start();

                    halaman++;
                }

            }
        });


        // Offset "0" makes dataspk clear sptdatalist before the first page arrives.
        loadi.setVisibility(View.VISIBLE);
        dataspk("0");

    }

    private void dataspk(String page){
        // The first page replaces the rows; later pages (load-more) are appended to them.
        if (page.equals("0")) {
            sptdatalist.clear();
        }
        // page is a row offset such as "0", "10" or "20", sent with the truck id as query
        // parameters of a POST with no body.
        String url2 =  AppConfig.URL_HISTORI + "?idf_truk=" + spidf_truk + "&page="+ page;
        Log.d("urlNotif", "....." + url2);

        final JsonObjectRequest getReqNotif = new JsonObjectRequest(Request.Method.POST,url2,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", String.valueOf(response));
                try {

                    int err_code;
                    // err_code 0 means success; any other value leads to the message toast below.
                    err_code = response.getInt("err_code");

                    // Read before err_code is checked, so the empty image follows jumdat even on
                    // an error reply, unless rows are already shown. A missing key throws and skips
                    // the rest of parsing.
                    if (response.getInt("jumdat") == 0 && sptdatalist.isEmpty()){
                        nodata.setVisibility(View.VISIBLE);
                    }else {
                        nodata.setVisibility(View.GONE);
                    }

                    loadi.setVisibility(View.GONE);
                    if (err_code == 0) {

                        String jsondata;
                        // data must hold a JSON array of rows. Each row must carry every key read
                        // below, including lat, lon and jepel, or getString throws; rows added
                        // before that stay, and the rest are dropped.
                        jsondata = response.getString("data");

                        JSONArray jArr = new JSONArray(jsondata);
                        for (int i = 0; i < jArr.length(); i++) {
                            SptDataList spk = new SptDataList();


                            JSONObject actor = jArr.getJSONObject(i);

                            String no_order = actor.getString("no_order");
                            String tgl_jadwal = actor.getString("tgl_jadwal");
                            String na_ctm = actor.getString("tanggung_jawab");
                            String jalan1 = actor.getString("alamat");
                            String jalan2 = actor.getString("nm_kota");
                            String jalan3 = actor.getString("nm_kec");
                            String jalan4 = actor.getString("nm_desakel");
                            String jenis = actor.getString("jepel");
                            String telp = actor.getString("telp");
                            String lat = actor.getString("lat");
                            String lon = actor.getString("lon");
                            String statlaydet = actor.getString("statlaydet");
                            // mon_selesai gives green, Batal pink, mon_iplt cyan, anything else
                            // white. warna is set on every branch, so no colour carries over between
                            // rows.
                            if (statlaydet.equals("mon_selesai")) {
                                warna = "#94e492";
                            } else if (statlaydet.equals("Batal")) {
                                warna = "#FF4081";
                            } else if (statlaydet.equals("mon_iplt")) {
                                warna = "#00FFFF";
                            } else {
                                warna = "#ffffff";
                            }


                            spk.setTitle(no_order);
                            spk.setThumbnailUrl("");
                            spk.setRating(tgl_jadwal);
                            spk.setGenre(na_ctm);
                            spk.setYear(telp);
                            // Joins the four address parts with commas, e.g. alamat "X", nm_kota
                            // "Y", nm_kec "Z", nm_desakel "W" gives "X, Y, Z, W".
                            spk.setTujuan(jalan1 + ", " + jalan2 + ", " + jalan3 + ", " + jalan4);
                            spk.setWarna(warna);
                            sptdatalist.add(spk);
                        }
                    }else{
                        // No rows are added on this path.
                        String errorMsg = response.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg,Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // Outside the try, so the progress bar is hidden and the list redrawn even when
                // parsing stopped part way.
                loadi.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error));
                loadi.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();

                // Uses the tag that every request built here carries, set below.
                AppController.getInstance().cancelPendingRequests("reqNotifTag");
            }
        });
        getReqNotif.setTag("reqNotifTag");
        // 25-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        getReqNotif.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(getReqNotif);
    }

    public void backpage(final View v){
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

    }

    /**
     * Runs on the ThreadGetMoreData thread, not the UI thread. It turns the offset in pagexs into
     * the next request and stores the offset after it: from "0" it requests 10 and stores 20, then
     * requests 20 and stores 30, so load-more never requests offset 0.
     */
    private List<SptDataList> getMoreData()
    {
        Log.d("hal", String.valueOf(halaman));

        String page = String.valueOf(pagexs.getText());
        if (page.equals("0")){
            // Offset 0 is the first page, already loaded by endless or onRefresh, so load-more
            // skips ahead to 10.
            page = String.valueOf(Integer.parseInt(page) + 10);
        }

        dataspk(page);

        // One 10-row step past the offset just requested.
        final int hl = Integer.parseInt(page) + 10;
        // This runs on the load-more thread: the view is changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pagexs.setText(String.valueOf(hl));
            }
        });


        Log.d("xxxx", page+"xx"+hl+"xx");
        // listload is what the handler appends to the adapter. The fetched rows arrive through
        // dataspk, which appends them to sptdatalist on the UI thread.
        return listload;
    }

    /**
     * Each load-more runs one of these. It posts message 0 and then message 1 to mHandler, which
     * handles them on the UI thread in that order.
     */
    public class ThreadGetMoreData extends Thread {
        @Override
        public void run()
        {
            // Send message to show the loading footer
            mHandler.sendEmptyMessage(0);

            List<SptDataList> lstResult = getMoreData();

            // Wait to fake time-consuming task
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Send message to Handler
            Message msg = mHandler.obtainMessage(1, lstResult);
            mHandler.sendMessage(msg);

        }
    }


    /**
     * Runs on the UI thread. Message 0 adds the loading footer. Message 1 hands its list to the
     * adapter, removes the footer and clears isLoading so scrolling can trigger the next load; any
     * other message is ignored.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    listspt.addFooterView(ftView);
                    break;
                case 1:
                    @SuppressWarnings("unchecked")
                    List<SptDataList> lst = (List<SptDataList>)msg.obj;
                    adapter.addListItemToAdapter(lst);

                    // Remove footer when finish loading
                    listspt.removeFooterView(ftView);
                    isLoading = false;

                    break;
                default:
                    break;
            }
        }

    }
}
