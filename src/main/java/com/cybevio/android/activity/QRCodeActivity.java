/*
 * Scans ticket QR codes with the camera and checks each one for an event through the "checkMTix"
 * service. Each read stops the preview and posts the scanned text with the event id. A valid reply
 * is bound into a booking-row view holder, and the "scan another" button appears, which restarts
 * the preview. Errors restart the preview at once so scanning continues. The preview also starts
 * in onResume and stops in onPause, and Back always returns RESULT_OK with the QRCODE extra.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.cybevio.android.R;
import com.cybevio.android.adapter.BookingListAdapter;
import com.cybevio.android.datatypes.BookingType;
import com.cybevio.android.datatypes.CheckMTixResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.HashMap;

public class QRCodeActivity extends SuperActivity implements QRCodeReaderView.OnQRCodeReadListener {

    private static final String TAG = QRCodeActivity.class.getSimpleName();

    private static final String OBJECT_INFO = "object_info";

    /**
     * Result extra set to "ok" when the screen closes, so the caller knows the list may have
     * changed.
     */
    public static final String QRCODE = "qr_code";

    private QRCodeReaderView mydecoderview;

    /**
     * Created on the first successful check and reused for later scans.
     */
    BookingListAdapter.UserViewHolder mViewHolder;

    /**
     * Inset in pixels that getScreenBounds applies to each corner.
     */
    int padding;

    ObjectType mObject;

    public static Intent createIntent(Context context, ObjectType object) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra(OBJECT_INFO, AppUtils.convertToJson(object));
        return intent;
    }

    @Override
    void getExtras() {
        mObject = (ObjectType) AppUtils.createFromJson(getIntent().getStringExtra(OBJECT_INFO), ObjectType.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_qrcode);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The preview stops so the same code is not read again while its request runs.
        mydecoderview.getCameraManager().stopPreview();
        handleScannedQrCode(text);
    }

    private void updateBookingList() {
        Intent intent = new Intent();
        intent.putExtra(QRCODE, "ok");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private PointF[] getScreenBounds() {
        // Corners in the order bottom-left, top-left, top-right, bottom-right. For a 300x400 view:
        // (12,388), (12,12), (288,12), (288,388).
        PointF[] points = {new PointF(padding, mydecoderview.getHeight() - padding), new PointF(padding, padding), new PointF(mydecoderview.getWidth() - padding, padding), new PointF(mydecoderview.getWidth() - padding, mydecoderview.getHeight() - padding)};
        return points;
    }

    private void convertPointTo2D(PointF point) {
        // Moves the origin to the view centre with y pointing up. In a 300x400 view, (150,100)
        // becomes (0,100); covertPointToViewCordinate maps it back.
        point.x -= mydecoderview.getWidth()/2;
        point.y =- point.y + mydecoderview.getHeight()/2;
    }

    private void covertPointToViewCordinate(PointF point) {
        point.x += mydecoderview.getWidth()/2;
        point.y =- point.y + mydecoderview.getHeight()/2;
    }

    @Override
    public void cameraNotFound() {

    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    void initializeComponents() {
        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);

        mydecoderview.setOnQRCodeReadListener(this);

        padding = (int) 12;
    }

    @Override
    void setUpComponents() {
        // The result row stays hidden until a code has been checked.
        findViewById(R.id.itemview).setVisibility(View.GONE);
        findViewById(R.id.tv_scan_another).setOnClickListener(this);
    }

    @Override
    void setUpVariables() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, whether or not any scan succeeded.
        updateBookingList();
    }

    private void handleScannedQrCode(String code) {
        HashMap<String, String> params = AppUtils.getApiRequestMap();

        params.put("euid", mObject.getEuid());
        // The scanned text goes under the key "1", prefixed with "1&".
        params.put("1", "1&" + code);

        ServiceTask task = new ServiceTask("checkMTix",
                params, CheckMTixResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                // The preview restarts on failure so the user can rescan without pressing
                // anything.
                mydecoderview.getCameraManager().startPreview();
                hideProgressLayout();
                AppUtils.showErrorMessage(error);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideProgressLayout();

                if (resultObj == null) {
                    mydecoderview.getCameraManager().startPreview();
                } else {
                    CheckMTixResult result = (CheckMTixResult) resultObj;

                    if (result.getError() != null) {
                        mydecoderview.getCameraManager().startPreview();
                        AppUtils.showErrorMessage(result.getError());
                    } else {
                        // Only an error-free reply reaches the row binding; the preview stays
                        // stopped until "scan another" is pressed.
                        handleQrCodeResult(result.getData());
                    }
                }
            }
        });

        task.execute();

        showProgressLayout();
    }

    private void handleQrCodeResult(BookingType data) {
        if (mViewHolder == null) {
            // Wraps the inline itemview layout, so the booking list's row code draws the scanned
            // booking.
            mViewHolder = new BookingListAdapter.UserViewHolder(findViewById(R.id.itemview), this);
        }

        mViewHolder.bindView(data);
        mViewHolder.itemView.setVisibility(View.VISIBLE);

        findViewById(R.id.tv_scan_another).setVisibility(View.VISIBLE);
    }

    private void showProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scan_another:
                startQrCodeAgain();
                break;
        }
    }

    private void startQrCodeAgain() {
        // The previous booking stays visible until the next valid scan rebinds the row.
        mydecoderview.getCameraManager().startPreview();
    }
}
