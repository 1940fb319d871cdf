/*
 * Covers the password change screen. It checks that a new password replaces the old one on the
 * server, and that blank, mismatched or wrong inputs are refused. It also checks that neither
 * password travels in the request line and that an HTML page in reply is treated as a connection
 * failure.
 */
package com.calnora.sidoarjo;

import static com.calnora.sidoarjo.LoginActivityTest.data;
import static com.calnora.sidoarjo.LoginActivityTest.go;
import static com.calnora.sidoarjo.LoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

/** Changing the password on the server. */
public class RubahPasswordActivityTest extends AppTest {
    /**
     * Writes the login flag and truck 1 into preferences before starting, so the screen acts for
     * that truck without going through login.
     */
    private static RubahPasswordActivity screen() {
        data().edit().putString("login", "1").putString("idf_truk", "1").commit();
        return start(RubahPasswordActivity.class, null);
    }

    /**
     * Fills the current, new and repeated password fields in that order, then presses save.
     */
    private static void type(RubahPasswordActivity r, String now, String nu, String again) {
        ((TextView) r.findViewById(R.id.passsekarang)).setText(now);
        ((TextView) r.findViewById(R.id.passbaru)).setText(nu);
        ((TextView) r.findViewById(R.id.ulangpassbaru)).setText(again);
        r.gosimpanpass(null);
    }

    private static String text(RubahPasswordActivity r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    @Test
    public void newPasswordTakesOverLogin() throws Exception {
        RubahPasswordActivity r = screen();
        // A successful change goes back to the account screen with a toast.
        type(r, "rahasia1", "baru1", "baru1");
        go(r, AkunActivity.class);
        assertEquals("Password anda telah dirubah !", toast());
        LoginActivity l = start(LoginActivity.class, null);
        // The old password must now be refused by the server, and only the new one lets the driver
        // log in.
        logIn(l, "supir1", "rahasia1");
        waitFor(() -> "Username atau password salah".equals(toast()));
        logIn(l, "supir1", "baru1");
        go(l, MainActivity.class);
    }

    @Test
    public void refusesBadInput() throws Exception {
        RubahPasswordActivity r = screen();
        // Blank new-password fields are refused locally with a toast, without waiting.
        type(r, "rahasia1", "", "");
        assertEquals("Harap lengkapi semua kolom !", toast());
        // Two different new passwords are refused locally as well.
        type(r, "rahasia1", "baru1", "baru2");
        assertEquals("Harap periksa kembali password baru anda !", toast());
        // A wrong current password is refused only after the server replies. All three fields must
        // then be cleared, and the stored password must still be rahasia1.
        type(r, "salah", "baru1", "baru1");
        waitFor(() -> "Password sekarang salah".equals(toast()));
        assertEquals("", text(r, R.id.passsekarang) + text(r, R.id.passbaru) + text(r, R.id.ulangpassbaru));
        assertEquals("rahasia1", server.db.getJSONArray("trucks").getJSONObject(0).getString("password"));
    }

    @Test
    public void passwordsStayOutOfUrlAndPageIsAFailure() throws Exception {
        RubahPasswordActivity r = screen();
        // The server is replaced by one that returns a fixed HTML page, and it is stopped in
        // finally so later tests do not hit it.
        HttpServer h = answer("<html>Bad Gateway</html>");
        try {
            type(r, "rahasia1", "baru1", "baru1");
            waitFor(() -> "Please Check Your Connection".equals(toast()));
            // The recorded request is used as the failure message, so a failed check shows what
            // was sent.
            assertFalse(requested, requested.contains("rahasia1") || requested.contains("baru1"));
        } finally {
            h.stop(0);
        }
    }
}
