/*
 * Lists the regular files directly inside the directory passed in the intent, showing each file's
 * name and size, and opens a tapped file through AccessoryDownloader.openFile. The list is built
 * once in initData and a hint is shown when it is empty.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AccessoryDownloader;
import unnamed.FileInfoFactory;

/**
 * 已下载的转诊附件：列出目录下的文件，点击用其他应用打开
 */
public class FileListActivity extends BaseActivity {
    private static final String EXTRA_PATH = "PATH";
    /**
     * Filled once in initData and read by both the adapter and the click handler, so their
     * positions match.
     */
    private final List<File> files = new ArrayList<>();

    public static void start(Context context, String path) {
        context.startActivity(new Intent(context, FileListActivity.class).putExtra(EXTRA_PATH, path));
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_download_transfer_file_list;
    }

    @Override
    protected void initTitleBar() {
        initToolbar("已下载文件");
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        // The filter excludes subdirectories. listFiles returns null when the path is not a
        // readable directory, and the list then stays empty.
        File[] list = new File(getIntent().getStringExtra(EXTRA_PATH)).listFiles(File::isFile);
        if (list != null) {
            files.addAll(Arrays.asList(list));
        }
        CommonAdapter<File> adapter = new CommonAdapter<File>(this, R.layout.item_accessory_content, files) {
            @Override
            protected void convert(ViewHolder holder, File file, int position) {
                holder.setText(R.id.tv_content, file.getName());
                holder.setText(R.id.tv_size, FileInfoFactory.formatFileSize(file.length()));
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                AccessoryDownloader.openFile(FileListActivity.this, files.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Long clicks are not consumed.
                return false;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // An empty directory and a missing one both end in this hint.
        if (files.isEmpty()) {
            showHint("暂无已下载的文件");
        }
    }
}
