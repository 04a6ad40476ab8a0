package com.cybevio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Vertical scroll view of the event details. XScrollDetector tells a horizontal drag from a
 * vertical one, so a horizontal child (the event pager) can keep this view from intercepting it.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onTouchEvent of a GestureDetector built on this returns true for a drag that moves more
     * sideways than up or down.
     */
    public static class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
