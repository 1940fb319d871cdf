/*
 * Covers the plant dump log. It adds dumps for two trucks, then checks row order, the fields of
 * each row and the plate-number lookup. Finally it clears the server's dumps and checks that a
 * refresh empties the list and shows the no-data view.
 */
package com.calnora.sidoarjo;

import static com.calnora.sidoarjo.SpkActivityTest.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Plant log: every truck's dumps, newest first; refresh to an empty log. */
public class IpltActivityTest extends AppTest {
    /**
     * Reads the text of a child view inside a list row, which is used to check the separate fields
     * of one dump.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAllDumpsAndRefreshesToEmpty() throws Exception {
        // The added dump for truck 1 is dated after the seeded one at 2026-12-14 10:15:00, so it
        // must sort to row 0 and push that seeded dump to row 1.
        server.db.getJSONArray("dumps").put(new JSONObject().put("waktu_buang", "2026-12-15 09:00:00")
                .put("idf_truk", "1").put("kubikasi", "2").put("keterangan", "x"));
        // The loop runs for i from 10 to 19, giving ten truck-2 dumps dated 2026-11-10 to
        // 2026-11-19, all older than the rows checked above.
        for (int i = 10; i < 20; i++) {
            server.db.getJSONArray("dumps").put(new JSONObject().put("waktu_buang", "2026-11-" + i + " 08:00:00")
                    .put("idf_truk", "2").put("kubikasi", "1").put("keterangan", ""));
        }
        IpltActivity a = open("1", MainActivity::goiplt, IpltActivity.class);
        ListView l = a.findViewById(R.id.list);
        waitFor(() -> l.getCount() == 12);
        View r = row(l, 1);
        assertEquals("2026-12-14 10:15:00", text(r, R.id.title));
        assertEquals("W 5678 CD", text(r, R.id.rating));
        assertEquals("3 kubik", text(r, R.id.year));
        assertEquals("W 1234 AB", text(row(l, 0), R.id.rating));
        // The server's dump array is replaced with an empty one before the refresh, so the reload
        // returns nothing, the list must drop to 0 rows and the no-data view must replace the
        // loading view.
        server.db.put("dumps", new JSONArray());
        refresh(a);
        l.scrollListBy(l.getHeight());
        waitFor(() -> l.getCount() == 0 && shown(a, R.id.nodata) && !shown(a, R.id.loadi));
    }
}
