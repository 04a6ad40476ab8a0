/*
 * Hosts a TopicListFragment in one of two modes, chosen by which factory built the intent.
 * createIntent passes a data URL and createUserEventListIntent passes a user id. getExtras reads
 * the title, URL and user id, and setUpComponents builds the header and picks the fragment from
 * whichever value is present. The back icon is the only view wired to onClick, and it finishes the
 * screen.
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
import com.cybevio.android.fragment.TopicListFragment;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;

public class TopicListActivity extends NotificationCompatActivity {

    private static final String TITLE = "title";

    private static final String DATAURL = "DATAURL";

    private static final String USERID = "userid";

    private String mTitle;

    private String mDataUrl;

    private String mUserId;

    /**
     * Sets a user id but no DATAURL, so mDataUrl stays null and setUpComponents takes the
     * user-event branch.
     */
    public static Intent createUserEventListIntent(Context context, String title,String userid){
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra(TITLE,title);
        intent.putExtra(USERID,userid);
        return intent;
    }

    public static Intent createIntent(Context context, String title,String dataurl){
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra(TITLE,title);
        intent.putExtra(DATAURL,dataurl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_channel_list);
    }

    @Override
    public void onClick(View v) {
        // Any click reaching this listener closes the screen; only the back icon is registered in
        // setUpComponents.
        finish();
    }

    @Override
    void getExtras() {
        // The title is required: setUpComponents calls length() on it, so both factories must pass
        // a non-null title.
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
        // Titles under 20 characters use the layout's default style. A 25-character title instead
        // drops to 14sp and gets 10 times DeviceConfiguration.DPI of padding on every side.
        if(mTitle.length()<20){
            title.setText(mTitle);
        }else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
            title.setPadding(10*DeviceConfiguration.DPI,10*DeviceConfiguration.DPI,10*DeviceConfiguration.DPI,10*DeviceConfiguration.DPI);
            title.setText(mTitle);
        }
        // A data URL takes precedence; only when it is absent is the user-event list built from
        // mUserId. Both branches add a fragment only into an empty container, so a restored
        // fragment is not duplicated.
        if(getSupportFragmentManager().findFragmentById(R.id.content) == null && mDataUrl !=null){
            getSupportFragmentManager().beginTransaction().add(R.id.content,TopicListFragment.getNewInstance
                    ("tpid", ContextCompat.getColor
                            (this,R.color.channel_page_color),mDataUrl)).commit();
        }else if(getSupportFragmentManager().findFragmentById(R.id.content) == null){
            getSupportFragmentManager().beginTransaction().add(R.id.content,TopicListFragment.getUserEventListNewInstance
                    ("tpid", ContextCompat.getColor
                            (this,R.color.channel_page_color),mUserId)).commit();
        }
        AppUtils.setStatusBarColor(getWindow(),ContextCompat.getColor(this,R.color.channel_page_color));
    }

    @Override
    void setUpVariables() {

    }
}
