/*
 * Completion screen for a job: it takes the job's identifiers and pricing from the intent, lets
 * the user enter an amount and a note, optionally take a photo, then reports completion to the
 * server. onCreate picks the price source. When GOLO or STAT is "L2T2" the fixed BAYART2 value is
 * used and the per-unit rows are hidden. Otherwise a text watcher multiplies the entered amount by
 * BAYAR to show a live total. gospkselesai asks for confirmation, then dataspkselesaisedot sends
 * everything as query parameters of one POST and, on err_code 0, returns to SpkActivity. The photo
 * is only displayed and is not part of the request.
 */
package com.calnora.sidoarjo;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.session.MediaController;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calnora.sidoarjo.Helper.AppConfig;
import com.calnora.sidoarjo.Helper.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpkSelesaiActivity extends AppCompatActivity {

    private String tag_string_req;
    /**
     * Intent extras read once in onCreate; IDF_SPK, IDF_TRUK, GOLO and STAT are later put into the
     * status URL as they are.
     */
    private String EXIDF_SPK,EXIDF_TRUK,EXJENIS,EXBAYAR,EXGOLO,EXBAYART2,EXSTAT;
    /**
     * Amount sent as "bayar"; it is assigned from BAYART2 only in the "L2T2" branches of onCreate.
     */
    private String bilbayar;

    private EditText etjumsedot,ettelp,etketsedot;
    private TextView tvjenispel1,tvbayar1;
    private TextView ijenis,ibayar;


    private MediaController data;
    private RatingBar mRatingBar;
int a = 0;
int b = 0;


    private ImageView imageView;
    /**
     * Request codes that match startActivityForResult and requestPermissions calls to their
     * callbacks; each only has to equal the check in its own callback.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spk_selesai);

        imageView = findViewById(R.id.imageView1);

        etjumsedot = findViewById(R.id.etjumsedot);
        etketsedot = findViewById(R.id.etketsedot);
        tvjenispel1 = findViewById(R.id.tvjenispel);
        tvbayar1= findViewById(R.id.tvbayar);
        ibayar = findViewById(R.id.ibayar);
        ijenis = findViewById(R.id.ijenis);
        mRatingBar = findViewById(R.id.simpleRatingBar);
        ettelp = findViewById(R.id.ettelp);


        // As with any intent, getExtras() is null without extras; GOLO and STAT must be present,
        // since equals is called on them directly.
        Bundle xtras = getIntent().getExtras();
        EXIDF_SPK = xtras.getString("IDF_SPK");
        EXIDF_TRUK = xtras.getString("IDF_TRUK");
        EXJENIS = xtras.getString("JENIS");
        EXBAYAR = xtras.getString("BAYAR");
        EXBAYART2 = xtras.getString("BAYART2");
        EXGOLO = xtras.getString("GOLO");
        EXSTAT = xtras.getString("STAT");

        // GOLO is checked first, and STAT only when GOLO is not "L2T2". Both branches do the same
        // thing, so either value selects the fixed BAYART2 amount and hides the price and type
        // rows.
        if (EXGOLO.equals("L2T2")){
            bilbayar = EXBAYART2;
            ibayar.setVisibility(View.GONE);
            ijenis.setVisibility(View.GONE);
        }else {
            if (EXSTAT.equals("L2T2")){
                bilbayar = EXBAYART2;
                ibayar.setVisibility(View.GONE);
                ijenis.setVisibility(View.GONE);
            }else {
                // String.valueOf shows a missing JENIS as the text "null" rather than throwing.
                tvjenispel1.setText(String.valueOf(EXJENIS));
                etjumsedot.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String gtjumdot = String.valueOf(etjumsedot.getText());

                        // Worked example: "3" typed with BAYAR "150000" gives 450000, shown in the
                        // Indonesian rupiah currency format. Integer.parseInt throws
                        // NumberFormatException for text that is not an int, and the int product
                        // wraps past 2147483647.
                        if (!gtjumdot.isEmpty()) {
                            int jumlah = Integer.parseInt(gtjumdot);
                            int harga = Integer.parseInt(EXBAYAR);
                            int a = (jumlah * harga);
                            String total = String.valueOf(a);

                            Locale localeID = new Locale("in", "ID");
                            NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

                            // Double.parseDouble trims surrounding whitespace, so the added space
                            // is ignored and " 450000" parses as 450000.0.
                            tvbayar1.setText(formatRupiah.format(Double.parseDouble(" " + total)));

                        } else {
                            // Clearing the field resets the total to a plain "0" and prompts the
                            // user to fill it in.
                            tvbayar1.setText("0");
                            Toast.makeText(SpkSelesaiActivity.this,"Harap isi ...",Toast.LENGTH_LONG).show();

                        }
                    }
                });
            }

        }

        // Debug log of the chosen type, amount and group for this job.
        Log.d("sss", "aa1" + EXJENIS + "aa1" + bilbayar+ "aa1" + EXGOLO);

    }


    public void editsedot(View view) {
    }


    public void gocameraselesai(View view) {

        // From API 23 CAMERA is a runtime permission. When it is missing it is requested, and the
        // capture continues in onRequestPermissionsResult. Otherwise the system camera app is
        // launched for a thumbnail. Below API 23 the permission comes with the install, so capture
        // starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermissionStatus = checkSelfPermission(Manifest.permission.CAMERA);

            if (cameraPermissionStatus != PackageManager.PERMISSION_GRANTED) {
                String[] cameraPermission = {Manifest.permission.CAMERA};
                requestPermissions(cameraPermission, MY_CAMERA_PERMISSION_CODE);
            }else {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        } else {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_CAMERA_PERMISSION_CODE){

            // Once permission is granted, the capture starts immediately, so the user does not
            // have to tap again.
            // An interrupted request delivers no results, which counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"camera permission granted",Toast.LENGTH_LONG).show();

                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }else {
                Toast.makeText(this,"camera permission denied",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without an output URI, the capture intent returns only a small thumbnail in the "data"
        // extra. Below API 21, or with no result extras, photo stays null and the image view is
        // cleared.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            Bitmap photo = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && data != null && data.getExtras() != null) {
                photo = (Bitmap) data.getExtras().get("data");
            }

            imageView.setImageBitmap(photo);
        }
    }

    /**
     * Opens FindActivity and finishes, so Back from there does not return to this screen.
     */
    public void goqrcodeselesai(View view) {

        Intent intent = new Intent(this, FindActivity.class);
        startActivity(intent);
        finish();

    }

    public void gospkselesai(View view) {

        // Nothing is sent until the user confirms; the "no" button has no listener and only
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Penyedotan Telah Selesai")
                .setMessage("Apakah anda yakin ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dataspkselesaisedot();

                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Builds and queues the completion request; the amount field is the only required input, while
     * the note may be empty.
     */
    private void dataspkselesaisedot() {
        String gtjumdot = String.valueOf(etjumsedot.getText());
        String gtketdot = String.valueOf(etketsedot.getText());
        // Rating is always sent as "1.1" and telp as an empty value, whatever the rating bar or
        // phone field hold.
        String xRatingBar = "1.1";
        String gttelp = "";

        if (!gtjumdot.isEmpty()) {

            String url = null;
            try {
                // Only the note is URL-encoded; the IDs, group, amount and status are inserted as
                // they are and must already be valid in a query string. Everything travels in the
                // query of a POST with no body.
                url = AppConfig.URL_SPK_DET_STATUS + "?idf_spk=" + EXIDF_SPK + "&idf_truk=" + EXIDF_TRUK + "&status=mon_selesai" + "&jumsedot=" + gtjumdot + "&ketsedot=" + URLEncoder.encode(gtketdot, "UTF-8") + "&golpel=" + EXGOLO + "&bayar=" + bilbayar+ "&statpel=" + EXSTAT+"&rating=" + xRatingBar +"&telp=" + gttelp;
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run; if it did, url would stay null.
                e.printStackTrace();
            }

            Log.d("Response direction", String.valueOf(url));

            // Volley delivers both listeners on the main thread, so they can touch views and start
            // activities directly.
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);

                                // getInt throws JSONException if err_code is missing or not
                                // numeric, which lands in the catch below with the same message as
                                // a failed request.
                                int error = jObj.getInt("err_code");
                                if (error == 0) {

                                    // Success: opens SpkActivity, finishes this screen and then
                                    // shows the confirmation toast.
                                    Intent intent = new Intent(SpkSelesaiActivity.this,
                                            SpkActivity.class);
                                    startActivity(intent);
                                    finish();
                                    Toast.makeText(SpkSelesaiActivity.this, "Penyedotan Selesai Dilakukan", Toast.LENGTH_LONG).show();

                                } else {
                                    // A nonzero err_code is reported with the same connection
                                    // message as a network failure, so the user cannot tell the
                                    // two apart.
                                    Toast.makeText(SpkSelesaiActivity.this.getApplicationContext(),
                                            "Please Check Your Connection", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                Toast.makeText(SpkSelesaiActivity.this.getApplicationContext(),
                                        "Please Check Your Connection", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", "eror volley");
                    // Only timeouts and connection failures get a toast; other Volley errors, such
                    // as HTTP error statuses, are only logged.
                    if(error instanceof TimeoutError || error instanceof NoConnectionError
                            ||error instanceof NetworkError){
                        Toast.makeText(SpkSelesaiActivity.this.getApplicationContext(), "Please Check Your Connection", Toast.LENGTH_SHORT).show();
                    }

                }
            }
            );
            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The retry policy set above gives each attempt 25000 ms, with Volley's default retry
            // count and backoff; AppController supplies the shared queue that runs the request.
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } else {

            // An empty amount field stops the submission before any URL or request is built.
            Toast.makeText(this, "Harap Isi Kolom yang Kosong", Toast.LENGTH_LONG).show();
        }
    }

    public void backpage(View view) {
        // Opens SpkActivity without finishing, so this screen stays on the back stack below it.
        Intent i = new Intent(this, SpkActivity.class);
        startActivity(i);
    }

}
