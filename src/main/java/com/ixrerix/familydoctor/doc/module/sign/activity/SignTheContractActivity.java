/*
 * Runs the screen where a doctor completes a two-way service contract for one resident: it shows
 * the resident details passed in the launch intent, and collects focus-group options with start
 * dates, a service package (delivered as an EventBus event), two optional photos and the resident
 * and doctor signatures. Confirming runs a fixed chain: optionally upload the ID-card photo, then
 * processPhotos, then prepareUpload, then compress on a worker thread, then uploadImages, then
 * submitContract. Each step calls the next from its callback. The chain is held together by shared
 * fields: the photo and signature paths, the uploaded id string, the flags recording which photos
 * exist, and the id and start-time strings rebuilt by refreshFocusGroupText. The live option list
 * `data` is edited by the selection dialog and rolled back from the `opignalOptionsList` snapshot
 * when the dialog is cancelled.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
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

import unnamed.UserSession;
import unnamed.ApiConfig;
import unnamed.GroupTypes;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.RequestDialogCancel;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.StringRequest;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.FileUtils;
import unnamed.AppLog;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import unnamed.LoadingDialog;
import unnamed.OnSelectListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import unnamed.DatePickDialog;
import unnamed.OnDateClearedListener;
import unnamed.OnSureListener;
import unnamed.DatePickType;

/**
 * @desc 双向签约综合界面
 */
public class SignTheContractActivity extends BaseActivity {

    /**
     * Used as the cancel sign on every request this screen sends, so one cancelBySign(TAG) call in
     * onDestroy, in the RequestDialogCancel subscriber or before a focus-group fetch stops all of
     * them.
     */
    private static final String TAG = "SignTheContractActivity";
    /**
     * Extra keys shared by both start methods and initView; a value is only found when writer and
     * reader use the same constant.
     */
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String ID_CARD_EXTRA_KEY = "EXTRA_ID_CARD";
    private static final String GENDER_EXTRA_KEY = "EXTRA_GENDER";
    private static final String CERTIFICATE_NAME_EXTRA_KEY = "EXTRA_CERTIFICATE_NAME";
    private static final String CERTIFICATE_CODE_EXTRA_KEY = "EXTRA_CERTIFICATE_CODE";
    private static final String RESIDENT_UID_EXTRA_KEY = "EXTRA_RESIDENT_UID";
    private static final String RESIDENT_PHONE_EXTRA_KEY = "RESIDENT_PHONE";
    private static final String SELECTED_LIST_EXTRA_KEY = "selectedList";
    private static final String OPTIONS_LIST_EXTRA_KEY = "optionsList";
    private static final String COMPRESS_ID_CARD_PATH_EXTRA_KEY = "compressIdCardPath";
    private static final String HAS_CER_PHOTO_EXTRA_KEY = "hasCerPhoto";
    /**
     * The key string includes trailing spaces; both writer and reader go through this constant, so
     * they match.
     */
    private static final String SHOW_SIGNING_DATE_EXTRA_KEY = "SHOW_SIGNING_DATE  ";
    @BindView(R.id.tv_certificate_type)
    TextView certificateType;
    @BindView(R.id.tv_id_card)
    TextView idCard;
    @BindView(R.id.tv_gender)
    TextView gender;
    @BindView(R.id.tv_name)
    TextView name;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    @BindView(R.id.iv_resident)
    ImageView ivResidnet;
    @BindView(R.id.img_my_sign_image)
    ImageView imgPersonSign;
    @BindView(R.id.img_doctor_sign_image)
    ImageView imgDoctorSign;
    @BindView(R.id.bt_affirm)
    Button affirm;
    @BindView(R.id.rl_gender)
    RelativeLayout rlGender;
    @BindView(R.id.ll_signature_hint)
    LinearLayout llSignatureHint;
    @BindView(R.id.tv_resident_phone)
    TextView tvResidentPhone;
    @BindView(R.id.et_validatecode)
    EditText etValidatecode;
    @BindView(R.id.bt_send_validatecode)
    Button btSendValidatecode;
    @BindView(R.id.tv_focus_groups)
    TextView focusGroups;
    @BindView(R.id.tv_select_package)
    TextView selectPackage;
    @BindView(R.id.tv_select_sign_time)
    TextView selectSignTime;
    @BindView(R.id.ll_signature)
    LinearLayout llSignature;
    @BindView(R.id.tv_prompt_msg_1)
    TextView promptMsg1;
    @BindView(R.id.ll_select_sign_time)
    LinearLayout llSelectSignTime;
    /**
     * Request codes 100 and 101 identify the two photo slots in the picture fragment; 102 and 103
     * identify the signature screens and come back through onActivityResult.
     */
    private static final int AGREEMENT_REQUEST_CODE = 101;
    private static final int RESIDENT_REQUEST_CODE = 100;
    private static final int PERSON_SIGN_REQUEST_CODE = 102;
    private static final int DOCTOR_SIGN_REQUEST_CODE = 103;
    /**
     * Passed as the fragment's show tag and echoed back in its click callbacks, so the listener
     * knows which photo slot the user is acting on.
     */
    private static final String AGREEMENT_IMAGE_TAG = "IV_AGREEMENT";
    private static final String RESIDENT_IMAGE_TAG = "IV_RESIDNET";
    /**
     * Becomes true after the first successful image upload; together with uploadedImageIds it lets
     * a later confirm reuse the ids instead of uploading again.
     */
    private boolean imagesUploaded = false;
    private String agreementImagePath;
    private String residentImagePath;
    private SelectPictureFragment pictureFragment;
    private long residentUid;
    /**
     * Comma-separated ids returned by the upload call with quotes stripped; submitContract reads
     * them by position, so the upload order of the files decides their meaning.
     */
    private String uploadedImageIds;
    /**
     * Set by processPhotos and read by submitContract to decide which half of certPhotoId is
     * filled with -1.
     */
    private boolean hasAgreementPhoto;
    private boolean hasResidentPhoto;
    /**
     * Path of the ID-card photo handed over in the extras; it is uploaded first only when
     * hasCerPhoto is false and the file exists.
     */
    private String idCardPhotoPath;
    /**
     * Live focus-group options, edited directly by the selection dialog; entries are the same
     * objects as the list they were added from.
     */
    private List<FocusGroupBean.DataBean.OptionsListBean> data;
    /**
     * The three builders are cleared and refilled together by refreshFocusGroupText; the id and
     * start-time strings keep the same positions and become fgoIds and startTimes.
     */
    private StringBuilder focusGroupTextBuilder;
    private AlertDialog.Builder dialogBuilder;
    private CommonAdapter<FocusGroupBean.DataBean.OptionsListBean> mAdapter;
    private AlertDialog focusGroupDialog;
    /**
     * Snapshot copies of the options as last confirmed; cancelling the dialog copies select, date
     * and picker back into `data`, and confirming copies the other way.
     */
    private ArrayList<FocusGroupBean.DataBean.OptionsListBean> opignalOptionsList;
    /**
     * Stays null until a package event arrives; showConfirmDialog refuses to go on without it, and
     * submitContract reads its id.
     */
    private ServicePackBean.DataBean selectedPackage;
    /**
     * True when the session holds a stored doctor signature URL; in that case no doctor signature
     * file is uploaded and UserSession.signatureId is appended to the ids instead. It drops to
     * false once the doctor draws a new signature.
     */
    private boolean useDocterSign;
    private String personSignPath;
    private String doctorSignPath;
    /**
     * Signing-date picker, created lazily once and reused, unlike the per-option pickers stored on
     * each focus-group entry.
     */
    private DatePickDialog pickTimeDialog;
    private String residentPhone;
    private StringBuilder selectedIdsBuilder;
    private StringBuilder startTimesBuilder;
    /**
     * Second element of DateUtils.getCurrentYearInfo(), passed as the first argument of
     * setYearRange on the signing-date picker.
     */
    private int account;
    @BindView(R.id.ll_validatecode_view)
    LinearLayout llValidatecodeView;
    /**
     * yyyy-MM-dd string or null; it is sent as signingDate only when non-empty, so hiding the row
     * means the field is left out.
     */
    private String signingDate;
    /**
     * Id returned for the ID-card upload, sent as photoId only while hasCerPhoto is false.
     */
    private String uploadedCertPhotoId;
    /**
     * Assigned only in initView, where the loop leaves it holding the last option's value; it
     * decides whether start times appear in the summary text.
     */
    private boolean hiddenTime;
    private boolean reservedFlagOne;
    private boolean reservedFlagTwo;
    /**
     * Defaults to true when the extra is missing, which skips the ID-card upload and the photoId
     * field.
     */
    private boolean hasCerPhoto;

    /**
     * @param id          居民UID
     */
    public static void start(Context context, String name, int gender, String idCardNo, String certificate, String code, long id, String phone, boolean showSigningDate) {
        // Launches without option lists or ID-card path; initView then finds no lists, so the
        // first tap on the focus-group row fetches them from the server.
        Intent intent = new Intent(context, SignTheContractActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is brought forward and
        // the activities above it are cleared, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(GENDER_EXTRA_KEY, gender);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(ID_CARD_EXTRA_KEY, idCardNo);
        intent.putExtra(CERTIFICATE_CODE_EXTRA_KEY, certificate);
        // initView shows the value stored under this key as the certificate type text.
        intent.putExtra(CERTIFICATE_NAME_EXTRA_KEY, code);
        intent.putExtra(RESIDENT_UID_EXTRA_KEY, id);
        intent.putExtra(RESIDENT_PHONE_EXTRA_KEY, phone);
        intent.putExtra(RESIDENT_PHONE_EXTRA_KEY, phone);
        intent.putExtra(SHOW_SIGNING_DATE_EXTRA_KEY, showSigningDate);
        context.startActivity(intent);
    }

    /**
     * Hands over the already loaded option and selection lists as Serializable extras, so initView
     * can pre-mark selections and build the snapshot without a network call.
     */
    public static void startWithOptions(Context context, String name, int gender, String idCardNo, String certificate, String code, long id, String phone, ArrayList<FocusGroupBean.DataBean.SelectedList> selectedList, ArrayList<FocusGroupBean.DataBean.OptionsListBean> optionsList, String compressPhotoPath, boolean hasCerPhoto, boolean showSigningDate) {
        Intent intent = new Intent(context, SignTheContractActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(GENDER_EXTRA_KEY, gender);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(ID_CARD_EXTRA_KEY, idCardNo);
        intent.putExtra(CERTIFICATE_CODE_EXTRA_KEY, certificate);
        intent.putExtra(CERTIFICATE_NAME_EXTRA_KEY, code);
        intent.putExtra(RESIDENT_UID_EXTRA_KEY, id);
        intent.putExtra(RESIDENT_PHONE_EXTRA_KEY, phone);
        intent.putExtra(SELECTED_LIST_EXTRA_KEY, selectedList);
        intent.putExtra(OPTIONS_LIST_EXTRA_KEY, optionsList);
        intent.putExtra(COMPRESS_ID_CARD_PATH_EXTRA_KEY, compressPhotoPath);
        intent.putExtra(HAS_CER_PHOTO_EXTRA_KEY, hasCerPhoto);
        intent.putExtra(SHOW_SIGNING_DATE_EXTRA_KEY, showSigningDate);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_sign_the_contract;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        initToolbar();
    }

    /**
     * Reads every launch extra once, sizes the four image slots, pre-marks focus groups and
     * decides whether the signing-date row is shown with a default date.
     */
    @Override
    public void initView() {
        data = new ArrayList<>();
        focusGroupTextBuilder = new StringBuilder();
        opignalOptionsList = new ArrayList<>();

        selectedIdsBuilder = new StringBuilder();
        startTimesBuilder = new StringBuilder();

        pictureFragment = SelectPictureFragment.Companion.newInstance(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 图片的宽度设定为(屏幕宽度-21dp)/2
        int wipe = displayMetrics.widthPixels;
        int edgeDistance = DensityUtils.dip2px(this, 21);
        // For example, if 21dp comes to 63px on a 1080px wide screen, width is (1080 - 63) / 2 =
        // 508 and the 18:10 height is 508 / 18 * 10 = 282 after truncation.
        int width = (wipe - edgeDistance) / 2;
        // 根据18:10的宽高比设定高度
        int height = (int) (width / 18.0F * 10.0F);
        // 动态设置ImageView的大小
        setImageSize(ivAgreement, width, height);
        setImageSize(ivResidnet, width, height);
        setImageSize(imgPersonSign, width, height);
        setImageSize(imgDoctorSign, width, height);
        Intent intent = getIntent();
        if (null != intent) {
            // A missing gender gives -1 and hides the whole row; 1 shows 男 and any other
            // non-negative value shows 女.
            int genderValue = intent.getIntExtra(GENDER_EXTRA_KEY, -1);
            if (genderValue < 0) {
                rlGender.setVisibility(View.GONE);
            } else {
                gender.setText(genderValue == 1 ? "男" : "女");
            }
            String nameValue = intent.getStringExtra(EXTRA_NAME);
            name.setText(nameValue);
            String idCardValue = intent.getStringExtra(ID_CARD_EXTRA_KEY);
            idCard.setText(idCardValue);
            String certificateValue = intent.getStringExtra(CERTIFICATE_NAME_EXTRA_KEY);
            certificateType.setText(certificateValue);

            // -1 when absent; the value is still sent as uid by later requests.
            residentUid = intent.getLongExtra(RESIDENT_UID_EXTRA_KEY, -1L);
            residentPhone = intent.getStringExtra(RESIDENT_PHONE_EXTRA_KEY);
            tvResidentPhone.setText(residentPhone);

            idCardPhotoPath = intent.getStringExtra(COMPRESS_ID_CARD_PATH_EXTRA_KEY);
            hasCerPhoto =  intent.getBooleanExtra(HAS_CER_PHOTO_EXTRA_KEY, true);
            boolean needSignDate = intent.getBooleanExtra(SHOW_SIGNING_DATE_EXTRA_KEY, false);
            // 重点人群的选中的list
            Bundle extras = intent.getExtras();
            if (null != extras) {
                // The unchecked casts rely on both start methods storing ArrayLists of these types
                // under the two keys.
                ArrayList<FocusGroupBean.DataBean.SelectedList> selectList = (ArrayList<FocusGroupBean.DataBean.SelectedList>) extras.getSerializable(SELECTED_LIST_EXTRA_KEY);
                ArrayList<FocusGroupBean.DataBean.OptionsListBean> opList = (ArrayList<FocusGroupBean.DataBean.OptionsListBean>) extras.getSerializable(OPTIONS_LIST_EXTRA_KEY);
                if (null != selectList && null != opList) {
                    // `data` now holds the same objects as opList, so the marks made in the loop
                    // below also show up in `data`.
                    data.addAll(opList);
                    if (!selectList.isEmpty()) {
                        for (FocusGroupBean.DataBean.SelectedList selected : selectList) {
                            for (FocusGroupBean.DataBean.OptionsListBean optionsListBean : opList) {
                                if (selected.id == optionsListBean.id) {
                                    optionsListBean.date = selected.time;
                                    optionsListBean.select = true;
                                    optionsListBean.changeable = selected.changeable;
                                }
                            }
                        }
                    }

                    for (FocusGroupBean.DataBean.OptionsListBean option : data) {
                        // Each snapshot entry is a new object built from the option's current
                        // fields, so later edits to `data` do not change it until a confirm copies
                        // them over.
                        opignalOptionsList.add(new FocusGroupBean.DataBean.OptionsListBean(option.name, option.id, option.select, option.date, option.pickTimeDialog, option.code, option.required));
                        hiddenTime = option.hiddenTime;
                    }
                    // Passing false builds the text and id strings without touching the snapshot,
                    // which was just created from the same values.
                    refreshFocusGroupText(false);
                }
            }
            llSignature.setVisibility(View.VISIBLE);
            llSignatureHint.setVisibility(View.VISIBLE);
            if (needSignDate) {
                long now = System.currentTimeMillis();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar calendar = Calendar.getInstance();
                // The device clock is used when it lies between 10 days before and 24 hours after
                // the server time. For example, a clock 12 days behind the server falls outside
                // that window, so the server's date is shown.
                if (now > UserSession.serverTime - 10 * 24 * 3600 * 1000L
                        && now < UserSession.serverTime + 24 * 3600 * 1000L) {
                    // 当前时间在签约时间前10天至后24小时之内
                    calendar.setTimeInMillis(now);
                } else {
                    // -1 is treated as "no server time known", in which case the device clock is
                    // used after all.
                    if (UserSession.serverTime != -1) {
                        calendar.setTimeInMillis(UserSession.serverTime);
                    } else {
                        calendar.setTimeInMillis(now);
                    }
                }
                Date date = calendar.getTime();
                String dateStr = formatter.format(date);
                llSelectSignTime.setVisibility(View.VISIBLE);
                selectSignTime.setText(dateStr);
                signingDate = dateStr;
            } else {
                llSelectSignTime.setVisibility(View.GONE);
                signingDate = null;
            }
        } else {
            // Without an intent no resident data can be shown, so only an error hint is given.
            showHint(R.string.data_error_try_again);
        }
    }

    @Override
    public void setListener() {
        // Callbacks from the picture fragment arrive either with the show tag (user actions on the
        // sheet) or with the request code (picked results); every unknown case closes the fragment
        // and shows a retry hint.
        pictureFragment.setOnSelcectClickListener(new OnSelectListener() {

            @Override
            public void onCameraClick(@Nullable String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    switch (tag) {
                        case AGREEMENT_IMAGE_TAG:
                            pictureFragment.showCamera(AGREEMENT_REQUEST_CODE);
                            break;
                        case RESIDENT_IMAGE_TAG:
                            pictureFragment.showCamera(RESIDENT_REQUEST_CODE);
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
            public void dataListener(int requestCode, @NotNull ArrayList<String> paths) {
                AppLog.verbose("dataListener回调：" + requestCode);
                if (paths.isEmpty()) {// 图片为空，更换照片或删除图片时
                    switch (requestCode) {
                        case AGREEMENT_REQUEST_CODE:
                            ivAgreement.setImageResource(R.drawable.action_camera);
                            agreementImagePath = null;
                            break;
                        case RESIDENT_REQUEST_CODE:
                            ivResidnet.setImageResource(R.drawable.action_camera);
                            residentImagePath = null;
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                } else {
                    AppLog.verbose(paths.toString());
                    // 选择好照片时
                    switch (requestCode) {
                        case AGREEMENT_REQUEST_CODE:
                            // Only the first returned path is kept for a slot.
                            agreementImagePath = paths.get(0);
                            loadImage(ivAgreement, agreementImagePath);
                            break;
                        case RESIDENT_REQUEST_CODE:
                            residentImagePath = paths.get(0);
                            loadImage(ivResidnet, residentImagePath);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                }
            }

            @Override
            public void onSelectClick(String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onSelectClick回调：" + tag);
                    switch (tag) {
                        case AGREEMENT_IMAGE_TAG:
                            pictureFragment.fromAlbum(AGREEMENT_REQUEST_CODE, null, 1, 3);
                            break;
                        case RESIDENT_IMAGE_TAG:
                            pictureFragment.fromAlbum(RESIDENT_REQUEST_CODE, null, 1, 3);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                }
            }

            @Override
            public void onCheckClick(String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onCheckClick回调：" + tag);
                    ArrayList<String> paths = new ArrayList<>();
                    switch (tag) {
                        case AGREEMENT_IMAGE_TAG:
                            if (!TextUtils.isEmpty(agreementImagePath)) {
                                File file = new File(agreementImagePath);
                                if (file.exists() && file.isFile()) {
                                    paths.add(agreementImagePath);
                                    pictureFragment.previewImage(AGREEMENT_REQUEST_CODE, paths, 0, true);
                                } else {
                                    // 文件被删除了
                                    ivAgreement.setImageResource(R.drawable.action_camera);
                                    agreementImagePath = null;
                                    dismiss(R.string.please_select_photo);
                                }
                            } else {
                                dismiss(R.string.please_select_photo);
                            }
                            break;
                        case RESIDENT_IMAGE_TAG:
                            if (!TextUtils.isEmpty(residentImagePath)) {
                                File file = new File(residentImagePath);
                                if (file.exists() && file.isFile()) {
                                    paths.add(residentImagePath);
                                    pictureFragment.previewImage(RESIDENT_REQUEST_CODE, paths, 0, true);
                                } else {
                                    ivResidnet.setImageResource(R.drawable.action_camera);
                                    residentImagePath = null;
                                    dismiss(R.string.please_select_photo);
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

            @Override
            public void delectClick(String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    pictureFragment.dismiss(() -> removeImageByTag(tag));
                }

            }

            private void removeImageByTag(String tag) {
                AppLog.verbose("delectClick回调：" + tag);
                switch (tag) {
                    case AGREEMENT_IMAGE_TAG:
                        clearImageSlot(agreementImagePath, AGREEMENT_REQUEST_CODE, ivAgreement);
                        break;
                    case RESIDENT_IMAGE_TAG:
                        clearImageSlot(residentImagePath, RESIDENT_REQUEST_CODE, ivResidnet);
                        break;
                    default:
                        showHint(R.string.data_error_try_again);
                        break;
                }
            }

            // Closes the picker first and shows the hint from its dismiss callback.
            private void dismiss(@StringRes int stringRes) {
                pictureFragment.dismiss(() -> showHintNow(stringRes));
            }

            private void showHintNow(@StringRes int srtingRes) {
                showHint(srtingRes);
            }
        });
    }

    @Override
    public void initData() {
        // Taken once here and used later as the year-range start of the signing-date picker.
        account = DateUtils.getCurrentYearInfo()[ 1 ];
        useDocterSign = !TextUtils.isEmpty(UserSession.signatureUrl);
        if (useDocterSign) {
            // The stored signature is fetched with the session token as a Bearer Authorization
            // header; failures show the error image and leave useDocterSign true.
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + UserSession.token)
                    .build();
            GlideUrl stringUrl = new GlideUrl(UserSession.signatureUrl, headers);
            Glide.with(this)
                    .load(stringUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.nim_default_img)
                            .error(R.mipmap.ic_pic_failed))
                    .into(imgDoctorSign);
        }
    }

    /**
     * With isSet true (dialog confirmed) the snapshot first takes the current select, date and
     * picker of each option, so a later cancel rolls back only to this point. It then rebuilds the
     * display text and the aligned id and start-time strings from the selected options in list
     * order.
     */
    private void refreshFocusGroupText(boolean isSet) {
        // 从dialog中获取用户选择的选项
        if (isSet) {
            for (FocusGroupBean.DataBean.OptionsListBean option : data) {
                for (FocusGroupBean.DataBean.OptionsListBean back : opignalOptionsList) {
                    if (option.id == back.id) {
                        back.select = option.select;
                        // A snapshot entry takes the option's date whether or not it had one.
                        back.date = option.date;
                        back.pickTimeDialog = option.pickTimeDialog;
                    }
                }
            }
        }
        // delete over the whole length empties each builder, so repeated calls never append to
        // older results.
        focusGroupTextBuilder.delete(0, focusGroupTextBuilder.toString().length());
        selectedIdsBuilder.delete(0, selectedIdsBuilder.toString().length());
        startTimesBuilder.delete(0, startTimesBuilder.toString().length());
        ArrayList<FocusGroupBean.DataBean.OptionsListBean> focusGroupEntityList = new ArrayList<>();
        for (FocusGroupBean.DataBean.OptionsListBean c : data) {
            if (c.select) {
                focusGroupEntityList.add(c);
            }
        }
        for (int j = 0; j < focusGroupEntityList.size(); j++) {
            FocusGroupBean.DataBean.OptionsListBean optionsListBean = focusGroupEntityList.get(j);
            if (optionsListBean.select) {
                String name = optionsListBean.name;
                String date = optionsListBean.date;
                int id = optionsListBean.id;
                // Example: selected ids 3 with date d and 7 without a date give ids "3,7" and
                // start times "d, ". The blank keeps the positions aligned, while the text shows 无
                // for the missing date.
                selectedIdsBuilder.append(id);
                if (TextUtils.isEmpty(date)) {
                    date = "无";
                    startTimesBuilder.append(" ");
                } else {
                    startTimesBuilder.append(date);
                }
                // Separators and the blank-line spacing go only between items, so neither string
                // ends with a comma.
                if (j < focusGroupEntityList.size() - 1) {
                    selectedIdsBuilder.append(",");
                    startTimesBuilder.append(",");
                    // 非最后一个选项
                    if (!hiddenTime) {
                        focusGroupTextBuilder.append(name).append("\n开始时间：").append(date).append("\n\n");
                    } else {
                        focusGroupTextBuilder.append(name).append("\n\n");
                    }
                } else {
                    // 最后一个选项
                    if (!hiddenTime) {
                        focusGroupTextBuilder.append(name).append("\n开始时间：").append(date);
                    } else {
                        focusGroupTextBuilder.append(name);
                    }

                }
            }
        }
        String focusGroupText = focusGroupTextBuilder.toString();
        // An empty selection shows the 选择重点人群 prompt instead of a blank row.
        focusGroups.setText(TextUtils.isEmpty(focusGroupText) ? "选择重点人群" : focusGroupText);
    }

    @OnClick({R.id.rl_focus_groups, R.id.ll_select_package, R.id.bt_affirm, R.id.iv_agreement, R.id.iv_resident, R.id.tv_demo_1, R.id.tv_demo_2, R.id.bt_send_validatecode, R.id.img_doctor_sign_image, R.id.img_my_sign_image, R.id.ll_select_sign_time})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send_validatecode:
                // This only checks that a resident phone was passed in; with none, a snackbar asks
                // to reapply, and otherwise nothing further happens here.
                if (TextUtils.isEmpty(residentPhone)) {
                    SnackbarUtils.showLongSnackbar(affirm, "联系电话出错，请重新申请签约");
                    return;
                }
                break;
            case R.id.affirm:
                // Runs the pre-submit checks and the final reminder dialog.
                showConfirmDialog();
                break;
            case R.id.rl_focus_groups:
                // An empty `data` means no options arrived in the extras and none were fetched
                // yet; the fetch opens the dialog itself when it succeeds.
                if (data.isEmpty()) {
                    fetchFocusGroups();
                } else {
                    showFocusGroupDialog();
                }
                break;
            case R.id.ll_select_package:
                // The chosen package comes back through the ServicePackBean.DataBean subscriber,
                // not through an activity result.
                ServicePackActivity.start(this, UserSession.uid, residentUid);
                break;
            case R.id.ll_select_sign_time:
                showSignTimePicker();
                break;
            case R.id.tv_user_protocol1:
                // Shows a sample photo with a hint on how the contract or resident photo should
                // look.
                showDemoDialog("签约协议照片", "建议签约协议第一页和最后一页放在一起合拍", R.mipmap.ic_sign_agreement_demo);
                break;
            case R.id.tv_user_protocol2:
                showDemoDialog("居民手持照片", "居民手持证件照片或手持协议照片", R.mipmap.personal_demo);
                break;
            case R.id.iv_agreement:
                showPhotoPicker(AGREEMENT_REQUEST_CODE);
                break;
            case R.id.iv_residnet:
                showPhotoPicker(RESIDENT_REQUEST_CODE);
                break;
            case R.id.img_person_sign:// 居民签名
                // The signature screen writes to the given file name and returns its path under
                // SignNameActivity's FILE_NAME key, handled in onActivityResult.
                SignNameActivity.Companion.start(this,
                        "personSignature.png",
                        PERSON_SIGN_REQUEST_CODE);
                break;
            case R.id.img_doctor_sign:// 医生签名
                SignNameActivity.Companion.start(this,
                        "doctorSignature.png",
                        DOCTOR_SIGN_REQUEST_CODE);
                break;
            default:

                break;
        }
    }

    /**
     * Only results carrying a non-empty signature path are used; the request code decides which
     * slot receives the image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String path = data.getStringExtra(SignNameActivity.Companion.getFILE_NAME());// 签名地址
            if (!TextUtils.isEmpty(path)) {
                switch (requestCode) {
                    case PERSON_SIGN_REQUEST_CODE:
                        personSignPath = path;
                        loadImage(imgPersonSign, personSignPath);
                        break;
                    case DOCTOR_SIGN_REQUEST_CODE:
                        // A freshly drawn doctor signature replaces the stored one, so from now on
                        // its file is uploaded instead of appending UserSession.signatureId.
                        useDocterSign = false;
                        doctorSignPath = path;
                        loadImage(imgDoctorSign, doctorSignPath);
                        break;
                    default:
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * PhotoViewAttacher adds pinch-zoom and pan gestures to the plain ImageView used as the dialog
     * content.
     */
    private void showDemoDialog(String demoTitle, String demoMsg, @DrawableRes int style) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ImageView photoView = new ImageView(this);
        photoView.setImageDrawable(getResources().getDrawable(style));
        new PhotoViewAttacher(photoView);
        builder.setView(photoView);
        builder.setTitle(demoTitle);
        builder.setMessage(demoMsg);
        builder.show();
    }

    /**
     * Checks run in a fixed order: package first, then the doctor signature (skipped while the
     * stored one is used), then the resident signature. The two signature checks apply only while
     * the signature block is visible. Only when all pass does the non-cancelable reminder appear.
     */
    private void showConfirmDialog() {
        if (null == selectedPackage) {
            Snackbar
                    .make(affirm, "请选择服务包", Snackbar.LENGTH_LONG)
                    .setAction("确定选择", view -> openPackageSelect(view))
                    .show();
            return;
        }

        if (!useDocterSign && !isExistingFile(doctorSignPath) && llSignature.getVisibility() == View.VISIBLE) {
            showHint("请确认医生签名");
            return;
        }
        if (!isExistingFile(personSignPath) && llSignature.getVisibility() == View.VISIBLE) {
            showHint("请确认居民签名");
            return;
        }
        // Signing starts only from the 我已确认 button; the dialog cannot be dismissed by tapping
        // outside or by pressing back.
        new AlertDialog.Builder(SignTheContractActivity.this)
                .setCancelable(false)
                .setTitle("重要提醒：")
                .setMessage("请确认居民已经知晓各项详细费用，并已支付需要个人自付部分费用，然后再确认签约，请注意！！！")
                .setPositiveButton("我已确认", (dialog, which) -> onSignConfirmed(dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    private void openPackageSelect(View view) {
        ServicePackActivity.start(this, UserSession.uid, residentUid);
    }

    /**
     * The ID card is uploaded first only when the launcher said no certificate photo exists and
     * the local file is still there; either outcome of that upload continues to processPhotos.
     */
    private void onSignConfirmed(DialogInterface dialog, int which) {
        if (!hasCerPhoto && isExistingFile(idCardPhotoPath)) {
            uploadIdCard();
        } else {
            processPhotos();
        }
    }

    /**
     * Decides which photos still exist on disk and passes them in a fixed order, agreement before
     * resident; submitContract relies on that order when it reads the ids by position.
     */
    private void processPhotos() {
        hasAgreementPhoto = isExistingFile(agreementImagePath);
        hasResidentPhoto = isExistingFile(residentImagePath);
        if (hasAgreementPhoto && hasResidentPhoto) {
            // 既有协议照片又有居民照片，先压缩，再上传
            prepareUpload(agreementImagePath, residentImagePath);
        } else if (hasAgreementPhoto) {
            // 只有签约协议图片
            prepareUpload(agreementImagePath);
        } else if (hasResidentPhoto) {
            // 只有居民手持证件图片
            prepareUpload(residentImagePath);
        } else {
            // 无图片需要上传
            prepareUpload();
        }
    }

    /**
     * With no photos there is nothing to compress, so only the signature files are uploaded.
     * Otherwise a loading dialog is shown and compression runs on a new thread, because Luban's
     * get() works synchronously.
     */
    private void prepareUpload(String... paths) {
        List<String> mPaths = Arrays.asList(paths);
        if (mPaths.isEmpty()) {
            List<File> files = new ArrayList<>();
            // The resident signature must exist for any signature file to be added; the doctor's
            // file is added only when the stored signature is not in use.
            if (isExistingFile(personSignPath) && isExistingFile(personSignPath)) {
                files.add(new File(personSignPath));
                if (!useDocterSign) {
                    files.add(new File(doctorSignPath));
                }
            }
            uploadImages(files);
        } else {
            LoadingDialog mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setMsg("正在压缩照片");
            mLoadingDialog.show();
            SignTheContractActivity self = this;
            new Thread(() -> self.compressImages(mPaths, mLoadingDialog)).start();
        }
    }

    private void compressImages(List<String> mPaths, LoadingDialog mLoadingDialog) {
        try {
            // Luban skips files under 100 KB. This runs on the worker thread started in
            // prepareUpload; the success path and the error hint are handed back to the UI thread.
            List<File> compressedImages = Luban
                    .with(this)
                    .load(mPaths)
                    .ignoreBy(100)
                    .get();
            // The continuation is posted back to the UI thread because it touches dialogs and
            // starts network requests.
            runOnUiThread(() -> onImagesCompressed(mLoadingDialog, compressedImages));
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the chain stops here: the dialog is closed, a hint is posted to the UI
            // thread and no upload is attempted.
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            runOnUiThread(() -> showHint("压缩照片时出错"));
        }
    }

    /**
     * Appends the signature files after the compressed photos, so the list ends with the resident
     * signature and then the doctor's. Example: both photos and both signatures give four files,
     * and submitContract reads the last two ids as resident and doctor signatures.
     */
    private void onImagesCompressed(LoadingDialog mLoadingDialog, List<File> compressedImages) {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        compressedImages.add(new File(personSignPath));
        if (!useDocterSign) {
            compressedImages.add(new File(doctorSignPath));
        }
        uploadImages(compressedImages);
    }

    private void uploadIdCard() {
        // A single ID-card upload with 80-second connect and read timeouts; the quote-stripped
        // response becomes uploadedCertPhotoId.
        StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
        request.setCancelSign(TAG);
        request.setConnectTimeout(80 * 1000);
        request.setReadTimeout(80 * 1000);
        File file = new File(idCardPhotoPath);
        FileBinary fileBinary = new FileBinary(file);
        request.add("image", fileBinary);
        CallServer.INSTANCE.add(SignTheContractActivity.this, "正在签约...", false, 0, request, new HttpCallback<String>() {

            @Override
            public void onSucceed(int what, HttpResponse<String> response) {
                String result = response.getResult();
                if (!TextUtils.isEmpty(result)) {
                    uploadedCertPhotoId = result.replace("\"", "");
                }
                processPhotos();
            }

            @Override
            public void onFailed(int what) {
                // A failed ID-card upload does not stop signing; the contract is then sent without
                // photoId.
                processPhotos();
            }
        });
    }

    /**
     * Uploads when no upload has succeeded yet, or when there are files but no ids; otherwise it
     * goes straight to submitContract with the ids from the earlier upload. That happens, for
     * example, when a second confirm follows a failed contract submission.
     */
    private void uploadImages(List<File> files) {
        if ((!files.isEmpty() && TextUtils.isEmpty(uploadedImageIds)) || (!imagesUploaded)) {
            AppLog.verbose("开始上传照片~~~");
            StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            request.setCancelSign(TAG);
            request.setConnectTimeout(80 * 1000);
            request.setReadTimeout(80 * 1000);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // Missing files are skipped with a toast, but part names keep the loop index, so
                // skipping one can leave gaps such as image0 and image2.
                if (!file.isFile() || !file.exists()) {
                    ToastUtils.showToastNoContext("该图片已丢失：" + file.getName());
                    continue;
                }
                FileBinary fileBinary = new FileBinary(file);
                request.add("image" + i, fileBinary);
            }
            CallServer.INSTANCE.add(this, "正在上传照片...", false, 0, request, new HttpCallback<String>() {

                @Override
                public void onSucceed(int what, @NonNull HttpResponse<String> response) {
                    imagesUploaded = true;
                    // The raw result is stored first and quotes are stripped only when it is
                    // non-empty, so an empty response still counts as uploaded.
                    uploadedImageIds = response.getResult();
                    if (!TextUtils.isEmpty(uploadedImageIds)) {
                        uploadedImageIds = uploadedImageIds.replace("\"", "");
                    }
                    // Deletion runs off the UI thread after a successful upload and takes every
                    // file in the list except the originally chosen photos, including the
                    // signature files as well as the compressed photos.
                    new Thread(() -> deleteCompressedFiles(files)).start();
                    submitContract(uploadedImageIds);
                }

                // Deletes each uploaded file except the two originally chosen photo paths; a
                // failure on one file is logged and the loop continues.
                private void deleteCompressedFiles(List<File> files) {
                    for (File file : files) {
                        if (file.getPath().equals(agreementImagePath) || file.getPath().equals(residentImagePath)) {
                            continue;
                        }
                        try {
                            FileUtils.deleteFile(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(int what) {
                    // imagesUploaded stays false here, so the next confirm uploads again.
                    SnackbarUtils.showLongSnackbar(name, "图片上传失败，请重试");
                }
            });
        } else {
            // 不要删 压缩过的图
            AppLog.verbose("照片已上传：" + uploadedImageIds);
            submitContract(uploadedImageIds);
        }
    }

    /**
     * Null or empty paths count as missing, as do directories.
     */
    private boolean isExistingFile(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Builds the signing request from the resident uid, the package id, the team id, the signature
     * and photo ids split by position, the focus-group strings, the ID-card photo id and the
     * signing date.
     */
    private void submitContract(String mUploadedImageIds) {
        AppLog.info("SignTheContractActivity 图片ID串:" + mUploadedImageIds);
        JsonRequest<UserBean> request = new JsonRequest<>(ApiConfig.SIGN_RESIDENTS_URL, RequestMethod.POST, UserBean.class);
        request.setCancelSign(TAG);
        request.add("uid", residentUid);
        request.add("packageId", selectedPackage.id);
        try {
            // If the team id does not parse, a toast suggests logging in again, and the request is
            // still sent without teamId.
            long teamId = Long.parseLong(UserSession.doctorTeamID);
            request.add("teamId", teamId);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage(APP.context, "医生信息错误，如签约失败，请重新登录后再试。");
        }
        if (!TextUtils.isEmpty(mUploadedImageIds)) {
            // Appending the stored signature id keeps the doctor signature in the last position,
            // where it would be if its file had been uploaded.
            if (useDocterSign) {
                mUploadedImageIds = mUploadedImageIds + "," + UserSession.signatureId;
            }
            String[] split = mUploadedImageIds.split(",");
            // Fewer than two ids means the signatures are missing, so no signature or photo fields
            // are sent.
            if (split.length >= 2) {
                request.add("doctorSign", split[ split.length - 1 ]);
                request.add("residentsSign", split[ split.length - 2 ]);
                String certPhotoId = null;
                // Three ids means exactly one photo came first. Example: only a resident photo
                // gives "r,ps,ds", so certPhotoId is "-1,r" and the agreement side is filled with
                // -1.
                if (split.length == 3) {
                    if (hasAgreementPhoto && !hasResidentPhoto) {
                        certPhotoId = split[0] + ",-1";
                    } else if (!hasAgreementPhoto && hasResidentPhoto) {
                        certPhotoId = "-1," + split[0];
                    }
                } else if (split.length == 4) {
                    // Four ids means both photos, in the agreement-then-resident order set by
                    // processPhotos.
                    certPhotoId = split[0] + "," + split[1];
                }
                if (!TextUtils.isEmpty(certPhotoId)) {
                    request.add("certPhotoId", certPhotoId);
                }
            }
        }
        String selectedIds = selectedIdsBuilder.toString();
        String startTimes = startTimesBuilder.toString();
        // Focus-group fields are sent only when something is selected; both strings are filled
        // together in refreshFocusGroupText.
        if (!TextUtils.isEmpty(selectedIds) && !TextUtils.isEmpty(startTimes)) {
            request.add("fgoIds", selectedIds);
            request.add("startTimes", startTimes);
        }
        if (!hasCerPhoto && !TextUtils.isEmpty(uploadedCertPhotoId)) {
            request.add("photoId", uploadedCertPhotoId);
        }
        if (!TextUtils.isEmpty(signingDate)) {
            request.add("signingDate", signingDate);
        }

        CallServer.INSTANCE.add(this, "正在签约...", false, 23, request, new HttpCallback<UserBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<UserBean> response) {
                UserBean result = response.getResult();
                // A null result shows nothing; a status other than 0 shows the server message or a
                // default retry text, and the screen stays open so the user can confirm again.
                if (null != result) {
                    if (result.status == 0) {
                        new AlertDialog.Builder(SignTheContractActivity.this)
                                .setCancelable(false)
                                .setTitle("提示：")
                                .setMessage("签约成功！！")
                                .setPositiveButton(R.string.confirm, (dialog, which) -> onSignDialogConfirmed(dialog, which))
                                .show();
                    } else {
                        String msg = result.message;
                        if (TextUtils.isEmpty(msg)) {
                            msg = "签约失败，请重试";
                        }
                        new AlertDialog.Builder(SignTheContractActivity.this)
                                .setCancelable(false)
                                .setTitle("提示：")
                                .setMessage(msg)
                                .setPositiveButton(R.string.confirm, null)
                                .show();
                    }
                }
            }

            // Closes AddCheckPeoPleActivity if it is still alive and posts the success text as a
            // sticky event, so subscribers that register later still receive it. This screen
            // finishes 250 ms later.
            private void onSignDialogConfirmed(DialogInterface dialog, int which) {
                Activity activity = APP.getActivityOfClass(AddCheckPeoPleActivity.class);
                if (null != activity) {
                    activity.finish();
                }
                EventBus.getDefault().postSticky(getResources().getString(R.string.sign_success));
                new Handler().postDelayed(() -> finishAfterSign(), 250);
            }

            private void finishAfterSign() {
                SignTheContractActivity.this.finish();
            }
        });
    }

    /**
     * 显示重点人群选中界面
     */
    private void showFocusGroupDialog() {
        if (null == dialogBuilder) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(R.mipmap.ic_launcher);
            dialogBuilder.setTitle("重点人群");
            dialogBuilder.setCancelable(false);
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        RecyclerView rl_select_list = (RecyclerView) view.findViewById(R.id.rl_select_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rl_select_list.setLayoutManager(linearLayoutManager);
        rl_select_list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // 设置适配器
        mAdapter = new CommonAdapter<FocusGroupBean.DataBean.OptionsListBean>(APP.context, R.layout.dialog_select_focus_groups_item, data) {
            @Override
            public void convert(ViewHolder holder, FocusGroupBean.DataBean.OptionsListBean o, int position) {
                final FocusGroupBean.DataBean.OptionsListBean entity = data.get(position);
                TextView tv_title = holder.getView(R.id.tv_title);
                TextView tv_date = holder.getView(R.id.tv_date);
                TextView tv_required = holder.getView(R.id.tv_required);
                // Options the server marked as not changeable are greyed out; taps on them only
                // show a toast.
                if (entity.changeable) {
                    tv_title.setTextColor(getColorR(R.color.black));
                    tv_date.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                } else {
                    tv_title.setTextColor(getColorR(R.color.color_grey_888888));
                    tv_date.setTextColor(getColorR(R.color.color_grey_888888));
                }
                if (entity.required) {
                    tv_required.setVisibility(View.VISIBLE);
                } else {
                    tv_required.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_title, o.name);
                holder.setChecked(R.id.cb_select, o.select);
                // The date line hides for options flagged hiddenTime; for others it shows the
                // start time (无 when empty) once selected, or a prompt to pick one.
                if (!o.hiddenTime) {
                    tv_date.setVisibility(View.VISIBLE);
                    String startDate = o.date;
                    if (o.select) {
                        if (TextUtils.isEmpty(startDate)) {
                            startDate = "无";
                            holder.setText(R.id.tv_date, "开始时间：" + startDate);
                        } else {
                            holder.setText(R.id.tv_date, "开始时间：" + startDate);
                        }
                    } else {
                        holder.setText(R.id.tv_date, "选择开始时间");
                    }
                } else {
                    tv_date.setVisibility(View.GONE);
                }

            }
        };
        rl_select_list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Checking an option that shows times opens its date picker, and the option is
                // selected only when the picker is confirmed or cleared. Options without times are
                // selected at once, with today's date if none is set. Unchecking only clears the
                // select flag.
                FocusGroupBean.DataBean.OptionsListBean entity = data.get(position);
                if (entity.changeable) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
                    if (!checkBox.isChecked()) {
                        if (!entity.hiddenTime) {
                            // Each option keeps its own picker on the entry, so reopening it keeps
                            // the last choice; the snapshot and the cancel path copy this picker
                            // too.
                            DatePickDialog pickTimeDialog = entity.pickTimeDialog;
                            if (null == pickTimeDialog) {
                                pickTimeDialog = new DatePickDialog(SignTheContractActivity.this);
                                pickTimeDialog.setYearLimit(100);
                                pickTimeDialog.setStartDate(DateUtils.getDate());
                                pickTimeDialog.setMaxDate(UserSession.serverTime);
                                pickTimeDialog.setTitle("选择开始时间");
                                pickTimeDialog.setType(DatePickType.TYPE_YMDH);
                                pickTimeDialog.setCancelable(false);
                                entity.pickTimeDialog = pickTimeDialog;
                            } else {
                                // The maximum date is refreshed on reuse so that it follows the
                                // current UserSession.serverTime.
                                pickTimeDialog.setMaxDate(UserSession.serverTime);
                            }
                            showPickTimeDialog(pickTimeDialog, view, position, checkBox, true);
                        } else {
                            if (TextUtils.isEmpty(entity.date)) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                Date date = DateUtils.getDate();
                                entity.date = formatter.format(date);
                            }
                            checkBox.setChecked(true);
                            entity.select = true;
                        }
                    } else {
                        checkBox.setChecked(false);
                        entity.select = false;
                    }
                } else {
                    ToastUtils.showMessage(APP.context, "该居民此选项不可修改");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        dialogBuilder.setView(view);
        // Both buttons are rebound on each call because the builder is shared across dialog
        // openings.
        dialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> onFocusGroupConfirmed(dialog, which));
        dialogBuilder.setNegativeButton("取消", (dialog, which) -> onFocusGroupCancelled(dialog, which));
        // Shows a new dialog when none exists or the previous one is closed, so a second tap while
        // it is open does not stack another one.
        if (null != focusGroupDialog
                && !focusGroupDialog.isShowing()
                || null == focusGroupDialog) {
            focusGroupDialog = dialogBuilder.show();
        }
    }

    private void onFocusGroupConfirmed(DialogInterface dialog, int which) {
        // Confirming copies the edits into the snapshot and rebuilds the summary and the request
        // strings.
        refreshFocusGroupText(true);
    }

    private void onFocusGroupCancelled(DialogInterface dialog, int which) {
        // Cancelling restores each option's select flag, date and picker from the snapshot, which
        // undoes every edit made since the last confirm.
        for (FocusGroupBean.DataBean.OptionsListBean original : opignalOptionsList) {
            for (FocusGroupBean.DataBean.OptionsListBean option : data) {
                if (original.id == option.id) {
                    option.pickTimeDialog = original.pickTimeDialog;
                    option.select = original.select;
                    option.date = original.date;
                }
            }
        }
    }

    private void fetchFocusGroups() {
        // Any request still pending under TAG is cancelled first, so at most one fetch is active
        // at a time.
        CallServer.INSTANCE.cancelBySign(TAG);
        JsonRequest<FocusGroupBean> request = new JsonRequest<>(ApiConfig.FOCUS_GROUP_OPTIONS_URL, FocusGroupBean.class);
        request.setCancelSign(TAG);
        request.add("uid", residentUid);
        CallServer.INSTANCE.add(this, "获取重点人群列表中...", 24, request, new HttpCallback<FocusGroupBean>() {

            @Override
            public void onSucceed(int what, @NonNull HttpResponse<FocusGroupBean> response) {
                FocusGroupBean result = response.getResult();
                if (null != result) {
                    if (result.status == 0) {
                        List<FocusGroupBean.DataBean.SelectedList> selectedList = result.data.selectedList;
                        List<FocusGroupBean.DataBean.OptionsListBean> optionsList = result.data.optionsList;
                        if (null != optionsList) {
                            // As in initView, `data` receives the same objects that the loop below
                            // marks as selected and as changeable or not.
                            data.addAll(result.data.optionsList);
                            if (null != selectedList && selectedList.size() > 0) {
                                for (FocusGroupBean.DataBean.SelectedList selected : selectedList) {
                                    for (FocusGroupBean.DataBean.OptionsListBean optionsListBean : optionsList) {
                                        if (selected.id == optionsListBean.id) {
                                            optionsListBean.date = selected.time;
                                            optionsListBean.select = true;
                                            optionsListBean.changeable = selected.changeable;
                                        }
                                    }
                                }
                            }
                            for (FocusGroupBean.DataBean.OptionsListBean option : data) {
                                // The snapshot built here uses the five-argument constructor; the
                                // cancel path restores only select, date and picker.
                                opignalOptionsList.add(new FocusGroupBean.DataBean.OptionsListBean(option.name, option.id, option.select, option.date, option.pickTimeDialog));
                            }
                            showFocusGroupDialog();
                        } else {
                            SnackbarUtils.showLongSnackbar(affirm, getString(R.string.error_data));
                        }
                    } else {
                        SnackbarUtils.showLongSnackbar(affirm, result.message);
                    }
                }
            }
        });
    }

    /**
     * The listeners are set again on every show, so a reused per-option picker always reports to
     * the row position and checkbox of the current tap.
     */
    private void showPickTimeDialog(DatePickDialog pickTimeDialog, View view, int position, CheckBox checkBox, boolean flag) {
        SignTheContractActivity self = this;
        pickTimeDialog.setOnSureListener((OnSureListener) date -> self.onStartTimePicked(position, view, checkBox, date));
        pickTimeDialog.setOnClearListener((OnDateClearedListener) date -> self.onTimeCleared(position, view, checkBox, date));
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    /**
     * Applies the exclusivity rule before selecting. The date is stored as yyyy-MM-dd, so any hour
     * chosen in the YMDH picker is dropped.
     */
    private void onStartTimePicked(int position, View view, CheckBox checkBox, Date date) {
        deselectConflicting(position);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateStr = formatter.format(date);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_date.setText("开始时间：" + dateStr);
        data.get(position).date = dateStr;
        checkBox.setChecked(true);
        data.get(position).select = true;
    }

    /**
     * Clearing is ignored for required options. For others it keeps the option selected with no
     * date, which the summary then shows as 无 and the request sends as a blank.
     */
    private void onTimeCleared(int position, View view, CheckBox checkBox, Date date) {
        if (!data.get(position).required) {
            deselectConflicting(position);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_date.setText("开始时间：无");
            data.get(position).date = null;
            checkBox.setChecked(true);
            data.get(position).select = true;
        }
    }

    /**
     * Keeps the option carrying GroupTypes' exclusive code apart from all others. Picking an
     * ordinary option deselects the first selected exclusive one it finds; picking the exclusive
     * option deselects every other selected option. Each change refreshes that row in the open
     * dialog.
     */
    private void deselectConflicting(int position) {
        if (!GroupTypes.INSTANCE.getExclusiveCode().equals(data.get(position).code)) {
            for (int j = 0; j < data.size(); j++) {
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = data.get(j);
                if (optionsListBean.select && GroupTypes.INSTANCE.getExclusiveCode().equals(optionsListBean.code)) {
                    // 允许多选，但该选项与其他选项互斥
                    optionsListBean.select = false;
                    mAdapter.notifyItemChanged(j);
                    break;
                }
            }
        } else {
            for (int j = 0; j < data.size(); j++) {
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = data.get(j);
                if (optionsListBean.select && !GroupTypes.INSTANCE.getExclusiveCode().equals(optionsListBean.code)) {
                    optionsListBean.select = false;
                    mAdapter.notifyItemChanged(j);
                }
            }
        }
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    @Subscribe
    public void onMessageEvent(RequestDialogCancel event) {
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    @Subscribe
    public void onMessageEvent(ServicePackBean.DataBean packageBean) {
        if (null != packageBean) {
            selectedPackage = packageBean;
            selectPackage.setText(selectedPackage.packageName);
            StringBuilder prompt = new StringBuilder();
            prompt.append("提示：\n");
            prompt.append("\t总价格：").append("\t").append(selectedPackage.charge).append("元").append("\n");
            for (int i = 0; i < packageBean.packagePrices.size(); i++) {
                ServicePackBean.DataBean.PackagePricesBean servicePackEntity = packageBean.packagePrices.get(i);
                if (i < packageBean.packagePrices.size() - 1) {
                    prompt.append("\t").append(servicePackEntity.feeWayName).append("：").append("\t").append(servicePackEntity.feeWayCharge).append("元").append("\n");
                } else {
                    prompt.append("\t").append(servicePackEntity.feeWayName).append("：").append("\t").append(servicePackEntity.feeWayCharge).append("元");
                }
                if (servicePackEntity.feeWayId == 302) {
                    if (servicePackEntity.feeWayCharge != 0) {
                        promptMsg1.setTextColor(getColorR(R.color.colorRed));
                    } else {
                        promptMsg1.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                    }
                }
            }
            promptMsg1.setText(prompt.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The focus-group dialog is closed so that it does not outlive the activity's window, and
        // pending requests are cancelled.
        if (null != focusGroupDialog && focusGroupDialog.isShowing()) {
            focusGroupDialog.dismiss();
        }
        pictureFragment = null;
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    /**
     * 显示/dialog 照片选择器
     */
    public void showPhotoPicker(int requestCode) {
        switch (requestCode) {
            case AGREEMENT_REQUEST_CODE:
                pictureFragment.show(getSupportFragmentManager(), AGREEMENT_IMAGE_TAG);
                break;
            case RESIDENT_REQUEST_CODE:
                pictureFragment.show(getSupportFragmentManager(), RESIDENT_IMAGE_TAG);
                break;
            default:
                break;
        }
    }

    /**
     * 清除ImageSlot
     *
     * @param path
     */
    private void clearImageSlot(String path, int requestCode, ImageView imageView) {
        if (TextUtils.isEmpty(path)) {
            showHint("请先选择照片");
            return;
        }
        switch (requestCode) {
            case AGREEMENT_REQUEST_CODE:
                agreementImagePath = null;
                break;
            case RESIDENT_REQUEST_CODE:
                residentImagePath = null;
                break;
            default:
                break;
        }
        imageView.setImageResource(R.drawable.action_camera);
    }

    /**
     * The signature ObjectKey changes on every call, so Glide never serves a cached bitmap; this
     * matters because each redrawn signature reuses the same file name.
     */
    private void loadImage(ImageView imageView, String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            Glide
                    .with(SignTheContractActivity.this)
                    .load(file)
                    .apply(new RequestOptions()
                            .signature(new ObjectKey(System.currentTimeMillis()))
                            .error(R.mipmap.ic_pic_failed))
                    .into(imageView);
        }
    }

    /**
     * The picker and its listener are set up once; only the title is set again on each opening.
     */
    private void showSignTimePicker() {
        if (null == pickTimeDialog) {
            pickTimeDialog = new DatePickDialog(this);
            pickTimeDialog.setYearRange(account, 0, false);
            pickTimeDialog.setStartDate(DateUtils.getDate());
            pickTimeDialog.setMaxDate(UserSession.serverTime);
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setCancelable(false);
            SignTheContractActivity self = this;
            pickTimeDialog.setOnSureListener((OnSureListener) date -> self.onSignDatePicked(date));
        }
        pickTimeDialog.setTitle("选择签约时间");
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    private void onSignDatePicked(Date date) {
        // Unlike the other formatters here, this one uses the default-locale constructor with the
        // same pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(date);
        selectSignTime.setText(dateString);
        signingDate = dateString;
    }

    /**
     * The params finally applied are the view's original ones with only the height replaced, so
     * the width comes from the layout while the height is the computed value.
     */
    private void setImageSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imageView.layout(0, 0, width, height);
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        SignTheContractActivity self = this;
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示：")
                .setMessage(R.string.message_validatecode_hint)
                .setPositiveButton(R.string.confirm, (dialog, which) -> self.finishOnConfirm(dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }
    private void finishOnConfirm(DialogInterface dialog, int which) {
        finish();
    }
}
