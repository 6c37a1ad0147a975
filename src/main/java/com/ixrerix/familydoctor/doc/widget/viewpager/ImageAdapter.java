/*
 * Supplies ViewPager pages that are each a zoomable PhotoView loaded by Glide from one entry of
 * the URL list. An entry naming an existing local file is loaded from disk; any other entry is
 * loaded as a network URL with a bearer token header. The page view itself is the key object
 * handed to the pager, and destroyItem removes that same view.
 */
package com.ixrerix.familydoctor.doc.widget.viewpager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.ixrerix.familydoctor.doc.R;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import unnamed.UserSession;

/**
 * 图片查看的分页适配器：每页一张可缩放的图片，本地文件直接加载，网络图片带上 token
 */
public class ImageAdapter extends PagerAdapter {
    private final List<String> mImageUrls;
    private final Activity mActivity;

    public ImageAdapter(List<String> imageUrls, Activity activity) {
        mImageUrls = imageUrls;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mActivity);
        String url = mImageUrls.get(position);
        // A path counts as local only if it exists and is a regular file, so a missing local path
        // falls through to the network branch.
        File file = new File(url);
        // The header reads UserSession.token when the page is created, so pages made after a token
        // change carry the new one.
        Object model = file.isFile() ? file : new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + UserSession.token).build());
        Glide.with(mActivity).load(model)
                .apply(new RequestOptions().placeholder(R.mipmap.nim_default_img).error(R.mipmap.ic_pic_failed))
                .into(photoView);
        // The page is attached here because PagerAdapter expects instantiateItem to add the view
        // to the container itself.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
