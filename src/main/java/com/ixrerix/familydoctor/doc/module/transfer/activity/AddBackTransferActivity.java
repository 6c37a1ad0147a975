/*
 * Collects a back-referral form (patient, receiving unit, referral date, record number, diagnosis,
 * main findings, rehabilitation advice), up to five photos and optional document attachments, and
 * posts it to the server. Submission is a chain of steps, each calling the next only on success:
 * checkImageFiles, then compressImages on a worker thread, then uploadImages, checkAccessoryFiles,
 * uploadAccessories and finally submitTransfer. The uploading flag blocks edits and repeat submits
 * while the chain runs, and the failure paths and the final request's onFinish clear it. The
 * imagesUploaded/uploadedImages and accessoryUploaded/uploadedAccessory pairs cache finished
 * uploads so that a retry can skip them, and every edit to the photo or attachment lists clears
 * them. All network requests carry the TAG cancel sign so that onDestroy can cancel whatever is
 * still pending.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import top.zibin.luban.Luban;

import com.yanzhenjie.album.Album;
import unnamed.ApiConfig;
import unnamed.FileInfoFactory;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.UploadProgressListener;
import unnamed.JsonRequest;
import unnamed.StringRequest;
import unnamed.ImageFormatChecker;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.AppLog;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import unnamed.SimpleTextWatcher;
import org.greenrobot.eventbus.EventBus;
import unnamed.DatePickDialog;
import unnamed.DatePickType;

/**
 * 添加回转
 */
public class AddBackTransferActivity extends BaseActivity {
    @BindView(R.id.et_record_num)
    EditText etRecordNum;
    @BindView(R.id.et_diagnosis)
    EditText etDiagnosis;
    @BindView(R.id.et_main_findings)
    EditText etMainFindings;
    @BindView(R.id.et_rehabilitation)
    EditText etRehabilitation;
    @BindView(R.id.recyclerview_accessory)
    RecyclerView recyclerviewAccessory;
    @BindView(R.id.bt_commit)
    Button btCommit;
    /**
     * Each label TextView is passed to highlightLabel in initView, which paints its first
     * character red, so its layout text must not be empty.
     */
    @BindView(R.id.tv_record_num)
    TextView tvRecordNum;
    @BindView(R.id.tv_diagnosis)
    TextView tvDiagnosis;
    @BindView(R.id.tv_main_findings)
    TextView tvMainFindings;
    @BindView(R.id.tv_rehabilitation)
    TextView tvRehabilitation;
    @BindView(R.id.tv_select_resident)
    TextView tvSelectResident;
    @BindView(R.id.tv_select_unit)
    TextView tvSelectUnit;
    @BindView(R.id.tv_select_date)
    TextView tvSelectDate;
    /**
     * Intent extra keys written by launch and read back in initView; the two sides must use the
     * same strings.
     */
    private final static String EXTRA_RESIDENT_NAME = "RESIDENT_NAME";
    private final static String EXTRA_RESIDENT_ID = "RESIDENT_ID";
    private final static String EXTRA_REFERRAL_ID = "REFERRAL_ID";
    private final static String EXTRA_BACK_REFERRAL_ID = "BACK_REFERRAL_ID";
    private final static String EXTRA_VIEW_TYPE = "VIEW_TYPE";
    /**
     * Request code for the attachment picker; onActivityResult acts only on results carrying this
     * code.
     */
    private final static int REQUEST_CODE_ATTACHMENT = 102;
    @BindView(R.id.recyclerview_photo)
    RecyclerView recyclerviewPhoto;
    @BindView(R.id.tv_diagnosis_hint)
    TextView tvDiagnosisHint;
    @BindView(R.id.tv_main_findings_hint)
    TextView tvMainFindingsHint;
    @BindView(R.id.tv_rehabilitation_hint)
    TextView tvRehabilitationHint;
    /**
     * Read from the launch extras; submitTransfer maps 1 to "type" 0 and any other value to "type"
     * 1.
     */
    private int viewType;
    /**
     * Required before submitting: the commit handler stops with a hint while this is empty.
     */
    private String residentId;
    private String referralId;
    private String backReferralId;
    /**
     * Set from the picked unit's unitId turned into a string; empty until a unit is chosen, which
     * blocks submission.
     */
    private String unitId;
    /**
     * Holds the picked date as yyyy-MM-dd text, set by onDateSelected and sent as "transferTime".
     */
    private String transferDate;
    // 已选图片
    private ArrayList<String> selectImageList;
    // 待上传的图片列表
    private ArrayList<UploadImageBean> imageList;
    // 已选文件
    private ArrayList<FileInfo> accessoryList;
    private GridAdapter photoAdapter;
    private CommonAdapter<FileInfo> accessoryAdapter;
    /**
     * Limit on picked photos, used both as the picker's select count and to decide whether the
     * trailing add slot is shown.
     */
    private int maxImageCount = 5;
    // 附件大小上限：5M
    private int maxFileSize = 5 * 1024 * 1024;
    // 正在上传、操作等，不允许点击界面
    private boolean uploading;
    /**
     * True once the photo upload request has answered; it counts as a finished upload only
     * together with a non-empty uploadedImages.
     */
    private boolean imagesUploaded;
    /**
     * Server reply of the photo upload with double quotes removed, sent as the "images" field;
     * null means the photos must be uploaded again.
     */
    private String uploadedImages;
    /**
     * Same caching as the photo pair, for the attachment upload; cleared whenever the attachment
     * list changes.
     */
    private boolean accessoryUploaded;
    private String uploadedAccessory;
    /**
     * Time of the last handled click in onViewClicked, used to drop taps that come within 1000 ms
     * of it.
     */
    private long clickTime = 0;
    /**
     * Cache of units from the server; only filled by loadTransferUnits and never changed by the
     * picker's search, which filters a separate list.
     */
    private List<TransferUnitBean.DataBean> unitList;
    /**
     * Built lazily on the first date tap and reused afterwards, so its year range and settings are
     * applied once.
     */
    DatePickDialog pickTimeDialog;
    /**
     * Starts the screen with the patient, the referral ids and the view type as extras; a
     * non-empty referralId later locks the patient label.
     */
    public static void launch(Context context, String residentName, String residentId, String referralId, String backReferralId, int viewType) {
        Intent intent = new Intent(context, AddBackTransferActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already at the top of the task is reused
        // instead of a new one being stacked on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_RESIDENT_NAME, residentName);
        intent.putExtra(EXTRA_RESIDENT_ID, residentId);
        intent.putExtra(EXTRA_REFERRAL_ID, referralId);
        intent.putExtra(EXTRA_BACK_REFERRAL_ID, backReferralId);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        context.startActivity(intent);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_add_back_transfer;
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setStateColor();
        initToolbar();
    }

    /**
     * Creates the working lists, marks the required labels, sets up the three-column photo grid
     * and the attachment list, and then reads the launch extras.
     */
    @Override
    public void initView() {
        super.initView();
        unitList = new ArrayList<>();
        selectImageList = new ArrayList<>();
        imageList = new ArrayList<>();
        // The grid starts with one empty bean, which GridAdapter shows as the add-photo slot; the
        // photo lists always end with this kind of placeholder while fewer than maxImageCount
        // photos are picked.
        imageList.add(new UploadImageBean());

        accessoryList = new ArrayList<>();
        // The label text is set before highlightLabel, because it colors whatever character comes
        // first, here the "*".
        tvSelectResident.setText("*" + "回转患者：");
        highlightLabel(tvSelectResident);
        tvSelectUnit.setText("*" + "回转单位：");
        highlightLabel(tvSelectUnit);
        tvSelectDate.setText("*" + "转诊日期：");
        highlightLabel(tvSelectDate);

        // These four labels take their text from the layout, so their first character gets the red
        // color as it stands.
        highlightLabel(tvRecordNum);
        highlightLabel(tvDiagnosis);
        highlightLabel(tvMainFindings);
        highlightLabel(tvRehabilitation);
        // A three-column grid; the spacing decoration uses the same column count of 3, and so does
        // the width calculation below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerviewPhoto.setHasFixedSize(true);
        recyclerviewPhoto.setNestedScrollingEnabled(false);
        recyclerviewPhoto.setLayoutManager(layoutManager);
        // 设置item之间的间隔
        int spacing = DensityUtils.dip2px(this, 5);
        recyclerviewPhoto.addItemDecoration(new GridSpacingItemDecoration(3, spacing, false));
        Drawable mDecoration = ResourcesCompat.getDrawable(this.getResources(), R.drawable.decoration_white, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Cell width is the screen width minus four decoration widths (two outer edges and two
        // gaps), split over three columns; for example 1080 px and a 10 px drawable give (1080 -
        // 40) / 3 = 346 px.
        int width = (dm.widthPixels - (mDecoration.getIntrinsicWidth() * 4)) / 3;
        // GridAdapter gets the cell width and a click callback that sends taps to onPhotoItemClick
        // with the tapped position.
        photoAdapter = new GridAdapter(this, ((view, position) -> onPhotoItemClick(view, position)), width);
        recyclerviewPhoto.setAdapter(photoAdapter);
        photoAdapter.setImages(imageList);
        // The anonymous adapter binds each FileInfo's name, formatted size, time and upload
        // progress; the progress value is what the attachment upload listener updates.
        accessoryAdapter = new CommonAdapter(this, R.layout.item_select_accessory_content, accessoryList) {
            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (FileInfo) item, position);
            }

            protected void bindItem(ViewHolder holder, FileInfo item, int position) {
                holder.setText(R.id.tv_content, item.getFileName());
                holder.setText(R.id.tv_size, FileInfoFactory.formatFileSize(item.getFileSize()));
                holder.setText(R.id.tv_time, item.getTime());
                ((ProgressBar) holder.getView(R.id.progressbar)).setProgress(item.getProgress());
            }
        };
        LinearLayoutManager layoutManagerAccessory = new LinearLayoutManager(this);
        layoutManagerAccessory.setSmoothScrollbarEnabled(true);
        recyclerviewAccessory.setHasFixedSize(true);
        recyclerviewAccessory.setNestedScrollingEnabled(false);
        recyclerviewAccessory.setLayoutManager(layoutManagerAccessory);
        recyclerviewAccessory.setAdapter(accessoryAdapter);

        // A launch without extras leaves all ids null, so submitting then stops at the patient
        // check.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            residentId = bundle.getString(EXTRA_RESIDENT_ID);
            referralId = bundle.getString(EXTRA_REFERRAL_ID);
            backReferralId = bundle.getString(EXTRA_BACK_REFERRAL_ID);
            String residentName = bundle.getString(EXTRA_RESIDENT_NAME);
            viewType = bundle.getInt(EXTRA_VIEW_TYPE);
            // When opened for an existing referral, the patient is fixed: the label stops reacting
            // to clicks and shows the passed name after the red star.
            if (!TextUtils.isEmpty(referralId)) {
                tvSelectResident.setClickable(false);
                residentName = "*" + "回转患者：" + residentName;
                tvSelectResident.setText(residentName);
                highlightLabel(tvSelectResident);
            }
        }
    }

    /**
     * Sends a tap on a grid cell either to the picker for new photos or to the gallery for an
     * existing photo; taps are ignored with a snackbar while an upload runs.
     */
    private void onPhotoItemClick(View view, int position) {
        AppLog.verbose("" + uploading);
        if(!uploading){
            // A placeholder is appended before the lookup, so get(position) has an element even on
            // the first tap, when selectImageList is still empty. Both pickers remove every
            // placeholder before they use the list, so any extra ones do no harm.
            selectImageList.add("");
            // An empty path means the add slot: with [a, b, ""] a tap at position 2 opens the
            // picker and a tap at 0 opens the gallery on photo a.
            if (TextUtils.isEmpty(selectImageList.get(position))) {
                // 点击添加照片按钮
                pickNewImages();
            } else {
                // 点击图片item
                reselectImages(position);
            }
        } else {
            // 上传照片时，点击无效
            SnackbarUtils.showLongSnackbar(btCommit, "正在上传照片，无法修改");
        }
    }

    /**
     * Attaches the three character counters and the click handler that removes an attachment after
     * the user confirms.
     */
    @Override
    public void setListener() {
        bindCounter(etDiagnosis, tvDiagnosisHint);
        bindCounter(etMainFindings, tvMainFindingsHint);
        bindCounter(etRehabilitation, tvRehabilitationHint);
        // Clicking an attachment asks to remove it, except during an upload, when only a snackbar
        // appears.
        accessoryAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                FileInfo fileInfo = accessoryList.get(position);
                if(!uploading){
                    new AlertDialog.Builder(AddBackTransferActivity.this)
                            .setTitle("确定要取消此文件上传？")
                            .setMessage(fileInfo.getFileName() + "\n"
                                    + FileInfoFactory.formatFileSize(fileInfo.getFileSize())
                                    + "\n" + fileInfo.getTime())
                            .setPositiveButton(R.string.button_positive, (di, which) -> {
                                // Removing a file clears the cached attachment upload, so the next
                                // submit uploads the remaining list again.
                                accessoryList.remove(fileInfo);
                                accessoryUploaded = false;
                                uploadedAccessory = null;
                                // The position was captured at click time, so it names the row the
                                // user tapped.
                                accessoryAdapter.notifyItemRemoved(position);
                                recyclerviewAccessory.requestLayout();
                            })
                            .setNegativeButton(R.string.button_cancel, null)
                            .show();
                } else {
                    SnackbarUtils.showLongSnackbar(btCommit, "正在上传照片，无法修改");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return true;
            }
        });
    }

    /**
     * Shows the number of characters left out of 500 each time the field's text changes.
     */
    private void bindCounter(final EditText editText, final TextView tvCounter) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example 12 typed characters display "488/500"; nothing here clamps the
                // value, so it goes below zero past 500 characters.
                final int count = 500 - s.length();
                StringBuilder builder = new StringBuilder();
                builder.append(count).append("/500");
                tvCounter.setText(builder.toString());
            }
        });
    }

    /**
     * Shared handler for the unit, date, commit, photo-order hint and add-attachment views,
     * debounced by clickTime.
     */
    @OnClick({R.id.tv_select_unit, R.id.tv_select_date, R.id.bt_commit, R.id.tv_photo_sort_hint, R.id.iv_add_accessory})
    public void onViewClicked(View view) {
        long currentTime = System.currentTimeMillis();
        // Only a tap more than 1000 ms after the last handled one gets through; a second tap 400
        // ms after the first is dropped.
        if (currentTime - clickTime > 1000) {
            switch (view.getId()) {
                case R.id.tv_select_unit:
                    // 选择回转单位
                    if (unitList == null || unitList.isEmpty()) {
                        // With nothing cached yet, the units are fetched; loadTransferUnits opens
                        // the picker itself when data arrives.
                        loadTransferUnits();
                    } else {
                        // The picker's search clears and refills the list it is given, so it gets
                        // a copy and the cache stays whole.
                        List<TransferUnitBean.DataBean> selectList = new ArrayList<>();
                        selectList.addAll(unitList);
                        showUnitPicker(selectList);
                    }
                    break;
                case R.id.tv_select_date:
                    // 选择回转日期
                    showDatePicker();
                    break;
                case R.id.bt_commit:
                    // 提交回转
                    if (!uploading) {
                        // Values are trimmed only for the required-field checks here;
                        // submitTransfer reads and sends the untrimmed text.
                        String recordNum = etRecordNum.getText().toString().trim();
                        String diagnosis = etDiagnosis.getText().toString().trim();
                        String mainFindings = etMainFindings.getText().toString().trim();
                        String rehabilitation = etRehabilitation.getText().toString().trim();
                        String hint = null;
                        // Checks run in form order and stop at the first gap, so only one
                        // missing-field hint is shown at a time.
                        if (TextUtils.isEmpty(residentId)) {
                            hint = "请选择患者！";
                        } else if (TextUtils.isEmpty(unitId)) {
                            hint = "请选择回转单位！";
                        } else if (TextUtils.isEmpty(transferDate)) {
                            hint = "请选转诊时间！";
                        } else if (TextUtils.isEmpty(recordNum)) {
                            hint = "请填住院病案号！";
                        } else if (TextUtils.isEmpty(diagnosis)) {
                            hint = "请填写诊断结果！";
                        } else if (TextUtils.isEmpty(mainFindings)) {
                            hint = "请填写主要检查结果！";
                        } else if (TextUtils.isEmpty(rehabilitation)) {
                            hint = "请填写治疗经过、下一步治疗方案及康复建议!";
                        }
                        if (!TextUtils.isEmpty(hint)) {
                            SnackbarUtils.showLongSnackbar(etRehabilitation, hint);
                            // This return also skips the clickTime update, so a tap right after a
                            // validation hint is not debounced.
                            return;
                        }
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.hint_title)
                                .setMessage("确定提交回转？")
                                .setPositiveButton(R.string.button_positive, (di, which) -> {
                                    // Confirming starts the submission chain; every later step
                                    // runs from callbacks.
                                    checkImageFiles();
                                })
                                .setNegativeButton(R.string.button_cancel, null)
                                .show();
                    } else {
                        showHint("正在提交数据！");
                    }
                    break;
                case R.id.tv_photo_sort_hint:
                    // Shows a picture that explains the photo order, in a plain dialog with no
                    // buttons.
                    ImageView imageView = new ImageView(this);
                    imageView.setBackgroundResource(R.mipmap.ic_sudoku);
                    new AlertDialog.Builder(this)
                            .setView(imageView)
                            .show();
                    break;
                // Opens the file picker with the current attachments, the 5 MB size limit and a
                // count of 5; the result comes back in onActivityResult under
                // REQUEST_CODE_ATTACHMENT.
                case R.id.iv_add_accessory:
                    // 添加附件
                    MainFragmentActivity.Companion.start(this, REQUEST_CODE_ATTACHMENT, accessoryList, maxFileSize,  5);
                    break;
            }
            // The click time is updated only for taps that passed the debounce check and were not
            // cut short by the return above.
            clickTime = currentTime;
        }
    }

    /**
     * 加载回转单位列表
     */
    private void loadTransferUnits() {
        // Fetches the units allowed for this referral, shows the picker with them and keeps them
        // in unitList for later taps.
        JsonRequest<TransferUnitBean> request = new JsonRequest<>(ApiConfig.TRANSFER_BACK_UNIT_LIST_URL, TransferUnitBean.class);
        request.setCancelSign(TAG);
        request.add("referralId", referralId);
        // Shows a loading message while the request runs; 72 is the request id passed to
        // CallServer.
        CallServer.INSTANCE.add(this, "正在查找...", 72, request, new HttpCallback<TransferUnitBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<TransferUnitBean> response) {
                TransferUnitBean result = response.getResult();
                // A status of 0 counts as success; any other status, or no parsed result, shows
                // the data-error text plus the server message when there is one.
                if (result != null && result.status == 0) {
                    List<TransferUnitBean.DataBean> data = result.data;
                    if (data != null && !data.isEmpty()) {
                        // The units are copied into the cache, and the response list itself is
                        // what the picker filters, so the cache keeps every unit.
                        unitList.addAll(data);
                        showUnitPicker(data);
                    } else {
                        // An empty reply leaves the cache empty, so the next tap on the unit label
                        // fetches the list again.
                        showHint("暂无可回转单位");
                    }
                } else {
                    String message = getString(R.string.tv_data_error);
                    if (result != null && !TextUtils.isEmpty(result.message)) {
                        message += "：" + result.message;
                    }
                    showHint(message);
                }
            }
        });
    }

    /**
     * Shows a searchable list dialog; picking a row stores its unitId and shows its name in the
     * unit label. The parameter shadows the field: the parameter is the visible, filtered list and
     * the field is the full source.
     */
    private void showUnitPicker(List<TransferUnitBean.DataBean> unitList) {
        View view = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        RecyclerView recyclerView = view.findViewById(R.id.rl_select_list);
        EditText etSearch = view.findViewById(R.id.et_search);
        etSearch.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Each row shows only the unit name; the second text view of the row layout is hidden.
        CommonAdapter<TransferUnitBean.DataBean> commonAdapter = new CommonAdapter(this, R.layout.item_dialog_transfer_select_add_person, unitList) {

            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                bindUnit(holder, (TransferUnitBean.DataBean) item, position);
            }

            protected void bindUnit(ViewHolder holder, TransferUnitBean.DataBean item, int position) {
                holder.setText(R.id.tv_title, item.unitName);
                holder.getView(R.id.tv_info).setVisibility(View.GONE);
            }
        };
        recyclerView.setAdapter(commonAdapter);
        AlertDialog dialog = new AlertDialog.Builder(AddBackTransferActivity.this)
                .setTitle("请选择回转单位：")
                .setView(view)
                .show();
        // The position indexes the filtered list currently shown, which is why the parameter list
        // is read here and not the field.
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // dataBean.unitId + "" turns the id into a string whatever its type; for example
                // an id 17 becomes "17".
                TransferUnitBean.DataBean dataBean = unitList.get(position);
                unitId = dataBean.unitId + "";
                String personName = "*" + "回转单位：" + dataBean.unitName;
                tvSelectUnit.setText(personName);
                highlightLabel(tvSelectUnit);
                dialog.dismiss();
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return true;
            }
        });
        // 搜索输入框
        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // The shown list is cleared and rebuilt from the full cache on each keystroke, by
                // a case-sensitive substring match that skips units without a name. An empty key
                // matches every named unit.
                unitList.clear();
                for (TransferUnitBean.DataBean bean : AddBackTransferActivity.this.unitList) {
                    String unitName = bean.unitName;
                    if (!TextUtils.isEmpty(unitName) && unitName.contains(key)) {
                        unitList.add(bean);
                    }
                }
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showDatePicker() {
        // The dialog is created once; the settings below apply only on the first call.
        if(pickTimeDialog == null){
            pickTimeDialog = new DatePickDialog(this);
            //设置上下年分限制
            pickTimeDialog.setYearRange(10, 1, true);
            //设置起始时间
            pickTimeDialog.setStartDate(DateUtils.getDate());
            pickTimeDialog.setTitle("选择转诊日期");
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setCancelable(false);
        }
        // The listener is set again on every call; each one stores the picked date through
        // onDateSelected.
        pickTimeDialog.setOnSureListener(date -> onDateSelected(date));
        //显示
        if(!pickTimeDialog.isShowing()){
            // The isShowing check keeps a second tap from showing an already open dialog.
            pickTimeDialog.show();
        }
    }

    private void onDateSelected(Date date) {
        // Formats the picked date as yyyy-MM-dd in the device locale, stores it as transferDate
        // and shows it after the red-star label.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        transferDate = simpleDateFormat.format(date);
        String time = "*" + "转诊日期：" + transferDate;
        tvSelectDate.setText(time);
        highlightLabel(tvSelectDate);
    }

    /**
     * 重选图片
     */
    private void reselectImages(int position) {
        // Placeholders are not images, so all of them are removed before the list is handed to the
        // gallery as its checked items.
        while (selectImageList.contains("")) {
            selectImageList.remove("");
        }
        // Opens the gallery at the tapped photo with checkboxes, so photos can be unchecked; the
        // remaining paths replace the selection through updateSelectedImages.
        Album.gallery(this)
                .checkedList(selectImageList)
                .currentPosition(position)
                .checkable(true)
                .widget(Widget.newDarkBuilder(this)
                        .title("选择图片")
                        .toolBarColor(ContextCompat.getColor(APP.context, R.color.dark60))
                        .statusBarColor(ContextCompat.getColor(APP.context, R.color.dark60))
                        .mediaItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED)
                        .bucketItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED)
                        .buttonStyle(Widget.ButtonStyle.newDarkBuilder(this).setButtonSelector(Color.WHITE, Color.GRAY).build())
                        .build())
                .onResult((result) -> updateSelectedImages(result))
                .start();
    }

    /**
     * 添加新图片
     */
    private void pickNewImages() {
        // Placeholders are stripped first so that only real paths become pre-checked AlbumFiles.
        while (selectImageList.contains("")) {
            selectImageList.remove("");
        }
        // 智能选择器
        ArrayList<AlbumFile> albumList = new ArrayList<>();
        // Photos picked earlier are passed back as checked entries, so they stay selected and
        // count toward the limit of five.
        for (String imagePath : selectImageList) {
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(imagePath);
            albumFile.setChecked(true);
            albumList.add(albumFile);
        }
        // Opens the multi-select picker with camera, three columns and the five-photo limit;
        // entries for which isGifFile returns true are filtered out and not shown.
        Album.image(this)
                .multipleChoice()
                .camera(true)
                .selectCount(maxImageCount)
                .columnCount(3)
                .checkedList(albumList)
                .filterMimeType((path) -> isGifFile(path))
                .afterFilterVisibility(false)
                .widget(Widget.newDarkBuilder(this)
                        .title("选择图片")
                        .toolBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed))
                        .statusBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed))
                        .mediaItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED)
                        .bucketItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED)
                        .buttonStyle(Widget.ButtonStyle.newDarkBuilder(this).setButtonSelector(Color.WHITE, Color.GRAY).build())
                        .build())
                .onResult((result) -> onAlbumResult(result))
                .start();
    }

    // 判断gif文件
    private static boolean isGifFile(String name) {
        // True for any string that contains "gif" anywhere, in lower case only; null gives false.
        if (name != null && name.contains("gif")) {
            return true;
        }
        return false;
    }

    /**
     * Turns the picker's AlbumFile results into plain paths and passes them to
     * updateSelectedImages.
     */
    private void onAlbumResult(ArrayList<AlbumFile> result) {
        ArrayList<String> imageList = new ArrayList<>();
        for (AlbumFile file : result) {
            imageList.add(file.getPath());
        }
        updateSelectedImages(imageList);
    }

    /**
     * 显示已选图片
     */
    private void updateSelectedImages(ArrayList<String> selectList) {
        // 过滤不支持的照片
        int unsupportedCount = 0;
        // Paths that ImageFormatChecker rejects are dropped and counted, so one hint covers all
        // rejected images.
        ArrayList<String> selectedImages = new ArrayList<>();
        for (String imagePath : selectList) {
            if (ImageFormatChecker.isSupportedFormat(imagePath)) {
                selectedImages.add(imagePath);
            } else {
                unsupportedCount++;
            }
        }
        if (unsupportedCount > 0) {
            showHint("已去除不支持格式的图片！");
        }
        // The new selection replaces the old one and any earlier photo upload is dropped, since
        // the server result no longer matches the list.
        selectImageList = selectedImages;
        imagesUploaded = false;
        uploadedImages = null;
        // The add slot is appended only while room is left: three photos give [a, b, c, ""], while
        // five photos leave no add slot.
        if (selectImageList.size() < maxImageCount) {
            selectImageList.add("");
        }
        // imageList is rebuilt in the same order as selectImageList, so grid positions and list
        // indexes match.
        imageList.clear();
        for (String imagePath : selectImageList) {
            imageList.add(new UploadImageBean(imagePath));
        }
        photoAdapter.setImages(imageList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data changes nothing; only the attachment request code is handled.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_ATTACHMENT:
                    ArrayList<FileInfo> selectFiles = data.getParcelableArrayListExtra(MainFragmentActivity.Companion.getResultKey());
                    // An empty or missing selection leaves the current attachments as they are;
                    // otherwise the list is replaced and the cached attachment upload is cleared.
                    if (selectFiles != null && !selectFiles.isEmpty()) {
                        accessoryList.clear();
                        accessoryUploaded = false;
                        uploadedAccessory = null;
                        // 去除不支持的文件
                        int unsupportedCount = 0;
                        // Whitelist of accepted extensions; upper-case ZIP and RAR are listed as
                        // well as the lower-case forms.
                        String[] supportFiles = new String[]{"doc", "docx", "dot",
                                "xls", "xlsx", "pdf", "ppt", "pptx", "txt",
                                "zip", "ZIP", "rar", "RAR"};
                        for (FileInfo info : selectFiles) {
                            // Files whose path does not match a listed extension are dropped and
                            // counted for a single hint.
                            if (FileInfoFactory.hasExtension(info.getFilePath(), supportFiles)) {
                                accessoryList.add(info);
                            } else {
                                unsupportedCount++;
                            }
                        }
                        if (unsupportedCount > 0) {
                            showHint("已去除不支持格式的附件！");
                        }
                    }
                    // The adapter is refreshed even when the selection was empty and the list did
                    // not change.
                    accessoryAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * 检查照片
     */
    private void checkImageFiles() {
        // 检查照片
        ArrayList<File> imageFiles = new ArrayList<>();
        // Holds indexes into selectImageList of photos whose file is missing or is not a regular
        // file.
        ArrayList<Integer> invalidFiles = new ArrayList<>();
        for (int i = 0; i < selectImageList.size(); i++) {
            String imagePath = selectImageList.get(i);
            // Placeholders are skipped, so the add slot is never reported as missing.
            if (!TextUtils.isEmpty(imagePath)) {
                File imageFile = new File(imagePath);
                if (imageFile.exists() && imageFile.isFile()) {
                    imageFiles.add(imageFile);
                } else {
                    invalidFiles.add(i);
                }
            }
        }
        // 如果有图片已被删除，就提示用户刷新或重试。
        if (invalidFiles.isEmpty()) {
            // Only with every photo present does the chain go on: no photos skips straight to the
            // attachments, otherwise compression starts.
            if (imageFiles.isEmpty()) {
                // 没有照片直接提交
                checkAccessoryFiles();
            } else {
                compressImages(imageFiles);
            }
        } else {
            // 保存无效照片的页码
            String pages = "";
            // Indexes are turned into 1-based photo numbers joined by "、"; for example missing
            // indexes 0 and 2 give "1、3".
            for (int index = 0; index < invalidFiles.size(); index++) {
                Integer pageIndex = invalidFiles.get(index);
                // The separator goes after every entry except the last.
                if (index == invalidFiles.size() - 1) {
                    pages += (pageIndex + 1);
                } else {
                    pages += (pageIndex + 1) + "、";
                }
            }
            // 提示重试或者刷新列表
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.hint_title))
                    .setMessage("第" + pages + "张照片不存在或已损坏，是否刷新图片列表？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 移除无效照片
                            for (int i = 0; i < selectImageList.size(); i++) {
                                String imagePath = selectImageList.get(i);
                                if (!TextUtils.isEmpty(imagePath)) {
                                    File imageFile = new File(imagePath);
                                    if (!imageFile.exists() || !imageFile.isFile()) {
                                        // Decrementing i after remove makes the loop look again at
                                        // the element that moved into this index; with [x, y] both
                                        // missing, x goes, y shifts to 0 and is still checked.
                                        selectImageList.remove(i);
                                        // 移除后往0偏移
                                        --i;
                                    }
                                }
                            }
                            // Any leftover placeholders are removed and one is added back below,
                            // so exactly one add slot remains while there is room.
                            while (selectImageList.contains("")) {
                                selectImageList.remove("");
                            }
                            if (selectImageList.size() < maxImageCount) {
                                selectImageList.add("");
                            }
                            imageList.clear();
                            for (String imagePath : selectImageList) {
                                imageList.add(new UploadImageBean(imagePath));
                            }
                            photoAdapter.setImages(imageList);
                            // The refreshed list has not been uploaded; the user has to tap submit
                            // again, since this dialog does not go on with the chain.
                            imagesUploaded = false;
                            uploadedImages = null;
                            showHint("刷新照片列表成功！");
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        }
    }

    private void checkAccessoryFiles() {
        // With no attachments the form goes straight to submitTransfer, and uploadedAccessory
        // keeps whatever value it has.
        if (accessoryList.isEmpty()) {
            submitTransfer();
        } else {
            ArrayList<File> accessoryFiles = new ArrayList<>();
            ArrayList<File> invalidFiles = new ArrayList<>();
            // Attachments with an empty path are skipped, neither uploaded nor reported.
            for (FileInfo accessory : accessoryList) {
                String accessoryPath = accessory.getFilePath();
                if (!TextUtils.isEmpty(accessoryPath)) {
                    File imageFile = new File(accessoryPath);
                    if (imageFile.exists() && imageFile.isFile()) {
                        accessoryFiles.add(imageFile);
                    } else {
                        invalidFiles.add(imageFile);
                    }
                }
            }
            // Only when every listed file exists does the upload start; one missing file stops the
            // whole submission.
            if (invalidFiles.isEmpty()) {
                // 有效文件列表
                uploadAccessories(accessoryFiles);
            } else {
                // The chain stops here, so the flag is cleared to allow edits and a new submit.
                uploading = false;
                StringBuilder pages2 = new StringBuilder();
                for (File page : invalidFiles) {
                    pages2.append(page.getName());
                }
                // 保存无效附件的文件名
                String pages = "";
                // Missing file names are joined with "、", as the photo numbers are, with no
                // separator after the last.
                for (int index = 0; index < invalidFiles.size(); index++) {
                    File invalidFile = invalidFiles.get(index);
                    if (index == invalidFiles.size() - 1) {
                        pages += invalidFile.getName();
                    } else {
                        pages += invalidFile.getName() + "、";
                    }
                }
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.hint_title))
                        .setMessage("附件：" + pages + "不存在或已损坏，是否刷新附件列表？")
                        .setPositiveButton(getString(R.string.button_positive), (dialog, which) -> {
                            // 移除无效的附件
                            for (int i = 0; i < accessoryList.size(); i++) {
                                // Each attachment is compared against every missing file, and
                                // after a removal i is stepped back so the element that moved up
                                // is still checked.
                                FileInfo accessory = accessoryList.get(i);
                                for (int j = 0; j < invalidFiles.size(); j++) {
                                    File invalidFile = invalidFiles.get(j);
                                    // A FileInfo is matched when its stored path equals the File's
                                    // absolute path.
                                    if (invalidFile.getAbsolutePath().equals(accessory.getFilePath())) {
                                        accessoryList.remove(i);
                                        --i;
                                    }
                                }
                            }
                            accessoryList.removeAll(invalidFiles);
                            // The list changed, so the cached attachment upload is dropped and the
                            // next submit uploads again.
                            accessoryUploaded = false;
                            uploadedAccessory = null;
                            accessoryAdapter.notifyDataSetChanged();
                            recyclerviewAccessory.requestLayout();
                            showHint("刷新附件列表成功！");
                        })
                        .setNegativeButton(getString(R.string.button_cancel), null)
                        .show();
            }
        }
    }

    /**
     * 压缩照片
     */
    private void compressImages(ArrayList<File> imageFiles) {
        // 压缩图片
        ArrayList<String> compressFiles = new ArrayList<>();
        // Luban takes path strings, so the checked File objects are turned back into absolute
        // paths.
        for (File imageFile : imageFiles) {
            compressFiles.add(imageFile.getAbsolutePath());
        }
        // A modal, non-cancelable dialog covers the compression, which runs off the main thread.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在压缩照片...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The call in compressWithLuban is synchronous, so it runs on a new thread to keep the UI
        // responsive.
        new Thread(() -> compressWithLuban(compressFiles, progressDialog)).start();
    }

    /**
     * 使用luban压缩照片
     */
    private void compressWithLuban(final ArrayList<String> imageFiles, final ProgressDialog progressDialog) {
        try {
            // get() compresses synchronously and returns the output files; ignoreBy(100) tells
            // Luban to leave images under 100 KB uncompressed.
            List<File> files = Luban.with(this).load(imageFiles).ignoreBy(100).get();
            // Work after compression touches views, so it is posted to the UI thread.
            runOnUiThread(() -> onCompressed(progressDialog, files));
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the chain stops before uploading is set, so the user can submit again.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            runOnUiThread(() -> showHint("压缩照片时出错"));
        }
    }

    /**
     * 完成压缩逻辑
     */
    private void onCompressed(ProgressDialog progressDialog, List<File> files) {
        // Runs on the UI thread, closes the compression dialog and passes the compressed files on
        // to the upload.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        uploadImages(files);
    }

    private void uploadImages(List<File> imageFiles) {
        // From here until the request answers, the photo grid and attachment list refuse edits and
        // submit is blocked.
        uploading = true;
        // 开始上传
        for (UploadImageBean bean : imageList) {
            // Beans with a URL have their progress set back to 0 before the new upload reports
            // fresh values.
            if (!TextUtils.isEmpty(bean.url)) {
                bean.progress = 0;
            }
        }
        photoAdapter.setImages(imageList);
        // A photo upload already done, with a non-empty result, is reused, so a retry after an
        // attachment failure goes on to the attachments without uploading the photos again.
        if (!TextUtils.isEmpty(uploadedImages) && imagesUploaded) {
            // 已上传过照片
            AppLog.verbose("照片已上传：" + uploadedImages);
            checkAccessoryFiles();
        } else {
            StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            // Connect and read timeouts are 300000 ms each, five minutes, for the larger multipart
            // uploads.
            request.setConnectTimeout(300000);
            request.setReadTimeout(300000);
            request.setCancelSign(TAG);
            UploadProgressListener uploadProgressListener = new UploadProgressListener() {
                @Override
                public void onProgress(int who, int progress) {
                    // The listener id is the file's index i, used here as an index into imageList;
                    // this works because the checked files follow the order of selectImageList
                    // with the add slot last.
                    imageList.get(who).progress = progress;
                    photoAdapter.notifyItemChanged(who);
                }
            };
            for (int i = 0; i < imageFiles.size(); i++) {
                File imageFile = imageFiles.get(i);
                AppLog.info(imageFile.getAbsolutePath());
                // Parts are named image0, image1 and so on, in list order.
                String name = "image" + i;
                FileBinary fileBinary = new FileBinary(imageFile);
                fileBinary.setUploadListener(i, uploadProgressListener);
                request.add(name, fileBinary);
            }
            // 33 is the request id; this upload goes to CallServer without the loading-message
            // form used elsewhere.
            CallServer.INSTANCE.add(33, request, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, @NonNull HttpResponse<String> response) {
                    // The flag is set even when no body came back, but the skip check above also
                    // needs a non-empty string, so a null result still forces a new upload.
                    imagesUploaded = true;
                    uploadedImages = response.getResult();
                    // Double quotes are removed from the reply; for example "\"abc\"" becomes abc,
                    // which is sent as "images".
                    if (uploadedImages != null) {
                        uploadedImages = uploadedImages.replace("\"", "");
                        AppLog.verbose("照片上传完成：" + uploadedImages);
                        checkAccessoryFiles();
                    } else {
                        showHint("照片上传失败，请重试");
                        // On a null body or a failure the chain stops and the flag is cleared so
                        // the user can try again.
                        uploading = false;
                    }
                }

                @Override
                public void onFailed(int what) {
                    showHint("照片上传失败，请重试");
                    // Clearing the flag lets the user change the photos or submit again after the
                    // hint.
                    uploading = false;
                }
            });
        }
    }

    /**
     * 上传附件
     */
    private void uploadAccessories(ArrayList<File> accessoryFiles) {
        // Attachment stage of the chain; it blocks edits in the same way as the photo stage.
        uploading = true;
        // 开始上传
        if (!TextUtils.isEmpty(uploadedAccessory) && accessoryUploaded) {
            // 已上传过附件
            AppLog.verbose("附件也已上传：" + uploadedAccessory);
            // 上传数据
            submitTransfer();
        } else {
            // Attachments go to the same upload URL as photos, with the same five-minute timeouts
            // and cancel sign.
            StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            request.setConnectTimeout(300000);
            request.setReadTimeout(300000);
            request.setCancelSign(TAG);
            UploadProgressListener uploadProgressListener = new UploadProgressListener() {
                @Override
                public void onProgress(int who, int progress) {
                    // The listener id is the index into accessoryFiles, used here as an index into
                    // accessoryList; the two match because the upload only starts when no path was
                    // missing.
                    accessoryList.get(who).setProgress(progress);
                    accessoryAdapter.notifyItemChanged(who);
                }
            };
            for (int i = 0; i < accessoryFiles.size(); i++) {
                File imageFile = accessoryFiles.get(i);
                AppLog.info(imageFile.getAbsolutePath());
                String name = "accessory" + i;
                FileBinary fileBinary = new FileBinary(imageFile);
                fileBinary.setUploadListener(i, uploadProgressListener);
                request.add(name, fileBinary);
            }
            // Parts are named accessory0, accessory1 and so on; on success the quote-stripped
            // reply becomes the "accessory" field.
            CallServer.INSTANCE.add(33, request, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, @NonNull HttpResponse<String> response) {
                    // As with photos, a null body leaves the flag set but an empty result, so the
                    // next attempt uploads again.
                    accessoryUploaded = true;
                    uploadedAccessory = response.getResult();
                    if (uploadedAccessory != null) {
                        uploadedAccessory = uploadedAccessory.replace("\"", "");
                        AppLog.verbose("附件上传完成：" + uploadedAccessory);
                        // 上传数据
                        submitTransfer();
                    } else {
                        showHint("附件上传失败，请重试");
                        // Failure ends the chain and clears the flag; the photo upload cache
                        // stays, so a retry skips the photos.
                        uploading = false;
                    }
                }

                @Override
                public void onFailed(int what) {
                    showHint("附件上传失败，请重试");
                    uploading = false;
                }
            });
        }
    }

    /**
     * 上传数据
     */
    private void submitTransfer() {
        // Final step: the untrimmed field text and the cached upload results go out in one POST.
        String recordNum = etRecordNum.getText().toString();
        String diagnosis = etDiagnosis.getText().toString();
        String mainFindings = etMainFindings.getText().toString();
        String rehabilitation = etRehabilitation.getText().toString();
        AppLog.verbose("referralId："+residentId + "\n" +
                "backReferralId："+backReferralId + "\n" +
                "residentId："+referralId + "\n" +
                "unitId："+unitId + "\n" +
                "recordNum："+recordNum + "\n" +
                "diagnosis："+diagnosis + "\n" +
                "mainFindings："+mainFindings + "\n" +
                "rehabilitation："+rehabilitation + "\n" +
                "images："+uploadedImages + "\n" +
                "accessory："+uploadedAccessory + "\n" +
                "transferTime："+transferDate
        );
        JsonRequest<UserBean> request = new JsonRequest<>(ApiConfig.TRANSFER_BACK_COMMIT_URL, RequestMethod.POST, UserBean.class);
        // viewType 1 sends type 0; every other value, including the 0 read from a launch without
        // that extra, sends type 1.
        if (viewType == 1) {
            request.add("type", 0);
        } else {
            request.add("type", 1);
        }
        request.setCancelSign(TAG);
        // uploadedImages and uploadedAccessory are added even when no file was uploaded, in which
        // case they hold null or an earlier value.
        request.add("referralId", referralId)
                .add("backReferralId", backReferralId)
                .add("residentId", residentId)
                .add("unitId", unitId)
                .add("recordNum", recordNum)
                .add("diagnosis", diagnosis)
                .add("mainFindings", mainFindings)
                .add("rehabilitation", rehabilitation)
                .add("images", uploadedImages)
                .add("accessory", uploadedAccessory)
                .add("transferTime", transferDate);
        // The loading dialog cannot be dismissed by the user while the submit runs; 71 is the
        // request id.
        boolean canCancel = false;
        CallServer.INSTANCE.add(this, "正在提交...", canCancel, 71, request, new HttpCallback<UserBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<UserBean> response) {
                UserBean result = response.getResult();
                if (result != null && result.status == 0) {
                    // 返回结果集成功
                    EventBus.getDefault().post(TAG);
                    // A status of 0 means success: TAG is posted on the default EventBus for
                    // subscribers, and the toast uses the application context because the activity
                    // is finishing.
                    ToastUtils.showMessage(APP.context, "提交回转成功");
                    AddBackTransferActivity.this.finish();
                } else {
                    // A generic message is replaced by the server message when one is present.
                    String message = "提交失败，请重试";
                    if (result != null && !TextUtils.isEmpty(result.message)) {
                        message = result.message;
                    }
                    showHint(message);
                }
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                // onFinish clears the flag after both success and failure of the submit request.
                uploading = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; the dialog cannot be closed by tapping outside, so the
        // user has to choose a button.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.hint_title)
                .setMessage("放弃提交回转？")
                .setPositiveButton(R.string.button_positive, (di, which) -> {
                    // Only a confirmed answer runs the normal back handling, which closes the
                    // screen.
                    super.onBackPressed();
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();

    }

    /**
     * Turns the first character of the label red, which is the "*" marker of a required field; the
     * text must not be empty, because a span ending at 1 needs at least one character.
     */
    private void highlightLabel(TextView textView) {
        String text = textView.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from taking the
        // red color.
        builder.setSpan(new ForegroundColorSpan(Color.RED),
                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request still pending with the TAG sign: the unit lookup, both uploads and
        // the submit.
        CallServer.INSTANCE.cancelBySign(TAG);
    }
}
