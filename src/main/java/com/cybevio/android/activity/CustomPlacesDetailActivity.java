/*
 * Shows a detail screen for one place, built from a PlaceType or a LocationType passed as JSON in
 * an intent extra. getExtras decodes the extra into mPlace and sets mFollow to the stored
 * following value. handleJsonObject later replaces mPlace with server data and redraws the header
 * through bindDataToHeader. Taps on header and toolbar views go through onClick, which logs
 * analytics events and opens other activities. Following is toggled in the UI at once and sent to
 * the server one second later, and only if the chosen state still differs from mPlace; a failed
 * request puts mFollow back to the server value.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.LocationType;
import com.cybevio.android.datatypes.PlaceType;
import com.cybevio.android.datatypes.ToggleFollowPlaceResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.InformationUtils;
import com.cybevio.android.utils.JsonUtils;
import com.cybevio.android.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * mPlace holds the place as last known from the server, while the inherited mFollow holds the
 * state the user has chosen; the follow logic compares the two.
 */
public class CustomPlacesDetailActivity extends CybevioBaseDetailActivity {

    /**
     * Extra key for a LocationType; getExtras reads both this key and PLACE, so either factory
     * method can open the screen.
     */
    private static final String LOCATION = "LOCATION";
    private LocationType mLocation;
    private PopupMenu mLocationMenu;
    /**
     * The place is sent as a JSON string, and getExtras parses it back with
     * AppUtils.createFromJson.
     */
    public static Intent createIntent(Context context, PlaceType place) {
        Intent intent = new Intent(context, CustomPlacesDetailActivity.class);
        intent.putExtra(PLACE, AppUtils.convertToJson(place));

        return intent;
    }

    /**
     * getExtras builds only a minimal PlaceType from this location: label, id, type and address.
     */
    public static Intent createIntent(Context context, LocationType place) {
        Intent intent = new Intent(context, CustomPlacesDetailActivity.class);
        intent.putExtra(LOCATION, AppUtils.convertToJson(place));

        return intent;
    }

    @Override
    void initializeComponents() {
        // The category is assigned before the super call because setScreen and every tapped call
        // in this class build their labels from it.
        mIsGuest=AppUtils.getBooleanSharePreference("guest", this);
        GA_TAG_CATEGORY ="Placedetail";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.initializeComponents();
        // updateFollowing dereferences these views, so it must not run before they are looked up
        // here.
        mTvFollow=(TextView)findViewById(R.id.tv_follow);
        mIvFollow=(ImageView)findViewById(R.id.iv_follow_icon);
        mIvMoreOption=(ImageView)findViewById(R.id.iv_more_option);



    }

    @Override
    void setUpComponents() {
        super.setUpComponents();
        mIvMoreOption.setOnClickListener(this);
        mTvFollow.setOnClickListener(this);
        mIvFollow.setOnClickListener(this);
        // The listener is attached but the view is hidden, so it cannot be tapped while hidden.
        mIvMoreOption.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every id first; ids not listed in the switch get no extra
        // handling here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.comment_view:
                handleCommentAction();
                break;
            case R.id.rating_view:
                handleReviewAction();
            case R.id.iv_more_option:
                handleMoreOptionAction();
                break;
            case R.id.location_view:
            case R.id.fab_direction:
                handleDirectionAction();
                break;
            case R.id.tv_follow:
            case R.id.iv_follow_icon:
                // Guest status is checked through AppUtils.isGuestUser, not through the mIsGuest
                // field read at start-up.
                if(!AppUtils.isGuestUser()){
                    handleToggleFollowAction();
                }else{
                    AppUtils.promptSignIn(this);
                }
                break;
            case R.id.followers_view:
                handleFollowersAction();
                break;
            case R.id.events_view:
                handleEventsViewAction();
                break;
            case R.id.sdv_place_image:
                handleImageAction();
                break;
        }
    }

    @Override
    protected void handleBackAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,
                GA_TAG_CATEGORY+"_back_button", GA_TAG_CATEGORY+"_back_button_lmid-"+mPlace.getId());
        finish();
    }

    private void handleEventsViewAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,
                GA_TAG_CATEGORY+"_related_events", GA_TAG_CATEGORY+"_related_events_nvid-" + mPlace.getId());
        // The event list title is the place label plus " Events", and the list is loaded from the
        // place's dataurl.
        Intent intent = EventListActivity.createIntent(this, mPlace.getLabel() +" Events",
                mPlace.getDataurl());
        startActivity(intent);
    }

    private void handleDirectionAction() {
        getDirectionFromMap();
    }

    @Override
    protected void getTypeIdDetails() {
        super.getTypeIdDetails();

    }

    private void getDirectionFromMap() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,
                GA_TAG_CATEGORY+"_see_in_map", GA_TAG_CATEGORY+"_comment_nvid-" + mPlace.getId());
        // Builds a geo URI that searches by the encoded address, e.g. "1 Main St" gives
        // "geo:0,0?q=1%20Main%20St"; a non-null directions string replaces the whole URI.
        String addres = "geo:0,0?q=" + Uri.encode(mPlace.getAddress());
        if (mPlace.getDirections() != null) {
            addres = mPlace.getDirections();
        }
        Intent toMapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(addres));
        startActivity(toMapIntent);
    }

    private void handleImageAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,
                GA_TAG_CATEGORY+"_view_image", GA_TAG_CATEGORY+"_view_image_nvid-" + mPlace.getId());
        // Previews the original-size newimage when there is one, otherwise the backgroundurl.
        if (mPlace.getNewimage() == null) {
            Intent intent = ImagePreviewActivity.createIntent(this, mPlace.getBackgroundurl());
            startActivity(intent);
        } else {
            Intent intent = ImagePreviewActivity.createIntent(this, mPlace.getNewimage().getOriginalimage());
            startActivity(intent);
        }

    }

    private void handleFollowersAction() {
        // The id is turned into a String by concatenating it with an empty string.
        Intent intent = UserListActivity.createIntent(mPlace.getId() + "", "followers", "Followers of " + mPlace.getLabel(), mPlace.getType(), this);
        startActivity(intent);
    }


    private void handleCommentAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,
                GA_TAG_CATEGORY+"_comment", GA_TAG_CATEGORY+"_comment_nvid-" + mPlace.getId());
        Intent intent = PublicMessageActivity.createIntent(false, InformationUtils.createObjectInfo(mPlace), this);
        startActivity(intent);
    }

    /**
     * Created when the activity is constructed, so posted runnables run on the main thread and may
     * touch views.
     */
    Handler mHandler = new Handler();

    final int VIEW_IN_MAP = 7;
    final int GET_DIRECTION = 8;

    private void handleToggleFollowAction() {

        // Any non-zero value counts as followed and becomes 0 when toggled.
        if (mFollow == 0) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY+"_followed", GA_TAG_CATEGORY+"_followed_nvid-" + mPlace.getId());
            mFollow = 1;
        } else {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,
                    GA_TAG_CATEGORY + "_unfollowed", GA_TAG_CATEGORY + "_unfollowed_nvid-" + mPlace.getId());
            mFollow = 0;
        }
        // The views change at once, before any server call.
        updateFollowing(mFollow);

        // Delayed so that quick repeated taps only send the final state
        if (mPlace.getFollowing() != mFollow) {
            // The runnable reads the field mFollow when it runs, not when it is posted. Example:
            // server value 0, first tap sets mFollow to 1 and posts; a second tap within the
            // second sets it back to 0 and posts nothing; the first runnable then passes 0, which
            // matches, so no request is sent.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendTogglePlaceRequest(mFollow);
                }
            }, 1000);
        }
    }

    /**
     * The parameter hides the field of the same name; the check is repeated because the user may
     * have toggled back during the delay.
     */
    private void sendTogglePlaceRequest(int mFollow) {
        if (mFollow != mPlace.getFollowing()) {
            HashMap<String, String> params = AppUtils.getApiRequestMap();
            params.put("id", mPlace.getId() + "");
            params.put("type", mPlace.getType() + "");
            // POSTs to the toggleFollowEntity endpoint with request code 0; the response is parsed
            // as ToggleFollowPlaceResult.
            ServiceTask task = new ServiceTask("toggleFollowEntity", params, ToggleFollowPlaceResult.class,
                    ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                @Override
                public void error(String error, int requestcode) {
                    // On a transport error the chosen state is dropped: mFollow goes back to the
                    // server value and the views are redrawn.
                    CustomPlacesDetailActivity.this.mFollow = mPlace.getFollowing();
                    updateFollowing(mPlace.getFollowing());
                }

                @Override
                public void result(Object resultObj, int requestCode) {
                    if (resultObj != null) {
                        ToggleFollowPlaceResult result = (ToggleFollowPlaceResult) resultObj;

                        if (result.getError() == null) {
                            // On success, the following value the server reports is stored in
                            // mPlace and drawn.
                            mPlace.setFollowing(result.getData().getFollowing());
                            updateFollowing(mPlace.getFollowing());

                        } else {
                            // A response carrying an error is handled the same way as a transport
                            // error.
                            CustomPlacesDetailActivity.this.mFollow = mPlace.getFollowing();
                            updateFollowing(mPlace.getFollowing());
                        }

                    } else {
                        // A null result is also handled like a failure.
                        CustomPlacesDetailActivity.this.mFollow = mPlace.getFollowing();
                        updateFollowing(mPlace.getFollowing());
                    }
                }
            });
            task.execute();
        }
    }

    private void handleMoreOptionAction() {
    }

    private void handleReviewAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,
                GA_TAG_CATEGORY+"_review", GA_TAG_CATEGORY+"_review_nvid-" + mPlace.getId());
        // The review count is passed along with the id and type.
        Intent intent = UserReviewsActivity.createIntent(mPlace.getId() + "", mPlace.getType(), this, mPlace.getReviewcount());
        startActivity(intent);
    }

    @Override
    protected String getId() {
        return mPlace.getId();
    }

    @Override
    protected String getType() {
        return mPlace.getType();
    }

    @Override
    protected void bindDataToHeader() {
        // The header is inflated once and reused, so later calls such as the one from
        // handleJsonObject update the same views.
        if (mHeaderView == null) {
            mHeaderView = getLayoutInflater().inflate(R.layout.places_list_header, null);
        }
        SimpleDraweeView image = (SimpleDraweeView) mHeaderView.findViewById(R.id.sdv_place_image);
        TextView addr = (TextView) mHeaderView.findViewById(R.id.tv_place_venue);
        TextView venue = (TextView) mHeaderView.findViewById(R.id.tv_place_addr);
        TextView follower = (TextView) mHeaderView.findViewById(R.id.tv_followers_count);
        // Uses the medium newimage when there is one, otherwise the backgroundurl; with neither,
        // no image is loaded.
        if(mPlace.getNewimage()==null && mPlace.getBackgroundurl()!=null)
            AppUtils.loadImage(image, mPlace.getBackgroundurl());
        else if(mPlace.getNewimage()!=null)
            AppUtils.loadImage(image, mPlace.getNewimage().getMediumimage());
        venue.setText(mPlace.getAddress());
        addr.setText(mPlace.getLabel());
        // The title view is looked up in the activity layout, not in the header.
        TextView mTitle=(TextView)findViewById(R.id.tv_tag_title);
        mTitle.setText(mPlace.getLabel());
        follower.setText(mPlace.getFollowerscount() + "");
        updateFollowing(mPlace.getFollowing());
        TextView chatcount = (TextView) mHeaderView.findViewById(R.id.tv_comments_count);
        // The comment count is hidden when it is zero or less.
        if (mPlace.getCommentcount() > 0) {
            chatcount.setText(mPlace.getCommentcount() + "");
            chatcount.setVisibility(View.VISIBLE);
        } else {
            chatcount.setVisibility(View.GONE);
        }
        TextView rating = (TextView) mHeaderView.findViewById(R.id.tv_place_rating);
        // The rating is hidden unless it is greater than zero.
        if (mPlace.getRating() > 0) {
            rating.setText(AppUtils.getRatingText(mPlace.getRating()));
            rating.setVisibility(View.VISIBLE);
        } else {
            rating.setVisibility(View.GONE);
        }

        mHeaderView.findViewById(R.id.rating_view).setOnClickListener(this);
        mHeaderView.findViewById(R.id.followers_view).setOnClickListener(this);
        mHeaderView.findViewById(R.id.comment_view).setOnClickListener(this);
        mHeaderView.findViewById(R.id.location_view).setOnClickListener(this);
        // These two views are found in the activity layout, unlike the header views above.
        findViewById(R.id.moreinfo_view).setVisibility(View.GONE);
        findViewById(R.id.events_view).setOnClickListener(this);
        mHeaderView.findViewById(R.id.fab_direction).setOnClickListener(this);
        image.setOnClickListener(this);
    }

    @Override
    protected void handleJsonObject(Object resultObj) {
        // Any exception, including a failed cast of resultObj, is logged and the screen keeps its
        // current data.
        try {
            JSONObject jsonObject = (JSONObject) resultObj;
            // When the response has an error string, it is shown and mPlace stays as it was.
            if (JsonUtils.getString(jsonObject, "error") != null) {
                AppUtils.showErrorMessage(JsonUtils.getString(jsonObject, "error"));
            } else {
                // The server data replaces mPlace, mFollow is reset to the server's following
                // value, and the shared place map is updated before the header is redrawn.
                mPlace = PlaceType.getNewInstance(JsonUtils.getJsonObject(jsonObject, "data"));
                mFollow = mPlace.getFollowing();
                CybevioApplication.updatePlaceMap(mPlace);
                bindDataToHeader();

            }

        } catch (Exception e) {
            Logger.writeException(e);
        }
    }


    /**
     * 0 shows the follow text; any other value shows the following icon instead.
     */
    protected void updateFollowing(int val) {
        if (val == 0) {
            mTvFollow.setVisibility(View.VISIBLE);
            mIvFollow.setVisibility(View.GONE);
        } else {
            mTvFollow.setVisibility(View.GONE);
            mIvFollow.setVisibility(View.VISIBLE);
        }

    }

    ImageView mIvFollow, mIvMoreOption;
    TextView mTvFollow;
    boolean mIsGuest;

    @Override
    void getExtras() {
        // The place from the extra serves only for its id; mPlace is then replaced by the entry
        // for that id in the application's place map.
        mPlace = (PlaceType) AppUtils.createFromJson(getIntent().getStringExtra(PLACE), PlaceType.class);
        if (mPlace != null) {
            mPlace = CybevioApplication.getPlaceMap(TAG).get(mPlace.getId() + "");
            mColor = ContextCompat.getColor(this, R.color.event_detail_backgroud);
            mFollow = mPlace.getFollowing();
        }
        // When a location extra is present it wins: mPlace is rebuilt from it, and mColor and
        // mFollow are not set on this path.
        mLocation = (LocationType) AppUtils.createFromJson(getIntent().getStringExtra(LOCATION), LocationType.class);
        if (mLocation != null) {
            mPlace = new PlaceType();
            mPlace.setLabel(mLocation.getVenue_name());
            mPlace.setId(mLocation.getId());
            mPlace.setType(mLocation.getType());
            mPlace.setAddress(mLocation.getAddr());
        }

    }

    /**
     * Extra key for a PlaceType, used by the first createIntent and by getExtras.
     */
    private final static String PLACE = "place";
    PlaceType mPlace;
    private static final String GA_TAG = CustomPlacesDetailActivity.class.getSimpleName();
    private static final String TAG = CustomPlacesDetailActivity.class.getSimpleName();
}
