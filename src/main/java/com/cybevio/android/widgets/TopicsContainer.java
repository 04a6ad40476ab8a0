/*
 * Shows up to ten topic labels as TextViews, reusing existing children before inflating new ones
 * and hiding spare children, so repeated updates do not rebuild the layout. Colors passed to
 * updateColor apply only to views inflated after that call.
 */
package com.cybevio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;

import java.util.ArrayList;

public class TopicsContainer extends LinearLayout{
	
	
	public TopicsContainer(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	/**
	 * Both stay -1 until updateColor runs; as a color int, -1 is opaque white.
	 */
	int mTextColor = -1;
	int mBoundaryColor = -1;
	
	public void updateColor(int boundary_color, int text_color){
		
		mTextColor = text_color;
		mBoundaryColor = boundary_color;
		
	}
	
	public void update(ArrayList<EventTopics> list){
		if(list == null || list.size()==0){
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			int em_count = getChildCount();
			int i = 0;
			
			// Reuse existing child views first
			for(i = 0; i < em_count && i < list.size() && i < 10; i++){
				TextView textView = (TextView) getChildAt(i);
				updateView(textView, list.get(i));
				textView.setVisibility(View.VISIBLE);
			}
			
			// Inflate new views for the remaining topics
			for(i=i; i < list.size() && i < 10; i++){
				TextView textView =(TextView) LayoutInflater.from(getContext()).inflate(R.layout.topic_item, this, false);
				
				AppUtils.setBackground(textView, AppUtils.getStateListDrawable(0, 0, 0, 
						mBoundaryColor, DeviceConfiguration.DPI));
				textView.setTextColor(mTextColor);
				
				updateView(textView, list.get(i));
				addView(textView);
			}
			
			// Hide leftover child views
			for(i=i; i < em_count; i++){
				this.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}
	
	private void updateView(TextView textView, EventTopics eventtopics){
		textView.setText(eventtopics.getLabel());
		
	}

}
