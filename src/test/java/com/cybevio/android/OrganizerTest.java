/*
 * Robolectric tests that drive the organizer's event screens end to end: each test signs in, opens
 * screens by clicking views or menu items, hands each child screen's result back to its parent,
 * and then checks toasts, dialogs, view text and the records that server.record returns. The
 * helpers chain the screens: open launches the activity from the next started intent and stores
 * that intent in the static started map, and returnTo later looks it up to deliver the child's
 * result code and intent. The view helpers walk view trees depth first, lay out a RecyclerView so
 * its rows exist, and read private fields by reflection.
 */
package com.cybevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cybevio.android.activity.CybevioHomeScreen;
import com.cybevio.android.activity.NewCreateEventActivity;
import com.cybevio.android.activity.ScheduleActivity;
import com.cybevio.android.activity.SeatMapActivity;
import com.cybevio.android.datatypes.GetObjectDetailResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Creating and editing an event, and the payout bank details. */
public class OrganizerTest extends AppTestBase {

    /** The intent each screen opened by open() was started with, for returnTo(). */
    private static final Map<Activity, Intent> started = new HashMap<>();

    /**
     * Runs the whole create flow: image, description, topic, venue, one slot with an unpriced
     * ticket, the public switch and the seat map. It then finds the event in the feed and checks
     * the stored record field by field.
     */
    @Test
    public void createsAnEventFromTheHomeScreen() throws Exception {
        signIn("asha@example.com", "asha123");
        CybevioHomeScreen home = (CybevioHomeScreen) startApp();
        shadowOf(home).clickMenuItem(R.id.menu_create_event);
        // Under Robolectric a menu click only records the started intent, so launch(nextStarted())
        // is what actually builds the create screen.
        NewCreateEventActivity create = launch(nextStarted());
        ImageView icon = create.findViewById(R.id.iv_place_holder);
        // Layout check: the first child of the add-image row must start at least halfway down the
        // sum of the icon view's height and its drawable's own height. For example, a view height
        // of 100 and a drawable height of 60 need a top of 80 or more.
        assertTrue("ADD IMAGES below the gallery icon", ((ViewGroup) create.findViewById(R.id.ll_add_image_view)).getChildAt(0).getTop()
                >= (icon.getHeight() + icon.getDrawable().getIntrinsicHeight()) / 2);
        ((EditText) create.findViewById(R.id.et_event_title)).setText("Rooftop Jazz Night");

        // one image, uploaded to the replacement's upload URL
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // open taps the row and launches the image screen, remembering its intent so returnTo can
        // hand its result back.
        Activity images = open(create.findViewById(R.id.ll_add_image_view));
        waitFor("the slots", () -> images.findViewById(R.id.addPhoto) != null);
        images.findViewById(R.id.addPhoto).performClick();
        // A few bytes are written so that the picked URI names a real, non-empty file for the
        // upload to read.
        File photo = File.createTempFile("poster", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // nextStarted() is the picker intent the addPhoto click started; answering it with
        // RESULT_OK and the file URI stands for the user choosing that file.
        shadowOf(images).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The remove button becoming visible is the test's signal that the upload has finished.
        waitFor("the upload", () -> images.findViewById(R.id.remove_image).getVisibility() == View.VISIBLE);
        images.findViewById(R.id.tv_image_upload_done).performClick();
        returnTo(create, images);

        // describe keeps pressing Done until the link check passes, so this link must point at a
        // page the server answers.
        describe(create, "Standards under the stars.", server.baseUrl() + "/pages/upload");

        // a topic, picked from all categories
        Activity topics = open(create.findViewById(R.id.ll_add_topics_view));
        // The categories load after the tap, so the test waits for the Music label before it looks
        // for its tile.
        topics.findViewById(R.id.tv_pick_from_all_categories).performClick();
        View all = topics.findViewById(R.id.content);
        waitFor("the categories", () -> withText(all, "Music") != null);
        ((View) withText(all, "Music").getParent()).findViewById(R.id.iv_category_image).performClick();
        withText(all, "Jazz").performClick();
        // Done on the topics screen finishes it with the chosen topic as its result.
        shadowOf(topics).clickMenuItem(R.id.action_done);
        returnTo(create, topics);

        // the venue, found through the replacement's geocoding
        Activity venue = open(create.findViewById(R.id.ll_add_venue_view));
        ((EditText) venue.findViewById(R.id.et_get_location_venue)).setText("Skyline Terrace");
        ((EditText) venue.findViewById(R.id.et_get_location_search)).setText("Indiranagar");
        // The search tap starts the address lookup, and the address text stays empty until that
        // lookup answers.
        venue.findViewById(R.id.tv_get_location_search).performClick();
        waitFor("the address", () -> ((TextView) venue.findViewById(R.id.tv_get_location_address)).length() > 0);
        venue.findViewById(R.id.tv_get_location_done).performClick();
        returnTo(create, venue);

        // day is kept so that the expected start time can be rebuilt from it after the event is
        // stored.
        Calendar day = tomorrow();
        Activity schedule = open(create.findViewById(R.id.ll_add_schedule_and_tickets_view));
        // Slot 0 runs from 19:00 to 22:00 tomorrow, and its start becomes the key that the stored
        // ticket map uses.
        slot(schedule, 0, day, 19, 22);
        ticket(schedule, 0, "General", "40", "");
        shadowOf(schedule).clickMenuItem(R.id.action_done);
        returnTo(create, schedule);
        ((CompoundButton) create.findViewById(R.id.sw_ispublicevent)).setChecked(true);

        // with tickets the screen offers a seating plan, drawn on the replacement's page
        shadowOf(create).clickMenuItem(R.id.action_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No tap here: the dialog's positive button already started the seat map screen, so only
        // its pending intent is launched.
        Activity seats = open(null);
        // started.get(seats) is the intent that open stored, which carries the seat page URL as an
        // extra.
        assertEquals(server.baseUrl() + "/pages/seatmap", started.get(seats).getStringExtra(SeatMapActivity.SEAT_URL));
        // Fetches the object registered on the WebView under the name "Android", so the test can
        // call it the way the page's script would.
        Object page = shadowOf((WebView) seats.findViewById(R.id.webview)).getJavascriptInterface("Android");
        // Reflection is used because the interface's type is not known to the test; setAccessible
        // lets the call go through even when that class is not public.
        Method done = page.getClass().getMethod("getSelectedSeatmap", String.class);
        done.setAccessible(true);
        // the page's error, told from the page's own thread, shows on the screen
        Thread script = new Thread(() -> { try { done.invoke(page, "{\"error\":\"Mark at least one seat\"}"); } catch (Exception e) { } });
        script.start();
        // join makes sure the call has returned before the test waits for the dialog it should
        // raise.
        script.join();
        // Passes only once the latest dialog has a message view whose text is the page's error
        // text.
        waitFor("the page's error", () -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Mark at least one seat".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
        // A status of ok, with seats listed per ticket type, is the answer that lets the seat map
        // screen finish with a result.
        done.invoke(page, "{\"status\":\"ok\",\"data\":{\"General\":[\"A1\",\"A2\"]}}");
        returnTo(create, seats);
        // The create screen finishing is the sign that the post succeeded; the toast is then
        // checked.
        waitFor("the event posted", create::isFinishing);
        assertEquals("Your event is posted", ShadowToast.getTextOfLatestToast());

        // back home, the feed reloads and shows it
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // The feed is the first RecyclerView found depth first under the home window.
        RecyclerView feed = first(home.getWindow().getDecorView(), RecyclerView.class);
        waitFor("the new event in the feed", () -> inList(feed, "Rooftop Jazz Night") != null);
        tap(inList(feed, "Rooftop Jazz Night"));
        // Tapping the card starts the detail screen with an object_info JSON extra, and its euid
        // names the stored record to read back.
        String euid = new JSONObject(nextStarted().getStringExtra("object_info")).getString("euid");
        JSONObject stored = new JSONObject(server.record("events", euid));
        // The expected start is tomorrow at 19:00:00 in whole seconds. Milliseconds are not reset,
        // but dividing by 1000 drops them, so 1700000000123 ms becomes "1700000000".
        day.set(Calendar.HOUR_OF_DAY, 19);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        String start = "" + day.getTimeInMillis() / 1000;
        assertEquals(start, stored.getJSONArray("schedule").getJSONObject(0).getString("start_time"));
        // Tickets are stored in a map keyed by that same start-time string.
        assertEquals("General", stored.getJSONObject("tickets").getJSONArray(start).getJSONObject(0).getString("type"));
        assertEquals("[\"A1\",\"A2\"]", stored.getJSONObject("seatmap").getJSONArray("General").toString());
        // The Jazz topic picked above is stored as tp2.
        assertEquals("[\"tp2\"]", stored.getJSONArray("topics").toString());
        assertEquals(server.baseUrl() + "/pages/upload", stored.getString("externalurl"));
        assertEquals("Skyline Terrace", stored.getJSONObject("venue").getString("venue_name"));
        // The public switch was turned on, so private must be 0.
        assertEquals(0, stored.getInt("private"));
        // The cover image must come from the upload, so its URL lies under the server's /files/
        // path.
        assertTrue(stored.getJSONObject("cover").getString("smallimage").startsWith(server.baseUrl() + "/files/"));
    }

    /**
     * Opens an existing event from the feed, edits its description through the detail screen's
     * menu, and checks that fields the edit did not touch keep their stored values.
     */
    @Test
    public void editsOwnEventFromItsDetail() throws Exception {
        signIn("asha@example.com", "asha123");
        CybevioHomeScreen home = (CybevioHomeScreen) startApp();
        RecyclerView feed = first(home.getWindow().getDecorView(), RecyclerView.class);
        waitFor("the feed", () -> inList(feed, "Cubbon Park Run") != null);
        tap(inList(feed, "Cubbon Park Run"));
        Activity detail = launch(nextStarted());
        detail.findViewById(R.id.iv_more_option).performClick();
        // The popup menu is not part of the view tree, so it is read from the screen's private
        // field.
        PopupMenu more = (PopupMenu) field(detail, "mMoreOptionMenu");
        assertEquals("Edit Event", more.getMenu().getItem(0).getTitle());
        // performIdentifierAction runs the first item's action as if it were tapped, which starts
        // the edit screen.
        more.getMenu().performIdentifierAction(more.getMenu().getItem(0).getItemId(), 0);
        NewCreateEventActivity edit = launch(nextStarted());
        assertEquals("Cubbon Park Run", ((TextView) edit.findViewById(R.id.et_event_title)).getText().toString());

        // The new text is appended to the current description, so the expected value is the old
        // text plus the suffix.
        String description = ((TextView) edit.findViewById(R.id.tv_desciption_view)).getText() + " Water at the finish.";
        // An empty link is passed, so the description is the only change.
        describe(edit, description, "");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        waitFor("the edit posted", edit::isFinishing);
        assertEquals("Your event is updated", ShadowToast.getTextOfLatestToast());

        // back on the detail, pulled down to refresh
        ((SwipeRefreshLayout.OnRefreshListener) field(detail.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        // The refresh listener is called directly, and the test then waits for the detail to show
        // the edited text.
        waitFor("the edit in the detail", () -> ((TextView) detail.findViewById(R.id.tv_description)).getText().toString().equals(description));
        // Topics and place were never touched in the editor, so they must keep the values the
        // record already held.
        JSONObject stored = new JSONObject(server.record("events", "eu5"));
        assertEquals("[\"tp26\"]", stored.getJSONArray("topics").toString());
        assertEquals("nv2", stored.getString("place"));
    }

    /**
     * Adds a priced ticket, fills in the bank account through the IFSC lookup dialog, and checks
     * that the account is saved to the user record, shown on the event and kept across two later
     * saves.
     */
    @Test
    public void keepsPayoutBankDetailsForPaidTickets() throws Exception {
        signIn("asha@example.com", "asha123");
        CybevioHomeScreen home = (CybevioHomeScreen) startApp();
        shadowOf(home).clickMenuItem(R.id.menu_create_event);
        NewCreateEventActivity create = launch(nextStarted());
        // The bank row stays hidden until some ticket has a price.
        assertEquals(View.GONE, create.findViewById(R.id.ll_add_bank_view).getVisibility());
        Activity schedule = open(create.findViewById(R.id.ll_add_schedule_and_tickets_view));
        slot(schedule, 0, tomorrow(), 18, 20);
        // A price of 900 is what makes the ticket paid and the bank row appear.
        ticket(schedule, 0, "VIP", "10", "900");
        shadowOf(schedule).clickMenuItem(R.id.action_done);
        returnTo(create, schedule);

        // a paid ticket asks for the bank account
        Activity bank = open(create.findViewById(R.id.ll_add_bank_view));
        AutoCompleteTextView bankName = bank.findViewById(R.id.act_bank_name);
        // The bank-name suggestions load on their own, so the test waits until the adapter holds
        // at least one name.
        waitFor("the bank names", () -> bankName.getAdapter().getCount() > 0);
        ((EditText) bank.findViewById(R.id.et_account_holder_name)).setText("Asha Rao");
        ((EditText) bank.findViewById(R.id.et_account_number)).setText("50100098765432");
        // The search opens a dialog whose first EditText takes the IFSC code; its positive button
        // starts the lookup.
        bank.findViewById(R.id.tv_search_bank).performClick();
        AlertDialog ifsc = (AlertDialog) ShadowDialog.getLatestDialog();
        first(ifsc.getWindow().getDecorView(), EditText.class).setText("HDFC0000123");
        ifsc.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView branch = bank.findViewById(R.id.et_ifsc_code);
        // After the lookup, the IFSC field shows the code, bank and branch on three lines.
        waitFor("the branch", () -> branch.getText().toString().equals("HDFC0000123\nHDFC Bank\nKoramangala, Bengaluru"));
        // The lookup also fills in the bank name.
        assertEquals("HDFC Bank", bankName.getText().toString());
        shadowOf(bank).clickMenuItem(R.id.action_done);
        waitFor("the details saved", bank::isFinishing);
        // The saved account lands in user record u1; with the account type left alone it is stored
        // as savings.
        JSONObject asha = new JSONObject(server.record("users", "u1"));
        assertEquals("50100098765432", asha.getString("accountno"));
        assertEquals("savings", asha.getString("accounttype"));

        // back on the event, and kept for the next time
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(create);
        // Once resumed, the create screen sums up the saved account as bank, number and holder on
        // three lines.
        assertEquals("HDFC Bank\n50100098765432\nAsha Rao", ((TextView) create.findViewById(R.id.tv_bank_details_view)).getText().toString());
        // With details saved, the row to tap is bank_details_view rather than the add row.
        Activity again = open(create.findViewById(R.id.bank_details_view));
        assertEquals("50100098765432", ((TextView) again.findViewById(R.id.et_account_number)).getText().toString());
        assertEquals("HDFC0000123\nHDFC Bank\nKoramangala, Bengaluru", ((TextView) again.findViewById(R.id.et_ifsc_code)).getText().toString());

        // a current account stays current when the details are saved again untouched
        ((ViewGroup) again.findViewById(R.id.rg_account_type)).getChildAt(1).performClick();
        // Child 1 of the account type group was clicked before saving, and the record below shows
        // it is stored as current.
        shadowOf(again).clickMenuItem(R.id.action_done);
        waitFor("the account type saved", again::isFinishing);
        // The third screen is saved without any change, so current can only remain if the screen
        // loads the saved type instead of resetting it.
        Activity third = open(create.findViewById(R.id.bank_details_view));
        shadowOf(third).clickMenuItem(R.id.action_done);
        waitFor("the details saved again", third::isFinishing);
        assertEquals("current", new JSONObject(server.record("users", "u1")).getString("accounttype"));
    }

    /** Submitting stops at the first missing field, with the code's own message. */
    @Test
    public void refusesWhatIsMissing() throws Exception {
        // The title is checked first: with it empty, Done sets an error on the field instead of
        // showing a toast.
        signIn("asha@example.com", "asha123");
        NewCreateEventActivity create = launch(new Intent(RuntimeEnvironment.getApplication(), NewCreateEventActivity.class));
        EditText title = create.findViewById(R.id.et_event_title);
        shadowOf(create).clickMenuItem(R.id.action_done);
        assertEquals("Please write title", title.getError().toString());
        title.setText("Untitled");
        shadowOf(create).clickMenuItem(R.id.action_done);
        // With a title, the next refusal is the missing venue.
        assertEquals("Please add venue information", ShadowToast.getTextOfLatestToast());

        // a link that answers nothing is refused
        Activity describe = open(create.findViewById(R.id.ll_add_desciption_view));
        ((EditText) describe.findViewById(R.id.add_description)).setText("Something");
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the link gets no answer.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ((EditText) describe.findViewById(R.id.add_url)).setText("http://localhost:" + closed + "/");
        // The link check does not finish at once, so Done is pressed again on each pass until the
        // refusal toast appears.
        waitFor("the link check", () -> {
            shadowOf(describe).clickMenuItem(R.id.done);
            return "Invalid event URL".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(describe.isFinishing());

        // paid tickets need the organizer's bank account first
        ObjectType[] event = new ObjectType[1];
        // Fetches event eu1 straight through ServiceTask, the way the app's screens load one; any
        // error fails the test.
        HashMap<String, String> map = AppUtils.getApiRequestMap();
        map.put("type", "euid");
        map.put("id", "eu1");
        new ServiceTask("getTypeDetails", map, GetObjectDetailResult.class, ServiceTask.ServiceReqeustType.POST, 0,
                new ServiceTask.ServiceResultListener() {
                    // A one-element array lets the anonymous listener hand the result out to the
                    // test body.
                    public void result(Object resultObj, int requestCode) { event[0] = ((GetObjectDetailResult) resultObj).getData(); }
                    public void error(String error, int requestCode) { throw new AssertionError(error); }
                }).execute();
        waitFor("eu1", () -> event[0] != null);
        // Opening the edit screen for eu1 and pressing Done must be refused with the bank-details
        // toast, and the screen must stay open.
        NewCreateEventActivity edit = launch(NewCreateEventActivity.createIntent(create, event[0]));
        shadowOf(edit).clickMenuItem(R.id.action_done);
        assertEquals("We need your bank details to process tickets for paid events", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    /** The draft keeps the form as the screen shows it, and a new event starts from it. */
    @Test
    public void keepsTheDraftAndRestoresIt() {
        // Fills the form, saves it as a draft, and checks that a new create screen started with
        // the same intent shows the saved values.
        signIn("asha@example.com", "asha123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewCreateEventActivity.class);
        NewCreateEventActivity create = launch(intent);
        ((EditText) create.findViewById(R.id.et_event_title)).setText("Poetry by the Lake");
        describe(create, "Open mic, bring a poem.", server.baseUrl());
        Activity schedule = open(create.findViewById(R.id.ll_add_schedule_and_tickets_view));
        slot(schedule, 0, tomorrow(), 17, 19);
        ticket(schedule, 0, "Reader", "12", "");
        shadowOf(schedule).clickMenuItem(R.id.action_done);
        returnTo(create, schedule);
        ((CompoundButton) create.findViewById(R.id.sw_isfree_event)).setChecked(true);
        // The draft action saves the form and closes the screen.
        shadowOf(create).clickMenuItem(R.id.action_draft);
        assertTrue(create.isFinishing());

        NewCreateEventActivity again = launch(intent);
        assertEquals("Poetry by the Lake", ((TextView) again.findViewById(R.id.et_event_title)).getText().toString());
        assertEquals("Open mic, bring a poem.", ((TextView) again.findViewById(R.id.tv_desciption_view)).getText().toString());
        assertEquals(server.baseUrl(), ((TextView) again.findViewById(R.id.tv_website_url_view)).getText().toString());
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_isfree_event)).isChecked());
        // The public switch was never turned on, so the restored form must leave it off.
        assertFalse(((CompoundButton) again.findViewById(R.id.sw_ispublicevent)).isChecked());
        // The schedule summary ends with a count of tickets and shows: one slot with one ticket
        // type.
        assertTrue(((TextView) again.findViewById(R.id.tv_schedule_and_tickets_view)).getText().toString().endsWith("( 1 Ticket in 1 Show )"));
    }

    /** A slot must start in the future, end after it starts and not share its start; all slots or none have tickets. */
    @Test
    public void scheduleRefusesBadSlots() {
        // Drives the schedule editor alone: past times, a clashing slot and slots without tickets
        // are refused; a cancelled discard keeps the slots; and an inactive location hides
        // ticketing.
        signIn("asha@example.com", "asha123");
        // Starting from an empty list still shows one slot row, which slot 0 fills.
        Intent intent = ScheduleActivity.createIntent(RuntimeEnvironment.getApplication(), new ArrayList<>());
        ScheduleActivity schedule = launch(intent);
        ViewGroup slots = schedule.findViewById(R.id.ticket_type_container);
        Calendar today = Calendar.getInstance(), day = tomorrow();
        // Today from 00:00 to 01:00 lies in the past, so it is refused with the toast.
        slot(schedule, 0, today, 0, 1);
        assertEquals("Invalid schedule start & end time", ShadowToast.getTextOfLatestToast());
        // A row is added only once slot 0 has a valid start and end: still 1 row after the new
        // start, then 2 after the end.
        pick(slots.getChildAt(0).findViewById(R.id.tv_start_time), day, 20);
        assertEquals(1, slots.getChildCount());
        pick(slots.getChildAt(0).findViewById(R.id.tv_end_time), day, 22);
        assertEquals(2, slots.getChildCount());

        // a second slot at the same time is refused
        ((CompoundButton) schedule.findViewById(R.id.sw_isrepeatevent)).setChecked(true);
        schedule.findViewById(R.id.ll_add_new_slot).performClick();
        // The toast is reset so that the next check sees only toasts from slot 1.
        ShadowToast.reset();
        // Slot 1 starts at 20:00 like slot 0, so it is refused as overlapping.
        slot(schedule, 1, day, 20, 23);
        assertEquals("Schedule is overlapping", ShadowToast.getTextOfLatestToast());
        // Moving its start to 21:00 is accepted, and one more empty row appears.
        pick(slots.getChildAt(1).findViewById(R.id.tv_start_time), day, 21);
        assertEquals(3, slots.getChildCount());

        // Only slot 1 has a ticket, so Done refuses and the screen stays open.
        ticket(schedule, 1, "General", "30", "");
        shadowOf(schedule).clickMenuItem(R.id.action_done);
        assertEquals("Please add tickets for all the slots", ShadowToast.getTextOfLatestToast());
        assertFalse(schedule.isFinishing());
        ticket(schedule, 0, "General", "30", "");
        // backing out, then dismissing the discard question without CANCEL, keeps every slot
        schedule.onBackPressed();
        // cancel dismisses the question without pressing a button; idling the main looper runs
        // whatever the dismissal posted before Done.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(schedule).clickMenuItem(R.id.action_done);
        // Two schedule entries come back, although three rows are shown.
        assertEquals(2, ((ArrayList<?>) shadowOf(schedule).getResultIntent().getSerializableExtra(ScheduleActivity.SCHEDULE_LIST)).size());

        // where the location allows no ticketing, slots offer no tickets
        AppUtils.saveValue("location_active", "0", RuntimeEnvironment.getApplication());
        // The saved location_active value is set before launch, so the new screen reads "0" when
        // it starts.
        ScheduleActivity inactive = launch(ScheduleActivity.createIntent(RuntimeEnvironment.getApplication(), new ArrayList<>()));
        slot(inactive, 0, day, 20, 22);
        View first = ((ViewGroup) inactive.findViewById(R.id.ticket_type_container)).getChildAt(0);
        // The ticket controls of the first slot are hidden.
        assertEquals(View.GONE, first.findViewById(R.id.add_or_remove_ticket_view).getVisibility());
    }

    // ---------------------------------------------------------------- screens

    /** Taps a view (or nothing) and starts the screen that the tap opens. */
    private static <T extends Activity> T open(View tap) {
        // A null tap means the screen was already started some other way, such as a dialog button.
        if (tap != null) tap.performClick();
        Intent intent = nextStarted();
        T screen = launch(intent);
        // The intent is stored under the screen so that returnTo can answer the request the parent
        // made.
        started.put(screen, intent);
        return screen;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // The child must already have called finish, which it does when its Done is accepted.
        assertTrue(child.isFinishing());
        // receiveResult matches the reply to the intent the parent started, so a child not opened
        // through open finds no intent here.
        shadowOf(parent).receiveResult(started.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Writes the description and link; the link is checked before Done takes them. */
    private static void describe(Activity create, String description, String link) {
        View add = create.findViewById(R.id.ll_add_desciption_view);
        // The add row is shown only while there is no description; after that, the filled
        // description view is tapped instead, as on the edit screen.
        Activity describe = open(add.getVisibility() == View.VISIBLE ? add : create.findViewById(R.id.description_view));
        ((EditText) describe.findViewById(R.id.add_description)).setText(description);
        ((EditText) describe.findViewById(R.id.add_url)).setText(link);
        // Done is pressed on each pass until the screen finishes, since the link check answers
        // later; a link that never passes makes waitFor fail.
        waitFor("the link check", () -> {
            shadowOf(describe).clickMenuItem(R.id.done);
            return describe.isFinishing();
        });
        returnTo(create, describe);
    }

    /** Sets slot n's start and end on the given day, through the date and time pickers. */
    private static void slot(Activity schedule, int n, Calendar day, int from, int to) {
        // Slot n is the nth child of the container, so that row must already exist.
        View slot = ((ViewGroup) schedule.findViewById(R.id.ticket_type_container)).getChildAt(n);
        pick(slot.findViewById(R.id.tv_start_time), day, from);
        pick(slot.findViewById(R.id.tv_end_time), day, to);
    }

    /**
     * Picks a date and then a time, at minute 0, through the two dialogs that a time field opens
     * one after the other.
     */
    private static void pick(View time, Calendar day, int hour) {
        time.performClick();
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are counted from zero, and DatePickerDialog uses the same count, so the
        // value is passed through unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is confirmed, so the test waits for it again.
        waitFor("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(hour, 0);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Adds a ticket type to slot n through the ticket editor. */
    private static void ticket(Activity schedule, int n, String type, String quantity, String price) {
        View slot = ((ViewGroup) schedule.findViewById(R.id.ticket_type_container)).getChildAt(n);
        // The slot's add-ticket view opens the ticket editor, and save finishes it with the new
        // ticket as its result.
        Activity editor = open(slot.findViewById(R.id.tv_add_ticket));
        ((EditText) editor.findViewById(R.id.et_add_ticket_type)).setText(type);
        ((EditText) editor.findViewById(R.id.et_add_ticket_quantity)).setText(quantity);
        ((EditText) editor.findViewById(R.id.et_add_ticket_price)).setText(price);
        editor.findViewById(R.id.tv_add_ticket_save).performClick();
        returnTo(schedule, editor);
    }

    /**
     * Keeps the current time of day, and callers set the hour through the pickers; adding a day on
     * a month's last day moves on into the next month.
     */
    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    // ---------------------------------------------------------------- views

    /** The first view under root showing exactly this text. */
    private static TextView withText(View root, String text) {
        // Exact, whole-text match; a view is checked before its children, so the outermost match
        // wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        // Returns null when no view under root shows the text.
        return null;
    }

    /** The first view of this class under root, depth first. */
    private static <T extends View> T first(View root, Class<T> kind) {
        // The root itself counts, so a root of the wanted class is returned at once.
        if (kind.isInstance(root)) return kind.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), kind);
                if (found != null) return found;
            }
        return null;
    }

    /** Scrolls a list item by item until one shows this text. */
    private static TextView inList(RecyclerView list, String text) {
        // A RecyclerView binds only the rows that fit on screen, so each position is scrolled to
        // and the list is laid out at 480 by 800 before it is searched.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            TextView found = withText(list, text);
            // Stops at the first position where a bound row shows the text; after itemCount tries
            // it gives null.
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the feed card that holds this view. */
    private static void tap(View v) {
        while (v.getId() != R.id.feed_item_view) v = (View) v.getParent();
        // The click listener sits on the card, which is the nearest parent with the feed_item_view
        // id.
        v.performClick();
    }

    /** A field the screen keeps to itself (a popup menu, a refresh listener). */
    private static Object field(Object o, String name) throws Exception {
        // Walks from the object's own class up through its superclasses, so a field declared in a
        // subclass wins over one of the same name above it; a name found nowhere ends in a
        // NullPointerException once the walk passes Object.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    // setAccessible is needed to read a private field.
                    f.setAccessible(true);
                    return f.get(o);
                }
    }
}
