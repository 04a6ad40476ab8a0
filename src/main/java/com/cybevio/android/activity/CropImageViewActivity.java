package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.cybevio.android.R;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Prepares a picked photo for upload: scaled down to at most MAX_SIZE pixels a side and, unless
 * the whole picture is kept, cropped to its centre square. Confirming writes it as a JPEG and
 * returns the file path under "userprofilepicture".
 */
public class CropImageViewActivity extends SuperActivity {

    private static final String TAG = CropImageViewActivity.class.getSimpleName();
    private static final String PATH = "path";
    private static final String KEEP_RATIO = "keep_ratio";
    private static final int MAX_SIZE = 1024;

    String mPath;
    boolean mKeepRatio;
    Bitmap mBitmap;
    ImageView mIvImage;

    /**
     * keepRatio true keeps the whole picture (chat images); false crops the centre square
     * (profile pictures).
     */
    public static Intent createIntent(Activity activity, String path, boolean keepRatio) {
        Intent intent = new Intent(activity, CropImageViewActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(KEEP_RATIO, keepRatio);
        return intent;
    }

    /**
     * The pixel size of the image file, read without decoding the pixels.
     */
    public static Point getWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_crop_image_view);
    }

    @Override
    void getExtras() {
        mPath = getIntent().getStringExtra(PATH);
        mKeepRatio = getIntent().getBooleanExtra(KEEP_RATIO, false);
    }

    @Override
    void initializeComponents() {
        mIvImage = (ImageView) findViewById(R.id.iv_crop_image);
    }

    @Override
    void setUpComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.crop_image_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_crop_image_done).setOnClickListener(this);
    }

    /**
     * A file that cannot be decoded closes the screen without a result.
     */
    @Override
    void setUpVariables() {
        mBitmap = decodeScaled(mPath);
        if (mBitmap == null) {
            AppUtils.showToast(this, "Could not open the image");
            finish();
            return;
        }
        if (!mKeepRatio) {
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            mBitmap = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
                    (mBitmap.getHeight() - side) / 2, side, side);
        }
        mIvImage.setImageBitmap(mBitmap);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least MAX_SIZE,
     * then scales the longer side down to MAX_SIZE.
     */
    private static Bitmap decodeScaled(String path) {
        Point size = getWidthHeight(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (size.x / (options.inSampleSize * 2) >= MAX_SIZE && size.y / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIZE) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIZE / longer,
                    bitmap.getHeight() * MAX_SIZE / longer, true);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_crop_image_done:
                handleDoneAction();
                break;
        }
    }

    private void handleDoneAction() {
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.writeException(e);
            AppUtils.showToast(this, "Could not save the image");
            return;
        }
        Logger.log(TAG, "cropped image " + file.getAbsolutePath());
        Intent intent = new Intent();
        intent.putExtra("userprofilepicture", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
