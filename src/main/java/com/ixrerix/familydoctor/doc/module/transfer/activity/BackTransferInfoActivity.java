/*
 * Shows one return referral in detail and lets the user cancel it, receive it with a code, start a
 * new referral or return from it, or edit and resubmit it. launch packs the list entry, the detail
 * entry, the existing photos and attachments, a type and a state into the intent, and initData
 * reads them back, fills the read-only view and picks the visible buttons from type and state.
 * Editing starts in enterEditMode. A commit then runs exitEditMode(true), validateAndUpload,
 * optional compression and photo upload, checkAccessoryFiles and attachment upload, and finally
 * submitTransferEdit, each step calling the next from its success path. The submitting flag, the
 * snapshot lists and the *Unchanged flags are shared across that chain.
 */
package com.ixrerix.familydoctor.doc.module.transfer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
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

import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;

import unnamed.AccessoryDownloader;
import unnamed.ApiConfig;
import com.yanzhenjie.album.Album;
import unnamed.AppLog;
import unnamed.CallServer;
import unnamed.DatePickDialog;
import unnamed.DatePickType;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.FileInfoFactory;
import unnamed.FileUtils;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.ImageFormatChecker;
import unnamed.JsonRequest;
import unnamed.KeyboardUtils;
import unnamed.OnPhotoClickListener;
import unnamed.OnSureListener;
import unnamed.SimpleTextWatcher;
import unnamed.SnackbarUtils;
import unnamed.StringRequest;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import unnamed.ToastUtils;
import unnamed.TransferFilterEvent;
import unnamed.UploadProgressListener;

/**
 * description：回转详情
 */
public class BackTransferInfoActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    /**
     * Request code handed to the file picker in onViewClicked and matched in onActivityResult, so
     * the returned attachment list is only read for this request.
     */
    private static final int REQUEST_CODE_ADD_ACCESSORY = 101; // 添加附件
    @BindView(R.id.iv_add_accessory)
    ImageView ivAddAccessory;
    @BindView(R.id.tv_cause_hint)
    TextView tvCauseHint;
    @BindView(2131296395)
    Button btCancel;
    @BindView(R.id.bt_update)
    Button btUpdate;
    @BindView(2131296398)
    Button btCommit;
    /**
     * Container of the action buttons; initData hides the whole container for type and state
     * combinations that allow no action, so individual button visibility only matters while it is
     * shown.
     */
    @BindView(R.id.include_button)
    View buttonView;
    /**
     * Separator lines shown only between enterEditMode and exitEditMode.
     */
    @BindView(R.id.fl_line1)
    View line1;
    @BindView(R.id.fl_line2)
    View line2;
    /**
     * Counter label for etRecordNum, kept up to date by bindRemainingCounter and shown only while
     * editing.
     */
    @BindView(R.id.tv_record_num_hint)
    TextView tvRecordNumHint;
    @BindView(R.id.tv_diagnosis_hint)
    TextView tvDiagnosisHint;
    @BindView(R.id.tv_main_findings_hint)
    TextView tvMainFindingsHint;
    /**
     * Despite its name this holds the remaining-character counter for etRehabilitation, not the
     * text itself; enterEditMode and exitEditMode toggle it together with the other counters.
     */
    @BindView(R.id.tv_rehabilitation_hint)
    TextView tvRehabilitation;
    @BindView(2131297127)
    RecyclerView recyclerviewAccessory;
    /**
     * Grid of newly picked photos backed by newPhotoAdapter and uploadImages; its last cell is an
     * empty-url entry that acts as the add button.
     */
    @BindView(R.id.new_recyclerview_photo)
    RecyclerView newRecyclerviewPhoto;
    @BindView(2131297129)
    RecyclerView recyclerviewPhoto;
    /**
     * List of newly picked attachments backed by newAccessoryAdapter and selectedAccessories,
     * showing upload progress per file.
     */
    @BindView(R.id.new_recyclerview_accessory)
    RecyclerView newRecyclerviewAccessory;
    @BindView(R.id.scroll_view)
    NestedScrollView mNestedScrollView;
    @BindView(R.id.tv_photo_hint)
    TextView tvPhotoHint;
    /**
     * Shows how many more attachments may be added; its text is rebuilt every time
     * remainingAccessoryCount is recomputed.
     */
    @BindView(R.id.tv_accessory_hint)
    TextView tvAccessoryHint;
    /**
     * Label above the existing attachments; its text switches to a deleted notice when every kept
     * attachment is removed and back to a plain label when edits are discarded.
     */
    @BindView(R.id.tv_accessory_original_hint)
    TextView tvAccessoryOriginalHint;
    @BindView(R.id.tv_photo_original_hint)
    TextView tvPhotoOriginalHint;
    @BindView(R.id.et_record_num)
    EditText etRecordNum;
    @BindView(R.id.et_diagnosis)
    EditText etDiagnosis;
    @BindView(R.id.et_main_findings)
    EditText etMainFindings;
    @BindView(R.id.et_rehabilitation)
    EditText etRehabilitation;
    @BindView(R.id.tv_item_orderNo)
    TextView tvItemOrderNo;
    /**
     * Link to the order document; hidden unless both transferOrderUrl and stubCopyUrl are present,
     * and always hidden while editing.
     */
    @BindView(R.id.tv_transfer_oder_no)
    TextView tvTransferOderNo;
    @BindView(R.id.tv_transfer_stub_copy)
    TextView tvTransferStubCopy;
    @BindView(R.id.tv_transfer_name)
    TextView tvTransferName;
    @BindView(2131297652)
    TextView tvSex;
    @BindView(2131297469)
    TextView tvAge;
    @BindView(R.id.tv_home_address)
    TextView tvHomeAddress;
    @BindView(2131297666)
    TextView tvTelephone;
    @BindView(R.id.tv_referral_time)
    TextView tvReferralTime;
    @BindView(R.id.tv_transfer_type)
    TextView tvTransferType;
    @BindView(R.id.tv_app_unit)
    TextView tvAppUnit;
    @BindView(R.id.tv_rec_unit)
    TextView tvRecUnit;
    @BindView(R.id.tv_office_name)
    TextView tvOfficeName;
    @BindView(R.id.tv_office_name_hint)
    TextView tvOfficeNameHint;
    @BindView(R.id.tv_transfer_state)
    TextView tvTransferState;
    @BindView(2131297477)
    TextView tvCause;
    @BindView(R.id.tv_act_doctor_hint)
    TextView tvActDoctorHint;
    @BindView(R.id.tv_act_doctor)
    TextView tvActDoctor;
    // 转出，回转，接收
    @BindView(R.id.bt_roll_out)
    Button btRollOut;
    @BindView(R.id.bt_gyration)
    Button btGyration;
    @BindView(R.id.bt_receive)
    Button btReceive;
    /**
     * Created on the first showDatePicker call and reused afterwards, so its range, title and type
     * are set only once.
     */
    DatePickDialog pickTimeDialog;
    /**
     * Extra keys shared by launch and initData; each value must be read back with the same key and
     * the same kind (Serializable beans, Parcelable lists, ints) it was put with.
     */
    private static String EXTRA_TRANSFER_LIST_BEAN = "TRANSFER_LIST_BEAN";
    private static String EXTRA_TRANSFER_INFO = "TRANSFER_INFO";
    private static String EXTRA_IMAGES = "IMAGES";
    private static String EXTRA_ACCESSORYS = "ACCESSORYS";
    private static String EXTRA_TRANSFER_TYPE = "TRANSFER_TYPE";
    private static String EXTRA_TRANSFER_STATE = "TRANSFER_STATE";
    /**
     * Server values for the list entry; they fill the header, supply referralId, backReferralId
     * and orderNo to every request, and serve as the baseline for change detection.
     */
    private TransferListBean.DataBean transferListData;
    /**
     * Server detail values; the four text fields start from them, the change flags compare against
     * them and a discard restores them.
     */
    private TransferInfoBean.DataBean transferInfoData;
    /**
     * Type received from the caller; initData maps 3 and 4 to button sets and to transferType, and
     * it is forwarded unchanged when starting AddBackTransferActivity.
     */
    private int incomingTransferType;
    /**
     * Set in initData from incomingTransferType: 3 gives 10 and 4 gives 20.
     */
    private int transferType;
    /**
     * State received from the caller; it selects the visible buttons and, when 15, turns on
     * forceResubmit.
     */
    private int transferState;
    private CommonAdapter<TransferListBean.DataBean.AccessoryBean> accessoryAdapter;
    private GridAdapter photoAdapter;
    // 编辑图片和附件时，创建新的适配器
    private CommonAdapter<FileInfo> newAccessoryAdapter;
    private GridAdapter newPhotoAdapter;
    /**
     * Working copies of the editable values; referralTime and recUnitId change immediately through
     * the pickers, while the other four are read from the text fields only when a commit starts.
     */
    private String diagnosis, mainFindings, rehabilitation, recordNum, recUnitId, referralTime;
    /**
     * Existing server photos still kept; edit-mode deletions remove from it, and its ids are sent
     * first in the images parameter.
     */
    private ArrayList<UploadImageBean> images;
    /**
     * Existing attachments still kept; deletions remove from it, and its ids lead the accessory
     * parameter of the update.
     */
    private ArrayList<TransferListBean.DataBean.AccessoryBean> accessory;
    /**
     * True between enterEditMode and exitEditMode; it switches photo taps from viewing to
     * deleting, attachment taps from opening to deleting, and makes back press ask before
     * discarding.
     */
    private boolean editMode;
    private List<TransferUnitBean.DataBean> transferUnits;
    /**
     * True when the incoming state is 15; submitTransferEdit then sends every field and
     * exitEditMode skips the no-change shortcut.
     */
    private boolean forceResubmit;
    /**
     * Change flags computed in exitEditMode(true) and read later by submitTransferEdit, so they
     * must be set before the upload chain reaches that method; a flag is false when the edited
     * value is null or differs from the server value.
     */
    private boolean referralTimeUnchanged;
    private boolean recUnitUnchanged;
    private boolean recordNumUnchanged;
    private boolean diagnosisUnchanged;
    private boolean mainFindingsUnchanged;
    private boolean rehabilitationUnchanged;
    private boolean imagesUnchanged;
    private boolean accessoriesUnchanged;
    private boolean noNewPhotos;
    private boolean noNewAccessories;
    /**
     * Set when validation passes and cleared on every failure path and when the update request
     * finishes; while true, taps on the photo and attachment lists only show a hint, so the lists
     * cannot change under an upload.
     */
    private boolean submitting;
    /**
     * Snapshot of images taken in initData, used to restore the list on discard and to compare
     * sizes on commit.
     */
    private ArrayList<UploadImageBean> originalImages;
    /**
     * Beans backing newPhotoAdapter, one per picked path plus an empty-url entry for the add cell;
     * upload progress is written into these beans.
     */
    private ArrayList<UploadImageBean> uploadImages;
    private ArrayList<TransferListBean.DataBean.AccessoryBean> originalAccessories;
    /**
     * Newly picked attachment files backing newAccessoryAdapter; it is also passed to the file
     * picker as the current selection and receives upload progress.
     */
    private ArrayList<FileInfo> selectedAccessories;
    /**
     * Paths of newly picked photos in display order; an empty string marks the add cell and is
     * stripped and re-added at the end each time the list is rebuilt.
     */
    private ArrayList<String> selectImageList;
    private int remainingPhotoCount;
    private int remainingAccessoryCount;
    /**
     * Byte budget for attachments: 5 MiB, which is 5,242,880 bytes, less the sizes of kept and
     * selected files. With two kept files of 1,000,000 bytes each, 3,242,880 bytes remain for new
     * picks; removing a file adds its size back.
     */
    private int accessorySizeLeft = 1024 * 1024 * 5;
    /**
     * Limits shared by the remaining-count math; remaining photos are maxPhotoCount minus kept
     * photos, remaining attachments subtract both kept and selected files.
     */
    private int maxPhotoCount = 5;
    private int maxAccessoryCount = 5;
    /**
     * Id list returned by the photo upload with quotes stripped; submitTransferEdit appends it
     * after the kept ids, and a discard resets it to null.
     */
    private String uploadedImageIds;
    private String uploadedAccessoryIds;
    private boolean photoUploadStarted;
    /**
     * Set once a photo upload succeeds; together with uploadedImageIds it lets a later pass
     * through the chain skip uploading the photos again.
     */
    private boolean photosUploaded;
    private boolean accessoriesUploaded;
    /**
     * Assigned the AccessoryDownloader singleton on the first openAccessory call and released in
     * onDestroy.
     */
    private AccessoryDownloader accessoryHandler;

    /**
     * Starts this screen with every value initData reads back; images and accessory travel as
     * Parcelable lists, the beans as Serializable extras, and a null list makes initData hide that
     * section.
     */
    public static void launch(
            Context from,
            TransferListBean.DataBean transferList,
            TransferInfoBean.DataBean transferInfo,
            ArrayList<TransferListBean.DataBean.ImagesBean> images,
            ArrayList<TransferListBean.DataBean.AccessoryBean> accessory,
            int type, int state
    ) {
        Intent intent = new Intent(from, BackTransferInfoActivity.class);
        // CLEAR_TOP together with SINGLE_TOP makes Android reuse an instance already at the top of
        // the task and close any activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TRANSFER_LIST_BEAN, transferList);
        intent.putExtra(EXTRA_TRANSFER_INFO, transferInfo);
        intent.putExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_ACCESSORYS, accessory);
        intent.putExtra(EXTRA_TRANSFER_TYPE, type);
        intent.putExtra(EXTRA_TRANSFER_STATE, state);
        from.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_back_transfer_info;
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setStateColor();
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        // The back icon is routed through onBackPressed so unsaved edits trigger the same discard
        // prompt as the system back key.
        toolbar.setNavigationOnClickListener(view -> BackTransferInfoActivity.this.onBackPressed());
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        images = new ArrayList<>();
        originalImages = new ArrayList<>();
        uploadImages = new ArrayList<>();
        accessory = new ArrayList<>();
        originalAccessories = new ArrayList<>();
        selectedAccessories = new ArrayList<>();
        selectImageList = new ArrayList<>();
        transferUnits = new ArrayList<>();
        setupPhotoGrid(recyclerviewPhoto);
        setupPhotoGrid(newRecyclerviewPhoto);
        setupLinearList(recyclerviewAccessory);
        setupLinearList(newRecyclerviewAccessory);
        Drawable photo = ResourcesCompat.getDrawable(getResources(), R.drawable.decoration_white, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Cell width for both photo grids: screen width less four decoration widths, shared by
        // three columns. On a 1080 px screen with a 10 px decoration, (1080 - 40) / 3 gives 346 px
        // per photo.
        int imageWidth = (dm.widthPixels - photo.getIntrinsicWidth() * 4) / 3;
        // Grid of newly picked photos: the empty-path cell opens the album picker, any picked
        // photo opens the gallery to review the current selection, and during an upload a tap only
        // shows a hint.
        newPhotoAdapter = new GridAdapter(this, new OnPhotoClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (!submitting) {
                    selectImageList.add("");
                    // 空路径是“添加”按钮
                    if (TextUtils.isEmpty(selectImageList.get(position))) {
                        pickPhotosFromAlbum();
                    } else {
                        // 编辑已选照片
                        replacePhoto(position);
                    }
                } else {
                    showHint("正在上传照片，无法修改");
                }
            }
        }, imageWidth);
        // Grid of kept photos: in edit mode a tap asks to delete that photo, otherwise it opens
        // the full-screen viewer at the tapped index.
        photoAdapter = new GridAdapter(this, new OnPhotoClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (!submitting) {
                    if (editMode) {
                        // 删除事件
                        ImageView ivThumbnail = (ImageView) view.findViewById(R.id.iv_icon);
                        // A fresh ImageView receives the same drawable for the dialog preview,
                        // because the thumbnail view already belongs to the grid and a view can
                        // have only one parent.
                        ImageView imageView = new ImageView(BackTransferInfoActivity.this);
                        imageView.setImageDrawable(ivThumbnail.getDrawable());
                        new AlertDialog.Builder(BackTransferInfoActivity.this)
                                .setTitle("提示")
                                .setMessage("确定要删除这张照片吗？")
                                .setView(imageView)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After removal the remaining count and the new-photo grid
                                        // are recalculated; with five kept photos and one deleted,
                                        // remainingPhotoCount goes from 0 to 1, so the hint and
                                        // the add grid reappear.
                                        images.remove(position);
                                        photoAdapter.notifyItemRemoved(position);
                                        recyclerviewPhoto.requestLayout();
                                        remainingPhotoCount = maxPhotoCount - images.size();
                                        if (remainingPhotoCount > 0) {
                                            tvPhotoHint.setVisibility(View.VISIBLE);
                                            newRecyclerviewPhoto.setVisibility(View.VISIBLE);
                                        } else {
                                            tvPhotoHint.setVisibility(View.GONE);
                                            newRecyclerviewPhoto.setVisibility(View.GONE);
                                        }
                                        // The hint text is refreshed even when it is hidden, so it
                                        // is already correct when a later deletion shows it again.
                                        tvPhotoHint.setText("可再添加" + remainingPhotoCount + "张");
                                        if (images.isEmpty()) {
                                            tvPhotoOriginalHint.setText("原照片：已删除");
                                        }
                                        // imageSum is taken before the empty markers are stripped,
                                        // so a marker counts as one entry here; the add cell is
                                        // appended only while this sum stays below maxPhotoCount,
                                        // for example 2 picks plus a marker plus 1 kept gives 4,
                                        // which still adds the cell.
                                        int imageSum = selectImageList.size() + images.size();
                                        while (selectImageList.contains("")) {
                                            selectImageList.remove("");
                                        }
                                        if (imageSum < maxPhotoCount) {
                                            selectImageList.add("");
                                        }
                                        // uploadImages is rebuilt from the paths so
                                        // newPhotoAdapter shows the current picks plus the add
                                        // cell in the same order as selectImageList.
                                        uploadImages.clear();
                                        for (String url : selectImageList) {
                                            uploadImages.add(new UploadImageBean(url));
                                        }
                                        newPhotoAdapter.setImages(uploadImages);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } else {
                        // Outside edit mode the viewer receives the urls of every kept photo and
                        // starts at the tapped position.
                        ArrayList<String> imageUrlList = new ArrayList<>();
                        for (UploadImageBean bean : images) {
                            imageUrlList.add(bean.url);
                        }
                        // 查看照片
                        PhotoViewActivity.start(BackTransferInfoActivity.this, imageUrlList, position);
                    }
                } else {
                    showHint("正在上传照片，无法修改");
                }
            }

        }, imageWidth);
        recyclerviewPhoto.setAdapter(photoAdapter);
        newRecyclerviewPhoto.setAdapter(newPhotoAdapter);
        // Existing attachments, showing file name and formatted size; the list object is
        // accessory, filled later by initData.
        accessoryAdapter = new CommonAdapter<TransferListBean.DataBean.AccessoryBean>(
                this, R.layout.item_accessory_content, accessory
        ) {

            @Override
            public void convert(ViewHolder holder, TransferListBean.DataBean.AccessoryBean data, int position) {
                bindAccessory(holder, data, position);
            }

            protected void bindAccessory(ViewHolder holder, TransferListBean.DataBean.AccessoryBean data, int position) {
                holder.setText(R.id.tv_content, data.fileName);
                holder.setText(R.id.tv_size, FileInfoFactory.formatFileSize(data.fileSize));
            }
        };
        // Newly picked files, showing name, size, time and the progress value that
        // uploadAccessories writes during upload.
        newAccessoryAdapter = new CommonAdapter<FileInfo>(
                this, R.layout.item_select_accessory_content, selectedAccessories
        ) {

            @Override
            public void convert(ViewHolder holder, FileInfo data, int position) {
                bindFileInfo(holder, data, position);
            }

            protected void bindFileInfo(ViewHolder holder, FileInfo fileInfo, int position) {
                holder.setText(R.id.tv_content, fileInfo.getFileName());
                holder.setText(R.id.tv_size, FileInfoFactory.formatFileSize(fileInfo.getFileSize()));
                holder.setText(R.id.tv_time, fileInfo.getTime());
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressbar);
                progressBar.setProgress(fileInfo.getProgress());
            }
        };
        recyclerviewAccessory.setAdapter(accessoryAdapter);
        newRecyclerviewAccessory.setAdapter(newAccessoryAdapter);
    }

    @Override
    public void setListener() {
        accessoryAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Entries without a url are ignored entirely, so they can be neither opened nor
                // deleted.
                TransferListBean.DataBean.AccessoryBean accessoryBean = accessory.get(position);
                if (accessoryBean == null || TextUtils.isEmpty(accessoryBean.url)) return;
                if (!submitting) {
                    if (!editMode) {
                        openAccessory();
                    } else {
                        new AlertDialog.Builder(BackTransferInfoActivity.this)
                                .setTitle(accessoryBean.fileName)
                                .setMessage("确定要删除这个附件吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The size is returned to the budget before the entry is
                                        // removed, because after removal the same index would
                                        // point to the next attachment.
                                        accessorySizeLeft += accessory.get(position).fileSize;
                                        accessory.remove(position);
                                        accessoryAdapter.notifyItemRemoved(position);
                                        recyclerviewAccessory.requestLayout();
                                        // Remaining slots count both kept and newly selected
                                        // files; with 2 kept and 1 selected out of 5, the hint
                                        // reads 2 and the add icon stays visible.
                                        remainingAccessoryCount = maxAccessoryCount - accessory.size() - selectedAccessories.size();
                                        if (remainingAccessoryCount > 0) {
                                            tvAccessoryHint.setVisibility(View.VISIBLE);
                                            ivAddAccessory.setVisibility(View.VISIBLE);
                                            String hintText = "可再添加" + remainingAccessoryCount + "个，仅支持文档和压缩包";
                                            tvAccessoryHint.setText(hintText);
                                        } else {
                                            // At zero remaining the add icon is hidden, but the
                                            // hint stays visible while newly selected files are
                                            // still listed.
                                            if (selectedAccessories.isEmpty()) {
                                                tvAccessoryHint.setVisibility(View.GONE);
                                            }
                                            ivAddAccessory.setVisibility(View.GONE);
                                        }
                                        if (accessory.isEmpty()) {
                                            tvAccessoryOriginalHint.setText("原附件：已删除");
                                        }
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                } else {
                    showHint("正在上传，无法查看");
                }
            }

            // Long presses are consumed without action so they do not also fire a click.
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return true;
            }
        });
        newAccessoryAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            // Tapping a newly picked file asks to drop it from the pending upload; during an
            // upload the tap only shows a hint.
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                if (submitting) {
                    showHint("正在上传，无法修改");
                    return;
                }
                FileInfo selectedFile = selectedAccessories.get(position);
                new AlertDialog.Builder(BackTransferInfoActivity.this)
                        .setTitle("确定要取消此文件上传？")
                        .setMessage(selectedFile.getFileName() + "\n" +
                                FileInfoFactory.formatFileSize(selectedFile.getFileSize())
                                + "\n" +
                                selectedFile.getTime())
                        .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file's size goes back into the byte budget before it leaves
                                // selectedAccessories, keeping the budget equal to 5 MiB minus
                                // kept and selected files.
                                accessorySizeLeft += selectedAccessories.get(position).getFileSize();
                                // Removal is by object rather than index, so it still targets the
                                // confirmed file.
                                selectedAccessories.remove(selectedFile);
                                newAccessoryAdapter.notifyItemRemoved(position);
                                newRecyclerviewAccessory.requestLayout();
                                remainingAccessoryCount = maxAccessoryCount - accessory.size() - selectedAccessories.size();
                                if (remainingAccessoryCount > 0) {
                                    tvAccessoryHint.setVisibility(View.VISIBLE);
                                    ivAddAccessory.setVisibility(View.VISIBLE);
                                    String hintText = "可再添加" + remainingAccessoryCount + "个，仅支持文档和压缩包";
                                    tvAccessoryHint.setText(hintText);
                                } else {
                                    if (selectedAccessories.isEmpty()) {
                                        tvAccessoryHint.setVisibility(View.GONE);
                                    }
                                    ivAddAccessory.setVisibility(View.GONE);
                                }
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return true;
            }
        });
        // Each editable field drives its own counter label, which shows the characters left out of
        // 500.
        bindRemainingCounter(etRecordNum, tvRecordNumHint);
        bindRemainingCounter(etDiagnosis, tvDiagnosisHint);
        bindRemainingCounter(etMainFindings, tvMainFindingsHint);
        bindRemainingCounter(etRehabilitation, tvRehabilitation);
    }

    @Override
    public void initData() {
        // EventBus throws when a subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        transferListData = (TransferListBean.DataBean) getIntent().getExtras().getSerializable(EXTRA_TRANSFER_LIST_BEAN);
        transferInfoData = (TransferInfoBean.DataBean) getIntent().getExtras().getSerializable(EXTRA_TRANSFER_INFO);
        incomingTransferType = getIntent().getExtras().getInt(EXTRA_TRANSFER_TYPE);
        transferState = getIntent().getExtras().getInt(EXTRA_TRANSFER_STATE);
        // State 15 turns on forceResubmit, which later sends every field and allows a commit even
        // when nothing was changed.
        if (15 == transferState) {
            forceResubmit = true;
        }
        // The header and text fields are filled only when both beans arrived; otherwise they keep
        // their layout defaults.
        if (transferListData != null && transferInfoData != null) {
            tvItemOrderNo.setText(getString(R.string.transfer_number) + transferListData.orderNo);
            tvTransferName.setText(transferListData.name);
            // A gender value of 1 shows 男; any other value, including 0, shows 女.
            tvSex.setText(transferListData.gender == 1 ? "男" : "女");
            tvAge.setText("" + transferListData.age);
            tvHomeAddress.setText(transferListData.nowAddress);
            tvTelephone.setText(transferListData.telephone);
            tvReferralTime.setText(transferListData.referralTime);
            tvTransferType.setText(transferListData.transferTypeName);
            tvAppUnit.setText(transferListData.appUnitName);
            tvRecUnit.setText(transferListData.recUnitName);
            tvOfficeName.setText(transferListData.officeName);
            tvTransferState.setText(transferListData.transferStateName);
            // 存储原数据以及id
            referralTime = transferListData.referralTime;
            recUnitId = transferListData.recUnitId;
            String cause = transferListData.cause;
            // The cause row stays hidden unless the list entry carries a non-empty cause.
            if (!TextUtils.isEmpty(cause)) {
                tvCauseHint.setVisibility(View.VISIBLE);
                tvCause.setVisibility(View.VISIBLE);
                tvCause.setText(cause);
            }
            tvActDoctor.setText(transferInfoData.actDoctorName);
            etRecordNum.setText(transferInfoData.recordNum);
            etDiagnosis.setText(transferInfoData.diagnosis);
            etMainFindings.setText(transferInfoData.mainFindings);
            etRehabilitation.setText(transferInfoData.rehabilitation);
            // Both document links are hidden unless both urls are present; exitEditMode uses the
            // same test when it shows them again.
            if (TextUtils.isEmpty(transferInfoData.transferOrderUrl) || TextUtils.isEmpty(transferInfoData.stubCopyUrl)) {
                tvTransferStubCopy.setVisibility(View.GONE);
                tvTransferOderNo.setVisibility(View.GONE);
            }
            // 禁止点击
            tvReferralTime.setClickable(false);
            tvRecUnit.setClickable(false);
        }
        // Kept photos are converted to UploadImageBean with their url and server id; the id is
        // what submitTransferEdit sends back for kept photos.
        ArrayList<TransferListBean.DataBean.ImagesBean> imagesFromIntent = getIntent().getExtras().getParcelableArrayList(EXTRA_IMAGES);
        ArrayList<TransferListBean.DataBean.AccessoryBean> accessoryFromIntent = getIntent().getExtras().getParcelableArrayList(EXTRA_ACCESSORYS);
        if (imagesFromIntent != null) {
            ArrayList<TransferListBean.DataBean.ImagesBean> copy = new ArrayList<>();
            copy.addAll(imagesFromIntent);
            for (TransferListBean.DataBean.ImagesBean image : copy) {
                images.add(new UploadImageBean(image.url, image.id));
            }
            // originalImages holds the same bean objects as images, so a discard can restore the
            // list without rebuilding beans.
            originalImages.addAll(images);
            photoAdapter.setImages(images);
        } else {
            // Only a missing list hides the photo sections; an empty list still leaves them
            // visible.
            recyclerviewPhoto.setVisibility(View.GONE);
            newRecyclerviewPhoto.setVisibility(View.GONE);
            tvPhotoOriginalHint.setVisibility(View.GONE);
        }
        if (accessoryFromIntent != null) {
            accessory.addAll(accessoryFromIntent);
            // Each kept attachment's size is taken from the 5 MiB budget, which is floored at
            // zero; two kept files of 3,145,728 bytes each would give -1,048,576, so the budget
            // becomes 0.
            for (TransferListBean.DataBean.AccessoryBean bean : accessory) {
                accessorySizeLeft -= bean.fileSize;
            }
            if (accessorySizeLeft < 0) {
                accessorySizeLeft = 0;
            }
            originalAccessories.addAll(accessoryFromIntent);
            accessoryAdapter.notifyDataSetChanged();
        } else {
            recyclerviewAccessory.setVisibility(View.GONE);
            newRecyclerviewAccessory.setVisibility(View.GONE);
            tvAccessoryOriginalHint.setVisibility(View.GONE);
        }
        // 根据类型和状态控制按钮的显示
        if (buttonView != null) {
            // Type 3 gives transferType 10 and shows edit and cancel only in states 15 or 20; type
            // 4 gives 20 and shows receive in state 40 or the return button in state 50 when
            // isBack is set. Any other type leaves the buttons as laid out.
            switch (incomingTransferType) {
                case 3:
                    transferType = 10;
                    if (transferState == 15 || transferState == 20) { // 可修改
                        buttonView.setVisibility(View.VISIBLE);
                        btUpdate.setVisibility(View.VISIBLE);
                        btCancel.setText("取消回转");
                        btCancel.setVisibility(View.VISIBLE);
                    } else {
                        buttonView.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    transferType = 20;
                    int state = transferState;
                    switch (state) {
                        case 40:
                            buttonView.setVisibility(View.VISIBLE);
                            btReceive.setVisibility(View.VISIBLE);
                            break;
                        case 50:
                            buttonView.setVisibility(View.VISIBLE);
                            if (transferInfoData.isBack) {
                                btGyration.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            buttonView.setVisibility(View.GONE);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The counter shows 500 minus the current length after each change; a field holding 120
     * characters shows 380/500.
     */
    private void bindRemainingCounter(EditText et, final TextView tv) {
        et.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                String remain = 500 - len + "/500";
                tv.setText(remain);
            }
        });
    }

    /**
     * Three-column grid with 5 dp gaps; nested scrolling is off so the surrounding
     * NestedScrollView scrolls the whole page instead of the grid.
     */
    private void setupPhotoGrid(RecyclerView rv) {
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSmoothScrollbarEnabled(true);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(manager);
        rv.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dip2px(this, 5.0F), false));
    }

    /**
     * Vertical list with nested scrolling off, used for both attachment lists so they scroll with
     * the page.
     */
    private void setupLinearList(RecyclerView rv) {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setSmoothScrollbarEnabled(true);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(manager);
    }

    @OnClick({R.id.tv_office_name, R.id.tv_rec_unit, R.id.tv_telephone,
            R.id.iv_add_accessory, R.id.bt_roll_out, R.id.bt_update, R.id.bt_commit,
            R.id.bt_cancel, R.id.bt_gyration, R.id.tv_referral_time, R.id.tv_transfer_oder_no, R.id.tv_transfer_stub_copy, R.id.bt_receive
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_office_name: // 科室
                ToastUtils.debugMessage(APP.context, "科室");
                break;
            case R.id.tv_rec_unit: // 接收单位
                ToastUtils.debugMessage(APP.context, "接收单位");
                // Units are fetched from the server only while the cache is empty; after that the
                // cached units are shown again.
                if (transferUnits == null || transferUnits.isEmpty()) {
                    fetchTransferUnits();
                } else {
                    // The picker gets its own copy because its search filter clears and refills
                    // the list it is handed, which would otherwise empty the cache.
                    List<TransferUnitBean.DataBean> list = new ArrayList<>();
                    list.addAll(transferUnits);
                    showUnitPicker(list);
                }
                break;
            case R.id.tv_telephone: // 电话
                dialTelephone();
                break;
            case R.id.iv_add_accessory: // 添加附件
                ToastUtils.debugMessage(APP.context, "添加附件");
                // The picker receives the current selection, the remaining byte budget and the
                // remaining slot count, and returns its result to onActivityResult.
                MainFragmentActivity.Companion.start(this, REQUEST_CODE_ADD_ACCESSORY, selectedAccessories, accessorySizeLeft, remainingAccessoryCount);
                break;
            case R.id.bt_roll_out: // 转出按钮
                ToastUtils.debugMessage(APP.context, "转出");
                // Starts a new outgoing referral for the same resident, passing ids as strings.
                AddTransferActivity.Companion.start(BackTransferInfoActivity.this, transferListData.name, transferListData.residentId + "", transferListData.referralId + "", true);
                break;
            case R.id.bt_update: // 修改按钮
                ToastUtils.debugMessage(APP.context, "修改");
                enterEditMode();
                break;
            case R.id.bt_receive: // 接收按钮
                ToastUtils.debugMessage(APP.context, "接收");
                showReceiveCodeDialog();
                break;
            case R.id.bt_gyration: // 回转按钮
                ToastUtils.debugMessage(APP.context, "回转");
                // Starts a return for this referral and forwards the incoming type unchanged.
                AddBackTransferActivity.launch(BackTransferInfoActivity.this, transferListData.name,
                        transferListData.residentId + "", transferListData.referralId + "", transferListData.backReferralId + "", incomingTransferType);
                break;
            case R.id.bt_cancel:
                ToastUtils.debugMessage(APP.context, "取消转诊");
                new AlertDialog.Builder(BackTransferInfoActivity.this)
                        .setTitle(R.string.hint_title)
                        .setMessage("确定取消这条转诊？")
                        .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A null code makes requestCancelOrReceive send the cancel request
                                // instead of a receive.
                                requestCancelOrReceive(null);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
                break;
            case R.id.bt_commit:
                ToastUtils.debugMessage(APP.context, "提交");
                // Commit goes through exitEditMode(true), which computes the change flags and then
                // starts validation and upload.
                exitEditMode(true);
                break;
            case R.id.tv_transfer_oder_no:
                // 转诊单
                NewsContentActivity.start(BackTransferInfoActivity.this, transferInfoData.transferOrderUrl, "转诊单");
                break;
            case R.id.tv_transfer_stub_copy:
                // 存根联
                NewsContentActivity.start(BackTransferInfoActivity.this, transferInfoData.stubCopyUrl, "存根联");
                break;
            case R.id.tv_referral_time:
                ToastUtils.debugMessage(APP.context, "选择时间");
                showDatePicker();
                break;
            default:
                break;
        }
    }

    //拨打电话
    private void dialTelephone() {
        if (transferListData != null && !TextUtils.isEmpty(transferListData.telephone)) {
            new AlertDialog.Builder(BackTransferInfoActivity.this)
                    .setTitle(transferListData.telephone)
                    .setMessage("拨打该居民电话？")
                    .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + transferListData.telephone));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();
        } else {
            showHint("该居民电话号码错误");
        }
    }

    /**
     * Asks for the receive code; an empty input is rejected here because requestCancelOrReceive
     * would treat an empty code as a cancel request.
     */
    private void showReceiveCodeDialog() {
        final EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("请输入接收码：")
                .setView(editText)
                .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = editText.getText().toString();
                        if (TextUtils.isEmpty(code)) {
                            showHint("接收码不能为空");
                        } else {
                            receiveTransfer(code);
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();

    }

    private void receiveTransfer(String code) {
        requestCancelOrReceive(code);
    }

    /**
     * Sends cancel when the code is empty and receive otherwise, each with its own endpoint,
     * parameters, progress text and request id. On status 0 it toasts, posts
     * TransferFilterEvent(true) on the default bus and closes; a null result or another status
     * only shows a hint.
     */
    private void requestCancelOrReceive(String code) {
        String hintBeforeRequest, hintAfterFinish;
        JsonRequest<UserBean> receiveJsonRequest;
        int requestWhat;
        if (TextUtils.isEmpty(code)) { // 取消转诊
            receiveJsonRequest = new JsonRequest<>(ApiConfig.TRANSFER_BACK_CANCEL_URL, RequestMethod.POST, UserBean.class);
            ((Request) receiveJsonRequest.setCancelSign(TAG))
                    .add("referralId", transferListData.referralId)
                    .add("backReferralId", transferListData.backReferralId);
            hintAfterFinish = "取消成功！";
            hintBeforeRequest = "正在取消...";
            // The request id is the what value handed to CallServer and passed back into the
            // callback.
            requestWhat = 82;
        } else { // 接收
            receiveJsonRequest = new JsonRequest<>(ApiConfig.TRANSFER_BACK_RECEIVE_URL, RequestMethod.POST, UserBean.class);
            ((Request) receiveJsonRequest.setCancelSign(TAG))
                    .add("orderNo", transferListData.orderNo)
                    .add("referralId", transferListData.referralId)
                    .add("backReferralId", transferListData.backReferralId)
                    .add("receiveCode", code);
            hintAfterFinish = "接收成功！";
            hintBeforeRequest = "正在接收...";
            requestWhat = 83;
        }

        CallServer.INSTANCE.add(
                this,
                hintBeforeRequest,
                false,
                requestWhat,
                receiveJsonRequest,
                new HttpCallback<UserBean>() {
                    @Override
                    public void onSucceed(int what, HttpResponse<UserBean> response) {
                        UserBean userBean = response.getResult();
                        // A null result means the response could not be parsed into a UserBean,
                        // which is reported separately from a server-side failure status.
                        if (userBean == null) {
                            showHint(R.string.data_error_try_again);
                        } else if (userBean.status == 0) {
                            ToastUtils.showMessage(APP.context, hintAfterFinish);
                            EventBus.getDefault().post(new TransferFilterEvent(true));
                            finish();
                        } else {
                            String message = userBean.message;
                            if (!TextUtils.isEmpty(message)) {
                                message = "请求失败：" + message;
                            } else {
                                message = "请求失败，请重试";
                            }
                            showHint(message);
                        }
                    }
                }
        );
    }

    /**
     * Switches the screen into editing: shows labels and separators, swaps the cancel and edit
     * buttons for commit, unlocks the text fields and the time and unit rows, and recalculates the
     * photo and attachment slots.
     */
    private void enterEditMode() {
        this.editMode = true;
        // 显示“原照片”,“原附件”标题
        tvPhotoOriginalHint.setVisibility(View.VISIBLE);
        tvAccessoryOriginalHint.setVisibility(View.VISIBLE);
        // 显示分割线
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        // 显示提交按钮
        btCommit.setVisibility(View.VISIBLE);
        // 隐藏取消、修改按钮
        btCancel.setVisibility(View.GONE);
        btUpdate.setVisibility(View.GONE);
        // 隐藏转诊单、存根联
        tvTransferStubCopy.setVisibility(View.GONE);
        tvTransferOderNo.setVisibility(View.GONE);
        //设置编辑状态
        setEditTextEditable(etRecordNum, true);
        setEditTextEditable(etDiagnosis, true);
        setEditTextEditable(etMainFindings, true);
        setEditTextEditable(etRehabilitation, true);
        // 添加图标，允许点击
        setRightDrawable(tvReferralTime, R.mipmap.ic_menu_forward);
        setRightDrawable(tvRecUnit, R.mipmap.ic_menu_forward);
        setRightDrawable(tvOfficeName, R.mipmap.ic_menu_forward);
        tvReferralTime.setClickable(true);
        tvRecUnit.setClickable(true);
        // 滑到顶部
        mNestedScrollView.fullScroll(View.FOCUS_UP);
        // set photo status
        if (images.size() < maxPhotoCount) {
            remainingPhotoCount = maxPhotoCount - images.size();
            tvPhotoHint.setText("可再添加" + remainingPhotoCount + "张");
            tvPhotoHint.setVisibility(View.VISIBLE);
            newRecyclerviewPhoto.setVisibility(View.VISIBLE);
            // Old add-cell entries are removed with i-- so the next element is not skipped, then
            // exactly one empty entry is appended as the add cell.
            for (int i = 0; i < uploadImages.size(); i++) {
                UploadImageBean bean = uploadImages.get(i);
                if (TextUtils.isEmpty(bean.url)) {
                    uploadImages.remove(bean);
                    i--;
                }
            }
            uploadImages.add(new UploadImageBean(""));
            newPhotoAdapter.setImages(uploadImages);
        }
        // set accessory status
        accessorySizeLeft = 1024 * 1024 * 5;
        for (TransferListBean.DataBean.AccessoryBean bean : originalAccessories) {
            accessorySizeLeft -= bean.fileSize;
        }
        // With 5 maximum, 3 kept and none selected, 2 slots remain, so the add icon and the hint
        // are shown.
        remainingAccessoryCount = maxAccessoryCount - accessory.size() - selectedAccessories.size();
        if (remainingAccessoryCount > 0) {
            tvAccessoryHint.setVisibility(View.VISIBLE);
            ivAddAccessory.setVisibility(View.VISIBLE);
            String hintText = "可再添加" + remainingAccessoryCount + "个，仅支持文档和压缩包";
            tvAccessoryHint.setText(hintText);
        } else {
            if (selectedAccessories.isEmpty()) {
                tvAccessoryHint.setVisibility(View.GONE);
            }
            ivAddAccessory.setVisibility(View.GONE);
        }
        newRecyclerviewAccessory.setVisibility(View.VISIBLE);
        tvRecordNumHint.setVisibility(View.VISIBLE);
        tvDiagnosisHint.setVisibility(View.VISIBLE);
        tvMainFindingsHint.setVisibility(View.VISIBLE);
        tvRehabilitation.setVisibility(View.VISIBLE);
    }

    /**
     * With submit false it discards edits: the lists are restored from the snapshots, text fields
     * and pickers are reset to the server values and uploaded ids are cleared. In both cases the
     * fields are locked again; with submit true it reads the trimmed fields, computes the change
     * flags and either reports no change or starts validateAndUpload.
     */
    private void exitEditMode(boolean submit) {
        if (!submit) {
            if (!originalImages.isEmpty()) {
                tvPhotoOriginalHint.setText("照片：");
            } else {
                tvPhotoOriginalHint.setVisibility(View.GONE);
            }
            selectImageList.clear();
            uploadImages.clear();
            tvPhotoHint.setVisibility(View.GONE);
            newRecyclerviewPhoto.setVisibility(View.GONE);
            // Kept lists can only shrink while editing, since deletions are the only change made
            // to them, so a size difference is enough to detect that something was removed.
            if (images.size() != originalImages.size()) {
                images.clear();
                images.addAll(originalImages);
                photoAdapter.setImages(images);
            }
            selectedAccessories.clear();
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
            // The pickers change these values directly, so they are reset from the list entry as
            // well as in the view.
            referralTime = transferListData.referralTime;
            tvReferralTime.setText(referralTime);
            recUnitId = transferListData.recUnitId;
            tvRecUnit.setText(transferListData.recUnitName);
            etRecordNum.setText(transferInfoData.recordNum);
            etDiagnosis.setText(transferInfoData.diagnosis);
            etMainFindings.setText(transferInfoData.mainFindings);
            etRehabilitation.setText(transferInfoData.rehabilitation);
            editMode = false;
            btCommit.setVisibility(View.GONE);
            btCancel.setVisibility(View.VISIBLE);
            btUpdate.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(transferInfoData.transferOrderUrl) && !TextUtils.isEmpty(transferInfoData.stubCopyUrl)) {
                tvTransferStubCopy.setVisibility(View.VISIBLE);
                tvTransferOderNo.setVisibility(View.VISIBLE);
            }
            // 放弃修改，清除已上传的照片和附件ID
            uploadedImageIds = null;
            uploadedAccessoryIds = null;
        }
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        setEditTextEditable(etRecordNum, false);
        setEditTextEditable(etDiagnosis, false);
        setEditTextEditable(etMainFindings, false);
        setEditTextEditable(etRehabilitation, false);
        clearDrawables(tvReferralTime);
        clearDrawables(tvRecUnit);
        clearDrawables(tvOfficeName);
        tvReferralTime.setClickable(false);
        tvRecUnit.setClickable(false);
        tvRecordNumHint.setVisibility(View.GONE);
        tvDiagnosisHint.setVisibility(View.GONE);
        tvMainFindingsHint.setVisibility(View.GONE);
        tvRehabilitation.setVisibility(View.GONE);
        // The trimmed text becomes the working value that validation and the update request use.
        if (submit) {
            recordNum = etRecordNum.getText().toString().trim();
            diagnosis = etDiagnosis.getText().toString().trim();
            mainFindings = etMainFindings.getText().toString().trim();
            rehabilitation = etRehabilitation.getText().toString().trim();
            // 去掉原有的空对象
            for (int i = 0; i < uploadImages.size(); i++) {
                UploadImageBean bean = uploadImages.get(i);
                if (TextUtils.isEmpty(bean.url)) {
                    uploadImages.remove(bean);
                }
            }
            if (uploadImages.isEmpty()) {
                tvPhotoHint.setVisibility(View.GONE);
                newRecyclerviewPhoto.setVisibility(View.GONE);
            }
            if (originalImages.isEmpty()) {
                tvPhotoOriginalHint.setVisibility(View.GONE);
            }
            if (selectedAccessories.isEmpty()) {
                tvAccessoryHint.setVisibility(View.GONE);
                ivAddAccessory.setVisibility(View.GONE);
                newRecyclerviewAccessory.setVisibility(View.GONE);
            }
            if (originalAccessories.isEmpty()) {
                tvAccessoryOriginalHint.setVisibility(View.GONE);
            }
            // Each flag is true only when the working value is non-null and equals the server
            // value, so a null working value always counts as changed.
            referralTimeUnchanged = referralTime != null && referralTime.equals(transferListData.referralTime);
            recUnitUnchanged = recUnitId != null && recUnitId.equals(transferListData.recUnitId);
            recordNumUnchanged = recordNum != null && recordNum.equals(transferInfoData.recordNum);
            diagnosisUnchanged = diagnosis != null && diagnosis.equals(transferInfoData.diagnosis);
            mainFindingsUnchanged = mainFindings != null && mainFindings.equals(transferInfoData.mainFindings);
            rehabilitationUnchanged = rehabilitation != null && rehabilitation.equals(transferInfoData.rehabilitation);
            // Kept photos and attachments are compared by count only, which catches deletions; new
            // picks are tracked by noNewPhotos and noNewAccessories.
            imagesUnchanged = images.size() == originalImages.size();
            accessoriesUnchanged = accessory.size() == originalAccessories.size();
            noNewPhotos = uploadImages.isEmpty();
            noNewAccessories = selectedAccessories.isEmpty();
            // When nothing changed and no full resubmit is required, the buttons return to view
            // mode and no request is sent.
            if (referralTimeUnchanged && recUnitUnchanged && recordNumUnchanged && diagnosisUnchanged &&
                    mainFindingsUnchanged && rehabilitationUnchanged && imagesUnchanged && accessoriesUnchanged
                    && noNewPhotos && noNewAccessories
                    && !forceResubmit) {
                showHint("数据未做修改");
                editMode = false;
                btCommit.setVisibility(View.GONE);
                btCancel.setVisibility(View.VISIBLE);
                btUpdate.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(transferInfoData.transferOrderUrl) && !TextUtils.isEmpty(transferInfoData.stubCopyUrl)) {
                    tvTransferStubCopy.setVisibility(View.VISIBLE);
                    tvTransferOderNo.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtils.debugToastNoContext("开始上传修改数据");
                // A second commit while a submission is running only shows a hint instead of
                // starting another chain.
                if (!submitting) {
                    validateAndUpload();
                } else {
                    showHint("正在提交数据！");
                }
            }
        }
    }

    /**
     * Strips the add-cell markers, marks the current picks as checked and limits the choice to the
     * photo slots left; with 2 kept photos up to 3 may be chosen.
     */
    private void pickPhotosFromAlbum() {
        while (selectImageList.contains("")) {
            selectImageList.remove("");
        }
        ArrayList<AlbumFile> defaultSelectedList = new ArrayList<>();
        for (String path : selectImageList) {
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(path);
            albumFile.setChecked(true);
            defaultSelectedList.add(albumFile);
        }
        Album.image(this)
                .multipleChoice()
                .camera(true)
                .selectCount(maxPhotoCount - images.size())
                .columnCount(3)
                .checkedList(defaultSelectedList)
                .filterMimeType(BackTransferInfoActivity::isGif)
                .afterFilterVisibility(false)
                .widget(Widget.newDarkBuilder(this)
                        .title("选择图片")
                        .toolBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed))
                        .statusBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed))
                        .mediaItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED)
                        .bucketItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED)
                        .buttonStyle(Widget.ButtonStyle.newDarkBuilder(this)
                                .setButtonSelector(Color.WHITE, Color.GRAY)
                                .build())
                        .build())
                .onResult(this::onAlbumPicked)
                .start();
    }

    /**
     * Predicate handed to the album's MIME filter; it matches any path containing the text gif
     * anywhere, not only at the extension.
     */
    private static boolean isGif(String path) {
        return path != null && path.contains("gif");
    }

    /**
     * Converts the album result to plain paths so album picks and gallery edits share
     * onPhotosSelected.
     */
    private void onAlbumPicked(ArrayList<AlbumFile> result) {
        ArrayList<String> list = new ArrayList<>();
        for (AlbumFile album : result) {
            list.add(album.getPath());
        }
        onPhotosSelected(list);
    }

    /**
     * Opens the gallery over the current picks at the tapped position; the checked list it returns
     * replaces the selection through onPhotosSelected.
     */
    private void replacePhoto(int position) {
        while (selectImageList.contains("")) {
            selectImageList.remove("");
        }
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
                        .buttonStyle(Widget.ButtonStyle.newDarkBuilder(this)
                                .setButtonSelector(Color.WHITE, Color.GRAY)
                                .build())
                        .build())
                .onResult(this::onPhotosSelected)
                .start();
    }

    /**
     * Adopts the returned paths, drops those the format checker rejects with a hint, appends the
     * add cell while the total stays below the limit and rebuilds uploadImages for the grid.
     */
    private void onPhotosSelected(ArrayList<String> result) {
        selectImageList = result;
        boolean hasUnsupportedFormat = false;
        ArrayList<String> supportedFormatImages = new ArrayList<>();
        for (String image : selectImageList) {
            if (ImageFormatChecker.isSupportedFormat(image)) {
                supportedFormatImages.add(image);
            } else {
                hasUnsupportedFormat = true;
            }
        }
        if (hasUnsupportedFormat) {
            showHint("已去除不支持格式的图片！");
        }
        // The total uses the count before format filtering, so an unsupported pick still counts
        // toward the limit when deciding on the add cell.
        int imageSum = selectImageList.size() + images.size();
        selectImageList = supportedFormatImages;
        while (selectImageList.contains("")) {
            selectImageList.remove("");
        }
        if (imageSum < maxPhotoCount) {
            selectImageList.add("");
        }
        uploadImages.clear();
        for (String url : selectImageList) {
            uploadImages.add(new UploadImageBean(url));
        }
        newPhotoAdapter.setImages(uploadImages);
    }

    /**
     * Changes a field only when its enabled state actually flips; enabling restores the platform
     * edit-text background, disabling hides the keyboard and removes the background so the field
     * reads as plain text.
     */
    private void setEditTextEditable(EditText editText, boolean editable) {
        if (editable) {
            if (!editText.isEnabled()) {
                editText.setEnabled(true);
                editText.setBackgroundResource(android.R.drawable.edit_text);
                editText.clearFocus();
            }
        } else {
            if (editText.isEnabled()) {
                editText.clearFocus();
                KeyboardUtils.hideKeyboard(etDiagnosis, this);
                editText.setBackground(null);
                editText.setEnabled(false);
            }
        }
    }

    /**
     * setCompoundDrawables draws a drawable with the bounds it already has, so the bounds are set
     * to its intrinsic size first, or the icon would not appear.
     */
    private void setRightDrawable(TextView textView, int id) {
        // 设置右侧图标
        Drawable rightDrawable = getResources().getDrawable(id);
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, rightDrawable, null);
    }

    private void clearDrawables(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            new AlertDialog.Builder(BackTransferInfoActivity.this)
                    .setTitle(R.string.hint_title)
                    .setMessage("放弃修改？")
                    .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            exitEditMode(false);
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();

        } else {
            super.onBackPressed();
        }
    }

    // 选择转诊日期对话框
    private void showDatePicker() {
        if (pickTimeDialog == null) {
            pickTimeDialog = new DatePickDialog(this);
            pickTimeDialog.setYearRange(10, 1, true);
            pickTimeDialog.setStartDate(DateUtils.getDate());
            //设置标题
            pickTimeDialog.setTitle("选择转诊日期");
            //设置类型
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setCancelable(false);
        }
        pickTimeDialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                referralTime = simpleDateFormat.format(date);
                tvReferralTime.setText(referralTime);
            }
        });
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    /**
     * Shows the given units in a searchable list dialog; a tap stores the unit id as a string,
     * shows its name and closes the dialog.
     */
    private void showUnitPicker(List<TransferUnitBean.DataBean> units) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        RecyclerView rvUnitList = (RecyclerView) dialogView.findViewById(R.id.rl_select_list);
        final EditText etSearch = (EditText) dialogView.findViewById(R.id.et_search);
        etSearch.setVisibility(View.VISIBLE);
        rvUnitList.setLayoutManager(new LinearLayoutManager(BackTransferInfoActivity.this));
        rvUnitList.addItemDecoration(new DividerItemDecoration(BackTransferInfoActivity.this, 1));
        CommonAdapter<TransferUnitBean.DataBean> bindUnitAdapter = new CommonAdapter<TransferUnitBean.DataBean>(
                BackTransferInfoActivity.this, R.layout.item_dialog_transfer_select_add_person, units
        ) {
            @Override
            public void convert(ViewHolder holder, TransferUnitBean.DataBean data, int position) {
                bindUnit(holder, data, position);
            }

            protected void bindUnit(ViewHolder holder, TransferUnitBean.DataBean unit, int position) {
                holder.setText(R.id.tv_title, unit.unitName);
                holder.getView(R.id.tv_info).setVisibility(View.GONE);
            }
        };
        rvUnitList.setAdapter(bindUnitAdapter);
        final AlertDialog unitDialog = new AlertDialog.Builder(BackTransferInfoActivity.this)
                .setTitle("请选择转入单位：")
                .setView(dialogView)
                .show();
        bindUnitAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The tapped position indexes units, which holds the filtered entries, so it
                // matches what is on screen.
                TransferUnitBean.DataBean unit = units.get(position);
                recUnitId = unit.unitId + "";
                tvRecUnit.setText(unit.unitName);
                unitDialog.dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return true;
            }
        });
        // 搜索过滤
        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable text) {
                String input = text.toString();
                // Filtering rebuilds units from the transferUnits cache, so callers must pass a
                // list other than the cache itself. An empty search matches every unit with a
                // non-empty name.
                units.clear();
                for (TransferUnitBean.DataBean unit : transferUnits) {
                    String unitName = unit.unitName;
                    if (!TextUtils.isEmpty(unitName) && unitName.contains(input)) {
                        units.add(unit);
                    }
                }
                // 提示数据更改
                bindUnitAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the units available for this return, caches them in transferUnits and opens the picker
     * with the returned list; an empty result or error status only shows a hint.
     */
    private void fetchTransferUnits() {
        JsonRequest<TransferUnitBean> transferUnitJsonRequest = new JsonRequest<>(
                ApiConfig.TRANSFER_BACK_UNIT_LIST_URL, TransferUnitBean.class);
        ((Request) transferUnitJsonRequest.setCancelSign(TAG))
                .add("referralId", transferListData.referralId)
                .add("backReferralId", transferListData.backReferralId);
        CallServer.INSTANCE.add(
                this,
                "正在查找...",
                72,
                transferUnitJsonRequest,
                new HttpCallback<TransferUnitBean>() {
                    @Override
                    public void onSucceed(int what, HttpResponse<TransferUnitBean> response) {
                        TransferUnitBean result = response.getResult();
                        if (result == null) {
                            showHint(R.string.data_error_try_again);
                        } else if (result.status == 0) {
                            List<TransferUnitBean.DataBean> data = result.data;
                            if (data == null || data.isEmpty()) {
                                showHint("暂无可回转单位");
                            } else {
                                // The cache gets its own copy of the entries, while the picker
                                // filters the returned list, so the cache keeps every unit.
                                transferUnits.addAll(data);
                                showUnitPicker(data);
                            }
                        } else {
                            String message = getString(R.string.tv_data_error);
                            String details = result.message;
                            if (!TextUtils.isEmpty(details)) {
                                message += "：" + details;
                            }
                            showHint(message);
                        }
                    }
                }
        );
    }

    /**
     * Checks the required values in a fixed order and shows the first missing one in a snackbar.
     * If all are present it sets submitting, checks that every picked photo still exists, and then
     * either compresses the photos or goes straight to the attachment check.
     */
    private void validateAndUpload() {
        String validateResult = null;
        if (TextUtils.isEmpty(recUnitId)) {
            // 请选择转入单位
            validateResult = "请选择转入单位！";
        } else if (TextUtils.isEmpty(referralTime)) {
            // 选转诊时间
            validateResult = "请选转诊时间！";
        } else if (TextUtils.isEmpty(recordNum)) {
            // 填住院病案号
            validateResult = "请填住院病案号！";
        } else if (TextUtils.isEmpty(diagnosis)) {
            // 填写诊断结果
            validateResult = "请填写诊断结果！";
        } else if (TextUtils.isEmpty(mainFindings)) {
            // 填写主要检查结果
            validateResult = "请填写主要检查结果！";
        } else if (TextUtils.isEmpty(rehabilitation)) {
            // 填写治疗经过、下一步治疗方案及康复建议
            validateResult = "请填写治疗经过、下一步治疗方案及康复建议!";
        }
        if (!TextUtils.isEmpty(validateResult)) {
            SnackbarUtils.showLongSnackbar(etRehabilitation, validateResult);
        } else { // 开始上传
            submitting = true;
            ArrayList<File> imageFiles = new ArrayList<>();
            ArrayList<Integer> invalidNum = new ArrayList<>();
            for (int i = 0; i < selectImageList.size(); i++) {
                String image = selectImageList.get(i);
                // Empty entries are the add cell, not photos, so they are skipped.
                if (TextUtils.isEmpty(image)) continue;
                File file = new File(image);
                if (file.exists() && file.isFile()) {
                    imageFiles.add(file);
                } else {
                    invalidNum.add(i);
                }
            }
            // With no picked photos the chain skips compression and upload and goes to the
            // attachments.
            if (invalidNum.isEmpty()) { // 照片存在，可以上传
                if (imageFiles.isEmpty()) {
                    checkAccessoryFiles();
                } else {
                    compressPhotos(imageFiles);
                }
            } else { // 照片不存在
                // A missing photo stops the chain and clears submitting, so the user can commit
                // again after refreshing.
                submitting = false;
                String names = "";
                // Missing positions are shown one-based and joined with 、; indexes 0 and 2 give
                // 第1、3张.
                for (int i = 0; i < invalidNum.size(); i++) {
                    Integer num = invalidNum.get(i);
                    if (i == invalidNum.size() - 1) {
                        names += num + 1;
                    } else {
                        names += (num + 1) + "、";
                    }
                }
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.hint_title))
                        .setMessage("第" + names + "张照片不存在或已损坏，是否刷新图片列表？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Missing files are removed with i-- so the element that moves
                                // into the freed index is checked too.
                                for (int i = 0; i < selectImageList.size(); i++) {
                                    String image = selectImageList.get(i);
                                    if (TextUtils.isEmpty(image)) continue;
                                    File file = new File(image);
                                    if (!file.exists() || !file.isFile()) {
                                        selectImageList.remove(i);
                                        i--;
                                    }
                                }
                                while (selectImageList.contains("")) {
                                    selectImageList.remove("");
                                }
                                // After refreshing, the add cell returns whenever fewer than
                                // maxPhotoCount paths remain.
                                if (selectImageList.size() < maxPhotoCount) {
                                    selectImageList.add("");
                                }
                                uploadImages.clear();
                                for (String url : selectImageList) {
                                    uploadImages.add(new UploadImageBean(url));
                                }
                                newPhotoAdapter.setImages(uploadImages);
                                showHint("刷新照片列表成功！");
                            }
                        })
                        .setNegativeButton("否", null)
                        .show();
            }
        }
    }

    /**
     * With no new attachments it goes straight to submitTransferEdit; otherwise every picked file
     * must still exist before uploadAccessories runs, and a missing file stops the chain and
     * offers to refresh the list.
     */
    private void checkAccessoryFiles() {
        if (!selectedAccessories.isEmpty()) {
            ArrayList<File> accessoryFiles = new ArrayList<>();
            ArrayList<File> invalidFiles = new ArrayList<>();
            for (FileInfo fileInfo : selectedAccessories) {
                String path = fileInfo.getFilePath();
                if (TextUtils.isEmpty(path)) continue;
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    accessoryFiles.add(file);
                } else {
                    invalidFiles.add(file);
                }
            }
            if (invalidFiles.isEmpty()) {
                uploadAccessories(accessoryFiles);
            } else {
                submitting = false;
                StringBuilder names = new StringBuilder();
                for (File file : invalidFiles) {
                    names.append(file.getName());
                }
                String files = "";
                // Missing file names are joined with 、 for the message, without a separator after
                // the last one.
                for (int i = 0; i < invalidFiles.size(); i++) {
                    File file = invalidFiles.get(i);
                    if (i == invalidFiles.size() - 1) {
                        files += file.getName();
                    } else {
                        files += file.getName() + "、";
                    }
                }
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.hint_title))
                        .setMessage("附件：" + files + "不存在或已损坏，是否刷新附件列表？")
                        .setPositiveButton(getString(R.string.button_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes selections whose path matches a missing file, stepping
                                // back after each removal so no entry is skipped.
                                for (int i = 0; i < selectedAccessories.size(); i++) {
                                    FileInfo fileInfo = selectedAccessories.get(i);
                                    for (int j = 0; j < invalidFiles.size(); j++) {
                                        File file = invalidFiles.get(j);
                                        if (file.getAbsolutePath().equals(fileInfo.getFilePath())) {
                                            selectedAccessories.remove(i);
                                            i--;
                                        }
                                    }
                                }
                                selectedAccessories.removeAll(invalidFiles);
                                newAccessoryAdapter.notifyDataSetChanged();
                                newRecyclerviewAccessory.requestLayout();
                                showHint("刷新附件列表成功！");
                            }
                        })
                        .setNegativeButton(getString(R.string.button_cancel), null)
                        .show();
            }
        } else {
            submitTransferEdit();
        }
    }

    /**
     * Shows a non-cancellable progress dialog and compresses on a new thread, because Luban's
     * get() compresses synchronously.
     */
    private void compressPhotos(ArrayList<File> images) {
        ArrayList<String> photoPaths = new ArrayList<>();
        for (File image : images) {
            photoPaths.add(image.getAbsolutePath());
        }
        // 压缩照片并显示进度条
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在压缩照片...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(() -> BackTransferInfoActivity.this.compressInBackground(photoPaths, progressDialog)).start();
    }

    /**
     * Runs off the main thread; ignoreBy(100) leaves files under 100 KB uncompressed. The
     * compressed files go on to the upload through runOnUiThread, and an IO error clears
     * submitting and shows a hint there.
     */
    private void compressInBackground(ArrayList photoPaths, ProgressDialog progressDialog) {
        try {
            final List<File> compressedPhotos = Luban.with(this)
                    .load(photoPaths)
                    .ignoreBy(100)
                    .get();
            runOnUiThread(() -> BackTransferInfoActivity.this.onCompressFinished(progressDialog, compressedPhotos));
        } catch (IOException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            runOnUiThread(() -> {
                submitting = false;
                showHint("压缩照片时出错");
            });
        }
    }

    /**
     * Back on the main thread: closes the dialog and hands the compressed files to the upload.
     */
    private void onCompressFinished(ProgressDialog progressDialog, List<File> compressedPhotos) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        uploadPhotos(compressedPhotos);
    }

    // 压缩成功后的回调
    private void uploadPhotos(List<File> photos) {
        photoUploadStarted = true;
        for (UploadImageBean bean : uploadImages) {
            if (!TextUtils.isEmpty(bean.url))
                bean.progress = 0;
        }
        newPhotoAdapter.setImages(uploadImages);
        if (TextUtils.isEmpty(uploadedImageIds) || !photosUploaded) {
            StringRequest uploadRequest = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            // 300,000 ms gives a five-minute connect and read limit for large uploads.
            uploadRequest.setConnectTimeout(300_000);
            uploadRequest.setReadTimeout(300_000);
            uploadRequest.setCancelSign(TAG);
            UploadProgressListener uploadProgress = new UploadProgressListener() {
                @Override
                public void onProgress(int position, int progress) {
                    uploadImages.get(position).progress = progress;
                    newPhotoAdapter.notifyItemChanged(position);
                }
            };
            for (int i = 0; i < photos.size(); i++) {
                File photo = photos.get(i);
                AppLog.info(photo.getAbsolutePath());
                String photoKey = "image" + i;
                FileBinary binary = new FileBinary(photo);
                binary.setUploadListener(i, uploadProgress);
                uploadRequest.add(photoKey, binary);
            }
            CallServer.INSTANCE.add(
                    33,
                    uploadRequest,
                    new HttpCallback<String>() {
                        @Override
                        public void onSucceed(int what, HttpResponse<String> response) {
                            photosUploaded = true;
                            // The response is used as an id list after removing quotes, so a body
                            // of "12,13" with quotes becomes 12,13.
                            uploadedImageIds = response.getResult();
                            uploadedImageIds = uploadedImageIds.replace("\"", "");
                            AppLog.verbose("照片上传完成：" + uploadedImageIds);
                            checkAccessoryFiles();
                        }

                        @Override
                        public void onFailed(int what) {
                            // A failed upload ends the chain and allows a new commit.
                            submitting = false;
                            showHint("照片上传失败，请重试");
                            photoUploadStarted = false;
                        }
                    }
            );
        } else {
            AppLog.verbose("照片已上传：" + images);
            checkAccessoryFiles();
        }
    }

    // 附件上传
    private void uploadAccessories(ArrayList<File> accessoryFiles) {
        if (TextUtils.isEmpty(uploadedAccessoryIds) || !accessoriesUploaded) {
            StringRequest uploadRequest = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            uploadRequest.setConnectTimeout(300_000);
            uploadRequest.setReadTimeout(300_000);
            uploadRequest.setCancelSign(TAG);
            UploadProgressListener uploadProgress = new UploadProgressListener() {
                @Override
                public void onProgress(int position, int progress) {
                    selectedAccessories.get(position).setProgress(progress);
                    newAccessoryAdapter.notifyItemChanged(position);
                }
            };
            for (int i = 0; i < accessoryFiles.size(); i++) {
                File file = accessoryFiles.get(i);
                AppLog.info(file.getAbsolutePath());
                String accessoryKey = "accessory" + i;
                FileBinary binary = new FileBinary(file);
                binary.setUploadListener(i, uploadProgress);
                uploadRequest.add(accessoryKey, binary);
            }
            CallServer.INSTANCE.add(
                    33,
                    uploadRequest,
                    new HttpCallback<String>() {
                        @Override
                        public void onSucceed(int what, HttpResponse<String> response) {
                            accessoriesUploaded = true;
                            uploadedAccessoryIds = response.getResult();
                            uploadedAccessoryIds = uploadedAccessoryIds.replace("\"", "");
                            AppLog.verbose("附件上传完成：" + uploadedAccessoryIds);
                            submitTransferEdit();
                        }

                        @Override
                        public void onFailed(int what) {
                            showHint("附件上传失败，请重试");
                            // Only this failure path resets the uploaded flag, so the next commit
                            // uploads the attachments again.
                            accessoriesUploaded = false;
                            submitting = false;
                        }
                    }
            );
        } else {
            AppLog.verbose("附件也已上传：" + uploadedAccessoryIds);
            submitTransferEdit();
        }
    }

    // 提交修改数据
    private void submitTransferEdit() {
        JsonRequest<UserBean> updateRequest = new JsonRequest<>(ApiConfig.TRANSFER_BACK_UPDATE_URL, RequestMethod.POST, UserBean.class);
        // params mirrors the request parameters as a query-style string and is used only for the
        // log line.
        String params = "referralId=" + transferListData.referralId + "&backReferralId=" + transferListData.backReferralId;
        updateRequest.add("referralId", transferListData.referralId);
        updateRequest.add("backReferralId", transferListData.backReferralId);
        if (forceResubmit) {
            updateRequest.add("transferTime", referralTime);
            params += "&transferTime=" + referralTime;
            updateRequest.add("unitId", recUnitId);
            params += "&unitId=" + recUnitId;
            updateRequest.add("recordNum", recordNum);
            params += "&recordNum=" + recordNum;
            updateRequest.add("diagnosis", diagnosis);
            params += "&diagnosis=" + diagnosis;
            updateRequest.add("mainFindings", mainFindings);
            params += "&mainFindings=" + mainFindings;
            updateRequest.add("rehabilitation", rehabilitation);
            params += "&rehabilitation=" + rehabilitation;
        } else {
            if (!referralTimeUnchanged) {
                updateRequest.add("transferTime", referralTime);
                params += "&transferTime=" + referralTime;
            }
            if (!recUnitUnchanged) {
                updateRequest.add("unitId", recUnitId);
                params += "&unitId=" + recUnitId;
            }
            if (!recordNumUnchanged) {
                updateRequest.add("recordNum", recordNum);
                params += "&recordNum=" + recordNum;
            }
            if (!diagnosisUnchanged) {
                updateRequest.add("diagnosis", diagnosis);
                params += "&diagnosis=" + diagnosis;
            }
            if (!mainFindingsUnchanged) {
                updateRequest.add("mainFindings", mainFindings);
                params += "&mainFindings=" + mainFindings;
            }
            if (!rehabilitationUnchanged) {
                updateRequest.add("rehabilitation", rehabilitation);
                params += "&rehabilitation=" + rehabilitation;
            }
        }
        // 拼接现有照片ID
        StringBuilder imageIds = new StringBuilder();
        for (int i = 0; i < images.size(); i++) {
            UploadImageBean bean = images.get(i);
            if (i < images.size() - 1) {
                imageIds.append(bean.id).append(",");
            } else {
                imageIds.append(bean.id);
            }
        }
        // With kept ids 5 and 7 and an upload result of 12, the parameter is 5,7,12; with no kept
        // photos it is uploadedImageIds as it stands.
        String imageIdParam = uploadedImageIds;
        if (imageIds.length() > 0) {
            if (!TextUtils.isEmpty(uploadedImageIds)) {
                // The merged list goes into a local value, so uploadedImageIds keeps holding only
                // the upload response.
                imageIdParam = imageIds.toString() + "," + uploadedImageIds;
            } else {
                imageIdParam = imageIds.toString();
            }
        }
        updateRequest.add("images", imageIdParam);
        params += "&images=" + imageIdParam;
        imageIds.delete(0, imageIds.length());
        // 拼接附件ID
        StringBuilder accessoryIds = new StringBuilder();
        for (int i = 0; i < accessory.size(); i++) {
            TransferListBean.DataBean.AccessoryBean bean = accessory.get(i);
            if (i < accessory.size() - 1) {
                accessoryIds.append(bean.id).append(",");
            } else {
                accessoryIds.append(bean.id);
            }
        }
        // Attachment ids are built the same way: kept ids first, then the ids returned by
        // uploadAccessories.
        String accessoryIdParam = uploadedAccessoryIds;
        if (accessoryIds.length() > 0) {
            if (!TextUtils.isEmpty(uploadedAccessoryIds)) {
                accessoryIdParam = accessoryIds.toString() + "," + uploadedAccessoryIds;
            } else {
                accessoryIdParam = accessoryIds.toString();
            }
        }
        updateRequest.add("accessory", accessoryIdParam);
        params += "&accessory=" + accessoryIdParam;
        AppLog.verbose(params);
        submitting = false;
        // On status 0 it toasts, posts TransferFilterEvent(true) and closes; onFinish clears
        // submitting whatever the outcome.
        CallServer.INSTANCE.add(this, "正在修改...", false, 73, updateRequest, new HttpCallback<UserBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<UserBean> response) {
                UserBean result = response.getResult();
                if (result == null) {
                    showHint(R.string.data_error_try_again);
                } else if (result.status == 0) {
                    ToastUtils.showMessage(APP.context, "修改成功！");
                    EventBus.getDefault().post(new TransferFilterEvent(true));
                    finish();
                } else {
                    String message = result.message;
                    if (!TextUtils.isEmpty(message)) {
                        message = "提交失败：" + message;
                    } else {
                        message = "提交失败，请重试";
                    }
                    showHint(message);
                }
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                submitting = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an intent leaves the current selection untouched.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_ADD_ACCESSORY) {
            ArrayList<FileInfo> files = data.getParcelableArrayListExtra(MainFragmentActivity.Companion.getResultKey());
            if (files != null && !files.isEmpty()) {
                for (FileInfo previous : selectedAccessories) {
                    accessorySizeLeft += previous.getFileSize();
                }
                selectedAccessories.clear();
                boolean hasUnsupportedFormat = false;
                for (FileInfo fileInfo : files) {
                    if (FileInfoFactory.hasExtension(fileInfo.getFilePath(), new String[]{
                            "doc", "docx", "dot", "xls", "xlsx", "pdf", "ppt", "pptx", "txt", "zip", "ZIP", "rar", "RAR"
                    })) {
                        accessorySizeLeft -= fileInfo.getFileSize();
                        selectedAccessories.add(fileInfo);
                    } else {
                        hasUnsupportedFormat = true;
                    }
                }
                if (hasUnsupportedFormat) {
                    showHint("已去除不支持格式的附件！");
                }
                remainingAccessoryCount = maxAccessoryCount - accessory.size() - selectedAccessories.size();
                if (remainingAccessoryCount > 0) {
                    tvAccessoryHint.setVisibility(View.VISIBLE);
                    ivAddAccessory.setVisibility(View.VISIBLE);
                    String hintText = "可再添加" + remainingAccessoryCount + "个，仅支持文档和压缩包";
                    tvAccessoryHint.setText(hintText);
                } else {
                    if (selectedAccessories.isEmpty()) {
                        tvAccessoryHint.setVisibility(View.GONE);
                    }
                    ivAddAccessory.setVisibility(View.GONE);
                }
            }
            // The list is refreshed even when the result was empty and the selection was kept.
            newAccessoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transfer_download, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (transferListData != null) {
            FileListActivity.start(this, FileUtils.getStoragePath(APP.context) + "/TransferFile/" + transferListData.orderNo + "/");
        } else {
            showHint(R.string.data_error_try_again);
        }
        return false;
    }

    /**
     * Hands all kept attachments and the order number to the downloader singleton, which opens
     * them.
     */
    private void openAccessory() {
        if (accessoryHandler == null) {
            accessoryHandler = AccessoryDownloader.INSTANCE;
        }
        accessoryHandler.open(BackTransferInfoActivity.this, accessory, transferListData.orderNo);
    }

    /**
     * Sticky delivery lets a message posted before this screen registers still arrive; when the
     * text equals AddBackTransferActivity's simple name, the sticky copy is removed so it is not
     * delivered again, and this screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(String event) {
        if (!TextUtils.isEmpty(event) && AddBackTransferActivity.class.getSimpleName().equals(event)) {
            EventBus.getDefault().removeStickyEvent(event);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (accessoryHandler != null) {
            accessoryHandler.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
