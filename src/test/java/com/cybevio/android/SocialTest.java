/*
 * Drives the app's social screens under Robolectric: it signs in, starts the home screen and
 * reaches each screen by menus, pager tabs and taps, and other accounts act by posting to the
 * backend's /api/v9 methods through call(). Each navigation helper clicks something and launches
 * the intent that click started, so every step hands a live Activity to the next. Checks poll with
 * waitFor, either against the '|'-joined text that visit() gathers from shown TextViews, laying
 * out RecyclerViews first so their rows exist, or against server state read with details() or
 * server.record(). Session arrays hold {deviceId, token}, and newUser adds a unique name suffix
 * and the userid.
 */
package com.cybevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybevio.android.activity.CybevioEventDetailActivity;
import com.cybevio.android.activity.CybevioHomeScreen;
import com.cybevio.android.activity.CybevioUserDetailActivity;
import com.cybevio.android.activity.EventListActivity;
import com.cybevio.android.activity.SplashScreen;
import com.cybevio.android.activity.UserListActivity;
import com.cybevio.android.activity.UserReviewsActivity;
import com.cybevio.android.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

/**
 * The social jobs (profiles, following, user lists, private messages and the inbox, reports, place and
 * topic pages, posted events, my activity, shared events, referrals), each from the app's start
 * against the backend replacement, then the rules they rest on: follow toggling, a conversation's
 * order and its new-message check. Other users act through the backend's API, as their own app
 * would.
 */
public class SocialTest extends AppTestBase {

    // ------------------------------------------------------------------ jobs

    /** My own profile lists what reached me (getUserActivity), and Edit Profile saves. */
    @Test
    public void ownProfileShowsMyActivityAndSavesAnEdit() throws Exception {
        // newUser registers a fresh account; index 2 is its nanoTime suffix, so the activity row
        // below names this run's sender and no earlier one.
        String[] kavi = newUser("Kavi");
        // A message from the new account to u1 is what puts a "sent you a message" notice on u1's
        // own activity feed.
        chat(kavi, "u1", "Loved your set");
        CybevioUserDetailActivity me = menu(asha(), R.id.menu_profile);
        shows(me, "Kavi " + kavi[2] + " sent you a message");
        // With ||, the assertion fails if either follow control is shown; one's own profile must
        // offer neither.
        assertFalse(me.findViewById(R.id.tv_follow).isShown() || me.findViewById(R.id.iv_follow_icon).isShown());

        popup(me, "Edit Profile");
        Activity edit = launch(nextStarted());
        // The nanoTime suffix makes the saved value differ from any earlier run's, so the server
        // check cannot pass on stale data.
        String fact = "Collects vinyl " + System.nanoTime();
        ((TextView) edit.findViewById(R.id.et_funfact)).setText(fact);
        edit.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous; the server is read only after the editor has finished.
        waitFor("the editor to close", edit::isFinishing);
        assertEquals(fact, new JSONObject(server.record("users", "u1")).getString("funfact"));
    }

    /** Another user's profile, from an event's owner, shows that user's own feed. */
    @Test
    public void anotherUsersProfileShowsTheirFeed() {
        // ownerOf goes from the Events tab to the event's detail and then to its owner's profile.
        CybevioUserDetailActivity meera = ownerOf(asha(), "Startup Pitch Mixer");
        shows(meera, "Meera started following Asha");
        assertEquals("Meera Nair", ((TextView) meera.findViewById(R.id.tv_tag_title)).getText().toString());
        // The other user's feed must not carry u1's own posts.
        assertFalse(texts(meera).contains("Asha posted"));
        // texts() brackets each TextView with '|', so this matches a view reading exactly "1"
        // directly followed by one reading "Loved": a count of one loved event.
        shows(meera, "|1|Loved|");
        shows(open(meera, R.id.loved_events_view), "Stand-up Sunday");
    }

    /** Follow and unfollow a user (profile), a place and a topic; the server keeps each. */
    @Test
    public void followAndUnfollowAUserAPlaceAndATopic() throws Exception {
        CybevioHomeScreen home = asha();
        // Each call leaves the follow state where it began, so the three cover a user by userid, a
        // place by nvid and a topic by tpid without changing server state for later tests.
        followTwice(ownerOf(home, "Startup Pitch Mixer"), "userid", "u3");
        followTwice(placeOrTopic(home, "Places", "Cubbon Park Bandstand"), "nvid", "nv2");
        followTwice(placeOrTopic(home, "Topics", "Rock"), "tpid", "tp1");
    }

    /** Followers and following of a user, and the recommended users (getUserTypelist). */
    @Test
    public void followersFollowingAndRecommendedLists() {
        CybevioHomeScreen home = asha();
        CybevioUserDetailActivity me = menu(home, R.id.menu_profile);
        UserListActivity followers = open(me, R.id.followers_view);
        shows(followers, "Followers of Asha Rao");
        shows(followers, "Rahul Mehta");
        shows(followers, "Meera Nair");
        // The following list must hold the user u1 follows and leave out a follower u1 does not
        // follow back.
        UserListActivity following = open(me, R.id.following_view);
        shows(following, "Meera Nair");
        assertFalse(texts(following).contains("Rahul Mehta"));
        // Nothing in the app calls this step; it is run as the splash would.
        SplashScreen.startRecommendedUserScreen(home);
        // The intent that startRecommendedUserScreen started is launched here to read the
        // recommended list.
        UserListActivity recommended = launch(nextStarted());
        shows(recommended, "Rahul Mehta");
        assertFalse(texts(recommended).contains("Meera Nair"));
    }

    /** Asha sends Rahul a text and a photo; Rahul, signed in, sees both from her. */
    @Test
    public void privateMessagesWithAPhotoReachTheOtherUser() throws Exception {
        CybevioHomeScreen home = asha();
        UserListActivity followers = open(menu(home, R.id.menu_profile), R.id.followers_view);
        shows(followers, "Rahul Mehta");
        // tapped opens the follower's profile; its message view then opens the conversation with
        // that user.
        Activity chat = open(tapped(followers, "Rahul Mehta"), R.id.message_view);
        shows(chat, "Hi Asha, can I get a table for four on Friday?");
        // Unique suffixes let the other account's view match exactly this run's text and caption.
        String text = "See you at eight " + System.nanoTime(), caption = "Our table " + System.nanoTime();
        ((TextView) chat.findViewById(R.id.et_chatbox)).setText(text);
        chat.findViewById(R.id.iv_send_msg).performClick();
        // The app reports a sent message only through this toast, so the toast text is what is
        // polled.
        waitFor("the message to be sent", () -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));

        // The storage permission is granted before the add-image tap so the tap goes on to start
        // an activity for a result, which nextStarted then returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_add_image).performClick();
        // The image is fetched from the backend into the app's cache dir so a file Uri can be
        // handed back as a picked image.
        File photo = download("/img/table.png");
        // Results are paired with started intents in order: the first answers the pick with the
        // file's Uri.
        shadowOf(chat).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The second answers the activity the app starts after the pick, with the file's path
        // under the userprofilepicture extra.
        shadowOf(chat).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("userprofilepicture", photo.getPath()));
        // The caption dialog is the latest dialog once both results are in.
        Dialog captionDialog = ShadowDialog.getLatestDialog();
        ((TextView) captionDialog.findViewById(R.id.et_message)).setText(caption);
        // Clearing toasts keeps the earlier "Message sent" from the text message from satisfying
        // the wait for the photo.
        ShadowToast.reset();
        captionDialog.findViewById(R.id.tv_done).performClick();
        waitFor("the photo to be sent", () -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));

        // Signing in as u2 and restarting the app shows the same conversation from the receiving
        // side.
        signIn("rahul@example.com", "rahul123");
        UserListActivity following = open(menu((CybevioHomeScreen) startApp(), R.id.menu_profile), R.id.following_view);
        shows(following, "Asha Rao");
        Activity rahulsChat = open(tapped(following, "Asha Rao"), R.id.message_view);
        // The sender's name view must sit directly before the message text, so the message is
        // shown as coming from u1.
        shows(rahulsChat, "Asha Rao|" + text);
        shows(rahulsChat, caption); // a caption shows only under a message's photo
    }

    /** The inbox lists the conversation with the newest message first and opens it. */
    @Test
    public void inboxListsTheNewestConversationFirstAndOpensIt() throws Exception {
        String[] kiran = newUser("Kiran");
        String hello = "Hello from Kiran " + System.nanoTime();
        // A fresh sender with a unique text gives u1 a conversation whose newest message is this
        // one.
        chat(kiran, "u1", hello);
        Activity inbox = open(menu(asha(), R.id.menu_profile), R.id.message_view);
        shows(inbox, hello);
        // shows() has already proven hello is present, so its index is real; it must come before
        // the older conversation in traversal order.
        assertTrue(texts(inbox).indexOf(hello) < texts(inbox).indexOf("Rahul Mehta"));
        // The tap climbs from the matching TextView to its first clickable ancestor, the
        // conversation row.
        Activity chat = tapped(inbox, hello);
        shows(chat, hello);
    }

    /** Report a user from their profile (reached from my activity); an empty reason is refused. */
    @Test
    public void reportAUserFromTheirProfile() throws Exception {
        String[] ravi = newUser("Ravi");
        // The message gives u1 a feed row that leads to the new account's profile.
        chat(ravi, "u1", "Buy followers now");
        Activity mine = menu(asha(), R.id.menu_my_activity);
        shows(mine, "Ravi " + ravi[2] + " sent you a message");
        Activity profile = tapped(mine, "Ravi " + ravi[2] + " sent you a message");
        popup(profile, "Report");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first tap is with an empty reason; the toast is read at once, so the refusal happens
        // inside the click handler, with no reply awaited.
        dialog.findViewById(R.id.btn_report).performClick();
        assertEquals("Please write something", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.et_report)).setText("Sends spam");
        dialog.findViewById(R.id.btn_report).performClick();
        // The dialog closes once the report has gone through, which is the signal that the server
        // has it.
        waitFor("the report to be sent", () -> !dialog.isShowing());
        assertEquals("Reported", ShadowToast.getTextOfLatestToast());
        // The account is new this run, so its abuse count after one report is exactly 1.
        assertEquals(1, details("userid", ravi[3]).getInt("abuse"));
    }

    /** A place's page: details, its people, and its events, reviews and followers. */
    @Test
    public void placePageShowsItsDetailsPeopleAndLinks() {
        Activity place = placeOrTopic(asha(), "Places", "The Jazz Loft");
        shows(place, "12th Main Road, Indiranagar, Bengaluru");
        // A person row reads the name and then "follows" as neighbouring views.
        shows(place, "Asha Rao|follows");
        shows(open(place, R.id.events_view), "Friday Jazz Night");
        // The rating case falls through into more-option, which does nothing: one screen opens.
        place.findViewById(R.id.rating_view).performClick();
        // The reviews intent is checked by class before it is launched.
        Intent reviews = nextStarted();
        assertEquals(UserReviewsActivity.class.getName(), reviews.getComponent().getClassName());
        assertNull(shadowOf(place).getNextStartedActivity());
        shows(launch(reviews), "Great sound, small stage.");
        shows(open(place, R.id.followers_view), "Asha Rao");
        place.findViewById(R.id.fab_direction).performClick();
        // The direction button starts an intent whose data is a geo: Uri beginning with the
        // place's coordinates.
        assertTrue(nextStarted().getData().toString().startsWith("geo:12.9719,77.6412"));
    }

    /** A topic's page: its people, its events and its followers. */
    @Test
    public void topicPageShowsItsPeopleEventsAndFollowers() {
        Activity topic = placeOrTopic(asha(), "Topics", "Jazz");
        shows(topic, "Asha Rao|follows");
        Activity events = open(topic, R.id.events_view);
        // The topic's events entry opens the event list, filtered so the topic's event shows and
        // an event of another topic does not.
        assertEquals(EventListActivity.class, events.getClass());
        shows(events, "Friday Jazz Night");
        assertFalse(texts(events).contains("Stand-up Sunday"));
        shows(open(topic, R.id.followers_view), "Asha Rao");
    }

    /** My posted events (getMyPosts) and another user's (getUserPosts). */
    @Test
    public void postedEventsOfMineAndOfAnotherUser() {
        CybevioHomeScreen home = asha();
        CybevioUserDetailActivity me = menu(home, R.id.menu_profile);
        // The entry is waited for until shown, after the profile's data has loaded, and only then
        // tapped.
        waitFor("my events entry", () -> me.findViewById(R.id.user_events_view).isShown());
        Activity mine = open(me, R.id.user_events_view);
        shows(mine, "Friday Jazz Night");
        assertFalse(texts(mine).contains("Startup Pitch Mixer"));
        // The same entry on another user's profile lists that user's posts and not u1's.
        CybevioUserDetailActivity meera = ownerOf(home, "Startup Pitch Mixer");
        waitFor("her events entry", () -> meera.findViewById(R.id.user_events_view).isShown());
        Activity hers = open(meera, R.id.user_events_view);
        shows(hers, "Startup Pitch Mixer");
        assertFalse(texts(hers).contains("Friday Jazz Night"));
    }

    /** My activity clears the badge, leaves out my notices to others, and a tap opens its screen. */
    @Test
    public void myActivityClearsTheBadgeAndOpensWhatARowPointsTo() throws Exception {
        String[] kavi = newUser("Kavi");
        CybevioHomeScreen home = asha();
        chat(mine(), "u2", "About Friday");
        chat(kavi, "u1", "Are you around?");
        AppUtils.saveValue("key_badge_count", "3", home);
        Activity mine = menu(home, R.id.menu_my_activity);
        shows(mine, "Kavi " + kavi[2] + " sent you a message");
        assertNull(AppUtils.getValue("key_badge_count", home));
        assertFalse(texts(mine).contains("Asha Rao sent you a message"));
        // A message row opens the sender's profile, which shows the sender's full name.
        Activity profile = tapped(mine, "Kavi " + kavi[2] + " sent you a message");
        assertEquals(CybevioUserDetailActivity.class, profile.getClass());
        shows(profile, "Kavi " + kavi[2]);
    }

    /** A wrong share code is refused, a right one adds the private event, which opens. */
    @Test
    public void redeemAShareCodeAndOpenTheSharedEvent() throws Exception {
        // session signs u2 in through the API, apart from the app's own sign-in.
        String[] rahul = session("rahul@example.com", "rahul123");
        String name = "Rooftop Preview " + System.nanoTime();
        // start is in epoch seconds, three days (3 × 86400 s) ahead; the end is two hours (7200 s)
        // later.
        long start = System.currentTimeMillis() / 1000 + 3 * 86400;
        call(rahul, "postEvent", "data", new JSONObject().put("name", name).put("private", 1).put("free", 1)
                .put("schedule", new JSONArray().put(new JSONObject().put("start_time", start).put("end_time", start + 7200)))
                .put("venueinfo", new JSONObject().put("venue_name", "Rooftop").put("addr", "Bandra West").put("lat", "19.06").put("lng", "72.83")).toString());
        // The share code is read from the first post in u2's getMyPosts list.
        String code = call(rahul, "getMyPosts").getJSONObject("data").getJSONArray("postslist").getJSONObject(0).getString("sharecode");

        Activity shared = menu(asha(), R.id.menu_shared_events);
        ((TextView) shared.findViewById(R.id.et_share_code)).setText("NOPE42");
        shared.findViewById(R.id.tv_submit).performClick();
        waitFor("the refusal", () -> "Invalid share code".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) shared.findViewById(R.id.et_share_code)).setText(code);
        shared.findViewById(R.id.tv_submit).performClick();
        // Redeeming the real code adds a row naming the sharer and the event.
        shows(shared, "Rahul Mehta shared " + name + " with you");
        Activity event = tapped(shared, "Rahul Mehta shared " + name + " with you");
        assertEquals(CybevioEventDetailActivity.class, event.getClass());
        shows(event, name);
    }

    /** My referrals list who joined with my code, and sharing the app sends the code. */
    @Test
    public void referralsListWhoJoinedWithMyCodeAndShareIt() throws Exception {
        Activity none = menu(asha(), R.id.menu_referrals);
        shows(none, "Sorry, No result");
        // getLocationOnScreen fills [x, y].
        int[] share = new int[2], sorry = new int[2];
        none.findViewById(R.id.share_app).getLocationOnScreen(share);
        none.findViewById(R.id.tv_error_msg).getLocationOnScreen(sorry);
        // The message's top must lie at or below the share button's bottom, e.g. share at y 200
        // with height 120 needs the message at y 320 or more.
        assertTrue("Sorry, No result below SHARE APP", sorry[1] >= share[1] + none.findViewById(R.id.share_app).getHeight());
        String[] nisha = newUser("Nisha");
        // The new account redeems u1's referral code through postReferee, which is what puts it on
        // u1's list.
        call(nisha, "postReferee", "referee", "ASHA10");
        Activity referrals = menu(asha(), R.id.menu_referrals);
        shows(referrals, "ASHA10");
        shows(referrals, "Nisha " + nisha[2]);
        referrals.findViewById(R.id.share_app).performClick();
        // Sharing starts an ACTION_SEND intent whose text must carry the invite link and u1's
        // code.
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String body = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("https://www.appserver.example/invite") && body.contains("ASHA10"));
    }

    // ------------------------------------------------------------------ rules

    /** Taps within the one-second pause cancel out: no request goes out and the state stays. */
    @Test
    public void quickFollowTapsThatCancelOutSendNothing() throws Exception {
        Activity topic = placeOrTopic(asha(), "Topics", "Jazz");
        // was is the server's follow state, 0 or 1; button(was) is the control shown for it.
        int was = details("tpid", "tp2").getInt("following");
        int activities = call(mine(), "getUserActivity").getJSONObject("data").getInt("totalcount");
        waitFor("the follow state", () -> topic.findViewById(button(was)).isShown());
        // Two taps in a row: the first flips the control, the second taps the flipped control back
        // to the start.
        topic.findViewById(button(was)).performClick();
        topic.findViewById(button(1 - was)).performClick();
        // Waiting 2.5 s outlasts the one-second pause, so a delayed request would have reached the
        // server by now.
        pause(2500);
        assertTrue(topic.findViewById(button(was)).isShown());
        assertEquals(was, details("tpid", "tp2").getInt("following"));
        // An unchanged getUserActivity total shows no follow or unfollow was recorded.
        assertEquals(activities, call(mine(), "getUserActivity").getJSONObject("data").getInt("totalcount"));
    }

    /**
     * A conversation shows its last page first; scrolled to the top on a phone-sized list it pages
     * the older messages in above, oldest first; its poll brings a new message in below.
     */
    @Test
    public void conversationKeepsItsOrderAndPicksUpNewMessages() throws Exception {
        String[] dev = newUser("Dev");
        // 25 messages from a new account to u2 make a conversation longer than its first page.
        for (int n = 1; n <= 25; n++) chat(dev, "u2", "Dev says " + n);
        signIn("rahul@example.com", "rahul123");
        Activity inbox = open(menu((CybevioHomeScreen) startApp(), R.id.menu_profile), R.id.message_view);
        shows(inbox, "Dev says 25");
        Activity chat = tapped(inbox, "Dev says 25");
        RecyclerView list = chat.findViewById(R.id.my_recycler_view);
        // The bottom screenful shows the newest message once the last page has loaded.
        waitFor("the last page", () -> screenful(list, false).contains("|Dev says 25|"));
        // The sixth message is not in the bottom screenful of the conversation.
        assertFalse(screenful(list, false).contains("|Dev says 6|"));
        // Scrolling to the top pages older messages in; the wait ends when the first one appears.
        waitFor("the first message", () -> screenful(list, true).contains("|Dev says 1|"));
        // The regex needs messages 1 to 6 in ascending order within the top screenful.
        assertTrue(screenful(list, true).matches(".*\\|Dev says 1\\|.*\\|Dev says 2\\|.*\\|Dev says 3\\|.*\\|Dev says 4\\|.*\\|Dev says 5\\|.*\\|Dev says 6\\|.*"));
        // A 26th message sent after the screen is open can only arrive through the conversation's
        // polling.
        chat(dev, "u2", "Dev says 26");
        waitFor("the new message", () -> screenful(list, false).contains("|Dev says 25|") && screenful(list, false).contains("|Dev says 26|"));
        assertTrue(screenful(list, false).matches(".*\\|Dev says 25\\|.*\\|Dev says 26\\|.*"));
    }

    /** The rows a phone-sized list shows at its top or its bottom, as the user scrolls there. */
    private static String screenful(RecyclerView list, boolean top) {
        // Scrolling to the first or last adapter position, then measuring and laying out at
        // exactly 1080 × 1000 px, leaves only the rows that fit that window as children.
        list.scrollToPosition(top ? 0 : list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        StringBuilder out = new StringBuilder("|");
        // visit runs on each child, not on the list, because visit would re-lay a RecyclerView up
        // to 6000 px tall and expose more than one screenful.
        for (int i = 0; i < list.getChildCount(); i++) visit(list.getChildAt(i), v -> out.append(((TextView) v).getText()).append('|'));
        return out.toString();
    }

    // ------------------------------------------------------------------ helpers

    private static CybevioHomeScreen asha() {
        // startApp's result is cast because the signed-in start lands on the home screen.
        signIn("asha@example.com", "asha123");
        return (CybevioHomeScreen) startApp();
    }

    /**
     * T is inferred from the caller's variable, so a wrong screen class fails with a
     * ClassCastException at the assignment.
     */
    private static <T extends Activity> T menu(CybevioHomeScreen home, int item) {
        shadowOf(home).clickMenuItem(item);
        return launch(nextStarted());
    }

    /**
     * The view is clicked and the activity it started is launched and returned.
     */
    private static <T extends Activity> T open(Activity from, int view) {
        from.findViewById(view).performClick();
        return launch(nextStarted());
    }

    /** Taps a shown text and opens the screen the tap starts. */
    private static <T extends Activity> T tapped(Activity from, String text) {
        // find matches a TextView's whole text and fails the test if none matches.
        View v = find(from.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        // The click goes to the first clickable ancestor, which is where a row's listener sits.
        v.performClick();
        return launch(nextStarted());
    }

    /** Home tab (Places, Topics) → the card with this label → its page. */
    private static Activity placeOrTopic(CybevioHomeScreen home, String tab, String label) {
        // Tab index: "Places" is page 1 and any other tab name page 2; ownerOf uses page 0 for
        // events.
        ViewPager pager = home.findViewById(R.id.home_pager);
        pager.setCurrentItem(tab.equals("Places") ? 1 : 2);
        // The '|' on both sides makes the label match a whole TextView, not part of a longer text.
        waitFor(label, () -> text(page(home)).contains("|" + label + "|"));
        View v = find(page(home), label);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        return launch(nextStarted());
    }

    /** Events tab → the event → its owner's profile. */
    private static CybevioUserDetailActivity ownerOf(CybevioHomeScreen home, String event) {
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(0);
        waitFor(event, () -> text(page(home)).contains("|" + event + "|"));
        View v = find(page(home), event);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        Activity detail = launch(nextStarted());
        // The owner's entry is shown only once the event's details have loaded, so it is waited
        // for before the tap.
        waitFor("the owner", () -> detail.findViewById(R.id.owner_user_info_view).isShown());
        return open(detail, R.id.owner_user_info_view);
    }

    private static View page(CybevioHomeScreen home) {
        ViewPager pager = home.findViewById(R.id.home_pager);
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
        // so this finds the current tab's fragment and its view.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
    }

    /** Taps the follow control twice; the server follows, then no longer follows (or the reverse). */
    private static void followTwice(Activity page, String type, String id) throws Exception {
        // The starting state is read from the server, 0 or 1, so the toggle works whichever way it
        // starts.
        int was = details(type, id).getInt("following");
        waitFor("the follow state", () -> page.findViewById(button(was)).isShown());
        // want runs through the flipped state, then back; with was 0 it is 1 then 0: tap
        // tv_follow, wait for following 1 and the icon, tap the icon, wait for 0 and tv_follow.
        for (int want : new int[]{1 - was, was}) {
            // The control to tap is the one for the current state, 1 - want.
            page.findViewById(button(1 - want)).performClick();
            waitFor(type + " " + id + " following " + want, () -> details(type, id).getInt("following") == want);
            // The control only changes after the server reply, so the UI is checked after the
            // server state.
            waitFor("the " + type + " button after the reply", () -> page.findViewById(button(want)).isShown());
        }
    }

    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The wait polls the clock through waitFor until the given milliseconds have passed.
        waitFor(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /** The control shown for a follow state: "follow" text when not following, else the icon. */
    private static int button(int following) {
        return following == 0 ? R.id.tv_follow : R.id.iv_follow_icon;
    }

    /** Picks an item of a detail screen's more-option menu, as a tap on it would. */
    private static void popup(Activity screen, String title) throws Exception {
        // Tapping more-option fills the activity's popup menu, which is then read through
        // reflection on CybevioUserDetailActivity's private mPopupMenu.
        screen.findViewById(R.id.iv_more_option).performClick();
        Field field = CybevioUserDetailActivity.class.getDeclaredField("mPopupMenu");
        field.setAccessible(true);
        Menu menu = ((PopupMenu) field.get(screen)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().equals(title)) {
                // performIdentifierAction runs the item's action as a tap would; a title with no
                // match falls through to fail.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        fail("no menu item " + title);
    }

    private static void shows(Activity screen, String text) {
        // The text is polled as a substring of the screen's '|'-joined text, so "|a|b|" forms can
        // pin neighbouring views.
        waitFor("\"" + text + "\" on " + screen.getClass().getSimpleName(), () -> texts(screen).contains(text));
    }

    /** The texts shown on a screen, '|' between them; lists are laid out first. */
    private static String texts(Activity screen) {
        return text(screen.getWindow().getDecorView());
    }

    private static String text(View root) {
        // The leading '|' and one after each view bracket every text, e.g. views "1" and "Loved"
        // give "|1|Loved|".
        StringBuilder out = new StringBuilder("|");
        visit(root, v -> out.append(((TextView) v).getText()).append('|'));
        return out.toString();
    }

    private static View find(View root, String text) {
        // A one-element array lets the lambda record its match; the null check keeps the first
        // match in traversal order.
        View[] hit = new View[1];
        visit(root, v -> { if (hit[0] == null && ((TextView) v).getText().toString().equals(text)) hit[0] = v; });
        assertNotNull("no text " + text, hit[0]);
        return hit[0];
    }

    private interface Visitor { void on(View v); }

    private static void visit(View v, Visitor visitor) {
        // Each RecyclerView is measured 1080 px wide and at most 6000 px tall and laid out, so its
        // adapter binds rows that can then be read even if the window was never laid out.
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, 1080, v.getMeasuredHeight());
        }
        // isShown leaves out views that are hidden or under a hidden ancestor.
        if (v instanceof TextView && v.isShown()) visitor.on(v);
        // Children are visited in index order after their parent, so text order follows the view
        // tree.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) visit(((ViewGroup) v).getChildAt(i), visitor);
    }

    // Other users act through the backend's API: {deviceId, token, name suffix, userid}.

    private static String[] mine() {
        // mine() holds only device id and token, the two entries call reads; it has no suffix or
        // userid.
        return new String[]{AppUtils.getDeviceId(), AppUtils.getToken()};
    }

    private static String[] session(String email, String password) throws Exception {
        // Sign-in is sent with an empty device id and token; the reply's data carries the new
        // session.
        JSONObject data = call(new String[]{"", ""}, "signinUser", "email", email, "password", password).getJSONObject("data");
        return new String[]{data.getString("deviceId"), data.getString("token")};
    }

    private static String[] newUser(String first) throws Exception {
        // The nanoTime surname makes both the email and the name unique for each call.
        String last = "T" + System.nanoTime();
        JSONObject data = call(new String[]{"", ""}, "registerUser", "email", last + "@example.com", "password", "secret1",
                "name", first + " " + last).getJSONObject("data");
        return new String[]{data.getString("deviceId"), data.getString("token"), last, data.getJSONObject("userinfo").getString("userid")};
    }

    private static void chat(String[] from, String to, String message) throws Exception {
        // The message is a JSON string in the form field "data", addressed to a user by userid.
        call(from, "postChat", "data", new JSONObject().put("message", message).put("id", to).put("type", "userid").toString());
    }

    private static JSONObject details(String type, String id) throws Exception {
        return call(mine(), "getTypeDetails", "id", id, "type", type).getJSONObject("data");
    }

    private static JSONObject call(String[] session, String method, String... params) throws Exception {
        // Only parameter values are encoded; the session's device id and token go in as they are.
        StringBuilder body = new StringBuilder("deviceId=" + session[0] + "&token=" + session[1]);
        // params alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
        // the last key.
        for (int i = 0; i < params.length; i += 2) body.append('&').append(params[i]).append('=').append(Uri.encode(params[i + 1]));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v9/" + method).openConnection();
        // Asking for output turns the connection into a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            // The "\A" delimiter makes next() return the whole reply; an empty reply throws
            // NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static File download(String path) throws Exception {
        // The file takes the last segment of the path as its name in the cache dir, and
        // REPLACE_EXISTING overwrites a copy from an earlier run.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), new File(path).getName());
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
