// Stands in for Fresco's SimpleDraweeView (com.facebook.fresco): an ImageView that loads the URI it is
// given (http(s) on a background thread, res:///<id>, file: decoded here, content: through the ImageView) over the placeholder.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that loads its URI itself with no image cache, so each new URI is fetched or
 * decoded again; corners are rounded by clipping the canvas in onDraw.
 */
public class SimpleDraweeView extends ImageView {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(this);

    private float aspectRatio;

    /**
     * The URI asked for last. A download that finishes for an older URI is dropped, so a recycled
     * view never shows a previous row's image.
     */
    private Uri uri;

    public SimpleDraweeView(Context context) {
        this(context, null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    /**
     * Width divided by height. A height left to the content (wrap_content or 0) follows the
     * measured width; a fixed height stays.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void setImageURI(Uri uri) {
        load(uri, null);
    }

    public void setController(DraweeController controller) {
        load(controller.getUri(), controller.getControllerListener());
    }

    private void load(final Uri uri, final ControllerListener listener) {
        this.uri = uri;
        hierarchy.reset();
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // A download that fails or gives no bitmap leaves the placeholder and calls nothing on
            // the listener, where Fresco would report onFailure.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = download(uri);
                    if (bitmap != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                if (uri.equals(SimpleDraweeView.this.uri)) {
                                    setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                                    notifyFinalImage(listener);
                                }
                            }
                        });
                    }
                }
            }).start();
        } else if ("file".equals(scheme)) {
            // file:, res: and other URIs load on the calling thread, so the listener is told
            // before setController returns; Fresco loads off the main thread and tells it later.
            setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
            notifyFinalImage(listener);
        } else if ("res".equals(scheme)) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), Integer.parseInt(uri.getLastPathSegment())));
            notifyFinalImage(listener);
        } else {
            super.setImageURI(uri);
            notifyFinalImage(listener);
        }
    }

    private static Bitmap download(Uri uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                return BitmapFactory.decodeStream(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyFinalImage(ControllerListener listener) {
        final Drawable drawable = getDrawable();
        if (listener != null && drawable != null) {
            // The id passed is the URI text, where Fresco passes the controller's id.
            listener.onFinalImageSet(uri.toString(), new ImageInfo() {
                @Override
                public int getWidth() {
                    return drawable.getIntrinsicWidth();
                }

                @Override
                public int getHeight() {
                    return drawable.getIntrinsicHeight();
                }
            }, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (aspectRatio > 0 && params != null && (params.height == ViewGroup.LayoutParams.WRAP_CONTENT || params.height == 0)) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RoundingParams rounding = hierarchy.getRoundingParams();
        if (rounding != null) {
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), rounding.getCornersRadii(), Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
