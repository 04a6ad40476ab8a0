/*
 * Feeds place cards to a ListView using the view-holder pattern. getView inflates
 * places_feed_item_list once per recycled row, keeps a PlaceViewHolder in the view's tag, and
 * binds the place fetched from the shared place map by the list entry's id. The holder fills in
 * name, subtext, a follower and event summary, distance, follow icon and background image, and
 * squares the image's bottom corners when engaged people are shown beneath it. Taps open either
 * the engaged-users screen or the place detail screen for the place last bound.
 */
package com.cybevio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.CustomPlacesDetailActivity;
import com.cybevio.android.activity.EngagedUserActivity;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.PlaceType;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.utils.StartActivity;
import com.cybevio.android.viewholder.NewPlaceViewHolder;
import com.cybevio.android.widgets.EngagedUserContainer;

import java.util.ArrayList;
import java.util.List;

public class PlacesFeedAdapter extends BaseAdapter {

    List<PlaceType> mPlacesList;
    Activity mActivity;
    static String TAG = PlacesFeedAdapter.class.getSimpleName();

    public PlacesFeedAdapter(Activity activity, ArrayList<PlaceType> list) {
        mActivity = activity;

        mPlacesList = list;
    }

    @Override
    public int getCount() {
        // A null list is reported as an empty list rather than throwing.
        return mPlacesList == null ? 0 : mPlacesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlacesList == null ? null : mPlacesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only fresh rows are inflated; recycled rows keep the holder stored in their tag, so the
        // tag must always hold a PlaceViewHolder.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.places_feed_item_list, parent, false);
            PlaceViewHolder mPlacesFeedViewHolder = new PlaceViewHolder(convertView, mActivity);
            convertView.setTag(mPlacesFeedViewHolder);
        }

        PlaceViewHolder holder = (PlaceViewHolder) convertView.getTag();
        // The id is converted to its string form before the lookup, so the map is keyed by
        // strings; the bound place is the map's copy, not the list entry.
        PlaceType place = (PlaceType) CybevioApplication.getPlaceMap(TAG).get("" + mPlacesList.get(position).getId());
        Logger.log(TAG, "Loading View " + position);
        holder.bindView(place);
        return convertView;
    }

    public static class PlaceViewHolder implements View.OnClickListener {

        SimpleDraweeView ivBackground;
        public TextView tvPlacesName;
        public TextView tvNoOfFollowers;
        public TextView tvDistance;
        public ImageView ivFollowIcon;
        public TextView tvLableName;
        EngagedUserContainer mEngagedUserContainer;
        Activity mActivity;
        PlaceType mPlace;
        private static final String TAG = NewPlaceViewHolder.class.getSimpleName();
        RoundingParams mRoundingParams;
        public ImageView mIvTransparentLayer;
        /**
         * Both the whole row and the engaged-user container send clicks to onClick, which tells
         * them apart by view id.
         */
        public PlaceViewHolder(View itemview, Activity mActivity) {

            this.mActivity = mActivity;
            tvPlacesName = (TextView) itemview.findViewById(R.id.tv_place_name);
            tvNoOfFollowers = (TextView) itemview.findViewById(R.id.tv_follower_count);
            ivBackground = (SimpleDraweeView) itemview.findViewById(R.id.imagemain);
            tvDistance = (TextView) itemview.findViewById(R.id.tv_distance);
            tvLableName = (TextView) itemview.findViewById(R.id.tv_label);
            ivFollowIcon = (ImageView) itemview.findViewById(R.id.iv_follow_icon);
            itemview.setOnClickListener(this);
            // The image is at least 70 percent of the stored screen width; a width of 1080 gives a
            // minimum height of 756.
            ivBackground.setMinimumHeight((int) (DeviceConfiguration.mDeviceScreenWidth * 0.7));
            mEngagedUserContainer = (EngagedUserContainer) itemview.findViewById(R.id.engaged_user_container);
            // One rounding object per holder, reshaped on each bind.
            mRoundingParams = RoundingParams.fromCornersRadius(5f);
            mIvTransparentLayer = (ImageView) itemview.findViewById(R.id.iv_transparent_layer);
            AppUtils.setBackground(mIvTransparentLayer, createStateListDrawable(mActivity));
            mEngagedUserContainer.setOnClickListener(this);
        }


        /**
         * Builds the overlay background: when activated, only the top corners are rounded (the
         * eight radii run top-left, top-right, bottom-right, bottom-left as x,y pairs, so the last
         * four zeros square the bottom); otherwise all four corners are rounded by 5 times
         * DeviceConfiguration.DPI.
         */
        public static Drawable createStateListDrawable(Context context) {
            StateListDrawable states = new StateListDrawable();

            GradientDrawable defaultDrawable = new GradientDrawable();

            GradientDrawable gradientDrawable3 = new GradientDrawable();
            gradientDrawable3.setCornerRadii(new float[]{DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5, DeviceConfiguration.DPI * 5, 0, 0, 0, 0});
            gradientDrawable3.setColor(ContextCompat.getColor(context, R.color.transparent_black));

            states.addState(new int[]{android.R.attr.state_activated}, gradientDrawable3);

            // A separate drawable serves the default state, with a uniform corner radius
            defaultDrawable.setColor(ContextCompat.getColor(context, R.color.transparent_black));
            defaultDrawable.setCornerRadius(DeviceConfiguration.DPI * 5);

            // An empty state set matches any state, and StateListDrawable uses the first match, so
            // this default must be added after the activated entry.
            states.addState(new int[]{}, defaultDrawable);

            return states;
        }
        @Override
        public void onClick(View v) {

            // The row itself has no matching case, so any click outside the engaged-user container
            // falls to the place detail.
            switch (v.getId()) {
                case R.id.engaged_user_container:
                    handleEngaggedUserDetails();
                    break;

                default:
                    handlePlaceDetail();

            }
        }

        private void handleEngaggedUserDetails() {

            // Uses mPlace from the latest bindView, so a recycled row opens the place it currently
            // shows.
            Intent intent = EngagedUserActivity.createIntent(mActivity, mPlace.getId(), mPlace.getType(), "People", mPlace.getPeople());
            mActivity.startActivity(intent);
        }

        private void handlePlaceDetail() {
            Intent intent = CustomPlacesDetailActivity.createIntent(mActivity, mPlace);
            StartActivity.startActivity(mActivity, intent);
        }

        /**
         * The summary joins the follower label and an event count with a comma; label "12
         * Followers" and 3 events give "12 Followers, 3 Events", no label and 1 event give "1
         * Event", and 0 events leave only the label.
         */
        public void bindView(PlaceType place) {
            mPlace = place;
            mEngagedUserContainer.updateList(mPlace.getPeople());
            tvPlacesName.setText(place.getLabel());
            tvLableName.setText(place.getSubtext());

            String text = "";

            if (place.getFollowerslabel() != null) {
                text = text + place.getFollowerslabel();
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

            tvDistance.setText("" + place.getDistance());
            // Any nonzero following value counts as followed.
            ivFollowIcon.setImageResource(place.getFollowing() != 0 ? R.drawable.selected: R.drawable.notselected);
            // A new image's medium version takes priority over the background url.
            if (place.getNewimage() == null) {

                AppUtils.loadImage(ivBackground, place.getBackgroundurl());
            } else {

                AppUtils.loadImage(ivBackground, place.getNewimage().getMediumimage());
            }


            // With no people, all four image corners are rounded and the overlay uses its uniform
            // default; with people, the bottom corners go square and the overlay is activated so
            // its top-only rounding matches the image.
            if (place.getPeople() == null || place.getPeople().size() == 0) {
                mRoundingParams.setCornersRadii(5f * DeviceConfiguration.DPI, 5f * DeviceConfiguration.DPI, 5f * DeviceConfiguration.DPI, 5f * DeviceConfiguration.DPI);
                ivBackground.getHierarchy().setRoundingParams(mRoundingParams);
                mIvTransparentLayer.setActivated(false);
            } else {
                mRoundingParams.setCornersRadii(5f * DeviceConfiguration.DPI, 5f * DeviceConfiguration.DPI, 0 * DeviceConfiguration.DPI, 0 * DeviceConfiguration.DPI);
                ivBackground.getHierarchy().setRoundingParams(mRoundingParams);
                mIvTransparentLayer.setActivated(true);
            }
        }
    }
}
