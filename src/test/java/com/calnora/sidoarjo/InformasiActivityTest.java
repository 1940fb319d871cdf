/*
 * Checks that the information screen's web view is pointed at the configured info URL. It also
 * checks that this URL actually serves a page containing the stored title and first paragraph.
 */
package com.calnora.sidoarjo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.calnora.sidoarjo.Helper.AppConfig;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;

/** The information screen loads the server's info page. */
public class InformasiActivityTest extends AppTest {
    @Test
    public void loadsServedInfoPage() throws Exception {
        WebView w = start(InformasiActivity.class, null).findViewById(R.id.webView);
        // The Robolectric shadow only records the URL passed to the web view and renders nothing,
        // so the page content is checked separately below.
        String url = shadowOf(w).getLastLoadedUrl();
        assertEquals(AppConfig.URL_INFO, url);
        // The same URL is fetched over plain HTTP to prove the server answers it with 200 and the
        // expected text.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject info = server.db.getJSONObject("info");
        assertTrue(page.contains(info.getString("judul")));
        assertTrue(page.contains(info.getJSONArray("paragraf").getString(0)));
    }
}
