/*
 * Shows a list of image paths as swipeable full-screen pages, with one ImagePreviewFragment per
 * path, and lets a page toggle the action bar.
 */
package com.ixrerix.familydoctor.doc.filepick.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.filepick.fragment.ImagePreviewFragment;

import java.util.ArrayList;

/**
 * 预览选中的图片，左右滑动切换，点击图片显示/隐藏标题栏
 */
public class ImagePreviewActivity extends AppCompatActivity {
    private static final String EXTRA_PATHS = "EXTRA_PATHS";

    /**
     * Callers should open the page through this method, because onCreate reads the path list from
     * this extra without checking for null.
     */
    public static void start(Context context, ArrayList<String> paths) {
        context.startActivity(new Intent(context, ImagePreviewActivity.class).putStringArrayListExtra(EXTRA_PATHS, paths));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        ViewPager viewPager = new ViewPager(this);
        // FragmentStatePagerAdapter adds its fragments to the container by id, so a ViewPager
        // built in code needs an id before the adapter is set.
        viewPager.setId(R.id.view_pager);
        setContentView(viewPager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Builds a fresh fragment for each position from its path, so page i shows
                // paths.get(i).
                return ImagePreviewFragment.newInstance(paths.get(position));
            }

            @Override
            public int getCount() {
                return paths.size();
            }
        });
    }

    public void toggleBars() {
        ActionBar actionBar = getSupportActionBar();
        // Does nothing when the theme has no action bar.
        if (actionBar == null) return;
        if (actionBar.isShowing()) actionBar.hide();
        else actionBar.show();
    }
}
