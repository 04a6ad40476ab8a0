/*
 * Shows a full-screen, transparent dialog whose content and a small notch image are moved by
 * translation next to an anchor view. Callers set the content with setView and may set an offset
 * or a custom notch image before calling show(View). show measures the content, chooses above or
 * below and left or right placement from the anchor's screen rectangle, then shows the dialog. A
 * click on the popup view dismisses it.
 */
package com.cybevio.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cybevio.android.R;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.Logger;

public class OptionPopupDialog extends Dialog implements View.OnClickListener {
    Activity mActivity;
    View mView,mPopupView;
    LinearLayout mContentView;
    ImageView mNotchImage;
    int mOffsetX=0,mOffsetY=0;
    boolean mHasImageResource;


    private static final String TAG = OptionPopupDialog.class.getSimpleName();

    public OptionPopupDialog(Activity activity) {
        super(activity);
        mActivity=activity;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.option_popup_dialog);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        getWindow().setGravity(Gravity.TOP);
        wmlp.horizontalMargin = 0;
        wmlp.verticalMargin=0;
        // The window fills the screen from the top, so the translations set in show act as
        // positions measured from the window's top-left corner.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        AppUtils.setWindowTranslucentTrue(getWindow());
        mContentView = (LinearLayout) findViewById(R.id.content_view);
        mNotchImage = (ImageView)findViewById(R.id.notch_image);
        mPopupView = findViewById(R.id.popup_view);
        mPopupView.setOnClickListener(this);

    }

    public void show(View view){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());


        int yPos,xPos;
        Point size  = AppUtils.getScreenWidthHeight(view.getContext());

        // Width is capped at the screen width; a height spec of 0 is UNSPECIFIED, so the content
        // reports its full natural height.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST), 0);

        int rootHeight = mContentView.getMeasuredHeight();
        int rootWidth  = mContentView.getMeasuredWidth();
        int screenWidth = size.x,screenHeight=size.y;

        boolean onTop = false;

        int notchPadding = AppUtils.convertDpToPixel(getContext(),15);

        yPos =  anchorRect.bottom + notchPadding + mOffsetY;
        Logger.log(TAG,"anchor rect " + anchorRect + " anchor " + view +"\n root height " + rootHeight + " root width "
                + rootWidth + " screenHeight " + screenHeight);

        // Anchors in the lower half of the screen get the popup above them. Example: screen height
        // 1920, anchor top 1200, content height 400 and padding 45 give yPos 1200 - 400 - 45 =
        // 755.
        if(anchorRect.top>screenHeight*.5){
            yPos = anchorRect.top-rootHeight  - notchPadding + mOffsetY;
            onTop = true;
        }

        if(onTop){

            // A notch image set through setNotchImage is kept; otherwise the default drawable for
            // this side is chosen.
            if(!mHasImageResource){

                mNotchImage.setImageResource(R.drawable.notchblack);
            }
            AppUtils.setTranslationY(mNotchImage,anchorRect.top - DeviceConfiguration.DPI*5 - AppUtils.convertDpToPixel(getContext(),20) + mOffsetY );
        }else{
            if(!mHasImageResource){
                mNotchImage.setImageResource(R.drawable.notchthemeblack);
            }
            AppUtils.setTranslationY(mNotchImage,anchorRect.bottom + DeviceConfiguration.DPI*5 +  mOffsetY );
        }

        AppUtils.setTranslationX(mNotchImage, anchorRect.left + view.getWidth()/2 -  notchPadding/2 + mOffsetX);


        // Left-half anchors right-align the content to the anchor's right edge if it fits, else
        // use mOffsetX. Right-half anchors left-align to the anchor, else pin to the screen's
        // right edge. Example: width 1080, anchor 900–1000 and content 400 give 1080 - 400 = 680.
        // mOffsetX enters only the first fallback.
        if(anchorRect.left<screenWidth/2){
            if(anchorRect.right-rootWidth>0){
                xPos = anchorRect.right-rootWidth;
            }else {
                xPos = mOffsetX;
            }
        }else{
            if(anchorRect.left+rootWidth<screenWidth){
                xPos = anchorRect.left;
            }else {
                xPos = screenWidth-rootWidth;
            }
        }

        Logger.log(TAG,"Ypos " + yPos + " xPos " + xPos);

        AppUtils.setTranslationY(mContentView,yPos);
        AppUtils.setTranslationX(mContentView,xPos);
        this.show();
    }

    public void setView(View view) {
        // Skips re-adding when the same view is passed, so repeated calls keep the current child.
        if(view!=mView){
            mContentView.removeAllViews();
            Logger.log(TAG, "Content view added");
            mContentView.addView(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mView=view;
        }
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    public void setNotchImage(int resId) {
        mNotchImage.setImageResource(resId);
        // The flag stays set, so later show calls never replace this image.
        mHasImageResource=true;
    }

    public void setOffset(int offsetX, int offsetY) {
            this.mOffsetX = offsetX;
            this.mOffsetY = offsetY;
    }
}
