package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.fragment.ArtistsListFragment;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;

/**
 * Hosts an ArtistsListFragment below a title bar and picks the fragment's data source from the
 * factory that built the intent. createIntent supplies a data URL and createUserEventListIntent a
 * user id. setUpComponents prefers the URL and falls back to the user id, with a different
 * fragment color for each. A fragment already in R.id.content is kept, so recreation does not
 * stack a second list on top.
 */
public class ArtistsListActivity extends NotificationCompatActivity {

    private static final String TITLE = "TITLE";
    private static final String USERID = "userid";
    private static final String DATAURL = "DATAURL";
    private String mTitle;
    private String mUserId;
    private String mDataUrl;

    public static Intent createUserEventListIntent(Context context, String title, String userid) {
        Intent intent = new Intent(context, ArtistsListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(USERID, userid);
        return intent;
    }

    public static Intent createIntent(Context context, String title, String dataurl){
        Intent intent = new Intent(context, ArtistsListActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(DATAURL, dataurl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_artists_list);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    void getExtras() {
        mTitle = getIntent().getStringExtra(TITLE);
        // Only one of DATAURL and USERID is set by each factory, so the other field stays null.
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
        // Titles of 20 or more characters drop to 14sp with padding of ten times
        // DeviceConfiguration.DPI on each side. For example, a 25-character title gets the smaller
        // text, while a 19-character one keeps the layout's size.
        if (mTitle.length() < 20) {
            title.setText(mTitle);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setPadding(DeviceConfiguration.DPI * 10, DeviceConfiguration.DPI * 10, DeviceConfiguration.DPI * 10,
                    DeviceConfiguration.DPI * 10);
            title.setText(mTitle);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            // The list fragment restored with the saved state is already in place.
        } else if (mDataUrl != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content,
                            ArtistsListFragment.getNewInstance(
                                    "lmid",
                                    ContextCompat.getColor(this, R.color.artist_page_color),
                                    mDataUrl)).commit();
        } else {
            // This branch is reached only without a data URL, so it loads the user's list by id
            // and uses the places color.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content,
                            ArtistsListFragment.getUserEventListNewInstance(
                                    "lmid",
                                    ContextCompat.getColor(this, R.color.places_page_color),
                                    mUserId)).commit();
        }

        // The status bar uses the artist color in both branches, even when the fragment uses the
        // places color.
        AppUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.artist_page_color));
    }

    @Override
    void setUpVariables() {

    }
}
