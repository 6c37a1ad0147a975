/*
 * Local-files page. A ViewPager with a single DocFragment page, titled as documents, is mirrored
 * by a TabLayout. The bottom summary comes from the shared fileSelection and is refreshed in
 * initView and on every FragmentEvent. The preview action gathers paths of files in
 * MainFragmentActivity.fileHolder that ImageFormatChecker accepts and opens ImagePreviewActivity
 * with them, or shows a hint when none qualify. The send action is delegated to the activity.
 */
package com.ixrerix.familydoctor.doc.filepick.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.filepick.activity.ImagePreviewActivity;
import com.ixrerix.familydoctor.doc.filepick.activity.MainFragmentActivity;
import com.ixrerix.familydoctor.doc.filepick.base.BaseFragment;
import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;

import java.util.ArrayList;

import unnamed.FragmentEvent;
import unnamed.ImageFormatChecker;

/**
 * 本地文件：按类型分页（文档），底部显示已选数量和大小，可预览选中的图片、发送
 */
public class LocalMainFragment extends BaseFragment {
    TabLayout mTabLayout;
    ViewPager mViewPager;
    TextView tv_all_size;
    TextView tv_preview;
    TextView tv_send;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_file_local;
    }

    @Override
    public void initView() {
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new DocFragment();
            }

            @Override
            public int getCount() {
                // With a count of 1, getItem and getPageTitle are only ever asked for position 0.
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "文档";
            }
        });
        // This runs after setAdapter, so the tabs are created from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        // The null event only triggers a summary refresh, filling the bottom text on first
        // display.
        onItemSelected(null);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void onItemSelected(FragmentEvent event) {
        tv_all_size.setText(MainFragmentActivity.fileSelection.getSummary());
    }

    void onViewClicked() {
        ((MainFragmentActivity) getActivity()).sendFiles();
    }

    void tv_preview() {
        ArrayList<String> images = new ArrayList<>();
        for (FileInfo fileInfo : MainFragmentActivity.fileHolder.getFileList()) {
            if (ImageFormatChecker.isSupportedFormat(fileInfo.filePath)) images.add(fileInfo.filePath);
        }
        // With no image paths found, nothing is launched and only a hint is shown.
        if (images.isEmpty()) showHint("没有选中的图片");
        else ImagePreviewActivity.start(getActivity(), images);
    }
}
