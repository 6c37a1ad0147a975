/*
 * Runs the screen where a doctor signs a resident up for a service package. It shows the resident
 * details passed in the launching Intent, takes an agreement photo and a resident photo through a
 * picture-picker fragment, edits focus groups and their start dates in a dialog, and receives the
 * chosen package as an EventBus event. Confirming starts a chain in which each step calls the next
 * from its callback: an optional ID-card upload, then processPhotos, then compression on a worker
 * thread, then uploadImages, then submitContract. These steps share the photo paths, the has*Photo
 * flags, the uploaded id strings and the comma-joined focus-group builders. Every request is
 * tagged with TAG, so a cancel event, fetchFocusGroups and onDestroy can cancel them together.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import top.zibin.luban.Luban;

import unnamed.ApiConfig;
import unnamed.AppLog;
import unnamed.CallServer;
import unnamed.DateUtils;
import unnamed.DatePickType;
import unnamed.DensityUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.FileUtils;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import uk.co.senab.photoview.PhotoViewAttacher;
import unnamed.JsonRequest;
import unnamed.LoadingDialog;
import android.support.annotation.Nullable;
import unnamed.OnSelectListener;
import unnamed.OnSureListener;
import unnamed.DatePickDialog;
import unnamed.RequestDialogCancel;
import com.bumptech.glide.signature.ObjectKey;
import unnamed.SnackbarUtils;
import unnamed.StringRequest;
import org.greenrobot.eventbus.EventBus;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class GuangDongSignTheContractActivity extends BaseActivity {


    @BindView(R.id.bt_send_validatecode)
    Button btSendValidatecode;
    @BindView(R.id.et_validatecode)
    EditText etValidatecode;
    @BindView(R.id.ll_validatecode_view)
    LinearLayout llValidatecodeView;

    /**
     * initView hides the gender row when this int is negative, which includes the -1 default for a
     * missing extra. It shows 男 for 1 and 女 for any other non-negative value.
     */
    private static final String EXTRA_GENDER = "EXTRA_GENDER";
    // 性别  1：男；0：女
    @BindView(R.id.gender)
    TextView gender;
    @BindView(R.id.rl_gender)
    RelativeLayout rlGender;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.id_card)
    TextView idCard;
    @BindView(R.id.certificate_type)
    TextView certificateType;
    @BindView(R.id.tv_resident_phone)
    TextView tvResidentPhone;
    @BindView(R.id.focus_groups)
    TextView focusGroups;
    @BindView(R.id.select_package)
    TextView selectPackage;
    @BindView(R.id.prompt_msg_1)
    TextView promptMsg1;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    @BindView(R.id.iv_residnet)
    ImageView ivResidnet;
    @BindView(R.id.ll_signature_hint)
    LinearLayout llSignatureHint;
    @BindView(R.id.ll_signature)
    LinearLayout llSignature;
    @BindView(R.id.select_sign_time)
    TextView selectSignTime;
    @BindView(R.id.ll_select_sign_time)
    LinearLayout llSelectSignTime;
    @BindView(R.id.affirm)
    Button affirm;

    /**
     * Read from the Intent with -1 as the default. It is sent as uid in the focus-group and sign
     * requests, and it is passed to ServicePackActivity.
     */
    private long residentUid;

    //预览图片
    private SelectPictureFragment pictureFragment;

    private String agreementImagePath;   //选中的协议图片路径
    private String residentImagePath;   //选中的居民手持身份证图片

    private static final int RESIDENT_REQUEST_CODE = 100;   //居民手持协议照片请求码
    private static final String RESIDENT_IMAGE_TAG = "IV_RESIDNET";     //居民手持协议照片标签
    /**
     * Set only by onMessageEvent(ServicePackBean.DataBean). showConfirmDialog refuses to go on
     * while this is null, which matters because submitContract reads its id without a null check.
     */
    private ServicePackBean.DataBean selectedPackage;
    /**
     * Working list of focus-group options that backs the dialog adapter. Item clicks and time
     * picks edit these objects in place. backupOptions holds the last confirmed copy of them.
     */
    private List<FocusGroupBean.DataBean.OptionsListBean> data;
    private static final String ID_CARD_EXTRA_KEY = "EXTRA_ID_CARD";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String TAG = "SignTheContractActivity";
    private static final int AGREEMENT_REQUEST_CODE = 101;  //签约协议照片请求码
    private static final int PERSON_SIGN_REQUEST_CODE = 102;  //签约居民签字扫描请求码
    private static final int DOCTOR_SIGN_REQUEST_CODE = 103;  //签约医生签字扫描请求码
    private static final String AGREEMENT_IMAGE_TAG = "IV_AGREEMENT";    //签约协议照片标签
    /**
     * Set by processPhotos from whether each file exists at confirm time. submitContract reads
     * both flags to pad the photo id string with -1.
     */
    private boolean hasAgreementPhoto;  //是否有签约协议照片
    private boolean hasResidentPhoto;  //是否有居民手持照片

    /**
     * Launches without focus-group lists, so data stays empty and the first tap on the focus-group
     * row fetches the options from the server. It passes no ID-card extras, so hasCerPhoto falls
     * back to true and no ID-card upload takes place.
     */
    public static void start(Context context, String name, int
            gender, String idCard, String
                                      certificateCode, String certificateName,
                              long residentUid, String residentPhone,
                              boolean showSigningDate) {
        Intent intent = new Intent(context, GuangDongSignTheContractActivity
                .class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_GENDER, gender);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(ID_CARD_EXTRA_KEY, idCard);
        intent.putExtra(CERTIFICATE_CODE_EXTRA_KEY, certificateCode);
        intent.putExtra(CERTIFICATE_NAME_EXTRA_KEY, certificateName);
        intent.putExtra(RESIDENT_UID_EXTRA_KEY, residentUid);
        intent.putExtra(RESIDENT_PHONE_EXTRA_KEY, residentPhone);
        intent.putExtra(RESIDENT_PHONE_EXTRA_KEY, residentPhone);
        intent.putExtra(SHOW_SIGNING_DATE_EXTRA_KEY, showSigningDate);
        context.startActivity(intent);
    }

    private static final String CERTIFICATE_CODE_EXTRA_KEY = "EXTRA_CERTIFICATE_CODE";
    private static final String CERTIFICATE_NAME_EXTRA_KEY = "EXTRA_CERTIFICATE_NAME";
    private static final String RESIDENT_UID_EXTRA_KEY = "EXTRA_RESIDENT_UID";
    private static final String RESIDENT_PHONE_EXTRA_KEY = "RESIDENT_PHONE";
    private static final String SELECTED_LIST_EXTRA_KEY = "selectedList";
    private static final String OPTIONS_LIST_EXTRA_KEY = "optionsList";
    /**
     * Kept across sign attempts until a photo is picked again, so a retry can reuse the uploaded
     * photo ids.
     */
    private boolean imagesUploaded = false;
    /**
     * Upload response body with double quotes removed, sent as certPhotoId. It stays set after
     * later failures and after new photo picks, and it is reused whenever prepareUpload has no
     * files to send.
     */
    private String uploadedImageIds;

    /**
     * Display text for the selected focus groups. refreshFocusGroupText clears and rebuilds it,
     * along with the two builders below.
     */
    private StringBuilder focusGroupTextBuilder;
    /**
     * Built once and reused across shows. Each show swaps in a freshly inflated list view and
     * reassigns both buttons.
     */
    private AlertDialog.Builder focusGroupDialogBuilder;
    private AlertDialog focusGroupDialog;
    /**
     * Separate copies of the options, made with the constructor. Confirming writes data into these
     * copies and cancelling writes them back into data, so a cancelled dialog undoes its edits.
     * The copies don't carry changeable, and neither sync path reads it.
     */
    private ArrayList<FocusGroupBean.DataBean.OptionsListBean> backupOptions;
    /**
     * Filled in the same order as startTimesBuilder, so the nth id pairs with the nth start time.
     * submitContract sends the two strings as fgoIds and startTimes.
     */
    private StringBuilder selectedIdsBuilder;
    private StringBuilder startTimesBuilder;
    private static final String COMPRESS_ID_CARD_PATH_EXTRA_KEY = "compressIdCardPath";
    private static final String HAS_CER_PHOTO_EXTRA_KEY = "hasCerPhoto";
    /**
     * Defaults to true when the extra is absent. When it is false and idCardPhotoPath names an
     * existing file, onSignConfirmed uploads that file first, and its id goes out as photoId.
     */
    private boolean hasCerPhoto;
    private String idCardPhotoPath;
    private String residentPhone;
    /**
     * Set only by a successful uploadIdCard response that has a body, with the quotes stripped. If
     * it is still null, submitContract leaves photoId out.
     */
    private String uploadedCertPhotoId;
    private static final String SHOW_SIGNING_DATE_EXTRA_KEY = "SHOW_SIGNING_DATE  ";

    /**
     * Like start, but it also passes the selected and option lists as Serializable extras, which
     * initView merges into data. It also passes the ID-card path and hasCerPhoto, which decide
     * whether that photo is uploaded before signing.
     */
    public static void startWithOptions(Context context, String name, int
            gender, String idCard, String
                                                certificateCode, String
                                                certificateName, long
                                                residentUid, String residentPhone,
                                        ArrayList<FocusGroupBean.DataBean.SelectedList> selectedList,
                                        ArrayList<FocusGroupBean.DataBean.OptionsListBean> options,
                                        String compressIdCardPath, boolean
                                                hasCerPhoto,
                                        boolean showSigningDate) {
        Intent intent = new Intent(context, GuangDongSignTheContractActivity
                .class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_GENDER, gender);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(ID_CARD_EXTRA_KEY, idCard);
        intent.putExtra(CERTIFICATE_CODE_EXTRA_KEY, certificateCode);
        intent.putExtra(CERTIFICATE_NAME_EXTRA_KEY, certificateName);
        intent.putExtra(RESIDENT_UID_EXTRA_KEY, residentUid);
        intent.putExtra(RESIDENT_PHONE_EXTRA_KEY, residentPhone);
        intent.putExtra(SELECTED_LIST_EXTRA_KEY, selectedList);
        intent.putExtra(OPTIONS_LIST_EXTRA_KEY, options);
        intent.putExtra(COMPRESS_ID_CARD_PATH_EXTRA_KEY,
                compressIdCardPath);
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

    @Override
    public void initData() {

    }

    /**
     * Creates the lists, the builders and pictureFragment, which setListener then wires up. It
     * also sizes the two photo slots and fills the form from the Intent extras.
     */
    @Override
    public void initView() {
        data = new ArrayList<>();
        focusGroupTextBuilder = new StringBuilder();
        backupOptions = new ArrayList<>();
        selectedIdsBuilder = new StringBuilder();
        startTimesBuilder = new StringBuilder();
        pictureFragment = SelectPictureFragment.Companion.newInstance(true);

        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置照片控件的尺寸
        int width = (dm.widthPixels - DensityUtils.dip2px(this, 21)) / 2;
        int height = (int) (width / 18f * 10);
        setImageSize(ivAgreement, width, height);
        setImageSize(ivResidnet, width, height);
        Intent intent = getIntent();
        if (intent != null) {
            int gender = intent.getIntExtra(EXTRA_GENDER, -1);
            if (gender < 0) {
                rlGender.setVisibility(View.GONE);
            } else {
                this.gender.setText(gender == 1 ? "男" : "女");
            }
            String name = intent.getStringExtra(EXTRA_NAME);
            this.name.setText(name);
            String idCard = intent.getStringExtra(ID_CARD_EXTRA_KEY);
            this.idCard.setText(idCard);
            String certificateName = intent.getStringExtra
                    (CERTIFICATE_NAME_EXTRA_KEY);
            certificateType.setText(certificateName);

            // Stays -1 if the launcher gave no uid, and -1 is then sent to the server as is.
            residentUid = intent.getLongExtra(RESIDENT_UID_EXTRA_KEY,
                    -1L);
            residentPhone = intent.getStringExtra(RESIDENT_PHONE_EXTRA_KEY);
            tvResidentPhone.setText(residentPhone);
            idCardPhotoPath = intent.getStringExtra
                    (COMPRESS_ID_CARD_PATH_EXTRA_KEY);
            // The true default means a launch through start(), which passes no such extra, never
            // takes the ID-card upload branch.
            hasCerPhoto = intent.getBooleanExtra(HAS_CER_PHOTO_EXTRA_KEY,
                    true);

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getSerializable returns null for a missing key, so the merge below runs only
                // when both lists were passed, as startWithOptions does. The casts are unchecked.
                ArrayList<FocusGroupBean.DataBean.SelectedList>
                        selectedList = (ArrayList<FocusGroupBean.DataBean.SelectedList>) extras.
                        getSerializable(SELECTED_LIST_EXTRA_KEY);
                ArrayList<FocusGroupBean.DataBean.OptionsListBean>
                        options = (ArrayList<FocusGroupBean.DataBean.OptionsListBean>) extras.getSerializable(OPTIONS_LIST_EXTRA_KEY);
                if (selectedList != null && options != null) {
                    // data holds the same objects as options, so the marking loop below changes
                    // the entries in data directly.
                    data.addAll(options);
                    if (!selectedList.isEmpty()) {
                        // Matches entries by id. A selected id that has no option is ignored. If
                        // an id appears twice in selectedList, the later entry's time and
                        // changeable win.
                        for (FocusGroupBean.DataBean.SelectedList selected: selectedList) {
                            for (FocusGroupBean.DataBean.OptionsListBean option: options) {
                                if (selected.id== option.id) {
                                    option.date = selected.time;
                                    option.select = true;
                                    option.changeable = selected.changeable;
                                }
                            }
                        }
                    }
                    // Snapshot taken after marking, so the first cancel restores this initial
                    // selection rather than a blank one.
                    for (FocusGroupBean.DataBean.OptionsListBean option : data) {
                        backupOptions.add(new FocusGroupBean.DataBean.OptionsListBean(option.name, option.id,
                                        option.select, option.date, option.pickTimeDialog));
                    }
                    // Passes false because backupOptions was just built from data and needs no
                    // sync.
                    refreshFocusGroupText(false);
                }
            }
            // The signature and sign-time rows are hidden for every launch that has an Intent.
            llSignature.setVisibility(View.GONE);
            llSignatureHint.setVisibility(View.GONE);
            llSelectSignTime.setVisibility(View.GONE);

        } else {
            showHint(R.string.data_error_try_again);
        }


    }

    @Override
    public void setListener() {
        // The flag values in these callbacks are compared with the tags that showPhotoPicker
        // passes to show(). The int values are the request codes 100 and 101, which map a result
        // back to its slot. Any other value only shows an error hint after the fragment closes.
        pictureFragment.setOnSelcectClickListener(new OnSelectListener() {
            @Override
            public void onCameraClick(@Nullable String flag) {
                if (!TextUtils.isEmpty(flag)) {
                    switch (flag) {
                        case RESIDENT_IMAGE_TAG: {
                            pictureFragment.showCamera(RESIDENT_REQUEST_CODE);
                            break;
                        }
                        case AGREEMENT_IMAGE_TAG: {
                            pictureFragment.showCamera(AGREEMENT_REQUEST_CODE);
                            break;
                        }
                        default: {
                            dismiss(R.string.data_error_try_again);
                            break;
                        }
                    }
                } else {
                    dismiss(R.string.data_error_try_again);
                }
            }

            @Override
            public void dataListener(int i, @NonNull ArrayList<String> arrayList) {
                AppLog.verbose("dataListener回调：" + i);
                imagesUploaded = false;
                if (arrayList.isEmpty()) {
                    switch (i) {
                        case RESIDENT_REQUEST_CODE: {
                            ivResidnet.setImageResource(R.drawable.action_camera);
                            residentImagePath = null;
                            break;
                        }
                        case AGREEMENT_REQUEST_CODE: {
                            ivAgreement.setImageResource(R.drawable.action_camera);
                            agreementImagePath = null;
                            break;
                        }
                        default: {
                            dismiss(R.string.data_error_try_again);
                            break;
                        }
                    }
                } else {
                    AppLog.verbose(arrayList.toString());
                    switch (i) {
                        case RESIDENT_REQUEST_CODE: {
                            residentImagePath = arrayList.get(0);
                            loadImage(ivResidnet, residentImagePath);
                            break;
                        }
                        case AGREEMENT_REQUEST_CODE: {
                            agreementImagePath = arrayList.get(0);
                            loadImage(ivAgreement, agreementImagePath);
                            break;
                        }
                        default: {
                            dismiss(R.string.data_error_try_again);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onSelectClick(String flag) {
                if (!TextUtils.isEmpty(flag)) {
                    AppLog.verbose("onSelectClick回调：" + flag);
                    switch (flag) {
                        case RESIDENT_IMAGE_TAG: {
                            pictureFragment.fromAlbum(RESIDENT_REQUEST_CODE, null, 1, 3);
                            break;
                        }
                        case AGREEMENT_IMAGE_TAG: {
                            pictureFragment.fromAlbum(AGREEMENT_REQUEST_CODE, null, 1, 3);
                            break;
                        }
                        default: {
                            dismiss(R.string.data_error_try_again);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCheckClick(String flag) {
                if (!TextUtils.isEmpty(flag)) {
                    AppLog.verbose("onCheckClick回调：" + flag);
                    ArrayList<String> images = new ArrayList<>();
                    switch (flag) {
                        case RESIDENT_IMAGE_TAG: {
                            if (!TextUtils.isEmpty(residentImagePath)) {
                                File imageFile = new File(residentImagePath);
                                if (imageFile.exists() && imageFile.isFile()) {
                                    images.add(residentImagePath);
                                    pictureFragment.previewImage(RESIDENT_REQUEST_CODE, images, 0, true);
                                } else {
                                    ivResidnet.setImageResource(R.drawable.action_camera);
                                    residentImagePath = null;
                                    dismiss(R.string.please_select_photo);
                                }
                            } else {
                                dismiss(R.string.please_select_photo);
                            }
                            break;
                        }
                        case AGREEMENT_IMAGE_TAG: {
                            if (!TextUtils.isEmpty(agreementImagePath)) {
                                File imageFile = new File(agreementImagePath);
                                if (imageFile.exists() && imageFile.isFile()) {
                                    images.add(agreementImagePath);
                                    pictureFragment.previewImage(AGREEMENT_REQUEST_CODE, images, 0, true);
                                } else {
                                    ivAgreement.setImageResource(R.drawable.action_camera);
                                    agreementImagePath = null;
                                    dismiss(R.string.please_select_photo);
                                }
                            } else {
                                dismiss(R.string.please_select_photo);
                            }
                            break;
                        }
                        default: {
                            dismiss(R.string.data_error_try_again);
                            break;
                        }
                    }
                }
            }

            @Override
            public void delectClick(String flag) {
                if (!TextUtils.isEmpty(flag)) {
                    pictureFragment.dismiss(() -> deleteImage(flag));
                }
            }

            private void deleteImage(String flag) {
                AppLog.verbose("delectClick回调：" + flag);
                switch (flag) {
                    case RESIDENT_IMAGE_TAG: {
                        clearImageSlot(residentImagePath, RESIDENT_REQUEST_CODE, ivResidnet);
                        break;
                    }
                    case AGREEMENT_IMAGE_TAG: {
                        clearImageSlot(agreementImagePath, AGREEMENT_REQUEST_CODE, ivAgreement);
                        break;
                    }
                    default: {
                        showHint(R.string.data_error_try_again);
                        break;
                    }
                }
            }

            // Closes the picker before showing the hint, so the message is not drawn behind the
            // fragment.
            private void dismiss(@StringRes int resId) {
                pictureFragment.dismiss(() -> showHintResource(resId));
            }

            private void showHintResource(@StringRes int resId) {
                showHint(resId);
            }
        });
    }

    /**
     *
     * @param refresh 是否刷新
     */
    private void refreshFocusGroupText(boolean refresh) {
        if (refresh) {
            for (FocusGroupBean.DataBean.OptionsListBean option : data) {
                for (FocusGroupBean.DataBean.OptionsListBean optionsListBean : backupOptions) {
                    if (option.id == optionsListBean.id) {
                        optionsListBean.select = option.select;
                        optionsListBean.date = option.date;
                        optionsListBean.pickTimeDialog = option.pickTimeDialog;
                    }
                }
            }
        }
        // Clears each builder in place. The builders are fields that submitContract reads later.
        focusGroupTextBuilder.delete(0, focusGroupTextBuilder.toString().length());
        startTimesBuilder.delete(0, startTimesBuilder.toString().length());
        selectedIdsBuilder.delete(0, selectedIdsBuilder.toString().length());
        ArrayList<FocusGroupBean.DataBean.OptionsListBean>
                selectedList = new ArrayList<>();
        for (FocusGroupBean.DataBean.OptionsListBean option : data) {
            if (option.select) {
                selectedList.add(option);
            }
        }
        for (int i = 0; i < selectedList.size(); i++) {
            FocusGroupBean.DataBean.OptionsListBean option = selectedList.get(i);
            if (option.select) {
                String name = option.name;
                String date = option.date;
                int id = option.id;
                if (i < selectedList.size() - 1) {
                    selectedIdsBuilder.append(id).append(",");
                    startTimesBuilder.append(date).append(",");
                    focusGroupTextBuilder.append(name).append("\n开始时间：").append(date).append("\n\n");
                } else {
                    selectedIdsBuilder.append(id);
                    startTimesBuilder.append(date);
                    focusGroupTextBuilder.append(name).append("\n开始时间：").append(date);
                }
            }
        }
        String groups = focusGroupTextBuilder.toString();
        focusGroups.setText(TextUtils.isEmpty(groups) ? "选择重点人群" : groups);
    }

    @OnClick({R.id.rl_focus_groups, R.id.ll_select_package, R.id.affirm, R
            .id.iv_agreement, R.id.iv_residnet, R.id.tv_get_agreement_demo, R.id.tv_get_residents_demo,
            R.id.bt_send_validatecode, 2131296723, 2131296727})
    public void onClick(View view) {
        // ButterKnife sends the listed view ids here. The validation-code button only checks that
        // a resident phone is present and shows a snackbar if it is missing.
        switch (view.getId()) {
            case R.id.bt_send_validatecode:
                if(TextUtils.isEmpty(residentPhone)){
                    SnackbarUtils.showLongSnackbar(affirm, "联系电话出错，请重新申请签约");
                    return;
                }
                break;
            case R.id.affirm:
                showConfirmDialog();
                break;
            case R.id.iv_agreement:
                showPhotoPicker(AGREEMENT_REQUEST_CODE);
                break;
            case R.id.iv_residnet:
                showPhotoPicker(RESIDENT_REQUEST_CODE);
                break;
            case R.id.text_one:
                //获取签约协议照片例图
                showDemoDialog("签约协议照片", "建议签约协议第一页和最后一页放在一起合拍", R
                        .mipmap.ic_sign_agreement_demo);
                break;
            case R.id.text_two:
                //获取居民手持照片例图
                showDemoDialog("居民手持照片", "居民手持证件照片或手持协议照片",
                        R.mipmap.personal_demo);
                break;
            // Fetches the options only while none are loaded. After that the dialog reuses data,
            // so edits made since the last confirm remain visible.
            case R.id.rl_focus_groups:
                if (data.size() <= 0) {
                    fetchFocusGroups();
                } else {
                    showFocusGroupDialog();
                }
                break;
            case 2131296723:
                // Opens SignNameActivity with a file name and request code 103. The resident
                // signature below uses request code 102.
                SignNameActivity.Companion.start(this, "doctorSignature.png", DOCTOR_SIGN_REQUEST_CODE);
                break;
            case 2131296727:
                SignNameActivity.Companion.start(this, "personSignature.png", PERSON_SIGN_REQUEST_CODE);
                break;
            case R.id.ll_select_package:
                // The chosen package comes back as an EventBus event handled by
                // onMessageEvent(ServicePackBean.DataBean), not through an activity result.
                ServicePackActivity.start(this, UserSession.uid, residentUid);
                break;

        }
    }

    /**
     * Shows a sample photo in a dialog. PhotoViewAttacher adds pinch zoom to the image view; the
     * attacher object is not kept in a field.
     */
    private void showDemoDialog(String title, String message, @DrawableRes
            int resid) {
        AlertDialog.Builder demoDialogBuilder = new AlertDialog.Builder(this);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(resid));
        new PhotoViewAttacher(imageView);
        demoDialogBuilder.setView(imageView);
        demoDialogBuilder.setTitle(title);
        demoDialogBuilder.setMessage(message);
        demoDialogBuilder.show();
    }

    /**
     * With no package chosen, shows a snackbar whose action opens the package picker. Otherwise
     * shows a non-cancelable reminder whose positive button starts the sign chain.
     */
    private void showConfirmDialog() {
        if (selectedPackage == null) {
            Snackbar.make(affirm, "请选择服务包", Snackbar.LENGTH_LONG)
                    .setAction("确定选择", this::openPackageSelect).show();
        } else {
            new AlertDialog.Builder(this).setCancelable(false).setTitle("重要提醒：").setMessage("请确认居民已经知晓各项详细费用，并已支付需要个人自付部分费用，然后再确认签约，请注意！！！").setPositiveButton("我已确认", this::onSignConfirmed).setNegativeButton("取消", null).show();
        }

    }

    private void openPackageSelect(View view) {
        ServicePackActivity.start(this, UserSession.uid, residentUid);
    }

    /**
     * The ID-card upload goes first only when the launcher said there is no certificate photo and
     * the compressed ID-card file exists. Both of its callbacks continue with processPhotos.
     */
    private void onSignConfirmed(DialogInterface dialogInterface, int i) {
        if (!hasCerPhoto && isExistingFile(idCardPhotoPath)) {
            uploadIdCard();
        } else {
            processPhotos();
        }
    }

    /**
     * Captures which photo files exist now. The agreement photo always goes first in the argument
     * list, so after compression it is sent as image0 when both exist.
     */
    private void processPhotos() {
        hasAgreementPhoto = isExistingFile(agreementImagePath);
        hasResidentPhoto = isExistingFile(residentImagePath);
        if (hasAgreementPhoto && hasResidentPhoto) {
            prepareUpload(agreementImagePath, residentImagePath);
        } else if (hasAgreementPhoto) {
            prepareUpload(agreementImagePath);
        } else if (hasResidentPhoto) {
            prepareUpload(residentImagePath);
        } else {
            prepareUpload();
        }
    }

    /**
     * With no photos, submits straight away using uploadedImageIds, which may still hold ids from
     * an earlier successful upload or may be null. Otherwise compresses on a new thread, because
     * the synchronous Luban get() would block the UI thread.
     */
    private void prepareUpload(String... images) {
        List<String> pictures = Arrays.asList(images);
        if (pictures.isEmpty()) {
            submitContract(uploadedImageIds);
        } else {
            LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.setMsg("正在压缩照片");
            loadingDialog.show();
            new Thread(() -> compressImages(pictures, loadingDialog)).start();
        }
    }

    /**
     * Runs off the UI thread, so the success path returns to it through runOnUiThread before
     * touching dialogs or views. On an IOException the chain stops after a hint, and nothing is
     * uploaded or submitted.
     */
    private void compressImages(List<String> pictures,
                                LoadingDialog loadingDialog) {
        try {
            List<File> compressImageFile = Luban.with(
                    GuangDongSignTheContractActivity.this).load(pictures)
                    //忽略小于100k的文件压缩
                    .ignoreBy(100).get();
            runOnUiThread(() -> onImagesCompressed(loadingDialog,
                    compressImageFile));
        } catch (IOException e) {
            e.printStackTrace();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            runOnUiThread(() -> showHint("压缩照片时出错"));
        }
    }

    /**
     * Runs on the UI thread once compression has finished. The loading dialog is closed before the
     * upload shows its own progress.
     */
    private void onImagesCompressed(LoadingDialog loadingDialog,
                                    List<File> compressImages) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        //上传照片
        uploadImages(compressImages);
    }

    /**
     * Sends the ID-card file as the single part "image" with 80-second connect and read timeouts.
     * Quotes are stripped from the body, so a response of "42" in quotes becomes 42. A failure
     * still goes on to processPhotos, leaving uploadedCertPhotoId unset, so the contract is sent
     * without photoId.
     */
    private void uploadIdCard() {
        StringRequest stringRequest = new StringRequest
                (ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
        stringRequest.setCancelSign(TAG);
        stringRequest.setConnectTimeout(80000);
        stringRequest.setReadTimeout(80000);
        stringRequest.add("image",
                new FileBinary(new File(idCardPhotoPath)));
        CallServer.INSTANCE.add(this, "正在签约...", false, 0,
                stringRequest, new HttpCallback<String>() {
                    @Override
                    public void onSucceed(int what
                            , @NonNull HttpResponse<String> response) {
                        String result = response.getResult();
                        if (!TextUtils.isEmpty(result)) {
                            uploadedCertPhotoId = result.replace("\"", "");
                        }
                        processPhotos();
                    }

                    @Override
                    public void onFailed(int what) {
                        processPhotos();
                    }
                });
    }

    private void uploadImages(List<File> compressImages) {
        // && binds tighter than ||, so this uploads whenever imagesUploaded is false, and also
        // when there are files and no stored ids. If a retry has imagesUploaded true and
        // uploadedImageIds "5,6", the upload is skipped and "5,6" is submitted again.
        if (!compressImages.isEmpty() && TextUtils.isEmpty(uploadedImageIds) || !imagesUploaded) {
            AppLog.verbose("开始上传照片~~~");
            StringRequest stringRequest = new StringRequest
                    (ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            stringRequest.setCancelSign(TAG);
            stringRequest.setConnectTimeout(80000);
            stringRequest.setReadTimeout(80000);
            for (int i = 0; i < compressImages.size(); i++) {
                File file = compressImages.get(i);
                // A missing file is reported and skipped, but i still advances. If image0 is gone,
                // only image1 is sent.
                if (!file.isFile() || !file.exists()) {
                    ToastUtils.showToastNoContext("该图片已丢失：" + file
                            .getName());
                } else {
                    FileBinary fileBinary = new FileBinary(file);
                    stringRequest.add("image" + i, fileBinary);
                }
            }
            CallServer.INSTANCE.add(this, "正在上传照片...", false, 0,
                    stringRequest, new HttpCallback<String>() {
                        @Override
                        public void onSucceed(int what
                                , @NonNull HttpResponse<String> response) {
                            // Marks the upload as done, so a later retry after a failed sign
                            // request reuses these ids until a new photo result clears the flag.
                            imagesUploaded = true;
                            uploadedImageIds = response.getResult();
                            if (!TextUtils.isEmpty(uploadedImageIds)) {
                                uploadedImageIds = uploadedImageIds.replace
                                        ("\"", "");
                            }
                            //删除已上传的照片
                            new Thread(() -> deleteFiles(compressImages)).start();
                            submitContract(uploadedImageIds);
                        }

                        // Removes the files that were passed to the upload, except the selected
                        // originals, on a background thread. A failure on one file is logged and
                        // the loop moves on to the rest.
                        private void deleteFiles(List<File> compressImages) {
                            for (File file : compressImages) {
                                // A returned File can point at one of the user's chosen originals,
                                // and that file must stay because the slot still shows and
                                // previews it.
                                if (isSelectedImage(file)) {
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
                            // imagesUploaded stays false, so the next confirm tries the upload
                            // again.
                            SnackbarUtils.showLongSnackbar(name, "图片上传失败，请重试");
                        }
                    });
        } else {
            // Reached when imagesUploaded is true and either no files were passed or ids are
            // already stored.
            AppLog.verbose("照片已上传：" + uploadedImageIds);
            submitContract(uploadedImageIds);
        }


    }

    /**
     * Returns false for null or empty paths, missing files and directories.
     */
    private boolean isExistingFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Compares absolute paths, so a relative and an absolute form of the same chosen path still
     * match.
     */
    private boolean isSelectedImage(File file) {
        String path = file.getAbsolutePath();
        return (agreementImagePath != null && path.equals(new File(agreementImagePath).getAbsolutePath()))
                || (residentImagePath != null && path.equals(new File(residentImagePath).getAbsolutePath()));
    }

    /**
     * Precondition: selectedPackage is non-null, which the showConfirmDialog gate ensures. If
     * doctorTeamID does not parse as a long, a toast is shown and the request goes out without
     * teamId.
     */
    private void submitContract(String agreementPhotoIds) {
        AppLog.info(TAG + " 图片ID串:" + agreementPhotoIds);
        /*先上传照片，成功会解析返回的照片ID串，成功则进行居民签约*/
        JsonRequest<UserBean> request = new JsonRequest<UserBean>(ApiConfig.SIGN_RESIDENTS_URL, RequestMethod.POST, UserBean.class);
        request.setCancelSign(TAG);
        request.add("uid", residentUid);
        request.add("packageId", selectedPackage.id);
        try {
            request.add("teamId", Long.parseLong(UserSession.doctorTeamID));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage(APP.context, "医生信息错误，如签约失败，请重新登录后再试。");
        }
        // Keeps two positions, agreement first and resident second, when only one photo was
        // uploaded. Agreement only turns "12" into "12,-1", and resident only turns "34" into
        // "-1,34". With both photos or neither, the string is sent as is.
        if (!TextUtils.isEmpty(agreementPhotoIds)) {
            if (hasAgreementPhoto && !hasResidentPhoto) {
                agreementPhotoIds += ",-1";
            } else if (!hasAgreementPhoto && hasResidentPhoto) {
                agreementPhotoIds = "-1," + agreementPhotoIds;
            }
            request.add("certPhotoId", agreementPhotoIds);
        }
        String focusGroupIdString = selectedIdsBuilder.toString();
        String startTimeString = startTimesBuilder.toString();
        // Focus groups are sent only when both joined strings are non-empty. refreshFocusGroupText
        // fills both from the same selected options.
        if (!TextUtils.isEmpty(focusGroupIdString) && !TextUtils.isEmpty(startTimeString)) {
            request.add("fgoIds", focusGroupIdString);
            request.add("startTimes", startTimeString);
        }
        if (!hasCerPhoto) {
            if (!TextUtils.isEmpty(uploadedCertPhotoId)) {
                request.add("photoId", uploadedCertPhotoId);
            }
        }
        AppLog.verbose("uid:" + residentUid + "\nteamId：" + UserSession.doctorTeamID +
                "\npackageId：" + selectedPackage.id +
                "\ncertPhotoId：" + "" +
                "\nresidentsSign：" + "" +
                "\ndoctorSign：" + "" +
                "\nfgoIds：" + selectedIdsBuilder.toString() +
                "\nstartTimes：" + startTimesBuilder.toString() +
                "\nphotoId：" + uploadedCertPhotoId);
        CallServer.INSTANCE.add(this, "正在签约...", false, 23,
                request, new HttpCallback<UserBean>() {
                    @Override
                    public void onSucceed(int what, @NonNull HttpResponse<UserBean> response) {
                        UserBean userBean = response.getResult();
                        if (null != userBean) {
                            // Status 0 means success, and the dialog's button finishes the
                            // sign-up. Any other status shows the server's message, or a default
                            // if it is empty, and the screen stays open for a retry. A null result
                            // shows nothing.
                            if (userBean.status == 0) {
                                new AlertDialog.Builder(GuangDongSignTheContractActivity.this)
                                        .setCancelable(false)
                                        .setTitle("提示：")
                                        .setMessage("签约成功！！")
                                        .setPositiveButton(R.string.confirm, this::onSuccessConfirmed)
                                        .show();
                            } else {
                                String message = userBean.message;
                                if (TextUtils.isEmpty(message)) {
                                    message = "签约失败，请重试";
                                }
                                new AlertDialog.Builder(GuangDongSignTheContractActivity.this)
                                        .setCancelable(false).setTitle("提示：")
                                        .setMessage(message)
                                        .setPositiveButton(R.string.confirm, null)
                                        .show();
                            }
                        }
                    }

                    // Finishes the AddCheckPeoPleActivity instance if the app still has one. It
                    // then posts the sign_success string on EventBus for other subscribers and
                    // closes this screen after 250 ms.
                    private void onSuccessConfirmed(DialogInterface dialogInterface, int i) {
                        Activity ageSelectActivity = APP.getActivityOfClass(AddCheckPeoPleActivity.class);
                        if (ageSelectActivity != null) {
                            ageSelectActivity.finish();
                        }
                        EventBus.getDefault().post(getResources().getString(R.string.sign_success));
                        new Handler().postDelayed(() -> {
                            finishSelf();
                        }, 250);
                    }

                    private void finishSelf() {
                        GuangDongSignTheContractActivity.this.finish();
                    }
                });
    }

    /**
     * cancelBySign(TAG) also stops any other request of this screen that is still running. Results
     * are appended to data; onClick calls this only while data is empty.
     */
    private void fetchFocusGroups() {
        CallServer.INSTANCE.cancelBySign(TAG);
        JsonRequest<FocusGroupBean> request = new JsonRequest<FocusGroupBean>(ApiConfig.FOCUS_GROUP_OPTIONS_URL,
                FocusGroupBean.class);
        request.setCancelSign(TAG);
        request.add("uid", residentUid);
        CallServer.INSTANCE.add(this, "获取重点人群列表中...", 24, request, new HttpCallback<FocusGroupBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<FocusGroupBean> response) {
                FocusGroupBean bean = response.getResult();
                if (bean != null) {
                    // Status 0 means success. bean.data is read without a null check. Any other
                    // status shows the server's message, and a null bean shows nothing.
                    if (bean.status == 0) {
                        List<FocusGroupBean.DataBean.SelectedList> selectedList = bean.data.selectedList;
                        List<FocusGroupBean.DataBean.OptionsListBean> options = bean.data.optionsList;
                        if (options != null) {
                            data.addAll(bean.data.optionsList);
                            if (selectedList != null && selectedList.size() > 0) {
                                for (FocusGroupBean.DataBean.SelectedList selected: selectedList) {
                                    for (FocusGroupBean.DataBean.OptionsListBean option: options) {
                                        if (selected.id== option.id) {
                                            option.date = selected.time;
                                            option.select = true;
                                            option.changeable = selected.changeable;
                                        }
                                    }
                                }
                            }
                            // Builds the cancel snapshot after selected entries are marked, just
                            // as initView does for options passed in.
                            for (FocusGroupBean.DataBean.OptionsListBean option : data) {
                                backupOptions.add(new FocusGroupBean.DataBean.OptionsListBean(option.name, option.id,
                                        option.select, option.date, option.pickTimeDialog));
                            }
                            showFocusGroupDialog();
                        } else {
                            SnackbarUtils.showLongSnackbar(affirm, getString(R.string.error_data));
                        }
                    } else {
                        SnackbarUtils.showLongSnackbar(affirm, bean.message);
                    }
                }
            }

        });
    }

    /**
     * Each call inflates a new list bound to data, so the dialog always shows the current working
     * state. A new dialog is shown only when none exists or the last one is no longer showing,
     * which prevents a second copy stacking on a visible one.
     */
    private void showFocusGroupDialog() {
        if (focusGroupDialogBuilder == null) {
            focusGroupDialogBuilder = new AlertDialog.Builder(this);
            focusGroupDialogBuilder.setIcon(R.mipmap.ic_launcher);
            focusGroupDialogBuilder.setTitle("重点人群");
            focusGroupDialogBuilder.setCancelable(false);
        }
        View inflate = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        RecyclerView recyclerView = inflate.findViewById(R.id.rl_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//这里用线性显示 类似于listview
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        CommonAdapter<FocusGroupBean.DataBean.OptionsListBean> adapter = new CommonAdapter<FocusGroupBean
                .DataBean.OptionsListBean>(APP.context, R.layout.dialog_select_focus_groups_item, data) {
            @Override
            public void convert(ViewHolder holder, FocusGroupBean.DataBean.OptionsListBean optionsListBean, final int position) {
                bindItem(holder, optionsListBean, position);
            }

            // Options with changeable false are drawn in grey. The item click handler refuses to
            // edit them. Options with an empty date show a prompt to choose a start time.
            protected void bindItem(ViewHolder holder, FocusGroupBean.DataBean.OptionsListBean optionsListBean,
                                    final int position) {
                FocusGroupBean.DataBean.OptionsListBean itemData = data.get(position);
                TextView title = holder.getView(R.id.tv_title);
                TextView date = holder.getView(R.id.tv_date);
                if (itemData.changeable) {
                    title.setTextColor(getColorR(R.color.black));
                    date.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                } else {
                    title.setTextColor(getColorR(R.color.color_grey_888888));
                    date.setTextColor(getColorR(R.color.color_grey_888888));

                }
                holder.setText(R.id.tv_title, optionsListBean.name);
                String startDate = optionsListBean.date;
                holder.setText(R.id.tv_date, TextUtils.isEmpty(startDate) ? "选择开始时间" : "开始时间：" + startDate);
                holder.setChecked(R.id.cb_select, optionsListBean.select);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = data.get(position);
                if (optionsListBean.changeable) {
                    final CheckBox checkBox = view.findViewById(R.id.cb_select);
                    // Checking an option always goes through the date picker, and the box is
                    // ticked only in onTimePicked. Unchecking happens at once and keeps the
                    // option's date.
                    if (!checkBox.isChecked()) {
                        DatePickDialog pickTimeDialog = optionsListBean.pickTimeDialog;
                        // One picker is cached on each option, so reopening it keeps its earlier
                        // position. Its maximum date is refreshed from UserSession.serverTime on
                        // every open.
                        if (pickTimeDialog == null) {
                            pickTimeDialog = new DatePickDialog(GuangDongSignTheContractActivity.this);
                            pickTimeDialog.setYearLimit(100);
                            //获取时间
                            pickTimeDialog.setStartDate(DateUtils.getDate());
                            pickTimeDialog.setMaxDate(UserSession.serverTime);
                            pickTimeDialog.setTitle("选择开始时间");
                            pickTimeDialog.setType(DatePickType.TYPE_YMDH);
                            pickTimeDialog.setCancelable(false);
                            optionsListBean.pickTimeDialog = pickTimeDialog;
                        } else {
                            pickTimeDialog.setMaxDate(UserSession.serverTime);
                        }
                        showPickTimeDialog(pickTimeDialog, view, position, checkBox, true);
                    } else {
                        checkBox.setChecked(false);
                        optionsListBean.select = false;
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
        focusGroupDialogBuilder.setView(inflate);
        focusGroupDialogBuilder.setPositiveButton(R.string.confirm, this::onFocusGroupConfirmed);
        focusGroupDialogBuilder.setNegativeButton("取消", this::onFocusGroupCancelled);
        if (focusGroupDialog != null && !focusGroupDialog.isShowing() || focusGroupDialog == null) {
            focusGroupDialog = focusGroupDialogBuilder.show();
        }
    }

    /**
     * Commits the dialog edits into backupOptions and rebuilds the text and id strings that
     * submitContract sends.
     */
    private void onFocusGroupConfirmed(DialogInterface dialogInterface, int i) {
        refreshFocusGroupText(true);
    }

    /**
     * Restores select, date and the cached picker into data from the last confirmed snapshot. The
     * builders are left as they are because they already match that snapshot.
     */
    private void onFocusGroupCancelled(DialogInterface dialog, int which) {
        for (FocusGroupBean.DataBean.OptionsListBean option : backupOptions) {
            for (FocusGroupBean.DataBean.OptionsListBean optionsListBean : data) {
                if (option.id == optionsListBean.id) {
                    optionsListBean.pickTimeDialog = option.pickTimeDialog;
                    optionsListBean.select = option.select;
                    optionsListBean.date = option.date;
                }
            }
        }
    }

    /**
     * The listener is set again on every open, because the picker is cached per option and must
     * report to the row view and position that opened it this time.
     */
    private void showPickTimeDialog(DatePickDialog pickTimeDialog, View view, int
            position, CheckBox checkBox, boolean checked) {
        pickTimeDialog.setOnSureListener((OnSureListener) date -> onTimePicked(view, position, checkBox, checked, date));
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    /**
     * The picker uses the year-month-day-hour type, but only yyyy-MM-dd is kept. The row view and
     * the backing option are both updated here.
     */
    private void onTimePicked(View view, int position, CheckBox checkBox, boolean checked, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = sdf.format(date);
        TextView startTime = view.findViewById(R.id.tv_date);
        startTime.setText("开始时间：" + dateString);
        data.get(position).date = dateString;
        checkBox.setChecked(checked);
        data.get(position).select = checked;
    }


    @Subscribe
    public void onMessageEvent(RequestDialogCancel cancel) {
        // Cancels every request tagged with TAG when a RequestDialogCancel event arrives.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    /**
     * Builds a price summary with one line for the total and one for each fee way, and no newline
     * after the last. For a total of 120 with fees A 100 and B 20, this gives three lines ending
     * in "B：\t20元". The fee way with id 302 turns the prompt red when its charge is non-zero and
     * dark grey otherwise. packagePrices is read without a null check.
     */
    @Subscribe
    public void onMessageEvent(ServicePackBean.DataBean pack) {
        if (pack != null) {
            selectedPackage = pack;
            selectPackage.setText(selectedPackage.packageName);
            StringBuilder builder = new StringBuilder();
            builder.append("提示：\n");
            builder.append("\t总价格：").append("\t").append(selectedPackage.charge).append("元\n");
            for (int i = 0; i < pack.packagePrices.size(); i++) {
                ServicePackBean.DataBean.PackagePricesBean pricesBean = pack
                        .packagePrices.get(i);
                if (i < pack.packagePrices.size() - 1) {
                    builder.append("\t").append(pricesBean.feeWayName).append("：\t").append(pricesBean.feeWayCharge).append("元\n");
                } else {
                    builder.append("\t").append(pricesBean.feeWayName).append("：\t").append(pricesBean.feeWayCharge).append("元");
                }
                if (pricesBean.feeWayId == 302) {
                    if (pricesBean.feeWayCharge != 0) {
                        promptMsg1.setTextColor(getColorR(R.color.colorRed));
                    } else {
                        promptMsg1.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                    }
                }
            }
            promptMsg1.setText(builder.toString());
        }
    }


    /**
     * 选择照片
     */
    public void showPhotoPicker(int requestCode) {
        switch (requestCode) {
            case RESIDENT_REQUEST_CODE:
                pictureFragment.show(getSupportFragmentManager(), RESIDENT_IMAGE_TAG);
                break;
            case AGREEMENT_REQUEST_CODE:
                pictureFragment.show(getSupportFragmentManager(), AGREEMENT_IMAGE_TAG);
                break;
        }
    }

    /**
     * 清空对应的照片路径
     */
    private void clearImageSlot(String imagePath, int slotIndex,
                                ImageView imageSlot) {
        if (TextUtils.isEmpty(imagePath)) {
            showHint("请先选择照片");
        } else {
            switch (slotIndex) {
                case RESIDENT_REQUEST_CODE:
                    residentImagePath = null;
                    break;
                case AGREEMENT_REQUEST_CODE:
                    agreementImagePath = null;
                    break;
            }
            imageSlot.setImageResource(R.drawable.action_camera);
        }
    }


    private void loadImage(ImageView imageView, String residentImagePath) {
        if (!TextUtils.isEmpty(residentImagePath)) {
            File imageFile = new File(residentImagePath);
            // A new time-based ObjectKey on each load gives Glide a cache key that no earlier load
            // shares, so a picture saved again under the same path is read fresh. A failed load
            // shows the error icon.
            Glide.with(this).load(imageFile).apply(new RequestOptions()
                                                 // 清除缓存
                                                 .signature(new ObjectKey(System.currentTimeMillis()))
                                                 .error(R.mipmap.ic_pic_failed))
                 .into(imageView);
        }
    }

    @Override
    public void onBackPressed() {

        // Leaving the screen needs an explicit confirmation. Cancel keeps the form and any running
        // flow as they are.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("提示：").setMessage(R.string
                .message_validatecode_hint).setPositiveButton(R.string.confirm, (dialog, which) -> {
            finish();
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 设置照片控件的尺寸
     */
    private void setImageSize(ImageView signImageView, int width, int height) {
        // The last setLayoutParams call installs the view's original params object with only its
        // height replaced. The width on the temporary params does not carry over, so the final
        // width is whatever that original object holds.
        ViewGroup.LayoutParams layoutParams =
                signImageView.getLayoutParams();
        ViewGroup.LayoutParams params = new ViewGroup
                .LayoutParams(width,
                height);
        signImageView.setLayoutParams(params);
        signImageView.layout(0, 0, width, height);
        layoutParams.height = height;
        signImageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a focus-group dialog that is still showing before the window goes away. It
        // then cancels every request tagged with TAG.
        if (focusGroupDialog != null && focusGroupDialog.isShowing()) {
            focusGroupDialog.dismiss();
        }
        pictureFragment = null;
        CallServer.INSTANCE.cancelBySign(TAG);
    }


}
