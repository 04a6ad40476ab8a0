package com.cybevio.android;

import android.app.Activity;

import org.junit.Test;

/**
 * The app's start (README): the backend replacement, then the app from its launcher as Android
 * starts it, following each screen it opens, and printing where it lands.
 * Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() {
        Activity screen = startApp();
        System.out.println("Landed on: " + screen.getClass().getSimpleName()
                + " (backend replacement at " + server.baseUrl() + ")");
    }
}
