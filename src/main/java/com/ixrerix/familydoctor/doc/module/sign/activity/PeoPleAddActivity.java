/*
 * Collects and submits a new resident's details. initData shows the values passed to start() and
 * prefills address and nation from ID card recognition data. For a valid 18-digit ID card or
 * residence booklet number, it also derives sex and birth date, which validation later enforces. A
 * 90-second animator both requests the SMS code and drives the resend countdown. One
 * SelectPictureFragment serves both photo slots. On submit, validateAddPeople checks fields in
 * order, uploadPhotosAndSubmit compresses and uploads the photos once and keeps their ids in
 * images, and addPeople posts the form. On success the user can go on to a signing screen chosen
 * by region.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.AddResidentBean;
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean;
import com.ixrerix.familydoctor.doc.bean.IDCardBean;
import com.ixrerix.familydoctor.doc.bean.TypeBean;
import com.ixrerix.familydoctor.doc.bean.VeriCodeBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import top.zibin.luban.Luban;
import unnamed.ApiConfig;
import unnamed.AppBuildFlags;
import unnamed.CallServer;
import unnamed.DatePickDialog;
import unnamed.DatePickType;
import unnamed.DateUtils;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.IdCardValidator;
import unnamed.JsonRequest;
import unnamed.OnSelectListener;
import unnamed.PromptManager;
import unnamed.SnackbarUtils;
import unnamed.StringRequest;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * 添加人员（云南以外的地区）：基本信息、现住地址、联系人、短信验证联系电话、证件照片和医保卡照片，
 * 添加成功后可跳转到签约界面。视图由 PeoPleAddActivity_ViewBinding 绑定。
 */
public class PeoPleAddActivity extends BaseActivity {
    /**
     * Cancel sign shared by every request started here. onDestroy cancels them all by this value.
     */
    private static final String TAG = "PeoPleAddActivity";
    /**
     * Tags passed to pictureFragment.show(). The listener maps them back to request codes, and any
     * tag other than IV_IDCARD is treated as the medical card.
     */
    private static final String IV_IDCARD = "IV_IDCARD";
    private static final String IV_MEDICAL = "IV_MEDICAL";
    /**
     * Request codes that tell dataListener which slot a picked image belongs to. Other codes are
     * ignored apart from clearing images.
     */
    private static final int REQUEST_CODE_PHOTO_IDCARD = 102;
    private static final int REQUEST_CODE_PHOTO_MEDICAL = 103;
    /**
     * Extra keys written by start() and read back by initData(). A renamed key silently yields the
     * default value.
     */
    private static final String CODE_NAME = "NAME";
    private static final String CODE_IDCARD = "ID_CARD";
    private static final String CODE_CERTIFICATE_TYPE = "CERTIFICATE_TYPE";
    private static final String CODE_CERTIFICATE_CODE = "CERTIFICATE_CODE";
    private static final String CODE_CERTIFICATE_NAME = "CERTIFICATE_NAME";
    private static final String CODE_COMPRESSID_CARD_PATH = "COMPRESSID_CARD_PATH";
    private static final String CODE_ID_CARD_INFOMATION = "ID_CARD_INFOMATION";
    private static final String CODE_SHOW_SIGNING_DATE = "SHOW_SIGNING_DATE";

    TextView dateOfBirth;
    TextView tvNation;
    TextView tvPeopleCertificateType;
    TextView tv_cjqk;
    TextView tv_people_idcard;
    TextView tv_people_name;
    TextView tvMedicalInsuranceType;
    RadioGroup rg_people_sex;
    Button bt_add_people;
    Button btSendValidatecode;
    EditText et_people__address;
    EditText et_people_lxr_pohone;
    EditText et_people_lxr_name;
    EditText et_people_phone;
    EditText etValidateVode;
    EditText etMedicalInsuranceNumber;
    EditText etHealthArchives;
    ImageView ivIdCard;
    ImageView ivMedicalCard;
    TextView tvMedicalDemo;
    CardView cvMedicalCard;
    CardView cvIdCard;
    LinearLayout llIdCard;
    LinearLayout llMedicalCard;

    private String name, idCard, certificateCode, certificateName;
    private int certificateType;
    private boolean showSigningDate;
    private IDCardBean.CardsBean idCardInfo;
    private String idCardPhotoPath, medicalCardPath;
    /** 已上传照片的id，"证件照id,医保卡照id"；更换照片后清空 */
    private String images;
    /**
     * Birth date derived from the ID number, in yyyy-MM-dd form. When it is set, validation
     * rejects any other chosen date; it stays null when nothing was derived.
     */
    private String defaultDateOfBirth;
    /**
     * 1 for male and 2 for female when derived from the ID number. -1 means the sex choice is not
     * checked against the ID.
     */
    private int genderCode = -1;

    /**
     * -1 until a nation is chosen or auto-matched, and validation blocks submission while it is
     * -1.
     */
    private int nationId = -1;
    private String nationName;// 证件信息中的民族，用于自动选择民族
    private List<TypeBean.DataBean> nationList;
    private List<TypeBean.DataBean> insuranceTypeList;
    /**
     * -1 means no insurance type. Choosing the extra entry added in loadTypes sets it back to -1.
     */
    private int medicalInsuranceId = -1;

    /**
     * Parallel to disabilityCheckBoxes: the checkbox at index i belongs to the option at index i.
     * The list is filled once and keeps each option's select flag between dialog openings.
     */
    private final ArrayList<DisabillityOptionBean.DataBean.OptionsListBean> disabilityOptions = new ArrayList<>();
    private final ArrayList<CheckBox> disabilityCheckBoxes = new ArrayList<>();
    /**
     * The free text and the comma-joined ids of the selected options. Both are empty until the
     * disability dialog is confirmed, and addPeople always sends both.
     */
    private String disabilityOther = "";
    private String disabilityIds = "";

    private DatePickDialog pickTimeDialog;
    private SelectPictureFragment pictureFragment;
    private ValueAnimator countdownAnimator;
    /**
     * The last number written to the button. The text is updated only when the integer changes,
     * not on every animation frame.
     */
    private int countdownValue;

    /**
     * @param compressIdCardPath 证件照
     * @param idCardInfo         证件识别数据（只有身份证有）
     */
    public static void start(Context context, String name, String idCard, int certificateType, String certificateCode,
                             String certificateName, String compressIdCardPath, IDCardBean.CardsBean idCardInfo, boolean showSigningDate) {
        // The single-top and clear-top flags bring an existing instance forward instead of opening
        // a second form.
        Intent starter = new Intent(context, PeoPleAddActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra(CODE_NAME, name);
        starter.putExtra(CODE_IDCARD, idCard);
        starter.putExtra(CODE_CERTIFICATE_TYPE, certificateType);
        starter.putExtra(CODE_CERTIFICATE_CODE, certificateCode);
        starter.putExtra(CODE_CERTIFICATE_NAME, certificateName);
        starter.putExtra(CODE_COMPRESSID_CARD_PATH, compressIdCardPath);
        starter.putExtra(CODE_ID_CARD_INFOMATION, idCardInfo);
        // Not used in this form itself; it is passed on to the signing screen after a successful
        // add.
        starter.putExtra(CODE_SHOW_SIGNING_DATE, showSigningDate);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_people_add;
    }

    @Override
    protected void initTitleBar() {
        initToolbar("添加人员");
    }

    @Override
    protected void initView() {
        // Created once and reused for both photo slots; the tag given to show() decides which slot
        // a result fills.
        pictureFragment = SelectPictureFragment.Companion.newInstance(true);
    }

    @Override
    protected void setListener() {
        pictureFragment.setOnSelcectClickListener(new OnSelectListener() {
            @Override
            public void dataListener(int requestCode, ArrayList<String> list) {
                // An empty result clears the slot's path, and showPhoto then shows the camera
                // placeholder.
                String path = list.isEmpty() ? null : list.get(0);
                // Any photo change clears the uploaded ids. The next submit then uploads again
                // instead of sending ids for the old images.
                images = null;
                if (requestCode == REQUEST_CODE_PHOTO_IDCARD) {
                    idCardPhotoPath = path;
                    showPhoto(ivIdCard, path);
                } else if (requestCode == REQUEST_CODE_PHOTO_MEDICAL) {
                    medicalCardPath = path;
                    showPhoto(ivMedicalCard, path);
                }
            }

            @Override
            public void onCameraClick(String tag) {
                // Maps the tag to the slot's request code so the result comes back through
                // dataListener with it.
                pictureFragment.showCamera(IV_IDCARD.equals(tag) ? REQUEST_CODE_PHOTO_IDCARD : REQUEST_CODE_PHOTO_MEDICAL);
            }

            @Override
            public void onSelectClick(String tag) {
                pictureFragment.fromAlbum(IV_IDCARD.equals(tag) ? REQUEST_CODE_PHOTO_IDCARD : REQUEST_CODE_PHOTO_MEDICAL, null, 1, 3);
            }

            @Override
            public void onCheckClick(String tag) {
                boolean idCardTag = IV_IDCARD.equals(tag);
                String path = idCardTag ? idCardPhotoPath : medicalCardPath;
                // Preview opens only when the stored path is an existing file. Otherwise a toast
                // asks the user to pick a photo.
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(path);
                    pictureFragment.previewImage(idCardTag ? REQUEST_CODE_PHOTO_IDCARD : REQUEST_CODE_PHOTO_MEDICAL, paths, 0, true);
                } else {
                    ToastUtils.showMessageRes(APP.context, R.string.please_select_photo);
                }
            }
        });
        // 填写医保卡号后才需要医保卡照片
        etMedicalInsuranceNumber.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // The medical card photo section is visible only while a number is typed.
                // uploadPhotosAndSubmit likewise sends that photo only when the number is filled.
                llMedicalCard.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
            }
        });
        // Counts from 89 down to 0 linearly over 90 seconds, about one step per second. For
        // example, 30 seconds in, the value is 89 − 89/3 ≈ 59, so the button reads 59.
        countdownAnimator = ValueAnimator.ofInt(89, 0);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.setDuration(90 * 1000);
        countdownAnimator.addUpdateListener(animation -> {
            int current = (Integer) animation.getAnimatedValue();
            if (countdownValue != current) {
                btSendValidatecode.setText("重新发送（" + current + "）");
                countdownValue = current;
            }
        });
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starting the animator is what sends the code. The button stays disabled for the
                // whole countdown, so a second request cannot start until onAnimationEnd
                // re-enables it.
                btSendValidatecode.setEnabled(false);
                String phone = et_people_phone.getText().toString().trim();
                // In debug builds no request is made. A fixed code for the current phone is stored
                // in the same phone-plus-code form that validateAddPeople compares.
                if (AppBuildFlags.isDebug) {
                    UserSession.phoneVeriCode = phone + "0000";
                } else {
                    sendValidateCode(phone);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when onDestroy would cancel the animator, but the listeners are
                // removed there first.
                btSendValidatecode.setText("重新发送");
                btSendValidatecode.setEnabled(true);
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, only an error hint shows, and every prefilled field stays empty.
        if (bundle == null) {
            showHint(R.string.data_error_try_again);
            return;
        }
        name = bundle.getString(CODE_NAME, "");
        idCard = bundle.getString(CODE_IDCARD, "");
        // -1 when the extra is missing. addPeople sends the value unchanged.
        certificateType = bundle.getInt(CODE_CERTIFICATE_TYPE, -1);
        certificateCode = bundle.getString(CODE_CERTIFICATE_CODE, "");
        certificateName = bundle.getString(CODE_CERTIFICATE_NAME, "");
        idCardPhotoPath = bundle.getString(CODE_COMPRESSID_CARD_PATH, "");
        idCardInfo = bundle.getParcelable(CODE_ID_CARD_INFOMATION);
        showSigningDate = bundle.getBoolean(CODE_SHOW_SIGNING_DATE, false);
        tv_people_name.setText(name);
        tv_people_idcard.setText(idCard);
        tvPeopleCertificateType.setText(certificateName);
        if (!TextUtils.isEmpty(idCardPhotoPath)) {
            showPhoto(ivIdCard, idCardPhotoPath);
        }
        // Recognition data exists only for a scanned ID card, so other certificates skip the
        // address and nation prefill.
        if (idCardInfo != null) {
            nationName = idCardInfo.race;
            if (!TextUtils.isEmpty(idCardInfo.address)) {
                et_people__address.setText(idCardInfo.address);
            }
            // Loads the nation list with no progress dialog (null context). nationName is set, so
            // the callback auto-selects the matching nation instead of opening the dialog.
            loadTypes(ApiConfig.NATIONALITY_URL, 32, null, "");
        }
        // 身份证号第7-14位为出生日期，第17位奇数为男、偶数为女
        if (("Parameter.Certificate.IDCard".equals(certificateCode) || "Parameter.Certificate.ResidenceBooklet".equals(certificateCode))
                && idCard != null && idCard.length() == 18 && IdCardValidator.isValid(idCard)) {
            try {
                // Character index 16 is the 17th digit. For example, a digit of 3 gives 3 % 2 ==
                // 1, so the sex is male (1); a digit of 4 gives female (2). The radio group is
                // then set to match.
                genderCode = Integer.parseInt(idCard.substring(16, 17)) % 2 == 1 ? 1 : 2;
                rg_people_sex.check(genderCode == 1 ? R.id.rb_people_man : R.id.rb_people_woman);
                // Characters 6 to 13, for example "19900101", parse as yyyyMMdd and are shown as
                // "1990-01-01". The same text becomes the required birth date.
                Date birth = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(idCard.substring(6, 14));
                defaultDateOfBirth = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(birth);
                dateOfBirth.setText(defaultDateOfBirth);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One click handler for every bound view, dispatched by id. The nation, insurance, and
     * disability lists load on the first tap and open their dialog when the data arrives. Later
     * taps reuse the cached list.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_add_people) {
            if (validateAddPeople()) {
                uploadPhotosAndSubmit();
            }
        } else if (id == R.id.date_of_birth) {
            showDateOfBirthPicker();
        } else if (id == R.id.tv_nation) {
            if (nationList != null && !nationList.isEmpty()) {
                showNationDialog();
            } else {
                // With a context, loadTypes shows a progress hint. If the card's race is still
                // pending because the silent load failed, this call auto-selects the nation
                // instead of opening the dialog.
                loadTypes(ApiConfig.NATIONALITY_URL, 32, this, "正在获取民族列表...");
            }
        } else if (id == R.id.tv_medical_insurance_type) {
            if (insuranceTypeList != null && !insuranceTypeList.isEmpty()) {
                showInsuranceTypeDialog();
            } else {
                loadTypes(ApiConfig.MEDICAL_INSURANCE_URL, 36, this, "正在获取医保列表...");
            }
        } else if (id == R.id.tv_cjqk) {
            if (disabilityOptions.isEmpty()) {
                loadDisabilities();
            } else {
                showDisabilityDialog();
            }
        } else if (id == R.id.bt_send_validatecode) {
            if (TextUtils.isEmpty(et_people_phone.getText().toString().trim())) {
                SnackbarUtils.showLongSnackbar(etValidateVode, "请输入联系电话");
                return;
            }
            // Only an empty phone is rejected here. The animator's start listener reads the phone
            // again and sends the code to it.
            countdownAnimator.start();
        } else if (id == R.id.iv_id_card) {
            pictureFragment.show(getSupportFragmentManager(), IV_IDCARD);
        } else if (id == R.id.iv_medical_card) {
            pictureFragment.show(getSupportFragmentManager(), IV_MEDICAL);
        } else if (id == R.id.text_one) {
            showDemoPhoto("证件照片面", "证件有照片的一面，请横屏拍照，需要拍得清楚，能够通过机器识别。请尽量让证件照片占满手机屏幕。", R.mipmap.id_card_demo);
        } else if (id == R.id.tv_medical_demo) {
            showDemoPhoto("医保卡照片面", "医保卡有照片的一面，请横屏拍照，需要拍得清楚，能够通过机器识别。请尽量让证件照片占满手机屏幕。", R.mipmap.medical_demo);
        }
    }

    /**
     * 验证填写信息
     */
    private boolean validateAddPeople() {
        String birthday = dateOfBirth.getText().toString().trim();
        String medicalNumber = etMedicalInsuranceNumber.getText().toString().trim();
        String phone = et_people_phone.getText().toString().trim();
        int sex = rg_people_sex.getCheckedRadioButtonId() == R.id.rb_people_man ? 1
                : rg_people_sex.getCheckedRadioButtonId() == R.id.rb_people_woman ? 2 : -1;
        if (sex == -1) {
            SnackbarUtils.showLongSnackbar(rg_people_sex, "请选择性别");
        } else if (genderCode != -1 && sex != genderCode) {
            SnackbarUtils.showLongSnackbar(rg_people_sex, "性别与证件上的不一致，请重新选择");
        } else if (TextUtils.isEmpty(birthday)) {
            SnackbarUtils.showLongSnackbar(dateOfBirth, "请选择出生日期");
        } else if (defaultDateOfBirth != null && !defaultDateOfBirth.equals(birthday)) {
            SnackbarUtils.showLongSnackbar(dateOfBirth, "出生日期和证件不一致");
        } else if (nationId == -1) {
            SnackbarUtils.showLongSnackbar(tvNation, "请选择民族");
        } else if (medicalInsuranceId != -1 && TextUtils.isEmpty(medicalNumber)) {
            SnackbarUtils.showLongSnackbar(etMedicalInsuranceNumber, "请输入医保卡号");
        } else if (medicalInsuranceId == -1 && !TextUtils.isEmpty(medicalNumber)) {
            SnackbarUtils.showLongSnackbar(tvMedicalInsuranceType, "请选择医保类型");
        } else if (TextUtils.isEmpty(et_people__address.getText().toString().trim())) {
            SnackbarUtils.showLongSnackbar(et_people__address, "请输入现住地址");
        } else if (TextUtils.isEmpty(phone)) {
            SnackbarUtils.showLongSnackbar(et_people_phone, "请输入联系电话");
        } else if (TextUtils.isEmpty(etValidateVode.getText().toString().trim())) {
            SnackbarUtils.showLongSnackbar(etValidateVode, "验证码不能为空");
        } else if (!(phone + etValidateVode.getText().toString().trim()).equals(UserSession.phoneVeriCode)) {
            SnackbarUtils.showLongSnackbar(etValidateVode, "验证码不正确");
        } else if (TextUtils.isEmpty(idCardPhotoPath) && !ApiConfig.CODE_PREFIX_44.equals(UserSession.region)) {
            showHint(R.string.please_select_photo);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 压缩并上传照片（证件照image0，填写了医保卡号时医保卡照image1），再提交人员信息
     */
    private void uploadPhotosAndSubmit() {
        // Skips the upload when ids are already stored from an earlier attempt. It also skips it
        // when there is no ID photo, which validation allows only for that region. addPeople then
        // sends no photo ids in the second case.
        if (images != null || TextUtils.isEmpty(idCardPhotoPath)) {
            addPeople();
            return;
        }
        List<String> paths = new ArrayList<>();
        paths.add(idCardPhotoPath);
        // The medical card photo is added second, so its id comes second in the server's answer.
        // It is sent only while a card number is filled in.
        if (!TextUtils.isEmpty(medicalCardPath) && !TextUtils.isEmpty(etMedicalInsuranceNumber.getText().toString().trim())) {
            paths.add(medicalCardPath);
        }
        for (String path : paths) {
            // Every path must be an existing file before compression starts. Otherwise the user is
            // asked to pick the photo again.
            if (!new File(path).isFile()) {
                showHint(R.string.please_select_photo);
                return;
            }
        }
        List<File> files;
        try {
            // Luban compresses synchronously through get(), on the calling thread. Files under the
            // 100 KB ignoreBy threshold are kept as they are, and the returned list keeps the
            // input order.
            files = Luban.with(this).load(paths).ignoreBy(100).get();
        } catch (Exception e) {
            showHint("压缩照片时出错");
            return;
        }
        StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
        request.setCancelSign(TAG);
        // Longer connect and read timeouts allow for uploading up to two images in one request.
        request.setConnectTimeout(80000);
        request.setReadTimeout(80000);
        for (int i = 0; i < files.size(); i++) {
            // Field names follow list order: image0 is the ID photo and image1 the medical card
            // photo.
            request.add("image" + i, new FileBinary(files.get(i)));
        }
        CallServer.INSTANCE.add(this, "正在上传照片...", false, 0, request, new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, HttpResponse<String> response) {
                String result = response.getResult();
                // Quotes are stripped from the raw response. The remaining text is stored as
                // images, and addPeople splits it on commas. Empty text counts as a failed upload
                // and stops before the form is posted.
                result = result == null ? "" : result.replace("\"", "");
                if (TextUtils.isEmpty(result)) {
                    showHint(R.string.upload_image_failed);
                } else {
                    images = result;
                    addPeople();
                }
            }

            @Override
            public void onFailed(int what) {
                showHint(R.string.upload_image_failed);
            }
        });
    }

    private void addPeople() {
        // Validation has already ensured a sex button is checked, so anything other than male is
        // sent as female (2).
        final int sex = rg_people_sex.getCheckedRadioButtonId() == R.id.rb_people_man ? 1 : 2;
        final String phone = et_people_phone.getText().toString().trim();
        JsonRequest<AddResidentBean> request = new JsonRequest<>(ApiConfig.ADD_RESIDENTS_URL, RequestMethod.POST, AddResidentBean.class);
        request.setCancelSign(TAG);
        request.add("name", name);
        request.add("nation", nationId);
        request.add("dateOfBirth", dateOfBirth.getText().toString().trim());
        request.add("sex", sex);
        request.add("telephone", phone);
        // The server checks the code sent to this number.
        request.add("verifyCode", etValidateVode.getText().toString().trim());
        request.add("certificateType", certificateType);
        request.add("idCard", idCard);
        request.add("nowAddress", et_people__address.getText().toString().trim());
        request.add("contactName", et_people_lxr_name.getText().toString().trim());
        request.add("contactPhone", et_people_lxr_pohone.getText().toString().trim());
        request.add("disabilityOther", disabilityOther);
        request.add("disabilityIds", disabilityIds);
        // Insurance type and number are sent only when a type is chosen. Validation guarantees a
        // number in that case.
        if (medicalInsuranceId != -1) {
            request.add("healthType", medicalInsuranceId);
            request.add("healthCardNum", etMedicalInsuranceNumber.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(images)) {
            // The first id is the certificate photo; a second id, when present, is the medical
            // card photo.
            String[] photos = images.split(",");
            request.add("cerPhotoID", photos[0]);
            if (photos.length > 1) {
                request.add("medicalPhotoID", photos[1]);
            }
        }
        String healthArchives = etHealthArchives.getText().toString().trim();
        // The health archive number is optional and is left out of the request when blank.
        if (!TextUtils.isEmpty(healthArchives)) {
            request.add("healthArchivesNum", healthArchives);
        }
        CallServer.INSTANCE.add(this, getString(R.string.add_resident), false, 17, request, new HttpCallback<AddResidentBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<AddResidentBean> response) {
                AddResidentBean bean = response.getResult();
                if (bean == null) {
                    PromptManager.showMessageDialog("添加人员出错，请重试", PeoPleAddActivity.this);
                } else if (bean.status == 0 && bean.data > 0) {
                    // The dialog cannot be cancelled, so the user must choose. Either button
                    // finishes this screen.
                    new AlertDialog.Builder(PeoPleAddActivity.this)
                            .setTitle(R.string.hint_title)
                            .setCancelable(false)
                            .setMessage("添加人员成功，是否跳转到签约界面进行签约？")
                            .setPositiveButton("是", (dialog, which) -> {
                                // Finishes an open AddCheckPeoPleActivity before moving on to
                                // signing, so it is not left underneath.
                                android.app.Activity check = APP.getActivityOfClass(AddCheckPeoPleActivity.class);
                                if (check != null) check.finish();
                                // The same region test as in validation picks the signing screen.
                                // Both screens receive the same arguments.
                                if (ApiConfig.CODE_PREFIX_44.equals(UserSession.region)) {
                                    GuangDongSignTheContractActivity.start(PeoPleAddActivity.this, name, sex, idCard, certificateCode,
                                            certificateName, bean.data, phone, showSigningDate);
                                } else {
                                SignTheContractActivity.start(PeoPleAddActivity.this, name, sex, idCard, certificateCode,
                                        certificateName, bean.data, phone, showSigningDate);
                                }
                                finish();
                            })
                            .setNegativeButton("否", (dialog, which) -> finish())
                            .show();
                } else {
                    showHint(getString(R.string.add_member_failed) + bean.message);
                }
            }
        });
    }

    private void sendValidateCode(final String phone) {
        JsonRequest<VeriCodeBean> request = new JsonRequest<>(ApiConfig.SEND_VALIDATE_CODE_V2_URL, RequestMethod.POST, VeriCodeBean.class);
        request.setCancelSign(TAG);
        request.add("telephone", phone);
        // Sent with what 35 and no progress dialog. The countdown on the button is the only
        // feedback while it runs.
        CallServer.INSTANCE.add(35, request, new HttpCallback<VeriCodeBean>() {
            @Override
            public void onFailed(int what) {
                SnackbarUtils.showLongSnackbar(etValidateVode, "获取验证码失败，请重试");
            }

            @Override
            public void onSucceed(int what, HttpResponse<VeriCodeBean> response) {
                VeriCodeBean data = response.getResult();
                // On success, stores the phone and the received code together for
                // validateAddPeople. A later request for another number overwrites it.
                if (data != null && data.status == 0 && data.data != null) {
                    ToastUtils.showMessageRes(APP.context, R.string.validate_vode_hint);
                    UserSession.phoneVeriCode = phone + data.data.veriCode;
                } else {
                    SnackbarUtils.showLongSnackbar(etValidateVode, "获取验证码失败：" + (data == null ? "" : data.message));
                }
            }
        });
    }

    private void showDateOfBirthPicker() {
        // Built once and reused. The isShowing check below keeps a quick double tap from opening
        // it twice.
        if (pickTimeDialog == null) {
            pickTimeDialog = new DatePickDialog(this);
            pickTimeDialog.setYearLimit(100);
            pickTimeDialog.setTitle("选择出生日期");
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setStartDate(DateUtils.getDate());
            pickTimeDialog.setCancelable(false);
            pickTimeDialog.setMessageFormat(UserSession.dateFormat);
            pickTimeDialog.setOnSureListener(date ->
                    dateOfBirth.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)));
        }
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    /**
     * Fetches a list of typed options. A what of 32 fills the nation list, and any other value is
     * treated as insurance types. With a null context the request runs without a progress hint.
     */
    private void loadTypes(String url, final int what, Context context, String hint) {
        JsonRequest<TypeBean> request = new JsonRequest<>(url, TypeBean.class);
        request.setCancelSign(TAG);
        HttpCallback<TypeBean> callback = new HttpCallback<TypeBean>() {
            @Override
            public void onSucceed(int responseWhat, HttpResponse<TypeBean> response) {
                TypeBean result = response.getResult();
                // Empty or unparsed results only show a toast. The cached list stays unset, so the
                // next tap retries.
                if (result == null || result.data == null || result.data.isEmpty()) {
                    ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                } else if (responseWhat == 32) {
                    nationList = new ArrayList<>(result.data);
                    // Auto-selects the first nation whose name contains the card's race, for
                    // example "汉" matching "汉族". If nothing matches, the nation stays unset.
                    // nationName is then cleared, so later loads open the dialog instead.
                    if (!TextUtils.isEmpty(nationName)) {
                        // 按证件上的民族自动选择
                        for (TypeBean.DataBean data : nationList) {
                            if (data.name.contains(nationName)) {
                                tvNation.setText(data.name);
                                nationId = data.id;
                                break;
                            }
                        }
                        nationName = null;
                    } else {
                        showNationDialog();
                    }
                } else {
                    insuranceTypeList = new ArrayList<>(result.data);
                    // Appends an entry with id -1 that lets the user clear a chosen insurance
                    // type.
                    insuranceTypeList.add(new TypeBean.DataBean("", "取消选择医保类型", -1));
                    showInsuranceTypeDialog();
                }
            }
        };
        if (context == null) {
            CallServer.INSTANCE.add(what, request, callback);
        } else {
            CallServer.INSTANCE.add(context, hint, what, request, callback);
        }
    }

    private void showNationDialog() {
        String[] items = new String[nationList.size()];
        for (int i = 0; i < items.length; i++) items[i] = nationList.get(i).name;
        // Selection writes both the label and the id. Dismissing without a choice keeps the
        // previous nation.
        new AlertDialog.Builder(this).setTitle("选择民族：").setItems(items, (dialog, which) -> {
            tvNation.setText(nationList.get(which).name);
            nationId = nationList.get(which).id;
        }).show();
    }

    private void showInsuranceTypeDialog() {
        String[] items = new String[insuranceTypeList.size()];
        for (int i = 0; i < items.length; i++) items[i] = insuranceTypeList.get(i).name;
        new AlertDialog.Builder(this).setTitle("选择医保类型：").setItems(items, (dialog, which) -> {
            TypeBean.DataBean data = insuranceTypeList.get(which);
            // Choosing the -1 entry blanks the label and resets the id. A typed card number then
            // fails validation until a type is chosen again.
            tvMedicalInsuranceType.setText(data.id == -1 ? "" : data.name);
            medicalInsuranceId = data.id;
        }).show();
    }

    /**
     * 获取可多选残疾情况（新人员没有已选项）
     */
    private void loadDisabilities() {
        JsonRequest<DisabillityOptionBean> request = new JsonRequest<>(ApiConfig.DISABILITY_OPTIONS_URL, DisabillityOptionBean.class);
        request.setCancelSign(TAG);
        CallServer.INSTANCE.add(this, "获取残疾情况列表中...", 0, request, new HttpCallback<DisabillityOptionBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<DisabillityOptionBean> response) {
                DisabillityOptionBean bean = response.getResult();
                if (bean != null && bean.data != null && bean.data.optionsList != null) {
                    // Replaces any earlier options, so the parallel checkbox list built next lines
                    // up from index 0.
                    disabilityOptions.clear();
                    disabilityOptions.addAll(bean.data.optionsList);
                    showDisabilityDialog();
                } else {
                    showHint(bean != null && !TextUtils.isEmpty(bean.message) ? bean.message : getString(R.string.error_data));
                }
            }
        });
    }

    private void showDisabilityDialog() {
        // Checkboxes are rebuilt on every opening from option.select, so earlier choices reappear.
        // Cancel leaves them unchanged, because select is written only on confirm.
        disabilityCheckBoxes.clear();
        View rootView = getLayoutInflater().inflate(R.layout.dialog_select_disability_groups, null);
        EditText input = rootView.findViewById(R.id.et_people_input_cjqk);
        input.setText(disabilityOther);
        LinearLayout container = rootView.findViewById(R.id.ll_add_disability);
        for (DisabillityOptionBean.DataBean.OptionsListBean option : disabilityOptions) {
            View item = getLayoutInflater().inflate(R.layout.dialog_select_disability_groups_item, null);
            CheckBox checkBox = item.findViewById(R.id.cb_select);
            checkBox.setChecked(option.select);
            ((TextView) item.findViewById(R.id.tv_title)).setText(option.name);
            disabilityCheckBoxes.add(checkBox);
            container.addView(item);
        }
        // The dialog cannot be dismissed by tapping outside; only the two buttons close it.
        new AlertDialog.Builder(this).setTitle("残疾情况").setCancelable(false).setView(rootView)
                .setPositiveButton(R.string.button_positive, (dialog, which) -> {
                    // Labels are joined with a full-width comma for display and ids with an ASCII
                    // comma for the request. For example, options 3 and 7 plus other text X give
                    // ids "3,7" and a label ending in "，X".
                    StringBuilder labels = new StringBuilder();
                    StringBuilder ids = new StringBuilder();
                    for (int i = 0; i < disabilityCheckBoxes.size(); i++) {
                        DisabillityOptionBean.DataBean.OptionsListBean option = disabilityOptions.get(i);
                        option.select = disabilityCheckBoxes.get(i).isChecked();
                        if (option.select) {
                            labels.append(labels.length() == 0 ? "" : "，").append(option.name);
                            ids.append(ids.length() == 0 ? "" : ",").append(option.id);
                        }
                    }
                    // The free text is saved even when blank. It is shown only when not empty and
                    // is sent by addPeople either way.
                    disabilityOther = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(disabilityOther)) {
                        labels.append(labels.length() == 0 ? "" : "，").append(disabilityOther);
                    }
                    disabilityIds = ids.toString();
                    tv_cjqk.setText(labels.toString());
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private void showDemoPhoto(String title, String message, @DrawableRes int resourceId) {
        // The demo image is placed in a plain dialog. adjustViewBounds keeps its aspect ratio when
        // it is scaled to the dialog width.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(resourceId);
        imageView.setAdjustViewBounds(true);
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setView(imageView)
                .setPositiveButton(R.string.button_positive, null).show();
    }

    private void showPhoto(ImageView imageView, String path) {
        // An empty path restores the camera icon, which is how a cleared slot looks.
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.action_camera);
            return;
        }
        try {
            // Glide loads the file asynchronously. Load failures show the error drawable, while
            // the catch only covers exceptions thrown while building the request.
            Glide.with(this).asBitmap()
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.nim_image_default).error(R.drawable.nim_image_default))
                    .load(new File(path)).into(imageView);
        } catch (Exception e) {
            ToastUtils.showMessage(APP.context, "显示图片失败，请重试");
        }
    }

    /**
     * 返回时确认是否放弃添加
     */
    @Override
    public void onBackPressed() {
        // Replaces the default back action: the screen finishes only after the user confirms, and
        // the dialog cannot be cancelled.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(R.string.hint_title).setMessage(R.string.message_validatecode_hint)
                .setPositiveButton(R.string.button_positive, (dialog, which) -> finish())
                .setNegativeButton(R.string.button_cancel, null).show();
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with TAG so no callback touches the views after destroy.
        CallServer.INSTANCE.cancelBySign(TAG);
        if (countdownAnimator != null) {
            // Listeners are removed before cancel(), because cancel() fires the end callback,
            // which would otherwise update the button.
            countdownAnimator.removeAllUpdateListeners();
            countdownAnimator.removeAllListeners();
            countdownAnimator.cancel();
        }
        super.onDestroy();
    }
}
