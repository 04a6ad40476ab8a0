/*
 * Lays out topic tags as wrapping rows inside a vertical LinearLayout, each row a horizontal
 * LinearLayout centered in its parent. Both updateTagsList overloads clear the children and
 * measure each inflated tag. They open a new row whenever the tag's width plus margin exceeds what
 * is left of the screen width less 10dp. createTopic marks a tag selected, with white text and a
 * visible clear icon, when its slug is a key in the given map. Clicks on a tag's text or clear
 * icon reach the listener passed to setOnClickListener, with the Topic as the view tag.
 */
package com.cybevio.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.Topic;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TagsContainer extends LinearLayout implements View.OnClickListener {
	private static final String TAG = TagsContainer.class.getSimpleName();
	/**
	 * setOnClickListener is overridden to store the listener here rather than on the container
	 * itself; onClick forwards each child click to it.
	 */
	View.OnClickListener mListener;
	private boolean mIsAdmin;

	public TagsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		
		
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mListener = l;
	}
	
	/**
	 * Every topic in the map is drawn as selected, because createTopic looks each one up in this
	 * same map; the order follows the HashMap's iteration order.
	 */
	public void updateTagsList(HashMap<String, Topic> topicList){
		int count = 0;
		if(topicList==null) {
			setVisibility(View.GONE);
		} else {
			Iterator it = topicList.entrySet().iterator();
			if (it.hasNext()) {
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}
			LinearLayout row = null;
			this.removeAllViews();
			this.setOrientation(LinearLayout.VERTICAL);
			int max_width = AppUtils.getScreenWidthHeight(getContext()).x - AppUtils.convertDpToPixel(getContext(), 10);
			// Starting at 0 forces the first tag to open a row, so row is non-null before its
			// first addView.
			int available_width = 0;
			Logger.log(TAG,"Available width " +max_width);
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				Topic eventTopics = (Topic) pairs.getValue();
				View tagView = createTopic(eventTopics, topicList);
				// Passing 0 for both specs means UNSPECIFIED, so the tag reports its natural
				// width.
				tagView.measure(0, 0);
				// Example: with max_width 1050 and DPI 3, a tag measuring 300 takes 330. Three
				// such tags leave 60, so the fourth opens a new row. A tag wider than max_width
				// still gets a row of its own and overflows it.
				int width = tagView.getMeasuredWidth() + 2 * 5 * DeviceConfiguration.DPI;
				// Start a new row when the tag no longer fits in the current one
				if (available_width - width < 0) {
					row = addRow();
					this.addView(row);
					available_width = max_width;
				}
				row.addView(tagView);
				available_width = available_width -width;
				count++;
			}	
		}
	}
	
	/**
	 * Here the list sets the display order and selected_topics decides which tags are highlighted;
	 * selected_topics must be non-null because createTopic calls get on it.
	 */
	public void updateTagsList(ArrayList<Topic> topicList, HashMap<String, Topic> selected_topics) {
		int count = 0;
		if(topicList==null) {
			setVisibility(View.GONE);
		} else {
			if(topicList.size() > 0) {
				setVisibility(View.VISIBLE);
			}			
			else {
				setVisibility(View.GONE);
			}			
			
			LinearLayout row = null;
			this.removeAllViews();
			this.setOrientation(LinearLayout.VERTICAL);
			int max_width = AppUtils.getScreenWidthHeight(getContext()).x - 
					AppUtils.convertDpToPixel(getContext(), 10);
			int available_width = 0;
			Logger.log(TAG,"Available width " +max_width);
			for(count =0; count < topicList.size(); count++) {
				Topic eventTopics = topicList.get(count);
				View tagView = createTopic(eventTopics, selected_topics);
				tagView.measure(0, 0);
				int width = tagView.getMeasuredWidth() + 2 * 5 * DeviceConfiguration.DPI;
				// Start a new row when the tag no longer fits in the current one
				if (available_width - width < 0) {
					row = addRow();
					this.addView(row);
					available_width = max_width;
				}
				
					row.addView(tagView);
					available_width = available_width -width;
				}
			}
			
		}
	
	
	/**
	 * Each row wraps its content and is centered, so a short last row sits in the middle.
	 */
	private LinearLayout addRow() {
		LinearLayout linear = new LinearLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		linear.setLayoutParams(params);
			return linear;
	}
	
	
	private View createTopic(Topic eventTopics, HashMap<String, Topic> selected_map) {
		// Inflated against the container for its layout params but not attached, so the caller
		// chooses which row receives it.
		View topic = LayoutInflater.from(getContext()).inflate(R.layout.topic_view, this, false);
		TextView tv = (TextView) topic.findViewById(R.id.tv_topic_name);
		tv.setText(eventTopics.getLabel());
		ImageView iv = (ImageView) topic.findViewById(R.id.iv_clear_icon);
		tv.setOnClickListener(this);
		iv.setOnClickListener(this);
		// Tagging both the text and the icon with the Topic lets the outer listener tell which
		// topic was clicked from either view.
		iv.setTag(eventTopics);
		tv.setTag(eventTopics);
		Topic tp = selected_map.get(eventTopics.getSlug());
		if(tp==null) {
			tv.setTextColor(ContextCompat.getColor(getContext(), R.color.add_topic_actionbar_color));
			topic.setSelected(false);
			iv.setVisibility(View.GONE);
		}else {
			tv.setTextColor(Color.WHITE);
			topic.setSelected(true);
			iv.setVisibility(View.VISIBLE);
		}
		
		return topic;
	}

	@Override
	public void onClick(View v) {
		
		if(mListener!=null)
		mListener.onClick(v);
	
	
}

	public void setAdmin(boolean b) {
		this.mIsAdmin = b;
		
	}
	
}
