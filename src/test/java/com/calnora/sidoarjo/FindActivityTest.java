/*
 * Checks the find-by-QR path from end to end. A completion screen is built from the third stored
 * order's fields and hands off to the finder. A simulated scan of that order's number opens the
 * detail screen. The detail screen then fills in from the server's data. Camera permission has to
 * be granted before the finder starts, or no detection is expected to reach it.
 */
package com.calnora.sidoarjo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** Find by QR: SpkSelesaiActivity opens FindActivity, whose first code read opens that order. */
public class FindActivityTest extends AppTest {
    @Test
    public void scannedOrderOpensDetail() throws Exception {
        // Index 2 is the third order, so its number is the "SPK-0003" scanned below, and its
        // tanggung_jawab is the name the detail screen must show.
        JSONObject o = server.db.getJSONArray("orders").getJSONObject(2);
        Intent i = new Intent().putExtra("IDF_SPK", o.getString("idf_spk")).putExtra("IDF_TRUK", o.getString("idf_truk"))
                .putExtra("JENIS", o.getString("jepel")).putExtra("BAYAR", o.getString("bayar"))
                .putExtra("BAYART2", o.getString("bayar_t2")).putExtra("GOLO", o.getString("golpel"))
                .putExtra("STAT", o.getString("statpel"));
        SpkSelesaiActivity s = start(SpkSelesaiActivity.class, i);
        s.goqrcodeselesai(null);
        Intent f = next(s);
        assertEquals(FindActivity.class.getName(), f.getComponent().getClassName());
        IpltScanTest.camera();
        FindActivity a = start(FindActivity.class, f);
        // The barcode goes straight to the activity's processor, so no camera frame is needed.
        IpltScanTest.detect(a, "SPK-0003");
        Intent d = next(a);
        assertEquals(SpkDetActivity.class.getName(), d.getComponent().getClassName());
        assertEquals("SPK-0003", d.getStringExtra("NO_ORDER"));
        SpkDetActivity det = start(SpkDetActivity.class, d);
        TextView no = det.findViewById(R.id.tvnoorder), nama = det.findViewById(R.id.tvnama);
        // The detail loads asynchronously, so the test polls until the order number appears and
        // only then compares the name.
        waitFor(() -> no.getText().toString().equals("SPK-0003"));
        assertEquals(o.getString("tanggung_jawab"), nama.getText().toString());
    }
}
