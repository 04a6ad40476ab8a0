/*
 * Shows the ticket image for one booking and offers a toolbar action that asks the server to
 * cancel that booking. The booking travels into the screen as a JSON string: createIntent
 * serializes it and getExtras decodes it into mBooking. setUpComponents hands the booking's ticket
 * URL to ImagePreviewFragment, and cancelTicket later sends the same booking's id. During
 * cancellation a non-cancelable progress dialog stays up until one of the ServiceTask callbacks
 * hides it and shows the server's error or message.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.BookingType;
import com.cybevio.android.datatypes.CancelTicketResult;
import com.cybevio.android.fragment.ImagePreviewFragment;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.HashMap;

public class TicketPreviewActivity extends SuperActivity {
    /**
     * Intent extra key used by both createIntent and getExtras, so the two must agree on it for
     * the booking to arrive.
     */
    private static final String BOOKING = "booking";
    BookingType mBooking;
    ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GA_TAG_CATEGORY = "Ticket_preview";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_ticket_preview);
    }

    @Override
    void getExtras() {
        // Decodes the JSON written by createIntent; setUpComponents and cancelTicket both
        // dereference mBooking, so the intent must carry a valid booking.
        mBooking = (BookingType) AppUtils.createFromJson(getIntent().getStringExtra(BOOKING), BookingType.class);
    }

    @Override
    void initializeComponents() {
        initToolBar();
        mDialog = new ProgressDialog(this);
        // The user cannot dismiss the dialog while a cancel request runs; only hideProgressDialog,
        // called from the service callbacks, closes it.
        mDialog.setCancelable(false);
    }

    @Override
    void setUpComponents() {
        // The fragment is added only when the container is empty, so after a recreation such as a
        // rotation the fragment restored by the FragmentManager is kept rather than a second copy
        // being stacked on top.
        if(getSupportFragmentManager().findFragmentById(R.id.content) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content,ImagePreviewFragment.newInstance(mBooking.getMtixurl(),0f)).commit();
        AppUtils.setStatusBarColor(getWindow(), Color.BLACK);
    }

    @Override
    void setUpVariables() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ticket_preview,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.action_cancel_ticket){
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,"cancel_ticket",
                    "cancel_ticket");
            cancelTicket();
        }else if(id == android.R.id.home){
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,"back_button","back_button");
            onBackPressed();
        }
        // Returns true for every item, so the event counts as handled even for ids matched by
        // neither branch.
        return true;
    }

    public static Intent createIntent(Activity mActivity, BookingType mObject){
        Intent intent = new Intent(mActivity,TicketPreviewActivity.class);
        intent.putExtra(BOOKING,AppUtils.convertToJson(mObject));
        return intent;
    }

    public void showProgressDialog(String message){
        mDialog.setMessage(message);
        mDialog.show();
    }

    public void hideProgressDialog(){
        mDialog.dismiss();
    }

    private void cancelTicket(){
        // Starts from the shared API request map and adds only the booking id for the cancelTicket
        // call.
        HashMap<String,Object> requestMap = AppUtils.getApiRequestMap();
        requestMap.put("bookingid",mBooking.getBookingid());
        ServiceTask task = new ServiceTask("cancelTicket",requestMap
                , CancelTicketResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                hideProgressDialog();
                AppUtils.showErrorMessage(error);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                // Both callbacks hide the dialog first, so it closes whatever the outcome.
                hideProgressDialog();
                CancelTicketResult result = (CancelTicketResult) resultObj;
                // A null result shows nothing; a server error takes priority over data; on success
                // the data's msg, if present, is shown through the same error-message helper.
                if(result !=null){
                    if(result.getError() !=null){
                        AppUtils.showErrorMessage(result.getError());
                    }else {
                        if(result.getData() == null){
                            return;
                        }
                        if(result.getData().getMsg() != null){
                            AppUtils.showErrorMessage(result.getData().getMsg());
                        }
                    }
                }
            }
        });
        task.execute();
        // The dialog opens right after the task starts and stays up until a callback dismisses it.
        showProgressDialog("Processing your request");
    }

    private void initToolBar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
