// Stands in for Fresco's ImageInfo: the size of an image a SimpleDraweeView has set.
package com.facebook.imagepipeline.image;

public interface ImageInfo {

    int getWidth();

    int getHeight();
}
