/*
 * Shows one patient referral from the beans and lists passed in by start, and lets the doctor act
 * on it: receive it with a code, cancel it, roll it out or send it back, or edit and resubmit it.
 * Which actions appear depends on the mode and state extras read in initData. Editing runs
 * enterEditMode, then exitEditMode(true), which compares each field with the beans, then a chain:
 * validateAndUpload, optional photo compression on a background thread, uploadPhotos,
 * uploadAccessories, uploadAccessoryFiles, and finally submitTransfer. The uploading flag is
 * shared across that chain; while it is set, taps on photos and attachments and the back key are
 * refused. EventBus is registered in initData and unregistered in onDestroy, and each successful
 * server action posts TransferFilterEvent before finishing.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixrerix.familydoctor.doc.bean.TransferInfoBean;
import com.ixrerix.familydoctor.doc.bean.TransferListBean;
import com.ixrerix.familydoctor.doc.bean.TransferUnitBean;
import com.ixrerix.familydoctor.doc.bean.UploadImageBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.filepick.activity.MainFragmentActivity;
import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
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
import unnamed.TransferFilterEvent;
import unnamed.AccessoryDownloader;
import unnamed.ImageFormatChecker;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.FileUtils;
import unnamed.KeyboardUtils;
import unnamed.AppLog;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import unnamed.LoadingDialog;
import unnamed.SimpleTextWatcher;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.DatePickDialog;
import unnamed.DatePickType;

/**
 * 转诊信息
 */
public class TransferInfoActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Intent extra keys written by start and read back in initData. The value stored under
     * EXTRA_TRANSFER_TYPE is the mode (1 or 2) that initData stores in transferMode, not one of
     * the TRANSFER_TYPE_* constants.
     */
    private static String EXTRA_TRANSFER_LIST_BEAN = "TRANSFER_LIST_BEAN";
    private static String EXTRA_TRANSFER_INFO = "TRANSFER_INFO";
    private static String EXTRA_IMAGES = "IMAGES";
    private static String EXTRA_ACCESSORYS = "ACCESSORYS";
    private static String EXTRA_TRANSFER_TYPE = "TRANSFER_TYPE";
    private static String EXTRA_TRANSFER_STATE = "TRANSFER_STATE";

    /**
     * Values given to transferType in initData: mode 2 maps to TRANSFER_TYPE_IN and mode 1 to
     * TRANSFER_TYPE_OUT.
     */
    public static final int TRANSFER_TYPE_IN = 10;
    public static final int TRANSFER_TYPE_OUT = 20;

    private static final int REQUEST_CODE_PHOTO = 100;
    /**
     * Request code passed to the file picker from onViewClicked and matched in onActivityResult to
     * receive the chosen attachment files.
     */
    private static final int REQUEST_CODE_ATTACHMENT = 101;

    /**
     * Remaining attachment byte budget rather than a fixed cap: initData and enterEditMode
     * subtract the existing attachments, each deletion or cancelled pick adds its size back, and
     * onActivityResult subtracts new picks. Example: 5,242,880 bytes minus two existing files of
     * 1,000,000 bytes each leaves 3,242,880 for the picker.
     */
    private int maxFileSize = 5 * 1024 * 1024; // 所有附件大小不可以超过 5 M
    /**
     * Cap on existing plus newly added photos; remainingPhotoCount is derived as this value minus
     * images.size(), so 3 kept photos allow 2 more.
     */
    private int maxImageCount = 5; // 照片数量最多5张
    /**
     * Cap on attachments counted as existing ones plus pending picks; with 2 existing and 1
     * picked, remainingAccessoryCount = 5 - 2 - 1 = 2.
     */
    private int maxAccessoriesLimit = 5;

    /**
     * Container of the action buttons; initData shows it and picks which buttons inside are
     * visible from the mode and state.
     */
    @BindView(R.id.include_button)
    FrameLayout buttonView;
    @BindView(R.id.scroll_view)
    NestedScrollView mNestedScrollView;
    @BindView(R.id.tv_transfer_oder_no)
    TextView tvTransferOderNo;
    @BindView(R.id.tv_transfer_stub_copy)
    TextView tvTransferStubCopy;
    @BindView(R.id.tv_item_orderNo)
    TextView tvItemOrderNo;
    @BindView(R.id.tv_transfer_name)
    TextView tvTransferName;
    @BindView(R.id.ll_cause)
    LinearLayout llCause;
    @BindView(R.id.ll_info)
    LinearLayout llInfo;
    @BindView(R.id.tv_transfer_state)
    TextView tvTransferState;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.tv_home_address)
    TextView tvHomeAddress;
    @BindView(R.id.tv_telephone)
    TextView tvTelephone;
    @BindView(R.id.tv_referral_time)
    TextView tvReferralTime;
    @BindView(R.id.tv_office_name)
    TextView tvOfficeName;
    @BindView(R.id.tv_transfer_type)
    TextView tvTransferType;
    @BindView(R.id.tv_app_unit)
    TextView tvAppUnit;
    @BindView(R.id.tv_rec_unit)
    TextView tvRecUnit;
    @BindView(R.id.tv_act_doctor)
    TextView tvActDoctor;
    @BindView(R.id.tv_cause)
    TextView tvCause;
    @BindView(R.id.tv_photo_hint)
    TextView tvPhotoHint;
    @BindView(R.id.tv_photo_original_hint)
    TextView tvPhotoOriginalHint;
    @BindView(R.id.tv_accessory_hint)
    TextView tvAccessoryHint;
    @BindView(R.id.tv_accessory_original_hint)
    TextView tvAccessoryOriginalHint;
    @BindView(R.id.tv_act_doctor_hint)
    TextView tvActDoctorHint;
    @BindView(R.id.tv_office_name_hint)
    TextView tvOfficeNameHint;
    @BindView(R.id.tv_initialImpression_hint)
    TextView tvInitialImpressionHint;
    @BindView(R.id.tv_mainHpi_hint)
    TextView tvMainHpiHint;
    @BindView(R.id.tv_pastHistory_hint)
    TextView tvPastHistoryHint;
    @BindView(R.id.tv_treatment_hint)
    TextView tvTreatmentHint;
    /**
     * Grid of the photos already saved on the referral, backed by images through photoAdapter.
     */
    @BindView(R.id.recyclerview_photo)
    RecyclerView recyclerviewPhoto;
    /**
     * Grid of photos picked in this edit session and waiting to be uploaded, backed by
     * selectedUploadImages through newPhotoAdapter; its trailing blank entry is the add cell.
     */
    @BindView(R.id.new_recyclerview_photo)
    RecyclerView newRecyclerviewPhoto;
    /**
     * List of attachments already saved on the referral, backed by the accessory list.
     */
    @BindView(R.id.recyclerview_accessory)
    RecyclerView recyclerviewAccessory;
    /**
     * List of attachment files picked in this session, backed by selectedFiles and showing
     * per-file upload progress.
     */
    @BindView(R.id.new_recyclerview_accessory)
    RecyclerView newRecyclerviewAccessory;
    /**
     * Opens the file picker; hidden whenever remainingAccessoryCount reaches zero.
     */
    @BindView(R.id.iv_add_accessory)
    ImageView ivAddAccessory;
    @BindView(R.id.et_initialImpression)
    EditText etInitialImpression;
    @BindView(R.id.et_mainHpi)
    EditText etMainHpi;
    @BindView(R.id.et_pastHistory)
    EditText etPastHistory;
    @BindView(R.id.et_treatment)
    EditText etTreatment;
    @BindView(R.id.bt_cancel)
    Button btCancel;
    @BindView(R.id.bt_commit)
    Button btCommit;
    @BindView(R.id.bt_update)
    Button btUpdate;
    @BindView(R.id.bt_roll_out)
    Button btRollOut;
    @BindView(R.id.bt_gyration)
    Button btGyration;
    @BindView(R.id.bt_receive)
    Button btReceive;
    /**
     * Divider views shown only while editing; enterEditMode shows both and exitEditMode hides
     * both.
     */
    @BindView(R.id.fl_line1)
    View line1;
    @BindView(R.id.fl_line2)
    View line2;

    /**
     * newPhotoAdapter receives selectedUploadImages via setImages, and photoAdapter receives
     * images.
     */
    private GridAdapter newPhotoAdapter;
    private GridAdapter photoAdapter;
    /**
     * newAccessoryAdapter is built over selectedFiles and accessoryAdapter over accessory, so
     * changes to those lists need only a notify call to show.
     */
    private CommonAdapter<FileInfo> newAccessoryAdapter;
    private CommonAdapter<TransferListBean.DataBean.AccessoryBean> accessoryAdapter;

    /** 待上传照片列表 */
    private ArrayList<String> selectImageList;
    /** 待上传照片列表 */
    private ArrayList<UploadImageBean> selectedUploadImages;
    /** 最终照片列表，显示时用 */
    private ArrayList<UploadImageBean> images;
    /** 原始照片 */
    private ArrayList<UploadImageBean> originalImages;
    /** 附件列表 */
    private ArrayList<TransferListBean.DataBean.AccessoryBean> accessory;
    /** 原始附件 */
    private ArrayList<TransferListBean.DataBean.AccessoryBean> originalAccessories;
    /**
     * Attachment files returned by the picker and not yet uploaded; each entry's progress is
     * updated during upload and its size is charged against maxFileSize.
     */
    private ArrayList<FileInfo> selectedFiles;

    /**
     * Recomputed after every add or delete; the photo picker uses remainingPhotoCount as its
     * selection limit, and the file picker uses remainingAccessoryCount.
     */
    private int remainingPhotoCount; // 照片剩余可添加个数
    private int remainingAccessoryCount; // 附件可添加个数

    /** 编辑模式 */
    private boolean editMode;
    /**
     * Snapshot flags set in exitEditMode(true); submitTransfer reads the field flags to decide
     * which parameters to send.
     */
    private boolean imagesUnchanged;
    private boolean accessoryUnchanged;
    /**
     * Set when an upload succeeds; together with the stored IDs they let a retried commit skip a
     * batch that already reached the server.
     */
    private boolean imagesUploaded;
    private boolean selectedImagesEmpty;
    private boolean accessoryUploaded;
    private boolean selectedFilesEmpty;
    /**
     * Set for the whole commit chain from validateAndUpload on, and cleared on each failure path
     * and in submitTransfer; photo taps, attachment taps, commit and back all check it.
     */
    private boolean photoUploading; // 图片是否正在上传
    private boolean uploading; // 图片和附件是否正在上传

    /** 是否强制更新转诊信息 */
    private boolean forceUpdate;
    /**
     * Referral state from the extras; 15 turns on forceUpdate, and initData also uses it to choose
     * which buttons to show.
     */
    private int transferState;

    /**
     * Server responses from the upload requests with double quotes removed; submitTransfer appends
     * them after the IDs of the kept photos or attachments.
     */
    private String uploadedImageIds; // 已上传图片id
    private String uploadedAccessoryIds; // 已上传附件id

    /**
     * transferType is only assigned from transferMode (1 or 2) in initData; it stays 0 for any
     * other mode.
     */
    private int transferType;
    /**
     * Beans from the extras; transferBean holds the list fields and transferInfoBean holds the
     * detail text, and both are the baseline that edits are compared with and restored from.
     */
    private TransferListBean.DataBean transferBean;
    private TransferInfoBean.DataBean transferInfoBean;
    private int transferMode;
    /** 接收单位列表 */
    private List<TransferUnitBean.DataBean> unitList;

    /**
     * Working values edited through the date picker and unit picker, compared with transferBean in
     * exitEditMode(true); the matching flags decide whether submitTransfer sends them.
     */
    private String referralTime;
    private boolean referralTimeUnchanged;
    private String recUnitId;
    private boolean recUnitUnchanged;

    /**
     * Trimmed text of the four detail fields, taken at commit time and used by validateAndUpload
     * and submitTransfer.
     */
    private String initialImpressionText;
    private boolean initialImpressionUnchanged;
    private String mainHpiText;
    private boolean mainHpiUnchanged;
    private String pastHistoryText;
    private boolean pastHistoryUnchanged;
    private String treatmentText;
    private boolean treatmentUnchanged;

    /**
     * Created lazily from AccessoryDownloader.DEFAULT in openAccessories and released in
     * onDestroy.
     */
    private AccessoryDownloader accessoryDownloader;


    /**
     * Packs everything this screen needs into extras; type is the mode that initData interprets as
     * 1 (outgoing) or 2 (incoming), and transferState picks the available actions. The image and
     * attachment lists must be parcelable because initData reads them with getParcelableArrayList.
     */
    public static void start(Context context, TransferListBean.DataBean bean, TransferInfoBean.DataBean infoBean,
            ArrayList<TransferListBean.DataBean.ImagesBean> images, ArrayList<TransferListBean.DataBean.AccessoryBean> accessorys,
            int type, int transferState) {
        Intent starter = new Intent(context, TransferInfoActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, an instance already in the task has the
        // activities above it cleared and is reused rather than stacked again.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra(EXTRA_TRANSFER_LIST_BEAN, bean);
        starter.putExtra(EXTRA_TRANSFER_INFO, infoBean);
        starter.putExtra(EXTRA_IMAGES, images);
        starter.putExtra(EXTRA_ACCESSORYS, accessorys);
        starter.putExtra(EXTRA_TRANSFER_TYPE, type);
        starter.putExtra(EXTRA_TRANSFER_STATE, transferState);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_transfer_info;
    }

    /**
     * Sets up the toolbar for this screen; back navigation goes through onBackPressed so the
     * edit-mode confirmation also covers the toolbar arrow, and menu clicks go to onMenuItemClick.
     */
    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setNavigationOnClickListener(v -> TransferInfoActivity.this.onBackPressed());
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        // The lists must exist before the adapters below are built, because the two CommonAdapters
        // keep references to accessory and selectedFiles, and later code changes those lists in
        // place.
        images = new ArrayList<>();
        originalImages = new ArrayList<>();
        selectedUploadImages = new ArrayList<>();
        accessory = new ArrayList<>();
        originalAccessories = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        selectImageList = new ArrayList<>();
        unitList = new ArrayList<>();

        // Both photo grids use the same three-column grid setup, and both attachment lists use the
        // same vertical list setup.
        setupPhotoGrid(recyclerviewPhoto);
        setupPhotoGrid(newRecyclerviewPhoto);

        setupLinearList(recyclerviewAccessory);
        setupLinearList(newRecyclerviewAccessory);

        // Reads the screen width in pixels to size the photo cells.
        Drawable decorationDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.decoration_white, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 每列宽度：屏幕宽度减去4个间隔的宽度后三等分
        int size = (dm.widthPixels - (decorationDrawable.getIntrinsicWidth() * 4)) / 3;
        // Both grids share the cell size but route taps differently: the new-photo grid picks or
        // previews pending photos, and the saved grid deletes or views existing ones.
        newPhotoAdapter = new GridAdapter(this, this::onNewPhotoClick, size);
        photoAdapter = new GridAdapter(this, this::onPhotoClick, size);
        recyclerviewPhoto.setAdapter(photoAdapter);
        newRecyclerviewPhoto.setAdapter(newPhotoAdapter);

        // Rows show the saved attachment's name and formatted size; no progress bar, because these
        // files are already on the server.
        accessoryAdapter = new CommonAdapter<TransferListBean.DataBean.AccessoryBean>(this, R.layout.item_accessory_content, accessory) {
            @Override
            public void convert(ViewHolder holder, TransferListBean.DataBean.AccessoryBean accessoryBean, int position) {
                convertAccessory(holder, accessoryBean, position);
            }

            protected void convertAccessory(ViewHolder holder, TransferListBean.DataBean.AccessoryBean accessoryBean, int position) {
                holder.setText(R.id.tv_content, accessoryBean.fileName);
                holder.setText(R.id.tv_size, FileInfoFactory.formatFileSize(accessoryBean.fileSize));
            }
        };

        // Rows show the picked file's name, size, time and upload progress; uploadAccessoryFiles
        // updates the progress field and notifies the row, so the bar moves during upload.
        newAccessoryAdapter = new CommonAdapter<FileInfo>(this, R.layout.item_select_accessory_content, selectedFiles) {
            @Override
            public void convert(ViewHolder holder, FileInfo fileBean, int position) {
                convertFile(holder, fileBean, position);
            }

            protected void convertFile(ViewHolder holder, FileInfo fileBean, int position) {
                holder.setText(R.id.tv_content, fileBean.getFileName());
                holder.setText(R.id.tv_size, FileInfoFactory.formatFileSize(fileBean.getFileSize()));
                holder.setText(R.id.tv_time, fileBean.getTime());
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressbar);
                progressBar.setProgress(fileBean.getProgress());
            }
        };
        recyclerviewAccessory.setAdapter(accessoryAdapter);
        newRecyclerviewAccessory.setAdapter(newAccessoryAdapter);
    }

    /**
     * Tap on a cell of the pending-photo grid. Appending a blank first means an index exists when
     * the tapped cell is the trailing add cell; a blank at the tapped position opens the album
     * picker, and a real path opens the gallery preview at that index. pickPhotos and editPhoto
     * both strip every blank from selectImageList before using it.
     */
    private void onNewPhotoClick(View view, int position) {
        if (!uploading) {
            selectImageList.add("");
            if (TextUtils.isEmpty(selectImageList.get(position))) { // 编辑模式下选择照片
                pickPhotos();
            } else {
                editPhoto(position);
            }
        } else {
            showHint("正在上传照片，无法修改");
        }
    }

    /**
     * Tap on a saved photo: while editing it asks to delete it, showing a copy of the tapped
     * thumbnail in the dialog; otherwise it opens the full-screen viewer over all saved photo URLs
     * at the tapped index.
     */
    private void onPhotoClick(View view, int position) {
        if (!uploading) {
            if (editMode) { // 删除照片
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
                ImageView iv = new ImageView(this);
                iv.setImageDrawable(imageView.getDrawable());
                new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要删除这张照片吗？").setView(iv)
                        .setPositiveButton("确定", (dialog, which) -> {
                            // The deletion only changes the local list; the server learns about it
                            // when submitTransfer sends the remaining IDs.
                            images.remove(position);
                            photoAdapter.notifyItemRemoved(position);
                            recyclerviewPhoto.requestLayout();
                            // Example: deleting one of 5 photos gives remainingPhotoCount 1, so
                            // the hint and the pending grid become visible again.
                            remainingPhotoCount = maxImageCount - images.size();
                            if (remainingPhotoCount > 0) {
                                tvPhotoHint.setVisibility(View.VISIBLE);
                                newRecyclerviewPhoto.setVisibility(View.VISIBLE);
                            } else {
                                tvPhotoHint.setVisibility(View.GONE);
                                newRecyclerviewPhoto.setVisibility(View.GONE);
                            }
                            tvPhotoHint.setText("可再添加" + remainingPhotoCount + "张");
                            // Once every saved photo is deleted, the heading for the saved photos
                            // reads as deleted instead of disappearing.
                            if (images.isEmpty()) {
                                tvPhotoOriginalHint.setText("原照片：已删除");
                            }
                            // Counted before blanks are stripped, so a trailing blank in
                            // selectImageList is included; with 3 saved photos and [path, blank]
                            // the total is 5 and no new add cell is appended.
                            int totalCount = selectImageList.size() + images.size();
                            // 删除空路径
                            while (selectImageList.contains("")) {
                                selectImageList.remove("");
                            }
                            // 添加空路径占位
                            // 空路径表示是最后一张，可以添加
                            if (totalCount < maxImageCount) {
                                selectImageList.add("");
                            }
                            // The pending grid is rebuilt from the path list, each path wrapped in
                            // a fresh UploadImageBean, so any earlier progress values are dropped.
                            selectedUploadImages.clear();
                            for (String image : selectImageList) {
                                selectedUploadImages.add(new UploadImageBean(image));
                            }
                            newPhotoAdapter.setImages(selectedUploadImages);
                        }).setNegativeButton("取消", null).show();
            } else { // 查看照片
                // View mode: collects the URLs of the saved photos in display order so the viewer
                // can page through them starting from the tapped one.
                ArrayList<String> tempList = new ArrayList<>();
                for (UploadImageBean image : images) {
                    tempList.add(image.url);
                }
                PhotoViewActivity.start(this, tempList, position);
            }
        } else {
            showHint("正在上传照片，无法修改");
        }
    }

    /**
     * Wires taps on both attachment lists and the character counters of the four detail fields.
     */
    @Override
    public void setListener() {
        accessoryAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only entries with a non-empty URL react to taps; others are ignored silently.
                TransferListBean.DataBean.AccessoryBean bean = accessory.get(position);
                if (bean != null) {
                    String url = bean.url;
                    if (!TextUtils.isEmpty(url)) {
                        if (!uploading) {
                            // Viewing passes the whole attachment list and the order number to the
                            // downloader, not just the tapped entry.
                            if (!editMode) { // 查看附件
                                openAccessories();
                            } else { // 删除附件
                                new AlertDialog.Builder(TransferInfoActivity.this).setTitle(bean.fileName).setMessage("确定要删除这个附件吗？")
                                        .setPositiveButton("确定", (dialog, which) -> {
                                            // The size is returned to the byte budget before the
                                            // entry is removed, since it is read from the list by
                                            // position.
                                            maxFileSize += accessory.get(position).fileSize; // 加回来
                                            accessory.remove(position);
                                            accessoryAdapter.notifyItemRemoved(position);
                                            recyclerviewAccessory.requestLayout();
                                            // Example: with limit 5, 3 saved attachments left and
                                            // 1 pending pick, 1 more can be added and the add
                                            // button reappears.
                                            remainingAccessoryCount = maxAccessoriesLimit - accessory.size() - selectedFiles.size();
                                            if (remainingAccessoryCount > 0) {
                                                tvAccessoryHint.setVisibility(View.VISIBLE);
                                                ivAddAccessory.setVisibility(View.VISIBLE);
                                                String accessoryHint = "可再添加" + remainingAccessoryCount + "个，仅支持文档和压缩包";
                                                tvAccessoryHint.setText(accessoryHint);
                                            } else {
                                                // With no slots left the hint stays visible while
                                                // pending picks exist, but its text is not refreshed
                                                // here.
                                                if (selectedFiles.isEmpty()) {
                                                    tvAccessoryHint.setVisibility(View.GONE);
                                                }
                                                ivAddAccessory.setVisibility(View.GONE);
                                            }
                                            // Once every saved attachment is deleted, the heading
                                            // for saved attachments reads as deleted.
                                            if (accessory.isEmpty()) {
                                                tvAccessoryOriginalHint.setText("原附件：已删除");
                                            }
                                        }).setNegativeButton("取消", null).show();
                            }
                        } else {
                            showHint("正在上传，无法查看");
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return true;
            }
        });
        // Tap on a pending attachment asks to drop it from the upload, showing its name, size and
        // time; refused while an upload is running.
        newAccessoryAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (!uploading) {
                    FileInfo fileBean = selectedFiles.get(position);
                    new AlertDialog.Builder(TransferInfoActivity.this).setTitle("确定要取消此文件上传？").setMessage(
                            fileBean.getFileName() + "\n" + FileInfoFactory.formatFileSize(fileBean.getFileSize()) + "\n" + fileBean.getTime())
                            .setPositiveButton(R.string.button_positive, (dialog, which) -> {
                                // The file's size goes back into the byte budget before removal,
                                // so the next picker call may choose larger files.
                                maxFileSize += selectedFiles.get(position).getFileSize();
                                selectedFiles.remove(fileBean);
                                newAccessoryAdapter.notifyItemRemoved(position);
                                newRecyclerviewAccessory.requestLayout();
                                remainingAccessoryCount = maxAccessoriesLimit - accessory.size() - selectedFiles.size();
                                if (remainingAccessoryCount > 0) {
                                    tvAccessoryHint.setVisibility(View.VISIBLE);
                                    ivAddAccessory.setVisibility(View.VISIBLE);
                                    String accessoryHint = "可再添加" + remainingAccessoryCount + "个，仅支持文档和压缩包";
                                    tvAccessoryHint.setText(accessoryHint);
                                } else {
                                    if (selectedFiles.isEmpty()) {
                                        tvAccessoryHint.setVisibility(View.GONE);
                                    }
                                    ivAddAccessory.setVisibility(View.GONE);
                                }
                            }).setNegativeButton(R.string.button_cancel, null).show();
                } else {
                    showHint("正在上传，无法修改");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return true;
            }
        });

        // Each detail field shows how many of its 500 characters remain, for example 120 typed
        // characters give "380/500".
        bindCounter(etInitialImpression, tvInitialImpressionHint);
        bindCounter(etMainHpi, tvMainHpiHint);
        bindCounter(etPastHistory, tvPastHistoryHint);
        bindCounter(etTreatment, tvTreatmentHint);
    }

    /**
     * Reads the extras, fills the read-only view, loads the saved photos and attachments, and
     * chooses the visible buttons.
     */
    @Override
    public void initData() {
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated initData from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        transferBean = (TransferListBean.DataBean) getIntent().getExtras().getSerializable(EXTRA_TRANSFER_LIST_BEAN);
        transferInfoBean = (TransferInfoBean.DataBean) getIntent().getExtras().getSerializable(EXTRA_TRANSFER_INFO);
        transferMode = getIntent().getExtras().getInt(EXTRA_TRANSFER_TYPE);
        transferState = getIntent().getExtras().getInt(EXTRA_TRANSFER_STATE);

        // State 15 sets forceUpdate, which makes a commit with no changes still go to the server
        // and send every field.
        if (15 == transferState) {
            forceUpdate = true;
        }

        // The header and detail fields are filled only when both beans arrived; otherwise those
        // views keep their layout defaults.
        if (transferBean != null && transferInfoBean != null) {
            tvItemOrderNo.setText(getString(R.string.transfer_number) + transferBean.orderNo);
            tvTransferName.setText(transferBean.name);
            // Gender 1 shows male; any other value, including 0, shows female.
            tvSex.setText((transferBean.gender == 1) ? "男" : "女");
            tvAge.setText(transferBean.age + "");
            tvHomeAddress.setText(transferBean.nowAddress);
            tvTelephone.setText(transferBean.telephone);

            tvReferralTime.setText(transferBean.referralTime);
            tvTransferType.setText(transferBean.transferTypeName);
            tvAppUnit.setText(transferBean.appUnitName);
            tvRecUnit.setText(transferBean.recUnitName);
            tvTransferState.setText(transferBean.transferStateName);
            referralTime = transferBean.referralTime;
            recUnitId = transferBean.recUnitId;

            tvActDoctor.setText(transferInfoBean.actDoctorName);
            etInitialImpression.setText(transferInfoBean.initialImpression);
            etMainHpi.setText(transferInfoBean.mainHpi);
            etPastHistory.setText(transferInfoBean.pastHistory);
            etTreatment.setText(transferInfoBean.treatment);

            // 主治医生
            if (!TextUtils.isEmpty(transferInfoBean.actDoctorName)) {
                tvActDoctorHint.setVisibility(View.VISIBLE);
                tvActDoctor.setVisibility(View.VISIBLE);
                tvActDoctor.setText(transferInfoBean.actDoctorName);
            }
            // 科室名称
            if (!TextUtils.isEmpty(transferBean.officeName)) {
                tvOfficeNameHint.setVisibility(View.VISIBLE);
                tvOfficeName.setVisibility(View.VISIBLE);
                tvOfficeName.setText(transferBean.officeName);
            }

            // The stub copy and referral form links are shown only when both URLs exist; either
            // one missing hides both.
            if (TextUtils.isEmpty(transferInfoBean.transferOrderUrl) || TextUtils.isEmpty(transferInfoBean.stubCopyUrl)) {
                tvTransferStubCopy.setVisibility(View.GONE);
                tvTransferOderNo.setVisibility(View.GONE);
            }

            // Referral time and receiving unit are bound in onViewClicked but stay unclickable
            // until enterEditMode enables them.
            tvReferralTime.setClickable(false);
            tvRecUnit.setClickable(false);
            // Referrals flagged as hypertension show the cause list instead of the detail fields
            // and hide the whole button bar, so no action is offered.
            if (transferInfoBean.isHypertension) { // 高血压
                llCause.setVisibility(View.VISIBLE);
                buttonView.setVisibility(View.GONE);
                // Each cause becomes its own bullet line, for example ["a", "b"] is shown as "•
                // a", "• b" on two lines with a trailing newline.
                List<String> causes = transferInfoBean.cause;
                if (causes != null && !causes.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (String cause : causes) {
                        builder.append("• ");
                        builder.append(cause);
                        builder.append("\n");
                    }
                    tvCause.setText(builder);
                }
            } else {
                llInfo.setVisibility(View.VISIBLE);
            }
        }

        // Saved photos are wrapped as UploadImageBean with URL and ID; originalImages holds the
        // same objects so a discarded edit can restore them and a commit can compare counts.
        ArrayList<TransferListBean.DataBean.ImagesBean> tempImages = getIntent().getExtras().getParcelableArrayList(EXTRA_IMAGES);
        ArrayList<TransferListBean.DataBean.AccessoryBean> tempAccessorys = getIntent().getExtras().getParcelableArrayList(EXTRA_ACCESSORYS);
        if (tempImages != null) {
            tempImages = new ArrayList<>(tempImages);
            for (TransferListBean.DataBean.ImagesBean imagesBean : tempImages) {
                images.add(new UploadImageBean(imagesBean.url, imagesBean.id));
            }

            originalImages.addAll(images);
            photoAdapter.setImages(images);
        } else {
            // Without a photo list the photo grids and heading are hidden entirely.
            recyclerviewPhoto.setVisibility(View.GONE);
            newRecyclerviewPhoto.setVisibility(View.GONE);
            tvPhotoOriginalHint.setVisibility(View.GONE);
        }
        // Saved attachments are charged against the byte budget; if they already exceed it the
        // budget is clamped to 0, e.g. 6 MB of saved files gives -1,048,576 and then 0.
        if (tempAccessorys != null) {
            accessory.addAll(tempAccessorys);
            // 减去原始附件大小
            for (TransferListBean.DataBean.AccessoryBean bean : accessory) {
                maxFileSize -= bean.fileSize;
            }
            if (maxFileSize < 0) {
                maxFileSize = 0;
            }

            // originalAccessories keeps the as-loaded list so exitEditMode can restore deletions
            // and compare counts.
            originalAccessories.addAll(tempAccessorys);

            accessoryAdapter.notifyDataSetChanged();
        } else {
            recyclerviewAccessory.setVisibility(View.GONE);
            newRecyclerviewAccessory.setVisibility(View.GONE);
            tvAccessoryOriginalHint.setVisibility(View.GONE);
        }

        // Mode 1 offers receive in state 40, and roll-out plus send-back in state 50. Mode 2
        // offers update and cancel in states 15 and 20 for non-hypertension referrals. Any other
        // combination hides the bar, except an unknown mode, which leaves it untouched.
        if (buttonView != null) {
            switch (transferMode) {
                case 1: {
                    transferType = TRANSFER_TYPE_OUT;
                    switch (transferState) {
                        case 40:
                            buttonView.setVisibility(View.VISIBLE);
                            btReceive.setVisibility(View.VISIBLE);
                            break;
                        case 50:
                            buttonView.setVisibility(View.VISIBLE);
                            btRollOut.setVisibility(View.VISIBLE);
                            btGyration.setVisibility(View.VISIBLE);
                            break;
                        default:
                            buttonView.setVisibility(View.GONE);
                            break;
                    }
                    break;
                }
                case 2: {
                    transferType = TRANSFER_TYPE_IN;
                    switch (transferState) {
                        // States 15 and 20 share the edit and cancel buttons; 15 additionally
                        // forces the update, as set above.
                        case 15:
                        case 20:
                            if (!transferInfoBean.isHypertension) {
                                buttonView.setVisibility(View.VISIBLE);
                                btUpdate.setVisibility(View.VISIBLE);
                                btCancel.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            buttonView.setVisibility(View.GONE);
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Attaches a watcher that rewrites the hint with 500 minus the current length after every
     * change.
     */
    private void bindCounter(EditText editText, TextView hintView) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String hint = (500 - s.length()) + "/500";
                hintView.setText(hint);
            }
        });
    }

    /**
     * Three-column grid with 5 dp gaps; nested scrolling is off so the grid scrolls with the
     * surrounding NestedScrollView instead of by itself.
     */
    private void setupPhotoGrid(RecyclerView recyclerView) {
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSmoothScrollbarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dip2px(this, 5.0f), false));
    }

    /**
     * Vertical list setup used by both attachment lists; nested scrolling is off for the same
     * reason as the photo grids.
     */
    private void setupLinearList(RecyclerView recyclerView) {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setSmoothScrollbarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Dispatches every bound click. Update, commit and cancel drive the edit and cancel flows;
     * roll-out and send-back open the follow-up screens with the resident and referral IDs as
     * strings; receive asks for a code; time, unit and add-attachment are effective only while
     * editing; the two document links open in the web content screen.
     */
    @OnClick({ R.id.tv_referral_time, R.id.tv_rec_unit, R.id.tv_transfer_stub_copy, R.id.tv_transfer_oder_no,
            R.id.bt_roll_out,
            R.id.bt_commit,
            R.id.bt_update,
            R.id.bt_cancel,
            R.id.tv_office_name,
            R.id.iv_add_accessory,
            R.id.bt_receive,
            R.id.bt_gyration,
            R.id.tv_telephone })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_update:
                ToastUtils.debugMessage(APP.context, "修改");
                enterEditMode();
                break;
            case R.id.bt_commit: {
                ToastUtils.debugMessage(APP.context, "提交");
                exitEditMode(true);
                break;
            }
            case R.id.bt_cancel: {
                ToastUtils.debugMessage(APP.context, "取消转诊");
                new AlertDialog.Builder(this).setTitle(R.string.hint_title).setMessage("确定取消这条转诊？")
                        .setPositiveButton(R.string.button_positive, this::cancelTransfer)
                        .setNegativeButton(R.string.button_cancel, null).show();
                break;
            }
            case R.id.bt_roll_out:
                ToastUtils.debugMessage(APP.context, "转出");
                // This screen closes when a string event with the simple class name of either
                // follow-up screen arrives in onEventMainThread.
                AddTransferActivity.Companion.start(this, transferBean.name, transferBean.residentId + "", transferBean.referralId + "", true);
                break;
            case R.id.bt_gyration:
                ToastUtils.debugMessage(APP.context, "回转");
                AddBackTransferActivity.launch(this, transferBean.name, transferBean.residentId + "", transferBean.referralId + "",
                        transferBean.backReferralId + "", transferMode);
                break;
            case R.id.bt_receive:
                ToastUtils.debugMessage(APP.context, "接收");
                showReceiveCodeDialog();
                break;
            case R.id.tv_telephone: // 居民电话
                confirmCall();
                break;
            case R.id.tv_referral_time: // 转诊时间
                ToastUtils.debugMessage(APP.context, "选择时间");
                showReferralDatePicker();
                break;
            case R.id.tv_rec_unit: // 接收单位
                ToastUtils.debugMessage(APP.context, "接收单位");
                // The unit list is fetched only once; afterwards the picker gets a copy so its
                // search filter can clear and refill it without touching the cache.
                if (unitList == null || unitList.isEmpty()) {
                    fetchTransferUnits();
                } else {
                    showUnitPicker(new ArrayList<>(unitList));
                }
                break;
            case R.id.iv_add_accessory: // 添加附件
                ToastUtils.debugMessage(APP.context, "添加附件");
                // The picker receives the current pending files, the remaining byte budget and the
                // remaining slot count; its result arrives in onActivityResult.
                MainFragmentActivity.Companion.startForResult(this, REQUEST_CODE_ATTACHMENT, selectedFiles, maxFileSize, remainingAccessoryCount);
                break;
            case R.id.tv_transfer_stub_copy: // 存根联
                NewsContentActivity.start(this, transferInfoBean.stubCopyUrl, "存根联");
                break;
            case R.id.tv_office_name:
                ToastUtils.debugMessage(APP.context, "科室");
                break;
            case R.id.tv_transfer_oder_no:// 转诊单
                NewsContentActivity.start(this, transferInfoBean.transferOrderUrl, "转诊单");
                break;
            default:
                break;
        }
    }

    /**
     * Dialog callback for the cancel button; a null code makes submitReferralAction send the
     * cancel request.
     */
    private void cancelTransfer(DialogInterface dialog, int which) {
        submitReferralAction(null);
    }

    /**
     * Asks before dialling, and refuses when there is no bean or the telephone is empty.
     */
    private void confirmCall() {
        if (transferBean == null || TextUtils.isEmpty(transferBean.telephone)) {
            showHint("该居民电话号码错误");
            return;
        }
        new AlertDialog.Builder(this).setTitle(transferBean.telephone).setMessage("拨打该居民电话？")
                .setPositiveButton(R.string.button_positive, this::dialPhone)
                .setNegativeButton(R.string.button_cancel, null).show();
    }

    /**
     * ACTION_DIAL only opens the dialler with the number filled in; the user still has to place
     * the call.
     */
    private void dialPhone(DialogInterface dialog, int which) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + transferBean.telephone)));
    }

    /**
     * Prompts for the receive code in a plain EditText; an empty code is refused in
     * onReceiveCodeEntered without a request.
     */
    private void showReceiveCodeDialog() {
        EditText editText = new EditText(this);
        new AlertDialog.Builder(this).setTitle("请输入接收码：").setView(editText)
                .setPositiveButton(R.string.button_positive, (dialog, which) -> onReceiveCodeEntered(editText, dialog, which))
                .setNegativeButton(R.string.button_cancel, null).show();
    }

    private void onReceiveCodeEntered(EditText editText, DialogInterface d, int i) {
        String receiveCode = editText.getText().toString();
        if (TextUtils.isEmpty(receiveCode)) {
            showHint("接收码不能为空");
        } else {
            receiveTransfer(receiveCode);
        }
    }

    private void receiveTransfer(String code) {
        submitReferralAction(code);
    }

    /**
     * Shared request for cancel and receive. An empty or null code selects the cancel URL with
     * just the referral ID; any other code selects the receive URL with order number, referral ID
     * and code. On status 0 it toasts, posts TransferFilterEvent(true) so the referral list
     * reloads, and finishes; other statuses show the server message or a retry hint.
     */
    private void submitReferralAction(String code) {
        JsonRequest<UserBean> request;
        String hintStr;
        int what;
        final String resultHint;
        if (TextUtils.isEmpty(code)) { // 取消
            request = new JsonRequest<>(ApiConfig.TRANSFER_OUT_CANCEL_URL, RequestMethod.POST, UserBean.class);
            request.setCancelSign(TAG).add("referralId", transferBean.referralId);
            resultHint = "取消成功！";
            hintStr = "正在取消...";
            // The two requests use distinct request ids, 0x42 for cancel and 0x44 for receive, and
            // both carry TAG as their cancel sign.
            what = 0x42;
        } else {
            request = new JsonRequest<>(ApiConfig.TRANSFER_RECEIVE_URL, RequestMethod.POST, UserBean.class);
            request.setCancelSign(TAG).add("orderNo", transferBean.orderNo).add("referralId", transferBean.referralId).add("receiveCode",
                    code);
            resultHint = "接收成功！";
            hintStr = "正在接收...";
            what = 0x44;
        }
        CallServer.INSTANCE.add(this, hintStr, false, what, request, new HttpCallback<UserBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<UserBean> response) {
                UserBean bean = response.getResult();
                if (bean != null) {
                    if (bean.status == 0) {
                        ToastUtils.showMessage(APP.context, resultHint);
                        // 更新转诊列表
                        EventBus.getDefault().post(new TransferFilterEvent(true));
                        finish();
                    } else {
                        StringBuilder builder = new StringBuilder();
                        String message = bean.message;
                        if (!TextUtils.isEmpty(message)) {
                            String errorTip1 = "请求失败：";
                            builder.append(errorTip1);
                            builder.append(message);
                        } else {
                            String errorTip3 = "请求失败，请重试";
                            builder.append(errorTip3);
                        }
                        showHint(builder.toString());
                    }
                } else {
                    showHint(R.string.data_error_try_again);
                }
            }
        });
    }

    /**
     * Switches the screen into editing: the fields become editable, time, unit and office show a
     * forward arrow, the pending photo and attachment areas appear, the update and cancel buttons
     * give way to commit, and the view scrolls to the top.
     */
    private void enterEditMode() {
        editMode = true;
        tvPhotoOriginalHint.setVisibility(View.VISIBLE);
        tvAccessoryOriginalHint.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        btCommit.setVisibility(View.VISIBLE);
        btCancel.setVisibility(View.GONE);
        btUpdate.setVisibility(View.GONE);
        tvTransferStubCopy.setVisibility(View.GONE);
        tvTransferOderNo.setVisibility(View.GONE);

        setEditable(etInitialImpression, true);
        setEditable(etMainHpi, true);
        setEditable(etPastHistory, true);
        setEditable(etTreatment, true);
        // The arrows only mark the rows as editable; office name has no edit action in
        // onViewClicked.
        setDrawableRight(tvReferralTime, R.mipmap.ic_menu_forward);
        setDrawableRight(tvRecUnit, R.mipmap.ic_menu_forward);
        setDrawableRight(tvOfficeName, R.mipmap.ic_menu_forward);
        tvReferralTime.setClickable(true);
        tvRecUnit.setClickable(true);
        mNestedScrollView.fullScroll(View.FOCUS_UP);

        // The add area appears only while fewer than 5 saved photos remain; with 5 kept no new
        // photo can be added.
        if (images.size() < maxImageCount) {
            remainingPhotoCount = maxImageCount - images.size();
            String photoHint = "可再添加" + remainingPhotoCount + "张";
            tvPhotoHint.setText(photoHint);
            tvPhotoHint.setVisibility(View.VISIBLE);
            newRecyclerviewPhoto.setVisibility(View.VISIBLE);
            // 清理空图片
            for (int i = 0; i < selectedUploadImages.size(); i++) {
                // Every blank entry is removed and the index stepped back, so two adjacent blanks
                // are both caught; then exactly one blank is appended as the add cell.
                UploadImageBean image = selectedUploadImages.get(i);
                if (TextUtils.isEmpty(image.url)) {
                    selectedUploadImages.remove(image);
                    i--;
                }
            }
            // 添加空路径占位
            // 空路径表示是最后一张，可以添加
            selectedUploadImages.add(new UploadImageBean(""));
            newPhotoAdapter.setImages(selectedUploadImages);
        }

        // The byte budget is rebuilt from the full 5 MB minus the originally loaded attachments,
        // not the current list, so deletions from a discarded session no longer count.
        maxFileSize = 5 * 1024 * 1024;
        for (TransferListBean.DataBean.AccessoryBean bean : originalAccessories) {
            maxFileSize -= bean.fileSize;
        }
        // Example: 4 saved attachments and no pending picks leave 1 slot, so the hint and add
        // button show.
        remainingAccessoryCount = maxAccessoriesLimit - accessory.size() - selectedFiles.size();
        if (remainingAccessoryCount > 0) {
            tvAccessoryHint.setVisibility(View.VISIBLE);
            ivAddAccessory.setVisibility(View.VISIBLE);
            String accessoryHint = "可再添加" + remainingAccessoryCount + "个，仅支持文档和压缩包";
            tvAccessoryHint.setText(accessoryHint);
        } else {
            if (selectedFiles.isEmpty()) {
                tvAccessoryHint.setVisibility(View.GONE);
            }
            ivAddAccessory.setVisibility(View.GONE);
        }
        newRecyclerviewAccessory.setVisibility(View.VISIBLE);

        tvInitialImpressionHint.setVisibility(View.VISIBLE);
        tvMainHpiHint.setVisibility(View.VISIBLE);
        tvPastHistoryHint.setVisibility(View.VISIBLE);
        tvTreatmentHint.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves editing. With commit false it restores every list, field and button from the beans
     * and originals. Both paths lock the fields and hide the edit helpers. With commit true it
     * snapshots the edits, computes the unchanged flags, and either returns to view mode or starts
     * the upload chain.
     */
    private void exitEditMode(boolean commit) {
        if (!commit) {
            // 重置所有更改项
            if (!originalImages.isEmpty()) {
                tvPhotoOriginalHint.setText("照片：");
            } else {
                tvPhotoOriginalHint.setVisibility(View.GONE);
            }
            selectImageList.clear();
            selectedUploadImages.clear();
            tvPhotoHint.setVisibility(View.GONE);
            newRecyclerviewPhoto.setVisibility(View.GONE);
            // In editing, images and accessory only shrink through deletions, so a differing count
            // means something was deleted and the whole list is restored from the original.
            if (images.size() != originalImages.size()) {
                images.clear();
                images.addAll(originalImages);
                photoAdapter.setImages(images);
            }

            selectedFiles.clear();
            tvAccessoryHint.setVisibility(View.GONE);
            ivAddAccessory.setVisibility(View.GONE);
            newRecyclerviewAccessory.setVisibility(View.GONE);
            if (accessory.size() != originalAccessories.size()) {
                accessory.clear();
                accessory.addAll(originalAccessories);
                accessoryAdapter.notifyDataSetChanged();
            }
            if (!accessory.isEmpty()) {
                tvAccessoryOriginalHint.setText("附件：");
            } else {
                tvAccessoryOriginalHint.setVisibility(View.GONE);
            }

            // Working time and unit go back to the bean's values so a later commit compares
            // against an untouched baseline.
            referralTime = transferBean.referralTime;
            tvReferralTime.setText(transferBean.referralTime);
            recUnitId = transferBean.recUnitId;
            tvRecUnit.setText(transferBean.recUnitName);

            etInitialImpression.setText(transferInfoBean.initialImpression);
            etMainHpi.setText(transferInfoBean.mainHpi);
            etPastHistory.setText(transferInfoBean.pastHistory);
            etTreatment.setText(transferInfoBean.treatment);

            editMode = false;
            btCommit.setVisibility(View.GONE);
            btCancel.setVisibility(View.VISIBLE);
            btUpdate.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(transferInfoBean.transferOrderUrl) && !TextUtils.isEmpty(transferInfoBean.stubCopyUrl)) {
                tvTransferStubCopy.setVisibility(View.VISIBLE);
                tvTransferOderNo.setVisibility(View.VISIBLE);
            }

            // Clearing the stored IDs forces the next commit to upload again, because the upload
            // methods reupload whenever the stored ID is empty.
            uploadedImageIds = null;
            uploadedAccessoryIds = null;
        }
        // This part runs on both paths, so a commit that is rejected by validation still leaves
        // the fields locked.
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);

        setEditable(etInitialImpression, false);
        setEditable(etMainHpi, false);
        setEditable(etPastHistory, false);
        setEditable(etTreatment, false);
        clearDrawables(tvReferralTime);
        clearDrawables(tvRecUnit);
        clearDrawables(tvOfficeName);
        tvReferralTime.setClickable(false);
        tvRecUnit.setClickable(false);
        tvInitialImpressionHint.setVisibility(View.GONE);
        tvMainHpiHint.setVisibility(View.GONE);
        tvPastHistoryHint.setVisibility(View.GONE);
        tvTreatmentHint.setVisibility(View.GONE);

        if (commit) {
            // Trimmed text is what gets validated and sent; comparing it with the bean means
            // trailing spaces alone do not count as an edit only when the bean's text has none
            // either.
            initialImpressionText = etInitialImpression.getText().toString().trim();
            mainHpiText = etMainHpi.getText().toString().trim();
            pastHistoryText = etPastHistory.getText().toString().trim();
            treatmentText = etTreatment.getText().toString().trim();

            // Drops the blank add-cell entry so selectedUploadImages holds only real paths when
            // its emptiness is checked below.
            for (int i = 0; i < selectedUploadImages.size(); i++) {
                UploadImageBean image = selectedUploadImages.get(i);
                if (TextUtils.isEmpty(image.url)) {
                    selectedUploadImages.remove(image);
                }
            }

            if (selectedUploadImages.isEmpty()) {
                tvPhotoHint.setVisibility(View.GONE);
                newRecyclerviewPhoto.setVisibility(View.GONE);
            }
            if (originalImages.isEmpty()) {
                tvPhotoOriginalHint.setVisibility(View.GONE);
            }

            if (selectedFiles.isEmpty()) {
                tvAccessoryHint.setVisibility(View.GONE);
                ivAddAccessory.setVisibility(View.GONE);
                newRecyclerviewAccessory.setVisibility(View.GONE);
            }
            if (originalAccessories.isEmpty()) {
                tvAccessoryOriginalHint.setVisibility(View.GONE);
            }

            // A null working value counts as changed; otherwise a value counts as unchanged only
            // when it equals the bean's current value exactly.
            referralTimeUnchanged = referralTime != null && referralTime.equals(transferBean.referralTime);
            recUnitUnchanged = recUnitId != null && recUnitId.equals(transferBean.recUnitId);

            initialImpressionUnchanged = initialImpressionText != null && initialImpressionText.equals(transferInfoBean.initialImpression);
            mainHpiUnchanged = mainHpiText != null && mainHpiText.equals(transferInfoBean.mainHpi);
            pastHistoryUnchanged = pastHistoryText != null && pastHistoryText.equals(transferInfoBean.pastHistory);
            treatmentUnchanged = treatmentText != null && treatmentText.equals(transferInfoBean.treatment);
            // Saved photos and attachments are compared by count only, which matches editing,
            // where they can only be deleted.
            imagesUnchanged = images.size() == originalImages.size();
            accessoryUnchanged = accessory.size() == originalAccessories.size();
            selectedImagesEmpty = selectedUploadImages.isEmpty();
            selectedFilesEmpty = selectedFiles.isEmpty();
            // 无修改则回到浏览状态
            if (referralTimeUnchanged && recUnitUnchanged
                    && initialImpressionUnchanged && mainHpiUnchanged && pastHistoryUnchanged && treatmentUnchanged
                    && imagesUnchanged && accessoryUnchanged && selectedImagesEmpty && selectedFilesEmpty && !forceUpdate) {
                // Nothing changed and no forced update: no request is sent and the screen returns
                // to the view-mode buttons.
                showHint("数据未做修改");
                editMode = false;
                btCommit.setVisibility(View.GONE);
                btCancel.setVisibility(View.VISIBLE);
                btUpdate.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(transferInfoBean.transferOrderUrl) && !TextUtils.isEmpty(transferInfoBean.stubCopyUrl)) {
                    tvTransferStubCopy.setVisibility(View.VISIBLE);
                    tvTransferOderNo.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtils.debugToastNoContext("开始上传修改数据");
                // A commit already in flight is not started twice; the user is told data is being
                // submitted.
                if (!uploading) {
                    validateAndUpload();
                } else {
                    showHint("正在提交数据！");
                }
            }
        }
    }

    /**
     * Opens the album in multiple-choice mode with camera, preselecting the paths already picked
     * so the new result replaces the whole selection; the limit is remainingPhotoCount, and the
     * result goes to onAlbumPicked.
     */
    private void pickPhotos() {
        while (selectImageList.contains("")) {
            selectImageList.remove("");
        }
        ArrayList<AlbumFile> pathList = new ArrayList<>();
        for (String path : selectImageList) {
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(path);
            albumFile.setChecked(true);
            pathList.add(albumFile);
        }
        // The filter drops any path for which isGifFile is true, and afterFilterVisibility(false)
        // keeps the filtered files from being listed.
        Album
                .image(this)
                .multipleChoice()
                .camera(true)
                .selectCount(remainingPhotoCount)
                .columnCount(3)
                .checkedList(pathList)
                .filterMimeType(path -> isGifFile(path)) // 过滤 gif 图片
                .afterFilterVisibility(false)
                .widget(Widget.newDarkBuilder(this).title("选择图片").toolBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed))
                        .statusBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed))
                        .mediaItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED)
                        .bucketItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED)
                        .buttonStyle(Widget.ButtonStyle.newDarkBuilder(this).setButtonSelector(Color.WHITE,
                                Color.GRAY).build()).build()) // Toolbar样式
                .onResult(this::onAlbumPicked)
                .start();
    }

    /**
     * Plain case-sensitive substring test on the path, so "a.gif" matches and so does a folder
     * name containing "gif"; "A.GIF" does not.
     */
    private static boolean isGifFile(String path) {
        return path != null && path.contains("gif");
    }

    /**
     * Turns the album result into plain paths and sends them through the same format filtering and
     * placeholder logic as gallery edits.
     */
    private void onAlbumPicked(ArrayList<AlbumFile> result) {
        ArrayList<String> list = new ArrayList<>();
        for (AlbumFile albumFile : result) {
            list.add(albumFile.getPath());
        }
        setSelectedImages(list);
    }

    /**
     * Opens the gallery preview over the picked paths at the tapped index with checkboxes, so
     * unchecking removes a photo; the remaining list comes back through setSelectedImages.
     */
    private void editPhoto(int index) {
        while (selectImageList.contains("")) {
            selectImageList.remove("");
        }
        Album
                .gallery(this).checkedList(selectImageList).currentPosition(index).checkable(true)
                .onResult(this::setSelectedImages)
                .start();
    }

    /**
     * Replaces the pending selection with the given paths. Paths whose format is unsupported are
     * dropped with a hint, blanks are stripped, and one blank add cell is appended while the total
     * stays under the cap. The pending grid is then rebuilt.
     */
    private void setSelectedImages(ArrayList<String> list) {
        this.selectImageList = list;
        ArrayList<String> tempNewImageList = new ArrayList<>();
        boolean remove = false;
        for (String str : selectImageList) {
            if (ImageFormatChecker.isSupportedFormat(str)) {
                tempNewImageList.add(str);
            } else {
                remove = true;
            }
        }
        if (remove) {
            showHint("已去除不支持格式的图片！");
        }
        // Counted from the list before filtering, so dropped files still count; e.g. 2 saved
        // photos plus 3 picked gives 5 and no add cell is appended.
        int totalCount = selectImageList.size() + images.size();
        selectImageList = tempNewImageList;
        // 删除空路径
        while (selectImageList.contains("")) {
            selectImageList.remove("");
        }
        // 添加空路径占位
        // 空路径表示是最后一张，可以添加
        if (totalCount < maxImageCount) {
            selectImageList.add("");
        }
        selectedUploadImages.clear();
        for (String image : selectImageList) {
            selectedUploadImages.add(new UploadImageBean(image));
        }
        newPhotoAdapter.setImages(selectedUploadImages);
    }

    /**
     * Toggles a detail field only when its enabled state actually changes; enabling restores the
     * platform edit-text background, and disabling clears focus, hides the keyboard through
     * etMainHpi, and removes the background so the text reads as plain.
     */
    private void setEditable(EditText editText, boolean editable) {
        if (editable) {
            if (!editText.isEnabled()) {
                editText.setEnabled(true);
                editText.setBackgroundResource(android.R.drawable.edit_text);
                editText.clearFocus();
            }
        } else {
            if (editText.isEnabled()) {
                editText.clearFocus();
                KeyboardUtils.hideKeyboard(etMainHpi, this);
                editText.setBackground(null);
                editText.setEnabled(false);
            }
        }
    }

    /**
     * Places the drawable on the right side of the text; setCompoundDrawables draws using the
     * drawable's own bounds, which is why they are set first.
     */
    private void setDrawableRight(TextView textView, int r) {
        Drawable right = getResources().getDrawable(r);
        // 这一步必须要做,否则不会显示.
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, right, null);
    }

    /**
     * Removes any compound drawables, undoing setDrawableRight when editing ends.
     */
    private void clearDrawables(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * While editing, back is refused during uploads and otherwise asks before discarding; outside
     * editing it behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            if (uploading) {
                showHint("正在上传数据，请稍后");
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.hint_title).setMessage("放弃修改？")
                        .setPositiveButton(R.string.button_positive, this::discardChanges)
                        .setNegativeButton(R.string.button_cancel, null).show();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dialog callback that discards all edits through exitEditMode(false).
     */
    private void discardChanges(DialogInterface dialog, int which) {
        exitEditMode(false);
    }

    /**
     * Created on first use and kept, so the configured range and title are set once; the sure
     * listener is reassigned on each show.
     */
    DatePickDialog pickTimeDialog;

    private void showReferralDatePicker() {
        if (pickTimeDialog == null) {
            pickTimeDialog = new DatePickDialog(this);
            pickTimeDialog.setStartDate(DateUtils.getDate());
            pickTimeDialog.setYearRange(10, 1, true);
            pickTimeDialog.setTitle("选择转诊日期");
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setCancelable(false);
        }
        // Shown only if not already on screen, so repeated taps do not stack dialogs.
        pickTimeDialog.setOnSureListener(this::onDatePicked);
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    /**
     * Stores the picked date as a zero-padded year-month-day string in the default locale and
     * shows it; the string is what submitTransfer sends as transferTime.
     */
    private void onDatePicked(Date date) {
        referralTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        tvReferralTime.setText(referralTime);
    }

    /**
     * Shows receiving units in a dialog with a search box. The given list is the adapter's data
     * and is rebuilt on each keystroke from the unitList cache by substring match on the unit
     * name, so an empty query lists every unit with a non-empty name. Picking a row stores its ID
     * as a string, shows its name and closes the dialog.
     */
    private void showUnitPicker(List<TransferUnitBean.DataBean> list) {
        View selectListView = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        RecyclerView recyclerView = (RecyclerView) selectListView.findViewById(R.id.rl_select_list);
        EditText et_search = (EditText) selectListView.findViewById(R.id.et_search);
        et_search.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        CommonAdapter<TransferUnitBean.DataBean> adapter = new CommonAdapter<TransferUnitBean.DataBean>(this,
                R.layout.item_dialog_transfer_select_add_person, list) {
            @Override
            public void convert(ViewHolder holder, TransferUnitBean.DataBean dataBean, int position) {
                convertUnit(holder, dataBean, position);
            }

            protected void convertUnit(ViewHolder holder, TransferUnitBean.DataBean dataBean, int position) {
                holder.setText(R.id.tv_title, dataBean.unitName);
                holder.getView(R.id.tv_info).setVisibility(View.GONE);
            }
        };
        recyclerView.setAdapter(adapter);
        // The dialog is built before the click listener because the listener dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请选择转入单位：").setView(selectListView).show();
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                TransferUnitBean.DataBean bean = list.get(position);
                recUnitId = bean.unitId + "";
                tvRecUnit.setText(bean.unitName);
                dialog.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return true;
            }
        });
        et_search.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Filtering clears the list held by the adapter; callers pass either a copy of
                // unitList or the server data list, so the cache itself keeps every unit.
                list.clear();
                for (TransferUnitBean.DataBean bean : unitList) {
                    String name = bean.unitName;
                    if (!TextUtils.isEmpty(name) && name.contains(input)) {
                        list.add(bean);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the receiving units with a progress hint; on status 0 with data it caches the units
     * and opens the picker. An empty result, a non-zero status or an unreadable response only
     * shows a hint, so the next tap tries again.
     */
    private void fetchTransferUnits() {
        JsonRequest<TransferUnitBean> request;
        request = new JsonRequest<>(ApiConfig.TRANSFER_UNIT_LIST_URL, TransferUnitBean.class);
        request.setCancelSign(TAG);
        CallServer.INSTANCE.add(this, "正在查找...", 0x38, request, new HttpCallback<TransferUnitBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<TransferUnitBean> response) {
                TransferUnitBean unitBean = response.getResult();
                if (unitBean != null) {
                    if (unitBean.status == 0) {
                        List<TransferUnitBean.DataBean> data = unitBean.data;
                        if (data != null && !data.isEmpty()) {
                            unitList.addAll(data);
                            showUnitPicker(data);
                        } else {
                            showHint("暂无可转入单位");
                        }
                    } else {
                        StringBuilder builder = new StringBuilder();
                        String errorTip = getString(R.string.tv_data_error);
                        builder.append(errorTip);
                        String message = unitBean.message;
                        if (!TextUtils.isEmpty(message)) {
                            String errorTip1 = "：";
                            builder.append(errorTip1);
                            builder.append(message);
                        }
                        showHint(builder.toString());
                    }
                } else {
                    showHint(R.string.data_error_try_again);
                }
            }
        });
    }

    /**
     * First step of the commit chain. Required fields are checked in order (unit, time, then the
     * four texts) and only the first missing one is reported. Then every pending photo path must
     * be an existing file; if so it starts compression, or goes straight to the attachments when
     * no photos are pending.
     */
    private void validateAndUpload() {
        String resultMsg = null;
        if (TextUtils.isEmpty(recUnitId)) {
            resultMsg = "请选择转入单位！";
        } else if (TextUtils.isEmpty(referralTime)) {
            resultMsg = "请选转诊时间！";
        } else if (TextUtils.isEmpty(initialImpressionText)) {
            resultMsg = "请填写初步印象！";
        } else if (TextUtils.isEmpty(mainHpiText)) {
            resultMsg = "请填写主要现病史！";
        } else if (TextUtils.isEmpty(pastHistoryText)) {
            resultMsg = "请填写主要既往史！";
        } else if (TextUtils.isEmpty(treatmentText)) {
            resultMsg = "请填写治疗经过！";
        }
        if (!TextUtils.isEmpty(resultMsg)) {
            SnackbarUtils.showLongSnackbar(etTreatment, resultMsg);
        } else {
            // Set before any file work so taps and back are blocked; every early exit below clears
            // it again.
            uploading = true;
            ArrayList<File> imageFiles = new ArrayList<>();
            ArrayList<Integer> invalidPos = new ArrayList<>();
            // Blank entries are skipped, so the add cell never counts as a missing photo.
            for (int i = 0; i < selectImageList.size(); i++) {
                String path = selectImageList.get(i);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        imageFiles.add(file);
                    } else {
                        invalidPos.add(i);
                    }
                }
            }
            if (invalidPos.isEmpty()) {
                if (imageFiles.isEmpty()) {
                    uploadAccessories();
                } else {
                    compressPhotos(imageFiles);
                }
            } else {
                uploading = false;
                StringBuilder builder = new StringBuilder();
                // Missing positions are reported 1-based and joined with the Chinese enumeration
                // comma, e.g. indexes 0 and 2 become "1、3".
                for (int i = 0; i < invalidPos.size(); i++) {
                    Integer pos = invalidPos.get(i);
                    if (i == invalidPos.size() - 1) {
                        builder.append(pos + 1);
                    } else {
                        builder.append(pos + 1);
                        builder.append("、");
                    }
                }
                new AlertDialog.Builder(this).setTitle(getString(R.string.hint_title))
                        .setMessage("第" + builder + "张照片不存在或已损坏，是否刷新图片列表？").setPositiveButton("是", this::refreshPhotoList)
                        .setNegativeButton("否", null).show();
            }
        }
    }

    /**
     * Dialog callback that drops pending photo paths whose file no longer exists, then restores a
     * single blank add cell while fewer than 5 remain and rebuilds the pending grid; the commit
     * must be started again by the user.
     */
    private void refreshPhotoList(DialogInterface dialog, int which) {
        for (int i = 0; i < selectImageList.size(); i++) {
            String path = selectImageList.get(i);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists() || !file.isFile()) {
                    selectImageList.remove(i);
                    i--;
                }
            }
        }
        // 删除空路径
        while (selectImageList.contains("")) {
            selectImageList.remove("");
        }
        // 添加空路径占位
        // 空路径表示是最后一张，可以添加
        if (selectImageList.size() < maxImageCount) {
            selectImageList.add("");
        }
        selectedUploadImages.clear();
        for (String image : selectImageList) {
            selectedUploadImages.add(new UploadImageBean(image));
        }
        newPhotoAdapter.setImages(selectedUploadImages);
        showHint("刷新照片列表成功！");
    }

    /**
     * Second step of the chain: with no pending files it goes straight to submitTransfer;
     * otherwise every picked path must still exist before uploadAccessoryFiles runs, and any
     * missing file stops the chain and offers to clean up the list.
     */
    private void uploadAccessories() {
        if (!selectedFiles.isEmpty()) {
            ArrayList<File> accessoryFiles = new ArrayList<>();
            ArrayList<File> invalidFiles = new ArrayList<>();
            for (FileInfo fi : selectedFiles) {
                String path = fi.getFilePath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        accessoryFiles.add(file);
                    } else {
                        invalidFiles.add(file);
                    }
                }
            }

            if (invalidFiles.isEmpty()) {
                uploadAccessoryFiles(accessoryFiles);
            } else {
                uploading = false;
                StringBuilder builder1 = new StringBuilder();
                for (File file : invalidFiles) {
                    builder1.append(file.getName());
                }
                StringBuilder builder = new StringBuilder();
                // Missing file names are joined with the enumeration comma in pick order for the
                // dialog message.
                for (int i = 0; i < invalidFiles.size(); i++) {
                    File file = invalidFiles.get(i);
                    if (i == invalidFiles.size() - 1) {
                        builder.append(file.getName());
                    } else {
                        builder.append(file.getName());
                        builder.append("、");
                    }
                }
                new AlertDialog.Builder(this).setTitle(getString(R.string.hint_title))
                        .setMessage("附件：" + builder + "不存在或已损坏，是否刷新附件列表？")
                        .setPositiveButton(getString(R.string.button_positive),
                                (dialog, which) -> refreshAccessoryList(invalidFiles, dialog, which))
                        .setNegativeButton(getString(R.string.button_cancel), null).show();
            }
        } else {
            submitTransfer();
        }
    }

    /**
     * Dialog callback that removes pending files whose path equals the absolute path of a missing
     * file, then refreshes the list; the user has to commit again afterwards.
     */
    private void refreshAccessoryList(ArrayList<File> invalidFiles, DialogInterface dialog, int which) {
        for (int i = 0; i < selectedFiles.size(); i++) {
            FileInfo fileInfo = selectedFiles.get(i);
            for (int j = 0; j < invalidFiles.size(); j++) {
                File file = invalidFiles.get(j);
                if (file.getAbsolutePath().equals(fileInfo.getFilePath())) {
                    selectedFiles.remove(i);
                    i--;
                }
            }
        }
        selectedFiles.removeAll(invalidFiles);
        newAccessoryAdapter.notifyDataSetChanged();
        newRecyclerviewAccessory.requestLayout(); // 更新布局
        showHint("刷新附件列表成功！");
    }

    /**
     * Shows a loading dialog and compresses on a new thread, because Luban's get() compresses
     * synchronously and would block the UI thread.
     */
    private void compressPhotos(ArrayList<File> imageFiles) {
        ArrayList<String> tempList = new ArrayList<>();
        for (File file : imageFiles) {
            tempList.add(file.getAbsolutePath());
        }
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("正在压缩照片").show();
        new Thread(() -> compressImages(tempList, dialog)).start();
    }

    private void compressImages(ArrayList<String> imagePaths, LoadingDialog dialog) {
        try {
            // Luban leaves images under 100 KB uncompressed; the compressed files are handed back
            // on the UI thread because the dialog and views are touched there.
            List<File> fileList = Luban.with(TransferInfoActivity.this).load(imagePaths) // 传入要压缩的图片列表
                    .ignoreBy(100)
                    .get();
            runOnUiThread(() -> onCompressed(dialog, fileList));
        } catch (IOException e) {
            e.printStackTrace();
            // A compression error closes the dialog and clears uploading so the user can commit
            // again.
            runOnUiThread(() -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                uploading = false;
                showHint("压缩照片时出错");
            });
        }
    }

    /**
     * Closes the loading dialog before the upload starts; the upload shows progress in the grid
     * instead.
     */
    private void onCompressed(LoadingDialog dialog, List<File> fileList) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        uploadPhotos(fileList);
    }

    /**
     * Uploads the compressed photos as one multipart POST with fields image0, image1 and so on,
     * resetting each pending cell's progress to 0 first. If an earlier attempt already succeeded
     * and its IDs are still stored, it skips straight to the attachments. On success the returned
     * IDs are stored and the chain continues; on failure it stops with a hint.
     */
    private void uploadPhotos(List<File> fileList) {
        photoUploading = true;
        for (UploadImageBean image : selectedUploadImages) {
            if (!TextUtils.isEmpty(image.url)) {
                image.progress = 0;
            }
        }
        newPhotoAdapter.setImages(selectedUploadImages);
        // 已上传成功时不重复上传
        if (TextUtils.isEmpty(uploadedImageIds) || !imagesUploaded) {
            StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            // Both timeouts are 5 × 60 × 1000 = 300,000 ms, leaving room for large multipart
            // uploads.
            request.setConnectTimeout(5 * 60 * 1000);
            request.setReadTimeout(5 * 60 * 1000);
            request.setCancelSign(TAG);

            // The index registered for each file is its position in fileList, and progress is
            // written to the pending image at that same position.
            UploadProgressListener progressListener = new UploadProgressListener() {
                @Override
                public void onProgress(int index, int progress) {
                    selectedUploadImages.get(index).progress = progress;
                    newPhotoAdapter.notifyItemChanged(index);
                }
            };
            for (int i = 0; i < fileList.size(); i++) {
                File file = fileList.get(i);
                AppLog.info(file.getAbsolutePath());
                String param = "image" + i;
                FileBinary binary = new FileBinary(file);
                binary.setUploadListener(i, progressListener);
                request.add(param, binary);
            }
            CallServer.INSTANCE.add(33, request, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, HttpResponse<String> response) {
                    imagesUploaded = true;
                    uploadedImageIds = response.getResult();
                    // Quote characters are stripped so the stored value can be appended directly
                    // to the comma-joined ID list in submitTransfer.
                    uploadedImageIds = uploadedImageIds.replace("\"", "");
                    AppLog.verbose("照片上传完成：" + uploadedImageIds);
                    uploadAccessories();
                }

                @Override
                public void onFailed(int what) {
                    // Clearing uploading lets the user retry; since imagesUploaded stays false the
                    // retry uploads the photos again.
                    uploading = false;
                    showHint("照片上传失败，请重试");
                    photoUploading = false;
                }
            });
        } else {
            AppLog.verbose("照片已上传：" + images);
            uploadAccessories();
        }
    }

    /**
     * Same pattern as uploadPhotos for the attachment files, with fields accessory0, accessory1
     * and so on posted to the same upload URL; progress goes to the matching entry of
     * selectedFiles. Success stores the returned IDs and calls submitTransfer; a stored successful
     * upload is not repeated.
     */
    private void uploadAccessoryFiles(ArrayList<File> accessories) {
        // 已上传成功时不重复上传
        if (TextUtils.isEmpty(uploadedAccessoryIds) || !accessoryUploaded) {
            StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            request.setConnectTimeout(5 * 60 * 1000);
            request.setReadTimeout(5 * 60 * 1000);
            request.setCancelSign(TAG);

            UploadProgressListener progressListener = new UploadProgressListener() {
                @Override
                public void onProgress(int index, int progress) {
                    selectedFiles.get(index).setProgress(progress);
                    newAccessoryAdapter.notifyItemChanged(index);
                }
            };
            for (int i = 0; i < accessories.size(); i++) {
                File file = accessories.get(i);
                AppLog.info(file.getAbsolutePath());
                String param = "accessory" + i;
                FileBinary binary = new FileBinary(file);
                binary.setUploadListener(i, progressListener);
                request.add(param, binary);
            }
            CallServer.INSTANCE.add(33, request, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, HttpResponse<String> response) {
                    accessoryUploaded = true;
                    // Quotes are removed for the same reason as with the photo IDs: the value is
                    // appended to the comma-joined attachment IDs.
                    uploadedAccessoryIds = response.getResult();
                    uploadedAccessoryIds = uploadedAccessoryIds.replace("\"", "");
                    AppLog.verbose("附件上传完成：" + uploadedAccessoryIds);
                    submitTransfer();
                }

                @Override
                public void onFailed(int what) {
                    showHint("附件上传失败，请重试");
                    accessoryUploaded = false;
                    uploading = false;
                }
            });
        } else {
            AppLog.verbose("附件也已上传：" + uploadedAccessoryIds);
            submitTransfer();
        }
    }

    /**
     * Final step: posts the update with the referral ID, the edited fields and the full photo and
     * attachment ID lists. On status 0 it toasts, posts TransferFilterEvent(true) and finishes;
     * otherwise it shows the server message or a retry hint.
     */
    private void submitTransfer() {
        JsonRequest<UserBean> request = new JsonRequest<>(ApiConfig.TRANSFER_OUT_UPDATE_URL, RequestMethod.POST, UserBean.class);

        // Mirrors every request parameter into a query-style string used only for the verbose log.
        StringBuilder builder = new StringBuilder("referralId=");
        request.add("referralId", transferBean.referralId);
        builder.append(transferBean.referralId);
        // With a forced update every field is sent even when unchanged; otherwise only fields
        // whose unchanged flag is false are included.
        if (forceUpdate) {
            // 强制更新
            request.add("transferTime", referralTime);
            builder.append("&transferTime=").append(referralTime);

            request.add("unitId", recUnitId);
            builder.append("&unitId=").append(recUnitId);

            request.add("initialImpression", initialImpressionText);
            builder.append("&initialImpression=").append(initialImpressionText);

            request.add("mainHpi", mainHpiText);
            builder.append("&mainHpi=").append(mainHpiText);

            request.add("pastHistory", pastHistoryText);
            builder.append("&pastHistory=").append(pastHistoryText);

            request.add("treatment", treatmentText);
            builder.append("&treatment=").append(treatmentText);
        } else {
            if (!referralTimeUnchanged) {
                request.add("transferTime", referralTime);
                builder.append("&transferTime=").append(referralTime);
            }
            if (!recUnitUnchanged) {
                request.add("unitId", recUnitId);
                builder.append("&unitId=").append(recUnitId);
            }
            if (!initialImpressionUnchanged) {
                request.add("initialImpression", initialImpressionText);
                builder.append("&initialImpression=").append(initialImpressionText);
            }
            if (!mainHpiUnchanged) {
                request.add("mainHpi", mainHpiText);
                builder.append("&mainHpi=").append(mainHpiText);
            }
            if (!pastHistoryUnchanged) {
                request.add("pastHistory", pastHistoryText);
                builder.append("&pastHistory=").append(pastHistoryText);
            }
            if (!treatmentUnchanged) {
                request.add("treatment", treatmentText);
                builder.append("&treatment=").append(treatmentText);
            }
        }

        // The kept saved photo IDs are joined with commas, and the uploaded IDs are appended; e.g.
        // kept 7 and 8 plus uploaded "21" gives "7,8,21". With no kept photos only the uploaded
        // value is sent.
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            UploadImageBean imageBean = images.get(i);
            if (i < images.size() - 1) {
                temp.append(imageBean.id);
                temp.append(",");
            } else {
                temp.append(imageBean.id);
            }
        }
        String imageIds = uploadedImageIds;
        if (temp.length() > 0) {
            if (!TextUtils.isEmpty(imageIds)) {
                imageIds = temp.toString() + "," + imageIds;
            } else {
                imageIds = temp.toString();
            }
        }
        request.add("images", imageIds);
        builder.append("&images=").append(imageIds);
        temp.delete(0, temp.length());

        // Attachment IDs are combined the same way; the builder was cleared above so the photo IDs
        // do not leak into this list.
        for (int i = 0; i < accessory.size(); i++) {
            TransferListBean.DataBean.AccessoryBean bean = accessory.get(i);
            if (i < accessory.size() - 1) {
                temp.append(bean.id);
                temp.append(",");
            } else {
                temp.append(bean.id);
            }
        }
        String accessoryIds = uploadedAccessoryIds;
        if (temp.length() > 0) {
            if (!TextUtils.isEmpty(accessoryIds)) {
                accessoryIds = temp.toString() + "," + accessoryIds;
            } else {
                accessoryIds = temp.toString();
            }
        }
        request.add("accessory", accessoryIds);
        builder.append("&accessory=").append(accessoryIds);

        AppLog.verbose(builder.toString());
        // uploading is cleared as the request is queued and again in onFinish, so a failed submit
        // still unblocks the screen.
        uploading = false;

        CallServer.INSTANCE.add(this, "正在修改...", false, 0x41, request, new HttpCallback<UserBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<UserBean> response) {
                UserBean bean = response.getResult();
                if (bean == null) {
                    showHint(R.string.data_error_try_again);
                } else if (bean.status == 0) {
                    ToastUtils.showMessage(APP.context, "修改成功！");
                    // 更新转诊列表
                    EventBus.getDefault().post(new TransferFilterEvent(true));
                    finish();
                } else {
                    StringBuilder builder = new StringBuilder();
                    String message = bean.message;
                    if (!TextUtils.isEmpty(message)) {
                        String errorTip1 = "提交失败：";
                        builder.append(errorTip1);
                        builder.append(message);
                    } else {
                        String errorTip3 = "提交失败，请重试";
                        builder.append(errorTip3);
                    }
                    showHint(builder.toString());
                }
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                uploading = false;
            }
        });
    }

    /**
     * Handles only the attachment picker result, and only when data is present. A non-empty result
     * replaces the whole pending selection: the old files' sizes are returned to the budget, and
     * then each kept file's size is subtracted. Example: budget 3,000,000, old picks 500,000, new
     * picks 1,200,000 gives 3,500,000 and then 2,300,000.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_ATTACHMENT: {
                    ArrayList<FileInfo> files = data.getParcelableArrayListExtra(MainFragmentActivity.Companion.getResultKey());
                    if (files != null && !files.isEmpty()) {
                        for (FileInfo old : selectedFiles) {
                            maxFileSize += old.getFileSize();
                        }
                        selectedFiles.clear();
                        // Only the listed document and archive extensions are kept; anything else
                        // is dropped and reported once.
                        boolean remove = false;
                        for (FileInfo file : files) {
                            if (FileInfoFactory.hasExtension(file.getFilePath(),
                                    new String[] { "doc", "docx", "dot", "xls", "xlsx", "pdf", "ppt", "pptx", "txt", "zip", "ZIP", "rar",
                                            "RAR" })) {
                                maxFileSize -= file.getFileSize();
                                selectedFiles.add(file);
                            } else {
                                remove = true;
                            }
                        }
                        if (remove) {
                            showHint("已去除不支持格式的附件！");
                        }

                        // Slot count and add controls are recomputed from the new selection in the
                        // same way as after a deletion.
                        remainingAccessoryCount = maxAccessoriesLimit - accessory.size() - selectedFiles.size();
                        if (remainingAccessoryCount > 0) {
                            tvAccessoryHint.setVisibility(View.VISIBLE);
                            ivAddAccessory.setVisibility(View.VISIBLE);
                            String accessoryHint = "可再添加" + remainingAccessoryCount + "个，仅支持文档和压缩包";
                            tvAccessoryHint.setText(accessoryHint);
                        } else {
                            if (selectedFiles.isEmpty()) {
                                tvAccessoryHint.setVisibility(View.GONE);
                            }
                            ivAddAccessory.setVisibility(View.GONE);
                        }
                    }
                    // The list is refreshed even when the result was empty, in which case the
                    // previous selection is still shown.
                    newAccessoryAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transfer_download, menu);
        return true;
    }

    /**
     * The single toolbar menu item opens the local folder TransferFile/<order number>/ under the
     * app's storage path; without a bean it shows an error hint.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (transferBean != null) {
            String storagePath = FileUtils.getStoragePath(APP.context) + "/TransferFile/";
            FileListActivity.start(this, storagePath + transferBean.orderNo + "/");
        } else {
            showHint(R.string.data_error_try_again);
        }
        return false;
    }

    /**
     * Hands the whole saved attachment list and the order number to the shared downloader,
     * creating it on first use.
     */
    private void openAccessories() {
        if (accessoryDownloader == null) {
            accessoryDownloader = AccessoryDownloader.DEFAULT;
        }
        accessoryDownloader.open(this, accessory, transferBean.orderNo);
    }

    /**
     * 接收事件
     *
     * @param msg msg
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        // Closes this screen when the posted string equals the simple class name of either
        // follow-up screen, and removes that sticky event so it is not delivered again. With the
        // default subscription mode it runs on whichever thread posted the event.
        if (!TextUtils.isEmpty(msg)) {
            if (AddTransferActivity.class.getSimpleName().equals(msg) || AddBackTransferActivity.class.getSimpleName().equals(msg)) {
                EventBus.getDefault().removeStickyEvent(msg);
                finish();
            }
        }
    }

    /**
     * Releases the downloader if one was created and unregisters from EventBus before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        if (accessoryDownloader != null) {
            accessoryDownloader.release();
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
