/*
 * Covers the truck's order history list: paging to the second page, row colours by status, and
 * what happens when the first load fails.
 */
package com.calnora.sidoarjo;

import static com.calnora.sidoarjo.SpkActivityTest.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.ListView;

import org.junit.Test;

/** History list: all of the truck's orders, cancelled and dumped ones on the next page. */
public class HistoriActivityTest extends AppTest {
    @Test
    public void listsAllOrdersWithStatusColours() throws Exception {
        HistoriActivity a = open("1", MainActivity::gohistori, HistoriActivity.class);
        ListView l = a.findViewById(R.id.list);
        // The first load is expected to bring exactly 10 rows.
        waitFor(() -> l.getCount() == 10);
        refresh(a);
        l.scrollListBy(l.getHeight());
        // A refresh followed by a scroll must leave the count at 10, so a refresh reloads the
        // first page instead of appending to it.
        waitFor(() -> l.getCount() == 10);
        // Selecting the last row of the first page pulls the next page, which must reach position
        // 12.
        l.setSelection(9);
        waitFor(() -> l.getCount() > 12 && l.getItemAtPosition(12) != null);
        assertEquals("SPK-0001 SPK-0013", title(l, 0) + " " + title(l, 12));
        // Rows 10, 11 and 12 come from the second page, and each must carry its own status colour.
        assertEquals(Color.parseColor("#94e492"), colour(l, 10));
        assertEquals(Color.parseColor("#00FFFF"), colour(l, 11));
        assertEquals(Color.parseColor("#FF4081"), colour(l, 12));
    }

    @Test
    public void serverDownEndsTheLoading() throws Exception {
        // The server is taken down before the screen opens, so the very first load fails, the
        // loading view must hide and the connection toast must show.
        serverDown();
        HistoriActivity a = open("1", MainActivity::gohistori, HistoriActivity.class);
        waitFor(() -> !shown(a, R.id.loadi));
        assertEquals("Please Check Your Connection", toast());
    }
}
