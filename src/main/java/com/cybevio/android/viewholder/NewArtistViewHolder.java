package com.cybevio.android.viewholder;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.EngagedUserActivity;
import com.cybevio.android.activity.EventListActivity;
import com.cybevio.android.datatypes.ArtistType;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.widgets.EngagedUserContainer;

/**
 * Card for one ArtistType. There is no artist detail screen, so a tap on the row opens the
 * artist's events: the event list loaded from the artist's dataurl, as the place and topic details
 * do with theirs. A tap on the engaged-user strip opens the people list for the artist.
 */
public class NewArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    AppCompatActivity mActivity;
    TextView mTvArtistName;
    TextView mTvSubtext;
    TextView mTvFollowerCount;
    SimpleDraweeView mIvArtistImage;
    EngagedUserContainer mEngagedUserContainer;
    ArtistType mArtist;

    public NewArtistViewHolder(View itemview, AppCompatActivity activity) {
        super(itemview);
        mActivity = activity;
        mTvArtistName = (TextView) itemview.findViewById(R.id.tv_artist_name);
        mTvSubtext = (TextView) itemview.findViewById(R.id.tv_label);
        mTvFollowerCount = (TextView) itemview.findViewById(R.id.tv_follower_count);
        mIvArtistImage = (SimpleDraweeView) itemview.findViewById(R.id.imagemain);
        mEngagedUserContainer = (EngagedUserContainer) itemview.findViewById(R.id.engaged_user_container);
        itemview.setOnClickListener(this);
        mEngagedUserContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.engaged_user_container:
                handleEngagedUserDetails();
                break;
            default:
                handleArtistEvents();
                break;
        }
    }

    private void handleEngagedUserDetails() {
        GoogleAnalyticsCustom.tapped("ArtistsCell", "ArtistsCell", "ArtistsCell_related_user_activity",
                "ArtistsCell_related_user_activity_lmid-" + mArtist.getId());
        Intent intent = EngagedUserActivity.createIntent(mActivity, mArtist.getId(), mArtist.getType(), "People", mArtist.getPeople());
        mActivity.startActivity(intent);
    }

    private void handleArtistEvents() {
        GoogleAnalyticsCustom.tapped("ArtistsCell", "ArtistsCell", "ArtistsCell_related_events",
                "ArtistsCell_related_events_lmid-" + mArtist.getId());
        Intent intent = EventListActivity.createIntent(mActivity, mArtist.getLabel() + " Events", mArtist.getDataurl());
        mActivity.startActivity(intent);
    }

    /**
     * For example, 3 followers and 1 event give "3 Followers, 1 Event", and 1 follower with 0
     * events gives "1 Follower". Zero or negative counts add nothing.
     */
    static String getCountsText(int followers, int events) {
        String text = "";
        if (followers > 0)
            text = followers + (followers > 1 ? " Followers" : " Follower");
        if (events > 0)
            text += (text.length() > 0 ? ", " : "") + events + (events > 1 ? " Events" : " Event");
        return text;
    }

    public void bindView(ArtistType artist) {
        mArtist = artist;
        mEngagedUserContainer.updateList(artist.getPeople());
        mTvArtistName.setText(artist.getLabel());
        mTvSubtext.setText(artist.getSubtext());
        mTvFollowerCount.setText(getCountsText(artist.getFollowerscount(), artist.getEventscount()));
        // The medium image from newimage takes precedence, and image is used only when newimage
        // is null.
        if (artist.getNewimage() == null)
            AppUtils.loadImage(mIvArtistImage, artist.getImage());
        else
            AppUtils.loadImage(mIvArtistImage, artist.getNewimage().getMediumimage());
    }
}
