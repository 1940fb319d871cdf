/*
 * Logs in as supir2 through the real login screen, then opens the account screen from the menu. It
 * compares each shown field with that truck's row in the server replacement's data, then follows
 * both of the screen's navigation buttons.
 */
package com.calnora.sidoarjo;

import static com.calnora.sidoarjo.LoginActivityTest.go;
import static com.calnora.sidoarjo.LoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import org.json.JSONObject;
import org.junit.Test;

/** The account screen shows the logged-in truck and leads home and to the password change. */
public class AkunActivityTest extends AppTest {
    @Test
    public void showsTruckAndNavigates() throws Exception {
        LoginActivity l = start(LoginActivity.class, null);
        logIn(l, "supir2", "rahasia2");
        MainActivity m = go(l, MainActivity.class);
        m.goakun(null);
        AkunActivity a = go(m, AkunActivity.class);
        // Index 1 must be the row of the truck that logs in as supir2, since every assertion below
        // compares against this row.
        JSONObject t = server.db.getJSONArray("trucks").getJSONObject(1);
        int[] ids = {R.id.txnopol, R.id.txnmsupir, R.id.txpekerja1, R.id.txpekerja2, R.id.txkapasitas, R.id.txnotelp};
        String[] keys = {"no_polisi", "nama_supir", "nama_pekerja1", "nama_pekerja2", "kapasitas", "no_hp"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(t.getString(keys[i]), ((TextView) a.findViewById(ids[i])).getText().toString());
        }
        a.gohome(null);
        go(a, MainActivity.class);
        a.goubahpass(null);
        go(a, RubahPasswordActivity.class);
    }
}
