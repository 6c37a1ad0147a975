/*
 * Shows a swipeable gallery of image URLs with a "current/total" counter, using immersive
 * full-screen mode. start packs the URL list and the starting index into an Intent. initData reads
 * them back, checks them, gives the list to an ImageAdapter on the ViewPager and keeps the counter
 * in step with page swipes. initData relies on the pager and counter views that initView looks up.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.widget.viewpager.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.SnackbarUtils;

/**
 * 图片查看
 */

public class PhotoViewActivity extends BaseActivity {

    /**
     * 传递图片数据的key
     */
    public static final String EXTRA_IMAGE_URLS = "imageUrls";

    /**
     * 传递当前点击的图片的位置的key
     */
    public static final String EXTRA_CURRENT_POSITION = "currentPosition";

    private ViewPager mViewPager;

    private TextView imageCountView;

    private List<String> imageUrls;

    private int currentPosition;

    /**
     * SINGLE_TOP reuses an instance already on top of the task, and CLEAR_TOP finishes any
     * activities above an existing instance, so repeated opens do not stack galleries.
     */
    public static void start(Context context, ArrayList<String> imageUrls, int currentPosition) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, imageUrls);
        intent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager_photo);
        imageCountView = (TextView) findViewById(R.id.tv_image_count);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Falls back to the first image when no position extra is present.
        currentPosition = intent.getIntExtra(EXTRA_CURRENT_POSITION, 0);
        imageUrls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);
        // With an empty list only a message is shown; no adapter is set and the counter is not
        // updated.
        if (imageUrls.isEmpty()) {
            SnackbarUtils.showLongSnackbar(mViewPager, "没有图片");
            return;
        }
        // An out-of-range start index stops setup with a data-error message.
        if (currentPosition < 0 || currentPosition > imageUrls.size()) {
            SnackbarUtils.showLongSnackbar(mViewPager, getString(R.string.tv_data_error));
            return;
        }
        ImageAdapter imageAdapter = new ImageAdapter(imageUrls, this);
        mViewPager.setAdapter(imageAdapter);
        // false jumps straight to the page without smooth scrolling through the earlier images.
        mViewPager.setCurrentItem(currentPosition, false);
        // The counter is 1-based: index 2 in a list of 5 shows "3/5".
        imageCountView.setText((currentPosition + 1) + "/" + imageUrls.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps currentPosition on the visible page so the counter follows swipes.
                currentPosition = position;
                imageCountView.setText((currentPosition + 1) + "/" + imageUrls.size());
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus, for example after a dialog closes, so the
        // sticky immersive layout returns.
        if (hasFocus) {
            //KITKAT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            //LOLLIPOP
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later the status bar is made transparent so the image can show
                // under it.
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }
}
