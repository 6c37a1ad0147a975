/*
 * Base fragment that fills a tab strip and a ViewPager from the page list a subclass returns from
 * getPagers. initWidget builds a FragmentStatePagerAdapter on the child fragment manager, which
 * creates each page fragment by class name with its arguments. It then links the tabs to the
 * pager, so tab titles come from the page titles. Tab mode is read once in initWidget, so
 * subclasses must set loadingScrollableViewpager before it runs.
 */
package com.ixrerix.familydoctor.doc.widget.viewpager.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.main.nav.BaseFragment;

/**
 * 顶部标签 + 左右滑动分页的 Fragment，子类用 getPagers() 给出各页
 */
public abstract class BaseViewPagerFragment extends BaseFragment {
    protected final String TAG = getClass().getSimpleName();
    /**
     * 标签多时设为 true，标签栏可横向滚动；否则标签等分铺满
     */
    protected boolean loadingScrollableViewpager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_viewpager;
    }

    /**
     * 恢复默认的固定标签栏
     */
    protected void initViewpagerScrollableViewpager() {
        loadingScrollableViewpager = false;
    }

    @Override
    protected void initWidget(View root) {
        TabLayout tabLayout = root.findViewById(R.id.tab_nav);
        ViewPager viewPager = root.findViewById(R.id.view_pager);
        // Read once and kept by the adapter, so later changes to what getPagers returns are not
        // seen.
        final PageInfo[] pagers = getPagers();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A new fragment is made whenever the pager needs one. The page class needs a
                // public no-argument constructor for Fragment.instantiate.
                return Fragment.instantiate(getContext(), pagers[position].clx.getName(), pagers[position].args);
            }

            @Override
            public int getCount() {
                return pagers.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pagers[position].title;
            }
        });
        tabLayout.setTabMode(loadingScrollableViewpager ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // setupWithViewPager builds one tab per page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    protected abstract PageInfo[] getPagers();

    /**
     * Title, fragment class and arguments for one page. The fields are final and read only by the
     * enclosing class.
     */
    public static class PageInfo {
        private final String title;
        private final Class<?> clx;
        private final Bundle args;

        public PageInfo(String title, Class<?> clx, Bundle args) {
            this.title = title;
            this.clx = clx;
            this.args = args;
        }
    }
}
