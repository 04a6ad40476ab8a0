/*
 * Launches every activity of the app's manifest under Robolectric with realistic extras and fails
 * when a screen finishes at once or when an exception shows up on stderr, then checks that a named
 * set of fragments got views. Screen data comes from the test server through info(), which runs
 * the app's own getDataUrlInfo request; dataurl screens are built by the app's routing, and any
 * manifest activity still not covered gets a bare intent. System.err is copied into a buffer for
 * the launch loop and restored afterwards, and fragments are gathered through nested child
 * fragment managers.
 */
package com.cybevio.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cybevio.android.activity.*;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.BookingType;
import com.cybevio.android.datatypes.ChatType;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.InformationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every screen of the manifest, started with the extras its createIntent gives (seeded data from the
 * backend replacement), and every fragment those screens host: each inflates and finds its views.
 */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyScreenAndFragmentInflates() throws Exception {
        signIn("asha@example.com", "asha123");
        Context c = RuntimeEnvironment.getApplication();
        // A plain started Activity is the context for those createIntent methods that take an
        // activity rather than a Context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Events, users, artists and wallet data all come from the server through the same dataurl
        // request, so the extras match what the app itself would pass.
        ObjectType event = info("euid=eu1").getEventdatainfo();
        UserInfo user = InformationUtils.createUserInfo(info("userid=u2").getDatainfo());
        // The crop screen needs a real file, so a picture from the test server is copied into the
        // cache directory.
        File photo = new File(c.getCacheDir(), "photo.png");
        try (InputStream in = new URL(server.baseUrl() + "/img/photo.png").openStream()) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The seat-map and select-seat intents read their urls from
        // CybevioApplication.mUploadUrls, so building them has to wait until it is set.
        waitFor("the upload links", () -> CybevioApplication.mUploadUrls != null);
        // A booking parsed from JSON with only a ticket-image url is enough for the ticket
        // preview.
        BookingType booking = (BookingType) AppUtils.createFromJson("{\"mtixurl\":\"" + server.baseUrl() + "/mtix/b1.png\"}", BookingType.class);
        List<Intent> screens = new ArrayList<>(Arrays.asList(
                AddArtistActivity.createIntent(c, new ArrayList<>(Collections.singletonList(info("lmid=lm1").getArtistdatainfo()))),
                AddDescriptionActivity.createIntent(host, event.getDescription(), null),
                BookingListActivity.createIntent(c, event),
                CropImageViewActivity.createIntent(host, photo.getPath(), true),
                EngagedUserActivity.createIntent(c, event.getEuid(), "euid", "People", event.getPeople()),
                EventDetailsActivity.createIntent(c, event),
                GetLocationActivity.createIntent(host, event.getVenueinfo()),
                GetTopicsActivity.createIntent(host, new HashMap<>()),
                ImagePreviewActivity.createIntent(c, event.getImages(), 1),
                MapActivity.createIntent(host, event),
                MerchantActivity.createIntent(c, info("datatype=walletdetails").getWalletdataInfo()),
                MessagesActivity.createIntent(c),
                MyEventActivity.createIntent(c, user),
                NewAddTicketActivity.createIntent(c, new ArrayList<>(), null),
                NewCreateEventActivity.createIntent(host, event),
                new Intent(c, NewImageUploadActivity.class).putExtra("image_array", AppUtils.convertToJson(event.getImages())),
                new Intent(c, PermissionActivity.class).putExtra(PermissionActivity.PERMISSION_MESSAGE, "Location Access")
                        .putExtra(PermissionActivity.PERMISSION_STRING, AppUtils.convertToJson(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION})),
                PrivateMessagesActivity.createIntent(false, user, c),
                PromoteEventActivity.createIntent(c, event),
                PublicMessageActivity.createIntent(false, event, c),
                QRCodeActivity.createIntent(c, event),
                ScheduleActivity.createIntent(c, new ArrayList<>()),
                SeatMapActivity.createIntent(c, event.getTickets(), event.getSchedule(), CybevioApplication.mUploadUrls.getSeatmapurl()),
                SelectSeatActivity.createIntent(c, event, "tk1", 2, CybevioApplication.mUploadUrls.getSelectseaturl()),
                TicketPreviewActivity.createIntent(host, booking),
                UserBankDetailActivity.createIntent(c),
                UserListActivity.createIntent("u1", "followers", "Followers", "userid", c),
                UserMetaInformationActivity.createIntent(c, true),
                UserReviewsActivity.createIntent("nv1", "nvid", c, 1),
                UserSelectedTopics.createIntent(c, event.getTopics(), "Topics of " + event.getName())));
        // Screens reachable by dataurl are built through AppUtils.createDataurlIntent, so the
        // extras are the ones the app's routing produces.
        for (String dataurl : new String[]{"euid=eu1", "nvid=nv1", "tpid=tp1", "lmid=lm1", "userid=u2", "datatype=walletdetails",
                "datatype=static&content=Hello", "datatype=euidlist&filter=all", "datatype=nvidlist", "datatype=tpidlist", "datatype=lmidlist"})
            screens.add(AppUtils.createDataurlIntent(info(dataurl), c));
        Set<String> given = new HashSet<>();
        for (Intent screen : screens) given.add(screen.getComponent().getClassName());
        // Only activities of the app's own package that no intent above already covers get a bare
        // intent; SplashScreen and DeepLinkHandlerActivity are excluded.
        for (ActivityInfo a : c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
            if (!given.contains(a.name) && a.name.startsWith(c.getPackageName()) && !a.name.endsWith("SplashScreen") && !a.name.endsWith("DeepLinkHandlerActivity"))
                screens.add(new Intent().setClassName(c, a.name));

        // Exceptions the screens catch and only print (SuperActivity.init, ServiceTask) are caught here from stderr.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Every byte goes both to the real stderr and to the buffer, so output stays visible while
        // the test inspects it; autoflush is on.
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) { err.write(b); printed.write(b); }
        }, true));
        Set<String> fragments = new TreeSet<>();
        // The AsyncTask pool is read as a ThreadPoolExecutor so its active count and queue can
        // show when requests are done.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            for (Intent intent : screens) {
                Activity screen = launch(intent);
                assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
                // Opens the pick-from-all-categories view so that whatever it shows is inflated
                // and collected too.
                if (screen instanceof GetTopicsActivity) screen.findViewById(R.id.tv_pick_from_all_categories).performClick();
                int[] idle = {0};
                // Counts consecutive idle polls, where no task is running and the queue is empty,
                // and any busy poll resets the count to 0; the wait ends at the 11th idle poll in
                // a row, so a task that queues another just as it finishes does not end it early.
                waitFor("the screen's requests", () -> (idle[0] = requests.getActiveCount() == 0 && requests.getQueue().isEmpty() ? idle[0] + 1 : 0) > 10);
                // Multiline mode anchors each line, so this finds lines that start with a
                // qualified name ending in Exception or Error, as in
                // "java.lang.IllegalStateException: ...", which is how printed stack traces begin.
                Matcher thrown = Pattern.compile("(?m)^[\\w.$]+(Exception|Error)\\b.*").matcher(printed.toString());
                // The message runs find() to quote the first match, and find(0) resets the matcher
                // for the check; the buffer only grows, so the first screen whose launch prints an
                // exception is the one that fails.
                assertFalse(screen.getClass().getSimpleName() + ": " + (thrown.find() ? thrown.group() : ""), thrown.find(0));
                // Only FragmentActivity screens host support fragments, so only they are searched.
                if (screen instanceof FragmentActivity) collect(((FragmentActivity) screen).getSupportFragmentManager(), fragments);
            }
        } finally {
            // Restored in finally so a failed launch does not leave stderr redirected for later
            // tests.
            System.setErr(err);
        }
        // The listed fragments must all have been seen with a view on some screen; the message
        // prints the whole set found.
        assertTrue("fragments shown: " + fragments, fragments.containsAll(Arrays.asList("AllCategoriesFragment", "ArtistsFeedFragment",
                "ArtistsListFragment", "BaseFragment", "ChildArtistsBaseFragment", "ChildEventBaseFragment", "ChildPlaceBaseFragment",
                "ChildTopicBaseFragment", "EventFeedFragment", "EventListFragment", "ImagePreviewFragment", "PlacesFeedFragment",
                "PlacesListFragment", "SocialFragment", "TopicFeedFragment", "TopicListFragment")));
    }

    /**
     * Adds the simple class name of each fragment that has a view, then recurses into its child
     * manager whether or not it had one.
     */
    private static void collect(FragmentManager manager, Set<String> fragments) {
        for (Fragment f : manager.getFragments()) {
            if (f.getView() != null) fragments.add(f.getClass().getSimpleName());
            collect(f.getChildFragmentManager(), fragments);
        }
    }

    /** The screen data of a dataurl, as the app fetches it (getDataUrlInfo). */
    private static ChatType info(String dataurl) {
        // A one-element array lets the anonymous listener hand the result back to this method.
        final ChatType[] data = new ChatType[1];
        HashMap<String, String> map = AppUtils.getApiRequestMap();
        // The dataurl is encoded into the request map, the way the app sends it to getDataUrlInfo.
        map.put("dataurl", android.net.Uri.encode(dataurl));
        new ServiceTask("getDataUrlInfo", map, GetDataUrlInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0,
                new ServiceTask.ServiceResultListener() {
                    public void result(Object resultObj, int requestCode) { data[0] = ((GetDataUrlInfoResult) resultObj).getData(); }
                    // A server error fails the test at once with its message instead of leaving
                    // the wait to run out.
                    public void error(String error, int requestCode) { throw new AssertionError(error); }
                }).execute();
        // The request finishes asynchronously, so the method waits until the listener has stored
        // the data.
        waitFor(dataurl, () -> data[0] != null);
        return data[0];
    }
}
