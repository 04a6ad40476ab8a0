// Stands in for Fresco's Postprocessor: a named step run on a decoded bitmap.
package com.facebook.imagepipeline.request;

public interface Postprocessor {

    String getName();
}
