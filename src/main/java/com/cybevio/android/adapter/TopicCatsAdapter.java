/*
 * Backs a list of topic categories, each row showing a label, a background image and an expandable
 * TagsContainer of the category's topics. getView reuses rows through a ViewHolder stored in the
 * view tag, and bindView renders the category with the shared map of selected topics. Tapping the
 * category image flips the Category's expanded flag and rebinds that row at once. Topic clicks are
 * forwarded to the host activity when it is a GetTopicsActivity. The expanded state lives on the
 * Category objects, so it survives row recycling.
 */
package com.cybevio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.GetTopicsActivity;
import com.cybevio.android.datatypes.Category;
import com.cybevio.android.datatypes.Topic;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.TagsContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicCatsAdapter extends BaseAdapter {

    Activity mActivity;
    ArrayList<Category> mCategories;

    TopicCatsListItemClickListener mListener;

    /**
     * Shared map passed by reference into every bind, so selections the caller makes show up the
     * next time a row is bound.
     */
    HashMap<String, Topic> mSelectedTopics;

    public TopicCatsAdapter(Activity activity, ArrayList<Category> cats, HashMap<String, Topic> selected_topics, TopicCatsListItemClickListener listener) {
        mActivity = activity;
        mListener = listener;
        mCategories = cats;
        mSelectedTopics = selected_topics;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Category getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its holder attached only when there is no recycled view; the
        // holder is then read back from the tag in both cases.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.topic_cat_layout, parent, false);
            holder = new ViewHolder(mActivity, convertView);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        Category category = mCategories.get(position);

        holder.bindView(category, mSelectedTopics);

        return convertView;
    }


    public static class ViewHolder implements View.OnClickListener {
        TextView mTvTopicName;
        TagsContainer mTopics;
        ImageView mIvCatImage;
        ImageView mIvExpand;

        Activity mActivity;

        Category mCategory;
        HashMap<String, Topic> mSelectedTopics;

        /**
         * The click listener goes on the category image and on the topics container.
         */
        public ViewHolder(Activity mActivity, View view) {
            this.mActivity = mActivity;
            mTvTopicName = (TextView) view.findViewById(R.id.tv_topic_name);
            mIvCatImage = (ImageView) view.findViewById(R.id.iv_category_image);
            mIvExpand = (ImageView) view.findViewById(R.id.iv_expand);
            mTopics = (TagsContainer) view.findViewById(R.id.topics);

            mIvCatImage.setOnClickListener(this);
            mTopics.setOnClickListener(this);
        }

        public void bindView(Category category, HashMap<String, Topic> selected_topics) {
            this.mCategory = category;
            this.mSelectedTopics = selected_topics;

            Logger.log("Topic cat adapter", "bindView " + category.isExpanded());

            // Collapsed rows skip updateTagsList, so a category's tags are refreshed only while it
            // is expanded.
            if (category.isExpanded()) {
                mTopics.setVisibility(View.VISIBLE);
                mTopics.updateTagsList(category.getTopics(), selected_topics);
                mIvExpand.setImageResource(R.drawable.collapse_white);
            } else {
                mTopics.setVisibility(View.GONE);
                mIvExpand.setImageResource(R.drawable.expand_white);
            }

            mTvTopicName.setText(category.getLabel());
            // The cast requires iv_category_image to be a SimpleDraweeView in topic_cat_layout.
            AppUtils.loadImage((SimpleDraweeView) mIvCatImage, category.getBackgroundimage());

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_category_image:

                    toggleExpand();
                    break;
                // Topic-name and clear-icon clicks are passed to the host activity.
                case R.id.tv_topic_name:
                case R.id.iv_clear_icon:
                    handleTopicAction(v);
                    break;
            }
        }

        private void handleTopicAction(View v) {
            if (mActivity instanceof GetTopicsActivity) {
                ((GetTopicsActivity) mActivity).onClick(v);
            }
        }


        /**
         * Rebinds this holder directly instead of notifying the adapter, so only this row changes;
         * the flag on the Category keeps the state when the row is rebound later.
         */
        private void toggleExpand() {
            mCategory.setExpanded(!mCategory.isExpanded());
            bindView(mCategory, mSelectedTopics);
        }
    }


    /**
     * ClickListener
     */

    public static interface TopicCatsListItemClickListener {
        public void onClick(View v);
    }

}
