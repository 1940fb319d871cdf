/*
 * Splash screen that shows the installed versionName, waits three seconds, then asks the server
 * for the current version and routes the user. A matching reply opens MainActivity and closes the
 * splash. Any other version opens SplasUpdateActivity with the entry's no, versi, status and isi.
 * Each parsed entry is also saved to SharedPreferences. updateversi uses that saved copy to choose
 * the route when the request fails, returns no entries or is not valid JSON. cekversi2 performs
 * the same comparison through a JSON POST on its own request queue, without that fallback.
 */
package com.calnora.sidoarjo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calnora.sidoarjo.Helper.AppConfig;
import com.calnora.sidoarjo.Helper.AppController;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplahActivity extends AppCompatActivity

{
    private String tag_string_req;
    private TextView tvSplash;
    private TextView versi;
    /**
     * Installed versionName, set in onCreate before the check is scheduled; every comparison below
     * is an exact string match against it.
     */
    private String version;

    @Override

    protected void onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splah);
        versi = findViewById(R.id.versi);

        PackageInfo pInfo = null;
        try {
            // Flag 0 asks only for the basic package data, which already includes versionName.
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pInfo.versionName;
        // Shown as "v." followed by the name, e.g. "v.1.2" for versionName "1.2".
        versi.setText("v." + version);

        // The no-argument Handler binds to the current thread's Looper, here the main thread, so
        // cekversi runs on the UI thread after the 3000 ms delay.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                cekversi();


            }
        }, 3000);
    }

    private void updateversi(){
        SharedPreferences prefx = getSharedPreferences(getString(R.string.sp_versi), Context.MODE_PRIVATE);
        // Reads the answer cekversi saved from its last parsed entry; each key defaults to an
        // empty string, which is what pversi holds before any successful check.
        String pno = prefx.getString("xno", "");
        String pversi = prefx.getString("xversi", "");
        String pstatus = prefx.getString("xstatus", "");
        String pisi = prefx.getString("xisi", "");
        Log.d("xxxeeee versi", pno + pversi + pstatus + pisi);

        // Any difference triggers the update screen, not only a newer server version; with no saved
        // answer yet there is nothing to compare. The splash is not finished in that branch, so
        // Back returns to it.
        if (!pversi.isEmpty() && !pversi.equals(version)) {
            // Passes the saved entry under the same extra keys cekversi uses, so
            // SplasUpdateActivity gets the same data online or offline.
            Intent ixx = new Intent(this, SplasUpdateActivity.class);
            ixx.putExtra("no", pno);
            ixx.putExtra("versi", pversi);
            ixx.putExtra("status", pstatus);
            ixx.putExtra("isi", pisi);
            startActivity(ixx);

        } else {
            // Same version, or nothing saved: go to MainActivity and close the splash so Back does
            // not return to it.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();

        }
    }
    private void cekversi() {

        // Plain GET to the fixed version URL. The reply is expected to be an object with a "data"
        // array whose entries carry no, versi, status and isi strings.
        String url = AppConfig.URL_CHECK_VERSI;
        Log.d("versi", url);

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Responsexxx", "Check Vesi Response: " + response);
                        // Skip anything the server sends before the JSON object
                        int jsonStart = response.indexOf("{");
                        // If no '{' is found, indexOf gives -1 and Math.max keeps the whole text,
                        // which cannot parse as an object and takes the fallback below. Example:
                        // "<br>{"data":[]}" starts parsing at index 4.
                        response = response.substring(Math.max(jsonStart, 0));
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getJSONArray throws JSONException when "data" is missing or not an
                            // array, which also ends in updateversi.
                            JSONArray jData = obj.getJSONArray("data");
                            // No version entry: decide by the last saved answer, as when offline.
                            if (jData.length() == 0) {
                                updateversi();
                            }
                            // Each entry starts an activity and then overwrites the saved copy, so
                            // with several entries the one saved is the last. A key missing from
                            // an entry throws before anything is done for that entry.
                            for(int i = 0; i < jData.length(); i++){

                                JSONObject actor = jData.getJSONObject(i);
                                String no = actor.getString("no");
                                String versi = actor.getString("versi");
                                String status = actor.getString("status");
                                String isi = actor.getString("isi");
                                Log.d("xxx versi",no + versi+status+isi);


                                // Exact string comparison: "1.0" and "1.0.0" count as different
                                // versions.
                                if (!versi.equals(version)) {
                                    // The splash is not finished in this branch, so Back from the
                                    // update screen comes back here.
                                    Intent ixx = new Intent(SplahActivity.this, SplasUpdateActivity.class);
                                    ixx.putExtra("no", no);
                                    ixx.putExtra("versi", versi);
                                    ixx.putExtra("status", status);
                                    ixx.putExtra("isi", isi);
                                    startActivity(ixx);

                                } else {
                                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    finish();

                                }

                                // Saved after the route is chosen, so later launches that cannot
                                // reach the server compare against this copy. commit() writes
                                // synchronously and its boolean result is ignored.
                                SharedPreferences  pref=getSharedPreferences(getString(R.string.sp_versi), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor= pref.edit();
                                editor.putString("xno", no);
                                editor.putString("xversi", versi);
                                editor.putString("xstatus", status);
                                editor.putString("xisi", isi);
                                editor.commit();

                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not the expected JSON falls back like a failure.
                            updateversi();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Login Error: " + error.getMessage());

                // Only connection-type failures get a toast, but every error falls back to the
                // saved answer, so the app still leaves the splash when offline.
                if(error instanceof TimeoutError || error instanceof NoConnectionError
                        ||error instanceof NetworkError){

                    Toast.makeText(getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();
                }
                updateversi();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Variant of cekversi that sends {"idf_login":"1"} as a JSON POST body through a queue created
     * for this call. The reply is parsed the same way, but leading text is not stripped and an
     * empty array is not handled. Errors are only logged, so no route is taken on failure.
     */
    private void cekversi2() {
        try {
            String URL = AppConfig.URL_CHECK_VERSI;
            // Volley.newRequestQueue builds and starts a new queue on each call, separate from
            // AppController's shared one.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("idf_login", "1");

            final String requestBody = jsonBody.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("VOLLEY2", response);
                    Log.d("Responsexxx", "Check Vesi Response: " + response);
                    try {

                        JSONObject obj = new JSONObject(response);
                        JSONArray jData = obj.getJSONArray("data");
                        for(int i = 0; i < jData.length(); i++){

                            JSONObject actor = jData.getJSONObject(i);
                            String no = actor.getString("no");
                            String versi = actor.getString("versi");
                            String status = actor.getString("status");
                            String isi = actor.getString("isi");
                            Log.d("xxx versi",no + versi+status+isi);


                            if (!versi.equals(version)) {
                                Intent ixx = new Intent(SplahActivity.this, SplasUpdateActivity.class);
                                ixx.putExtra("no", no);
                                ixx.putExtra("versi", versi);
                                ixx.putExtra("status", status);
                                ixx.putExtra("isi", isi);
                                startActivity(ixx);

                            } else {
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();

                            }

                            SharedPreferences pref=getSharedPreferences(getString(R.string.sp_versi), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor= pref.edit();
                            editor.putString("xno", no);
                            editor.putString("xversi", versi);
                            editor.putString("xstatus", status);
                            editor.putString("xisi", isi);
                            editor.commit();

                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                }
            }) {

                @Override
                public String getBodyContentType() {
                    // Together with getBody below, this makes Volley send the body as UTF-8 JSON
                    // instead of form parameters.
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // requestBody comes from JSONObject.toString, so it is not null here;
                        // UTF-8 is always supported, so the catch only logs.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;

                    }
                }


            };

            // The tag lets pending requests be cancelled as a group with cancelAll("reqNotifTag")
            // on this queue.
            stringRequest.setTag("reqNotifTag");
            // Each attempt may take up to 25000 ms, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(stringRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
