/*
 * Draws a progress indicator. Both constructors read a color and a ring width from XML attributes
 * and tint the inherited indeterminate drawable with that color. A separate frame routine draws a
 * ring segment into an offscreen bitmap and copies it onto the view's canvas under a growing
 * rotation. That routine needs initialize to have created the bitmap, its canvas and both paints
 * first, and its angle state carries over from one call to the next.
 */
package com.cybevio.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

import com.cybevio.android.R;
import com.cybevio.android.utils.AppUtils;

public class MaterialSpinner extends ProgressBar {

    private static final String TAG = MaterialSpinner.class.getSimpleName();

    ////Set default values
    int backgroundColor = Color.RED,
            mWidth = 200,
            mHeight = 200,
            mRingWidth;
    /**
     * arcO is the arc's start angle and arcD its sweep in degrees; limite holds the start angle at
     * which the current grow phase began.
     */
    int arcD = 1,arcO=0;
    float rotateAngle = 0f;
    int limite=0;

    Paint mPaint,mTrasparentPaint;

    Bitmap mBitmap;

    Canvas temp;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet inAttrs, int defStyle) {
        super(context, inAttrs, defStyle);
        init(context, inAttrs);
    }

    public void setRingWidth(int ringWidth){
        this.mRingWidth = ringWidth;
    }

    /**
     * initialize replaces these sizes with its own arguments when it first creates the bitmap.
     */
    public void setRingSize(int size){
        this.mWidth = size;
        this.mHeight = size;
    }

    private void init(Context context, AttributeSet inAttrs) {

        //Reading values from the XML layout
        TypedArray a = context.getTheme().obtainStyledAttributes(inAttrs, R.styleable.MaterialSpinner, 0, 0);
        try {
            backgroundColor  = a.getColor(0, -3091757);
            mRingWidth   = (int) a.getDimension(1, AppUtils.convertDpToPixel(context, 4));
        } finally {
            a.recycle();
        }

        //Apply the color
        getIndeterminateDrawable().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void initialize(int w, int h) {
        // Runs once: after the bitmap exists, later calls keep the first size and the first
        // paints.
        if(mBitmap==null) {
            mWidth = w;
            mHeight = h;
            Log.d(TAG, "w " + getIntrinsicWidth() + " h " + getIntrinsicHeight());
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            temp = new Canvas(mBitmap);

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(backgroundColor);

            mTrasparentPaint = new Paint();
            mTrasparentPaint.setAntiAlias(true);
            mTrasparentPaint.setColor(Color.WHITE);
            // CLEAR erases destination pixels wherever this paint draws, so its color has no
            // effect.
            mTrasparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    public int getIntrinsicHeight(){
        return mWidth;
    }

    public int getIntrinsicWidth(){
        return  mWidth;
    }

    private void drawSecondAnimation(Canvas canvas){

        // Trace: the sweep grows 1, 7, 13 … per call until it reaches 295. From then on, start and
        // sweep move by 6 in opposite directions, so the leading end stays at limite+295 while the
        // tail catches up. When the start passes limite+290 (294 in the first cycle), the sweep is
        // back to 1 and limite jumps to that angle, so the next cycle grows from there.
        if(arcO==limite){
            arcD+=6;
        }
        if(arcD>=290 || arcO>limite){
            arcO+=6;
            arcD-=6;
        }
        if(arcO>limite+290) {
            limite = arcO;
            arcO=limite;
            arcD=1;
        }
        rotateAngle+=4f;
        canvas.rotate(rotateAngle, getIntrinsicWidth()/2, getIntrinsicHeight()/2);
        // Draw the ring into the offscreen bitmap: a filled arc with its center cleared
        temp.drawColor(0, PorterDuff.Mode.CLEAR);
        temp.drawArc(new RectF(0, 0, getIntrinsicWidth(), getIntrinsicHeight()), arcO, arcD, true, mPaint);
        // For a 200 px ring with width 8 the cleared circle has radius 92, leaving an 8 px band.
        temp.drawCircle(getIntrinsicWidth() / 2, getIntrinsicHeight() / 2, getIntrinsicWidth() / 2 - mRingWidth, mTrasparentPaint);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

}
