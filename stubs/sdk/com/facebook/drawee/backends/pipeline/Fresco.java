// Stands in for Fresco's entry point: SimpleDraweeView loads by itself here, so there is nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.drawee.interfaces.DraweeController;

public class Fresco {

    public static void initialize(Context context) {
    }

    public static DraweeController.Builder newDraweeControllerBuilder() {
        return new DraweeController.Builder();
    }
}
