/*
 * Shows a two-step rating prompt whose progress is kept under two saved keys: REVIEW_1_60 for the
 * first question and REVIEW_2_60 for the second. updateReview shows the first question while the
 * first key is null and the second question while only the second key is null. It hides the whole
 * view otherwise, or once the static mReviewDone flag is set. Each button logs a tap labelled with
 * the screen name, writes keys or the flag, then calls updateReview so the visible step follows
 * the stored state.
 */
package com.cybevio.android.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;

public class ReviewView extends FrameLayout implements  View.OnClickListener {
	View mLayout;
	/**
	 * Static, so once it is set it hides every instance of this view for the rest of the process,
	 * not just this one.
	 */
	static boolean mReviewDone;
	/**
	 * Prefix for the tap event labels; it stays "MENU" until setScreenName is called.
	 */
	private String SCREENNAME = "MENU";
	
	public ReviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = inflate(context, R.layout.review_layout,this);
		
		TextView tvRatingfirstYes = (TextView) mLayout.findViewById(R.id.tv_rating_first_yes);
		TextView tvRatingfirstNo = (TextView) mLayout.findViewById(R.id.tv_rating_first_no);
		TextView tvRatingSecondYes = (TextView) mLayout.findViewById(R.id.tv_rating_second_yes);
		TextView tvRatingSecondNo = (TextView) mLayout.findViewById(R.id.tv_rating_second_no);
		
		tvRatingfirstYes.setOnClickListener(this);
		tvRatingSecondYes.setOnClickListener(this);
		tvRatingSecondNo.setOnClickListener(this);
		tvRatingfirstNo.setOnClickListener(this);
		updateReview();
	}
	
	public void updateReview() {
		String status_1 = AppUtils.getValue("REVIEW_1_60", getContext());
		String status_2 = AppUtils.getValue("REVIEW_2_60", getContext());
		View mRatingSecond = mLayout.findViewById(R.id.rating_second);
		View mRatingFirst = mLayout.findViewById(R.id.rating_first);
		// Example: with no keys saved the first step shows. After a first "yes" only REVIEW_2_60
		// is null, so the second step shows. With both keys set the view is gone.
		if((!mReviewDone)&&(status_1==null)) {
			mRatingFirst.setVisibility(View.VISIBLE);
			mRatingSecond.setVisibility(View.GONE);
		} else if((!mReviewDone)&&(status_2==null)){
			mRatingSecond.setVisibility(View.VISIBLE);
			mRatingFirst.setVisibility(View.GONE);
		}else {
			// Only this view is hidden; the two step containers keep their last visibility.
			setVisibility(View.GONE);
		}

	}

	public void setScreenName(String name){
		this.SCREENNAME = name;
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_rating_second_yes :
			
			GoogleAnalyticsCustom.tapped(SCREENNAME, SCREENNAME, SCREENNAME+"_rate cybevio yes", SCREENNAME+"_rate cybevio yes");
			handleRatingSecondYesClick();
			break;
			
		case R.id.tv_rating_second_no :
			GoogleAnalyticsCustom.tapped(SCREENNAME, SCREENNAME, SCREENNAME+"_rate cybevio no", SCREENNAME+"_rate cybevio no");
			handleSecondNoClick();
			
			break;
		case R.id.tv_rating_first_yes :
			GoogleAnalyticsCustom.tapped(SCREENNAME, SCREENNAME, SCREENNAME+"_like cybevio yes", SCREENNAME+"_like cybevio yes");
			handleRatingFirstYesClick();
			
			break;
			
		case R.id.tv_rating_first_no :
			GoogleAnalyticsCustom.tapped(SCREENNAME, SCREENNAME, SCREENNAME+"_like cybevio no", SCREENNAME+"_like cybevio no");
			handleNoClick();
				
			break;
		
		}
	}

	/**
	 * mReviewDone is set before updateReview, so the view hides even though REVIEW_2_60 is still
	 * unset; REVIEW_1_60 is then saved as null.
	 */
	private void handleSecondNoClick() {
		mReviewDone = true;
		updateReview();
		AppUtils.saveValue("REVIEW_1_60", null, getContext());
	}

	/**
	 * Answering no to the first question sets both keys, which ends the prompt without opening the
	 * store page.
	 */
	private void handleNoClick() {
		AppUtils.saveValue("REVIEW_1_60", "yes", getContext());
		AppUtils.saveValue("REVIEW_2_60", "yes", getContext());
		updateReview();
	}

	private void handleRatingFirstYesClick() {
		AppUtils.saveValue("REVIEW_1_60", "yes", getContext());
		updateReview();
		
	}

	/**
	 * The second key is saved before launching, so the updateReview call at the end hides the
	 * view.
	 */
	private void handleRatingSecondYesClick() {
		AppUtils.saveValue("REVIEW_2_60", "yes", getContext());
		String url = "https://play.google.com/store/apps/details?id=com.cybevio.android";
		// Prefer the Play Store app when it is installed
		try{
			 // getPackageInfo throws when the package is not installed, which leaves the web URL
			 // in place; any other exception has the same effect.
			 getContext()
				.getPackageManager()
				.getPackageInfo("com.android.vending", 0);
				url = "market://details?id=com.cybevio.android";
			}catch (Exception e) {
			}
		
		Intent intent2 = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		// The flag lets startActivity work when the view's context is not an Activity.
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent2);
		
		updateReview();
	}
	
	
}
