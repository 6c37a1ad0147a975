package com.ixrerix.familydoctor.doc.netease.im.common.viewpager;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades pages by how far they are from the center. For example, a position of -0.25 gives alpha
 * 0.75, and anything beyond ±1 is fully transparent.
 */
public class FadeInOutPageTransformer implements ViewPager.PageTransformer {

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity, -1)
            // This page is way off-screen to the left.
            view.setAlpha(0f);

        } else if (position < 0) { // [-1, 0)
            // Fade the page in.
            view.setAlpha(1 + position);

        } else if (position < 1) { // [0, 1)
            // Fade the page out.
            view.setAlpha(1 - position);

        } else { // [1, +Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0f);

        }
    }
}
