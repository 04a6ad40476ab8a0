/*
 * Shows one EventTopics on a card and opens screens from it: bindView stores the topic in mTopic
 * and fills the name, subtext, counts line, image and engaged-user strip, and the click handlers
 * later read mTopic to build their intents and analytics events. Because of that shared field, a
 * click only works on a row that has been bound, and it acts on whichever topic was bound last.
 */
package com.cybevio.android.viewholder;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.CustomTopicDetailActivity;
import com.cybevio.android.activity.EngagedUserActivity;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.widgets.EngagedUserContainer;

/**
 * Card for one channel (EventTopics). A tap on the engaged-user strip opens the people list for the
 * topic, and a tap anywhere else on the row opens the topic detail.
 */
public class NewChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    AppCompatActivity mActivity;
    TextView mTvChannelName;
    TextView mTvSubtext;
    TextView mTvFollowerCount;
    SimpleDraweeView mIvBackground;
    EngagedUserContainer mEngagedUserContainer;
    /**
     * The topic set by the most recent bindView; both click handlers take its id, type and people
     * from here, so a recycled holder acts on its newest topic.
     */
    EventTopics mTopic;

    public NewChannelViewHolder(View itemview, AppCompatActivity activity) {
        super(itemview);
        mActivity = activity;
        mTvChannelName = (TextView) itemview.findViewById(R.id.tv_channel_name);
        mTvSubtext = (TextView) itemview.findViewById(R.id.tv_label);
        mTvFollowerCount = (TextView) itemview.findViewById(R.id.tv_follower_count);
        mIvBackground = (SimpleDraweeView) itemview.findViewById(R.id.imagemain);
        mEngagedUserContainer = (EngagedUserContainer) itemview.findViewById(R.id.engaged_user_container);
        // The row and the strip both send clicks to this one onClick, which tells them apart by
        // view id.
        itemview.setOnClickListener(this);
        mEngagedUserContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the strip's id is matched; the row itself, or any other view that reaches here,
        // falls through to the topic detail.
        switch (v.getId()) {
            case R.id.engaged_user_container:
                handleEngagedUserDetails();
                break;
            default:
                handleTopicDetail();
                break;
        }
    }

    private void handleEngagedUserDetails() {
        // The label ends with the topic id after "tpid-", so a topic with id tp2 is logged as
        // "TopicsCell_related_user_activity_tpid-tp2".
        GoogleAnalyticsCustom.tapped("TopicsCell", "TopicsCell", "TopicsCell_related_user_activity",
                "TopicsCell_related_user_activity_tpid-" + mTopic.getId());
        // The people already bound to the strip are passed along, so the list screen starts from
        // what the card showed.
        Intent intent = EngagedUserActivity.createIntent(mActivity, mTopic.getId(), mTopic.getType(), "People", mTopic.getPeople());
        mActivity.startActivity(intent);
    }

    private void handleTopicDetail() {
        GoogleAnalyticsCustom.tapped("TopicsCell", "TopicsCell", "TopicsCell_get_detail",
                "TopicsCell_get_detail_tpid-" + mTopic.getId());
        // The whole topic object goes into the intent, not just its id.
        Intent intent = CustomTopicDetailActivity.createIntent(mActivity, mTopic);
        mActivity.startActivity(intent);
    }

    /**
     * The counts line reads like the place card's: 3 followers and 1 event give "3 Followers,
     * 1 Event"; zero counts add nothing.
     */
    public void bindView(EventTopics topic) {
        mTopic = topic;
        mEngagedUserContainer.updateList(topic.getPeople());
        mTvChannelName.setText(topic.getLabel());
        mTvSubtext.setText(topic.getSubtext());
        // The formatting is shared with the artist card, and it leaves the text empty when both
        // counts are zero or less.
        mTvFollowerCount.setText(NewArtistViewHolder.getCountsText(topic.getFollowerscount(), topic.getEventscount()));
        // The medium image from newimage takes precedence, and backgroundurl is used only when
        // newimage is null.
        if (topic.getNewimage() == null)
            AppUtils.loadImage(mIvBackground, topic.getBackgroundurl());
        else
            AppUtils.loadImage(mIvBackground, topic.getNewimage().getMediumimage());
    }
}
