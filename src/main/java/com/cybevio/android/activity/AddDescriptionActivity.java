/*
 * Lets the user edit an event description and an optional event URL, then returns both as the
 * activity result. Intent extras prefill the fields, and a URL passed in is taken as already
 * valid. Each edit to the URL field cancels any pending or running check and schedules a
 * UrlValidator run after a two-second pause. The listener's result updates mIsValidUrl and may
 * rewrite the field with the URL the validator returns. Done requires a non-blank description and,
 * when a URL is present, a finished and successful validation before it returns with RESULT_OK.
 * Close and back finish without setting a result.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.UrlValidator;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

public class AddDescriptionActivity extends SuperActivity {
    public static final String ADD_DESCRIPTION = "addDescription";
    public static final String ADD_URL = "addURL";
    private static final String TAG = AddDescriptionActivity.class.getSimpleName();
    String eventDescription;
    String eventURL;
    EditText addDescription;
    EditText addURL;
    Toolbar toolbar;
    boolean mIsValidUrl;
    boolean mIsValidating;
    TextView mTvTitle;
    int mToolBarColor;
    int mTitleTextColor;

    public static Intent createIntent(Activity activity, String description, String url) {
        Intent intent = new Intent(activity, AddDescriptionActivity.class);
        intent.putExtra(ADD_DESCRIPTION, description);
        intent.putExtra(ADD_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before init and setScreen so the screen name and the tap events all use this
        // category.
        GA_TAG_CATEGORY = "Add Description";

        super.init(R.layout.activity_add_description);
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        initToolBar();
    }

    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.cross_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleActionClose();
            }
        });
    }

    @Override
    void getExtras() {
        eventDescription = getIntent().getStringExtra(ADD_DESCRIPTION);
        eventURL = getIntent().getStringExtra(ADD_URL);
        // Missing extras become empty strings, and mIsValidUrl is set only when a URL was
        // supplied.
        eventDescription = eventDescription != null ? eventDescription : "";
        if (eventURL != null) {
            mIsValidUrl = true;
        } else {
            eventURL = "";
        }
        Logger.log(TAG, "Eventurl " + eventURL + "  Description " + eventDescription);

    }

    @Override
    void initializeComponents() {
        addDescription = (EditText) findViewById(R.id.add_description);
        addURL = (EditText) findViewById(R.id.add_url);
    }

    @Override
    void setUpComponents() {
        addDescription.setOnClickListener(this);
        addURL.setOnClickListener(this);
        // Both fields are filled before the watcher is attached, so the prefilled URL does not
        // start a validation.
        addDescription.setText(eventDescription);
        addURL.setText(eventURL);
        addURL.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidateUrl();
            }
        });
    }

    // Restarts URL validation once typing has paused for two seconds.
    private void invalidateUrl() {
        // A null token removes every pending callback on this handler, so only the latest edit's
        // timer survives.
        mHandler.removeCallbacksAndMessages(null);
        if (validator != null) {
            validator.cancel(true);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runUrlValidator();
            }
        }, 2000);
        // Set at once, so Done reports "Validating event URL" during the two-second wait as well
        // as while the check runs.
        mIsValidating = true;
    }


    UrlValidator validator;
    /**
     * Created during field initialisation on the main thread, so its delayed runnables run on that
     * thread.
     */
    Handler mHandler = new Handler();

    /**
     * Any earlier validator is cancelled first, so only the newest URL text can deliver a result.
     */
    private void runUrlValidator() {
        if (validator != null) {
            validator.cancel(true);
        }
        validator = new UrlValidator(mListener);
        validator.execute(addURL.getText().toString());
    }

    /**
     * When the result is valid but differs from the field, setText fires the watcher again and
     * starts another two-second round. That second round sees a matching URL and settles
     * mIsValidUrl to true.
     */
    UrlValidator.UrlValidatorListener mListener = new UrlValidator.UrlValidatorListener() {
        @Override
        public void onResult(boolean isValidurl, String url) {
            mIsValidating = false;
            if (isValidurl && !url.equals(addURL.getText().toString())) {
                addURL.setText(url);
                mIsValidUrl = true;
            } else if (!isValidurl) {
                mIsValidUrl = false;
            } else {
                mIsValidUrl = true;
            }
        }
    };

    @Override
    void setUpVariables() {
        mTitleTextColor = ContextCompat.getColor(this, R.color.white);
        mToolBarColor = ContextCompat.getColor(this, R.color.event_page_color);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_description, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldCallSuper = true;
        if (item.getItemId() == R.id.done) {
            handleActionDone();
            shouldCallSuper = false;
        }

        // Done is consumed here and returns true. All other items, such as system ones, go to the
        // superclass.
        return shouldCallSuper ? super.onOptionsItemSelected(item) : true;
    }

    private void handleActionClose() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,
                GA_TAG_CATEGORY,
                GA_TAG_CATEGORY + "_close_button", GA_TAG_CATEGORY + "_close_button");
        finish();
    }

    private void handleActionDone() {
        // Both a zero length and an isBlank check are applied, so a description of only spaces is
        // rejected.
        if (addDescription.getText().length() == 0 || AppUtils.isBlank(addDescription.getText().toString())) {
            AppUtils.showToast(getApplicationContext(), "Please add event description");
        } else if (addURL.getText().length() > 0 && mIsValidating) {
            AppUtils.showToast(getApplicationContext(), "Validating event URL");
        } else if (addURL.getText().length() > 0 && (!mIsValidUrl)) {
            AppUtils.showToast(getApplicationContext(), "Invalid event URL");
        } else {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_done_button", GA_TAG_CATEGORY + "_done_button");
            eventDescription = addDescription.getText().toString();
            eventURL = addURL.getText().toString();

            Intent intent = new Intent();
            intent.putExtra(ADD_DESCRIPTION, eventDescription);
            intent.putExtra(ADD_URL, eventURL);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleActionClose();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timer and cancels the validator, so no callback touches the views
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (validator != null) {
            validator.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
