/*
 * Shows one image in a zoomable view. The image's path comes from the fragment arguments, and a
 * tap toggles the host activity's bars. newInstance stores the path under PATH. onCreateView
 * inflates the layout, loads the path with Glide, fitted to the centre and without disk caching,
 * and attaches a PhotoViewAttacher for pinch zoom. The host activity must be an
 * ImagePreviewActivity, because a tap casts getActivity to that type.
 */
package com.ixrerix.familydoctor.doc.filepick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.filepick.activity.ImagePreviewActivity;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片预览的Fragment
 */
public class ImagePreviewFragment extends Fragment {

    /**
     * This is the argument key that newInstance writes and onCreateView reads for the image path.
     */
    public static final String PATH = "path";
    ImageView previewImage;

    public static ImagePreviewFragment newInstance(String path) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH, path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_image_preview, container, false);
        ImageView previewImage = (ImageView)root.findViewById(R.id.preview_image);
        //缩放效果
        PhotoViewAttacher pvAttacher = new PhotoViewAttacher(previewImage);
        // The path is read from the arguments, so the fragment has to be created through
        // newInstance or be given a bundle with PATH.
        Glide.with(this).asBitmap().load(getArguments().getString(PATH))
                .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(previewImage);
        pvAttacher.update();
        // Taps anywhere on the photo are passed to onPhotoTapped, which ignores the coordinates.
        pvAttacher.setOnViewTapListener((view, x, y) -> onPhotoTapped(view, x, y));
        return root;
    }

    private void onPhotoTapped(View view, float x, float y) {
        ((ImagePreviewActivity) getActivity()).toggleBars();
    }
}
