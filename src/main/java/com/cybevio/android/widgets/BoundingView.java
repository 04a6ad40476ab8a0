package com.cybevio.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BoundingView extends View {


    private static final String TAG = BoundingView.class.getSimpleName();
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Rect mRect;
    PointF[] mPoints;

    public BoundingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setARGB(110, 110, 110, 50);
        mPaint.setStrokeWidth(8);
    }


    public void setRect(Rect rect) {
        this.mRect = rect;
        invalidate();
    }

    public void setPoints(PointF[] points) {
        this.mPoints = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clearing first keeps earlier outlines from remaining on screen when the points change.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mPaint.setARGB(110, 110, 110, 50);
        PointF lastPoint = null;
        if (mPoints != null) {
            for (int i = 0; i < mPoints.length; i++) {
                PointF point = mPoints[i];
                if (lastPoint != null) {
                    canvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, mPaint);
                }
                lastPoint = point;
            }
            // Closes the shape by joining the last point back to the first: four points give four
            // lines, a single point gives one zero-length line, and an empty array draws nothing.
            if (lastPoint != null) {
                PointF point = mPoints[0];
                canvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, mPaint);
            }
        }
    }
}
