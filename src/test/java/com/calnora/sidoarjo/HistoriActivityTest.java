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
        waitFor(() -> l.getCount() == 10);
        assertEquals("SPK-0001", title(l, 0));
        l.setSelection(9);
        waitFor(() -> l.getCount() == 3 && !a.isLoading);
        assertEquals("SPK-0013", title(l, 2));
        assertEquals(Color.parseColor("#94e492"), colour(l, 0));
        assertEquals(Color.parseColor("#00FFFF"), colour(l, 1));
        assertEquals(Color.parseColor("#FF4081"), colour(l, 2));
    }
}
