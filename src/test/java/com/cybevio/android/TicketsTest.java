/*
 * Drives booking and paying from an event, my bookings and cancelling, the organizer's bookings
 * and QR door check, the wallet and promoting an event under Robolectric, then checks each outcome
 * in the server's records. Payments go through static gateway fields on the Paytm, PayU and
 * Razorpay classes; the instance fields copy their values when each test object is built and
 * unpaidAgain writes them back after each test, so a lambda a test assigns does not reach the next
 * test. Screens are chained by clicking and launching nextStarted(), lists are searched with
 * row(), which scrolls every shown RecyclerView, and api() posts to the backend as the signed-in
 * app's device and token.
 */
package com.cybevio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevio.android.activity.CybevioEventDetailActivity;
import com.cybevio.android.activity.MerchantActivity;
import com.cybevio.android.activity.PromoteEventActivity;
import com.cybevio.android.activity.QRCodeActivity;
import com.cybevio.android.activity.StaticAlertActivity;
import com.cybevio.android.activity.TicketPreviewActivity;
import com.cybevio.android.activity.WalletActivity;
import com.cybevio.android.datatypes.BookingType;
import com.cybevio.android.datatypes.ChatInfo;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.utils.AppUtils;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.payu.payuui.PayUBaseActivity;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Booking and paying from an event, my bookings, the organizer's bookings and
 * door check, the wallet, promoting an event; then the rules they rest on. The payment stand-ins
 * answer unpaid; a test that needs a paid answer plugs in its own gateway and puts the unpaid one back.
 */
public class TicketsTest extends AppTestBase {

    /**
     * JUnit 4 builds a new test object for each test, so these capture the gateway values in place
     * before that test runs.
     */
    private final PaytmPGService.Gateway paytm = PaytmPGService.gateway;
    private final PayUBaseActivity.Gateway payu = PayUBaseActivity.gateway;
    private final Checkout.Gateway razorpay = Checkout.gateway;

    @After
    public void unpaidAgain() {
        PaytmPGService.gateway = paytm;
        PayUBaseActivity.gateway = payu;
        Checkout.gateway = razorpay;
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void bookingFromEventDetailPaysThroughPaytmAndBooksTheSeatsChosen() throws Exception {
        signIn("asha@example.com", "asha123");
        // The balance before booking, for the comparison at the end.
        double wallet = wallet("u1");
        Activity detail = event(startApp(), "Stand-up Sunday", true);
        ViewGroup days = detail.findViewById(R.id.tickets_toplist);
        // The event has two show days; the first shows the Front ticket and not Balcony until the
        // second day is picked.
        waitFor("the shows", () -> days.getChildCount() == 2 && ticket(detail, "Front") != null);
        assertNull(ticket(detail, "Balcony"));
        // Picking the second day swaps the ticket rows: Front goes and Balcony appears.
        days.getChildAt(1).performClick();
        assertNull(ticket(detail, "Front"));
        View balcony = ticket(detail, "Balcony");
        balcony.performClick();
        // Each tap adds one ticket; two taps read "2  ×  ₹ 400".
        balcony.performClick();
        assertEquals("2  ×  ₹ 400", text(balcony, R.id.tv_ticket_count));

        // The seat button starts the seat page, whose WebView is driven directly below.
        balcony.findViewById(R.id.tv_get_seat).performClick();
        Intent pick = nextStarted();
        Activity seats = launch(pick);
        WebView page = seats.findViewById(R.id.webview);
        // Tapping select runs the page's done button through a javascript: URL.
        seats.findViewById(R.id.tv_select_ticket).performClick();
        assertEquals("javascript:$(\"#done\").click();", shadowOf(page).getLastLoadedUrl());
        // the page's error, told from the page's own thread, shows on the screen
        Thread script = new Thread(() -> js(page, "{\"error\":\"Choose 2 seats\"}"));
        script.start();
        // Joining before the wait means the bridge call has returned before the dialog is looked
        // for.
        script.join();
        waitFor("the page's error", () -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Choose 2 seats".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // Dismissing keeps this dialog from being taken for a later one.
        ShadowDialog.getLatestDialog().dismiss();
        // A successful reply with two seats sets the seat screen's result.
        js(page, "{\"status\":\"ok\",\"data\":[\"C3\",\"C4\"]}");
        // The seat screen's result is handed back to the detail as the system would.
        shadowOf(detail).receiveResult(pick, shadowOf(seats).getResultCode(), shadowOf(seats).getResultIntent());
        assertEquals("Selected Seats: C3, C4", text(balcony, R.id.tv_selected_seats));

        // The amount must be 2 × 400 = 800.00.
        Activity merchant = getTickets(detail, "800.00");
        // The Paytm gateway now answers TXN_SUCCESS with the app's own order id and amount.
        PaytmPGService.gateway = (order, callback) -> callback.onTransactionResponse(paytm("TXN_SUCCESS", ChatInfo.getAmount()));
        merchant.findViewById(R.id.start_transaction).performClick();
        // The transaction starts two intents in order: the event again, then the home launcher.
        Intent restart = nextStarted();
        assertTrue("the launcher, then the event again", nextStarted().hasCategory(Intent.CATEGORY_HOME));
        Activity again = launch(restart);
        assertFalse(again.isFinishing());
        assertEquals("Stand-up Sunday", text(again, R.id.tv_event_title));
        // The relaunched detail goes on to start the ticket screen, whose chat_info extra holds
        // the m-ticket link.
        Intent ticket = nextStarted();
        assertEquals(StaticAlertActivity.class.getName(), ticket.getComponent().getClassName());
        // The booking id is cut from that link and the stored booking must carry the chosen ticket
        // type, 2 tickets and seats C3, C4.
        JsonObject booking = record("bookings", mtix(ticket.getStringExtra("chat_info")));
        assertEquals("tk9", booking.get("ticketid").getAsString());
        assertEquals(2, booking.get("quantity").getAsInt());
        assertEquals("C3, C4", booking.get("seats").getAsString());
        assertEquals("Paytm's 800 went into the wallet and paid the tickets", wallet, wallet("u1"), 0.001);

        row(startApp(), "Friday Jazz Night").performClick();
        // The other event is only created, not resumed, and its Get Tickets view must still be
        // enabled.
        Activity other = Robolectric.buildActivity(CybevioEventDetailActivity.class, nextStarted()).create().get();
        assertTrue("another event's detail starts no booking", other.findViewById(R.id.get_tickets_view).isEnabled());
    }

    @Test
    public void myBookingsShowTheMTicketAndCancellingGivesTheSeatAndMoneyBack() {
        signIn("asha@example.com", "asha123");
        // book() makes the booking through the API with seat B7 riding on a Paytm order.
        String bk = book("eu2", "tk4", 1, "Selected Seats: B7");
        double wallet = wallet("u1");
        // Tickets left before cancelling, to check one comes back.
        int left = left("eu2", "tk4");
        assertTrue(taken("eu2", "tk4").contains("\"B7\""));
        Activity home = startApp();
        shadowOf(home).clickMenuItem(R.id.menu_bookings);
        Activity bookings = launch(nextStarted());
        // The trailing newline keeps the id from matching as the prefix of a longer one, e.g. bk1
        // inside bk12.
        View row = row(bookings, "BOOKING ID    " + bk + "\n");
        assertEquals("Stand-up Sunday", text(row, R.id.tv_user_name));
        assertTrue(text(row, R.id.tv_subtext).contains("SEATS    B7"));
        row.findViewById(R.id.iv_mtix).performClick();
        Intent preview = nextStarted();
        assertEquals(TicketPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the booking, including the m-ticket image path for this id.
        assertTrue(preview.getStringExtra("booking").contains("/mtix/" + bk + ".png"));
        Activity ticket = launch(preview);
        shadowOf(ticket).clickMenuItem(R.id.action_cancel_ticket);
        // The toast reports the refund; the ticket's price is 300.
        waitFor("cancelTicket", () -> ("Your booking is cancelled and ₹300 is back in your wallet").equals(ShadowToast.getTextOfLatestToast()));
        // After cancelling, the server has no booking under this id.
        assertNull(server.record("bookings", bk));
        assertEquals(wallet + 300, wallet("u1"), 0.001);
        assertEquals(left + 1, left("eu2", "tk4"));
        // B7 must leave the seat page's taken list.
        assertFalse(taken("eu2", "tk4").contains("\"B7\""));
    }

    @Test
    public void organizerListsTheEventsBookingsAndChecksATicketInByItsQrCode() {
        signIn("asha@example.com", "asha123");
        // With no seats, book() sends an empty order id.
        String bk = book("eu1", "tk1", 1, null);
        Activity detail = event(startApp(), "Friday Jazz Night", false);
        detail.findViewById(R.id.tv_view_bookings).performClick();
        Activity bookings = launch(nextStarted());
        View row = row(bookings, "BOOKING ID    " + bk + "\n");
        assertEquals("Asha Rao", text(row, R.id.tv_user_name));
        // The camera permission is granted so the scan button starts the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bookings.findViewById(R.id.tv_apply_qrcode).performClick();
        Intent scan = nextStarted();
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());
        Activity qr = launch(scan);
        ((QRCodeReaderView) qr.findViewById(R.id.qrdecoderview)).readCode(record("bookings", bk).get("qrtext").getAsString());
        // The booking row appears only after the check reply arrives.
        waitFor("checkMTix", () -> qr.findViewById(R.id.itemview).getVisibility() == View.VISIBLE);
        assertTrue(text(qr, R.id.tv_subtext).contains("BOOKING ID    " + bk));
        // The check must also mark the booking checked in on the server.
        assertEquals(1, record("bookings", bk).get("checkedin").getAsInt());
    }

    @Test
    public void walletShowsBalanceAndHistoryAndAddsMoneyThroughPayU() {
        signIn("asha@example.com", "asha123");
        double wallet = wallet("u1");
        Activity home = startApp();
        shadowOf(home).clickMenuItem(R.id.menu_wallet);
        Activity screen = launch(nextStarted());
        // money prints whole amounts with no decimals, e.g. 1500.0 gives "1500" and 12.5 gives
        // "12.50".
        waitFor("getWalletBalance", () -> ("₹" + money(wallet)).equals(text(screen, R.id.tv_ammount)));
        // The PayU gateway answers success, echoing the txnId and amount it reads from the payment
        // params by reflection.
        PayUBaseActivity.gateway = params -> "{\"txnid\":\"" + ReflectionHelpers.getField(params, "txnId")
                + "\",\"status\":\"success\",\"amount\":\"" + ReflectionHelpers.getField(params, "amount") + "\"}";
        // The keys are "99.50"; with the period refused, the field holds 9950.
        addMoney(screen, "99.50");
        assertEquals("the keyboard's period is refused: the field takes whole amounts", "9950", text(screen, R.id.et_ammount));
        Intent checkout = nextStarted();
        Activity payU = launch(checkout);
        // PayU's result is handed back to the wallet screen, which then posts the transaction
        // status.
        shadowOf(screen).receiveResult(checkout, shadowOf(payU).getResultCode(), shadowOf(payU).getResultIntent());
        waitFor("the balance after postTransactionStatus", () -> ("₹" + money(wallet + 9950)).equals(text(screen, R.id.tv_ammount)));
        assertEquals(wallet + 9950, wallet("u1"), 0.001);
        // The history must show a row for the added amount.
        waitFor("getWalletActivity", () -> row(screen, "Added ₹9950 to your wallet") != null);
    }

    @Test
    public void promotingAnEventPaysThePlanFromTheWallet() {
        signIn("asha@example.com", "asha123");
        double wallet = wallet("u1");
        Activity detail = event(startApp(), "Cubbon Park Run", false);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_promote_event).getVisibility());
        detail.findViewById(R.id.btn_promote_event).performClick();
        Activity promote = launch(nextStarted());
        assertTrue(promote instanceof PromoteEventActivity);
        row(promote, "Boost for 3 days").performClick();
        promote.findViewById(R.id.tv_promote).performClick();
        Intent promoted = nextStarted();
        assertEquals(CybevioEventDetailActivity.class.getName(), promoted.getComponent().getClassName());
        // The promote screen finishes once it has started the promoted event's detail.
        assertTrue(promote.isFinishing());
        assertEquals(1, record("events", "eu5").get("promoted").getAsInt());
        assertEquals(wallet - 199, wallet("u1"), 0.001);
        // The promoted event's detail shows the promote icon.
        assertEquals(View.VISIBLE, launch(promoted).findViewById(R.id.iv_promote).getVisibility());
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void countStopsAtTheMaximumTheAmountIsCountTimesPriceAndARefusedPaytmBooksNothing() {
        signIn("asha@example.com", "asha123");
        Activity detail = event(startApp(), "Friday Jazz Night", false);
        waitFor("the tickets", () -> ticket(detail, "VIP") != null);
        ticket(detail, "General").performClick();
        View vip = ticket(detail, "VIP");
        // Five taps on VIP stop at the maximum of 4.
        for (int i = 0; i < 5; i++) vip.performClick();
        assertEquals("4  ×  ₹ 1200", text(vip, R.id.tv_ticket_count));
        // General's row reads just its price, and the amount is 4 × 1200 = 4800.00 with General's
        // 500 not added.
        assertEquals("₹ 500", text(ticket(detail, "General"), R.id.tv_ticket_count));
        Activity merchant = getTickets(detail, "4800.00");
        // The count is passed to the payment screen as "4.00".
        assertEquals("4.00", merchant.getIntent().getStringExtra("TICKET_COUNT"));
        // The event's booking total before paying, to show nothing was added.
        int bookings = bookings("eu1");
        merchant.findViewById(R.id.start_transaction).performClick();
        // The default Paytm gateway refuses; the app's toast ends in a space.
        waitFor("the Paytm stand-in", () -> "Payment Transaction Failed ".equals(ShadowToast.getTextOfLatestToast()));
        // A refused payment starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The order stays pending on the server.
        assertEquals("pending", record("orders", ChatInfo.getOrderId()).get("status").getAsString());
        assertEquals(bookings, bookings("eu1"));
    }

    @Test
    public void walletShortOfTheTicketsTopsUpReturnsBooksAndAsksForThePhone() {
        signIn("rahul@example.com", "rahul123");
        Activity detail = event(startApp(), "Bandra Street Food Walk", false);
        waitFor("the tickets", () -> ticket(detail, "Walker") != null);
        ticket(detail, "Walker").performClick();
        Activity merchant = getTickets(detail, "450.00");
        // The Paytm gateway now answers TXN_FAILURE for this order.
        PaytmPGService.gateway = (order, callback) -> callback.onTransactionResponse(paytm("TXN_FAILURE", ChatInfo.getAmount()));
        double wallet = wallet("u2");
        merchant.findViewById(R.id.start_transaction).performClick();
        // A failed payment still starts the event again and then the home launcher.
        Intent restart = nextStarted();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        Activity again = launch(restart);
        // The relaunched detail starts the wallet screen to top up.
        Intent topUp = nextStarted();
        assertEquals(WalletActivity.class.getName(), topUp.getComponent().getClassName());
        Activity screen = launch(topUp);
        // The field is prefilled with the shortfall, e.g. balance 150 gives 450 − 150 = "300".
        assertEquals(money(450 - wallet), text(screen, R.id.et_ammount));
        // The Razorpay gateway now succeeds.
        Checkout.gateway = (key, options, listener) -> listener.onPaymentSuccess("pay_standin");
        screen.findViewById(R.id.tv_pay).performClick();
        waitFor("the top-up", () -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The top-up result is handed back to the event, which books and then asks for a phone
        // number.
        shadowOf(again).receiveResult(topUp, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor("the phone dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A zero balance shows the old balance and the top-up together paid the 450.
        assertEquals(0, wallet("u2"), 0.001);
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.et_country_code)).setText("91");
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText("9812345678");
        // Submitting the phone number lets the ticket screen start.
        phone.findViewById(R.id.tv_submit).performClick();
        Intent ticket = nextStarted();
        try {
            assertEquals(StaticAlertActivity.class.getName(), ticket.getComponent().getClassName());
            assertEquals("9812345678", record("users", "u2").get("phone").getAsString());
        } finally {
            // finally clears the phone on the server even when an assertion above fails.
            api("updateUserMeta", "phone", "");
        }
    }

    @Test
    public void promotionShortOfMoneyTopsUpAfterARefusedPaymentAndRetries() {
        signIn("rahul@example.com", "rahul123");
        Activity detail = event(startApp(), "Bollywood Retro Night", false);
        detail.findViewById(R.id.btn_promote_event).performClick();
        Activity promote = launch(nextStarted());
        row(promote, "Boost for 7 days").performClick();
        double wallet = wallet("u2");
        promote.findViewById(R.id.tv_promote).performClick();
        Intent topUp = nextStarted();
        assertEquals(WalletActivity.class.getName(), topUp.getComponent().getClassName());
        Activity screen = launch(topUp);
        // The plan costs 399, so the field holds 399 minus the balance.
        assertEquals(money(399 - wallet), text(screen, R.id.et_ammount));
        // The first payment uses the default Razorpay gateway, which refuses.
        screen.findViewById(R.id.tv_pay).performClick();
        waitFor("the Razorpay stand-in", () -> "Transaction Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A refused payment keeps the screen open and the wallet unchanged.
        assertEquals(wallet, wallet("u2"), 0.001);
        Checkout.gateway = (key, options, listener) -> listener.onPaymentSuccess("pay_standin");
        screen.findViewById(R.id.tv_pay).performClick();
        waitFor("the top-up", () -> screen.isFinishing());
        // The top-up result goes back to the promote screen, which retries and starts the event's
        // detail.
        shadowOf(promote).receiveResult(topUp, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Intent promoted = nextStarted();
        assertEquals(CybevioEventDetailActivity.class.getName(), promoted.getComponent().getClassName());
        assertEquals(1, record("events", "eu6").get("promoted").getAsInt());
        // The top-up and the old balance together paid the plan, leaving 0.
        assertEquals(0, wallet("u2"), 0.001);
    }

    @Test
    public void aTicketIsAdmittedOnceAndAfterThatNeitherAdmittedNorCancelled() {
        signIn("asha@example.com", "asha123");
        String bk = book("eu1", "tk1", 1, null);
        String code = record("bookings", bk).get("qrtext").getAsString();
        // Only the event id is set; it is all the scanner's intent is built from here.
        ObjectType event = new ObjectType();
        event.setEuid("eu1");
        Activity qr = launch(QRCodeActivity.createIntent(RuntimeEnvironment.getApplication(), event));
        QRCodeReaderView camera = qr.findViewById(R.id.qrdecoderview);
        camera.readCode(code);
        waitFor("the first check", () -> qr.findViewById(R.id.itemview).getVisibility() == View.VISIBLE);
        // Scan-another readies the scanner for the next read.
        qr.findViewById(R.id.tv_scan_another).performClick();
        camera.readCode(code);
        waitFor("the second check", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("This ticket was already used at "));
        // The right booking id with a wrong code must be refused for this event.
        camera.readCode("bookingid=" + bk + "&code=forged");
        waitFor("a forged code", () -> "This is not a valid ticket for Friday Jazz Night".equals(ShadowToast.getTextOfLatestToast()));
        // The preview is opened straight from the stored booking, so the cancel attempt is on the
        // used ticket.
        BookingType booking = (BookingType) AppUtils.createFromJson(record("bookings", bk).toString(), BookingType.class);
        Activity preview = launch(TicketPreviewActivity.createIntent(qr, booking));
        shadowOf(preview).clickMenuItem(R.id.action_cancel_ticket);
        waitFor("cancelTicket", () -> "This ticket has already been used".equals(ShadowToast.getTextOfLatestToast()));
        // A refused cancel leaves the booking on the server.
        assertNotNull(server.record("bookings", bk));
    }

    // ---------------------------------------------------------------- helpers

    /** From the home screen, the event detail of the card with this title, through its Book button or the card. */
    private static Activity event(Activity home, String title, boolean book) {
        // row waits until a card with this title is shown.
        View card = row(home, title);
        (book ? card.findViewById(R.id.tv_book_ticket) : card).performClick();
        return launch(nextStarted());
    }

    /** Scrolls to the tickets as a user does, taps Get Tickets and opens the payment screen it asks for. */
    private static Activity getTickets(Activity detail, String amount) {
        // Scrolling to the tickets layout's top brings Get Tickets on screen as a user would.
        detail.findViewById(R.id.scroll_view).scrollTo(0, detail.findViewById(R.id.get_tickets_layout).getTop());
        detail.findViewById(R.id.get_tickets_view).performClick();
        Intent pay = nextStarted();
        assertEquals(MerchantActivity.class.getName(), pay.getComponent().getClassName());
        // The amount the detail passes on is checked before the payment screen is launched.
        assertEquals(amount, pay.getStringExtra("AMOUNT"));
        return launch(pay);
    }

    /** Types the amount key by key, as on the keyboard, and taps "ADD MONEY". */
    private static void addMoney(Activity wallet, String keys) {
        EditText field = wallet.findViewById(R.id.et_ammount);
        field.setText("");
        for (char key : keys.toCharArray()) {
            // '.' maps to KEYCODE_PERIOD and a digit to KEYCODE_0 plus its value, e.g. '9' gives
            // KEYCODE_9.
            int code = key == '.' ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + key - '0';
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            // Each key is a down then an up event, as the keyboard sends them.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        wallet.findViewById(R.id.tv_pay).performClick();
    }

    /** Paytm's answer for the order in hand. */
    private static Bundle paytm(String status, String amount) {
        Bundle answer = new Bundle();
        answer.putString("STATUS", status);
        // The order id is the app's current one, so the answer matches the order in hand.
        answer.putString("ORDERID", ChatInfo.getOrderId());
        answer.putString("TXNAMOUNT", amount);
        return answer;
    }

    /** Hands the seats to the seat page's Android bridge, as its script does. */
    private static void js(WebView page, String seats) {
        try {
            // The bridge is the object the app added to the page under the name "Android".
            Object bridge = shadowOf(page).getJavascriptInterface("Android");
            Method m = bridge.getClass().getMethod("getSelectedSeatmap", String.class);
            // setAccessible lets the method be called even when the bridge's class is not public.
            m.setAccessible(true);
            m.invoke(bridge, seats);
        } catch (Exception e) {
            // Reflection's checked exceptions become a test failure.
            throw new AssertionError(e);
        }
    }

    /** Books tickets as the signed-in user, the seats riding on a Paytm order as the app sends them; answers the booking id. */
    private static String book(String euid, String ticketid, int count, String seats) {
        // With no seats the order id stays empty.
        String order = "";
        if (seats != null) {
            // Asking for a Paytm payment object with the seats makes the server hold them on an
            // order.
            String wellat = api("getPaymentObject", "amount", "1", "gateway", "paytm", "selectedseats", seats)
                    .getAsJsonObject("datainfo").get("wellatId").getAsString();
            // The order id sent is one less than the reply's wellatId, e.g. 42 gives 41.
            order = "" + (Integer.parseInt(wellat) - 1);
        }
        // The ticket id is itself the key, with the count as its value.
        JsonObject booked = api("bookTickets", "euid", euid, ticketid, "" + count, "ticketbookingid", order);
        return mtix(booked.getAsJsonObject("datainfo").toString());
    }

    /** The booking id in an m-ticket link. */
    private static String mtix(String json) {
        // (?s) lets . cross newlines; the capture is "bk" and digits, and with no match the input
        // comes back unchanged.
        return json.replaceAll("(?s).*/mtix/(bk\\d+)\\.png.*", "$1");
    }

    /** A backend method called with the signed-in app's request keys; answers the reply's data. */
    private static JsonObject api(String method, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder("deviceId=" + AppUtils.getDeviceId() + "&token=" + AppUtils.getToken() + "&platform=android");
            for (int i = 0; i < keyValues.length; i += 2)
                body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8").replace("+", "%20"));
            // The reply's "data" object is returned.
            return JsonParser.parseString(post(server.baseUrl() + "/api/v9/" + method, body.toString())).getAsJsonObject().getAsJsonObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        // The body is written and closed before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The seats the seat page shows as taken for a ticket type. */
    private static String taken(String euid, String ticketid) {
        try {
            // The seat page is fetched as for one ticket; its HTML carries the taken seats.
            String page = post(server.baseUrl() + "/pages/selectseat", "euid=" + euid + "&ticketid=" + ticketid + "&quantity=1");
            // The capture is the bracketed list after taken=; with no match the whole page is
            // returned.
            return page.replaceAll("(?s).*taken=(\\[[^\\]]*\\]).*", "$1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject record(String kind, String id) {
        return JsonParser.parseString(server.record(kind, id)).getAsJsonObject();
    }

    private static double wallet(String userid) {
        return record("users", userid).get("wallet").getAsDouble();
    }

    /** Tickets left of a type. */
    private static int left(String euid, String ticketid) {
        // Tickets are grouped by show; the first entry with this id gives the quantity left, and
        // none fails the test.
        for (java.util.Map.Entry<String, JsonElement> show : record("events", euid).getAsJsonObject("tickets").entrySet())
            for (JsonElement t : show.getValue().getAsJsonArray())
                if (ticketid.equals(t.getAsJsonObject().get("ticketid").getAsString())) return t.getAsJsonObject().get("quantity").getAsInt();
        throw new AssertionError(ticketid);
    }

    /** Bookings of an event, as its organizer's list counts them. */
    private static int bookings(String euid) {
        // The count comes from the organizer's getEventBookings total.
        return api("getEventBookings", "euid", euid).get("totalcount").getAsInt();
    }

    private static String money(double v) {
        // rint equals v only for whole values, which print without a fraction.
        return v == Math.rint(v) ? "" + (long) v : String.format(java.util.Locale.ENGLISH, "%.2f", v);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The event detail's ticket type row of this type, or null. */
    private static View ticket(Activity detail, String type) {
        // Only a shown ticket row whose type text equals the type counts, so rows of the other
        // show day are skipped.
        for (View v : all(detail.getWindow().getDecorView(), new ArrayList<>()))
            if (v.getId() == R.id.ticket && v.isShown() && type.equals(text(v, R.id.tv_ticket_type))) return v;
        return null;
    }

    private static List<View> all(View root, List<View> into) {
        // The root is added before its children, giving the views in tree order.
        into.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), into);
        return into;
    }

    /** The row of a shown list holding this text, scrolled into view; waits for it. */
    private static View row(Activity screen, String text) {
        final View[] found = new View[1];
        // The search repeats until a row holds the text.
        waitFor(text, () -> {
            for (View v : all(screen.getWindow().getDecorView(), new ArrayList<>())) {
                // Only shown RecyclerViews are searched.
                if (!(v instanceof RecyclerView) || !v.isShown()) continue;
                RecyclerView list = (RecyclerView) v;
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    // Each position is scrolled to and the list re-laid at its current size so the
                    // adapter binds that row.
                    list.scrollToPosition(i);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                    for (View t : all(list, new ArrayList<>()))
                        if (t instanceof TextView && ((TextView) t).getText().toString().contains(text)) {
                            while (t.getParent() != list) t = (View) t.getParent();
                            found[0] = t;
                            return true;
                        }
                }
            }
            return false;
        });
        return found[0];
    }
}
