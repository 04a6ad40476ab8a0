/*
 * Lets the user choose a search location and radius, saving both to the server and to shared
 * preferences. A location can come from place autocomplete, a typed search, the history list, the
 * device position, or a prompt offering the last server-side location. Every path that yields a
 * location ends in setUserLocation, which on success updates the screen, stores the choice and
 * adds it to a history of at most five entries. The slider's progress (5 to 100) maps
 * quadratically to kilometres. Next, Back and the back key (when the panel is collapsed) go
 * through handleNextIconClick, which may post the radius and then finish or continue the setup
 * flow. A progress overlay is shown while requests run and is hidden by their callbacks.
 */
package com.cybevio.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cybevio.android.R;
import com.cybevio.android.adapter.LocationHistoryAdapter;
import com.cybevio.android.adapter.PlacesAutoCompleteAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.CheckLocationActiveResult;
import com.cybevio.android.datatypes.GetUserRadiusResult;
import com.cybevio.android.datatypes.LocationType;
import com.cybevio.android.datatypes.SetUserLocationResult;
import com.cybevio.android.datatypes.SetUserRadiusResult;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.LocationService;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppConstants;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.BasicDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Deprecation warnings are suppressed because the pre-API-16 branches call setBackgroundDrawable,
 * which is needed there since setBackground only exists from API 16.
 */
@SuppressWarnings("deprecation")
public class LocationActivity extends LocationFetcherActivity {

    private static final String TAG = LocationActivity.class.getSimpleName();

    /**
     * mForwardIcon is never bound or given a listener here.
     */
    View mExpandLayout, mBackIcon, mForwardIcon, mBtnDeviceLocation,
            mBackIconExpanded, mProgressBar;
    AutoCompleteTextView mActLocationField;
    Button mbtNext;
    /**
     * mIsSetup and mIsPromo come from the launching intent in getExtras. mIsGuest is read from the
     * "guest" preference in onCreate, before init runs setUpVariables, which depends on it.
     */
    boolean mIsSetup, mIsPromo, mIsGuest;
    ImageView mIvBackground;
    TextView mTvSelectedLocation, mTvSelectedRadius;
    SeekBar mRadius;
    /**
     * True while the location panel is expanded. onBackPressed and a successful save use it to
     * decide whether to collapse the panel first.
     */
    private boolean mExpended;
    /**
     * Set whenever the slider moves or a location is picked, and written only to the log.
     * isChanged compares stored and current radius values instead of reading this flag.
     */
    private boolean mChange;
    LocationType mSelectedLocation;
    ListView mLvHistoryList;
    /**
     * Set only when the user accepts the last-location prompt. It makes the successful save
     * continue straight into handleNextIconClick.
     */
    private boolean mFinishForLastLocation;
    /**
     * Static, so it is shared by every instance of this screen. getRadius sets it once a server
     * radius has been applied to the slider.
     */
    static boolean mIsRadiusSet;

    /**
     * Most recent first, unique by address and capped at five entries. It is loaded from
     * preferences in getLocationHistory and written back in onDestroy.
     */
    ArrayList<LocationType> mLocationHistory = new ArrayList<>();


    @Override
    public void onResume() {
        super.onResume();
        // The flag is inherited from the parent activity. It is raised here and cleared in onPause
        // so the parent can tell whether the screen is visible.
        mIsInForegroundMode = true;
        //Checks whether the Google Play Services are available or not on the device
        checkPlayServices();
    }

    protected void onPause() {
        mIsInForegroundMode = false;
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before init, because init triggers setUpVariables, which skips the
        // last-location prompt for guests.
        mIsGuest = AppUtils.getBooleanSharePreference("guest", this);
        init(R.layout.activity_location);
        // This runs after init so the slider and labels are already bound. updateFromDb writes
        // into them, and a saved radius and selection override the defaults from setUpComponents.
        updateFromDb();
        GA_TAG_CATEGORY = "Location";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
    }

    @Override
    protected void setUpVariables() {
        // History is loaded first so the list adapter exists before any prompt-driven save calls
        // addToHistory.
        getLocationHistory();
        UserInfo userInfo = AppUtils.getUserInfo();
        // The prompt appears only for a signed-in user in the setup flow whose server-side profile
        // holds a last location.
        if (!mIsGuest && mIsSetup && userInfo.getLastlocation() != null) {
            promptToSetPreviousLocation(userInfo.getLastlocation());
        }
    }

    private void promptToSetPreviousLocation(final LocationType lastLocation) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setMessage("Your last location was " + lastLocation.getAddr() + " would you like to use it again?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Raising this flag before saving makes setUserLocation continue into
                        // handleNextIconClick once the server confirms. If the user picks No, they
                        // stay on the screen.
                        mFinishForLastLocation = true;
                        setLocationFromPrompt(lastLocation);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do with it
                    }
                });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void setLocationFromPrompt(final LocationType lastLocation) {

        // The overlay is shown after the request is queued, and the save callback hides it.
        setUserLocation(lastLocation);
        showProgressLayout();

    }


    /**
     * Fetches the stored radius from the server and moves the slider to it. The value is passed
     * straight to setProgress and setRadiusText, so it is treated as a slider position, not as
     * kilometres. The overlay is hidden on both success and error.
     */
    private void getRadius() {
        HashMap params = AppUtils.getApiRequestMap();
        ServiceTask task = new ServiceTask("getUserRadius", params,
                GetUserRadiusResult.class, ServiceTask.ServiceReqeustType.GET,
                0, new ServiceTask.ServiceResultListener() {

            @Override
            public void error(String error, int codeflow) {
                AppUtils.showToast(LocationActivity.this, error);
                hideProgressLayout();
            }

            @Override
            public void result(Object object, int codeflow) {
                if (object != null) {
                    GetUserRadiusResult result = (GetUserRadiusResult) object;
                    setRadiusText(mTvSelectedRadius, result.getRadius());
                    mRadius.setProgress(result.getRadius());
                    mIsRadiusSet = true;
                }
                hideProgressLayout();
            }
        });
        task.execute();
        showProgressLayout();
    }

    /**
     * Sends the address (encoded), latitude and longitude as a GET request. A null location sends
     * nothing and leaves any overlay the caller showed still visible. On success the location
     * becomes the selection, SHOULD_INVALIDATE is raised, the three location preferences are
     * written, and the Next button and selected-location label switch to their "selected" styling.
     * The server's location-active state is then refreshed, the expanded panel is collapsed, and,
     * if the last-location prompt was accepted, the flow advances. The location is then added to
     * history.
     */
    private void setUserLocation(final LocationType location) {
        if (location != null) {
            HashMap params = AppUtils.getApiRequestMap();
            params.put("addr", AppUtils.encode(location.getAddr()));
            params.put("lat", location.getLat());
            params.put("lng", location.getLng());
            ServiceTask task = new ServiceTask("setUserLocation", params,
                    SetUserLocationResult.class, ServiceTask.ServiceReqeustType.GET,
                    0, new ServiceTask.ServiceResultListener() {

                @Override
                public void error(String error, int codeflow) {
                    AppUtils.showToast(LocationActivity.this, error);
                    AppUtils.showToast(LocationActivity.this, "We could not save your location due to some error");
                    hideProgressLayout();
                }

                @Override
                public void result(Object object, int codeflow) {
                    // The overlay is hidden before the null check, so both the success and the
                    // failure branch leave it hidden.
                    hideProgressLayout();
                    if (object != null) {
                        mSelectedLocation = location;
                        CybevioApplication.SHOULD_INVALIDATE = true;
                        LocationActivity.updateDb(location, LocationActivity.this);
                        if (Build.VERSION.SDK_INT < 16) {
                            mbtNext.setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.next01));
                            mTvSelectedLocation.setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.selectloc));
                            mTvSelectedLocation.setTextColor(Color.BLACK);
                        } else {
                            mbtNext.setBackground(getResources()
                                    .getDrawable(R.drawable.next01));
                            mTvSelectedLocation.setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.selectloc));
                            mTvSelectedLocation.setTextColor(Color.BLACK);
                        }
                        mTvSelectedLocation.setText(location.getAddr());

                        LocationActivity.checkLocationActive();
                        if (mExpended) {
                            handleExpandBackClick();
                        }
                        if (mFinishForLastLocation) {
                            handleNextIconClick();
                        }
                        addToHistory(location);
                    } else {
                        AppUtils.showToast(LocationActivity.this, "Sorry, we could not save your location due to some error");
                    }
                }
            });
            task.execute();
        }
    }

    private void addToHistory(LocationType location) {

        // Duplicates are matched by address text only. Re-selecting a known address leaves its
        // position in the list unchanged, and it is not moved to the front.
        for (int i = 0; i < mLocationHistory.size(); i++) {
            if (location.getAddr().equals(mLocationHistory.get(i).getAddr())) {
                return;
            }
        }
        // When the list already holds five entries, the last (oldest) entry is removed before the
        // new one is inserted at the front, so the size stays at five.
        if (mLocationHistory.size() == 5) {
            mLocationHistory.remove(mLocationHistory.remove(mLocationHistory.size() - 1));
        }
        mLocationHistory.add(0, location);
    }

    @Override
    protected void onDestroy() {
        // History is persisted only here, so selections made during this screen's lifetime are
        // saved when it is destroyed.
        AppUtils.saveValueObject(AppConstants.KEY_LOCATION_HISTORY, this, mLocationHistory);
        super.onDestroy();
    }

    /**
     * When offline, the screen closes without saving the radius. Otherwise the slider position is
     * converted to kilometres and POSTed. Only a result with no error string saves the radius
     * locally, raises SHOULD_INVALIDATE and leaves the screen through finishLocationSetup. Any
     * other outcome shows a toast and keeps the user here.
     */
    private void setUserRadius() {
        if (!AppUtils.isOnline(this)) {
            AppUtils.showToast(this, "Sorry, we could not save your location due to no internet connection");
            finish();
        } else {
            HashMap params = AppUtils.getApiRequestMap();
            params.put("radius", convertToRadius(mRadius.getProgress()));
            ServiceTask task = new ServiceTask("setUserRadius", params,
                    SetUserRadiusResult.class, ServiceTask.ServiceReqeustType.POST,
                    0, new ServiceTask.ServiceResultListener() {

                @Override
                public void error(String error, int codeflow) {
                    AppUtils.showToast(LocationActivity.this, error);
                    hideProgressLayout();
                }

                @Override
                public void result(Object object, int codeflow) {
                    if (object != null) {
                        SetUserRadiusResult result = (SetUserRadiusResult) object;
                        if (result.getError() == null) {

                            Logger.log(TAG, "User radius set");
                            hideProgressLayout();
                            updateRadius(mRadius.getProgress());
                            CybevioApplication.SHOULD_INVALIDATE = true;
                            finishLocationSetup();
                        } else {
                            AppUtils.showToast(LocationActivity.this, result.getError());
                            hideProgressLayout();
                        }

                    } else {
                        AppUtils.showToast(LocationActivity.this, "Sorry, we could not save you location due to some error");
                        hideProgressLayout();
                    }

                }
            });
            task.execute();
            showProgressLayout();
        }
    }

    /**
     * In the setup flow, SplashScreen picks the next screen. Otherwise this screen just closes and
     * returns to its caller.
     */
    private void finishLocationSetup() {
        if (mIsSetup) {

            SplashScreen.startAppropriateScreen(this);
        } else {
            finish();
        }
    }

    private void showProgressLayout() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        mProgressBar.setVisibility(View.GONE);
    }


    /**
     * These three keys are the ones updateFromDb reads back to restore the selection on the next
     * launch. Latitude and longitude are saved as whatever LocationType returns, and they are read
     * back as strings.
     */
    public static void updateDb(final LocationType location, final Context mContext) {
        AppUtils.saveValue("UserSelectedAddressLocation", location.getAddr(), mContext);
        AppUtils.saveValue("UserSelectedLatLocation", location.getLat(), mContext);
        AppUtils.saveValue("UserSelectedLngLocation", location.getLng(), mContext);
    }

    public static void clearLocationDb(final Context mContext) {
        AppUtils.saveValue("UserSelectedAddressLocation", null, mContext);
        AppUtils.saveValue("UserSelectedLatLocation", null, mContext);
        AppUtils.saveValue("UserSelectedLngLocation", null, mContext);
    }

    private void updateRadius(final int progress) {
        // The radius is stored as kilometres in decimal text, for example "64" for progress 40.
        // isChanged and updateFromDb both parse or compare this exact text.
        AppUtils.saveValue("USER_RADIUS", convertToRadius(progress) + "", this);
    }

    protected void getExtras() {
        // Both extras default to false when the intent lacks them, so a plain launch is treated as
        // the non-setup flow.
        mIsSetup = getIntent().getBooleanExtra("setup", false);
        mIsPromo = getIntent().getBooleanExtra("promo", false);
    }

    /**
     * Fills the device-location button with the given address and hides its hint text. A null
     * location would throw when getAddr is called.
     */
    public void updateCurrentLocation(LocationType currentLocation) {
        TextView textView = (TextView) mBtnDeviceLocation.findViewById(R.id.tvUserDeviceLocation);
        TextView tvHint = (TextView) mBtnDeviceLocation.findViewById(R.id.tvUserDeviceLocation_hint);
        tvHint.setVisibility(View.GONE);
        textView.setText(currentLocation.getAddr());
    }

    protected void setUpComponents() {

        Point point = AppUtils.getScreenWidthHeight(this);

        // The background is decoded at a sample size suited to the screen size, which keeps the
        // full-resolution drawable out of memory.
        mIvBackground.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(getResources(),
                R.drawable.bg, point.x, point.y));
        mBtnDeviceLocation.setOnClickListener(this);
        mTvSelectedLocation.setOnClickListener(this);
        mBackIconExpanded.setOnClickListener(this);
        mBackIcon.setOnClickListener(this);
        mbtNext.setOnClickListener(this);
        // The slider's range is 0 to 100. Its default of 40 shows 64 km until updateFromDb or
        // getRadius replaces it.
        mRadius.setMax(100);
        mRadius.setProgress(40);
        setRadiusText(mTvSelectedRadius, 40);

        mRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_change_radius",
                        GA_TAG_CATEGORY + "_change_radius");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // keep a minimum search radius
                if (progress < 5) {
                    mRadius.setProgress(5);
                    progress = 5;
                }
                setRadiusText(mTvSelectedRadius, progress);
                Logger.log(TAG, "onProgressChanged " + mChange);
                mChange = true;
            }

        });

        // The autocomplete field gets place suggestions from its own adapter instance. The second
        // adapter built below is not attached to any view.
        mActLocationField.setAdapter(new PlacesAutoCompleteAdapter(
                LocationActivity.this, R.layout.list_item_layout));
        PlacesAutoCompleteAdapter placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(
                LocationActivity.this, R.layout.list_item_layout);
        placesAutoCompleteAdapter.notifyDataSetChanged();

        // Anchoring the dropdown to a separate view controls where the suggestion list appears on
        // screen.
        mActLocationField.setDropDownAnchor(R.id.location_dropdown_anchor);
        mActLocationField
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {

                        // The chosen suggestion's text is geocoded again to get coordinates. A
                        // null result only hides the overlay, with no message. A found location is
                        // saved through setUserLocation.
                        String addr = mActLocationField.getText().toString();
                        new LocationService(new LocationService.LocationServiceListener() {

                            @Override
                            public void result(LocationType location) {
                                if (location == null) {
                                    hideProgressLayout();
                                } else {
                                    Logger.log(TAG, location.toString());
                                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_select_from_suggestion",
                                            GA_TAG_CATEGORY + "_select_from_suggestion-" + location.getAddr());
                                    Logger.log(TAG, "onitemclick " + mChange);
                                    mChange = true;
                                    setUserLocation(location);
                                    showProgressLayout();
                                }
                            }
                        }).getLangLongFromAddr(addr, true);
                        showProgressLayout();
                        AppUtils.hideKeyboard(mActLocationField, LocationActivity.this);
                    }
                });


        mActLocationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean b = false;
                // Only the search action is consumed, returning true. Other editor actions return
                // false so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideKeyboard(mActLocationField, LocationActivity.this);
                    mActLocationField.dismissDropDown();
                    handleSearchAction();
                    b = true;
                }
                return b;
            }
        });

        mLvHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check guards against a click position that falls outside the current
                // history list.
                if (position >= 0 && position < mLocationHistory.size()) {
                    // A fresh LocationType is built from the entry's address and coordinates.
                    // After saving, the selection therefore does not share an object with the
                    // history entry, and addToHistory finds the address already present and leaves
                    // the list unchanged.
                    LocationType selected = new LocationType();
                    selected.setAddr(mLocationHistory.get(position).getAddr());
                    selected.setLat(mLocationHistory.get(position).getLat());
                    selected.setLng(mLocationHistory.get(position).getLng());
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_select_from_history",
                            GA_TAG_CATEGORY + "_select_from_history-" + selected.getAddr());
                    setUserLocation(selected);
                    showProgressLayout();
                }
            }
        });
    }

    private void handleSearchAction() {

        String addr = mActLocationField.getText().toString();
        // An empty query does nothing. Otherwise the typed text is geocoded, and the overlay is
        // hidden before the result is checked, because setUserLocation does not show it again.
        if (!addr.isEmpty()) {
            new LocationService(new LocationService.LocationServiceListener() {

                @Override
                public void result(LocationType location) {
                    hideProgressLayout();
                    if (location == null) {
                        AppUtils.showErrorMessage("No Location Found");
                    } else {
                        Logger.log(TAG, location.toString());
                        setUserLocation(location);
                    }
                }
            }).getLangLongFromAddr(addr, true);
            showProgressLayout();
        }
    }

    /**
     * Builds "Set Search Radius - <km> kms/<miles> miles" and bolds only the part after the label.
     * Miles are km / 1.6 rounded up. For example, progress 40 gives 0.04 × 40 × 40 = 64 km and
     * ceil(64 / 1.6) = 40 miles.
     */
    public static void setRadiusText(TextView textView, int progress) {
        int exactRadius = convertToRadius(progress);
        String radiusText = "Set Search Radius - ";
        String exactRadiusText = exactRadius + " kms/"
                + (int) Math.ceil(exactRadius / 1.6) + " miles";
        int length = radiusText.length() + exactRadiusText.length();
        SpannableString spannableString = new SpannableString(radiusText + exactRadiusText);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), radiusText.length(), length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * This inverts convertToRadius by taking sqrt(radius / 0.04) and rounding up, which makes up
     * for the truncation there. For example, progress 41 gives 67 km, and sqrt(67 / 0.04) ≈ 40.9
     * rounds up to 41. Likewise, 64 km maps back to progress 40.
     */
    public static int convertToProgress(int radius) {
        return (int) Math.ceil(Math.sqrt(radius / 0.04));

    }

    /**
     * The radius grows with the square of the position and is truncated to whole kilometres.
     * Progress 5 gives 1 km, 40 gives 64 km and 100 gives 400 km, so small radii get finer
     * control.
     */
    public static int convertToRadius(int progress) {
        return (int) (0.04 * progress * progress);
    }

    /**
     * Binds every view this class touches. It must run before setUpComponents, updateFromDb or any
     * callback that uses these fields.
     */
    protected void initializeComponents() {
        mIvBackground = (ImageView) findViewById(R.id.iv_where_background);
        mExpandLayout = findViewById(R.id.location_expand_layout);
        mActLocationField = (AutoCompleteTextView) findViewById(R.id.act_location);
        mBtnDeviceLocation = findViewById(R.id.btn_device_location);
        mBackIcon = findViewById(R.id.iv_left);
        mbtNext = (Button) findViewById(R.id.btNext);
        mBackIconExpanded = findViewById(R.id.expand_back);
        mRadius = (SeekBar) findViewById(R.id.radiusSeekbar);
        mTvSelectedRadius = (TextView) findViewById(R.id.tv_radius);
        mTvSelectedLocation = (TextView) findViewById(R.id.tv_selected_location);
        mProgressBar = findViewById(R.id.progress_layout);
        mLvHistoryList = (ListView) findViewById(R.id.lv_history);
    }


    @Override
    public void onClick(View v) {
        // Both the forward icon and the Next button lead to handleNextIconClick. The back icon
        // goes there too, through handleBackIconClick.
        switch (v.getId()) {
            case R.id.iv_left:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_back_button",
                        GA_TAG_CATEGORY + " back_button");
                handleBackIconClick();
                break;
            case R.id.iv_right:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_forward_button",
                        GA_TAG_CATEGORY + " forward_button");
                handleNextIconClick();
                break;
            case R.id.tv_selected_location:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_selected_location",
                        GA_TAG_CATEGORY + " selected_location");
                handleSelectedLocationClick();
                break;
            case R.id.btNext:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_forward_button",
                        GA_TAG_CATEGORY + " forward_button");
                handleNextIconClick();
                break;
            case R.id.expand_back:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_expanded_back_button",
                        GA_TAG_CATEGORY + " expanded_back_button");
                handleExpandBackClick();
                break;
            case R.id.btn_device_location:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_device_location",
                        GA_TAG_CATEGORY + " device_location");
                handleDeviceLocationClick();
                break;
            default:
                break;
        }
    }

    /**
     * Without a selection, the Next button is reset to its inactive drawable and the user is asked
     * to pick a location. Outside setup, an unchanged radius just closes the screen. In every
     * other case, including every setup case that has a selection, the radius is posted through
     * setUserRadius.
     */
    private void handleNextIconClick() {
        if (mSelectedLocation == null) {
            mbtNext.setBackgroundResource(R.drawable.next);
            AppUtils.showToast(getApplicationContext(), "Please select your location");
        } else if (!isChanged() && !mIsSetup) {
            finish();
        } else {
            setUserRadius();
        }
    }

    /**
     * Collapses the panel over 500 ms, scaling its height down from the parent's measured height.
     * On the last frame it sets the height to 0 and hides the panel. The field is cleared and the
     * keyboard hidden so a half-typed query does not remain.
     */
    private void handleExpandBackClick() {
        mExpended = false;
        mExpandLayout.setVisibility(View.VISIBLE);
        final int intialHeight = ((View) mExpandLayout.getParent()).getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame is handled separately so the panel ends hidden at exactly zero
                // height rather than at a rounded fraction.
                if (interpolatedTime == 1) {
                    mExpandLayout.setVisibility(View.GONE);
                    mExpandLayout.getLayoutParams().height = 0;
                    mExpandLayout.requestLayout();
                } else {
                    mExpandLayout.getLayoutParams().height = (int) (intialHeight * (1 - interpolatedTime));
                    mExpandLayout.requestLayout();
                }
            }
        };
        AppUtils.hideKeyboard(mActLocationField, this);
        mActLocationField.setText("");
        a.setDuration(500);
        mExpandLayout.startAnimation(a);
    }

    /**
     * Expands the panel from height 0 to the parent's measured height over 500 ms. On the last
     * frame it sets that exact height. If a location is already selected, the panel's title shows
     * its address.
     */
    private void handleSelectedLocationClick() {
        mExpended = true;
        mExpandLayout.getLayoutParams().height = 0;
        mExpandLayout.setVisibility(View.VISIBLE);
        final int initialHeight = ((View) mExpandLayout.getParent()).getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    mExpandLayout.setVisibility(View.VISIBLE);
                    mExpandLayout.getLayoutParams().height = initialHeight;
                    mExpandLayout.requestLayout();
                } else {
                    mExpandLayout.getLayoutParams().height = (int) (initialHeight * interpolatedTime);
                    mExpandLayout.requestLayout();
                }
            }
        };
        a.setDuration(500);
        mExpandLayout.startAnimation(a);
        if (mSelectedLocation != null) {
            TextView title = ((TextView) mExpandLayout
                    .findViewById(R.id.tv_location_title));
            title.setText(mSelectedLocation.getAddr());
        }
    }

    /**
     * The back icon behaves exactly like Next, so leaving the screen this way also posts a changed
     * radius.
     */
    private void handleBackIconClick() {
        handleNextIconClick();
    }


    private void startTopicSelectActivity() {
        Intent intent = new Intent(this, SelectTopicActivity.class);
        intent.putExtra("setup", true);
        startActivity(intent);
        finish();
    }

    /**
     * The slider counts as changed when no radius is stored yet, or when the stored text differs
     * from the current position's kilometre value. For example, a stored "64" with the slider at
     * 40 (64 km) is unchanged.
     */
    private boolean isChanged() {
        String radius = AppUtils.getValue("USER_RADIUS", this);
        if (radius == null || radius.isEmpty() || !radius.equals(convertToRadius(mRadius.getProgress()) + "")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the server whether location is active and stores the answer under "location_active"
     * using the application context, so this static method needs no activity. Errors and empty
     * results leave the stored value as it was.
     */
    public static void checkLocationActive(){
        HashMap params = AppUtils.getApiRequestMap();
        ServiceTask task = new ServiceTask("checkLocationActive", params,
                CheckLocationActiveResult.class, ServiceTask.ServiceReqeustType.GET,
                0, new ServiceTask.ServiceResultListener() {

            @Override
            public void error(String error, int codeflow) {

            }

            @Override
            public void result(Object object, int codeflow) {
                CheckLocationActiveResult result = (CheckLocationActiveResult) object;
                if (result != null && result.getData()!=null) {
                    AppUtils.saveValue("location_active", result.getData().getActive() + "", CybevioApplication.mContext);
                }

            }
        });
        task.execute();
    }

    private void getLocationHistory() {
        // A TypeToken keeps the generic list type, so the stored JSON is rebuilt as LocationType
        // elements rather than generic maps.
        Type type = new TypeToken<ArrayList<LocationType>>() {
        }.getType();
        // The stored history is read only when the key exists. If deserialisation yields null, no
        // adapter is attached, and the field is left null for later reads.
        if (AppUtils.getValue(AppConstants.KEY_LOCATION_HISTORY, this) != null) {
            mLocationHistory = (ArrayList<LocationType>) AppUtils.getValueObject(AppConstants.KEY_LOCATION_HISTORY, this, type);
        }
        LocationHistoryAdapter mAdapter = new LocationHistoryAdapter(this, mLocationHistory);
        if (mLocationHistory != null) {
            mLvHistoryList.setAdapter(mAdapter);
        }
    }

    private void handleDeviceLocationClick() {

        // If permission was asked before and the system no longer offers a rationale, the request
        // is treated as permanently refused. The permission screen then only points the user to
        // settings. Otherwise it asks for the permission with a short explanation.
        if (!PermissionActivity.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // permanently denied: the user has to enable it in the device settings
            if (PermissionActivity.isAlreadyAsked(Manifest.permission.ACCESS_FINE_LOCATION, this) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Intent intent = new Intent(this, PermissionActivity.class);
                intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}));
                intent.putExtra("permission_msg", "Location Access\n\nCybevio is unable to send you any\npersonalised recommendations\nbecause you have denied Cybevio\naccess to your device\u2019s location.\n\nTo enable location access,\nplease go to your device settings.");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PermissionActivity.class);
                intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}));
                intent.putExtra("permission_msg", "Location Access\n\nCybevio needs access to your\nlocation to give personalized\nrecommendations");
                startActivity(intent);
            }
        } else {
            Logger.log(TAG, "has Permission location ");
            // Once permission is granted, there are three cases. A known device position is shown
            // and saved at once. If location services are off, a dialog offers the settings
            // screen. Otherwise fresh updates are requested from the parent activity.
            if (getDeviceLocation() != null) {
                int sdk = android.os.Build.VERSION.SDK_INT;
                Logger.log(TAG, "handle device ic_location " + mChange);
                if (sdk < 16) {
                    mbtNext.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.next01));
                    mTvSelectedLocation.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.selectloc));
                    mTvSelectedLocation.setTextColor(Color.BLACK);
                } else {
                    mbtNext.setBackground(getResources()
                            .getDrawable(R.drawable.next01));
                    mTvSelectedLocation.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.selectloc));
                    mTvSelectedLocation.setTextColor(Color.BLACK);
                }
                mTvSelectedLocation.setText(mDeviceLocation.getAddr());
                mChange = true;
                setUserLocation(mDeviceLocation);
                showProgressLayout();
            } else if (!LocationService.isLocationEnabled(this)) {
                openLocationDialog();
            } else {
                startLocationUpdates();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the panel is expanded, the back key only collapses it. Otherwise it acts like Next,
        // which may post the radius or close the screen.
        if (mExpended) {
            handleExpandBackClick();
        } else {
            handleBackIconClick();
        }
    }

    private void updateFromDb() {
        String addr = AppUtils.getValue("UserSelectedAddressLocation", this.getApplicationContext());
        String lat = AppUtils.getValue("UserSelectedLatLocation", this.getApplicationContext());
        String lng = AppUtils.getValue("UserSelectedLngLocation", this.getApplicationContext());
        String radius = AppUtils.getValue("USER_RADIUS", this.getApplicationContext());
        // A saved radius moves the slider back to its position. Integer.parseInt expects the
        // whole-kilometre text that updateRadius writes.
        if (radius != null && !radius.isEmpty()) {
            mRadius.setProgress(convertToProgress(Integer.parseInt(radius)));
            setRadiusText(mTvSelectedRadius, convertToProgress(Integer.parseInt(radius)));
        }
        // The selection is restored only when address, latitude, longitude and radius are all
        // non-empty. A saved location without a saved radius leaves the screen showing no
        // selection.
        if ((addr != null && !addr.isEmpty()) && (lat != null && !lat.isEmpty()) && (lng != null && !lng.isEmpty())
                && (radius != null && !radius.isEmpty())) {

            if (Build.VERSION.SDK_INT < 16) {
                mbtNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.next01));
                mTvSelectedLocation.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectloc));
                mTvSelectedLocation.setTextColor(Color.BLACK);

            } else {
                mbtNext.setBackground(getResources().getDrawable(R.drawable.next01));
                mTvSelectedLocation.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectloc));
                mTvSelectedLocation.setTextColor(Color.BLACK);
            }
            mTvSelectedLocation.setText(addr);
            mSelectedLocation = new LocationType();
            mSelectedLocation.setAddr(addr);
            mSelectedLocation.setLat(lat);
            mSelectedLocation.setLng(lng);
        }
    }

    /**
     * SETTINGS opens the device's location settings through openGps, and IGNORE just dismisses the
     * dialog. Both choices are logged to analytics.
     */
    private void openLocationDialog() {

        BasicDialog basicDialog = new BasicDialog(this);
        basicDialog.setTitle("Enable location services");
        basicDialog.setMessage("Cybevio needs access to your location. Please turn on location access.");
        basicDialog.setPostiveButtons("SETTINGS");
        basicDialog.setNegativeButtons("IGNORE");

        basicDialog.setOnButtonClickListener(new BasicDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, View v) {

                if (v.getId() == R.id.dialog_positive_button) {
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_gps_enabled_yes",
                            GA_TAG_CATEGORY + "_gps_enabled_yes");
                    openGps();
                    dialog.dismiss();
                } else if (v.getId() == R.id.dialog_negative_button) {
                    GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY + "_gps_enabled_no",
                            GA_TAG_CATEGORY + "_gps_enabled_no");
                    dialog.dismiss();
                }

            }
        });
        basicDialog.show();
    }

    /**
     * Returns true only when a value was stored and it is empty or "0". A missing value returns
     * false, as does any other value.
     */
    public static boolean isLocationNotActive(final Context mContext){
        String location = AppUtils.getValue("location_active", mContext);
        return location != null && (location.isEmpty() || location.equals("0"));
    }
}
