/*
 * Lets a doctor edit an existing signing record for a resident. The screen is filled from a
 * signing record and focus-group lists passed in the start intent, and the doctor may change the
 * service pack, the focus groups and their start dates, the signing date, the agreement and
 * hand-held photos, and both handwritten signatures. Submitting runs a fixed chain: the reason
 * dialog, a confirmation warning, background compression of photos that are local files, one
 * multipart upload of photos and signatures, and then the update request built from the returned
 * ID string. Focus-group edits work on a list that is copied into a backup on confirm and restored
 * from it on cancel. Every network request carries TAG so that all of them can be cancelled
 * together.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.FocusGroupBean;
import com.ixrerix.familydoctor.doc.bean.ServicePackBean;
import com.ixrerix.familydoctor.doc.bean.SignInfoBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.commonality.ImageActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.service.UpdateJWTokenIntentService;
import com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import top.zibin.luban.Luban;

import unnamed.AlertDialogHelper;
import unnamed.ApiConfig;
import unnamed.AppLog;
import unnamed.CallServer;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.FileUtils;
import unnamed.GroupTypes;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.LoadingDialog;
import unnamed.OnSelectListener;
import unnamed.RequestDialogCancel;
import unnamed.StringRequest;
import unnamed.ToastUtils;
import unnamed.UserSession;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import unnamed.DatePickDialog;
import unnamed.OnDateClearedListener;
import unnamed.OnSureListener;
import unnamed.DatePickType;

/**
 * 更新签约
 */
public class SignTheContractUpdateActivity extends BaseActivity {
    /**
     * Cancel sign put on every request this screen sends, so that onDestroy, the
     * RequestDialogCancel handler and loadFocusGroups can drop them all with one call.
     */
    private static final String TAG = "SignTheContractUpdateActivity";
    @BindView(R.id.rl_focus_groups)
    RelativeLayout rl_focus_groups;
    @BindView(R.id.tv_update_sign_focus_groups)
    TextView tv_update_sign_focus_groups;
    @BindView(R.id.tv_update_sign_select_package)
    TextView tv_update_sign_select_package;
    @BindView(R.id.tv_update_sign_gender)
    TextView tv_update_sign_gender;
    @BindView(R.id.tv_update_sign_name)
    TextView tv_update_sign_name;
    @BindView(R.id.tv_update_sign_id_card)
    TextView tv_update_sign_id_card;
    @BindView(R.id.tv_update_sign_resident_phone)
    TextView tv_update_sign_resident_phone;
    /**
     * Agreement photo cell. It is loaded from signInfo.photoSignUrl, and tapping it opens the
     * picker under AGREEMENT_TAG through showPhotoPicker.
     */
    @BindView(R.id.iv_update_sign_xyz)
    ImageView iv_update_sign_xyz;
    /**
     * Resident hand-held photo cell. It is loaded from signInfo.certPhotoIdUrl and replaced
     * through the picker under RESIDENT_TAG.
     */
    @BindView(R.id.iv_update_sign_scz)
    ImageView iv_update_sign_scz;

    @BindView(R.id.bt_update_sign)
    Button bt_update_sign;
    @BindView(R.id.promptMsg1)
    TextView promptMsg1;
    @BindView(R.id.ll_select_package)
    LinearLayout ll_select_package;
    @BindView(R.id.tv_id_card_demo)
    TextView tv_id_card_demo;
    @BindView(R.id.tv_id_person_demo)
    TextView tv_id_person_demo;
    @BindView(R.id.llSelectSignTime)
    LinearLayout llSelectSignTime;
    @BindView(R.id.selectSignTime)
    TextView selectSignTime;
    @BindView(R.id.imgPersonSign)
    ImageView imgPersonSign;
    @BindView(R.id.imgDoctorSign)
    ImageView imgDoctorSign;
    /**
     * Its visibility decides whether showUpdateReasonDialog insists on both signatures; initView
     * always makes it visible.
     */
    @BindView(R.id.llSignature)
    LinearLayout llSignature;
    @BindView(R.id.llSignatureHint)
    LinearLayout llSignatureHint;
    /**
     * Request codes 100 to 103 must stay distinct, because the picker callbacks and
     * onActivityResult route a result to the right image and path by this value alone.
     */
    private static final int RESIDENT_PHOTO_REQUEST = 100;
    /**
     * Fragment tags passed to SelectPictureFragment.show. The listener in setListener expects one
     * of these two tags as its type argument and treats any other value as a data error.
     */
    private static final String RESIDENT_TAG = "IV_RESIDNET";
    private static final int AGREEMENT_PHOTO_REQUEST = 101;
    private static final int PERSON_SIGN_REQUEST = 102;
    private static final int DOCTOR_SIGN_REQUEST = 103;
    private static final String AGREEMENT_TAG = "IV_AGREEMENT";
    private static final String SELECTED_LIST_KEY = "selectedList";
    private static final String OPTIONS_LIST_KEY = "optionsList";

    private static final String INFO_KEY = "info";
    /**
     * Comma-joined IDs of the confirmed focus groups. refreshFocusGroupText rebuilds it and
     * submitUpdate sends it as fgoIds.
     */
    private StringBuilder selectedIds;
    /**
     * Comma-joined start dates in the same order as selectedIds, with a single space standing in
     * for a missing date; submitUpdate sends it as startDates.
     */
    private StringBuilder selectedDates;
    /**
     * Display text for the confirmed focus groups, written into tv_update_sign_focus_groups.
     */
    private StringBuilder focusGroupText;
    /**
     * Built once and reused by showFocusGroupDialog; each opening gives it a new content view and
     * new button listeners.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Last focus-group dialog shown. It is checked so that a second dialog is not opened while one
     * is still on screen.
     */
    private AlertDialog focusGroupDialog;
    /**
     * Working list that the focus-group dialog edits directly. Selection and date changes here
     * stay provisional until the confirm button copies them into originalOptions.
     */
    private List<FocusGroupBean.DataBean.OptionsListBean> data;
    /**
     * Backup of the confirmed focus-group state, held as separate copies of each option. Cancel
     * restores data from it, and refreshFocusGroupText reads only this list.
     */
    private ArrayList<FocusGroupBean.DataBean.OptionsListBean> originalOptions;
    private CommonAdapter<FocusGroupBean.DataBean.OptionsListBean> mAdapter;
    /**
     * Holds either a server URL from the signing record or a local path from the picker. Only a
     * path that names an existing file is compressed and uploaded.
     */
    private String residentPhotoPath;
    private String agreementPhotoPath;
    private RequestManager imageLoader;
    private ServicePackBean.DataBean servicePack;
    private String packageName;
    private SelectPictureFragment selectPictureFragment;
    private DatePickDialog pickTimeDialog;
    /**
     * Last reason entered. It is kept so that reopening the reason dialog shows it again, and
     * submitUpdate sends it as updateReason.
     */
    private String updateMsg;
    /**
     * Set in onWarningConfirmed and read by submitUpdate to tell which photo a three-ID upload
     * result belongs to.
     */
    private boolean agreementIsFile;
    private boolean residentIsFile;
    /**
     * Comma-joined ID string returned by the upload. Together with photoUploaded it lets a retry
     * skip the upload and resubmit the same IDs.
     */
    private String uploadedPhotoUrl;
    private boolean photoUploaded = false;
    private SignInfoBean.DataBean signInfo;
    /**
     * Signing date in yyyy-MM-dd form, sent as signTime. It is null when the record does not show
     * a signing date, so no signTime is sent then.
     */
    private String signingDate;
    /**
     * True while the doctor signature should come from UserSession.signatureId instead of an
     * uploaded drawing; drawing a new doctor signature sets it to false.
     */
    private boolean hasDoctorSignUrl;
    /**
     * Taken from DateUtils.getCurrentYearInfo() and passed as the first argument of the
     * signing-date picker's year range.
     */
    private int account;
    /**
     * Overwritten from each option while the backup is built, so it ends up holding the last
     * option's flag. That one flag then decides, for every entry, whether refreshFocusGroupText
     * prints start times.
     */
    private boolean hiddenTime;
    /**
     * Local files of the drawn signatures returned by SignNameActivity. The resident one is added
     * to every upload, and the doctor one only while hasDoctorSignUrl is false.
     */
    private String doctorSignPath;
    private String personSignPath;

    public static void start(final Context context, SignInfoBean.DataBean info,
                             ArrayList<FocusGroupBean.DataBean.SelectedList> selected,
                             ArrayList<FocusGroupBean.DataBean.OptionsListBean> options) {
        Intent intent = new Intent(context, SignTheContractUpdateActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and removes the
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INFO_KEY, info);
        intent.putExtra(SELECTED_LIST_KEY, selected);
        intent.putExtra(OPTIONS_LIST_KEY, options);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutResID() {
        return R.layout.activity_sign_the_contract_update;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);//导航栏图标
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void initView() {
        // The builders and lists are created before the extras are read, because the extras branch
        // fills data and originalOptions and then calls refreshFocusGroupText.
        this.focusGroupText = new StringBuilder();
        this.data = new ArrayList<>();
        this.originalOptions = new ArrayList<>();
        this.selectedIds = new StringBuilder();
        this.selectedDates = new StringBuilder();
        this.selectPictureFragment = SelectPictureFragment.Companion.newInstance(false);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two image cells per row share the width left after 21 dp of margins, at a height of
        // 10/18 of that width. Example: 1080 px wide at 3 px per dp gives (1080 - 63) / 2 = 508 px
        // wide and (int)(508 / 18f * 10) = 282 px high.
        int width = (dm.widthPixels - DensityUtils.dip2px(this, 7 * 3)) / 2;
        int height = (int) (width / 18f * 10);
        setViewSize(iv_update_sign_xyz, width, height);
        setViewSize(iv_update_sign_scz, width, height);
        setViewSize(imgPersonSign, width, height);
        setViewSize(imgDoctorSign, width, height);

        // Glide requests made through this manager are tied to this activity's lifecycle.
        imageLoader = Glide.with(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            signInfo = extras.getParcelable(INFO_KEY);
            if (signInfo != null) {
                // The server URLs seed the photo paths. An untouched photo therefore fails
                // isLocalFile later and is kept by its existing ID rather than uploaded.
                agreementPhotoPath = signInfo.photoSignUrl;
                residentPhotoPath = signInfo.certPhotoIdUrl;
                // A non-empty existing package name lets submitting pass the service-pack check
                // without choosing a new pack.
                packageName = signInfo.packageName;

                // A gender value of 1 shows 男 (male); any other value shows 女 (female).
                tv_update_sign_gender.setText(signInfo.gender == 1 ? "男" : "女");
                tv_update_sign_name.setText(signInfo.residentName);
                tv_update_sign_id_card.setText(signInfo.idCard);
                String phone = TextUtils.isEmpty(signInfo.telephone) ? "无" : signInfo.telephone;
                tv_update_sign_resident_phone.setText(phone);

                String packageName = TextUtils.isEmpty(signInfo.packageName) ? "请选择服务包" : signInfo.packageName;
                tv_update_sign_select_package.setText(packageName);
                if (signInfo.showSigningDate) {//显示签约时间
                    // An empty stored signing date is replaced by a default day, which is also
                    // written back into signInfo.
                    if (TextUtils.isEmpty(signInfo.signingDate)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Calendar calendar = Calendar.getInstance();
                        // The device clock is used only while it is less than one day (86 400 000
                        // ms) past UserSession.serverTime; otherwise appSysTime gives the default
                        // signing date. Example: a device clock two days past appSysTime yields
                        // the appSysTime day.
                        if (currentTimeMillis < UserSession.serverTime + 86400000L) {//时间正常
                            calendar.setTimeInMillis(currentTimeMillis);
                        } else {//异常
                            calendar.setTimeInMillis(UserSession.serverTime);
                        }
                        signInfo.signingDate = dateFormat.format(calendar.getTime());
                    }
                    llSelectSignTime.setVisibility(View.VISIBLE);
                    selectSignTime.setText(signInfo.signingDate);
                    this.signingDate = signInfo.signingDate;

                } else {//不显示签约时间
                    llSelectSignTime.setVisibility(View.GONE);
                    this.signingDate = null;
                }
                if (signInfo.settlementStatus != 0) {
                    //结算状态不为0时，禁止重新选择服务包，并隐藏箭头
                    ll_select_package.setClickable(false);
                    tv_update_sign_select_package.setCompoundDrawables(null, null, null, null);
                }
            } else {
                showHint(R.string.data_error_try_again);
            }

            // The focus-group lists are read independently of signInfo. Both must be present;
            // otherwise data stays empty and the first tap on the focus-group row fetches the list
            // from the server.
            ArrayList<FocusGroupBean.DataBean.SelectedList> selectedLists =
                    (ArrayList<FocusGroupBean.DataBean.SelectedList>) extras.getSerializable(SELECTED_LIST_KEY);
            ArrayList<FocusGroupBean.DataBean.OptionsListBean> optionsLists =
                    (ArrayList<FocusGroupBean.DataBean.OptionsListBean>) extras.getSerializable(OPTIONS_LIST_KEY);
            if (selectedLists != null && optionsLists != null) {
                data.addAll(optionsLists);

                // data holds the same option objects, so this marking is visible there. Each
                // selected entry marks the option with the same id as selected and copies its time
                // and changeable flag; options with no matching entry keep the values they arrived
                // with.
                if (!selectedLists.isEmpty()) {//选中的人群
                    for (FocusGroupBean.DataBean.SelectedList list : selectedLists) {
                        for (FocusGroupBean.DataBean.OptionsListBean options : optionsLists) {
                            if (list.id == options.id) {//选中
                                options.date = list.time;
                                options.select = true;
                                options.changeable = list.changeable;//是否可变更
                            }
                        }
                    }
                }


                // The copies carry only name, id, select, date, picker, code and required, which
                // is why cancel can restore only select, date and picker.
                for (FocusGroupBean.DataBean.OptionsListBean options : data) {//备份一份
                    originalOptions.add(new FocusGroupBean.DataBean.OptionsListBean(options.name, options.id,
                            options.select, options.date, options.pickTimeDialog, options.code, options.required));

                    hiddenTime = options.hiddenTime;
                }

                // Passing false only rebuilds the text, IDs and dates from the backup just made,
                // without copying data into it first.
                refreshFocusGroupText(false);
            }


            //刷新JW Token
            UpdateJWTokenIntentService.start(this);
            // Server images need the session token as a Bearer Authorization header, so each URL
            // is wrapped with these headers before Glide loads it.
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + UserSession.token)
                    .build();
            if (!TextUtils.isEmpty(agreementPhotoPath)) {
                GlideUrl glideUrl = new GlideUrl(agreementPhotoPath, headers);
                imageLoader.load(glideUrl)
                        .apply(new RequestOptions().placeholder(R.mipmap.nim_default_img)
                                .error(R.mipmap.ic_pic_failed)).into(iv_update_sign_xyz);
            }
            if (!TextUtils.isEmpty(residentPhotoPath)) {
                GlideUrl glideUrl = new GlideUrl(residentPhotoPath, headers);
                imageLoader.load(glideUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.nim_default_img)
                                .error(R.mipmap.ic_pic_failed)).into(iv_update_sign_scz);
            }
        } else {
            showHint(R.string.data_error_try_again);
        }
        // Showing the signature block makes both signatures required in showUpdateReasonDialog,
        // unless a cached upload result already exists.
        llSignature.setVisibility(View.VISIBLE);
        llSignatureHint.setVisibility(View.VISIBLE);
    }


    @Override
    public void setListener() {
        // Each callback of the shared picker is routed by its type tag or its request code to the
        // agreement photo or the resident photo. Any other value closes the picker and shows a
        // data-error hint.
        selectPictureFragment.setOnSelcectClickListener(new OnSelectListener() {
            @Override
            public void onCameraClick(@Nullable String type) {
                // Camera capture is started with the same request code that dataListener later
                // switches on.
                if (!TextUtils.isEmpty(type)) {
                    switch (type) {
                        case AGREEMENT_TAG:
                            selectPictureFragment.showCamera(AGREEMENT_PHOTO_REQUEST);
                            break;
                        case RESIDENT_TAG:
                            selectPictureFragment.showCamera(RESIDENT_PHOTO_REQUEST);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                } else {
                    dismiss(R.string.data_error_try_again);
                }
            }

            @Override
            public void dataListener(int requestCode, @NonNull ArrayList<String> list) {
                AppLog.verbose("dataListener回调：" + requestCode);
                // An empty result resets the matching cell to the camera icon and nulls its path,
                // so no new photo is uploaded for it.
                if (list.isEmpty()) {
                    switch (requestCode) {
                        case AGREEMENT_PHOTO_REQUEST:
                            iv_update_sign_xyz.setImageResource(R.drawable.action_camera);
                            agreementPhotoPath = null;
                            break;
                        case RESIDENT_PHOTO_REQUEST:
                            iv_update_sign_scz.setImageResource(R.drawable.action_camera);
                            residentPhotoPath = null;
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                } else {
                    AppLog.verbose(list.toString());
                    switch (requestCode) {
                        case AGREEMENT_PHOTO_REQUEST:
                            // Only the first returned path is used.
                            agreementPhotoPath = list.get(0);
                            loadImage(iv_update_sign_xyz, agreementPhotoPath);
                            break;
                        case RESIDENT_PHOTO_REQUEST:
                            residentPhotoPath = list.get(0);
                            loadImage(iv_update_sign_scz, residentPhotoPath);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                }
            }

            @Override
            public void onSelectClick(@Nullable String type) {
                // An empty type is ignored here, unlike in onCameraClick, which shows an error for
                // it.
                if (!TextUtils.isEmpty(type)) {
                    AppLog.verbose("onSelectClick回调：" + type);
                    switch (type) {
                        case AGREEMENT_TAG:
                            selectPictureFragment.fromAlbum(AGREEMENT_PHOTO_REQUEST, null, 1, 3);
                            break;
                        case RESIDENT_TAG:
                            selectPictureFragment.fromAlbum(RESIDENT_PHOTO_REQUEST, null, 1, 3);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                }
            }

            @Override
            public void onCheckClick(@Nullable String type) {
                if (!TextUtils.isEmpty(type)) {
                    AppLog.verbose("onCheckClick回调：" + type);
                    ArrayList<String> previewData = new ArrayList<>();
                    switch (type) {
                        case AGREEMENT_TAG:
                            // An http path is a server image: the picker closes and the
                            // full-screen web viewer opens. A local path is previewed only if the
                            // file still exists; otherwise the cell and the path are reset and the
                            // user is asked to pick a photo.
                            if (!TextUtils.isEmpty(agreementPhotoPath)) {
                                if (agreementPhotoPath.startsWith("http")) {
                                    //查看网络大图
                                    ImageActivity.startWebAddress(SignTheContractUpdateActivity.this, agreementPhotoPath);
                                    selectPictureFragment.dismiss();
                                } else {
                                    //验证文件有效性
                                    File file = new File(agreementPhotoPath);
                                    if (file.exists() && file.isFile()) {
                                        previewData.add(agreementPhotoPath);
                                        //传显示数据
                                        selectPictureFragment.previewImage(AGREEMENT_PHOTO_REQUEST, previewData, 0, false);
                                    } else {//存储信息异常清空掉
                                        iv_update_sign_xyz.setImageResource(R.drawable.action_camera);
                                        agreementPhotoPath = null;
                                        dismiss(R.string.please_select_photo);
                                    }
                                }
                            } else {
                                dismiss(R.string.please_select_photo);
                            }
                            break;
                        case RESIDENT_TAG:
                            if (!TextUtils.isEmpty(residentPhotoPath)) {
                                if (residentPhotoPath.startsWith("http")) {
                                    //查看网络大图
                                    ImageActivity.startWebAddress(SignTheContractUpdateActivity.this, residentPhotoPath);
                                    selectPictureFragment.dismiss();
                                } else {
                                    //验证文件有效性
                                    File file = new File(residentPhotoPath);
                                    if (file.exists() && file.isFile()) {
                                        previewData.add(residentPhotoPath);
                                        //传显示数据
                                        selectPictureFragment.previewImage(RESIDENT_PHOTO_REQUEST, previewData, 0, false);
                                    } else {//存储信息异常清空掉
                                        iv_update_sign_scz.setImageResource(R.drawable.action_camera);
                                        residentPhotoPath = null;
                                        dismiss(R.string.please_select_photo);
                                    }
                                }
                            } else {
                                dismiss(R.string.please_select_photo);
                            }
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                }
            }

            private void dismiss(@StringRes final int labelId) {
                //先关闭弹窗后，再显示提示
                selectPictureFragment.dismiss(() -> showLabelHint(labelId));
            }

            private void showLabelHint(@StringRes int labelId) {
                showHint(labelId);
            }

        });
    }


    @Override
    public void initData() {
        account = DateUtils.getCurrentYearInfo()[1];
        // A doctor signature already stored in the session is displayed and its ID is reused at
        // submit, so the doctor does not have to draw one.
        hasDoctorSignUrl = !TextUtils.isEmpty(UserSession.signatureUrl);
        if (hasDoctorSignUrl) {
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + UserSession.token)
                    .build();
            imageLoader.load(new GlideUrl(UserSession.signatureUrl, headers))
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.nim_default_img)
                            .error(R.mipmap.ic_pic_failed))
                    .into(imgDoctorSign);
        }
    }

    @OnClick({R.id.bt_update_sign, R.id.rl_focus_groups, R.id.ll_select_package,
            R.id.tv_id_card_demo, R.id.tv_id_person_demo, R.id.iv_update_sign_xyz,
            R.id.iv_update_sign_scz, R.id.llSelectSignTime})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_update_sign:
                showUpdateReasonDialog();
                break;
            case R.id.iv_update_sign_xyz:
                showPhotoPicker(AGREEMENT_PHOTO_REQUEST);
                break;
            case R.id.iv_update_sign_scz:
                showPhotoPicker(RESIDENT_PHOTO_REQUEST);
                break;
            case R.id.rl_focus_groups:
                // An empty list means no options came with the intent. The list is fetched first,
                // and the dialog opens from the fetch callback.
                if (this.data.isEmpty()) {
                    loadFocusGroups();
                } else {
                    showFocusGroupDialog();
                }
                break;
            case R.id.ll_select_package://选择服务包
                // A pack chosen there takes effect only when a ServicePackBean.DataBean event
                // reaches onMessageEvent.
                ServicePackActivity.start(this, UserSession.uid, signInfo.residentId);
                break;
            case R.id.tv_id_card_demo:
                // Both sample entries open a zoomable example image together with a short title
                // and a hint text.
                showSampleDialog("签约协议照片", "建议签约协议第一页和最后一页放在一起合拍", R.mipmap.ic_sign_agreement_demo);
                break;
            case R.id.tv_id_person_demo:
                showSampleDialog("居民手持照片", "居民手持证件照片或手持协议照片", R.mipmap.personal_demo);
                break;
            case R.id.ll_select_sing_time:
                showSignDatePicker();
                break;
            default:
                break;
        }
    }

    private void showUpdateReasonDialog() {

        // Checks run before the reason dialog opens. A service pack must exist, either the
        // record's own packageName or one chosen on this screen, and while the signature block is
        // visible both signatures must be available. A cached upload result skips the signature
        // checks, because resubmitting reuses those IDs.
        if (TextUtils.isEmpty(packageName) && servicePack == null) {
            // The helper's click listener opens the service-pack screen.
            AlertDialogHelper.with(this).setMessage("请选择服务包").setOnClickListener(v -> openServicePackPage(v)).show();
            return;
        }

        boolean idsCached = photoUploaded && !TextUtils.isEmpty(uploadedPhotoUrl);
        // The doctor signature counts as available when a session signature URL exists or a drawn
        // file exists. The resident signature counts only as a drawn file.
        if (!idsCached && !hasDoctorSignUrl && !isLocalFile(doctorSignPath)) {
            if (llSignature.getVisibility() == View.VISIBLE) {
                showHint("请确认医生签名");
                return;
            }
        }
        if (!idsCached && !isLocalFile(personSignPath)) {
            if (llSignature.getVisibility() == View.VISIBLE) {
                showHint("请确认居民签名");
                return;
            }
        }

        View inflate = View.inflate(this, R.layout.prompt_dialog, null);
        final EditText et = (EditText) inflate.findViewById(R.id.et_msg);
        TextView tvConfirm = (TextView) inflate.findViewById(R.id.tv_yes);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_prompt_title);
        TextView tvNo = (TextView) inflate.findViewById(R.id.tv_no);

        // A reason entered earlier is restored, with the cursor placed at its end.
        if (!TextUtils.isEmpty(updateMsg)) {
            et.setText(updateMsg);
            et.setSelection(updateMsg.length());
        }
        tvConfirm.setText("确定");
        tvTitle.setText("修改原因");
        tvNo.setText("取消");

        //显示对话框
        final Dialog dialog = new Dialog(this, R.style.dialog);
        // 设置它的ContentView
        dialog.setContentView(inflate);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        tvNo.setOnClickListener(v -> dismissDialog(dialog, v));

        tvConfirm.setOnClickListener(v -> confirmReason(et, dialog, v));

    }

    private void openServicePackPage(View view) {
        ServicePackActivity.start(this, UserSession.uid, signInfo.residentId);
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The reason is trimmed and stored before validation, so even a rejected value is what the
     * dialog shows the next time it opens. A reason of 1 to 200 characters opens the warning
     * dialog and closes this one; otherwise a Snackbar explains the problem and the dialog stays
     * open.
     */
    private void confirmReason(EditText et, Dialog dialog, View v) {
        updateMsg = et.getText().toString().trim();
        if (TextUtils.isEmpty(updateMsg)) {
            Snackbar.make(et, "修改原因不能为空！", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive,
                            v1 -> retryReasonEmpty(v1)).show();
        } else if (updateMsg.length() > 200) {
            Snackbar.make(et, "修改原因不能超过200个字符！", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive,
                            v1 -> retryReasonTooLong(v1)).show();
        } else {
            showWarningDialog();
            dialog.dismiss();
        }

    }

    private void showWarningDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("重要提醒：")
                .setMessage("请确认居民已经知晓各项详细费用，并已支付需要个人自付部分费用，然后再修改签约，请注意！！！")
                .setPositiveButton("我已确认", (dialog, which) -> onWarningConfirmed(dialog, which)).setNegativeButton("取消", null).show();
    }

    private static void retryReasonTooLong(View v) {

    }

    private static void retryReasonEmpty(View v) {

    }

    /**
     * Decides what to upload by whether each photo path names an existing file; server URLs from
     * the record fail that test and keep their IDs. The two flags are stored so that submitUpdate
     * can decode the returned IDs. Local photos are compressed first; with no local photo, only
     * the signatures are uploaded, the resident's first and then the doctor's when there is no
     * session signature.
     */
    private void onWarningConfirmed(DialogInterface dialog, int which) {
        agreementIsFile = isLocalFile(agreementPhotoPath);
        residentIsFile = isLocalFile(residentPhotoPath);
        if (agreementIsFile && residentIsFile) {//如果2个都是本地照片
            compressPhotos(agreementPhotoPath, residentPhotoPath);
        } else if (agreementIsFile) {//只有协议照是本地照片
            compressPhotos(agreementPhotoPath);
        } else if (residentIsFile) {//只有居民照是本地照片
            compressPhotos(residentPhotoPath);
        } else {
            //两张照片都不是本地文件，只上传签名

            ArrayList<File> arrayList = new ArrayList<>();
            arrayList.add(new File(personSignPath));
            if (!hasDoctorSignUrl) {
                arrayList.add(new File(doctorSignPath));
            }
            uploadImages(arrayList);
        }
    }

    /**
     * The varargs keep the agreement photo before the resident photo. submitUpdate relies on that
     * order when it pairs two new photo IDs as agreement ID, resident ID.
     */
    private void compressPhotos(final String... paths) {
        final List<String> list = Arrays.asList(paths);
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMsg("正在压缩照片");
        loadingDialog.show();
        // Compression runs on a plain background thread; the loading dialog is shown on the UI
        // thread before that thread starts.
        new Thread(() -> compressImages(list, loadingDialog)).start();
    }

    /**
     * Runs off the UI thread. It compresses the photos, appends the resident signature and then
     * the doctor signature, and hands the list to the UI thread for upload. The upload order is
     * therefore photos, resident signature, doctor signature, which matches the positions
     * submitUpdate reads.
     */
    private void compressImages(List<String> list, LoadingDialog loadingDialog) {
        try {
            List<File> files = Luban.with(SignTheContractUpdateActivity.this).load(list).ignoreBy(100).get();
            files.add(new File(personSignPath));
            if (!hasDoctorSignUrl) {
                files.add(new File(doctorSignPath));
            }
            runOnUiThread(() -> onImagesCompressed(loadingDialog, files));
        } catch (IOException e) {
            e.printStackTrace();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A compression failure ends the chain with a hint, and nothing is uploaded.
            runOnUiThread(() -> showHint("压缩照片时出错"));
        }
    }

    private void onImagesCompressed(LoadingDialog loadingDialog, List<File> files) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        uploadImages(files);
    }


    //上传照片
    private void uploadImages(final List<File> list) {
        // A previous successful upload with a non-empty ID string is reused, so a failed update
        // can be resubmitted without sending the files again; in that case the list is ignored.
        if (!TextUtils.isEmpty(uploadedPhotoUrl) && photoUploaded) {//图片已上传
            AppLog.verbose("照片已上传：" + uploadedPhotoUrl);
            submitUpdate(uploadedPhotoUrl);
        } else {//图片需要上传
            AppLog.verbose("开始上传照片~~~");
            StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            request.setCancelSign(TAG);
            request.setConnectTimeout(80000);
            request.setReadTimeout(80000);
            File file;
            // Each existing file becomes a part named image plus its list index, such as image0
            // and image1. A file that no longer exists is skipped with a toast, and later files
            // keep their original indexes.
            for (int i = 0; i < list.size(); i++) {
                file = list.get(i);
                if (file.isFile() && file.exists()) {
                    FileBinary fileBinary = new FileBinary(file);
                    request.add("image" + i, fileBinary);
                } else {//丢失文件时跳过并提示
                    ToastUtils.showToastNoContext("该图片已丢失：" + file.getName());
                }
            }
            CallServer.INSTANCE.add(this, "正在上传照片...", false, 0, request, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, @NonNull HttpResponse<String> response) {
                    // photoUploaded is set even for an empty result. The cache test in
                    // uploadImages also needs a non-empty ID string, though, so after an empty
                    // result the next attempt uploads again.
                    photoUploaded = true;
                    uploadedPhotoUrl = response.getResult();
                    if (!TextUtils.isEmpty(uploadedPhotoUrl)) {//拼接不为空
                        // Quote characters are stripped, so a body wrapped in quotes becomes a
                        // plain comma-joined ID list such as 11,12,13.
                        uploadedPhotoUrl = uploadedPhotoUrl.replace("\"", "");
                        // Every uploaded file except the originally chosen photos, both the compressed
                        // photo copies and the signature images, is deleted off the main thread once
                        // the server has them.
                        new Thread(() -> deleteUploadedFiles(list)).start();
                        submitUpdate(uploadedPhotoUrl);
                    } else {
                        // An empty result still submits, but with no signature or photo IDs
                        // attached.
                        submitUpdate("");
                    }

                }

                private void deleteUploadedFiles(List<File> list) {
                    //删除已上传的图片
                    for (File file : list) {
                        if (file.getPath().equals(agreementPhotoPath) || file.getPath().equals(residentPhotoPath)) {
                            continue;
                        }
                        // Deletion errors are only logged, so one failing file does not stop the
                        // remaining deletions.
                        try {
                            FileUtils.deleteFile(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(int what) {
                    // A failed upload leaves photoUploaded unchanged, so the next confirmation
                    // uploads the files again.
                    showHint("图片上传失败，请重试");
                }
            });
        }
    }


    private void submitUpdate(String fileUrls) {
        AppLog.info("SignTheContractActivity 图片ID串:" + fileUrls);
        // The request carries the record's signId, the newly chosen pack or else the record's
        // packageId, and the reason. Focus groups are added only when both the ID and date strings
        // are non-empty, and signTime only when a signing date is set.
        JsonRequest<UserBean> opRequest = new JsonRequest<>(ApiConfig.UPDATE_SIGN_CONTRACT_URL, RequestMethod.POST, UserBean.class);
        opRequest.setCancelSign(TAG);
        opRequest.add("signId", signInfo.signId);
        if (servicePack != null) {
            opRequest.add("packageId", servicePack.id);
        } else {
            opRequest.add("packageId", signInfo.packageId);
        }
        opRequest.add("updateReason", updateMsg);
        String fgOptionIds = selectedIds.toString();//重点人群ID
        String startDates = selectedDates.toString();//日期
        if (!TextUtils.isEmpty(fgOptionIds) && !TextUtils.isEmpty(startDates)) {
            opRequest.add("fgoIds", fgOptionIds);
            opRequest.add("startDates", startDates);
        }

        if (!TextUtils.isEmpty(signingDate)) {
            opRequest.add("signTime", signingDate);
        }
        // The ID string is decoded by position. With a session doctor signature, its ID is
        // appended, so the last ID is always the doctor signature and the one before it the
        // resident signature. Three IDs mean one new photo, and four mean two new photos, sent as
        // the agreement ID followed by the resident ID.
        if (!TextUtils.isEmpty(fileUrls)) {
            String str = fileUrls;
            if (hasDoctorSignUrl) {
                str += "," + UserSession.signatureId;
            }
            String[] split = str.split(",");

            // Example: only the agreement photo was local and the session has signature ID 9. The
            // upload returns 11,12; after 9 is appended this splits into 11, 12 and 9, giving
            // doctorSign 9, residentsSign 12, and certPhotoId 11 followed by the record's
            // certPhotoId, or 11,-1 when that ID is not positive.
            if (split.length >= 2) {
                opRequest.add("doctorSign", split[split.length - 1]);
                opRequest.add("residentsSign", split[split.length - 2]);
                String photoId = null;
                if (split.length == 3) {//传了签约协议照片，或居民手持照片
                    if (agreementIsFile && !residentIsFile) {//只传了协议照，居民照沿用原ID
                        if (signInfo.certPhotoId > 0) {
                            photoId = split[0] + "," + signInfo.certPhotoId;
                        } else {
                            photoId = split[0] + ",-1";
                        }
                    } else if (!agreementIsFile && residentIsFile) {//只传了居民照，协议照沿用原ID
                        if (signInfo.photoSign > 0) {
                            photoId = signInfo.photoSign + "," + split[0];
                        } else {
                            photoId = "-1," + split[0];
                        }
                    }
                } else if (split.length == 4) {//同时传了两个
                    photoId = split[0] + "," + split[1];//传2个新照片的ID
                }
                // When sent, certPhotoId is always the pair agreement ID, resident ID, with -1 for
                // a side that has no ID. With only two IDs, no photo field is sent.
                if (!TextUtils.isEmpty(photoId)) {
                    opRequest.add("certPhotoId", photoId);
                }
            }
        }

        // On status 0, the success string is posted on the event bus, the people-info screen is
        // finished if it is open, and this screen closes. Any other status shows the server
        // message in a dialog and leaves the form as it is for another try; a null result does
        // nothing.
        CallServer.INSTANCE.add(this, "正在修改签约...", false, 48, opRequest, new HttpCallback<UserBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<UserBean> response) {
                UserBean result = response.getResult();
                if (result != null) {
                    if (result.status == 0) {
                        ToastUtils.showToastNoContext("修改签约成功");
                        EventBus.getDefault().post(getResources().getString(R.string.affirm_success));
                        Activity peoPleInfoActivity = APP.getActivityOfClass(PeoPleInfoActivity.class);
                        if (peoPleInfoActivity != null) {
                            peoPleInfoActivity.finish();
                        }
                        finish();
                    } else {
                        new AlertDialog.Builder(SignTheContractUpdateActivity.this)
                                .setCancelable(false)
                                .setTitle("提示：")
                                .setMessage("修改签约失败，请重试，失败原因：" + result.message)
                                .setPositiveButton(R.string.confirm, null).show();
                    }
                }
            }
        });

    }


    private void loadFocusGroups() {
        // Any request still tagged with TAG is cancelled first, so a repeated tap replaces a
        // pending request instead of queuing behind it.
        CallServer.INSTANCE.cancelBySign(TAG);
        JsonRequest<FocusGroupBean> opRequest = new JsonRequest<>(ApiConfig.FOCUS_GROUP_OPTIONS_URL, FocusGroupBean.class);
        opRequest.setCancelSign(TAG);
        opRequest.add("uid", signInfo.residentId);
        String tip = "获取重点人群列表中...";
        CallServer.INSTANCE.add(this, tip, 24, opRequest, new HttpCallback<FocusGroupBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<FocusGroupBean> response) {
                FocusGroupBean result = response.getResult();
                if (result != null) {
                    if (result.status == 0) {
                        // The server's options replace data, and originalOptions is rebuilt from
                        // them as the new backup.
                        data.clear();
                        List<FocusGroupBean.DataBean.SelectedList> selectedLists = result.data.selectedList;
                        List<FocusGroupBean.DataBean.OptionsListBean> optionsLists =
                                result.data.optionsList;
                        // The marking matches the one in initView, so both sources give the dialog
                        // the same selected, date and changeable state.
                        if (selectedLists != null && selectedLists.size() > 0) {
                            for (FocusGroupBean.DataBean.SelectedList list : selectedLists) {
                                for (FocusGroupBean.DataBean.OptionsListBean options : optionsLists) {
                                    if (list.id == options.id) {//选中
                                        options.date = list.time;
                                        options.select = true;
                                        options.changeable = list.changeable;//是否可变更
                                    }
                                }
                            }
                            data.addAll(result.data.optionsList);
                        } else {//一个都没有选中
                            data.addAll(result.data.optionsList);
                        }
                        // The backup is emptied first so that it holds exactly one copy per
                        // fetched option.
                        originalOptions.clear();
                        for (FocusGroupBean.DataBean.OptionsListBean bean : data) {//备份一份
                            originalOptions.add(new FocusGroupBean.DataBean.OptionsListBean(bean.name, bean.id,
                                    bean.select, bean.date, bean.pickTimeDialog, bean.code, bean.required));
                            hiddenTime = bean.hiddenTime;
                        }
                        // The dialog opens only after a successful fetch. A failure shows the
                        // server message, or a generic error when that message is empty.
                        showFocusGroupDialog();
                    } else {
                        String tip = TextUtils.isEmpty(result.message) ?
                                getString(R.string.data_error_try_again) : result.message;
                        showHint(tip);
                    }
                }
            }
        });
    }

    private void showFocusGroupDialog() {
        // The builder keeps its icon, title and non-cancellable setting across openings, so the
        // dialog can be left only through its two buttons.
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(R.mipmap.ic_launcher);
            dialogBuilder.setTitle("重点人群");
            dialogBuilder.setCancelable(false);
        }

        // Each call inflates a new list and adapter over data, so the rows always reflect the
        // current working list.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rl_select_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mAdapter = new CommonAdapter<FocusGroupBean.DataBean.OptionsListBean>(APP.context, R.layout.dialog_select_focus_groups_item, data) {
            @Override
            public void convert(ViewHolder holder, FocusGroupBean.DataBean.OptionsListBean options, final int position) {
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = data.get(position);
                TextView tvTitle = holder.getView(R.id.tv_title);
                TextView tvDate = holder.getView(R.id.tv_date);
                TextView tvRequired = holder.getView(R.id.tv_required);
                if (optionsListBean.changeable) {
                    tvTitle.setTextColor(getColorR(R.color.black));
                    tvDate.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                } else {
                    tvTitle.setTextColor(getColorR(R.color.color_grey_888888));
                    tvDate.setTextColor(getColorR(R.color.color_grey_888888));
                }

                if (optionsListBean.required) {
                    tvRequired.setVisibility(View.VISIBLE);
                } else {
                    tvRequired.setVisibility(View.GONE);
                }

                holder.setText(R.id.tv_title, options.name);
                holder.setChecked(R.id.cb_select, options.select);
                // With dates shown, a selected row prints its start date, or 无 (none) when it has
                // no date, and an unselected row prompts the user to choose a start date.
                if (!options.hiddenTime) {//时间选择框未隐藏
                    tvDate.setVisibility(View.VISIBLE);
                    String time = options.date;
                    if (options.select) {
                        holder.setText(R.id.tv_date, TextUtils.isEmpty(time) ? "开始时间：无" : "开始时间：" + time);
                    } else {
                        holder.setText(R.id.tv_date, "选择开始时间");
                    }
                } else {
                    tvDate.setVisibility(View.GONE);
                }


            }
        };
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // The click toggles against the current state of the row's checkbox. Checking a
                // dated option opens its date picker, and the row becomes selected only from the
                // picker callbacks. Checking an undated option selects it at once, with today's
                // date if it had none. Unchecking clears select but keeps the date, and rows that
                // are not changeable only show a toast.
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = data.get(position);
                if (optionsListBean.changeable) {
                    CheckBox cb_select = view.findViewById(R.id.cb_select);
                    boolean checked = !cb_select.isChecked();
                    ToastUtils.debugMessage(APP.context, "Click pos = " + position);
                    if (checked) {//选中时，显示选择日期
                        if (!optionsListBean.hiddenTime) {
                            // Each option keeps its own picker between openings, and
                            // UserSession.serverTime is applied again whenever it is reused.
                            DatePickDialog pickTimeDialog = optionsListBean.pickTimeDialog;
                            if (pickTimeDialog == null) {
                                pickTimeDialog = new DatePickDialog(SignTheContractUpdateActivity.this);
                                pickTimeDialog.setYearLimit(100);
                                // The picker starts at DateUtils.getDate(), cannot go past
                                // UserSession.serverTime, and has a year limit of 100.
                                pickTimeDialog.setStartDate(DateUtils.getDate());
                                pickTimeDialog.setMaxDate(UserSession.serverTime);
                                pickTimeDialog.setTitle("选择开始时间");
                                pickTimeDialog.setType(DatePickType.TYPE_YMDH);
                                pickTimeDialog.setCancelable(false);
                                optionsListBean.pickTimeDialog = pickTimeDialog;
                            } else {//时间初始化
                                pickTimeDialog.setMaxDate(UserSession.serverTime);
                            }
                            showStartDatePicker(pickTimeDialog, view, position, cb_select);
                        } else {//隐藏时间时，直接选中
                            if (TextUtils.isEmpty(optionsListBean.date)) {
                                // Stored as yyyy-MM-dd in the device's default locale.
                                optionsListBean.date = new SimpleDateFormat("yyyy-MM-dd",
                                        Locale.getDefault()).format(DateUtils.getDate());
                            }
                            cb_select.setChecked(true);
                            optionsListBean.select = true;
                        }
                    } else {//取消选中
                        cb_select.setChecked(false);
                        data.get(position).select = false;
                    }
                } else {
                    ToastUtils.showMessage(APP.context, "该居民此选项不可修改");
                }


            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                return false;
            }
        });
        // The new content view replaces the one from the previous opening.
        dialogBuilder.setView(contentView);
        dialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> onFocusGroupConfirm(dialog, which));

        dialogBuilder.setNegativeButton("取消", (dialog, which) -> onFocusGroupCancel(dialog, which));
        // This reads as (a dialog exists and is hidden) or (there is no dialog yet), so a new
        // dialog is shown unless one is already on screen.
        if (focusGroupDialog != null && !focusGroupDialog.isShowing() || focusGroupDialog == null) {
            focusGroupDialog = dialogBuilder.show();
        }

    }

    private void onFocusGroupConfirm(DialogInterface dialog, int which) {
        refreshFocusGroupText(true);
    }

    /**
     * Undoes the dialog's edits by copying select, date and picker back from the backup for each
     * option with a matching id. Other fields in data, such as changeable, are left as they are,
     * and an option with no backup entry keeps its edits.
     */
    private void onFocusGroupCancel(DialogInterface dialog, int which) {
        for (FocusGroupBean.DataBean.OptionsListBean originalBean : originalOptions) {
            for (FocusGroupBean.DataBean.OptionsListBean current : data) {
                if (originalBean.id == current.id) {//是同一项
                    current.pickTimeDialog = originalBean.pickTimeDialog;
                    current.select = originalBean.select;
                    current.date = originalBean.date;
                }
            }
        }
    }

    /**
     * With change set to true, each option's select, date (an empty string when it has none) and
     * picker are first copied into its backup. The three builders are then emptied and rebuilt
     * from the selected backup entries, in backup order. Example: selected ids 3 then 7, where 3
     * has date d and 7 has none, give selectedIds 3,7 and selectedDates d followed by a comma and
     * a space; the text shows 无 for the missing date.
     */
    private void refreshFocusGroupText(boolean change) {
        if (change) {//确认选择时同步到备份
            for (FocusGroupBean.DataBean.OptionsListBean current : data) {
                for (FocusGroupBean.DataBean.OptionsListBean originalBean : originalOptions) {
                    if (current.id == originalBean.id) {//是同一项
                        originalBean.select = current.select;
                        if (TextUtils.isEmpty(current.date)) {
                            originalBean.date = "";
                        } else {
                            originalBean.date = current.date;
                        }
                        originalBean.pickTimeDialog = current.pickTimeDialog;
                    }
                }
            }
        }
        // Clearing in place keeps the same builder objects that submitUpdate reads.
        focusGroupText.delete(0, focusGroupText.toString().length());
        selectedIds.delete(0, selectedIds.toString().length());
        selectedDates.delete(0, selectedDates.toString().length());
        List<FocusGroupBean.DataBean.OptionsListBean> list = new ArrayList<>();
        for (FocusGroupBean.DataBean.OptionsListBean bean : originalOptions) {//只要选中的
            if (bean.select) {
                list.add(bean);
            }
        }

        for (int i = 0; i < list.size(); i++) {
            FocusGroupBean.DataBean.OptionsListBean options = list.get(i);
            // This is always true, since list holds only selected entries.
            if (options.select) {
                String name = options.name;
                String time = options.date;
                int id = options.id;

                selectedIds.append(id);
                if (TextUtils.isEmpty(time)) {
                    selectedDates.append(" ");//无日期时用空格占位
                    time = "无";
                } else {
                    selectedDates.append(time);
                }

                // Commas and blank lines go only between entries, never after the last one.
                if (i < list.size() - 1) {
                    selectedIds.append(",");
                    selectedDates.append(",");
                    // hiddenTime is the single flag left by the last option loaded, applied here
                    // to every entry.
                    if (!hiddenTime) {
                        focusGroupText.append(name).append("\n开始时间：").append(time).append("\n\n");
                    } else {
                        focusGroupText.append(name).append("\n\n");
                    }
                } else {
                    if (!hiddenTime) {
                        focusGroupText.append(name).append("\n开始时间：").append(time);
                    } else {
                        focusGroupText.append(name);
                    }

                }

            }
        }

        String text = focusGroupText.toString();
        tv_update_sign_focus_groups.setText(TextUtils.isEmpty(text) ? "选择重点人群" : text);

    }

    /**
     * The listeners are replaced on every call because they capture this row's position, view and
     * checkbox. A picker that is already showing is not shown again.
     */
    private void showStartDatePicker(DatePickDialog pickTimeDialog, final View view, final int position, final CheckBox cb_select) {
        pickTimeDialog.setOnSureListener((OnSureListener) date -> {
            onStartDateSelected(position, view, cb_select, date);
        });

        pickTimeDialog.setOnClearListener((OnDateClearedListener) date -> {
            onStartDateNone(position, view, cb_select, date);
        });


        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }


    /**
     * 时间选择取消
     */
    private void onStartDateNone(final int position, View view, CheckBox cb_select, Date date) {
        // The null date set here is later sent as a single space in startDates and shown as 无 in
        // the summary text.
        FocusGroupBean.DataBean.OptionsListBean optionsListBean = data.get(position);
        if (!optionsListBean.required) {//可选择不时间的人群 ，则执行此逻辑，否则不做任何处理
            clearConflictingSelection(position);
            TextView start = view.findViewById(R.id.tv_date);
            start.setText("开始时间：无");
            data.get(position).date = null;
            cb_select.setChecked(true);
            data.get(position).select = true;
        }

    }

    /**
     * 时间选择确定
     */
    private void onStartDateSelected(final int position, View view, CheckBox cb_select, Date date) {
        clearConflictingSelection(position);
        // Formatted as yyyy-MM-dd in the default locale. The row's date text and checkbox are
        // updated directly rather than through the adapter.
        String startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        TextView start = view.findViewById(R.id.tv_date);
        start.setText("开始时间：" + startDate);
        data.get(position).date = startDate;
        cb_select.setChecked(true);
        data.get(position).select = true;

    }


    /**
     * 清除互斥选项
     */
    private void clearConflictingSelection(int position) {
        // One option code from GroupTypes marks an option that excludes all the others. Choosing
        // it deselects every other selected option. Choosing any other option deselects only the
        // first selected option with that code and ends the scan there. Each change is redrawn
        // through notifyItemChanged.
        if (GroupTypes.INSTANCE.getExclusiveCode().equals(data.get(position).code)) {//选中了互斥项
            for (int i = 0; i < data.size(); i++) {
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = data.get(i);
                if (optionsListBean.select && !GroupTypes.INSTANCE.getExclusiveCode().equals(optionsListBean.code)) {//当前选中并且不是这一项
                    optionsListBean.select = false;
                    mAdapter.notifyItemChanged(i);
                }
            }
        } else {//选中了互斥项以外的项，把互斥项取消选择状态
            for (int i = 0; i < data.size(); i++) {
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = data.get(i);
                if (optionsListBean.select && GroupTypes.INSTANCE.getExclusiveCode().equals(optionsListBean.code)) {//当前选中并且是互斥项
                    optionsListBean.select = false;
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    private void showSampleDialog(String title, String content, @DrawableRes int resId) {
        // Shows the example image, with zoom attached through PhotoViewAttacher, in a plain dialog
        // with the given title and hint text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ImageView view = new ImageView(this);
        view.setImageDrawable(getResources().getDrawable(resId));
        new PhotoViewAttacher(view);
        builder.setView(view);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.show();
    }

    /**
     * 获取服务包
     */
    @Subscribe
    public void onMessageEvent(ServicePackBean.DataBean javaBean) {
        // Applies a chosen service pack, which becomes the packageId that submitUpdate sends, and
        // builds a price summary. Example: a charge of 120 with fee ways A at 100 and B at 20
        // gives lines for the total of 120元, A at 100元 and B at 20元, with no line break after the
        // last line.
        if (javaBean != null) {
            this.servicePack = javaBean;
            packageName = javaBean.packageName;
            tv_update_sign_select_package.setText(servicePack.packageName);
            StringBuilder builder = new StringBuilder();
            builder.append("提示：\n");
            builder.append("\t总价格：");
            builder.append("\t").append(servicePack.charge).append("元\n");

            for (int i = 0; i < javaBean.packagePrices.size(); i++) {
                ServicePackBean.DataBean.PackagePricesBean bean = javaBean.packagePrices.get(i);
                if (i < javaBean.packagePrices.size() - 1) {
                    builder.append("\t").append(bean.feeWayName).append("：").append("\t").append(bean.feeWayCharge).append("元").append("\n");
                } else {
                    builder.append("\t").append(bean.feeWayName).append("：").append("\t").append(bean.feeWayCharge).append("元");
                }

                // The fee way with id 302 turns the summary red when its charge is non-zero and
                // dark grey when it is zero. Other fee ways leave the colour unchanged.
                if (bean.feeWayId == 302) {
                    if (bean.feeWayCharge != 0) {
                        promptMsg1.setTextColor(getColorR(R.color.colorRed));
                    } else {
                        promptMsg1.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                    }
                }
            }
            promptMsg1.setText(builder.toString());
        }
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    @Subscribe
    public void onMessageEvent(RequestDialogCancel event) {
        // Cancels every request this screen tagged with TAG when a RequestDialogCancel event
        // arrives.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    /**
     * Returns true only for a non-empty path that names an existing regular file, so server URLs,
     * null and deleted files all count as not local.
     */
    private boolean isLocalFile(String path) {
        AppLog.verbose("======" + path);
        if (TextUtils.isEmpty(path)) return false;

        File file = new File(path);
        return file.exists() && file.isFile();
    }


    public void showPhotoPicker(int requestCode) {
        // Opens the picker fragment with the tag that its callbacks later use to tell which photo
        // is meant. Other request codes do nothing.
        switch (requestCode) {
            case AGREEMENT_PHOTO_REQUEST://个人签约协议
                selectPictureFragment.show(getSupportFragmentManager(), AGREEMENT_TAG);
                break;
            case RESIDENT_PHOTO_REQUEST://居民手持
                selectPictureFragment.show(getSupportFragmentManager(), RESIDENT_TAG);
                break;
            default:
                break;
        }
    }

    private void clearPhoto(String tag, int requestCode, ImageView view) {
        // An empty tag only shows a hint. Otherwise the path for the given request code is
        // cleared, and the view shows the camera icon.
        if (TextUtils.isEmpty(tag)) {
            showHint("请先选择照片");
        } else {
            switch (requestCode) {
                case RESIDENT_PHOTO_REQUEST:
                    residentPhotoPath = null;
                    break;
                case AGREEMENT_PHOTO_REQUEST:
                    agreementPhotoPath = null;
                    break;
                default:
                    break;
            }
            view.setImageResource(R.drawable.action_camera);
        }
    }

    private void loadImage(ImageView imageView, String photoPathUrl) {
        // A new cache signature on every call makes Glide treat each load as a distinct key, so a
        // file rewritten at the same path is shown fresh rather than from the cache.
        if (!TextUtils.isEmpty(photoPathUrl)) {
            File file = new File(photoPathUrl);
            imageLoader.load(file)
                    .apply(new RequestOptions()
                            .signature(new ObjectKey(System.currentTimeMillis()))
                            .error(R.mipmap.ic_pic_failed))
                    .into(imageView);
        }
    }

    private void showSignDatePicker() {
        // The picker is created on first use and then reused, so its limits and listener are set
        // only once, while the title is set on every opening. Dates run from DateUtils.getDate()
        // up to UserSession.serverTime, within the year range built from account.
        if (pickTimeDialog == null) {
            pickTimeDialog = new DatePickDialog(this);
            //设置上下年分限制
            pickTimeDialog.setStartDate(DateUtils.getDate());
            pickTimeDialog.setMaxDate(UserSession.serverTime);
            pickTimeDialog.setYearRange(account, 0, false);
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setCancelable(false);
            pickTimeDialog.setOnSureListener((OnSureListener) date -> onSignDateSelected(date));
        }
        pickTimeDialog.setTitle("选择签约时间");
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    private void onSignDateSelected(Date date) {
        // Formatted as yyyy-MM-dd with the default locale; the stored value is what submitUpdate
        // sends as signTime.
        String time = new SimpleDateFormat("yyyy-MM-dd").format(date);
        selectSignTime.setText(time);
        this.signingDate = time;
    }


    @OnClick({R.id.imgDoctorSign, R.id.imgPersonSign})
    public void onViewClicked(View view) {
        // Starts the drawing screen with a fixed file name and request code for the doctor or the
        // resident signature. The path it returns is read in onActivityResult.
        switch (view.getId()) {
            case R.id.img_doctor_sign:
                //手写医生签名
                SignNameActivity.Companion.start(this, "doctorSignature.png", DOCTOR_SIGN_REQUEST);
                break;
            case R.id.img_person_sign:
                //手写居民签名
                SignNameActivity.Companion.start(this, "personSignature.png", PERSON_SIGN_REQUEST);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries a non-empty path extra is applied. A drawn doctor signature sets
        // hasDoctorSignUrl to false, so the drawing is uploaded and its ID is used instead of the
        // session signature.
        if (data != null) {
            String path = data.getStringExtra(SignNameActivity.Companion.getFILE_NAME());
            if (!TextUtils.isEmpty(path)) {
                switch (requestCode) {
                    case PERSON_SIGN_REQUEST:
                        personSignPath = path;
                        loadImage(imgPersonSign, path);
                        break;
                    case DOCTOR_SIGN_REQUEST:
                        hasDoctorSignUrl = false;
                        doctorSignPath = path;
                        loadImage(imgDoctorSign, path);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    private void setViewSize(ImageView view, int w, int h) {
        // The view is first laid out at w by h with fresh params. Its original params are then
        // restored with only the height set to h, so the width in those params applies on later
        // layouts.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        view.layout(0, 0, w, h);
        params.height = h;
        view.setLayoutParams(params);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any upload, update or list request still running for this screen.
        CallServer.INSTANCE.cancelBySign(TAG);
    }


}
