/*
 * Robolectric tests of the app's push handling and deep-link routing, from an incoming GCM intent
 * or a tapped link to the screen that finally opens. push() wraps a message in a GCM receive
 * intent, deliver() runs it through MyGcmListenerService, and the test reads the posted
 * notification from the shadow NotificationManager and launches its saved content intent. open()
 * resolves a VIEW link to the activity the manifest registers for it, launches that handler, then
 * launches whatever the handler starts next. The tests rely on inherited helpers (signIn,
 * startApp, launch, nextStarted, waitFor, server) and on app-wide preferences and static fields,
 * so each test sets the state it reads.
 */
package com.cybevio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.cybevio.android.activity.*;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.service.MyGcmListenerService;
import com.cybevio.android.utils.AppUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** GCM pushes and their notifications, and deep links. */
public class PushDeepLinkTest extends AppTestBase {
    /**
     * Base of the app's web links; a link carries its dataurl as the query string, e.g. LINK +
     * "?euid=eu1" asks for event eu1.
     */
    private static final String LINK = "https://www.appserver.example/";

    /**
     * A push while the app runs stores its badge, broadcasts GCMRECEIVER and posts a notification;
     * once the app is left, that notification opens the event, back from it starts home, and a
     * second push opens its own event.
     */
    @Test
    public void pushPostsItsScreenAndBackFromItLandsHome() {
        signIn("asha@example.com", "asha123");
        CybevioHomeScreen home = (CybevioHomeScreen) startApp();
        Notification n = push("Jazz tonight", LINK + "?euid=eu1", "3");
        assertEquals("3", AppUtils.getValue("key_badge_count", home));
        assertTrue(broadcastSent("GCMRECEIVER"));
        Bitmap icon = n.getLargeIcon().getBitmap();
        // Checks a 3:2 width to height ratio by cross-multiplying, so no rounding is involved: a
        // 300x200 icon gives 600 == 600, while a square 192x192 icon gives 384 against 576 and
        // fails.
        assertEquals("the event's 3:2 cover, not the square launcher icon", icon.getWidth() * 2, icon.getHeight() * 3);
        // Destroying home first means the event opens with no home screen under it, which is why
        // back is expected to start CybevioHomeScreen rather than just finish.
        leave(home);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("FROM_NOTIFICATION", false));
        CybevioEventDetailActivity screen = launch(open);
        // eu1() reads the server record on every poll, so the expected name follows edits that
        // other tests make to the event.
        waitFor("the event", () -> shows(screen, eu1().get("name").getAsString()));
        screen.findViewById(R.id.iv_back_icon).performClick();
        assertEquals(CybevioHomeScreen.class.getName(), nextStarted().getComponent().getClassName());

        // the next push's notification opens the next push's screen
        push("Stand-up tonight", LINK + "?euid=eu2", null);
        // getNotification(0) looks up by notification id, not by position; the second push is
        // expected under the same id, so the test waits until that id carries the newer text
        // before reading its content intent.
        waitFor("the newer notification", () -> "Stand-up tonight".contentEquals(notifications().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        CybevioEventDetailActivity next = launch(shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent());
        String eu2 = JsonParser.parseString(server.record("events", "eu2")).getAsJsonObject().get("name").getAsString();
        waitFor("the newer event", () -> shows(next, eu2));
    }

    /** A tapped link starts the app in a fresh process (no place loaded yet) and opens its screen. */
    @Test
    public void linkOpensTheHandlerThenItsScreen() {
        signIn("asha@example.com", "asha123");
        // Clearing the cached places imitates a fresh process, so the handler has to fetch nv1
        // itself before the place screen can show it.
        CybevioApplication.getPlaceMap("test").clear();
        // The share form wraps the real link in target_url; Uri.encode keeps its ? and = from
        // being read as part of the outer link's query.
        CustomPlacesDetailActivity place = open(LINK + "share?target_url=" + Uri.encode(LINK + "?nvid=nv1"));
        waitFor("the place", () -> shows(place, "The Jazz Loft"));
    }

    /** Each kind of dataurl opens its own screen, whichever way the link reaches the handler. */
    @Test
    public void eachLinkOpensItsScreen() {
        signIn("asha@example.com", "asha123");
        // Each row pairs a dataurl with the simple name of the screen the handler must start; the
        // browser row encodes its url so the inner & and = stay in that value, and the last row
        // has no known key and ends at home.
        String[][] links = {
                {"euid=eu1", "CybevioEventDetailActivity"}, {"nvid=nv2", "CustomPlacesDetailActivity"},
                {"tpid=tp1", "CustomTopicDetailActivity"}, {"lmid=lm1", "CustomWebBrowser"},
                {"userid=u2", "CybevioUserDetailActivity"}, {"datatype=walletdetails", "WalletActivity"},
                {"datatype=static&content=Hello", "StaticAlertActivity"},
                {"datatype=browser&url=" + Uri.encode(server.baseUrl() + "/pages/about") + "&title=About", "CustomWebBrowser"},
                {"datatype=euidlist&title=Music&filter=all", "EventListActivity"}, {"datatype=nvidlist&title=Venues", "PlacesListActivity"},
                {"datatype=tpidlist&title=Topics", "TopicListActivity"}, {"datatype=lmidlist&title=Artists", "ArtistsListActivity"},
                {"about-us", "CybevioHomeScreen"}};
        for (String[] link : links) {
            // The dataurl goes in the notificationdatakey extra, the way a notification's intent
            // carries it, instead of as a link.
            launch(new Intent(RuntimeEnvironment.getApplication(), DeepLinkHandlerActivity.class).putExtra("notificationdatakey", link[0]));
            // link[0] is the failure message, so a wrong route names the dataurl that took it.
            assertEquals(link[0], "com.cybevio.android.activity." + link[1], nextStarted().getComponent().getClassName());
        }
        // The same routing must hold when the dataurl arrives as the query of a VIEW intent aimed
        // straight at the handler.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?tpid=tp2")).setClass(RuntimeEnvironment.getApplication(), DeepLinkHandlerActivity.class));
        assertEquals(CustomTopicDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A profile of a user with followers, from a push and from a link, stays open and shows the user. */
    @Test
    public void userProfileFromAPushAndALink() {
        signIn("asha@example.com", "asha123");
        leave(startApp());
        Notification n = push("Meera followed you", LINK + "?userid=u3", null);
        CybevioUserDetailActivity meera = launch(shadowOf(n.contentIntent).getSavedIntent());
        waitFor("Meera's profile", () -> shows(meera, "Meera Nair"));
        // The profile screen must stay open after loading the user, not finish itself.
        assertFalse(meera.isFinishing());
        CybevioUserDetailActivity asha = open(LINK + "?userid=u1");
        waitFor("Asha's profile", () -> shows(asha, "Asha Rao"));
        assertFalse(asha.isFinishing());
        assertReads(((ViewGroup) asha.findViewById(R.id.ll_topics_container)).getChildAt(0));
    }

    /**
     * No signIn here, so the device is not set up and the handler starts SetupActivity instead of
     * the event.
     */
    @Test
    public void linkOnADeviceNotSetUpOpensSetup() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "?euid=eu1")).setClass(RuntimeEnvironment.getApplication(), DeepLinkHandlerActivity.class));
        assertEquals(SetupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A push without a badge clears the kept count; with no screen of the app in front nothing is broadcast. */
    @Test
    public void pushBadgeAndBroadcastRules() {
        Context app = RuntimeEnvironment.getApplication();
        AppUtils.saveValue("key_badge_count", "4", app);
        // With the foreground flag cleared the service sees no screen of the app in front, which
        // is what suppresses the broadcast.
        SuperActivity.mIsInForegroundMode = false;
        // The push carries no badge extra, so the kept count of 4 must be removed rather than left
        // or replaced.
        deliver(new Intent().putExtra("from", "1234567890").putExtra("message", "Hello"));
        assertNull(AppUtils.getValue("key_badge_count", app));
        assertFalse(broadcastSent("GCMRECEIVER"));
    }

    /** A static announcement pushed to the user opens from its notification; its picture opens full screen. */
    @Test
    public void staticAlertFromAPush() {
        signIn("asha@example.com", "asha123");
        // Leaving the app first makes the notification open the alert with no home screen beneath
        // it.
        leave(startApp());
        String picture = server.baseUrl() + "/img/promo.png";
        Notification n = push("News", LINK + "?datatype=static&content=" + Uri.encode("Doors open at 7") + "&imageurl=" + Uri.encode(picture), null);
        StaticAlertActivity alert = launch(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(shows(alert, "Doors open at 7"));
        assertEquals("News", ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.iv_image).getVisibility());
        alert.findViewById(R.id.iv_image).performClick();
        ImagePreviewActivity viewer = launch(nextStarted());
        ViewPager pager = viewer.findViewById(R.id.pager);
        // A single picture gives a one-page pager, and the row of dots is hidden since there is
        // nothing to page through.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, viewer.findViewById(R.id.titles).getVisibility());
        // Opened from a notification with nothing under it, back from the alert starts home.
        alert.findViewById(R.id.iv_back_icon).performClick();
        assertEquals(CybevioHomeScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** An event's pictures open full screen at the one tapped, with a dot per picture. */
    @Test
    public void eventPicturesOpenFullScreen() {
        signIn("asha@example.com", "asha123");
        startApp();
        CybevioEventDetailActivity event = open(LINK + "?euid=eu1");
        // The image page tagged 1 is the second picture, so the viewer must open with current item
        // 1.
        event.findViewById(R.id.viewpager_objectimages).findViewWithTag(1).performClick();
        ImagePreviewActivity viewer = launch(nextStarted());
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(eu1().getAsJsonArray("images").size(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.titles).getVisibility());
        viewer.findViewById(R.id.iv_back_icon).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Sharing an event asks for storage through the explainer; refused once, then granted. */
    @Test
    public void permissionExplainerRefusedThenGranted() {
        signIn("asha@example.com", "asha123");
        startApp();
        CybevioEventDetailActivity event = open(LINK + "?euid=eu1");
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Runs twice, a denial and then a grant, each through a fresh explainer started by the
        // share button.
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            event.findViewById(R.id.share_view).performClick();
            PermissionActivity explainer = launch(nextStarted());
            assertTrue(shows(explainer, event.getString(R.string.external_storage_permission)));
            explainer.findViewById(R.id.btn_grant_permisson).performClick();
            assertArrayEquals(new String[]{storage}, shadowOf(explainer).getLastRequestedPermission().requestedPermissions);
            // The shadow state is set to match the answer before it is delivered: a grant adds the
            // permission to the app, while a denial with rationale true counts as refusable again,
            // so the explainer only toasts.
            if (grant == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
            else shadowOf(event.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
            // Robolectric shows no system dialog, so the result is handed to the explainer
            // directly.
            explainer.onRequestPermissionsResult(200, new String[]{storage}, new int[]{grant});
            assertEquals(grant == PackageManager.PERMISSION_GRANTED ? "Permission Granted Successfully" : "Permission not Granted",
                    ShadowToast.getTextOfLatestToast());
            assertTrue(explainer.isFinishing());
        }
        // After the granted pass the permission is actually held by the app.
        assertTrue(PermissionActivity.hasPermission(event, storage));
    }

    /** Once refused for good (asked, no rationale) the explainer sends the user to the app's settings; "Not now" just closes. */
    @Test
    public void permissionRefusedForGoodGoesToSettings() {
        String calendar = android.Manifest.permission.WRITE_CALENDAR;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
                .putExtra("permission_string", AppUtils.convertToJson(new String[]{calendar})).putExtra("permission_msg", "Calendar Access");
        PermissionActivity first = launch(intent);
        // Not now finishes the explainer without any permission request being made.
        first.findViewById(R.id.btn_disallow_permisson).performClick();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getLastRequestedPermission());
        // Marked as asked while the shadow reports no rationale, the permission now reads as
        // refused for good, so the next explainer offers settings.
        PermissionActivity.markAsAsked(calendar, first);
        PermissionActivity again = launch(intent);
        Button grant = again.findViewById(R.id.btn_grant_permisson);
        assertEquals("Go to Settings", grant.getText().toString());
        grant.performClick();
        Intent settings = nextStarted();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must point at this app's own page through a package: URI.
        assertEquals("package:" + again.getPackageName(), settings.getDataString());
    }

    /** Opens a link of the app as Android does when it is tapped, and returns the screen it leads to. */
    static <T extends Activity> T open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Context app = RuntimeEnvironment.getApplication();
        // resolveActivity picks the activity whose intent filter matches the link, as Android
        // would on a tap; it must be DeepLinkHandlerActivity, and the screen the handler starts is
        // launched and returned.
        assertTrue(launch(view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name)) instanceof DeepLinkHandlerActivity);
        return launch(nextStarted());
    }

    /** The seeded event eu1 as the backend keeps it now (other tests may edit it). */
    static JsonObject eu1() {
        // Parsed fresh from the server on each call, never cached.
        return JsonParser.parseString(server.record("events", "eu1")).getAsJsonObject();
    }

    /** Delivers a push to MyGcmListenerService as GCM does, and returns the notification it posts. */
    static Notification push(String message, String url, String badge) {
        // Built like a GCM delivery with the receive action and a sender; a null badge is still
        // put, so the service sees a push without a badge.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234567890")
                .putExtra("message", message).putExtra("url", url).putExtra("badge", badge));
        // Notification id 0 may not be posted at once, so the test waits for it before reading.
        waitFor("the notification", () -> notifications().getNotification(0) != null);
        return notifications().getNotification(0);
    }

    static void deliver(Intent push) {
        // The service is created first and then given the push through onStartCommand, in the
        // lifecycle order Android uses.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
    }

    static ShadowNotificationManager notifications() {
        // The shadow of the system NotificationManager keeps every posted notification by id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static boolean broadcastSent(String action) {
        // Scans every broadcast the shadow application has recorded and matches on action only.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction())) return true;
        return false;
    }

    /** The user leaves the app: the screen is paused, stopped and destroyed. */
    static void leave(Activity screen) {
        // Calls the lifecycle callbacks in Android's order, pause then stop then destroy.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
    }

    /** Whether some text view of the screen shows the text. */
    static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree that stops at the first TextView whose text equals the
     * string; contentEquals also accepts styled text, and any other leaf gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
