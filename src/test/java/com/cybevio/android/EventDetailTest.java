/*
 * Drives the app end to end under Robolectric against a test server. Each test signs a user in,
 * starts the app, reaches an event's detail screen and follows one user path from there: images,
 * tickets, RSVP, calendar, map, engaged people, topics, reviews, comment walls or the in-app web
 * browser. The UI is checked through view-tree helpers (shown, inList, tap, showRows). Server
 * state is read back through api and call, which post form-encoded requests to the server's
 * /api/v9/ methods and parse the JSON reply. A second user acts through a separate session map
 * from session, so server-side changes are made apart from the app's own session.
 */
package com.cybevio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybevio.android.activity.CustomPlacesDetailActivity;
import com.cybevio.android.activity.CustomTopicDetailActivity;
import com.cybevio.android.activity.CustomWebBrowser;
import com.cybevio.android.activity.CybevioEventDetailActivity;
import com.cybevio.android.activity.CybevioUserDetailActivity;
import com.cybevio.android.activity.EngagedUserActivity;
import com.cybevio.android.activity.EventDetailsActivity;
import com.cybevio.android.activity.ImagePreviewActivity;
import com.cybevio.android.activity.MapActivity;
import com.cybevio.android.activity.PermissionActivity;
import com.cybevio.android.activity.PublicMessageActivity;
import com.cybevio.android.activity.UserReviewsActivity;
import com.cybevio.android.activity.UserSelectedTopics;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.widgets.RatingView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An event's detail and what a user does from it, each from the app's start. */
public class EventDetailTest extends AppTestBase {

    /**
     * Opens an event from its card and checks its detail screen: the image pager has two pages,
     * tapping the first page starts the image preview, the owner's name is shown, the artists
     * count is set, the ticket types and RSVP are shown, and the first topic row is passed to
     * assertReads.
     */
    @Test
    public void eventDetailFromCardShowsImagesTicketsOwnerAndArtists() {
        Activity detail = openEvent("asha@example.com", "asha123", "Friday Jazz Night");
        assertTrue(detail instanceof CybevioEventDetailActivity);
        assertEquals("Friday Jazz Night", text(detail, R.id.tv_event_title));
        ViewPager images = detail.findViewById(R.id.viewpager_objectimages);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.titles).getVisibility());
        tap(images.getChildAt(0));
        assertEquals(ImagePreviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Asha Rao", text(detail, R.id.tv_user_name));
        // The artists section is polled until it becomes visible before its count is read, rather
        // than being read right after the screen opens.
        waitFor("the artists check", () -> detail.findViewById(R.id.artists_view).getVisibility() == View.VISIBLE);
        assertEquals("1", text(detail, R.id.tv_artists_count));
        // Both ticket type labels must be on screen together; shown returns null until each one is
        // a shown TextView.
        waitFor("the ticket types", () -> shown(detail, "General") != null && shown(detail, "VIP") != null);
        assertNotNull(shown(detail, "RSVP"));
        assertReads(((ViewGroup) detail.findViewById(R.id.ll_topics_container)).getChildAt(0));
    }

    /**
     * Reaches the same event from another user's comment in the Social tab instead of from its
     * card. The comment is posted with the other user's session before the app starts, so it is
     * already in the feed.
     */
    @Test
    public void eventDetailFromSocialDataurlRefreshesFromServer() {
        signIn("asha@example.com", "asha123");
        // The data value is JSON naming the wall by type euid and id eu1, which is the event
        // opened below.
        call(session("rahul@example.com", "rahul123"), "postComment", "data", "{\"type\":\"euid\",\"id\":\"eu1\",\"message\":\"Parking is free after 8\"}");
        Activity home = startApp();
        tap(shown(home, "Social"));
        tap(inList(home, "Rahul Mehta commented on Friday Jazz Night"));
        Activity detail = launch(nextStarted());
        assertTrue(detail instanceof CybevioEventDetailActivity);
        assertEquals("Friday Jazz Night", text(detail, R.id.tv_event_title));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager_objectimages)).getAdapter().getCount());
        waitFor("the ticket types", () -> shown(detail, "General") != null && shown(detail, "VIP") != null);
        assertEquals("Asha Rao", text(detail, R.id.tv_user_name));
        // The chat count on the detail must equal the server's total comment count, turned into
        // text by string concatenation.
        assertEquals("" + comments("euid", "eu1"), text(detail, R.id.tv_event_chat_count));
        // The stored view count is read before the refresh, so the next wait can expect exactly
        // one more; for example 5 before means 6 after.
        int views = stored("events", "eu1", "views");
        // The refresh listener is invoked directly, so the detail must fetch the event again and
        // the server counts one more view.
        pullToRefresh(detail);
        waitFor("getTypeDetails", () -> stored("events", "eu1", "views") == views + 1);
        // The refresh counts as finished once the SwipeRefreshLayout is enabled again, so the
        // title check runs on the refreshed page.
        waitFor("the refreshed page", () -> ((SwipeRefreshLayout) detail.findViewById(R.id.swipe_refresh_layout)).isEnabled());
        assertEquals("Friday Jazz Night", text(detail, R.id.tv_event_title));
    }

    /**
     * Opens a grouped event, checks its promoter, then pages to the group's second event. The
     * ticket link and the calendar entry must then belong to that second event and not to the
     * first.
     */
    @Test
    public void groupedEventDetailShowsItsPromoterPagesThroughItsEventsAndLogsTheTicketLink() {
        Activity detail = openEvent("rahul@example.com", "rahul123", "Bandra Film Week: Opening Night");
        assertTrue(detail instanceof EventDetailsActivity);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_promote).getVisibility());
        assertEquals("Rahul Mehta", text(detail, R.id.tv_promote_user_name));
        tap(detail, R.id.promoted_user_info_view);
        // The profile intent carries the promoter as a JSON string in the user_info extra, so a
        // substring check on its userid is enough.
        assertTrue(nextStarted().getStringExtra("user_info").contains("\"userid\":\"u2\""));
        ViewPager group = detail.findViewById(R.id.viewpager_groupevents);
        assertEquals(2, group.getAdapter().getCount());
        // Page index 1 is the group's second event; the title changes only once the screen has
        // bound that page, hence the wait.
        group.setCurrentItem(1);
        waitFor("the second page", () -> "Bandra Film Week: Closing Night".equals(text(detail, R.id.tv_event_title)));
        // Ticket clicks are counted before the tap so the server-side log can be checked as an
        // increase of exactly one.
        int clicks = stored("events", "eu21", "ticketclicks");
        tap(shown(detail, "Ticket Info"));
        Intent web = nextStarted();
        assertEquals(CustomWebBrowser.class.getName(), web.getComponent().getClassName());
        // The browser URL carries euid=eu21, which shows the link comes from the current page's
        // event.
        assertEquals(server.baseUrl() + "/pages/tickets?euid=eu21", web.getStringExtra("url"));
        waitFor("logTicketUrl", () -> stored("events", "eu21", "ticketclicks") == clicks + 1);

        // the calendar entry of the second page is that page's event
        tap(group.findViewById(R.id.tv_calendar));
        // The calendar view is looked up inside the pager, so this taps the second page's own
        // calendar entry.
        assertEquals("Bandra Film Week: Closing Night", nextStarted().getStringExtra(CalendarContract.Events.TITLE));
    }

    /**
     * Answers the second show's RSVP four times through its popup. After each answer the server
     * status, the row's label and the popup's remaining options are checked.
     */
    @Test
    public void rsvpTakesEachAnswerAndThePopupOffersTheOthers() {
        Activity detail = openEvent("asha@example.com", "asha123", "Pottery for Beginners");
        waitFor("the shows", () -> showRows(detail).size() == 2);
        View afternoon = showRows(detail).get(1);
        // Each pair holds a popup option's view id and the status number the server must store for
        // it. That number also indexes labels, so {rsvp_maybe, 1} expects status 1 on the server
        // and the row to read labels[1].
        int[][] answers = {{R.id.rsvp_going, 2}, {R.id.rsvp_maybe, 1}, {R.id.rsvp_interested, 3}, {R.id.rsvp_notgoing, 0}};
        // Indexed by status: 0 reads RSVP, 1 May be, 2 Going, 3 Interested.
        String[] labels = {"RSVP", "May be", "Going", "Interested"};
        for (int[] answer : answers) {
            tap(afternoon.findViewById(R.id.tv_rsvp_status));
            // The popup is taken as the latest dialog Robolectric has seen, so it must be the one
            // the row's tap just opened.
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            popup.findViewById(answer[0]).performClick();
            // The answer index is captured in the lambda, and the wait polls the server until the
            // stored status matches it.
            waitFor("logEventStatus " + answer[1], () -> rsvp("eu4") == answer[1]);
            assertFalse(popup.isShowing());
            assertEquals(labels[answer[1]], ((TextView) afternoon.findViewById(R.id.tv_rsvp_status)).getText().toString());
            // Reopening checks the same Dialog object, so the row is expected to show one reused
            // dialog in which the option just chosen is now hidden.
            tap(afternoon.findViewById(R.id.tv_rsvp_status));
            assertEquals("the answer given is not offered again", View.GONE, popup.findViewById(answer[0]).getVisibility());
            // Dismissing closes the popup before the next answer's tap.
            popup.dismiss();
        }
    }

    /**
     * The first tap on a show's calendar entry goes to the permission screen. Once WRITE_CALENDAR
     * is granted, the second tap opens the calendar's insert screen, and the server's caltrue flag
     * flips.
     */
    @Test
    public void addToCalendarAsksForThePermissionThenOpensTheCalendar() {
        Activity detail = openEvent("asha@example.com", "asha123", "Friday Jazz Night");
        waitFor("the show", () -> showRows(detail).size() == 1);
        // The flag is read before the tap because the wait below expects it toggled, whatever its
        // starting value.
        int cal = event("eu1").get("caltrue").getAsInt();
        tap(showRows(detail).get(0).findViewById(R.id.tv_calendar));
        Intent ask = nextStarted();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity permission = launch(ask);
        tap(permission, R.id.btn_grant_permisson);
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted in the shadow application before the result is delivered, so
        // the app's later permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED, so the permission screen takes this
        // as granted and must finish.
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{0});
        assertTrue(permission.isFinishing());
        // The same show row is tapped again; with the permission held it now starts the insert
        // intent itself.
        tap(showRows(detail).get(0).findViewById(R.id.tv_calendar));
        Intent insert = nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Friday Jazz Night", insert.getStringExtra(CalendarContract.Events.TITLE));
        long start = event("eu1").getAsJsonArray("schedule").get(0).getAsJsonObject().get("start_time").getAsLong();
        // The schedule stores start_time in seconds while the calendar extra is in milliseconds,
        // so 1000 seconds must arrive as 1000000.
        assertEquals(start * 1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // 1 - cal maps 0 to 1 and 1 to 0, so the wait holds only once the flag has flipped.
        waitFor("toggleCal", () -> event("eu1").get("caltrue").getAsInt() == 1 - cal);
    }

    /**
     * Uses the event's location three ways: the map screen with the venue marker, a geo intent for
     * directions, and the venue's place page. The place page's follow state is then toggled.
     */
    @Test
    public void mapDirectionsAndVenueFromTheEventsLocation() throws Exception {
        Activity detail = openEvent("asha@example.com", "asha123", "Friday Jazz Night");
        Activity map = launch(locationMenu(detail, "View on map"));
        assertTrue(map instanceof MapActivity);
        assertEquals("Friday Jazz Night", text(map, R.id.tv_title));
        GoogleMap google = ((SupportMapFragment) ((MapActivity) map).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The map's markers are read from its private markers field through reflection.
        List<?> markers = ReflectionHelpers.getField(google, "markers");
        waitFor("the venue's marker", () -> markers.size() == 1);
        // Each marker's position is also a private field, read the same way; the delta of 1e-6
        // allows for floating-point error.
        LatLng at = ReflectionHelpers.getField(markers.get(0), "position");
        assertEquals(12.9719, at.latitude, 1e-6);
        assertEquals(77.6412, at.longitude, 1e-6);

        tap(detail, R.id.fab_direction);
        Intent directions = nextStarted();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions intent's data string must begin with a geo URI holding the same
        // coordinates as the marker.
        assertTrue(directions.getDataString().startsWith("geo:12.9719,77.6412"));

        Intent venue = locationMenu(detail, "Go to venue");
        assertEquals(CustomPlacesDetailActivity.class.getName(), venue.getComponent().getClassName());
        Activity place = launch(venue);
        waitFor("the venue's page", () -> shown(place, "The Jazz Loft") != null);

        // opened from the event's location, the follow tap starts from the place's fetched state
        assertTrue(follows("nvid", "nv1"));
        tap(place, R.id.iv_follow_icon);
        waitFor("toggleFollowEntity", () -> !follows("nvid", "nv1"));
    }

    /**
     * Opens the people engaged with the event, toggles following one of them from the list row,
     * then opens that person's profile from the row.
     */
    @Test
    public void peopleEngagedWithAnEventCanBeFollowedAndOpened() {
        Activity detail = openEvent("asha@example.com", "asha123", "Friday Jazz Night");
        tap(detail, R.id.engaged_user_container);
        Activity people = launch(nextStarted());
        assertTrue(people instanceof EngagedUserActivity);
        View row = parentWithId(inList(people, "Rahul Mehta"), R.id.itemview);
        assertEquals("loved this", ((TextView) row.findViewById(R.id.tv_user_subtext)).getText().toString());
        // The row shows iv_follow while the user is followed and tv_follow while not, so the
        // tapped control depends on the current server state.
        boolean following = follows("userid", "u2");
        tap(row.findViewById(following ? R.id.iv_follow : R.id.tv_follow));
        waitFor("toggleFollowEntity", () -> follows("userid", "u2") != following);
        // After the toggle, tv_follow is visible when following was turned off and gone when it
        // was turned on.
        assertEquals(following ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_follow).getVisibility());
        tap(row);
        Intent profile = nextStarted();
        assertEquals(CybevioUserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("user_info").contains("\"userid\":\"u2\""));
    }

    /**
     * Opens the event's related topics, toggles following one topic from its row, then opens that
     * topic's page from its name.
     */
    @Test
    public void relatedTopicsOfAnEventCanBeFollowedAndOpened() {
        Activity detail = openEvent("asha@example.com", "asha123", "Friday Jazz Night");
        tap(detail, R.id.ll_topics_container);
        Activity topics = launch(nextStarted());
        assertTrue(topics instanceof UserSelectedTopics);
        // The Jazz row is the parent of its name view, so the row's follow controls are found from
        // there.
        View jazz = (View) shown(topics, "Jazz").getParent();
        assertNotNull(shown(topics, "Rock"));
        boolean following = follows("tpid", "tp2");
        tap(jazz.findViewById(following ? R.id.iv_select : R.id.btn_follow));
        waitFor("toggleFollowEntity", () -> follows("tpid", "tp2") != following);
        assertEquals(following ? View.VISIBLE : View.GONE, jazz.findViewById(R.id.btn_follow).getVisibility());
        tap(jazz.findViewById(R.id.tv_topic_name));
        Activity topic = launch(nextStarted());
        assertTrue(topic instanceof CustomTopicDetailActivity);
        waitFor("the topic's page", () -> shown(topic, "Jazz") != null);
    }

    /**
     * Writes the first review of an event, then edits it. The edit dialog must start from the
     * saved text and rating, and the server must keep only the new rating.
     */
    @Test
    public void reviewAnEventThenEditOnesOwnReview() {
        Activity detail = openEvent("asha@example.com", "asha123", "Stand-up Sunday");
        tap(detail, R.id.rating_view);
        Activity reviews = launch(nextStarted());
        assertTrue(reviews instanceof UserReviewsActivity);
        // The reviews are loaded once the progress layout is gone; only then is the no-reviews-yet
        // prompt tapped.
        waitFor("the reviews", () -> reviews.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        tap(reviews, R.id.tv_no_reviews_yet);
        Dialog write = ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) write.findViewById(R.id.et_description)).getText().toString());
        ((ViewGroup) write.findViewById(R.id.ratingview)).getChildAt(3).performClick();
        ((EditText) write.findViewById(R.id.et_description)).setText("Loved the open-mic spots");
        // The star rating and text are set just above; the submit closes the dialog once the
        // server has the review.
        tap(write.findViewById(R.id.tv_submit));
        waitFor("postReview", () -> !write.isShowing());
        TextView mine = inList(reviews, "Loved the open-mic spots");
        // With the user's own review present, the submit-review prompt is hidden.
        assertEquals(View.GONE, reviews.findViewById(R.id.tv_submit_review).getVisibility());

        // Tapping one's own review opens an edit dialog, a different Dialog from the one used to
        // write it.
        tap(parentWithId(mine, R.id.review_view_holder));
        Dialog edit = ShadowDialog.getLatestDialog();
        assertNotSame(write, edit);
        assertEquals("Loved the open-mic spots", ((EditText) edit.findViewById(R.id.et_description)).getText().toString());
        // The earlier click on child index 3 of the rating view must come back as rating 4.
        assertEquals(4, ((RatingView) edit.findViewById(R.id.ratingview)).getRating());
        ((ViewGroup) edit.findViewById(R.id.ratingview)).getChildAt(1).performClick();
        ((EditText) edit.findViewById(R.id.et_description)).setText("Second half dragged & ran late");
        tap(edit.findViewById(R.id.tv_submit));
        waitFor("the edited review", () -> shown(reviews, "Second half dragged & ran late") != null);
        assertNull(shown(reviews, "Loved the open-mic spots"));
        // After the edit clicks child index 1, the server holds exactly one rating from this user,
        // 2.0, so the edit replaced the review instead of adding one.
        assertEquals("[2.0]", ratingsBy("u1", "euid", "eu2").toString());
    }

    /**
     * Posts a text comment on the event's wall, sees another user's comment arrive, then posts a
     * captioned image through the chooser, crop and caption steps. The upload's comment must reach
     * the server with a file URL.
     */
    @Test
    public void eventWallTakesTextAndCaptionedImagesAndPicksUpNewComments() throws Exception {
        Activity detail = openEvent("asha@example.com", "asha123", "Friday Jazz Night");
        tap(detail, R.id.comment_view);
        Activity wall = launch(nextStarted());
        assertTrue(wall instanceof PublicMessageActivity);
        inList(wall, "Is there parking nearby?");
        // The server count is taken before posting, so each later wait is relative to it.
        int count = comments("euid", "eu1");

        ((EditText) wall.findViewById(R.id.et_chatbox)).setText("Is the bar open?");
        tap(wall, R.id.iv_send_msg);
        waitFor("postComment", () -> comments("euid", "eu1") == count + 1);
        // The wall first shows a Sending... placeholder; the comment has come back from the server
        // once that placeholder is gone and the text is shown.
        waitFor("the comment from the server", () -> shown(wall, "Sending...") == null && shown(wall, "Is the bar open?") != null);

        Map<String, String> rahul = session("rahul@example.com", "rahul123");
        // Posted with the other user's session, so the comment only reaches the open wall through
        // the app itself.
        call(rahul, "postComment", "data", "{\"type\":\"euid\",\"id\":\"eu1\",\"message\":\"Bar opens at 7\"}");
        inList(wall, "Bar opens at 7");

        // WRITE_EXTERNAL_STORAGE is granted in advance so the add-image tap goes straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(wall, R.id.iv_add_image);
        Intent chooser = nextStarted();
        // A 40 by 30 bitmap is written as PNG into the wall's cache directory to serve as the
        // picked photo.
        File photo = new File(wall.getCacheDir(), "stage.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // The file URI is returned as the picker's result, which starts the crop screen.
        shadowOf(wall).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropping = nextStarted();
        Activity crop = launch(cropping);
        tap(crop, R.id.tv_crop_image_done);
        // The crop screen's own result intent is handed back to the wall, which then opens the
        // caption dialog.
        shadowOf(wall).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Dialog caption = ShadowDialog.getLatestDialog();
        ((EditText) caption.findViewById(R.id.et_message)).setText("The stage tonight");
        tap(caption.findViewById(R.id.tv_done));
        // count + 3 counts the text comment, the other user's comment and the image comment.
        waitFor("the uploaded image's comment", () -> comments("euid", "eu1") == count + 3);
        JsonObject last = lastComment("euid", "eu1");
        assertEquals("The stage tonight", last.get("message").getAsString());
        // The image comment's small image must point under the server's /files/ path.
        assertTrue(last.getAsJsonObject("image").get("smallimage").getAsString().startsWith(server.baseUrl() + "/files/"));
    }

    /**
     * Posts a comment on three other walls reached from the event: the owner's profile, the
     * venue's place page and a related topic's page.
     */
    @Test
    public void wallsOfAUserAPlaceAndATopicTakeComments() {
        Activity detail = openEvent("asha@example.com", "asha123", "Friday Jazz Night");
        tap(detail, R.id.owner_user_info_view);
        Activity user = launch(nextStarted());
        postOnWall(user, "userid", "u1", "Thanks for coming, all");

        Activity place = launch(locationMenu(detail, "Go to venue"));
        postOnWall(place, "nvid", "nv1", "Lovely acoustics here");

        tap(detail, R.id.ll_topics_container);
        Activity topics = launch(nextStarted());
        tap(shown(topics, "Jazz"));
        Activity topic = launch(nextStarted());
        postOnWall(topic, "tpid", "tp2", "Any jam sessions this month?");
    }

    /**
     * Opens the event's source page in the in-app browser, checks copy link, back, forward and
     * refresh from its menu, then drives the page's JavaScript bridge to upload a picked file and
     * to report a failed upload.
     */
    @Test
    public void eventWebPageCopiesItsLinkNavigatesAndUploadsThroughItsBridge() throws Exception {
        Activity detail = openEvent("asha@example.com", "asha123", "Startup Pitch Mixer");
        tap(detail, R.id.tv_source_url);
        Activity browser = launch(nextStarted());
        assertTrue(browser instanceof CustomWebBrowser);
        WebView page = browser.findViewById(R.id.webview);
        String url = server.baseUrl() + "/pages/upload";
        // The browser must load the upload page URL passed in by the detail.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("TICKET INFO", text(browser, R.id.tv_broswertitle));

        menuItem(browser, R.id.iv_copy_url);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Two history entries are pushed so the browser has something to go back to and forward
        // from.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).pushEntryToHistory(server.baseUrl() + "/pages/tickets?euid=eu1"); // a link followed from the page
        menuItem(browser, R.id.iv_backward);
        // Robolectric counts the WebView calls, so each menu item must make exactly one call.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        menuItem(browser, R.id.iv_forward);
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        menuItem(browser, R.id.iv_refresh);
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // The page's "Choose photo" button calls Android.senddata; the bridge answers on Android 4.4 (API 19) only.
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        // senddata takes four strings; the first call below passes the upload URL followed by
        // photo, src and image.
        Method senddata = bridge.getClass().getMethod("senddata", String.class, String.class, String.class, String.class);
        // setAccessible lets the reflective call go through even when the bridge's class is not
        // public.
        senddata.setAccessible(true);
        // The file's bytes begin with the PNG signature's first four bytes; the same array is
        // compared with the download at the end.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        // The real SDK level is saved so the finally block can restore it for later tests.
        int sdk = Build.VERSION.SDK_INT;
        String done;
        // SDK_INT is forced to 19 because the bridge answers only on that version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            senddata.invoke(bridge, server.baseUrl() + "/upload/web", "photo", "src", "image");
            // The bridge must start the chooser for a result; its request code is needed to
            // deliver the picked file.
            ShadowActivity.IntentForResult chooser = shadowOf(browser).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            File photo = new File(browser.getCacheDir(), "deck.png");
            Files.write(photo.toPath(), bytes);
            // The picked file comes back as Android hands it over (receiveResult cannot run with the version set back)
            Method result = CustomWebBrowser.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            result.setAccessible(true);
            result.invoke(browser, chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // The page is told of a successful upload by JavaScript starting
            // receivedatafromandroid('1'.
            waitFor("the page told of the upload", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("receivedatafromandroid('1'"));
            // The success script is kept because it holds the uploaded file's URL, checked after
            // the version is restored.
            done = shadowOf(page).getLastEvaluatedJavascript();
            // an upload the server answers with an error status is told to the page as failed
            senddata.invoke(bridge, server.baseUrl() + "/uploads/web", "photo", "src", "image");
            chooser = shadowOf(browser).getNextStartedActivityForResult();
            result.invoke(browser, chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // A failure is reported with receivedatafromandroid('0'.
            waitFor("the page told of the failure", () -> shadowOf(page).getLastEvaluatedJavascript().startsWith("receivedatafromandroid('0'"));
        } finally {
            // Restoring in finally keeps the forced version from reaching other tests even when an
            // assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Pattern.quote keeps the base URL's dots and colons literal; the group captures the
        // quoted files URL up to its closing quote.
        Matcher uploaded = Pattern.compile("\"(" + Pattern.quote(server.baseUrl()) + "/files/[^\"]+)\"")
                .matcher(done);
        assertTrue(uploaded.find());
        // The uploaded file is fetched over plain HTTP and must equal the bytes that were picked.
        try (InputStream in = new URL(uploaded.group(1)).openStream()) {
            assertArrayEquals(bytes, readAll(in));
        }
    }

    /**
     * On a venue's reviews, the write dialog is prefilled only when the user's own review is
     * listed first. Reviewing again must still leave the server with one review from this user.
     */
    @Test
    public void reviewDialogEditsOnlyWhenOnesOwnReviewIsFirstAndTheServerKeepsOneAReviewer() {
        Activity detail = openEvent("asha@example.com", "asha123", "Friday Jazz Night");
        Activity place = launch(locationMenu(detail, "Go to venue"));
        waitFor("the rating view", () -> place.findViewById(R.id.rating_view) != null && place.findViewById(R.id.rating_view).isShown());
        Map<String, String> rahul = session("rahul@example.com", "rahul123");
        // The other user's review is posted first, so it heads the list the signed-in user opens.
        call(rahul, "postReview", "type", "nvid", "id", "nv1", "rating", "4", "comment", "Good bar, slow service");
        tap(place, R.id.rating_view);
        Activity reviews = launch(nextStarted());
        inList(reviews, "Good bar, slow service");
        // With no own review, the submit-review prompt is visible.
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.tv_submit_review).getVisibility());
        tap(reviews, R.id.tv_submit_review);
        Dialog write = ShadowDialog.getLatestDialog();
        assertEquals("someone else's review first: a new review", "", ((EditText) write.findViewById(R.id.et_description)).getText().toString());
        ((EditText) write.findViewById(R.id.et_description)).setText("Best sound in town");
        tap(write.findViewById(R.id.tv_submit));
        inList(reviews, "Best sound in town");
        // Once the user's review is in, the prompt is hidden.
        assertEquals(View.GONE, reviews.findViewById(R.id.tv_submit_review).getVisibility());

        // A second review from the other user, followed by a refresh, changes the list; the test
        // then taps the prompt again.
        call(rahul, "postReview", "type", "nvid", "id", "nv1", "rating", "3", "comment", "Service got slower");
        pullToRefresh(reviews);
        inList(reviews, "Service got slower");
        tap(reviews, R.id.tv_submit_review);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(write, again);
        // The dialog is empty here, so the new text is sent as a new review.
        assertEquals("own review no longer first: a new review", "", ((EditText) again.findViewById(R.id.et_description)).getText().toString());
        ((EditText) again.findViewById(R.id.et_description)).setText("Still the best sound");
        tap(again.findViewById(R.id.tv_submit));
        inList(reviews, "Still the best sound");
        assertNull(shown(reviews, "Best sound in town"));
        // The server still holds exactly one rating from the signed-in user for the venue, and the
        // older text is gone from the list.
        assertEquals(1, ratingsBy("u1", "nvid", "nv1").size());
    }

    /**
     * Leaves the event's wall after seeing its comments, lets another user post two more, then
     * reopens the wall. The two new comments must follow the seen ones in order.
     */
    @Test
    public void commentsPostedWhileAwayAreMergedAfterTheSeenOnesOnReopening() {
        Activity detail = openEvent("asha@example.com", "asha123", "Friday Jazz Night");
        tap(detail, R.id.comment_view);
        Activity wall = launch(nextStarted());
        inList(wall, "Is there parking nearby?");
        // The number of seen comments becomes the expected adapter position of the first new
        // comment.
        int seen = comments("euid", "eu1");
        // The condition is already true, so this call only has the effect of whatever waitFor does
        // before its first check; the label names the save expected at this point.
        waitFor("the wall's last read message saved", () -> true);
        wall.finish();
        Map<String, String> rahul = session("rahul@example.com", "rahul123");
        call(rahul, "postComment", "data", "{\"type\":\"euid\",\"id\":\"eu1\",\"message\":\"Table for four booked\"}");
        call(rahul, "postComment", "data", "{\"type\":\"euid\",\"id\":\"eu1\",\"message\":\"See you at 8\"}");
        pullToRefresh(detail);
        // The refreshed detail must show the seen count plus the two new comments.
        waitFor("the refreshed count", () -> ("" + (seen + 2)).equals(text(detail, R.id.tv_event_chat_count)));
        tap(detail, R.id.comment_view);
        Activity again = launch(nextStarted());
        RecyclerView list = again.findViewById(R.id.my_recycler_view);
        waitFor("the seen and the new comments", () -> list.getAdapter().getItemCount() == seen + 2);
        // If 10 comments were seen, the first new one must be at adapter position 10 and the
        // second at 11.
        assertEquals(seen, list.getChildAdapterPosition(parentWithId(inList(again, "Table for four booked"), R.id.chat_view)));
        assertEquals(seen + 1, list.getChildAdapterPosition(parentWithId(inList(again, "See you at 8"), R.id.chat_view)));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, starts the app and taps the card of the named event in the Events tab. */
    private static Activity openEvent(String email, String password, String name) {
        // Each test starts from this sign-in, so the app opens with this user's session.
        signIn(email, password);
        Activity home = startApp();
        tap(inList(home, name));
        Activity detail = launch(nextStarted());
        waitFor("the detail", () -> true);
        return detail;
    }

    /** A shown TextView with exactly this text, scrolling the shown lists until one has it. */
    private static TextView inList(Activity activity, String text) {
        // A one-element array holds the result because the lambda cannot assign a local variable.
        final TextView[] found = new TextView[1];
        waitFor(text, () -> {
            found[0] = shown(activity, text);
            if (found[0] != null) return true;
            // When the text is not on screen, each shown RecyclerView is scrolled one position at
            // a time, because rows off screen have no views to search.
            for (RecyclerView list : lists(activity.getWindow().getDecorView())) {
                for (int p = 0; found[0] == null && p < list.getAdapter().getItemCount(); p++) {
                    list.scrollToPosition(p);
                    // Idling the main looper after each scroll lets the list bind the row before
                    // it is searched.
                    shadowOf(Looper.getMainLooper()).idle();
                    found[0] = shown(activity, text);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Collects, depth first, every shown RecyclerView that has an adapter, nested ones included;
     * lists without an adapter are skipped because inList reads the adapter's item count.
     */
    private static ArrayList<RecyclerView> lists(View v) {
        ArrayList<RecyclerView> all = new ArrayList<>();
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null) all.add((RecyclerView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.addAll(lists(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    /** The shown TextView with exactly this text, or null. */
    private static TextView shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first and returns the first match in child order. contentEquals compares the
     * displayed characters, so styled text matches the same plain string.
     */
    private static TextView shown(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the view, or the nearest ancestor that takes taps. */
    private static void tap(View v) {
        assertNotNull(v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        waitFor("the tap", () -> true);
    }

    private static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView on this screen; any other view type fails with a cast error.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls the screen's SwipeRefreshLayout down as a finger would end it: its listener fires. */
    private static void pullToRefresh(Activity activity) {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** The rows of an event's shows (time, RSVP and calendar), once the detail has laid them out. */
    private static List<View> showRows(Activity detail) {
        List<View> rows = new ArrayList<>();
        // Each direct child of the ticket type container counts as one show row; before the detail
        // has laid them out the list is empty.
        ViewGroup days = detail.findViewById(R.id.ticket_type_container);
        for (int i = 0; i < days.getChildCount(); i++) rows.add(days.getChildAt(i));
        return rows;
    }

    /** The signed-in user's RSVP to an event, as the server has it. */
    private static int rsvp(String euid) {
        // Only the first schedule entry's status is read.
        return event(euid).getAsJsonArray("schedule").get(0).getAsJsonObject().get("rsvpstatus").getAsInt();
    }

    /** An event as the server shows it to the signed-in user. */
    private static JsonObject event(String euid) {
        return api("getTypeDetails", "type", "euid", "id", euid).getAsJsonObject("data");
    }

    /** The view or its nearest ancestor with this id. */
    private static View parentWithId(View v, int id) {
        while (v.getId() != id) v = (View) v.getParent();
        return v;
    }

    /** Whether the signed-in user follows this user, place or topic, as the server has it. */
    private static boolean follows(String type, String id) {
        // The server reports following as 1 or 0; only 1 counts as following.
        return api("getTypeDetails", "type", type, "id", id).getAsJsonObject("data").get("following").getAsInt() == 1;
    }

    /** The ratings of a user's reviews of something, as the server has them. */
    private static List<Double> ratingsBy(String userid, String type, String id) {
        List<Double> ratings = new ArrayList<>();
        // Keeps only reviews whose userinfo.userid matches, in the server's list order, so the
        // list's size is this user's review count.
        for (JsonElement r : api("getReviews", "type", type, "id", id).getAsJsonObject("data").getAsJsonArray("reviewlist"))
            if (r.getAsJsonObject().getAsJsonObject("userinfo").get("userid").getAsString().equals(userid))
                ratings.add(r.getAsJsonObject().get("rating").getAsDouble());
        return ratings;
    }

    /** Opens the wall from the screen's comment icon and posts a comment there. */
    private static void postOnWall(Activity screen, String type, String id, String message) {
        // Waits until the screen shows its comment icon, since some screens add it only after
        // loading.
        waitFor("the comment icon", () -> screen.findViewById(R.id.comment_view) != null && screen.findViewById(R.id.comment_view).isShown());
        tap(screen, R.id.comment_view);
        Activity wall = launch(nextStarted());
        assertTrue(wall instanceof PublicMessageActivity);
        // The server count is read before posting, so the wait below expects exactly one more.
        int count = comments(type, id);
        ((EditText) wall.findViewById(R.id.et_chatbox)).setText(message);
        tap(wall, R.id.iv_send_msg);
        waitFor("postComment on " + type, () -> comments(type, id) == count + 1);
        assertEquals(message, lastComment(type, id).get("message").getAsString());
        waitFor("the comment on the wall", () -> shown(wall, message) != null);
    }

    private static int comments(String type, String id) {
        // The total count comes from getCommentCount for the given type and id.
        return api("getCommentCount", "type", type, "id", id).getAsJsonObject("data").get("totalcount").getAsInt();
    }

    private static JsonObject lastComment(String type, String id) {
        // Comments are indexed from zero, so with 7 comments the last is index 6; start and end
        // both set to it ask for just that one comment.
        int last = comments(type, id) - 1;
        return api("getComments", "type", type, "id", id, "start", "" + last, "end", "" + last).getAsJsonObject("data")
                .getAsJsonArray("comments").get(0).getAsJsonObject();
    }

    /** Taps the event's location, then the item of its popup menu with this title; gives the screen it opens. */
    private static Intent locationMenu(Activity detail, String title) {
        tap(detail, R.id.location_view);
        // The location tap opens a popup window whose content view is a ListView of titled items.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (title.equals(items.getAdapter().getItem(i).toString())) items.performItemClick(null, i, i);
        return nextStarted();
    }

    /** Taps an item of the web page's more-options popup. */
    private static void menuItem(Activity browser, int id) {
        tap(browser, R.id.iv_more_option);
        // The more-options tap opens a popup; the item is found by id in that popup's content
        // view.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the stream, appending only the n bytes each
        // read returned.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A number in a stored record, 0 when it has none. */
    private static int stored(String kind, String id, String key) {
        JsonObject record = JsonParser.parseString(server.record(kind, id)).getAsJsonObject();
        // A record without the key counts as 0, so a counter never set before reads as 0.
        return record.has(key) ? record.get(key).getAsInt() : 0;
    }

    /** Calls a backend method with the app's signed-in session and returns its reply. */
    @SuppressWarnings("unchecked")
    private static JsonObject api(String method, String... keyValues) {
        // Uses the app's own request map, so the server answers as it would for the signed-in
        // user.
        return call(AppUtils.getApiRequestMap(), method, keyValues);
    }

    /** Another user's session, signed in apart from the app. */
    private static Map<String, String> session(String email, String password) {
        // An empty map sends the sign-in without any session; only deviceId and token are kept
        // from the reply.
        JsonObject data = call(new HashMap<>(), "signinUser", "email", email, "password", password).getAsJsonObject("data");
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", data.get("deviceId").getAsString());
        map.put("token", data.get("token").getAsString());
        return map;
    }

    private static JsonObject call(Map<String, String> session, String method, String... keyValues) {
        try {
            // The session is copied so the caller's map is left unchanged by the added parameters.
            Map<String, String> map = new HashMap<>(session);
            // keyValues alternates keys and values, so it must have an even length.
            for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : map.entrySet())
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8").replace("+", "%20"));
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v9/" + method).openConnection();
            // Enabling output makes HttpURLConnection send the body as a POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter makes the Scanner return the whole reply as one token, which is
                // then parsed as a JSON object.
                return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure, including an error status that makes getInputStream throw, becomes an
            // AssertionError with the cause kept, so the test fails.
            throw new AssertionError(e);
        }
    }
}
