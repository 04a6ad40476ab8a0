/*
 * Shows a seat map page in a WebView for the tickets and schedule handed over by the caller. It
 * also returns the page's selection to the caller as a JSON string. createIntent packs the
 * tickets, schedule and URL as extras, getExtras reads them back, and setUpVariables posts them to
 * the page. The "Add ticket" button clicks the page's #done element, and the page answers through
 * the JavaScript bridge named "Android".
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.Schedule;
import com.cybevio.android.datatypes.TicketType;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.AdvancedWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatMapActivity extends SuperActivity implements AdvancedWebView.Listener{

    /**
     * Extra keys shared by createIntent and getExtras. SEAT_MAP is the result key that holds the
     * returned JSON.
     */
    public static final String SEAT_URL = "seat_url";
    public static final String TICKETS_MAP = "tickets_map";
    public static final String SCHEDULE_ARRAY = "schedule_array";
    public static final String SEAT_MAP = "seat_map";
    private static final String TAG = SeatMapActivity.class.getSimpleName();
    AdvancedWebView mWebView;

    HashMap<String, ArrayList<TicketType>> mTickets;
    ArrayList<Schedule> mSchedule;
    String mSeatUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_seat_map);
    }

    @Override
    void initializeComponents() {
        mWebView = (AdvancedWebView) findViewById(R.id.webview);
    }

    @Override
    void setUpComponents() {
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
        findViewById(R.id.tv_add_ticket).setOnClickListener(this);
        mWebView.setListener(this, this);
        // Scripts in the loaded page reach getSelectedSeatmap as Android.getSelectedSeatmap.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "Android");
    }

    @Override
    void setUpVariables() {
        // Needs getExtras to have filled mTickets, mSchedule and mSeatUrl first, since they go
        // straight into the request map and the URL.
        HashMap dataMap = AppUtils.getApiRequestMap();
        dataMap.put("tickets", mTickets);
        dataMap.put("schedule", mSchedule);
        // The whole map goes as one form field named data: it is converted to JSON by AppUtils,
        // encoded with AppUtils.encode, and posted as the body of the page request.
        String params = "data=" + AppUtils.encode(AppUtils.convertToJson(dataMap));
        Logger.log(TAG, "Params " + params + "\n" + "seat url " + mSeatUrl);
        mWebView.postUrl(mSeatUrl, params.getBytes());
    }

    /**
     * The ticket map and the schedule list travel as Serializable extras, and getExtras casts them
     * back to the same types.
     */
    public static Intent createIntent(Context context, HashMap<String, ArrayList<TicketType>> ticketList, ArrayList<Schedule> schedule, String seatUrl) {
        Intent intent = new Intent(context, SeatMapActivity.class);
        intent.putExtra(SCHEDULE_ARRAY, schedule);
        intent.putExtra(TICKETS_MAP, ticketList);
        intent.putExtra(SEAT_URL, seatUrl);
        return intent;
    }

    @Override
    void getExtras() {
        mSchedule = (ArrayList<Schedule>) getIntent().getSerializableExtra(SCHEDULE_ARRAY);
        mTickets = (HashMap<String, ArrayList<TicketType>>) getIntent().getSerializableExtra(TICKETS_MAP);
        mSeatUrl = getIntent().getStringExtra(SEAT_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                onBackPressed();
                break;
            case R.id.tv_add_ticket:
                handleTicketAction();
                break;
        }
    }

    private void handleTicketAction() {
        // Clicks the page's #done element with jQuery. Any outcome arrives only through
        // getSelectedSeatmap.
        String method = "javascript:$(\"#done\").click();";
        mWebView.loadUrl(method);
    }

    class MyJavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        /** Receives the selected seat map from the web page */
        @JavascriptInterface
        public void getSelectedSeatmap(String hasMap) {
            Logger.log(TAG, "hasmap " + hasMap);
            try {
                JSONObject result = new JSONObject(hasMap);
                if (result.has("status")) {
                    Logger.log(TAG, result.toString(4));
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(SEAT_MAP, hasMap);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else if (result.has("error")) {
                    final String errMessage = result.getString("error");
                    // Bridge methods run on a WebView background thread, so the dialog must be
                    // built and shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog alertDialog = new AlertDialog.Builder(SeatMapActivity.this)
                                    .setMessage(errMessage)
                                    .create();
                            alertDialog.show();
                        }
                    });
                }
            } catch (JSONException e) {
                // Malformed JSON only prints the stack trace, and the screen stays open with
                // nothing shown to the user.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        Logger.log(TAG, "onPageStarted " + url);
    }

    @Override
    public void onPageFinished(String url) {
        Logger.log(TAG, "On page finished " + url);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        Logger.log(TAG, "onPageError " + errorCode + " description " + description );
    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public void onExternalPageRequest(String url) {
        Logger.log(TAG, "onExternalpagerequest " + url);
    }

    @Override
    public void onProgressChanged(int progress) {
        Logger.log(TAG, "onProgressChanged  " + progress);
    }
}
