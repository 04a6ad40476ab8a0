/*
 * Shows a single image full-size. newInstance puts a URL and an aspect ratio into the arguments.
 * onCreateView inflates the preview layout, reads both values back and passes the URL to
 * AppUtils.loadImage for the image view.
 */
package com.cybevio.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.utils.AppUtils;

public class ImagePreviewFragment extends Fragment {

    String mUrl;
    float mAr;
    public ImagePreviewFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView  = (ViewGroup) inflater.inflate(
                R.layout.image_preview_fragment, container, false);
        // Arguments must have been set, as newInstance does. A fragment created with the bare
        // constructor has none to read.
        mUrl =getArguments().getString("url");
        mAr = getArguments().getFloat("ar");
        initializeComponents(rootView);
        return rootView;
    }
    private void initializeComponents(View rootView) {
        SimpleDraweeView object_image = (SimpleDraweeView) rootView.findViewById(R.id.iv_object_image);
        AppUtils.loadImage(object_image, mUrl);
    }

    public static ImagePreviewFragment newInstance(String mUrl, float ar) {
        ImagePreviewFragment myFragment = new ImagePreviewFragment();

        Bundle args = new Bundle();
        args.putString("url", mUrl);
        args.putFloat("ar",ar);
        myFragment.setArguments(args);

        return myFragment;
    }
}
