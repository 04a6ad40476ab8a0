/*
 * Shows a seat selection page in a WebView for one ticket of an object and hands the chosen seats
 * back to the caller. createIntent packs the object as JSON along with the ticket id, quantity and
 * URL; getExtras restores them; setUpVariables posts euid, ticketid and quantity to the page. The
 * "Select ticket" button clicks the page's #done element, and the page answers through the
 * JavaScript bridge named "Android". The caller always receives RESULT_OK and tells a cancel apart
 * by the empty SELECTED_SEATS string.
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
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.AdvancedWebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectSeatActivity extends SuperActivity implements AdvancedWebView.Listener {

    /**
     * Extra keys shared by createIntent and getExtras. SELECTED_SEATS has the same value as
     * SeatMapActivity.SEAT_MAP, so a caller reads both results with the key "seat_map".
     */
    public static final String OBJECT = "object";
    public static final String QUANTITY = "quantity";
    public static final String SEAT_URL = "seat_url";
    public static final String SELECTED_SEATS = "seat_map";
    public static final String TICKET_ID = "tickets_id";
    private static final String TAG = SeatMapActivity.class.getSimpleName();
    AdvancedWebView mWebView;

    ObjectType mObject;
    String mTicketId;
    int mQuantity;
    String mSeatUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_select_seat);
    }

    @Override
    void initializeComponents() {
        mWebView = (AdvancedWebView) findViewById(R.id.webview);
    }

    @Override
    void setUpComponents() {
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
        findViewById(R.id.tv_select_ticket).setOnClickListener(this);
        mWebView.setListener(this, this);
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "Android");
    }

    @Override
    void setUpVariables() {
        // Needs getExtras to have run first, since mObject is dereferenced here.
        HashMap dataMap = AppUtils.getApiRequestMap();
        dataMap.put("euid", mObject.getEuid());
        dataMap.put("ticketid", mTicketId);
        // The quantity is sent as its decimal string, so 2 becomes "2".
        dataMap.put("quantity", mQuantity + "");
        // The form body is built by ServiceTask.getParamsString instead of the single JSON field
        // that SeatMapActivity posts.
        String params = ServiceTask.getParamsString(dataMap);
        Logger.log(TAG, "Params " + params + "\n" + "seat url " + mSeatUrl);
        mWebView.postUrl(mSeatUrl, params.getBytes());
    }

    public static Intent createIntent(Context context, ObjectType object, String ticketId, int quantity, String seatUrl) {
        Intent intent = new Intent(context, SelectSeatActivity.class);
        // The object travels as a JSON string, and getExtras rebuilds it with
        // AppUtils.createFromJson.
        intent.putExtra(OBJECT, AppUtils.convertToJson(object));
        intent.putExtra(TICKET_ID, ticketId);
        intent.putExtra(QUANTITY, quantity);
        intent.putExtra(SEAT_URL, seatUrl);
        return intent;
    }

    @Override
    void getExtras() {
        mObject = (ObjectType) AppUtils.createFromJson(getIntent().getStringExtra(OBJECT), ObjectType.class);
        mTicketId = getIntent().getStringExtra(TICKET_ID);
        // The quantity falls back to 1 when the extra is absent.
        mQuantity = getIntent().getIntExtra(QUANTITY, 1);
        mSeatUrl = getIntent().getStringExtra(SEAT_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackIconAction();
                break;
            case R.id.tv_select_ticket:
                handleSelectTicketAction();
                break;
        }
    }

    private void handleBackIconAction() {
        // Going back still returns RESULT_OK, but with an empty string under SELECTED_SEATS, so
        // the caller can tell it apart from a real selection.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(SELECTED_SEATS, "");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void handleSelectTicketAction() {
        String method = "javascript:$(\"#done\").click();";
        mWebView.loadUrl(method);
    }

    class MyJavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        /** Receives the selected seats from the web page */
        @JavascriptInterface
        public void getSelectedSeatmap(String hasMap) {
            Logger.log(TAG, "hasmap " + hasMap);
            try {
                JSONObject result = new JSONObject(hasMap);
                if (result.has("status")) {
                    Logger.log(TAG, result.toString(4));
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(SELECTED_SEATS, hasMap);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else if (result.has("error")) {
                    final String errMessage = result.getString("error");
                    // Bridge calls arrive on a WebView background thread, so the dialog is shown
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog alertDialog = new AlertDialog.Builder(SelectSeatActivity.this)
                                    .setMessage(errMessage)
                                    .create();
                            alertDialog.show();
                        }
                    });
                }
            } catch (JSONException e) {
                // Unparseable input is only printed, and the page stays open so the user can try
                // again.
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
