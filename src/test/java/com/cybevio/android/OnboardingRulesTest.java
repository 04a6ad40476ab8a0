package com.cybevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.cybevio.android.activity.CybevioHomeScreen;
import com.cybevio.android.activity.LocationActivity;
import com.cybevio.android.activity.SetupActivity;
import com.cybevio.android.activity.SlideShowActivity;
import com.cybevio.android.activity.SplashScreen;
import com.cybevio.android.activity.UserMetaInformationActivity;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The rules the onboarding jobs rest on: the splash's routing, the token check and restart, ServiceTask's failures. */
public class OnboardingRulesTest extends AppTestBase {

    /** startAppropriateScreen goes to the first step not yet done, in the set-up's order. */
    @Test
    public void splashRoutesToTheFirstUnmetStep() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(SetupActivity.class, route());
        AppUtils.saveValue("deviceid", "dv1", app);
        AppUtils.saveValue("token", "t1", app);
        assertEquals(SetupActivity.class, route());
        AppUtils.saveValue("registered", "ok", app);
        assertEquals(UserMetaInformationActivity.class, route());
        AppUtils.saveBooleanSharePreference("guest", true, app);
        assertEquals("a guest has no profile step", LocationActivity.class, route());
        AppUtils.saveBooleanSharePreference("guest", false, app);
        AppUtils.saveValue("picture", "ok", app);
        AppUtils.saveValue("UserSelectedAddressLocation", "Indiranagar", app);
        AppUtils.saveValue("UserSelectedLatLocation", "12.97", app);
        AppUtils.saveValue("UserSelectedLngLocation", "77.64", app);
        assertEquals("no radius yet", LocationActivity.class, route());
        AppUtils.saveValue("USER_RADIUS", "25", app);
        assertEquals(SlideShowActivity.class, route());
        AppUtils.saveBooleanSharePreference("MOOD_SCREEN", true, app);
        assertEquals(CybevioHomeScreen.class, route());
    }

    /**
     * A session the server no longer knows: its short "Invalid Token" reply clears the data and
     * restarts the app from its launcher, at most once in two minutes; the splash then goes to Setup.
     */
    @Test
    public void invalidTokenClearsTheSessionAndRestartsOnce() throws Exception {
        Field last = CybevioApplication.class.getDeclaredField("lastRestarted");
        last.setAccessible(true);
        last.setLong(null, 0);
        for (int run = 0; run < 2; run++) {
            AppUtils.saveValue("deviceid", "dv-gone", RuntimeEnvironment.getApplication());
            AppUtils.saveValue("token", "stale", RuntimeEnvironment.getApplication());
            Robolectric.buildActivity(SplashScreen.class).setup();
            List<Intent> started = new ArrayList<>();
            final boolean first = run == 0;
            waitFor("the set-up screen", () -> collect(started) && started(started, SetupActivity.class) > 0 && (!first || restarts(started) > 0));
            waitFor("any late start", () -> collect(started));
            assertEquals(first ? 1 : 0, restarts(started));
            assertNull(AppUtils.getDeviceId());
        }
    }

    /**
     * A request the server can't take: with the status check still fresh the screen gets no result and
     * says nothing; the next request checks again and names the failure, by whether the device is online.
     */
    @Test
    public void unreachableServerAndOfflineDevice() {
        SetupActivity setup = (SetupActivity) startApp();
        setup.findViewById(R.id.tv_get_started).performClick();
        ((TextView) setup.findViewById(R.id.et_email)).setText("asha@example.com");
        ((TextView) setup.findViewById(R.id.et_password)).setText("asha123");
        String real = System.getProperty("cybevio.server");
        System.setProperty("cybevio.server", "http://localhost:1");
        try {
            setup.findViewById(R.id.tv_get_started).performClick();
            waitFor("the request over", () -> setup.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
            assertNull(ShadowToast.getTextOfLatestToast());

            setup.findViewById(R.id.tv_get_started).performClick();
            waitFor("the failure named", () -> "Sorry, We could not reach Acme servers".equals(ShadowToast.getTextOfLatestToast()));

            ConnectivityManager connectivity = (ConnectivityManager) setup.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            setup.findViewById(R.id.tv_get_started).performClick();
            waitFor("the failure named", () -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("cybevio.server", real);
        }
        assertTrue(!setup.isFinishing());
    }

    /** The screen the splash's router starts from the current preferences. */
    private static Class<?> route() {
        Activity from = Robolectric.buildActivity(Activity.class).get();
        SplashScreen.startAppropriateScreen(from);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the activities started since the last call. */
    private static boolean collect(List<Intent> started) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(next);
        return true;
    }

    /** How many of the intents start the class. */
    private static int started(List<Intent> intents, Class<?> screen) {
        int n = 0;
        for (Intent intent : intents) if (intent.getComponent().getClassName().equals(screen.getName())) n++;
        return n;
    }

    /** How many of the intents restart the app from its launcher. */
    private static int restarts(List<Intent> intents) {
        int n = 0;
        for (Intent intent : intents)
            if (Intent.ACTION_MAIN.equals(intent.getAction()) && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && intent.getComponent().getClassName().equals(SplashScreen.class.getName())) n++;
        return n;
    }
}
