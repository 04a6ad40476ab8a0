/*
 * Shows a horizontal row of five star images whose first N are drawn filled and the rest empty. N
 * is set by setRating or, once setItemClickable(true) is called, by tapping a star.
 */
package com.cybevio.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybevio.android.R;
import com.cybevio.android.utils.DeviceConfiguration;

public class RatingView extends LinearLayout implements View.OnClickListener {

    int mRating;
    int mStarSize;
    Drawable mDrawableFill;
    Drawable mDrawableEmpty;

    /**
     * Builds the stars with the default star size.
     */
    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context,AttributeSet attributeSet){
        this(context, attributeSet,0);
    }
    public RatingView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RatingView, defStyle, 0);
        // Star size comes from the first styled attribute, defaulting to
        // DeviceConfiguration.DPI*16 pixels.
        mStarSize = a.getDimensionPixelSize(0, DeviceConfiguration.DPI*16);
        a.recycle();
        init();
    }

    private void init() {
        mDrawableFill= ContextCompat.getDrawable(getContext(),R.drawable.eventdetails_reviews );
        mDrawableEmpty = ContextCompat.getDrawable(getContext(),R.drawable.star_empty);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(mStarSize,mStarSize);
        for(int i=0;i<5;i++){
            ImageView star_view = (ImageView)View.inflate(getContext(),R.layout.star_view_layout,null);
            star_view.setImageDrawable(mDrawableEmpty);
            addView(star_view,layoutParams);
        }
        // The stars are added empty, and this call then fills the first one.
        setRating(1);
    }

    public int getRating(){
        return mRating;
    }

    public void setRating(int star){
        this.mRating = star;
        // Converts the rating to a 0-based last index. Example: 3 fills indices 0–2 and empties
        // 3–4. Values above 5 fill all five while mRating keeps the raw value. A value of 0 or
        // less empties all of them, since the second loop starts at max(star+1, 0).
        star = star - 1;
        for(int i=0;i<=star && i<5 ;i++){
            ImageView star_view = (ImageView)getChildAt(i);
            star_view.setImageDrawable(mDrawableFill);
        }
        for(int i=Math.max(star + 1, 0);i<5;i++){
            ImageView star_view = (ImageView)getChildAt(i);
            star_view.setImageDrawable(mDrawableEmpty);
        }
    }

    public void setItemClickable(boolean flag){
        for(int i=0;i<5;i++){
            ImageView star_view = (ImageView)getChildAt(i);
            if(flag==true){
                star_view.setOnClickListener(this);
                // The tag holds the star's 0-based index, which onClick turns into a rating by
                // adding one; disabling removes the listener but leaves the tag.
                star_view.setTag(Integer.valueOf(i));
            }else{
                star_view.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        setRating(pos+1);
    }
}
