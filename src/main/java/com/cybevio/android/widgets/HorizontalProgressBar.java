/*
 * Draws a thin horizontal progress line. The full width is drawn in the empty colour, then a
 * filled segment from the left in proportion to a percentage set through setProgress.
 */
package com.cybevio.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cybevio.android.utils.AppUtils;

public class HorizontalProgressBar extends View {
    int mProgress;
    int mFillColor = 0xff0000ff;
    int mEmptyColor = 0xffffffff;
    Paint paint = new Paint();

    public HorizontalProgressBar(Context context) {
        super(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the line thickness to 5 dp.
        paint.setStrokeWidth(AppUtils.convertDpToPixel(getContext(), 5));
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setProgress(int progress) {
        // invalidate schedules onDraw so the new value is shown.
        mProgress = progress;
        invalidate();
    }

    private int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(mEmptyColor);
        // Both lines are drawn at y = 0, the top edge of the view, with the fill drawn over the
        // empty track.
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        paint.setColor(mFillColor);
        // Progress is a percentage, and the float division keeps fractions. Example: width 400 and
        // progress 25 fill to x = 100.
        canvas.drawLine(0, 0, (getWidth() * mProgress) / (float)100, 0, paint);

        super.onDraw(canvas);
    }
}
