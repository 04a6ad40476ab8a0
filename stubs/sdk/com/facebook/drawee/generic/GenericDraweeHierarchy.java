// Stands in for Fresco's GenericDraweeHierarchy: the placeholder shown until an image is set, and the
// corner rounding of its SimpleDraweeView.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

public class GenericDraweeHierarchy {

    private final ImageView view;

    private Drawable placeholder;

    private RoundingParams roundingParams;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setPlaceholderImage(int resourceId) {
        setPlaceholderImage(ContextCompat.getDrawable(view.getContext(), resourceId));
    }

    /**
     * Shown at once when the view is still showing the old placeholder (no image yet).
     */
    public void setPlaceholderImage(Drawable drawable) {
        boolean showingPlaceholder = view.getDrawable() == placeholder;
        placeholder = drawable;
        if (showingPlaceholder) {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Drops the image and shows the placeholder.
     */
    public void reset() {
        view.setImageDrawable(placeholder);
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    /**
     * The same params object may be changed and set again; the view is redrawn each time.
     */
    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
        view.invalidate();
    }
}
