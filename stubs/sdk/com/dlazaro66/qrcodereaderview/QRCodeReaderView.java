// Stands in for dlazaro66's QRCodeReaderView (1.x API): a plain view with no camera behind it; a run hands
// it scanned text through readCode, as a decoded camera frame would.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    /**
     * Starts and stops the preview; codes are read only while it runs.
     */
    public static class CameraManager {

        private boolean previewing;

        public void startPreview() {
            previewing = true;
        }

        public void stopPreview() {
            previewing = false;
        }
    }

    private final CameraManager cameraManager = new CameraManager();

    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Delivers text as read from the camera. Ignored while the preview is stopped, as no frame
     * comes in then.
     */
    public void readCode(String text) {
        if (cameraManager.previewing && listener != null) {
            listener.onQRCodeRead(text, new PointF[0]);
        }
    }
}
