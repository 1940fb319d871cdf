package com.calnora.sidoarjo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplahActivityTest extends AppTest {
    @Test
    public void sameVersionOpensMainMenu() throws Exception {
        SplahActivity a = Robolectric.buildActivity(SplahActivity.class).setup().get();
        assertEquals("v.1.0", ((TextView) a.findViewById(R.id.versi)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
