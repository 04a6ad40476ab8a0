/*
 * Shows one or more images full screen in a swipeable pager, starting at a chosen index. Callers
 * build the intent with createIntent, which stores the start position and the image list as JSON.
 * getExtras parses that JSON back with Gson into mImages, which the pager adapter reads for each
 * page. onCreate runs getExtras, initializeComponents and setUpComponents in that order because
 * the last needs both the parsed list and the views that were found.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.ImageType;
import com.cybevio.android.fragment.ImagePreviewFragment;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ImagePreviewActivity extends SuperActivity 
{
	
	private static final String TAG = ImagePreviewActivity.class.getSimpleName ();

	private ViewPager mPager;
	
	private PagerAdapter mPagerAdapter;
	

	private int mPosition;
	float 			mAr;
	String 			mUrl;
	ArrayList<ImageType> mImages;


	private static final String IMAGES_ARRAY  = "image_array";

    private static final String POSITION  = "postion";
    
    
    ImageView mIvBackIcon;
    
    
    /**
     * Wraps a single URL as the original image of one ImageType and delegates to the list form at
     * position 0.
     */
    public static Intent createIntent(Context context,String url)
    {
    	new Intent(context,ImagePreviewActivity.class);
    	ImageType mImage=new ImageType();
    	mImage.setOriginalimage(url);
    	ArrayList<ImageType> mImages = new ArrayList<>();
    	mImages.add(mImage);
    	return createIntent(context,mImages, 0);
    }
	
	@Override 
	protected void onCreate (Bundle savedInstanceState) 
	{
		
				
		super.onCreate (savedInstanceState);
		setContentView (R.layout.image_preview_activity_layout);
		AppUtils.setStatusBarColor(getWindow(),ContextCompat.getColor(this,R.color.black));

		getExtras();
		initializeComponents(); 
		setUpComponents();
		
		GA_TAG_CATEGORY = "Imageview";
		GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY); 
	}
	
	
	 public static Intent createIntent(Context context,  ArrayList<ImageType> url, int position)
	    {
	        // The list travels as a JSON string under IMAGES_ARRAY and the start index under
	        // POSITION.
	        Intent intent = new Intent (context, ImagePreviewActivity.class);

	        intent.putExtra (POSITION, position);
	        intent.putExtra (IMAGES_ARRAY, AppUtils.convertToJson(url));
	        return intent;
	    }
	

	@Override
	protected void getExtras()
	{
		Intent intent = getIntent ();
		
		String  mImageJson   =  intent.getStringExtra (IMAGES_ARRAY);
		// A missing position defaults to the first image.
		mPosition= intent.getIntExtra (POSITION,0);
		mImages = new ArrayList<ImageType>();
		// The TypeToken keeps the element type so Gson builds ImageType objects rather than
		// generic maps.
		mImages = new Gson().fromJson(mImageJson, new TypeToken<ArrayList<ImageType>>() 	{}.getType());
		
	}

	@Override
	protected void setUpComponents() 
	{
		mPagerAdapter = new ImagePreviewPagerAdapter(getSupportFragmentManager());

		mPager.setAdapter(mPagerAdapter);
		
		mPagerAdapter.notifyDataSetChanged();
		CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.titles);
		
		mIndicator.setStrokeColor(Color.WHITE);
		
		mIndicator.setFillColor(Color.GRAY);
		
		mIndicator.setViewPager(mPager);
		
        mIvBackIcon.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
            	GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, "back_button", "back_button");
                finish();
                
            }
        });

		
		// Applied after the adapter is attached so the page to select exists.
		mPager.setCurrentItem(mPosition);

		
		// A dot indicator adds nothing for a single image, so it is hidden.
		if(mImages.size() == 1)
		{
			mIndicator.setVisibility(View.GONE);
		}

		
	}
	
	/**
	 * State pager adapter: pages far from the current one are destroyed and later rebuilt through
	 * getItem, which creates each fragment from that image's original URL and aspect ratio.
	 */
	private class ImagePreviewPagerAdapter extends FragmentStatePagerAdapter
	{
		 public ImagePreviewPagerAdapter(FragmentManager fm)
		 {
			 super(fm);
		 }
		
		@Override
        public Fragment getItem(int position) 
        {
			return ImagePreviewFragment.newInstance(mImages.get(position).getOriginalimage(),mImages.get(position).getAr());
        }
		
		@Override
		public int getCount() 
		{
			return mImages.size();
		}
	}

	@Override
	void setUpVariables() 
	{
		
	}

	@Override
	protected void initializeComponents() 
	{
		mIvBackIcon           =(ImageView) findViewById(R.id.iv_back_icon);
		mPager = (ViewPager) findViewById(R.id.pager);

	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) 
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) 
	{
		
	}
}
