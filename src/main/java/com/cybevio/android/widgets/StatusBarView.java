package com.cybevio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cybevio.android.utils.AppUtils;

/**
 * Spacer as tall as the phone's status bar, so the views below it are not covered when the
 * screen draws under a translucent status bar. It fills the width it is given.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AppUtils.getStatusBarHeight(getContext()));
    }
}
