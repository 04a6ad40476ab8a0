package com.cybevio.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.cybevio.android.activity.SplashScreen;
import com.cybevio.android.datatypes.RegisterUserResult;
import com.cybevio.android.service.ServiceTask;

import com.cybevio.backend.BackendServer;
import com.cybevio.testing.BackendTestRunner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs the app under Robolectric against the backend replacement (BackendTestRunner). */
@RunWith(BackendTestRunner.class)
public abstract class AppTestBase {
    protected static final BackendServer server = BackendTestRunner.SERVER;

    /**
     * Each test starts from the seeded backend. FileProvider keeps the roots of the first test's
     * files folder in a static cache across tests, so that is cleared too.
     */
    @Before
    public void resetState() {
        server.reset();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Lets the main looper, its delayed posts and the background requests run until the condition
     * holds; then lets the requests still running finish and hands their results to the screens.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Boolean ok = condition.call();
                if (ok != null && ok) {
                    settle();
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app starts, waiting for it. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher and follows each screen it opens until one settles there. */
    protected static Activity startApp() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = launch(intent);
            final Activity current = screen;
            long settle = System.currentTimeMillis() + 3000;
            Intent next;
            do {
                waitFor("the screen", () -> true);
                next = shadowOf(current).getNextStartedActivity();
            } while (next == null && System.currentTimeMillis() < settle);
            intent = next;
        }
        return screen;
    }

    /** Signs a seeded account in as the sign-in screen does: signinUser, then the splash's handling of its result. */
    @SuppressWarnings("unchecked")
    protected static void signIn(String email, String password) {
        final RegisterUserResult[] result = new RegisterUserResult[1];
        HashMap map = new HashMap();
        map.put("email", email);
        map.put("password", password);
        map.put("platform", "android");
        new ServiceTask("signinUser", map, RegisterUserResult.class, ServiceTask.ServiceReqeustType.POST, 0,
                new ServiceTask.ServiceResultListener() {
                    public void result(Object resultObj, int requestCode) { result[0] = (RegisterUserResult) resultObj; }
                    public void error(String error, int requestCode) { throw new AssertionError(error); }
                }).execute();
        waitFor("sign-in", () -> result[0] != null);
        SplashScreen.handleRegisterUserResult(result[0].getData(), Robolectric.buildActivity(Activity.class).get());
    }

    /**
     * Asserts that a text reads on what lies behind it: the nearest solid background of the view or
     * its parents, else the light theme's white page. W3C's brightness difference of 125 is the bar.
     */
    protected static void assertReads(View view) {
        TextView text = (TextView) view;
        int back = Color.WHITE;
        for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable d = v.getBackground() == null ? null : v.getBackground().getCurrent();
            int c = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor()
                    : d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null ? ((GradientDrawable) d).getColor().getDefaultColor() : 0;
            if (Color.alpha(c) == 255) {
                back = c;
                break;
            }
        }
        assertTrue(text.getText() + " on its background", Math.abs(brightness(text.getCurrentTextColor()) - brightness(back)) >= 125);
    }

    private static int brightness(int c) {
        return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
    }
}
