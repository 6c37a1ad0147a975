/*
 * Builds one navigation tab by inflating an icon, a title and an unread badge into itself. It
 * carries the tab's fragment class and the cached fragment instance, which NavFragment reads and
 * replaces. getTag and getClx return null until setup has run.
 */
package com.ixrerix.familydoctor.doc.module.main.nav;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;

public class NavigationButton extends FrameLayout {
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView dotView;
    /**
     * Returned by getTag in place of the View tag, so values set through setTag are not what
     * callers get back.
     */
    private String mTag;
    private Class<?> fragmentClass;

    /**
     * Null until NavFragment adds the tab's fragment, and set back to null by resetFragments.
     */
    private Fragment fragment = null;
    public NavigationButton(Context context) {
        super(context);
        init();
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here. attachToRoot true puts the item layout directly inside this
     * FrameLayout, which is why the child lookups that follow find their views.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_item, this, true);
        mIconView = findViewById(R.id.nav_iv_icon);
        mTitleView = findViewById(R.id.nav_tv_title);
        dotView = findViewById(R.id.nav_tv_dot);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is passed down to the icon and title so their selector drawables and text
        // colours change along with the tab.
        super.setSelected(selected);
        mIconView.setSelected(selected);
        mTitleView.setSelected(selected);
    }

    public void setUnreadCount(int count) {
        // A count of zero or less hides the badge, but the text is set either way: 3 shows "3",
        // while 0 writes "0" into a hidden view.
        dotView.setVisibility(count > 0 ? VISIBLE : GONE);
        dotView.setText(String.valueOf(count));
    }

    public void setup(@DrawableRes int icon, @StringRes int title, Class<?> fragmentClass) {
        mIconView.setImageResource(icon);
        mTitleView.setText(title);
        this.fragmentClass = fragmentClass;
        // fragmentClass must be non-null, because getName is called on it.
        mTag = this.fragmentClass.getName();
    }

    public Class<?> getClx() {
        return fragmentClass;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String getTag() {
        return mTag;
    }
}
