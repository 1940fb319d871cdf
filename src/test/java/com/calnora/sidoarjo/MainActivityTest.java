/*
 * After a real login, clicks each main-menu button in layout order and checks that each one opens
 * the expected screen.
 */
package com.calnora.sidoarjo;

import static com.calnora.sidoarjo.LoginActivityTest.go;
import static com.calnora.sidoarjo.LoginActivityTest.logIn;

import android.view.ViewGroup;
import org.junit.Test;

/** The main menu's buttons open their screens. */
public class MainActivityTest extends AppTest {
    @Test
    public void buttonsOpenScreens() throws Exception {
        LoginActivity l = start(LoginActivity.class, null);
        logIn(l, "supir1", "rahasia1");
        MainActivity m = go(l, MainActivity.class);
        // The buttons are the children of the first view under the content root, so index i here
        // must match the order of the classes listed below.
        ViewGroup g = (ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] to = {SpkActivity.class, HistoriActivity.class, IpltActivity.class, AkunActivity.class,
                InformasiActivity.class};
        for (int i = 0; i < to.length; i++) {
            g.getChildAt(i).performClick();
            // asSubclass turns the Class<?> from the array into an Activity class, which go needs.
            go(m, to[i].asSubclass(android.app.Activity.class));
        }
    }
}
