/*
 * Follows an order from the list into its detail and on to the screens opened from it. These are
 * arrival with an NPA check, cancel with a reason, completion with a quantity, total and photo,
 * and the order and QRIS web pages. Each step checks the intent extras passed along, the texts on
 * screen and the fields stored on the server. The @Before login copies the first truck's record
 * into preferences, so every screen runs as that logged-in truck.
 */
package com.calnora.sidoarjo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.calnora.sidoarjo.Helper.AppConfig;
import com.google.android.gms.vision.barcode.Barcode;

import java.net.URL;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The order detail and the arrival, cancel, completion, order-page and QRIS screens opened from it. */
public class SpkDetActivityTest extends AppTest {
    /**
     * Every field of the first truck record is stored as a string, along with the login flag, so
     * screens can read any truck detail they need.
     */
    @Before
    public void login() throws Exception {
        JSONObject t = server.db.getJSONArray("trucks").getJSONObject(0);
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("Data", 0).edit();
        for (Iterator<String> k = t.keys(); k.hasNext(); ) {
            String s = k.next();
            e.putString(s, t.getString(s));
        }
        e.putString("login", "1").commit();
    }

    /**
     * Joins the texts of the given views with '|'; substring(1) drops the leading bar, so at least
     * one id is needed.
     */
    static String t(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append('|').append(((TextView) a.findViewById(id)).getText());
        return b.substring(1);
    }

    /**
     * Starts with the short class name, for example ".SpkSampaiActivity", then adds each extra
     * after a '|', so an extra that is not present shows as "null".
     */
    static String x(Intent i, String... keys) {
        StringBuilder b = new StringBuilder(i.getComponent().getShortClassName());
        for (String k : keys) b.append('|').append(i.getStringExtra(k));
        return b.toString();
    }

    /**
     * n is the 1-based order number, so db(1, ...) reads index 0, and the fields are joined like
     * t.
     */
    static String db(int n, String... keys) throws Exception {
        JSONObject o = server.db.getJSONArray("orders").getJSONObject(n - 1);
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append('|').append(o.getString(k));
        return b.substring(1);
    }

    /**
     * Waits until the order number is filled in, which marks the detail as loaded.
     */
    static SpkDetActivity det(Intent i) throws Exception {
        SpkDetActivity d = start(SpkDetActivity.class, i);
        waitFor(() -> !t(d, R.id.tvnoorder).isEmpty());
        return d;
    }

    static SpkDetActivity det(String no) throws Exception {
        return det(new Intent().putExtra("NO_ORDER", no));
    }

    @Test
    public void detail() throws Exception {
        SpkActivity s = start(SpkActivity.class, null);
        ListView l = s.findViewById(R.id.list);
        waitFor(() -> l.getCount() > 2);
        // Position 2 is the third row, SPK-0003.
        l.performItemClick(l.getAdapter().getView(2, null, l), 2, 2);
        SpkDetActivity d = det(next(s));
        // The status view shows the raw statlaydet value, here mon_kirim.
        assertEquals("SPK-0003|Rumah Makan Sederhana Bu Tini|NPA-1003|Jl. Gajah Mada No. 88, Sidoarjo, Sidoarjo, "
                + "Magersari|081231110003|Penyedotan Niaga|mon_kirim", t(d, R.id.tvnoorder, R.id.tvnama,
                R.id.tvnpal, R.id.tvalamat, R.id.tvtelp, R.id.tvjenis, R.id.tvstatus));
    }

    @Test
    public void arrival() throws Exception {
        SpkDetActivity d = det("SPK-0001");
        d.gosampai(null);
        Intent g = next(d);
        assertEquals(".SpkSampaiActivity|SPK-0001|NPA-1001|1|1", x(g, "NO_ORDER", "NPAL", "IDF_SPK", "IDF_TRUK"));
        SpkSampaiActivity s = start(SpkSampaiActivity.class, g);
        assertEquals("NPA-1001|Bambang Sutrisno|Jl. Raya Buduran No. 12, Sidoarjo, Buduran, Sidokepung|081231110001",
                t(s, R.id.tvnpal, R.id.tvnamapel, R.id.tvalamat, R.id.tvnotelp));
        // The arrival screen is already finishing once it has started, yet its fields and button
        // still work below.
        assertTrue(s.isFinishing());
        EditText e = s.findViewById(R.id.ceknpa);
        e.setText("NPA-1002");
        // A wrong NPA still reopens the detail, which shows the mismatch toast, and the stored
        // status stays mon_kirim.
        s.gosampaispk(null);
        det(next(s));
        waitFor(() -> "NPA tidak sesuai".equals(toast()));
        assertEquals("mon_kirim", db(1, "statlaydet"));
        e.setText("NPA-1001");
        s.gosampaispk(null);
        SpkDetActivity w = det(next(s));
        waitFor(() -> t(w, R.id.tvstatus).equals("mon_sampai"));
        assertEquals("mon_sampai", db(1, "statlaydet"));
        // The detail's own scan path is checked next: a barcode with the matching NPA, returned to
        // d against the arrival intent, must also set mon_sampai.
        server.reset();
        Barcode b = new Barcode();
        b.displayValue = b.rawValue = "NPA-1001";
        shadowOf(d).receiveResult(g, Activity.RESULT_OK, new Intent().putExtra("barcode", b));
        waitFor(() -> t(d, R.id.tvstatus).equals("mon_sampai"));
        assertEquals("mon_sampai", db(1, "statlaydet"));
    }

    @Test
    public void cancel() throws Exception {
        SpkDetActivity d = det("SPK-0002");
        d.gobatal(null);
        Intent g = next(d);
        // The cancel screen gets PILIH "2", where the plant entry scan passed "1".
        assertEquals(".SpkBatalActivity|2|1|2", x(g, "IDF_SPK", "IDF_TRUK", "PILIH"));
        SpkBatalActivity b = start(SpkBatalActivity.class, g);
        b.gospkbatalsim(null);
        assertEquals("Harap Isi Kolom yang Kosong", toast());
        ((EditText) b.findViewById(R.id.edalasan)).setText("Rumah kosong & dikunci");
        b.gospkbatalsim(null);
        yes();
        // The save runs after the dialog is confirmed and finishes the screen, so the test polls
        // before reading the server.
        waitFor(b::isFinishing);
        assertEquals("Batal|Rumah kosong & dikunci", db(2, "statlaydet", "alasan_batal"));
        assertEquals("SPK Telah Dibatalkan", toast());
        assertEquals(".SpkActivity", x(next(b)));
    }

    /**
     * Types the quantity, confirms the save, waits for the screen to finish and checks that it
     * returns to the order list.
     */
    static SpkSelesaiActivity done(SpkSelesaiActivity s, String jum) throws Exception {
        ((EditText) s.findViewById(R.id.etjumsedot)).setText(jum);
        s.gospkselesai(null);
        yes();
        waitFor(s::isFinishing);
        assertEquals(".SpkActivity", x(next(s)));
        return s;
    }

    @Test
    public void complete() throws Exception {
        SpkDetActivity d = det("SPK-0001");
        d.goselesai(null);
        Intent g = next(d);
        // Order 1 passes its type, both payment values, its class and its status, which decide the
        // total and which rows are shown.
        assertEquals(".SpkSelesaiActivity|1|1|Penyedotan Rumah Tangga|150000|350000|R1|Aktif",
                x(g, "IDF_SPK", "IDF_TRUK", "JENIS", "BAYAR", "BAYART2", "GOLO", "STAT"));
        SpkSelesaiActivity s = start(SpkSelesaiActivity.class, g);
        // Saving without a quantity is refused even after the dialog is confirmed.
        s.gospkselesai(null);
        yes();
        assertEquals("Harap Isi Kolom yang Kosong", toast());
        ((EditText) s.findViewById(R.id.etjumsedot)).setText("3");
        // Quantity 3 is expected to give 450000, which is 3 × the BAYAR of 150000, formatted as
        // Indonesian rupiah.
        assertEquals(NumberFormat.getCurrencyInstance(new Locale("in", "ID")).format(450000d), t(s, R.id.tvbayar));
        // Empty permission and grant arrays for request 100 count as a denial and show a toast.
        s.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("camera permission denied", toast());
        shadowOf(s.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        s.gocameraselesai(null);
        Intent c = next(s);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, c.getAction());
        Bitmap p = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The bitmap in the camera result's "data" extra must be shown as the very same object.
        shadowOf(s).receiveResult(c, Activity.RESULT_OK, new Intent().putExtra("data", p));
        assertSame(p, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
        done(s, "3");
        assertEquals("mon_selesai|3|450000", db(1, "statlaydet", "jumsedot", "tagihan"));

        // For order 2 the payment and type rows are hidden, and quantity 2 is stored with a bill
        // of 350000.
        d = det("SPK-0002");
        d.goselesai(null);
        s = start(SpkSelesaiActivity.class, next(d));
        assertEquals(View.GONE, s.findViewById(R.id.ibayar).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ijenis).getVisibility());
        done(s, "2");
        assertEquals("mon_selesai|2|350000", db(2, "statlaydet", "jumsedot", "tagihan"));
    }

    /**
     * Checks the target class, starts the web screen and expects the order id 3 as the idf_spk
     * query, then fetches and returns the page body.
     */
    static String page(Intent i, Class<? extends Activity> c, String url) throws Exception {
        assertEquals(c.getName(), i.getComponent().getClassName());
        String u = shadowOf((WebView) start(c, i).findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(url + "?idf_spk=3", u);
        return new String(new URL(u).openConnection().getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void pages() throws Exception {
        SpkDetActivity d = det("SPK-0003");
        d.govirtual(null);
        assertTrue(page(next(d), HistoriDetActivity.class, AppConfig.URL_VIRTUAL).contains("<h1>SPK SPK-0003</h1>"));
        d.goqris(null);
        String q = page(next(d), HistoriQrisActivity.class, AppConfig.URL_QRCODE);
        // The QRIS page must name the order and embed its code as a base64 PNG data URL.
        assertTrue(q.contains("SPK-0003") && q.contains("<img id=\"qris\" alt=\"QRIS\" src=\"data:image/png;base64,"));
    }
}
