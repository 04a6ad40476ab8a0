/*
 * Shows a titled screen of events inside an EventListFragment, filled either from a data URL or
 * from a user id passed in the intent. Each factory method stores the title and one of those two
 * values, getExtras reads them back, and setUpComponents sets the title, back button, fragment and
 * status-bar color. The fragment is only added when none is present, so a recreated activity keeps
 * the one already in place.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.fragment.EventListFragment;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;

public class EventListActivity extends NotificationCompatActivity {

    private static final String TITLE = "TITLE";

    private static final String DATAURL = "DATAURL";

    private static final String USERID = "userid";

    private String mTitle, mDataUrl;

    private String mUserId;

    /**
     * Requests the events list for a user. No data URL is set, so setUpComponents picks the
     * user-based fragment.
     */
    public static Intent createUserEventListIntent(Context context, String title, String userid) {

        Intent intent = new Intent(context, EventListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(USERID, userid);
        return intent;
    }

    public static Intent createIntent(Context context, String title, String dataurl) {
        Intent intent = new Intent(context, EventListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(DATAURL, dataurl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the layout to the superclass's init.
        super.init(R.layout.activity_events_list);

    }

    @Override
    public void onClick(View v) {
        // Only the back icon registers this listener in this class, so such a click closes the
        // screen.
        finish();
    }

    @Override
    void getExtras() {
        mTitle = getIntent().getStringExtra(TITLE);
        mDataUrl = getIntent().getStringExtra(DATAURL);
        mUserId = getIntent().getStringExtra(USERID);
    }

    @Override
    void initializeComponents() {

    }

    @Override
    void setUpComponents() {

        findViewById(R.id.iv_back_icon).setOnClickListener(EventListActivity.this);

        TextView title = (TextView) findViewById(R.id.tv_title);

        // The title extra must be non-null. Titles of 30 or more characters, such as one of 35,
        // get 14sp text and 10×DPI padding on each side, while shorter titles keep the layout's
        // styling.
        if (mTitle.length() < 30) {
            title.setText(mTitle);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setPadding(10 * DeviceConfiguration.DPI, 10 * DeviceConfiguration.DPI, 10 * DeviceConfiguration.DPI, 10 * DeviceConfiguration.DPI);
            title.setText(mTitle);
        }
        // A non-null data URL takes precedence. Otherwise the user id builds the list, and in both
        // cases the events are keyed by "euid" and use the event page color.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null && mDataUrl != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    EventListFragment.getNewInstance("euid", ContextCompat.getColor(this, R.color.event_page_color), mDataUrl)).commit();
        } else if (getSupportFragmentManager().findFragmentById(R.id.content) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    EventListFragment.getUserEventListNewInstance("euid", ContextCompat.getColor(this, R.color.event_page_color), mUserId)).commit();
        // Colors the status bar to match the list.
        AppUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.event_page_color));
    }

    @Override
    void setUpVariables() {

    }
}
