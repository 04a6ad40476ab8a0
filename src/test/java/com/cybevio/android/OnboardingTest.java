/*
 * Drives each onboarding journey end to end under Robolectric: a test starts the app with
 * startApp, clicks and types into real views, then follows the chain of screens by launching each
 * intent that nextStarted returns. Replies come from the test server held in the inherited server
 * field, whose per-user records the tests read back to check what the app posted. Network answers
 * arrive asynchronously, so every check that depends on them is handed to waitFor as a condition
 * with a label naming what is awaited. The private helpers repeat the sign-up and place-search
 * steps several tests share, gather topic chips and walk fragments for list rows.
 */
package com.cybevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cybevio.android.activity.ApplyReferralCodeActivity;
import com.cybevio.android.activity.CropImageViewActivity;
import com.cybevio.android.activity.CybevioHomeScreen;
import com.cybevio.android.activity.ForgotPasswordActivity;
import com.cybevio.android.activity.LocationActivity;
import com.cybevio.android.activity.RegistrationActivity;
import com.cybevio.android.activity.SelectTopicActivity;
import com.cybevio.android.activity.SetupActivity;
import com.cybevio.android.activity.SlideShowActivity;
import com.cybevio.android.activity.UserMetaInformationActivity;
import com.cybevio.android.datatypes.LocationType;
import com.cybevio.android.datatypes.Topic;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DataBaseHelper;
import com.cybevio.android.widgets.CollectionPicker;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The onboarding jobs, each from the app's start against the backend replacement. */
public class OnboardingTest extends AppTestBase {

    /**
     * Runs after every test and resets the static accounts that googleSignIn and facebookSignIn
     * assign, so a later test never signs in with an account left behind.
     */
    @After
    public void signOutOfStandIns() {
        GoogleSignInApi.account = null;
        LoginManager.account = null;
    }

    @Test
    public void newDeviceGoesFromSplashToSetup() {
        // With no saved session the app lands on SetupActivity.
        SetupActivity setup = (SetupActivity) startApp();
        List<View> strip = new ArrayList<>();
        // collectChips recurses through nested groups, so chips at any depth of the sliding strip
        // are found.
        collectChips((ViewGroup) setup.findViewById(R.id.sliding_topics), strip);
        // Guards the loop below, which would pass with nothing checked if the strip were empty.
        assertFalse(strip.isEmpty());
        for (View chip : strip) assertNameShows(chip);
        assertEquals("SKIP over the dark picture", Color.WHITE, ((TextView) setup.findViewById(R.id.tv_skip)).getCurrentTextColor());
    }

    /** E-mail sign-in on a small phone, then the whole set-up of a new profile: profile, location, slides, topics, home. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emailSignInWalksSetUpToHome() {
        SetupActivity setup = (SetupActivity) startApp();
        setup.findViewById(R.id.tv_get_started).performClick();
        // The first click on get-started only reveals the e-mail form; the forgot-password link
        // turning visible shows the slide is done before the field is measured.
        waitFor("the slide", () -> setup.findViewById(R.id.tv_forgot_password).getVisibility() == View.VISIBLE);
        Rect email = new Rect();
        // getGlobalVisibleRect returns false when the view is wholly hidden, and comparing the
        // visible height with the full height also catches a field cut short on the 360 by 640 dp
        // screen.
        assertTrue("the e-mail field shows whole", setup.findViewById(R.id.et_email).getGlobalVisibleRect(email)
                && email.height() == setup.findViewById(R.id.et_email).getHeight());
        type(setup, R.id.et_email, "meera@example.com");
        type(setup, R.id.et_password, "wrong-password");
        setup.findViewById(R.id.tv_get_started).performClick();
        // Read right after the click: the wrong password is not refused on the device, and only
        // the server's later reply yields the awaited message.
        assertNull("refused before the server answered", ShadowToast.getTextOfLatestToast());
        waitFor("the server's message", () -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        type(setup, R.id.et_password, "meera123");
        setup.findViewById(R.id.tv_get_started).performClick();

        UserMetaInformationActivity meta = launch(nextStarted());
        assertReads(meta.findViewById(R.id.tv_female));
        type(meta, R.id.et_funfact, "Sketches every cafe she visits");
        meta.findViewById(R.id.btn_save).performClick();

        LocationActivity location = launch(nextStarted());
        // The title is found as the second child of the back arrow's parent, so a change in that
        // layout's child order breaks this lookup.
        assertEquals("the title over the dark picture", Color.WHITE, ((TextView) ((ViewGroup) location.findViewById(R.id.iv_left).getParent()).getChildAt(1)).getCurrentTextColor());
        // Passing the user id makes search also wait until that user's server record holds the
        // place.
        search(location, "Koramangala", "u3");
        ((SeekBar) location.findViewById(R.id.radiusSeekbar)).setProgress(25);
        location.findViewById(R.id.btNext).performClick();

        // The slide show starts the topic screen by itself; its intent is the next one taken.
        assertTrue(launch(nextStarted()) instanceof SlideShowActivity);
        SelectTopicActivity topics = launch(nextStarted());
        List<View> chips = chips(topics);
        // Only nine of the ten required chips are picked, so the first Next press below is refused
        // with the toast; the tenth is picked afterwards.
        for (int i = 0; i < 9; i++) chips.get(i).performClick();
        // Chip 0 is selected and chip 9 is not yet, so both states are checked for an opaque name.
        assertNameShows(chips.get(0));
        assertNameShows(chips.get(9));
        CollectionPicker picker = topics.findViewById(R.id.topic_collection);
        assertReads(picker.getHeaderView(0));
        // The child right after the first header is checked as well as the header itself.
        assertReads(picker.getChildAt(picker.indexOfChild(picker.getHeaderView(0)) + 1));
        topics.findViewById(R.id.iv_next).performClick();
        assertEquals("Please select 10 or more topics to proceed", ShadowToast.getTextOfLatestToast());
        chips.get(9).performClick();
        topics.findViewById(R.id.iv_next).performClick();

        CybevioHomeScreen home = launch(nextStarted());
        String meera = server.record("users", "u3");
        // The record is matched as text, so the radius must be stored as the JSON string "25", the
        // same value as the seekbar progress.
        assertTrue(meera, meera.contains("Sketches") && meera.contains("\"lastradius\":\"25\""));
        assertHomeTabsFilled(home);
        signIn("meera@example.com", "meera123");
        // After signing in again, the user info must hold exactly the ten topics chosen above.
        assertEquals("the topics the server keeps", 10, AppUtils.getUserInfo().getTopics().size());
    }

    /** The stand-in's Google account gets a session and, being new, the profile set-up. */
    @Test
    public void googleSignIn() {
        // Set before startApp so the Google button finds this account when clicked.
        GoogleSignInApi.account = new GoogleSignInAccount("Kiran Das", "kiran.google@example.com", "google-id-token");
        SetupActivity setup = (SetupActivity) startApp();
        setup.findViewById(R.id.gplus_sign_in_button).performClick();
        // The sign-in intent is answered with RESULT_OK through receiveResult, after which
        // SetupActivity moves on to the profile step.
        shadowOf(setup).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent());
        assertTrue(launch(nextStarted()) instanceof UserMetaInformationActivity);
        // The record is looked up by the user id the app saved and must carry the account's
        // e-mail.
        assertTrue(server.record("users", AppUtils.getUserId()).contains("kiran.google@example.com"));
    }

    /** A Facebook account without an e-mail goes to sign-up; one with an e-mail gets a session. */
    @Test
    public void facebookSignIn() throws Exception {
        // The account JSON has an id and a name but no email key, which sends the flow to
        // RegistrationActivity.
        LoginManager.account = new JSONObject().put("id", "fb501").put("name", "Farah Khan");
        ((SetupActivity) startApp()).findViewById(R.id.fb_login_button).performClick();
        assertTrue(launch(nextStarted()) instanceof RegistrationActivity);

        // The same JSONObject is changed in place to add an email, and the app is started afresh
        // before the second click.
        LoginManager.account.put("email", "farah.fb@example.com");
        ((SetupActivity) startApp()).findViewById(R.id.fb_login_button).performClick();
        assertTrue(launch(nextStarted()) instanceof UserMetaInformationActivity);
        assertTrue(server.record("users", AppUtils.getUserId()).contains("farah.fb@example.com"));
    }

    /** A guest skips the profile, sets up, and is asked to sign in when it loves an event. */
    @Test
    public void guestIsAskedToSignInForARestrictedAction() {
        SetupActivity setup = (SetupActivity) startApp();
        // SKIP opens a dialog; its positive button confirms going on as a guest.
        setup.findViewById(R.id.tv_skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        LocationActivity location = launch(nextStarted());
        assertTrue(AppUtils.isGuestUser());
        // A null user id skips the record check, since the test does not look up a server record
        // for the guest.
        search(location, "Koramangala", null);
        location.findViewById(R.id.btNext).performClick();
        // The launched slide show is not kept; only the topic screen it starts is used.
        launch(nextStarted());
        SelectTopicActivity topics = launch(nextStarted());
        List<View> chips = chips(topics);
        // Ten chips meet the minimum at once, so one Next press goes straight to home.
        for (int i = 0; i < 10; i++) chips.get(i).performClick();
        topics.findViewById(R.id.iv_next).performClick();
        CybevioHomeScreen home = launch(nextStarted());

        // Waits for the first love button in the events tab's rows.
        View love = firstOnEventsTab(home, R.id.ll_love);
        love.performClick();
        SetupActivity signIn = launch(nextStarted());
        // Loving an event as a guest starts SetupActivity with signin_request set instead of
        // carrying out the action.
        assertTrue(signIn.getIntent().getBooleanExtra("signin_request", false));
        signIn.findViewById(R.id.tv_get_started).performClick();
        type(signIn, R.id.et_email, "asha@example.com");
        type(signIn, R.id.et_password, "asha123");
        signIn.findViewById(R.id.tv_get_started).performClick();
        // A successful sign-in in this mode finishes SetupActivity rather than starting a new
        // screen, so finishing is what is awaited.
        waitFor("the signed-in user", () -> signIn.isFinishing());
        // The guest flag must be cleared and the session must belong to the account used, u1.
        assertTrue(!AppUtils.isGuestUser() && "u1".equals(AppUtils.getUserId()));
    }

    /** "No account? Sign up"; an e-mail already taken is refused with the server's message. */
    @Test
    public void signUp() {
        SetupActivity setup = (SetupActivity) startApp();
        setup.findViewById(R.id.tv_get_started).performClick();
        setup.findViewById(R.id.tv_donot_have_account).performClick();
        RegistrationActivity registration = launch(nextStarted());
        type(registration, R.id.et_registration_name, "Asha Again");
        type(registration, R.id.et_registration_email, "asha@example.com");
        type(registration, R.id.et_registration_password, "secret1");
        registration.findViewById(R.id.tv_registration_submit).performClick();
        // The e-mail is already taken, so the server's refusal is shown and no screen is started.
        waitFor("the server's message", () -> "An account with this e-mail already exists".equals(ShadowToast.getTextOfLatestToast()));

        // Only the e-mail is changed; the name and password typed before are kept.
        type(registration, R.id.et_registration_email, "nisha.new@example.com");
        registration.findViewById(R.id.tv_registration_submit).performClick();
        assertTrue(launch(nextStarted()) instanceof UserMetaInformationActivity);
        String nisha = server.record("users", AppUtils.getUserId());
        // firstname holds only the first word of the full name typed.
        assertTrue(nisha, nisha.contains("nisha.new@example.com") && nisha.contains("\"firstname\":\"Asha\""));
    }

    /** The server's answer is shown; an unknown e-mail keeps the screen open. */
    @Test
    public void forgotPassword() {
        SetupActivity setup = (SetupActivity) startApp();
        setup.findViewById(R.id.tv_get_started).performClick();
        setup.findViewById(R.id.tv_forgot_password).performClick();
        ForgotPasswordActivity forgot = launch(nextStarted());
        type(forgot, R.id.et_forgot_password_email, "nobody@example.com");
        forgot.findViewById(R.id.tv_forgot_password_submit).performClick();
        waitFor("the server's message", () -> "No account found for this e-mail".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address keeps the screen open so the e-mail can be corrected.
        assertTrue(!forgot.isFinishing());

        type(forgot, R.id.et_forgot_password_email, "rahul@example.com");
        forgot.findViewById(R.id.tv_forgot_password_submit).performClick();
        // A known address finishes the screen once the server answers.
        waitFor("the reset sent", forgot::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("reset your password"));
        // The server marks that user's record with resetrequested.
        assertTrue(server.record("users", "u2").contains("resetrequested"));
    }

    /** A device that kept a session from the app's older version signs in on its own at the splash. */
    @Test
    public void returningDeviceSignsInAtTheSplash() {
        signIn("asha@example.com", "asha123");
        Context app = RuntimeEnvironment.getApplication();
        String device = AppUtils.getDeviceId(), token = AppUtils.getToken();
        // Clearing the default shared preferences removes the session the splash reads from there.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        DataBaseHelper db = new DataBaseHelper(app);
        // Device id and token are written as name/value rows into the tokens table of the app's
        // database, the only place the session is left.
        for (String[] row : new String[][]{{"deviceId", device}, {"token", token}}) {
            ContentValues values = new ContentValues();
            values.put("name", row[0]);
            values.put("value", row[1]);
            db.getWritableDatabase().insert("tokens", null, values);
        }
        // Closed here so the app opens the database on its own.
        db.close();

        // The splash must find those rows, restore the session and go straight to home as u1.
        assertTrue(startApp() instanceof CybevioHomeScreen);
        assertEquals("u1", AppUtils.getUserId());
    }

    /** A photo from the gallery is cropped square, uploaded and posted as the profile picture. */
    @Test
    public void profilePhotoIsCroppedUploadedAndPosted() throws Exception {
        // Granted before the gallery pick so the photo can be read and stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserMetaInformationActivity meta = signUp("Tara Iyer", "tara.photo@example.com");
        String id = AppUtils.getUserId();
        File photo = File.createTempFile("gallery", ".png");
        // A 300 by 200 image is not square, so a square upload shows the crop took effect.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);

        meta.findViewById(R.id.iv_user_image).performClick();
        // The gallery pick is answered with the file's URI; the profile screen then starts the
        // crop screen.
        shadowOf(meta).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop intent is kept so the profile screen can be answered with the crop activity's
        // own result code and intent.
        Intent cropping = nextStarted();
        CropImageViewActivity crop = launch(cropping);
        crop.findViewById(R.id.tv_crop_image_done).performClick();
        shadowOf(meta).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Upload and posting run asynchronously, so the image key is awaited in the record.
        waitFor("the picture posted", () -> server.record("users", id).contains("\"image\""));

        // The first http URL with a /files/ path in the record is taken as the uploaded picture,
        // downloaded and must be square.
        Matcher url = Pattern.compile("(http://[^\"]*/files/[^\"]*)").matcher(server.record("users", id));
        assertTrue(url.find());
        BufferedImage uploaded = ImageIO.read(new URL(url.group(1)));
        assertEquals(uploaded.getHeight(), uploaded.getWidth());
        // Skipping the rest of the profile goes on to the location step.
        meta.findViewById(R.id.tv_skip).performClick();
        assertTrue(launch(nextStarted()) instanceof LocationActivity);
    }

    /** Home location from the device, the radius, then by search and back from the history. */
    @Test
    public void homeLocationFromDeviceSearchAndHistory() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A fresh GPS fix, with location and the provider enabled and permission granted, is what
        // the screen turns into the address awaited below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9790);
        fix.setLongitude(77.6400);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The profile step is skipped right after sign-up, so the next intent opens the location
        // step.
        signUp("Vikram Sen", "vikram.location@example.com").findViewById(R.id.tv_skip).performClick();
        String id = AppUtils.getUserId();
        // Built through a controller rather than launch, so this activity can be torn down later.
        ActivityController<LocationActivity> setup = Robolectric.buildActivity(LocationActivity.class, nextStarted()).setup();
        LocationActivity location = setup.get();
        waitFor("the device's address", () -> ((TextView) location.findViewById(R.id.tvUserDeviceLocation)).getText().toString().contains("Indiranagar"));
        location.findViewById(R.id.btn_device_location).performClick();
        // Waits both for the server record and for the location_active preference set to "1".
        waitFor("the device location saved and checked", () -> server.record("users", id).contains("Indiranagar")
                && "1".equals(AppUtils.getValue("location_active", app)));
        ((SeekBar) location.findViewById(R.id.radiusSeekbar)).setProgress(30);
        location.findViewById(R.id.btNext).performClick();
        ActivityController<SlideShowActivity> slides = Robolectric.buildActivity(SlideShowActivity.class, nextStarted()).setup();
        // The saved radius is asserted as "36" for progress 30 on this default screen.
        assertTrue(server.record("users", id).contains("\"lastradius\":\"36\""));
        // back on the closing card: topic selection does not open once the show is gone
        waitFor("the closing card", () -> ((TextView) slides.get().findViewById(R.id.tv_slide_show_text)).getText().toString().startsWith("Now tell us"));
        // Back is pressed on the closing card and the show is destroyed before it would move on.
        slides.get().onBackPressed();
        slides.pause().stop().destroy();
        // Idling the main looper for five seconds runs any delayed work, so a late start of the
        // topic screen would surface in the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first location screen is torn down before the change screen is launched.
        setup.pause().stop().destroy();

        // Later, "Change location" from the home screen: a search, then the earlier place from the history.
        LocationActivity change = launch(new Intent(app, LocationActivity.class).putExtra("setup", false));
        // Searching a second place makes the history hold two entries.
        search(change, "Koramangala", id);
        // Reopening the search panel shows the history list.
        change.findViewById(R.id.tv_selected_location).performClick();
        ListView history = (ListView) change.findViewById(R.id.lv_history);
        // Two entries are awaited: the device's place and the searched one.
        waitFor("the history shown", () -> history.getChildCount() == 2);
        // The entry is found by its address and clicked at the same index, so the place chosen
        // does not depend on the list's order.
        for (int i = 0; i < history.getAdapter().getCount(); i++)
            if (((LocationType) history.getAdapter().getItem(i)).getAddr().contains("Indiranagar"))
                history.performItemClick(history.getChildAt(i), i, i);
        // Choosing the history entry posts that place back to the server.
        waitFor("the location from the history saved", () -> server.record("users", id).contains("Indiranagar"));
    }

    /** A referral code from the home menu; the server refuses the user's own code, then applies another. */
    @Test
    public void applyReferralCode() {
        signIn("rahul@example.com", "rahul123");
        CybevioHomeScreen home = (CybevioHomeScreen) startApp();
        // Clicks the menu item through the shadow, without opening the options menu.
        shadowOf(home).clickMenuItem(R.id.menu_apply_referral_code);
        ApplyReferralCodeActivity referral = launch(nextStarted());
        type(referral, R.id.et_referral_code, "RAHUL20");
        referral.findViewById(R.id.tv_next).performClick();
        // The user's own code is refused and the screen stays open.
        waitFor("the server's message", () -> "You cannot use your own referral code".equals(ShadowToast.getTextOfLatestToast()));

        type(referral, R.id.et_referral_code, "MEERA30");
        referral.findViewById(R.id.tv_next).performClick();
        waitFor("the code applied", referral::isFinishing);
        // The applied code links the user u2 to u3 as referrer.
        assertTrue(server.record("users", "u2").contains("\"referredby\":\"u3\""));
    }

    // ---------------------------------------------------------------- helpers

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A new account through the sign-up screen; returns the profile set-up it lands on. */
    private static UserMetaInformationActivity signUp(String name, String email) {
        // Starts from the app's launch, so no session may be saved beforehand.
        SetupActivity setup = (SetupActivity) startApp();
        setup.findViewById(R.id.tv_get_started).performClick();
        setup.findViewById(R.id.tv_donot_have_account).performClick();
        RegistrationActivity registration = launch(nextStarted());
        type(registration, R.id.et_registration_name, name);
        type(registration, R.id.et_registration_email, email);
        // Every account made this way gets the same password.
        type(registration, R.id.et_registration_password, "secret1");
        registration.findViewById(R.id.tv_registration_submit).performClick();
        // The next started intent after a successful sign-up is the profile step.
        return launch(nextStarted());
    }

    /** Opens the search panel, searches a place and waits until the server has it (userid null: no check). */
    private static void search(LocationActivity location, String place, String userid) {
        // Tapping the selected-location label opens the search panel.
        location.findViewById(R.id.tv_selected_location).performClick();
        EditText field = (EditText) location.findViewById(R.id.act_location);
        field.setText(place);
        // onEditorAction with IME_ACTION_SEARCH sends the search key as the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The label must show the place, and for a non-null user id the server record must hold it
        // too.
        waitFor("the location saved", () -> ((TextView) location.findViewById(R.id.tv_selected_location)).getText().toString().contains(place)
                && (userid == null || server.record("users", userid).contains(place)));
    }

    /** The topic chips of the topic screen, once loaded, in the order shown. */
    private static List<View> chips(SelectTopicActivity topics) {
        List<View> chips = new ArrayList<>();
        // The list is cleared on each attempt so repeated checks never pile up duplicates; at
        // least ten are needed because callers use chips 0 to 9.
        waitFor("the topics", () -> {
            chips.clear();
            collectChips((ViewGroup) topics.findViewById(R.id.topic_collection), chips);
            return chips.size() >= 10;
        });
        return chips;
    }

    /** A chip's name is drawn in an opaque colour, so it can be read. */
    private static void assertNameShows(View chip) {
        // 0xff is full opacity, so any transparency in the name's colour fails.
        assertEquals(0xff, Color.alpha(((TextView) chip.findViewById(R.id.item_name)).getCurrentTextColor()));
    }

    private static void collectChips(ViewGroup group, List<View> chips) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A view tagged with a Topic counts as a chip and its children are not searched.
            if (child.getTag() instanceof Topic) chips.add(child);
            else if (child instanceof ViewGroup) collectChips((ViewGroup) child, chips);
        }
    }

    /** Each of the five home tabs shows rows from the server. */
    private static void assertHomeTabsFilled(CybevioHomeScreen home) {
        // Exactly five fragments must have a view with data rows; fewer, or more, keeps the wait
        // going.
        waitFor("the five tabs filled", () -> {
            int filled = 0;
            for (Fragment tab : home.getSupportFragmentManager().getFragments())
                if (tab.getView() != null && hasRows(tab.getView())) filled++;
            return filled == 5;
        });
    }

    /** Whether a list under the view shows a data row (not only a header or footer). */
    private static boolean hasRows(View view) {
        // A RecyclerView with no adapter yet is skipped, though its children are still searched
        // below.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            // Only positions whose item view type is 2 count as data rows; other types are
            // ignored.
            for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == 2) return true;
        }
        // Recurses into every child, so a list at any depth under the view is found.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasRows(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    /** The first view with the id in the events tab, once its rows are laid out. */
    private static View firstOnEventsTab(CybevioHomeScreen home, int id) {
        // The first fragment in the manager is taken as the events tab.
        View events = home.getSupportFragmentManager().getFragments().get(0).getView();
        // A one-element array lets the lambda store the view it finds.
        View[] found = new View[1];
        // The lookup is repeated until a row carrying the id has been laid out.
        waitFor("the events tab's rows", () -> (found[0] = events.findViewById(id)) != null);
        return found[0];
    }
}
