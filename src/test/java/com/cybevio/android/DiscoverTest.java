/*
 * Drives the home screen and the screens it opens, under Robolectric, against the seeded backend.
 * A typical test signs in, starts the app from its launcher and selects a home tab and then a
 * sub-tab. It finds a row by a text it shows, taps it and checks the intent the app starts,
 * sometimes launching that intent to check the next screen. Server state is read or changed
 * through api(), which calls the backend directly with the app's own request parameters. Every
 * wait goes through waitFor, so the background requests and the main looper both get to run.
 */
package com.cybevio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevio.android.activity.ArtistsListActivity;
import com.cybevio.android.activity.CustomPlacesDetailActivity;
import com.cybevio.android.activity.CustomTopicDetailActivity;
import com.cybevio.android.activity.CybevioEventDetailActivity;
import com.cybevio.android.activity.CybevioHomeScreen;
import com.cybevio.android.activity.CustomWebBrowser;
import com.cybevio.android.activity.CybevioUserDetailActivity;
import com.cybevio.android.activity.EventDetailsActivity;
import com.cybevio.android.activity.EventListActivity;
import com.cybevio.android.activity.PermissionActivity;
import com.cybevio.android.activity.PlacesListActivity;
import com.cybevio.android.activity.StaticAlertActivity;
import com.cybevio.android.activity.TopicListActivity;
import com.cybevio.android.activity.WalletActivity;
import com.cybevio.android.adapter.RecyclerViewHeaderFooterAdapter;
import com.cybevio.android.datatypes.ChatType;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** The home tabs, the filtered lists, loving and sharing an event. A tall screen shows whole pages. */
@Config(qualifiers = "h8000dp")
public class DiscoverTest extends AppTestBase {

    @Test
    public void eventsTabPagesEachCategoryToItsEndThenOffersTopicsToFollow() throws Exception {
        View events = tab(home(), 0);
        assertEquals("ALL TODAY WEEKEND FREE FOLLOWING", titles(events.findViewById(R.id.pager)));
        RecyclerView all = list(events, 0);
        // The first page holds 10 events plus one trailing item, the footer that holds the
        // recommended-topics view at position 10.
        assertEquals(10 + 1, all.getAdapter().getItemCount());
        View reco = all.getLayoutManager().findViewByPosition(10).findViewById(R.id.recommended_topics);
        // Each round drags the list up by 300 pixels and waits for either a longer list or the
        // recommendations. The n < 5 check fails the test if that takes more than five rounds.
        for (int n = 0; reco.getVisibility() != View.VISIBLE; n++) {
            int count = all.getAdapter().getItemCount();
            assertTrue(n < 5);
            drag(all, 400, 100);
            waitFor("the next page", () -> all.getAdapter().getItemCount() > count || reco.getVisibility() == View.VISIBLE);
        }
        // More than the first 11 items means at least one later page was appended before the end
        // was reached.
        assertTrue(all.getAdapter().getItemCount() > 11);
        assertNotNull(row(all, "Writers' Circle"));

        // A drag after the last page must leave the load-more view hidden, so it is not shown once
        // the end has been reached.
        drag(all, 400, 100);
        assertEquals(View.GONE, ((View) reco.getParent()).findViewById(R.id.ll_load_more_view).getVisibility());

        ViewGroup topics = reco.findViewById(R.id.topics_container);
        waitFor("the suggested topics", () -> topics.getChildCount() > 0);
        // Each suggested topic view carries its topic id as its tag, which the server checks
        // below.
        String topic = (String) topics.getChildAt(0).getTag();
        topics.getChildAt(0).findViewById(R.id.btn_follow).performClick();
        waitFor("the follow", () -> json("getTypeDetails", "type=tpid&id=" + topic).getJSONObject("data").getInt("following") == 1);
        // Calling toggleFollowEntity directly flips the follow back on the server.
        api("toggleFollowEntity", "type=tpid&id=" + topic);

        int views = count(row(all, "Friday Jazz Night"), R.id.tv_event_share_count);
        api("getTypeDetails", "type=euid&id=eu1");
        // The test expects the direct getTypeDetails call for eu1 to raise the number in
        // tv_event_share_count by one once the list is pulled to refresh.
        pull(all);
        waitFor("the refreshed page", () -> count(row(all, "Friday Jazz Night"), R.id.tv_event_share_count) == views + 1);

        // Sub-tab 3 is FREE in the title order checked above, and its list leaves out the paid
        // event.
        RecyclerView free = list(events, 3);
        assertNotNull(row(free, "Startup Pitch Mixer"));
        assertNull(row(free, "Friday Jazz Night"));
    }

    @Test
    public void placesTabOpensThePlaceTapped() {
        RecyclerView places = list(tab(home(), 1), 0);
        Intent detail = tap(row(places, "The Jazz Loft"));
        assertEquals(CustomPlacesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The place extra is the tapped place as JSON, so its id nv1 shows up in the string.
        assertTrue(detail.getStringExtra("place").contains("\"id\":\"nv1\""));
    }

    @Test
    public void topicsTabOpensTheTopicTapped() {
        RecyclerView topics = list(tab(home(), 2), 0);
        Intent detail = tap(row(topics, "Jazz"));
        assertEquals(CustomTopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("topic_info").contains("\"id\":\"tp2\""));
    }

    @Test
    public void artistsTabOpensTheEventsOfTheArtistTapped() {
        // Tab 3 is the artists tab; a tap opens an EventListActivity rather than a detail screen,
        // and that list is filtered to the artist's events.
        RecyclerView artists = list(tab(home(), 3), 0);
        Intent events = tap(row(artists, "The Blue Notes"));
        assertEquals(EventListActivity.class.getName(), events.getComponent().getClassName());
        RecyclerView list = shown(launch(events).findViewById(R.id.content));
        assertNotNull(row(list, "Friday Jazz Night"));
        assertNull(row(list, "Stand-up Sunday"));
    }

    @Test
    public void socialFeedItemOpensItsScreenThroughItsDataurl() throws Exception {
        signIn("asha@example.com", "asha123");
        // Saving eu9 on the server puts "Asha Rao loved Improv Jam" into the social feed. It is
        // done before startApp, and home() is not used, so the feed's first page already includes
        // that item. The save is toggled back right after the tap.
        api("toggleSave", "euid=eu9");
        RecyclerView feed = shown(tab((CybevioHomeScreen) startApp(), 4));
        Intent detail = tap(row(feed, "Asha Rao loved Improv Jam"));
        api("toggleSave", "euid=eu9");
        assertEquals(CybevioEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("object_info").contains("\"euid\":\"eu9\""));
    }

    @Test
    public void placeEventsListShowsTheEventsOfThePlaceDataurl() {
        RecyclerView places = list(tab(home(), 1), 0);
        Activity place = launch(tap(row(places, "The Jazz Loft")));
        // The place detail's events view opens the list for the place's dataurl, which holds both
        // events at that place and none from elsewhere.
        Intent events = tap(place.findViewById(R.id.events_view));
        assertEquals(EventListActivity.class.getName(), events.getComponent().getClassName());
        RecyclerView list = shown(launch(events).findViewById(R.id.content));
        assertNotNull(row(list, "Friday Jazz Night"));
        assertNotNull(row(list, "Pottery for Beginners"));
        assertNull(row(list, "Stand-up Sunday"));
    }

    @Test
    public void lovingAnEventOnItsCardAndDetailKeepsItsStateAndTheUsersLovedList() throws Exception {
        CybevioHomeScreen home = home();
        RecyclerView all = list(tab(home, 0), 0);
        int loves = count(row(all, "Improv Jam"), R.id.tv_event_love_count);
        row(all, "Improv Jam").findViewById(R.id.ll_love).performClick();
        // The wait treats the love button being enabled again as the end of the request.
        waitFor("the love", () -> row(all, "Improv Jam").findViewById(R.id.ll_love).isEnabled());
        assertEquals(loves + 1, count(row(all, "Improv Jam"), R.id.tv_event_love_count));
        assertEquals(R.drawable.eventdetails_love_pressed, icon(row(all, "Improv Jam"), R.id.iv_love_icon));

        // The profile screen's loved-events list must now include the event loved on the card.
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        Activity profile = launch(nextStarted());
        RecyclerView loved = shown(launch(tap(profile.findViewById(R.id.loved_events_view))).findViewById(R.id.content));
        assertNotNull(row(loved, "Improv Jam"));

        // The detail screen must show the same loved state and count as the card, and unloving
        // there removes the event from u1's list on the server.
        Activity detail = launch(tap(row(all, "Improv Jam")));
        assertEquals(R.drawable.eventdetails_love_pressed, icon(detail.getWindow().getDecorView(), R.id.iv_love_icon));
        assertEquals(loves + 1, count(detail.getWindow().getDecorView(), R.id.tv_event_love_count));
        detail.findViewById(R.id.love_view).performClick();
        waitFor("the unlove", () -> detail.findViewById(R.id.love_view).isEnabled());
        assertEquals(R.drawable.eventdetails_love, icon(detail.getWindow().getDecorView(), R.id.iv_love_icon));
        assertFalse(api("getFollowingList", "type=euid&userid=u1").contains("Improv Jam"));
    }

    @Test
    public void sharingAnEventSavesItsFlyerThenOffersTheShareIntent() throws Exception {
        RecyclerView all = list(tab(home(), 0), 0);
        // Without the storage permission, the first share tap opens PermissionActivity instead of
        // sharing.
        Intent ask = tap(row(all, "Friday Jazz Night").findViewById(R.id.ll_share));
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, sharing saves the flyer and offers a chooser around an
        // ACTION_SEND. The text starts with the event title and a newline, and the image is served
        // through the app's FileProvider authority; the decode check proves the stream is a
        // readable image.
        Intent chooser = tap(row(all, "Friday Jazz Night").findViewById(R.id.ll_share));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Friday Jazz Night\n"));
        Uri flyer = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/*", send.getType());
        assertEquals("com.cybevio.android.provider", flyer.getAuthority());
        assertNotNull(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(flyer)));

        Activity detail = launch(tap(row(all, "Friday Jazz Night")));
        send = tap(detail.findViewById(R.id.share_view)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
    }

    @Test
    public void eachDataurlTypeNamesItsScreen() throws Exception {
        signIn("asha@example.com", "asha123");
        // Each dataurl is answered by the server and then mapped to a screen. chat() builds the
        // data locally for shapes that are not asked from the server, and the razorpay and payu
        // types give no intent at all.
        assertEquals(CybevioUserDetailActivity.class.getName(), screen(dataurl("userid=u2")));
        assertEquals(CybevioEventDetailActivity.class.getName(), screen(dataurl("euid=eu1")));
        assertEquals(EventDetailsActivity.class.getName(), screen(chat("{\"datatype\":\"euiddetails\",\"datainfo\":{\"euid\":\"eu1\",\"newformat\":0}}")));
        assertEquals(CustomPlacesDetailActivity.class.getName(), screen(dataurl("nvid=nv1")));
        assertEquals(CustomTopicDetailActivity.class.getName(), screen(dataurl("tpid=tp2")));
        assertEquals(CustomTopicDetailActivity.class.getName(), screen(chat("{\"datatype\":\"etagsdetails\",\"datainfo\":{\"id\":\"tp2\"}}")));
        assertEquals(CustomWebBrowser.class.getName(), screen(dataurl("lmid=lm1")));
        assertEquals(WalletActivity.class.getName(), screen(dataurl("datatype=walletdetails")));
        assertEquals(StaticAlertActivity.class.getName(), screen(dataurl("datatype=static&content=Booked")));
        assertEquals(CustomWebBrowser.class.getName(), screen(dataurl("datatype=browser&url=https://www.appserver.example/help&title=Help")));
        assertNull(AppUtils.createDataurlIntent(chat("{\"datatype\":\"razorpay\"}"), RuntimeEnvironment.getApplication()));
        assertNull(AppUtils.createDataurlIntent(chat("{\"datatype\":\"payu\"}"), RuntimeEnvironment.getApplication()));
    }

    @Test
    public void listDataurlTypesOpenTheListOfTheirDataurl() throws Exception {
        signIn("asha@example.com", "asha123");
        // List datatypes open list screens, and the first page of each must contain a row known to
        // match its filter.
        assertNotNull(row(listOf(dataurl("datatype=euidlist&title=Jazz events&tpid=tp2"), EventListActivity.class), "Friday Jazz Night"));
        assertNotNull(row(listOf(dataurl("datatype=nvidlist&title=Your places&filter=following"), PlacesListActivity.class), "The Jazz Loft"));
        assertNotNull(row(listOf(dataurl("datatype=tpidlist&title=Your topics&filter=following"), TopicListActivity.class), "Jazz"));
        assertNotNull(row(listOf(dataurl("datatype=lmidlist&title=Artists&type=euid&id=eu1"), ArtistsListActivity.class), "The Blue Notes"));
    }

    @Test
    public void headerAndFooterTakeTheEndsAndRowsBindTheirOwnIndex() {
        // Two rows with a header and a footer make 4 positions: header, two rows, footer. They use
        // three distinct view types, and binding positions 0 to 3 calls bindView only with the row
        // indexes 0 and 1.
        List<Integer> bound = new ArrayList<>();
        List<String> rows = new ArrayList<>(Arrays.asList("a", "b"));
        RecyclerViewHeaderFooterAdapter adapter = new RecyclerViewHeaderFooterAdapter() {
            { mDataSet = (ArrayList<String>) rows; }
            protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) { return null; }
            protected void bindView(RecyclerView.ViewHolder holder, int index) { bound.add(index); }
        };
        View header = new View(RuntimeEnvironment.getApplication()), footer = new View(RuntimeEnvironment.getApplication());
        adapter.setHeader(header);
        adapter.setFooter(footer);
        assertEquals(4, adapter.getItemCount());
        int headerType = adapter.getItemViewType(0), rowType = adapter.getItemViewType(1), footerType = adapter.getItemViewType(3);
        assertEquals(rowType, adapter.getItemViewType(2));
        assertEquals(3, new HashSet<>(Arrays.asList(headerType, rowType, footerType)).size());
        assertSame(header, adapter.onCreateViewHolder(null, headerType).itemView);
        assertSame(footer, adapter.onCreateViewHolder(null, footerType).itemView);
        // A null holder is enough here because this bindView ignores it and the header and footer
        // positions bind nothing.
        for (int position = 0; position < 4; position++) adapter.onBindViewHolder(null, position);
        assertEquals(Arrays.asList(0, 1), bound);

        // Without a header the rows shift up by one, so position 0 binds index 0 again.
        adapter.setHeader(null);
        assertEquals(3, adapter.getItemCount());
        assertEquals(rowType, adapter.getItemViewType(0));
        assertEquals(footerType, adapter.getItemViewType(2));
        adapter.onBindViewHolder(null, 0);
        assertEquals(Arrays.asList(0, 1, 0), bound);

        // With no rows left, only the ends remain: the footer alone, or the header followed by the
        // footer.
        rows.clear();
        assertEquals(footerType, adapter.getItemViewType(0));
        adapter.setHeader(header);
        assertEquals(Arrays.asList(headerType, footerType), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1)));
    }

    // ---------------------------------------------------------------- helpers

    private static CybevioHomeScreen home() {
        // The cast assumes the signed-in app settles on the home screen.
        signIn("asha@example.com", "asha123");
        return (CybevioHomeScreen) startApp();
    }

    /** A home tab, tapped, once it has loaded; returns its view. */
    private static View tab(CybevioHomeScreen home, int index) {
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(index).select();
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter()).getItem(index);
        // The wait covers both tabs without a sub-pager and tabs whose sub-pager is still waiting
        // for its adapter.
        waitFor("the tab", () -> tab.getView() != null && (tab.getView().findViewById(R.id.pager) == null
                || ((ViewPager) tab.getView().findViewById(R.id.pager)).getAdapter() != null));
        return tab.getView();
    }

    /** A sub-tab's list, tapped, once its first page shows. */
    private static RecyclerView list(View tab, int index) {
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(index).select();
        Fragment page = ((FragmentPagerAdapter) ((ViewPager) tab.findViewById(R.id.pager)).getAdapter()).getItem(index);
        waitFor("the page", () -> page.getView() != null);
        return shown(page.getView());
    }

    /** The list in a feed view once its first page shows. */
    private static RecyclerView shown(View feed) {
        // The list counts as shown once the spinner is gone and it has more than one item.
        waitFor("the list", () -> feed.findViewById(R.id.my_recycler_view) != null
                && feed.findViewById(R.id.progress_layout).getVisibility() == View.GONE
                && ((RecyclerView) feed.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount() > 1);
        return feed.findViewById(R.id.my_recycler_view);
    }

    /** The row of a list showing a text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only the children currently attached to the list are searched, so a row that is not laid
        // out is reported as null.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static boolean shows(View view, String text) {
        // The match is on the whole text and searches the view tree depth first, so "Jazz" does
        // not match "Friday Jazz Night".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The number a row shows in one of its texts, 0 when blank. */
    private static int count(View row, int id) {
        String text = ((TextView) row.findViewById(id)).getText().toString();
        // A blank text reads as 0 and "12" reads as 12; any other text throws
        // NumberFormatException.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /** The drawable resource an image in a view shows. */
    private static int icon(View view, int id) {
        // Robolectric's shadow records the resource id the drawable was created from, which is
        // compared with R.drawable values.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a view and returns the screen the app starts for it. */
    private static Intent tap(View view) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        view.performClick();
        return nextStarted();
    }

    /** The server's answer for a dataurl, asked as the app asks it. */
    private static ChatType dataurl(String url) throws Exception {
        // The dataurl is encoded into the query and the reply is parsed with the same result type
        // the app uses.
        return GetDataUrlInfoResult.getNewInstance(api("getDataUrlInfo", "dataurl=" + Uri.encode(url))).getData();
    }

    private static ChatType chat(String data) throws Exception {
        // The data is wrapped in a status ok envelope so it goes through the same parser as a
        // server reply.
        return GetDataUrlInfoResult.getNewInstance("{\"status\":\"ok\",\"data\":" + data + "}").getData();
    }

    private static String screen(ChatType data) {
        return AppUtils.createDataurlIntent(data, RuntimeEnvironment.getApplication()).getComponent().getClassName();
    }

    /** The list a dataurl opens, once it shows. */
    private static RecyclerView listOf(ChatType data, Class<?> screen) {
        // The intent must name the expected screen before that screen is launched and its list
        // under R.id.content is awaited.
        Intent intent = AppUtils.createDataurlIntent(data, RuntimeEnvironment.getApplication());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return shown(launch(intent).findViewById(R.id.content));
    }

    private static JSONObject json(String method, String query) throws Exception {
        return new JSONObject(api(method, query));
    }

    /** A backend method called with the signed-in session, as the app calls it; its reply. */
    @SuppressWarnings("unchecked")
    private static String api(String method, String query) throws Exception {
        StringBuilder q = new StringBuilder(query);
        // Each entry of the app's request map, its session parameters, is appended as key=value
        // after the given query.
        for (Map.Entry<String, Object> e : ((Map<String, Object>) AppUtils.getApiRequestMap()).entrySet())
            q.append('&').append(e.getKey()).append('=').append(e.getValue());
        try (Scanner in = new Scanner(new URL(server.baseUrl() + "/api/v9/" + method + "?" + q).openStream(), "UTF-8")) {
            // The \A delimiter makes the Scanner return the whole reply as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    private static String titles(ViewPager tabs) {
        StringBuilder s = new StringBuilder();
        // The page titles are joined by single spaces, for example "ALL TODAY".
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) s.append(i > 0 ? " " : "").append(tabs.getAdapter().getPageTitle(i));
        return s.toString();
    }

    /** Pulls a list down to refresh it; the spinner's animation, which only drawing would end, is ended here. */
    private static void pull(RecyclerView list) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Dragging from 100 to 900 pulls the list down, which starts the refresh.
        drag(swipe, 100, 900);
        assertTrue(swipe.isRefreshing());
        // onAnimationEnd is protected on View, so it is called through reflection on every child
        // of the swipe layout other than the list, which means the spinner.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i) != list) end.invoke(swipe.getChildAt(i));
    }

    /** A finger dragged over a view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        // All events share the down time t. Five MOVE events follow 10 ms apart at equal fifths of
        // the distance, so 400 to 100 passes 340, 280, 220, 160 and 100, and the UP comes at t +
        // 60. The x coordinate stays at 50 throughout.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
