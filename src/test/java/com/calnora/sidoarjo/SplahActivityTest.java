/*
 * Checks how the splash screen routes. Online, the server's version decides between the main menu
 * and the update screen. Offline, or when the reply is an HTML page or an empty data list, the
 * version saved from the last good answer decides, and a failed request shows a connection toast.
 */
package com.calnora.sidoarjo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The splash routes by the server's version, offline by the last saved answer. */
public class SplahActivityTest extends AppTest {
    /**
     * Sets up the splash, checks the app's version label, then advances the main looper by 3
     * seconds so the delayed routing runs and its intent can be read.
     */
    private static Intent splash() throws Exception {
        SplahActivity a = Robolectric.buildActivity(SplahActivity.class).setup().get();
        assertEquals("v.1.0", ((TextView) a.findViewById(R.id.versi)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return opened(a);
    }

    private static void opens(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    @Test
    public void onlineVersionDecides() throws Exception {
        // With the seeded version the splash goes to the main menu; raising the server's version
        // to 2.0 routes to the update screen with the new version and text.
        opens(MainActivity.class, splash());
        server.db.getJSONObject("versi").put("versi", "2.0").put("isi", "Fitur baru");
        Intent i = splash();
        opens(SplasUpdateActivity.class, i);
        SplasUpdateActivity u = start(SplasUpdateActivity.class, i);
        assertEquals("v.2.0", ((TextView) u.findViewById(R.id.tvversi)).getText().toString());
        assertEquals("Fitur baru", ((TextView) u.findViewById(R.id.tvisi)).getText().toString());
    }

    @Test
    public void offlineSavedAnswerDecides() throws Exception {
        server.db.getJSONObject("versi").put("versi", "2.0").put("isi", "Fitur baru");
        // This online run saves the 2.0 answer, so the offline run after it still routes to the
        // update screen with those extras.
        splash();
        serverDown();
        Intent i = splash();
        assertEquals("Please Check Your Connection", toast());
        opens(SplasUpdateActivity.class, i);
        assertEquals("2.0", i.getStringExtra("versi"));
        assertEquals("Fitur baru", i.getStringExtra("isi"));
        // Replacing the saved version with 1.0 makes the offline splash go to the main menu.
        RuntimeEnvironment.getApplication().getSharedPreferences("Versi", 0).edit().putString("xversi", "1.0").commit();
        opens(MainActivity.class, splash());
    }

    @Test
    public void pageOrEmptyAnswerFallsBackToSavedOne() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Versi", 0).edit().putString("xversi", "1.0").commit();
        // An HTML page and a reply with an empty data array are each handled like no answer, so
        // the saved 1.0 decides and the main menu opens.
        for (String body : new String[] {"<html>Bad Gateway</html>", "{\"err_code\":0,\"jumdat\":0,\"data\":[]}"}) {
            HttpServer h = answer(body);
            try {
                opens(MainActivity.class, splash());
            } finally {
                h.stop(0);
            }
        }
    }
}
