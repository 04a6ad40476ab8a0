/*
 * Lists the topic categories in GetTopicsActivity.mCatList in a ListView and passes the adapter a
 * map of selected topics supplied through setData. setData must come before onCreateView, because
 * init hands the map to the adapter only while the view is being built. notifyAdapter lets other
 * code redraw the list after that shared map changes. The toolbar's forward icon calls onBackClick
 * on the host activity.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cybevio.android.R;
import com.cybevio.android.activity.GetTopicsActivity;
import com.cybevio.android.adapter.TopicCatsAdapter;
import com.cybevio.android.datatypes.Topic;

import java.util.HashMap;

public class AllCategoriesFragment extends Fragment {

    View mView;
    TopicCatsAdapter mTopicCatsAdapter;
    ListView mListView;
    private HashMap<String, Topic> mSelectedTopics;

    /**
     * Does nothing before onCreateView has run, because the adapter is only created in init.
     */
    public void notifyAdapter() {
        if (mTopicCatsAdapter != null) {
            mTopicCatsAdapter.notifyDataSetChanged();
        }
    }

    public static AllCategoriesFragment getNewInstance() {

        AllCategoriesFragment fragment = new AllCategoriesFragment();

        return fragment;

    }

    /**
     * The field now points at the caller's map, and the adapter receives it in init, so later
     * edits to that map show up after notifyAdapter.
     */
    public void setData(HashMap<String, Topic> mSelectedTopics) {
        this.mSelectedTopics = mSelectedTopics;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_all_categories, container, false);
        init();
        return mView;
    }

    private void init() {
        initToolBar();

        mListView = (ListView) mView.findViewById(R.id.listview);
        mTopicCatsAdapter = new TopicCatsAdapter(getActivity(), GetTopicsActivity.mCatList, mSelectedTopics, new TopicCatsAdapter.TopicCatsListItemClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mListView.setAdapter(mTopicCatsAdapter);
        mTopicCatsAdapter.notifyDataSetChanged();
    }

    private void initToolBar() {
        // The host activity must implement OnItemClickListener, or this cast throws
        // ClassCastException when the icon is tapped.
        View view = (View) mView.findViewById(R.id.iv_forward);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AllCategoriesFragment.OnItemClickListener) getActivity()).onBackClick();
            }
        });
    }

    /**
     * The hosting activity implements this to handle the toolbar icon tap.
     */
    public interface OnItemClickListener {
        void onBackClick();
    }


}
