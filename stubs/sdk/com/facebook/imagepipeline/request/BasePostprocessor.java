// Stands in for Fresco's BasePostprocessor: a Postprocessor that changes the bitmap in place.
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

public abstract class BasePostprocessor implements Postprocessor {

    public void process(Bitmap bitmap) {
    }
}
