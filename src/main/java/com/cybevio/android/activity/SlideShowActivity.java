/*
 * Plays a timed intro and then hands over to topic selection. A motto screen comes first: its
 * panel fades in and its four lines scale in one after another. A slide show of images with
 * captions follows, then a closing screen, then the hand-over. Each step is queued on mHandler
 * from the end of the one before, starting in onStart, and mCurrentSlide is the shared index that
 * moveSlides advances; an exception during the slides skips straight to the hand-over.
 */
package com.cybevio.android.activity;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

public class SlideShowActivity extends SuperActivity {
    View mCybevioMoto;
    View mMotoLayout;
    View mSlideShow;
    ImageView mIvSlideShow;
    ImageView mIvMotoBackground;
    TextView mText1, mText2, mText3, mText4, mTvSlideShowText;
    /**
     * Shown in order; captions come from slide_show_text at the same index, so that array needs at
     * least as many entries as this one, or the out-of-range index throws and the show ends early
     * through finishMovingSlides.
     */
    int[] slide_show_images = {R.drawable.a01, R.drawable.a02,
            R.drawable.a03, R.drawable.a04,
            R.drawable.a05,
            R.drawable.a06, R.drawable.a07, R.drawable.a08, R.drawable.a09, R.drawable.a10, R.drawable.a11, R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15};
    /**
     * Index of the next slide to show; reaching the array length switches to the closing screen.
     */
    int mCurrentSlide = 0;
    String[] slide_show_text;
    Point mSize;
    private boolean mIsSetup;
    /** Runs the motto, slide and hand-over steps; whatever is pending is dropped at destroy. */
    Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_slide_show);
    }


    @Override
    void initializeComponents() {
        mCybevioMoto = findViewById(R.id.cybevio_moto_screen);
        mIvMotoBackground = (ImageView) mCybevioMoto.findViewById(R.id.iv_cybevio_moto);
        mMotoLayout = mCybevioMoto.findViewById(R.id.moto_layout);
        mText1 = (TextView) mCybevioMoto.findViewById(R.id.text1);
        mText2 = (TextView) mCybevioMoto.findViewById(R.id.text2);
        mText3 = (TextView) mCybevioMoto.findViewById(R.id.text3);
        mText4 = (TextView) mCybevioMoto.findViewById(R.id.text4);
        mSlideShow = findViewById(R.id.slide_show);
        mIvSlideShow = (ImageView) mSlideShow.findViewById(R.id.iv_slide_show_image);
        mTvSlideShowText = (TextView) mSlideShow.findViewById(R.id.tv_slide_show_text);
    }

    @Override
    void setUpComponents() {
        // The motto background and first slide are decoded at screen size; the motto panel and
        // lines start hidden so the animation can reveal them.
        mSize = AppUtils.getScreenWidthHeight(this);
        mCybevioMoto.setVisibility(View.VISIBLE);
        AppUtils.setBackground(mMotoLayout, AppUtils.getStateListDrawable(0xccff404d, 0xccff404d, 0, 0xffffffff, AppUtils.convertDpToPixel(this, 2)));
        mIvMotoBackground.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.a19, mSize.x, mSize.y));
        mIvSlideShow.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(getResources(), slide_show_images[0], mSize.x, mSize.y));
        mMotoLayout.setVisibility(View.GONE);
        mText1.setVisibility(View.GONE);
        mText2.setVisibility(View.GONE);
        mText3.setVisibility(View.GONE);
        mText4.setVisibility(View.GONE);


    }

    @Override
    void setUpVariables() {
        slide_show_text = getResources().getStringArray(R.array.promo_text_array);
    }

    @Override
    void getExtras() {
        // Defaults to false when the launching intent has no setup extra.
        mIsSetup = getIntent().getBooleanExtra("setup", false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted on every onStart, not only the first, after a 300 ms delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCybevioMotoAnimation();
            }
        }, 300);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showCybevioMotoAnimation() {
        if (Build.VERSION.SDK_INT >= 11) {
            mMotoLayout.setVisibility(View.VISIBLE);
            mText1.setVisibility(View.VISIBLE);
            mText2.setVisibility(View.VISIBLE);
            mText3.setVisibility(View.VISIBLE);
            mText4.setVisibility(View.VISIBLE);
            // Timing: the panel fades in over 600 ms, and the four lines each scale in over 300 ms
            // starting at 800, 1200, 1600 and 2000 ms, so the last one ends at 2300 ms.
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(600);
            mMotoLayout.startAnimation(anim);
            ScaleAnimation anim1 = new ScaleAnimation(0, 1, 0, 1);
            anim1.setDuration(300);
            anim1.setStartOffset(800);
            mText1.startAnimation(anim1);
            ScaleAnimation anim2 = new ScaleAnimation(0, 1, 0, 1);
            anim2.setDuration(300);
            anim2.setStartOffset(1200);
            mText2.startAnimation(anim2);
            ScaleAnimation anim3 = new ScaleAnimation(0, 1, 0, 1);
            anim3.setInterpolator(new LinearInterpolator());
            anim3.setDuration(300);
            anim3.setStartOffset(1600);
            mText3.startAnimation(anim3);
            ScaleAnimation anim4 = new ScaleAnimation(0, 1, 0, 1);
            anim4.setInterpolator(new LinearInterpolator());
            anim4.setDuration(300);
            anim4.setStartOffset(2000);
            // Only the last line's animation has a listener, so the hand-over starts once every
            // line has appeared.
            anim4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finishMotoSetup();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mText4.startAnimation(anim4);
        } else {
            //pre 11 support
            mMotoLayout.setVisibility(View.VISIBLE);
            mText1.setVisibility(View.VISIBLE);
            mText2.setVisibility(View.VISIBLE);
            mText3.setVisibility(View.VISIBLE);
            mText4.setVisibility(View.VISIBLE);

        }

    }

    private void finishMotoSetup() {
        // Holds the finished motto for one more second before swapping to the slide show.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCybevioMoto.setVisibility(View.GONE);
                mSlideShow.setVisibility(View.VISIBLE);
                moveSlides();
            }
        }, 1000);

    }

    private void moveSlides() {
        try {
            AppUtils.logHeap();
            // Each call posts one step and returns, and that step calls moveSlides again, so the
            // chain runs on the handler without growing the stack. With 15 images that is 15 steps
            // 300 ms apart, then the closing screen 300 ms later.
            if (mCurrentSlide < slide_show_images.length) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Slides shown here are decoded with a 100 by 100 request rather than
                            // the screen size used for the first one in setUpComponents.
                            mIvSlideShow.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(getResources(), slide_show_images[mCurrentSlide], 100, 100));
                            mTvSlideShowText.setText(slide_show_text[mCurrentSlide].toUpperCase());
                            // Advanced only after the slide is shown; a failure before this line
                            // ends the show instead of retrying.
                            mCurrentSlide++;
                            moveSlides();
                        } catch (Exception e){
                            Logger.writeException(e);
                            finishMovingSlides();
                        }
                    }
                }, 300);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Closing screen: the caption gets 55 dp padding on every side, the
                            // same bordered background as the motto panel and 24 sp text, over its
                            // own image.
                            mTvSlideShowText.setText("Now tell us\nWhat you Like");
                            int m = AppUtils.convertDpToPixel(SlideShowActivity.this, 55);
                            mTvSlideShowText.setPadding(m, m, m, m);
                            AppUtils.setBackground(mTvSlideShowText, AppUtils.getStateListDrawable(0xccff404d, 0xccff404d, 0, 0xffffffff, AppUtils.convertDpToPixel(SlideShowActivity.this, 2)));
                            mIvSlideShow.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.telluswhatyoulike, 100, 100));
                            mTvSlideShowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                            finishMovingSlides();
                        }catch (Exception e){
                            Logger.writeException(e);
                            finishMovingSlides();
                        }

                    }
                }, 300);
            }
        } catch (Exception e) {
            Logger.writeException(e);
            finishMovingSlides();
        }
    }


    private void finishMovingSlides() {
        // Waits one second, then starts topic selection through SplashScreen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashScreen.startTopicSelectActivity(SlideShowActivity.this);
            }
        }, 1000);

    }
}
