/*
 * Runs the form for a new outgoing referral. The doctor picks a patient (unless one is passed in),
 * a receiving unit and a date, then fills in either hypertension causes or four clinical text
 * fields, and may attach up to five photos and some files. On submit, commit validates and asks
 * for confirmation, then control moves along a callback chain: uploadImages compresses and uploads
 * the photos, uploadAccessories uploads the files, and submit posts the form with the returned id
 * strings. While that chain runs, the shared uploading flag blocks edits and re-entry. The
 * uploadedImages and uploadedAccessory fields cache finished uploads so a retry skips them, and
 * they reset to null whenever their selection changes.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.TransferResidentBean;
import com.ixrerix.familydoctor.doc.bean.TransferUnitBean;
import com.ixrerix.familydoctor.doc.bean.UploadImageBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.filepick.activity.MainFragmentActivity;
import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.transfer.GridSpacingItemDecoration;
import com.ixrerix.familydoctor.doc.module.transfer.adapter.GridAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import top.zibin.luban.Luban;
import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.DateUtils;
import unnamed.DatePickDialog;
import unnamed.DatePickType;
import unnamed.DensityUtils;
import unnamed.FileInfoFactory;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.ImageFormatChecker;
import unnamed.JsonRequest;
import unnamed.SimpleTextWatcher;
import unnamed.SnackbarUtils;
import unnamed.StringRequest;
import unnamed.ToastUtils;

/**
 * 新增转诊（上转）；从接诊记录“转出”打开时患者已确定，按跨级转出提交
 */
public class AddTransferActivity extends BaseActivity {
    /**
     * Intent extra keys written by Companion.start and read once in initView.
     */
    private static final String EXTRA_RESIDENT_NAME = "RESIDENT_NAME";
    private static final String EXTRA_RESIDENT_ID = "RESIDENT_ID";
    private static final String EXTRA_REFERRAL_ID = "REFERRAL_ID";
    private static final String EXTRA_SUPERIOR = "SUPERIOR";
    /**
     * Request code for the attachment picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_ATTACHMENT = 102;
    /**
     * Caps the album selection count and decides whether showImages appends the trailing add tile.
     */
    private static final int MAX_IMAGE_COUNT = 5;
    // 附件大小上限：5M
    private static final int MAX_FILE_SIZE = 5 * 1024 * 1024;
    /**
     * onActivityResult drops any attachment whose path extension is not in this list; zip and rar
     * appear in both lower and upper case.
     */
    private static final String[] SUPPORT_FILES = {"doc", "docx", "dot", "xls", "xlsx", "pdf", "ppt", "pptx", "txt", "zip", "ZIP", "rar", "RAR"};

    private TextView tvSelectResident, tvSelectUnit, tvSelectDate, tvCause;
    private EditText etInitialImpression, etMainHpi, etPastHistory, etTreatment;
    private GridAdapter photoAdapter;
    private CommonAdapter<FileInfo> accessoryAdapter;
    // 已选图片
    private ArrayList<String> selectImageList = new ArrayList<>();
    // 已选文件
    private final ArrayList<FileInfo> accessoryList = new ArrayList<>();
    /**
     * Both lists start empty and are filled once by loadResidents and loadUnits, so an empty list
     * makes the next tap fetch again.
     */
    private final List<TransferResidentBean.DataBean> residentList = new ArrayList<>();
    private final List<TransferUnitBean.DataBean> unitList = new ArrayList<>();
    /**
     * Holds the same list object as the selected resident's cause field, so the isChecked flags
     * set in the cause dialog stay on that bean.
     */
    private List<TransferResidentBean.DataBean.causeBean> causes = new ArrayList<>();
    /**
     * uploadedImages and uploadedAccessory hold the comma-separated ids returned by upload; null
     * means the current selection has not been uploaded yet.
     */
    private String residentId, referralId, unitId, transferDate, uploadedImages, uploadedAccessory;
    // 跨级转出
    private boolean superior, isHypertension;
    // 正在上传、提交时不允许修改
    private boolean uploading;
    /**
     * Time of the last accepted tap in onViewClicked; it starts at 0, so the first tap always
     * passes.
     */
    private long clickTime;
    /**
     * Built on first use in showDatePicker and reused afterwards, so the chosen date and settings
     * carry over between openings.
     */
    private DatePickDialog pickTimeDialog;

    /**
     * The no-argument start leaves the patient selectable; the five-argument form fixes the
     * patient and chooses the endpoint through superior.
     */
    public static final class Companion {
        public static void start(Context context) {
            start(context, null, null, null, false);
        }

        public static void start(Context context, String residentName, String residentId, String referralId, boolean superior) {
            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task instead
            // of stacking a new one, and clears the activities above it.
            context.startActivity(new Intent(context, AddTransferActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(EXTRA_RESIDENT_NAME, residentName).putExtra(EXTRA_RESIDENT_ID, residentId)
                    .putExtra(EXTRA_REFERRAL_ID, referralId).putExtra(EXTRA_SUPERIOR, superior));
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_add_transfer;
    }

    @Override
    protected void initTitleBar() {
        initToolbar("新增转诊");
    }

    @Override
    protected void initView() {
        tvSelectResident = findViewById(R.id.tv_select_resident);
        tvSelectUnit = findViewById(R.id.tv_select_unit);
        tvSelectDate = findViewById(R.id.tv_select_date);
        tvCause = findViewById(R.id.tv_cause);
        etInitialImpression = findViewById(R.id.et_initialImpression);
        etMainHpi = findViewById(R.id.et_mainHpi);
        etPastHistory = findViewById(R.id.et_pastHistory);
        etTreatment = findViewById(R.id.et_treatment);
        residentId = getIntent().getStringExtra(EXTRA_RESIDENT_ID);
        referralId = getIntent().getStringExtra(EXTRA_REFERRAL_ID);
        superior = getIntent().getBooleanExtra(EXTRA_SUPERIOR, false);
        // The name extra is shown only when a resident id was passed, because the label must match
        // the id that submit sends.
        setLabel(tvSelectResident, "转诊患者：" + (TextUtils.isEmpty(residentId) ? "" : getIntent().getStringExtra(EXTRA_RESIDENT_NAME)));
        // 已指定患者时不能再选择
        tvSelectResident.setClickable(TextUtils.isEmpty(residentId));
        setLabel(tvSelectUnit, "转入单位：");
        setLabel(tvSelectDate, "转诊日期：");

        RecyclerView recyclerviewPhoto = findViewById(R.id.recyclerview_photo);
        // Item width is the screen width minus four gaps, divided over three columns; for example,
        // 1080 px with a 15 px gap gives (1080 - 60) / 3 = 340 px per tile.
        int spacing = DensityUtils.dip2px(this, 5);
        recyclerviewPhoto.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerviewPhoto.setNestedScrollingEnabled(false);
        recyclerviewPhoto.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));
        photoAdapter = new GridAdapter(this, (view, position) -> onPhotoItemClick(position),
                (getResources().getDisplayMetrics().widthPixels - spacing * 4) / 3);
        recyclerviewPhoto.setAdapter(photoAdapter);
        // An empty selection still yields one item, the add tile, so the grid is never blank.
        showImages(selectImageList);

        // The adapter is bound directly to accessoryList, so every change to that list must be
        // followed by notifyDataSetChanged.
        accessoryAdapter = new CommonAdapter<FileInfo>(this, R.layout.item_select_accessory_content, accessoryList) {
            @Override
            protected void convert(ViewHolder holder, FileInfo item, int position) {
                holder.setText(R.id.tv_content, item.getFileName());
                holder.setText(R.id.tv_size, FileInfoFactory.formatFileSize(item.getFileSize()));
                holder.setText(R.id.tv_time, item.getTime());
            }
        };
        RecyclerView recyclerviewAccessory = findViewById(R.id.recyclerview_accessory);
        recyclerviewAccessory.setLayoutManager(new LinearLayoutManager(this));
        recyclerviewAccessory.setNestedScrollingEnabled(false);
        recyclerviewAccessory.setAdapter(accessoryAdapter);
    }

    @Override
    protected void setListener() {
        bindCounter(etInitialImpression, R.id.tv_initialImpression_hint);
        bindCounter(etMainHpi, R.id.tv_mainHpi_hint);
        bindCounter(etPastHistory, R.id.tv_pastHistory_hint);
        bindCounter(etTreatment, R.id.tv_treatment_hint);
        tvCause.setOnClickListener(v -> showCausePicker());
        // Tapping an attachment offers to remove it, unless an upload is running.
        accessoryAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (uploading) {
                    SnackbarUtils.showLongSnackbar(view, "正在上传数据，无法修改");
                    return;
                }
                new AlertDialog.Builder(AddTransferActivity.this)
                        .setTitle("确定要取消此文件上传？")
                        .setMessage(accessoryList.get(position).getFileName())
                        .setPositiveButton(R.string.button_positive, (di, which) -> {
                            accessoryList.remove(position);
                            // Clearing the cached ids makes the next commit upload the remaining
                            // attachments again as one set.
                            uploadedAccessory = null;
                            accessoryAdapter.notifyDataSetChanged();
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Long clicks are consumed and do nothing.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Ignores a tap within one second of the last accepted one; for example, after a tap at 10000
     * ms, a tap at 10800 is dropped and one at 11001 goes through.
     */
    public void onViewClicked(View view) {
        long currentTime = System.currentTimeMillis();
        // 1秒内的重复点击无效
        if (currentTime - clickTime <= 1000) {
            return;
        }
        clickTime = currentTime;
        switch (view.getId()) {
            case R.id.tv_select_resident:
                // The first tap fetches the list and opens the picker on success; later taps reuse
                // the cached list without a request.
                if (residentList.isEmpty()) {
                    loadResidents();
                } else {
                    showResidentPicker();
                }
                break;
            case R.id.tv_select_unit:
                if (unitList.isEmpty()) {
                    loadUnits();
                } else {
                    showUnitPicker();
                }
                break;
            case R.id.tv_select_date:
                showDatePicker();
                break;
            case R.id.bt_commit:
                commit();
                break;
            case R.id.iv_add_accessory:
                // The current attachments are passed as the preselection, together with the size
                // cap; the picker's result comes back through onActivityResult.
                MainFragmentActivity.Companion.start(this, REQUEST_CODE_ATTACHMENT, accessoryList, MAX_FILE_SIZE, 5);
                break;
            case R.id.tv_photo_sort_hint:
                // Shows a reference image in a plain dialog.
                ImageView imageView = new ImageView(this);
                imageView.setBackgroundResource(R.mipmap.ic_sudoku);
                new AlertDialog.Builder(this).setView(imageView).show();
                break;
        }
    }

    /**
     * 加载可转诊的患者
     */
    private void loadResidents() {
        JsonRequest<TransferResidentBean> request = new JsonRequest<>(ApiConfig.TRANSFER_PATIENT_LIST_URL, TransferResidentBean.class);
        request.setCancelSign(TAG);
        CallServer.INSTANCE.add(this, "正在查找...", 73, request, new HttpCallback<TransferResidentBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<TransferResidentBean> response) {
                TransferResidentBean result = response.getResult();
                // Only status 0 counts as success; a null result or any other status shows the
                // data error with the server message, if there is one.
                if (result == null || result.status != 0) {
                    showDataError(result == null ? null : result.message);
                } else if (result.data == null || result.data.isEmpty()) {
                    showHint("暂无可转诊患者");
                } else {
                    residentList.addAll(result.data);
                    showResidentPicker();
                }
            }
        });
    }

    private void showResidentPicker() {
        // names and infos are parallel to residentList, index for index; showPicker's search and
        // its callback rely on that alignment.
        List<String> names = new ArrayList<>(), infos = new ArrayList<>();
        for (TransferResidentBean.DataBean bean : residentList) {
            names.add(bean.name);
            // Gender 1 is shown as male and any other value as female.
            infos.add("性别：" + (bean.gender == 1 ? "男" : "女") + "　年龄：" + bean.age + "\n证件号：" + bean.idCard
                    + "\n电话：" + (TextUtils.isEmpty(bean.telephone) ? "无" : bean.telephone));
        }
        showPicker("请选择转诊患者：", names, infos, index -> {
            // index is the position in residentList, already mapped back from the filtered rows by
            // showPicker.
            TransferResidentBean.DataBean bean = residentList.get(index);
            residentId = bean.residentId;
            setLabel(tvSelectResident, "转诊患者：" + bean.name);
            // 高血压患者填写转诊原因，其他患者填写病情信息
            isHypertension = bean.isHypertension;
            // Because the bean's own list is reused, picking the same patient again restores the
            // causes ticked earlier.
            causes = bean.cause == null ? new ArrayList<>() : bean.cause;
            showCauses();
            // Shows one of the two sections; commit and submit read isHypertension to decide which
            // fields to validate and send.
            findViewById(R.id.ll_cause).setVisibility(isHypertension ? View.VISIBLE : View.GONE);
            findViewById(R.id.ll_info).setVisibility(isHypertension ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Builds parallel title and checked arrays from causes. Each tick writes straight to the bean,
     * and both OK and cancel only refresh the summary, so ticks made before cancelling are kept.
     */
    private void showCausePicker() {
        String[] items = new String[causes.size()];
        boolean[] checked = new boolean[causes.size()];
        for (int i = 0; i < causes.size(); i++) {
            items[i] = causes.get(i).enumname;
            checked[i] = causes.get(i).isChecked;
        }
        new AlertDialog.Builder(this).setTitle("请选择转诊原因：")
                .setMultiChoiceItems(items, checked, (di, which, isChecked) -> causes.get(which).isChecked = isChecked)
                .setPositiveButton(R.string.button_positive, (di, which) -> showCauses())
                .setOnCancelListener(di -> showCauses())
                .show();
    }

    /**
     * Writes the ticked display names as bullet lines; two ticked causes A and B give "• A\n• B",
     * and none leaves the text empty.
     */
    private void showCauses() {
        StringBuilder builder = new StringBuilder();
        for (TransferResidentBean.DataBean.causeBean cause : causes) {
            if (cause.isChecked) {
                builder.append(builder.length() == 0 ? "• " : "\n• ").append(cause.enumname);
            }
        }
        tvCause.setText(builder);
    }

    /**
     * Returns the enumvalue codes, not the display names; commit checks that the list is not empty
     * and submit joins it with commas.
     */
    private List<String> checkedCauses() {
        List<String> list = new ArrayList<>();
        for (TransferResidentBean.DataBean.causeBean cause : causes) {
            if (cause.isChecked) {
                list.add(cause.enumvalue);
            }
        }
        return list;
    }

    /**
     * 加载转入单位
     */
    private void loadUnits() {
        JsonRequest<TransferUnitBean> request = new JsonRequest<>(ApiConfig.TRANSFER_UNIT_LIST_URL, TransferUnitBean.class);
        request.setCancelSign(TAG);
        CallServer.INSTANCE.add(this, "正在查找...", 72, request, new HttpCallback<TransferUnitBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<TransferUnitBean> response) {
                TransferUnitBean result = response.getResult();
                if (result == null || result.status != 0) {
                    showDataError(result == null ? null : result.message);
                } else if (result.data == null || result.data.isEmpty()) {
                    showHint("暂无可转入单位");
                } else {
                    unitList.addAll(result.data);
                    showUnitPicker();
                }
            }
        });
    }

    private void showUnitPicker() {
        List<String> names = new ArrayList<>();
        for (TransferUnitBean.DataBean bean : unitList) {
            names.add(bean.unitName);
        }
        // No info lines are passed, so the secondary text is hidden for units.
        showPicker("请选择转入单位：", names, null, index -> {
            unitId = unitList.get(index).unitId;
            setLabel(tvSelectUnit, "转入单位：" + unitList.get(index).unitName);
        });
    }

    /**
     * 可搜索的选择列表，回调所选项在 names 中的位置
     */
    private void showPicker(String title, List<String> names, List<String> infos, Callback<Integer> onPick) {
        // shown holds the indices into names that are currently visible. Each row renders
        // names.get(index), and a click maps the row position back through shown, so onPick always
        // gets the original index.
        View view = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        EditText etSearch = view.findViewById(R.id.et_search);
        etSearch.setVisibility(View.VISIBLE);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            shown.add(i);
        }
        CommonAdapter<Integer> adapter = new CommonAdapter<Integer>(this, R.layout.item_dialog_transfer_select_add_person, shown) {
            @Override
            protected void convert(ViewHolder holder, Integer index, int position) {
                holder.setText(R.id.tv_title, names.get(index));
                holder.setText(R.id.tv_info, infos == null ? "" : infos.get(index));
                holder.setVisible(R.id.tv_info, infos != null);
            }
        };
        RecyclerView recyclerView = view.findViewById(R.id.rl_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        // The dialog is captured by the click listener below so it can dismiss itself after a
        // pick.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(view).show();
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                onPick.call(shown.get(position));
                dialog.dismiss();
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return true;
            }
        });
        // 按名称或信息搜索
        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the visible indices on each edit. An empty query shows all rows;
                // otherwise a row stays if the query occurs in its name or info. For example,
                // names [Zhang, Li] and the query "Li" give shown [1], and tapping row 0 calls
                // onPick(1).
                shown.clear();
                for (int i = 0; i < names.size(); i++) {
                    if (TextUtils.isEmpty(s) || (names.get(i) != null && names.get(i).contains(s))
                            || (infos != null && infos.get(i).contains(s))) {
                        shown.add(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showDatePicker() {
        // Configured only once; the date callback formats the chosen date with a four-digit year
        // and two-digit month and day, which is the form sent as transferTime.
        if (pickTimeDialog == null) {
            pickTimeDialog = new DatePickDialog(this);
            pickTimeDialog.setYearRange(10, 1, true);
            pickTimeDialog.setStartDate(DateUtils.getDate());
            pickTimeDialog.setTitle("选择转诊日期");
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setCancelable(false);
            pickTimeDialog.setOnSureListener(date -> {
                transferDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
                setLabel(tvSelectDate, "转诊日期：" + transferDate);
            });
        }
        // Avoids showing the same dialog twice on top of itself.
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    /**
     * Positions below the photo count are existing photos; the one after them is the add tile.
     */
    private void onPhotoItemClick(int position) {
        if (uploading) {
            SnackbarUtils.showLongSnackbar(tvSelectDate, "正在上传照片，无法修改");
        } else if (position < selectImageList.size()) {
            // 查看、取消已选照片
            Album.gallery(this).checkedList(new ArrayList<>(selectImageList)).currentPosition(position).checkable(true)
                    .onResult(this::showImages).start();
        } else {
            // 添加照片，gif 不可选
            ArrayList<AlbumFile> checkedList = new ArrayList<>();
            // Wraps the current paths as checked AlbumFiles so they appear preselected and count
            // toward the selection cap.
            for (String path : selectImageList) {
                AlbumFile albumFile = new AlbumFile();
                albumFile.setPath(path);
                albumFile.setChecked(true);
                checkedList.add(albumFile);
            }
            Album.image(this).multipleChoice().camera(true).selectCount(MAX_IMAGE_COUNT).columnCount(3)
                    .checkedList(checkedList).filterMimeType(path -> path != null && path.contains("gif"))
                    .afterFilterVisibility(false)
                    .onResult(result -> {
                        ArrayList<String> paths = new ArrayList<>();
                        for (AlbumFile file : result) {
                            paths.add(file.getPath());
                        }
                        showImages(paths);
                    }).start();
        }
    }

    /**
     * 显示已选照片，未满5张时末尾是添加按钮
     */
    private void showImages(ArrayList<String> paths) {
        // Always builds a new list, keeping only supported formats, and resets uploadedImages so
        // the next commit uploads the new set. For example, three valid paths give four tiles,
        // while five give five tiles and no add tile.
        selectImageList = new ArrayList<>();
        for (String path : paths) {
            if (ImageFormatChecker.isSupportedFormat(path)) {
                selectImageList.add(path);
            }
        }
        if (selectImageList.size() < paths.size()) {
            showHint("已去除不支持格式的图片！");
        }
        uploadedImages = null;
        List<UploadImageBean> images = new ArrayList<>();
        for (String path : selectImageList) {
            images.add(new UploadImageBean(path));
        }
        if (images.size() < MAX_IMAGE_COUNT) {
            images.add(new UploadImageBean());
        }
        photoAdapter.setImages(images);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only attachment results that carry data are handled. A null or empty selection leaves
        // the current attachments unchanged.
        if (requestCode != REQUEST_CODE_ATTACHMENT || data == null) {
            return;
        }
        ArrayList<FileInfo> selectFiles = data.getParcelableArrayListExtra(MainFragmentActivity.Companion.getResultKey());
        if (selectFiles != null && !selectFiles.isEmpty()) {
            // Replaces the whole list with the filtered selection rather than appending to it.
            accessoryList.clear();
            for (FileInfo info : selectFiles) {
                if (FileInfoFactory.hasExtension(info.getFilePath(), SUPPORT_FILES)) {
                    accessoryList.add(info);
                }
            }
            if (accessoryList.size() < selectFiles.size()) {
                showHint("已去除不支持格式的附件！");
            }
            uploadedAccessory = null;
            accessoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 检查必填项，确认后依次压缩上传照片、上传附件、提交转诊
     */
    private void commit() {
        if (uploading) {
            showHint("正在提交数据！");
            return;
        }
        // Checks fields in order and reports only the first one missing. For hypertension patients
        // only the causes are required and the four text fields are skipped; for other patients
        // the causes are not checked.
        String hint = null;
        if (TextUtils.isEmpty(residentId)) {
            hint = "请选择患者！";
        } else if (TextUtils.isEmpty(unitId)) {
            hint = "请选择转入单位！";
        } else if (TextUtils.isEmpty(transferDate)) {
            hint = "请选转诊时间！";
        } else if (isHypertension) {
            if (checkedCauses().isEmpty()) {
                hint = "请选择转诊原因！";
            }
        } else if (isEmpty(etInitialImpression)) {
            hint = "请填写初步印象！";
        } else if (isEmpty(etMainHpi)) {
            hint = "请填写主要现病史！";
        } else if (isEmpty(etPastHistory)) {
            hint = "请填写主要既往史！";
        } else if (isEmpty(etTreatment)) {
            hint = "请填写治疗经过！";
        }
        if (hint != null) {
            SnackbarUtils.showLongSnackbar(tvSelectDate, hint);
            return;
        }
        // Confirming starts the upload chain; cancelling leaves everything as it was.
        new AlertDialog.Builder(this).setTitle(R.string.hint_title).setMessage("确定提交转诊？")
                .setPositiveButton(R.string.button_positive, (di, which) -> uploadImages())
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Text made only of whitespace counts as empty, in line with the trimmed values that submit
     * sends.
     */
    private static boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    private void uploadImages() {
        // Skipped when there are no photos or they were already uploaded, for example on a retry
        // after an attachment upload failed.
        if (selectImageList.isEmpty() || uploadedImages != null) {
            uploadAccessories();
            return;
        }
        // All files are checked before uploading is set, so a missing photo leaves the form
        // editable; the message gives the photo's position counting from 1.
        for (int i = 0; i < selectImageList.size(); i++) {
            if (!new File(selectImageList.get(i)).isFile()) {
                showHint("第" + (i + 1) + "张照片不存在或已损坏，请重新选择");
                return;
            }
        }
        uploading = true;
        ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在压缩照片...");
        progressDialog.setCancelable(false);
        // The background thread works on a copy, so later changes to selectImageList cannot affect
        // it.
        List<String> paths = new ArrayList<>(selectImageList);
        // 压缩照片（100K以下不压缩）
        new Thread(() -> {
            try {
                List<File> files = Luban.with(this).load(paths).ignoreBy(100).get();
                // The dialog and the next request are handled back on the UI thread.
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    upload("image", files, ids -> {
                        uploadedImages = ids;
                        uploadAccessories();
                    });
                });
            } catch (IOException e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    // A compression error clears uploading so the user can edit and commit again.
                    uploading = false;
                    showHint("压缩照片时出错");
                });
            }
        }).start();
    }

    private void uploadAccessories() {
        // Skipped when there are no attachments or they were already uploaded, for example when
        // the photos were cached but submit failed.
        if (accessoryList.isEmpty() || uploadedAccessory != null) {
            submit();
            return;
        }
        List<File> files = new ArrayList<>();
        for (FileInfo info : accessoryList) {
            File file = new File(info.getFilePath());
            if (!file.isFile()) {
                // This step can run after the photo upload has set uploading, so it must be
                // cleared here to unlock the form.
                uploading = false;
                showHint("附件：" + info.getFileName() + "不存在或已损坏，请重新选择");
                return;
            }
            files.add(file);
        }
        uploading = true;
        upload("accessory", files, ids -> {
            uploadedAccessory = ids;
            submit();
        });
    }

    /**
     * 上传文件（image0.. 或 accessory0..），返回以逗号分隔的文件ID
     */
    private void upload(String name, List<File> files, Callback<String> onUploaded) {
        StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
        // Connect and read timeouts are each 300000 ms, which is five minutes.
        request.setConnectTimeout(300000);
        request.setReadTimeout(300000);
        request.setCancelSign(TAG);
        for (int i = 0; i < files.size(); i++) {
            request.add(name + i, new FileBinary(files.get(i)));
        }
        String hint = "image".equals(name) ? "照片上传失败，请重试" : "附件上传失败，请重试";
        CallServer.INSTANCE.add(this, "正在上传...", false, 33, request, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, HttpResponse<String> response) {
                // A null body is treated like a failure, so uploading is cleared and the retry
                // hint is shown.
                if (response.getResult() == null) {
                    onFailed(what);
                } else {
                    // The body is used as a plain id string once its quotes are removed; for
                    // example, "\"12,13\"" becomes 12,13.
                    onUploaded.call(response.getResult().replace("\"", ""));
                }
            }

            @Override
            public void onFailed(int what) {
                uploading = false;
                showHint(hint);
            }
        });
    }

    private void submit() {
        uploading = true;
        // The superior flag picks the endpoint, and only that endpoint receives referralId.
        JsonRequest<UserBean> request = new JsonRequest<>(superior ? ApiConfig.TRANSFER_OUT_SUPERIOR_ADD_URL
                : ApiConfig.TRANSFER_OUT_ADD_URL, RequestMethod.POST, UserBean.class);
        request.setCancelSign(TAG);
        request.add("residentId", residentId).add("unitId", unitId).add("transferTime", transferDate);
        if (superior) {
            request.add("referralId", referralId);
        }
        // Sends either the joined cause codes or the four trimmed text fields, never both, to
        // match the validation in commit.
        if (isHypertension) {
            request.add("cause", TextUtils.join(",", checkedCauses()));
        } else {
            request.add("initialImpression", etInitialImpression.getText().toString().trim())
                    .add("mainHpi", etMainHpi.getText().toString().trim())
                    .add("pastHistory", etPastHistory.getText().toString().trim())
                    .add("treatment", etTreatment.getText().toString().trim());
        }
        // The id fields are sent only when there was something to upload.
        if (uploadedImages != null) {
            request.add("images", uploadedImages);
        }
        if (uploadedAccessory != null) {
            request.add("accessory", uploadedAccessory);
        }
        CallServer.INSTANCE.add(this, "正在提交...", false, 70, request, new HttpCallback<UserBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<UserBean> response) {
                UserBean result = response.getResult();
                if (result != null && result.status == 0) {
                    // 转诊列表刷新，转出时关闭转诊详情
                    EventBus.getDefault().post(TAG);
                    // Uses the application context because finish() follows at once.
                    ToastUtils.showMessage(APP.context, "提交转诊成功");
                    finish();
                } else {
                    showHint(result != null && !TextUtils.isEmpty(result.message) ? result.message : "提交失败，请重试");
                }
            }

            @Override
            public void onFinish(int what) {
                // uploading is cleared here rather than in each outcome branch; uploaded ids stay
                // cached, so a retry resends only the form.
                uploading = false;
            }
        });
    }

    private void showDataError(String message) {
        // Appends the server message after a colon when there is one; otherwise the generic error
        // is shown alone.
        showHint(getString(R.string.tv_data_error) + (TextUtils.isEmpty(message) ? "" : "：" + message));
    }

    private void bindCounter(EditText editText, int counterId) {
        TextView tvCounter = findViewById(counterId);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 500 characters are left; for example, 120 typed characters
                // show "380/500".
                tvCounter.setText((500 - s.length()) + "/500");
            }
        });
    }

    /**
     * 必填项：前面加红色 *
     */
    private static void setLabel(TextView textView, String text) {
        // Only the first character, the asterisk, is colored red.
        SpannableStringBuilder builder = new SpannableStringBuilder("*" + text);
        builder.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed, so the user must confirm before leaving or cancel to
        // stay.
        new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.hint_title).setMessage("放弃提交转诊？")
                .setPositiveButton(R.string.button_positive, (di, which) -> super.onBackPressed())
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every request here sets TAG as its cancel sign, so this stops all pending loads, uploads
        // and submits started by the screen.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    /**
     * A single-value callback used to hand picker indices and upload ids to the next step.
     */
    private interface Callback<T> {
        void call(T value);
    }
}
