/*
 * Lets the user enter a venue name and an address line and search for an address, which
 * LocationService geocodes into a LocationType held in mLocation. Both the search button and the
 * keyboard's search action start the same search. Done checks the inputs, copies the trimmed venue
 * fields onto mLocation and returns it as the result. A location passed in prefills the fields, so
 * an earlier choice can be edited.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.LocationType;
import com.cybevio.android.service.LocationService;
import com.cybevio.android.utils.AppUtils;

/**
 * Venue picker for event creation: a venue name, an optional address line and an address search
 * through LocationService's geocoding. Returns the venue as a LocationType.
 */
public class GetLocationActivity extends SuperActivity {

    /**
     * The extra is read back with getSerializableExtra, so LocationType must be Serializable.
     */
    private static final String LOCATION = "location";

    /**
     * The result key NewCreateEventActivity reads the venue from.
     */
    private static final String RESULT_LOCATION = "com.test.localapp.android.LOCATION";

    EditText mEtVenueName;
    EditText mEtAddr1;
    EditText mEtSearch;
    TextView mTvAddress;
    /**
     * The geocoded place: address and coordinates. Venue name and address line are added on done.
     */
    LocationType mLocation;

    /**
     * A null location opens the screen empty. A non-null one prefills the fields and can be
     * returned again without a new search.
     */
    public static Intent createIntent(Activity activity, LocationType location) {
        Intent intent = new Intent(activity, GetLocationActivity.class);
        intent.putExtra(LOCATION, location);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_get_location);
    }

    @Override
    void getExtras() {
        mLocation = (LocationType) getIntent().getSerializableExtra(LOCATION);
    }

    @Override
    void initializeComponents() {
        mEtVenueName = (EditText) findViewById(R.id.et_get_location_venue);
        mEtAddr1 = (EditText) findViewById(R.id.et_get_location_addr1);
        mEtSearch = (EditText) findViewById(R.id.et_get_location_search);
        mTvAddress = (TextView) findViewById(R.id.tv_get_location_address);
    }

    @Override
    void setUpComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.get_location_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_get_location_search).setOnClickListener(this);
        findViewById(R.id.tv_get_location_done).setOnClickListener(this);
        // The keyboard's search key runs the same search as the button, and returning true
        // consumes that action. Other editor actions are left to default handling.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handleSearchAction();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    void setUpVariables() {
        // Only the three displayed fields are prefilled; the coordinates stay inside mLocation.
        if (mLocation != null) {
            mEtVenueName.setText(mLocation.getVenue_name());
            mEtAddr1.setText(mLocation.getAddr_1());
            mTvAddress.setText(mLocation.getAddr());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_location_search:
                handleSearchAction();
                break;
            case R.id.tv_get_location_done:
                handleDoneAction();
                break;
        }
    }

    private void handleSearchAction() {
        String addr = mEtSearch.getText().toString();
        // An empty query returns before the keyboard is hidden or the overlay is shown, so no
        // callback is awaited.
        if (addr.isEmpty()) {
            return;
        }
        AppUtils.hideKeyboard(mEtSearch, this);
        new LocationService(new LocationService.LocationServiceListener() {
            @Override
            public void result(LocationType location) {
                hideProgressLayout();
                // A failed lookup keeps any previous mLocation. A successful one replaces it
                // entirely, but the edit texts keep the typed venue name and address line, and
                // these are applied again on done.
                if (location == null) {
                    AppUtils.showErrorMessage("No Location Found");
                } else {
                    mLocation = location;
                    mTvAddress.setText(location.getAddr());
                }
            }
        }).getLangLongFromAddr(addr);
        // The overlay is shown after the lookup starts and is hidden when the listener gets its
        // result.
        showProgressLayout();
    }

    private void handleDoneAction() {
        // The venue name is checked first and a name of only spaces is rejected. Only then is a
        // searched or prefilled address required.
        if (mEtVenueName.getText().toString().trim().isEmpty()) {
            AppUtils.showToast(this, "Please write the venue name");
        } else if (mLocation == null) {
            AppUtils.showToast(this, "Please search the venue address");
        } else {
            // The trimmed inputs are written onto mLocation itself before it is returned.
            mLocation.setVenue_name(mEtVenueName.getText().toString().trim());
            mLocation.setAddr_1(mEtAddr1.getText().toString().trim());
            Intent intent = new Intent();
            intent.putExtra(RESULT_LOCATION, mLocation);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showProgressLayout() {
        findViewById(R.id.get_location_progress).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        findViewById(R.id.get_location_progress).setVisibility(View.GONE);
    }
}
