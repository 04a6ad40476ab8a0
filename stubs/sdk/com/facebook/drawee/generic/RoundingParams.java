// Stands in for Fresco's RoundingParams: corner radii in pixels for a SimpleDraweeView.
package com.facebook.drawee.generic;

public class RoundingParams {

    /**
     * Two values (x, y) per corner, clockwise from top left, as Path.addRoundRect takes them.
     */
    private final float[] cornersRadii = new float[8];

    public static RoundingParams fromCornersRadius(float radius) {
        RoundingParams params = new RoundingParams();
        params.setCornersRadii(radius, radius, radius, radius);
        return params;
    }

    public RoundingParams setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        cornersRadii[0] = cornersRadii[1] = topLeft;
        cornersRadii[2] = cornersRadii[3] = topRight;
        cornersRadii[4] = cornersRadii[5] = bottomRight;
        cornersRadii[6] = cornersRadii[7] = bottomLeft;
        return this;
    }

    public float[] getCornersRadii() {
        return cornersRadii;
    }
}
