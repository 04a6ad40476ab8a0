// Stands in for Fresco's DraweeController and its builder: the URI a SimpleDraweeView loads and the
// listener told when the image is set.
package com.facebook.drawee.interfaces;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;

/**
 * Fresco's DraweeController is an interface; here it is a plain class that only carries the URI
 * and listener for SimpleDraweeView to load.
 */
public class DraweeController {

    private final Uri uri;

    private final ControllerListener controllerListener;

    private DraweeController(Uri uri, ControllerListener controllerListener) {
        this.uri = uri;
        this.controllerListener = controllerListener;
    }

    public Uri getUri() {
        return uri;
    }

    public ControllerListener getControllerListener() {
        return controllerListener;
    }

    public static class Builder {

        private Uri uri;

        private ControllerListener controllerListener;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setControllerListener(ControllerListener controllerListener) {
            this.controllerListener = controllerListener;
            return this;
        }

        public DraweeController build() {
            return new DraweeController(uri, controllerListener);
        }
    }
}
