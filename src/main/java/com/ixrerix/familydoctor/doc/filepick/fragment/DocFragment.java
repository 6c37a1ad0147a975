/*
 * Finds document files on external storage, and on a separate SD card path when one is reported,
 * then shows them in an expandable list grouped by type. initView opens a progress dialog that
 * cannot be cancelled, starts loadFiles, and sets up the adapter over the shared items list.
 * loadFiles walks each root recursively on an IO thread through listDocs. Each file it finds is
 * delivered on the main thread to addFile, which appends a FileInfo to fileInfos. On completion
 * the collected files are sorted into five groups and given to the adapter; on completion or error
 * the dialog is dismissed.
 */
package com.ixrerix.familydoctor.doc.filepick.fragment;

import android.app.ProgressDialog;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.filepick.activity.MainFragmentActivity;
import com.ixrerix.familydoctor.doc.filepick.adapter.ExpandableItemAdapter;
import com.ixrerix.familydoctor.doc.filepick.base.BaseFragment;
import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileGroup;
import unnamed.FileInfoFactory;
import unnamed.FragmentEvent;
import unnamed.OnLimitExceededListener;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DocFragment extends BaseFragment {

    private RecyclerView recyclerView;
    ProgressDialog progressDialog;//加载文件dialog

    /**
     * fileInfos holds every file found in the current scan, in arrival order. items holds the
     * group rows that the adapter shows.
     */
    private List<FileInfo> fileInfos = new ArrayList<>();
    private ArrayList<MultiItemEntity> items = new ArrayList<>();

    ExpandableItemAdapter adapter;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_doc;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.rlv_doc);
        // The lists are emptied first so that running initView again does not add the previous
        // scan's files a second time.
        fileInfos.clear();
        items.clear();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading_data_long_time));
        // With cancelling disabled, the dialog stays open until onCompleted or onError dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Results are delivered through observeOn on the main thread and so arrive as posted
        // messages. The adapter created below is therefore in place before onCompleted uses it.
        loadFiles();


        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ExpandableItemAdapter(items,false);
        recyclerView.setAdapter(adapter);
        adapter.setOnLimitExceededListener(new OnLimitExceededListener() {
            @Override
            public void onLimitExceeded() {
                // The hint adds the shared selection's maximum count and maximum size to the
                // limit-exceeded message.
                showHint(getString(R.string.data_size_exceed) +
                        MainFragmentActivity.fileSelection.getMaxCount()+"个或"+MainFragmentActivity.fileSelection.getMaxSize());
            }
        });


    }


    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void onItemSelected(FragmentEvent Bean) {

    }
    /**
     * 加载doc文件
     */
    private void loadFiles() {
        List<File> roots = new ArrayList<>();
        // Primary external storage is always scanned.
        roots.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));

        // The SD card path becomes a second root only when it is not empty. flatMap then merges
        // both walks, so files from the two roots can arrive interleaved.
        String sdpath = FileInfoFactory.getSdCardPath(getContext());
        if (!TextUtils.isEmpty(sdpath)) {
            roots.add(new File(sdpath));
        }
        // 获得所有的文件夹
        Observable.from(roots).flatMap(new Func1() {
            @Override
            public Object call(Object file) {
                return listDocs((File) file);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // The dialog closes before the grouping work, whether or not any files were found.
                progressDialog.dismiss();
                //判断是否读取到文件再显示到ui
                if (fileInfos.size() > 0) {
                    //构建5个类型 分类
                    FileGroup wordcategory = new FileGroup("WORD");
                    FileGroup excelcategory = new FileGroup("EXCEL");
                    FileGroup pdfcategory = new FileGroup("PDF");
                    FileGroup pptcategory = new FileGroup("PPT");
                    FileGroup txtcategory = new FileGroup("TXT");

                    // The else-if chain places each file in the first group whose extensions
                    // match. For example, report.docx matches the WORD list and is never tested
                    // against the others. These lists cover the same eight extensions that
                    // listDocs accepts.
                    for (int i = 0; i < fileInfos.size(); i++) {
                        if (FileInfoFactory.hasExtension(fileInfos.get(i).getFilePath(),new String[]{"doc", "docx", "dot"})){
                            //add child item
                            wordcategory.addSubItem(fileInfos.get(i));
                        }else if (FileInfoFactory.hasExtension(fileInfos.get(i).getFilePath(),new String[]{"xls"})){
                            excelcategory.addSubItem(fileInfos.get(i));
                        }else if (FileInfoFactory.hasExtension(fileInfos.get(i).getFilePath(),new String[]{"pdf"})){
                            pdfcategory.addSubItem(fileInfos.get(i));
                        }else if (FileInfoFactory.hasExtension(fileInfos.get(i).getFilePath(),new String[]{"ppt", "pptx"})){
                            pptcategory.addSubItem(fileInfos.get(i));
                        }else if (FileInfoFactory.hasExtension(fileInfos.get(i).getFilePath(),new String[]{"txt"})){
                            txtcategory.addSubItem(fileInfos.get(i));
                        }
                    }
                    // All five groups are always added in this fixed order, including groups that
                    // stay empty.
                    items.add(wordcategory);
                    items.add(excelcategory);
                    items.add(pdfcategory);
                    items.add(pptcategory);
                    items.add(txtcategory);

                    adapter.setNewData(items);
                    adapter.notifyDataSetChanged();

                } else {
                    // This hint is shown when no root produced a readable file with a matching
                    // extension.
                    showHint("sorry,没有读取到文件!");
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only the dialog is closed on error. Files already gathered stay in fileInfos but
                // are not grouped or shown.
                progressDialog.dismiss();
            }

            @Override
            public void onNext(Object file) {
                addFile((File) file);
            }

            /**
             * 生成文件信息,已选中的文件标记为选中
             */
            private void addFile(File file) {

                // A file already held by the activity's shared selection starts out checked, so
                // earlier choices stay visible in this list.
                FileInfo fileInfo = FileInfoFactory.createFileInfo(file);
                if (MainFragmentActivity.fileSelection.isSelected(fileInfo)) {
                    fileInfo.setIsCheck(true);
                }
                fileInfos.add(fileInfo);

            }

        });

    }

    /**
     * 查找文档文件
     */
    public static Observable<File> listDocs(final File directory) {
        // Recurses into every subdirectory that can be listed; a plain file passes only if it
        // exists, is readable and has one of the eight listed extensions.
        if (directory.isDirectory()) {
            // listFiles returns null when a directory cannot be listed; that branch ends with no
            // files instead of failing the whole scan.
            File[] children = directory.listFiles();
            if (children == null) {
                return Observable.empty();
            }
            // Each child is passed back through listDocs, so the recursion reaches files at any
            // depth below the root.
            return Observable.from(children).flatMap(new Func1() {
                @Override
                public Object call(Object file) {
                    return listDocs((File) file);
                }
            });
        } else {
            return Observable.just(directory).filter(new Func1() {
                @Override
                public Object call(Object file) {
                    return directory.exists() && directory.canRead() &&
                            FileInfoFactory.hasExtension(directory.getAbsolutePath(),
                                    new String[]{"doc", "docx", "dot", "xls", "pdf", "ppt", "pptx", "txt"});
                }
            });
        }
    }
}
