/*
 * Drives the plant entry and exit scans and the dump form they lead to. scan opens the plant
 * screen, presses entry or exit and feeds a QR code to the scanner. It then hands the scanner's
 * result back to the plant screen, so the caller can inspect what that screen opened next. Unknown
 * trucks, repeated exits, empty or confirmed dump forms and a downed server are each checked
 * through toasts, list counts and the order status stored on the server.
 */
package com.calnora.sidoarjo;

import static com.calnora.sidoarjo.SpkActivityTest.refresh;
import static com.calnora.sidoarjo.SpkActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.ListView;


import com.calnora.sidoarjo.Helper.IpltDataList;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Plant entry/exit scans on IpltActivity and the dump record on IpltDataActivity. */
public class IpltScanTest extends AppTest {
    /**
     * The scanner intent must carry KOD "1" for entry and "2" for exit, and its result is
     * delivered back against that same intent as a returned activity result.
     */
    static IpltActivity scan(String qr, boolean exit) {
        IpltActivity a = start(IpltActivity.class, null);
        if (exit) a.goipltexit(null); else a.goipltscan(null);
        Intent s = next(a);
        assertEquals(IpltScanActivity.class.getName(), s.getComponent().getClassName());
        assertEquals(exit ? "2" : "1", s.getStringExtra("KOD"));
        camera();
        IpltScanActivity c = start(IpltScanActivity.class, s);
        detect(c, qr);
        // Without this hand-off the plant screen never sees the scanned code, and nothing after
        // the scan would be opened.
        shadowOf(a).receiveResult(s, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return a;
    }

    static void camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * The barcode has both displayValue and rawValue set to the code and is stored under key 0.
     * The detections go straight to the activity's processor field, with no camera involved.
     */
    static void detect(IpltScanActivity c, String qr) {
        Barcode b = new Barcode();
        b.displayValue = b.rawValue = qr;
        SparseArray<Barcode> a = new SparseArray<>();
        a.put(0, b);
        c.processor.receiveDetections(new Detector.Detections<>(a, new Frame.Metadata(), true));
    }

    /**
     * The toast can come after a server round trip, so this polls instead of asserting once.
     */
    static void toastIs(String t) throws InterruptedException {
        waitFor(() -> t.equals(toast()));
    }

    @Test
    public void entryAndExitScans() throws Exception {
        // An unknown truck code produces a toast and opens nothing.
        scan("TRUK-9999", false);
        toastIs("QR Code truk tidak dikenal");
        Intent d = opened(scan("TRUK-0001", false));
        assertEquals(IpltDataActivity.class.getName(), d.getComponent().getClassName());
        // The entry scan for truck 1 is expected to pass order 11, truck 1, service 1 and PILIH 1
        // to the dump form.
        assertEquals("11 1 1 1", d.getStringExtra("IDF_SPK") + " " + d.getStringExtra("IDF_TRUK") + " "
                + d.getStringExtra("IDF_LAYANAN") + " " + d.getStringExtra("PILIH"));
        // The exit scan for the same truck opens the form for the same order 11, but a second exit
        // is then refused with a toast.
        assertEquals("11", opened(scan("TRUK-0001", true)).getStringExtra("IDF_SPK"));
        scan("TRUK-0001", true);
        toastIs("Truk Sudah Keluar IPLT");
    }

    @Test
    public void recordDump() throws Exception {
        IpltDataActivity d = start(IpltDataActivity.class, opened(scan("TRUK-0001", false)));
        ListView l = d.findViewById(R.id.list);
        waitFor(() -> l.getAdapter().getCount() == 1);
        assertEquals("SPK-0011", ((IpltDataList) l.getAdapter().getItem(0)).getGenre());
        // Sending the form with empty fields is refused before any confirmation dialog appears.
        d.goipltkirim(null);
        toastIs("Harap isi kolom yg kosong");
        ((EditText) d.findViewById(R.id.etkubikasi)).setText("2,5");
        ((EditText) d.findViewById(R.id.etketbuang)).setText("Lumpur padat");
        d.goipltkirim(null);
        // Confirms the dialog that the second send opens; the save only happens after this.
        yes();
        // After saving, the dump form opens the plant screen. Starting it with that intent checks
        // that the new dump is listed first.
        Intent i = opened(d);
        toastIs("Data Telah Disimpan");
        IpltActivity a = start(IpltActivity.class, i);
        ListView p = a.findViewById(R.id.list);
        waitFor(() -> p.getAdapter().getCount() == 2);
        IpltDataList r = (IpltDataList) p.getAdapter().getItem(0);
        assertEquals("2,5 kubik Lumpur padat W 1234 AB", r.getYear() + " " + r.getTujuan() + " " + r.getRating());
        // Index 10 is order 11, the one scanned; recording a dump must move its status to
        // mon_iplt.
        assertEquals("mon_iplt", server.db.getJSONArray("orders").getJSONObject(10).getString("statlaydet"));
    }

    @Test
    public void dumpScreenRefreshAndServerDown() throws Exception {
        // With the first ten orders marked mon_selesai, the dump screen is expected to list 11
        // rows.
        for (int i = 0; i < 10; i++) {
            server.db.getJSONArray("orders").getJSONObject(i).put("statlaydet", "mon_selesai");
        }
        IpltDataActivity d = start(IpltDataActivity.class, opened(scan("TRUK-0001", false)));
        ListView l = d.findViewById(R.id.list);
        waitFor(() -> l.getCount() == 11);
        refresh(d);
        l.scrollListBy(l.getHeight());
        // The count must stay at 11 after a refresh, so a refresh replaces the rows instead of
        // appending them.
        waitFor(() -> l.getCount() == 11 && !shown(d, R.id.loadi));
        serverDown();
        refresh(d);
        waitFor(() -> !shown(d, R.id.loadi));
        toastIs("Please Check Your Connection");
        // Old toasts are cleared so the next check can only pass on the toast raised by the send
        // itself.
        ShadowToast.reset();
        ((EditText) d.findViewById(R.id.etkubikasi)).setText("2");
        d.goipltkirim(null);
        yes();
        toastIs("Please Check Your Connection");
    }
}
