/*
 * Lets the user pick attachment files from two tabs: local documents by type, and all files by
 * storage location. The caller passes the already selected files and the count and size limits.
 * initData clears the repository and seeds the static holder, and FileSelection.toggle enforces
 * the limits, writes to FileRepository and posts a FragmentEvent. sendFiles returns what
 * FileRepository holds. The holder and the rules are static, so every page and fragment in the
 * process shares them.
 */
package com.ixrerix.familydoctor.doc.filepick.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;
import com.ixrerix.familydoctor.doc.filepick.fragment.AllMainFragment;
import com.ixrerix.familydoctor.doc.filepick.fragment.LocalMainFragment;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import unnamed.FileInfoFactory;
import unnamed.FileRepository;
import unnamed.FragmentEvent;

/**
 * 选择文件（附件）：“本地”按类型列出文档，“全部”按存储位置浏览；
 * 选中的文件数量和总大小受调用方限制，点击发送后把选中的文件作为结果返回
 */
public class MainFragmentActivity extends BaseActivity {
    private static final String EXTRA_SELECTED = "EXTRA_SELECTED";
    private static final String EXTRA_MAX_SIZE = "EXTRA_MAX_SIZE";
    private static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    /**
     * A static shared list; initData appends to it and does not clear it.
     */
    public static final FileHolder fileHolder = new FileHolder();
    public static final FileSelection fileSelection = new FileSelection();
    /**
     * Gives static-style access to the result key and the start methods through one shared
     * instance.
     */
    public static final Companion Companion = new Companion();

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_base_viewpager;
    }

    @Override
    protected void initView() {
        setTitle("选择文件");
        ViewPager viewPager = findViewById(R.id.view_pager);
        // Has two fixed pages: position 0 is the local list and any other position is the full
        // browser. The tab titles come from getPageTitle.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new LocalMainFragment() : new AllMainFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "本地" : "全部";
            }
        });
        ((TabLayout) findViewById(R.id.tab_nav)).setupWithViewPager(viewPager);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        ArrayList<FileInfo> selected = intent.getParcelableArrayListExtra(EXTRA_SELECTED);
        // The repository is emptied before the preselected files are added, so earlier picks do
        // not carry over into this session.
        FileRepository.deleteAll1();
        // A missing extra leaves the holder as it is.
        if (selected != null) fileHolder.getFileList().addAll(selected);
        // Both limits default to 0 when the extra is missing, and with a limit of 0 toggle refuses
        // every new file.
        fileSelection.maxSize = intent.getIntExtra(EXTRA_MAX_SIZE, 0);
        fileSelection.maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 0);
    }

    /**
     * 返回选中的文件
     */
    public void sendFiles() {
        // Copies the query result into a new ArrayList, because putParcelableArrayListExtra takes
        // only an ArrayList.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Companion.getResultKey(), new ArrayList<>(FileRepository.queryAll())));
        finish();
    }

    /**
     * 已选中的文件
     */
    public static class FileHolder {
        /**
         * Final, so the list object itself never changes; its contents change through getFileList.
         */
        private final ArrayList<FileInfo> fileList = new ArrayList<>();

        public ArrayList<FileInfo> getFileList() {
            return fileList;
        }
    }

    /**
     * 选择的规则：最多 maxCount 个，总大小不超过 maxSize 字节
     */
    public static class FileSelection {
        private int maxCount;
        private long maxSize;

        public int getMaxCount() {
            return maxCount;
        }

        /**
         * 格式化后的大小上限，如 5.00MB
         */
        public String getMaxSize() {
            return FileInfoFactory.formatFileSize(maxSize);
        }

        public boolean isSelected(FileInfo fileInfo) {
            // Files are matched by path with TextUtils.equals, so two entries with the same path
            // count as one file.
            for (FileInfo selected : fileHolder.getFileList()) {
                if (TextUtils.equals(selected.filePath, fileInfo.filePath)) return true;
            }
            return false;
        }

        /**
         * Sums fileSize over the holder's list; the sum is a long, so it does not overflow at the
         * int range.
         */
        public long getTotalSize() {
            long total = 0;
            for (FileInfo selected : fileHolder.getFileList()) total += selected.fileSize;
            return total;
        }

        /**
         * For example, two selected files give "已选2个，共" followed by their total size as formatted
         * by FileInfoFactory.
         */
        public String getSummary() {
            return "已选" + fileHolder.getFileList().size() + "个，共" + FileInfoFactory.formatFileSize(getTotalSize());
        }

        /**
         * 选中或取消选中；选中后会超出数量或大小限制时不选中，返回 false
         */
        public boolean toggle(FileInfo fileInfo) {
            // A selected file is always removed. A new file is refused when the count is already
            // at maxCount or when it would push the total past maxSize; for example, with maxSize
            // 5 MB, 4 MB selected and a 2 MB file, 6 MB exceeds the limit and the method returns
            // false.
            if (isSelected(fileInfo)) {
                FileRepository.deleteFile(fileInfo);
            } else if (fileHolder.getFileList().size() >= maxCount || getTotalSize() + fileInfo.fileSize > maxSize) {
                return false;
            } else {
                FileRepository.insertFile(fileInfo);
            }
            // Posted after each accepted change, including removals, so that subscribers can
            // refresh; refused picks post nothing.
            EventBus.getDefault().post(new FragmentEvent());
            return true;
        }
    }

    public static final class Companion {
        /**
         * Extra name under which sendFiles returns the list and callers read it back.
         */
        private static final String RESULT_KEY = "MAIN_FRAGMENT_ACTIVITY_RESULT";

        public String getResultKey() {
            return RESULT_KEY;
        }

        /**
         * @param selected 已选的文件，会预先选中
         * @param maxSize  总大小上限（字节）
         * @param maxCount 数量上限
         */
        public void start(Activity activity, int requestCode, ArrayList<FileInfo> selected, int maxSize, int maxCount) {
            // maxSize is sent as an int, which caps the size limit at the int range even though
            // FileSelection holds it as a long.
            Intent intent = new Intent(activity, MainFragmentActivity.class)
                    .putParcelableArrayListExtra(EXTRA_SELECTED, selected)
                    .putExtra(EXTRA_MAX_SIZE, maxSize)
                    .putExtra(EXTRA_MAX_COUNT, maxCount);
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * Does the same as start.
         */
        public void startForResult(Activity activity, int requestCode, ArrayList<FileInfo> selected, int maxSize, int maxCount) {
            start(activity, requestCode, selected, maxSize, maxCount);
        }
    }
}
