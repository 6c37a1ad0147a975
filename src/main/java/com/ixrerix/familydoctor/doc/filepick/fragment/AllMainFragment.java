/*
 * Lets the user browse the phone storage root, the app storage path or the SD card through chained
 * AlertDialogs. Each dialog lists one directory, with subdirectories first. Tapping a directory
 * opens a new dialog for it. Tapping a file toggles it in the shared fileSelection and reopens the
 * same directory so the check marks redraw. The summary line is filled in initView and again on
 * every FragmentEvent, and sending is delegated to the activity's sendFiles.
 */
package com.ixrerix.familydoctor.doc.filepick.fragment;

import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.filepick.activity.MainFragmentActivity;
import com.ixrerix.familydoctor.doc.filepick.base.BaseFragment;
import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;

import java.io.File;
import java.util.Arrays;

import unnamed.FileInfoFactory;
import unnamed.FileUtils;
import unnamed.FragmentEvent;

/**
 * 全部文件：从手机内存、扩展内存（应用存储目录）、SD卡逐级浏览，点击文件选中/取消
 */
public class AllMainFragment extends BaseFragment {
    TextView tv_all_size;
    TextView tv_send;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_file_all;
    }

    @Override
    public void initView() {
        // The event argument is unused, so passing null simply fills the summary on first display.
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

    void rl_mobile_memory() {
        browse(Environment.getExternalStorageDirectory());
    }

    void rl_extended_memory() {
        browse(new File(FileUtils.getStoragePath(getActivity())));
    }

    void rl_sd_card() {
        String path = FileInfoFactory.getSdCardPath(getActivity());
        // A null or empty path from FileInfoFactory means no card was found, and a hint is shown
        // instead of browsing.
        if (TextUtils.isEmpty(path)) showHint("没有检测到SD卡");
        else browse(new File(path));
    }

    /**
     * 列出目录内容（目录在前），点击目录进入，点击文件选中/取消后刷新列表
     */
    private void browse(final File dir) {
        final File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so that case
        // ends with a hint.
        if (files == null) {
            showHint("无法读取：" + dir.getAbsolutePath());
            return;
        }
        // Directories sort before files, and within each kind names sort case-insensitively. For
        // example, [b.txt, Docs, a.jpg] becomes [Docs, a.jpg, b.txt].
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // A FileInfo is built the same way the click handler builds one, so the selection
            // lookup matches what toggle stored.
            FileInfo fileInfo = FileInfoFactory.createFileInfo(files[i]);
            // Directories get a trailing slash and never a check mark, and selected files are
            // prefixed with a check symbol.
            names[i] = files[i].isDirectory() ? files[i].getName() + "/"
                    : (MainFragmentActivity.fileSelection.isSelected(fileInfo) ? "✔ " : "") + files[i].getName();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(dir.getAbsolutePath())
                .setItems(names, (dialog, which) -> {
                    // Only files are toggled. A false result means the limit refused the file, so
                    // the hint shows the maximum count and size and the dialog is not reopened.
                    if (!files[which].isDirectory() && !MainFragmentActivity.fileSelection.toggle(FileInfoFactory.createFileInfo(files[which]))) {
                        showHint(getString(R.string.data_size_exceed) + MainFragmentActivity.fileSelection.getMaxCount() + "个或" + MainFragmentActivity.fileSelection.getMaxSize());
                        return;
                    }
                    // setItems dismisses the dialog on tap, so a fresh one is opened: the tapped
                    // directory, or the same directory to redraw the marks.
                    browse(files[which].isDirectory() ? files[which] : dir);
                })
                .setNegativeButton("关闭", null)
                .show();
    }
}
