/*
 * Binds one place into a list row and routes taps from it. The constructor looks up the child
 * views, wires clicks and installs the overlay drawable, and bindView then fills the row for each
 * place shown. bindView also stores the place that both click handlers later read, so a tap before
 * the first bind has no place to act on. Tapping the engaged-user strip opens the list of people
 * for the place, and tapping anywhere else on the row opens the place detail screen; each tap is
 * first logged through GoogleAnalyticsCustom.tapped with the place id.
 */
package com.cybevio.android.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.CustomPlacesDetailActivity;
import com.cybevio.android.activity.EngagedUserActivity;
import com.cybevio.android.datatypes.PlaceType;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.StartActivity;
import com.cybevio.android.widgets.EngagedUserContainer;

public class NewPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = NewPlaceViewHolder.class.getSimpleName();
    AppCompatActivity mActivity;
    public TextView tvPlacesName;
    public TextView tvNoOfFollowers;
    public TextView tvDistance;
    public TextView tvLableName;
    public ImageView ivFollowIcon;
    /**
     * Place from the latest bindView call; both click handlers read it.
     */
    PlaceType mPlace;
    SimpleDraweeView ivBackground;
    EngagedUserContainer mEngagedUserContainer;
    /**
     * Reused across binds and changed in place; bindView sets all four radii every time, so
     * nothing from a previous place carries over.
     */
    RoundingParams mRoundingParams;
    public ImageView mIvTransparentLayer;

    public NewPlaceViewHolder(View itemview, AppCompatActivity activity) {
        super(itemview);
        mActivity = activity;
        tvPlacesName = (TextView) itemview.findViewById(R.id.tv_place_name);
        tvNoOfFollowers = (TextView) itemview.findViewById(R.id.tv_follower_count);
        ivBackground = (SimpleDraweeView) itemview.findViewById(R.id.imagemain);
        tvDistance = (TextView) itemview.findViewById(R.id.tv_distance);
        tvLableName = (TextView) itemview.findViewById(R.id.tv_label);
        ivFollowIcon = (ImageView) itemview.findViewById(R.id.iv_follow_icon);
        itemview.setOnClickListener(this);
        // Keeps the image at least 70% of the device screen width tall, e.g. a width of 1000 gives
        // a minimum height of 700; the int cast drops any fraction.
        ivBackground.setMinimumHeight((int) (DeviceConfiguration.mDeviceScreenWidth * 0.7));
        mEngagedUserContainer = (EngagedUserContainer) itemview.findViewById(R.id.engaged_user_container);
        mRoundingParams = RoundingParams.fromCornersRadius(5f);
        mIvTransparentLayer = (ImageView) itemview.findViewById(R.id.iv_transparent_layer);
        // The overlay gets the state-list drawable, so bindView can switch its corner shape just
        // by toggling the activated state.
        AppUtils.setBackground(mIvTransparentLayer, createStateListDrawable(mActivity));
        // Both this container and the whole row report to onClick, which tells them apart by view
        // id.
        mEngagedUserContainer.setOnClickListener(this);
    }

    /**
     * Builds the translucent black overlay with two shapes: when activated only the top two
     * corners are rounded, otherwise all four, each with a radius of 5 times
     * DeviceConfiguration.DPI.
     */
    public static Drawable createStateListDrawable(Context context) {
        StateListDrawable states = new StateListDrawable();

        GradientDrawable gradientDrawable = new GradientDrawable();
        // GradientDrawable reads the array as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so the four trailing zeros leave the bottom corners
        // square.
        gradientDrawable.setCornerRadii(new float[]{DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5, 0, 0, 0, 0});
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.transparent_black));
        states.addState(new int[]{android.R.attr.state_activated}, gradientDrawable);

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setColor(ContextCompat.getColor(context, R.color.transparent_black));
        gradientDrawable1.setCornerRadius(DeviceConfiguration.DPI * 5);
        // An empty state set matches every state, and StateListDrawable uses the first match, so
        // this fallback must be added after the activated entry or it would always win.
        states.addState(new int[0], gradientDrawable1);
        return states;
    }

    @Override
    public void onClick(View v) {
        // Only the engaged-user container has its own case; the row itself, and any other view
        // wired here, falls through to the detail screen.
        switch (v.getId()) {
            case R.id.engaged_user_container:
                handleEngaggedUserDetails();
                break;
            default:
                handlePlaceDetail();
                break;
        }

    }

    private void handleEngaggedUserDetails() {
        GoogleAnalyticsCustom.tapped(
                "PlacesCell",
                "PlacesCell",
                "PlacesCell_related_user_activity",
                "PlacesCell_related_user_activity_nvid-" + mPlace.getId()
        );
        // Opens the people list with the place's id, its type, a fixed People title and the people
        // the place already holds.
        Intent intent = EngagedUserActivity.createIntent(
                mActivity,
                mPlace.getId(),
                mPlace.getType(),
                "People",
                mPlace.getPeople()
        );
        mActivity.startActivity(intent);
    }

    private void handlePlaceDetail() {
        GoogleAnalyticsCustom.tapped(
                "PlacesCell",
                "PlacesCell",
                "PlacesCell_get_detail",
                "PlacesCell_get_detail_nvid-" + mPlace.getId()
        );
        Intent intent = CustomPlacesDetailActivity.createIntent(mActivity, mPlace);
        StartActivity.startActivity(mActivity, intent);
    }

    /**
     * Fills the row from place and must run before any tap, since the click handlers use the place
     * stored here.
     */
    public void bindView(PlaceType place) {
        this.mPlace = place;
        mEngagedUserContainer.updateList(mPlace.getPeople());
        tvPlacesName.setText(place.getLabel());
        tvLableName.setText(place.getSubtext());
        String text = "";
        // Builds the counts line and adds a comma only when both parts exist: 3 followers and 1
        // event give "3 Followers, 1 Event", 0 followers and 2 events give "2 Events", and zero of
        // both leaves the text empty.
        if (mPlace.getFollowerscount() > 1) {
            text = text + mPlace.getFollowerscount() + " Followers";
        } else if (mPlace.getFollowerscount() > 0) {
            text = text + mPlace.getFollowerscount() + " Follower ";
        }

        if (place.getEventscount() > 1) {
            if (text.length() > 0) {
                text = text + ", " + place.getEventscount() + " Events";
            } else {
                text = text + place.getEventscount() + " Events";
            }
        } else if (place.getEventscount() > 0) {
            if (text.length() > 0) {
                text = text + ", " + place.getEventscount() + " Event";
            } else {
                text = text + place.getEventscount() + " Event";
            }
        }
        tvNoOfFollowers.setText(text);
        // Concatenating with an empty string turns the distance value into text as it is, with no
        // formatting.
        tvDistance.setText("" + place.getDistance());
        // Any non-zero following value shows the selected icon.
        ivFollowIcon.setImageResource((place.getFollowing() != 0) ? R.drawable.selected : R.drawable.notselected);
        // The medium size of the new image takes priority; the background URL is used only when no
        // new image is set.
        if (place.getNewimage() == null)
            AppUtils.loadImage(ivBackground, place.getBackgroundurl());
        else
            AppUtils.loadImage(ivBackground, place.getNewimage().getMediumimage());
        // With people to show, the image's bottom corners are squared and the overlay is
        // activated, so its drawable also keeps only the top corners rounded; with a null or empty
        // list both keep all four corners rounded. RoundingParams takes the radii in the order
        // top-left, top-right, bottom-right, bottom-left.
        if (place.getPeople() != null && place.getPeople().size() != 0) {
            mRoundingParams.setCornersRadii(DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5, 0, 0);
            ivBackground.getHierarchy().setRoundingParams(mRoundingParams);
            mIvTransparentLayer.setActivated(true);

        } else {
            mRoundingParams.setCornersRadii(DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5);
            ivBackground.getHierarchy().setRoundingParams(mRoundingParams);
            mIvTransparentLayer.setActivated(false);
        }
    }


}
