/*
 * Covers signing in from the main menu and signing out from the account screen. It also checks
 * that login stores the truck's plate in the "Data" preferences and that logout empties them. An
 * empty field is refused at once, while a wrong password is refused only after the server answers.
 */
package com.calnora.sidoarjo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Logging in from the main menu and out from the account screen. */
public class LoginActivityTest extends AppTest {
    /**
     * Opens the app's "Data" preferences with mode 0, the private mode, which is where the login
     * state is kept.
     */
    static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Data", 0);
    }

    /**
     * Takes the intent that from opened, checks that it targets class c and starts it, so one call
     * follows a navigation step.
     */
    static <T extends Activity> T go(Activity from, Class<T> c) throws Exception {
        Intent i = opened(from);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    static void logIn(LoginActivity l, String user, String pass) {
        ((TextView) l.findViewById(R.id.etusername)).setText(user);
        ((TextView) l.findViewById(R.id.etpassword)).setText(pass);
        l.gologin(null);
    }

    @Test
    public void logsInAndOut() throws Exception {
        LoginActivity l = go(start(MainActivity.class, null), LoginActivity.class);
        logIn(l, "supir1", "rahasia1");
        MainActivity m = go(l, MainActivity.class);
        // A successful login stores the truck's plate number under no_polisi.
        assertEquals("W 1234 AB", data().getString("no_polisi", ""));
        m.goakun(null);
        AkunActivity a = go(m, AkunActivity.class);
        a.goout(null);
        // Logging out must remove every key from the preferences, not only the login flag.
        assertTrue(data().getAll().isEmpty());
        go(a, LoginActivity.class);
    }

    @Test
    public void refusesIncompleteOrWrongLogin() throws Exception {
        LoginActivity l = start(LoginActivity.class, null);
        logIn(l, "supir1", "");
        // A blank password is refused without a request, so the toast can be checked straight
        // away.
        assertEquals("Harap lengkapi semua kolom !", toast());
        logIn(l, "supir1", "rahasia2");
        // A wrong password needs the server's answer, so the test polls, then checks that no login
        // flag was stored.
        waitFor(() -> "Username atau password salah".equals(toast()));
        assertFalse(data().contains("login"));
    }
}
