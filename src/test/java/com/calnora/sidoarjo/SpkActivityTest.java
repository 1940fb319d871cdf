/*
 * Covers the work-order list: row text and colours, opening a detail, refresh, loading the next
 * page, an empty list and an unknown truck. Its static helpers for opening a screen through the
 * main menu, reading rows, triggering a refresh and checking visibility are also imported by the
 * other screen tests.
 */
package com.calnora.sidoarjo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Work-order list: rows, colours, detail, refresh, next page, empty and error answers. */
public class SpkActivityTest extends AppTest {
    /**
     * Stores a login for truck truk, presses the given main-menu button with a null view, and
     * starts whatever the menu opened as class c.
     */
    static <T extends Activity> T open(String truk, BiConsumer<MainActivity, View> press, Class<T> c) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Data", 0).edit()
                .putString("login", "1").putString("idf_truk", truk).commit();
        MainActivity m = start(MainActivity.class, null);
        press.accept(m, null);
        return start(c, next(m));
    }

    /**
     * Asks the adapter for a new row view with nothing recycled, so the row reflects the adapter's
     * current data even without a layout pass.
     */
    static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    static String title(ListView l, int i) {
        return ((TextView) row(l, i).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Expects the row background to be a ColorDrawable; any other drawable fails the cast.
     */
    static int colour(ListView l, int i) {
        return ((ColorDrawable) row(l, i).getBackground()).getColor();
    }

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
     * which runs the same reload as a pull gesture. This depends on that private field name in
     * androidx.
     */
    static void refresh(Activity a) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipe_container))).onRefresh();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsOrdersOpensOneRefreshesAndPages() throws Exception {
        SpkActivity a = open("1", MainActivity::gospk, SpkActivity.class);
        ListView l = a.findViewById(R.id.list);
        waitFor(() -> l.getCount() == 10);
        // Rows follow order number, so the tenth row is SPK-0010, and an order with nothing
        // special about its status shows a white background.
        assertEquals("SPK-0010", title(l, 9));
        assertEquals(Color.WHITE, colour(l, 0));
        l.performItemClick(row(l, 1), 1, 1);
        assertEquals("SPK-0002", next(a).getStringExtra("NO_ORDER"));
        // The first order is marked finished on the server, and after the refresh row 0 must turn
        // green (#94e492) while the count stays at 10.
        server.db.getJSONArray("orders").getJSONObject(0).put("statlaydet", "mon_selesai");
        refresh(a);
        l.scrollListBy(l.getHeight());
        waitFor(() -> l.getCount() == 10 && colour(l, 0) == Color.parseColor("#94e492"));
        // Selecting the last loaded row pulls the next page, which adds SPK-0011 at position 10.
        l.setSelection(9);
        waitFor(() -> l.getCount() > 10 && l.getItemAtPosition(10) != null);
        assertEquals("SPK-0001 SPK-0011", title(l, 0) + " " + title(l, 10));
    }

    @Test
    public void emptyListAndUnknownTruck() throws Exception {
        // Orders at indexes 13 and 14 are set to mon_iplt, after which truck 2's list is expected
        // to be empty.
        for (int i = 13; i < 15; i++) {
            server.db.getJSONArray("orders").getJSONObject(i).put("statlaydet", "mon_iplt");
        }
        SpkActivity a = open("2", MainActivity::gospk, SpkActivity.class);
        waitFor(() -> shown(a, R.id.nodata) && !shown(a, R.id.loadi));
        assertEquals(0, ((ListView) a.findViewById(R.id.list)).getCount());
        // Truck 99 has no record, so the list screen shows a not-found toast.
        open("99", MainActivity::gospk, SpkActivity.class);
        waitFor(() -> "Truk tidak ditemukan".equals(toast()));
    }
}
