package com.calnora.sidoarjo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's example run (not part of the test suite): starts the app at its launcher, the splash,
 * with the server replacement up, logs in as supir1 and prints each screen it reaches.
 */
public class AppRun extends AppTest {
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Activity a = Robolectric.buildActivity(SplahActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        while (true) {
            System.out.println("screen: " + a.getClass().getSimpleName());
            if (a instanceof MainActivity && !a.isFinishing()) {
                return;
            }
            if (a instanceof LoginActivity) {
                System.out.println("log in as supir1");
                ((EditText) a.findViewById(R.id.etusername)).setText("supir1");
                ((EditText) a.findViewById(R.id.etpassword)).setText("rahasia1");
                ((LoginActivity) a).gologin(null);
            }
            Intent intent = opened(a);
            a = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        }
    }
}
