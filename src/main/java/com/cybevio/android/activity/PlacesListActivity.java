/*
 * Hosts a PlacesListFragment under a title bar and tints the status bar with the places page
 * colour. One intent factory passes a data URL, and the other passes a user id for listing that
 * user's events. The fragment is loaded from the URL when one is present, and otherwise from the
 * user id.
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
import com.cybevio.android.fragment.PlacesListFragment;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;

public class PlacesListActivity extends NotificationCompatActivity {

    private static final String TITLE = "TITLE";
    private static final String DATAURL = "DATAURL";
    private static final String USERID = "userid";
    private String mTitle;
    private String mDataUrl, mUserId;

    /**
     * Sets TITLE and USERID but not DATAURL, so setUpComponents chooses the user event list
     * variant.
     */
    public static Intent createUserEventListIntent(Context context, String title, String userid) {
        Intent intent = new Intent(context, PlacesListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(USERID, userid);
        return intent;

    }


    /**
     * Sets DATAURL, which makes setUpComponents build the fragment from that URL.
     */
    public  static Intent createIntent(Context context, String title, String dataurl) {
        Intent intent = new Intent(context, PlacesListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(DATAURL, dataurl);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_places_list);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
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

        findViewById(R.id.iv_back_icon).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.tv_title);
        // Titles of 30 or more characters are shown at 14sp with padding of 10 ×
        // DeviceConfiguration.DPI on each side. Shorter titles keep the layout's default styling.
        if (mTitle.length() < 30) {
            title.setText(mTitle);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setPadding(10 * DeviceConfiguration.DPI, 10 * DeviceConfiguration.DPI, 10 * DeviceConfiguration.DPI,
                    10 * DeviceConfiguration.DPI);
            title.setText(mTitle);
        }


        // The fragment is added only when the container is empty. After recreation, the fragment
        // manager has already restored the previous fragment, and adding another would stack a
        // duplicate.
        if(getSupportFragmentManager().findFragmentById(R.id.content) == null && mDataUrl!=null) {

            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    PlacesListFragment.getNewInstance("nvid", ContextCompat.getColor(this, R.color.places_page_color), mDataUrl)).commit();

        }else if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {


            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    PlacesListFragment.getUserEventListNewInstance("nvid", ContextCompat.getColor(this, R.color.places_page_color), mUserId)).commit();


        }

        AppUtils.setStatusBarColor(getWindow(),ContextCompat.getColor(this, R.color.places_page_color));

    }

    @Override
    void setUpVariables() {


    }
}
