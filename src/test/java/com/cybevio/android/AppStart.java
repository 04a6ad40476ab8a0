package com.cybevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): the backend replacement, then the app from its launcher as Android
 * starts it, following each screen it opens until it settles, and printing where it lands.
 * Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = launch(intent);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            final Activity current = screen;
            long settle = System.currentTimeMillis() + 5000;
            Intent next;
            do {
                waitFor("the screen", () -> true);
                next = shadowOf(current).getNextStartedActivity();
            } while (next == null && System.currentTimeMillis() < settle);
            intent = next;
        }
        System.out.println("Landed on: " + screen.getClass().getSimpleName()
                + " (backend replacement at " + server.baseUrl() + ")");
    }
}
