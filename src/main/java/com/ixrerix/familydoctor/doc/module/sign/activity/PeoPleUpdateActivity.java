/*
 * Edits a resident's record and submits the changed fields to the server. The resident data, the
 * disability option list, the preselected disability ids and any free-text disability note arrive
 * as intent extras through launch(). The screen fills the form from them, and picker dialogs cache
 * their server-loaded lists for nation, medical insurance type and disability. Changing the phone
 * number requires a verification code: starting the 90-second countdown animator requests the
 * code, and validateInput() compares the entry against the phone-plus-code string held in
 * UserSession. A successful update closes this screen and any open PeoPleInfoActivity.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.AddResidentBean;
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean;
import com.ixrerix.familydoctor.doc.bean.SignInfoBean;
import com.ixrerix.familydoctor.doc.bean.TypeBean;
import com.ixrerix.familydoctor.doc.bean.VeriCodeBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppBuildFlags;
import unnamed.UserSession;
import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.DateUtils;
import unnamed.PromptManager;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.DatePickDialog;
import unnamed.OnSureListener;
import unnamed.DatePickType;

public class PeoPleUpdateActivity extends BaseActivity {
    private static final String TAG = "PeoPleUpdateActivity";
    @BindView(R.id.bt_send_validatecode)
    Button btSendValidatecode;
    @BindView(R.id.et_validatecode)
    EditText etValidateVode;
    @BindView(R.id.ll_validatecode_view)
    LinearLayout validatecodeView;
    @BindView(R.id.tv_update_people_certificate_type)
    TextView tv_update_people_certificate_type;
    @BindView(R.id.tv_update_people_idcard)
    TextView tv_update_people_idcard;
    @BindView(R.id.et_update_medical_insurance_number)
    TextView et_update_medical_insurance_number;//医保卡号
    @BindView(R.id.et_update_people_name)
    EditText et_update_people_name;//姓名
    @BindView(R.id.et_update_people_phone)
    EditText et_update_people_phone;//电话
    @BindView(R.id.et_update_people_address)
    EditText et_update_people__address;//现住地址
    @BindView(R.id.et_health_archives)
    EditText etHealthArchives;//病历档案编码
    @BindView(R.id.tv_update_cjqk)
    TextView tv_update_cjqk;
    @BindView(R.id.tv_update_medical_insurance_type)
    TextView tv_update_medical_insurance_type;
    @BindView(R.id.tv_update_nation)
    TextView tv_update_nation;
    @BindView(R.id.tv_update_date_of_birth)
    TextView tv_update_date_of_birth;
    @BindView(R.id.rg_update_people_sex)
    RadioGroup rg_update_people_sex;
    @BindView(R.id.bt_update_people)
    Button bt_update_people;

    /**
     * Parcelable resident record from the "info" extra; most checks and the update request read
     * from it, including the original telephone used to detect a number change.
     */
    private SignInfoBean.DataBean residentInfo;

    /**
     * Timer that clears the stored verification code after it expires; a new code replaces any
     * pending clear so an older timer cannot wipe a newer code.
     */
    private Handler clearCodeHandler;
    private Runnable clearCodeRunnable;

    private Boolean isIdCertificate = false;// 证件类型是否为身份证和户口簿
    /**
     * Intent extra keys shared by launch() and initData(), so both sides must use the same
     * constants.
     */
    private static String selectedIdsKey = "SELECTED_LIST";
    private static String optionsListKey = "OPTIONS_LIST";
    private static String otherDisabilityKey = "OTHER_DISABILITY";
    /**
     * Birthday picker, created on first use and reused afterwards.
     */
    DatePickDialog pickTimeDialog;
    /**
     * Disability options, with each entry's select flag marking whether it is currently chosen;
     * the dialog checkboxes are built in the same order.
     */
    private List<DisabillityOptionBean.DataBean.OptionsListBean> data = new ArrayList<>();
    /**
     * Checkboxes of the open disability dialog, parallel to data by index, so index i maps back to
     * data.get(i) when the choice is confirmed.
     */
    private List<CheckBox> disabilityCheckBoxes = new ArrayList<>();
    /**
     * Cached server lists; while they are null or empty, the pickers load them first.
     */
    private List<TypeBean.DataBean> nationList;
    private List<TypeBean.DataBean> insuranceTypeList;
    /**
     * Display text for the disability field, created in initView() and rebuilt by the handler.
     */
    private StringBuilder selectedDisabilityText;
    private List<Integer> selectedDisabilityIds = new ArrayList<>();
    /**
     * Free-text disability note, sent as disabilityOther and appended after the selected option
     * names.
     */
    private String otherDisability = "";
    private EditText disabilityInput;
    /**
     * Comma-joined ids of the selected options, sent as disabilityIds; it stays empty when nothing
     * is selected.
     */
    private String disabilityIdsText = "";

    /**
     * Rebuilds the disability ids and display text from the select flags in data; what 1 is the
     * only message handled, and both initData() and the dialog's confirm button send it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Resets all three outputs first so deselected options disappear rather than
                // accumulating across rebuilds.
                selectedDisabilityIds.clear();
                disabilityIdsText = "";
                selectedDisabilityText.delete(0, selectedDisabilityText.toString().length());
                for (DisabillityOptionBean.DataBean.OptionsListBean dataBean : data) {
                    if (dataBean.select) {
                        selectedDisabilityText.append(dataBean.name).append("  ");
                        selectedDisabilityIds.add(dataBean.id);
                    }
                }
                // Joins ids without a trailing comma: for selected ids 3 and 7 the first pass
                // appends "3," and the last appends "7", giving "3,7".
                for (int i = 0; i < selectedDisabilityIds.size(); i++) {
                    if (selectedDisabilityIds.size() - 1 == i) {
                        disabilityIdsText += selectedDisabilityIds.get(i);
                    } else {
                        disabilityIdsText += selectedDisabilityIds.get(i) + ",";
                    }
                }
                // For names "A" and "B" with note "X" the text becomes "A  B  X"; trim() removes
                // the trailing spaces when the note is empty.
                selectedDisabilityText.append(otherDisability);
                tv_update_cjqk.setText(selectedDisabilityText.toString().trim());
            }
        }
    };
    private AlertDialog.Builder nationDialogBuilder;
    private AlertDialog nationDialog;
    private AlertDialog.Builder insuranceDialogBuilder;
    private AlertDialog insuranceDialog;
    /**
     * -1 means no choice made; submitUpdate() omits the matching request field while an id is -1.
     */
    private int selectedNationId = -1;
    private int selectedInsuranceTypeId = -1;
    /**
     * Name hint used when the nation list arrives: the first entry containing it is selected
     * without showing the dialog.
     */
    private String nationName;

    /**
     * Starts the editor and passes the resident, the option list, the preselected ids and the note
     * as extras that initData() reads back under the same keys.
     */
    public static void launch(Context context, SignInfoBean.DataBean residentInfo, ArrayList<DisabillityOptionBean.DataBean.OptionsListBean> data, ArrayList<Integer> selectedIds, String otherDisability) {
        Intent intent = new Intent(context, PeoPleUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("info", residentInfo);
        intent.putExtra(selectedIdsKey, selectedIds);
        intent.putExtra(optionsListKey, data);
        intent.putExtra(otherDisabilityKey, otherDisability);
        context.startActivity(intent);
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        toolbar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Decides which fields are locked, which depends on the certificate type, and whether the
     * verification row starts visible.
     */
    @Override
    public void initView() {
        selectedDisabilityText = new StringBuilder();
        residentInfo = getIntent().getExtras().getParcelable("info");
        if (residentInfo != null) {
            String certificateType = residentInfo.certificateType;
            // For an ID card or residence booklet, birthday and gender come from the document, so
            // known values are locked and validateInput() skips the birthday check.
            if ("Parameter.Certificate.IDCard".equals(certificateType) || "Parameter.Certificate.ResidenceBooklet".equals(certificateType)) {
                isIdCertificate = true;
                if (!TextUtils.isEmpty(residentInfo.dateOfBirth)) {
                    tv_update_date_of_birth.setClickable(false);
                }
                // Gender 1 or 2 is a known value, so the radio buttons are disabled; any other
                // value leaves them editable.
                if (residentInfo.gender >= 1 && residentInfo.gender <= 2) {
                    for (int i = 0; i < rg_update_people_sex.getChildCount(); i++) {
                        rg_update_people_sex.getChildAt(i).setEnabled(false);
                    }
                }
            }
            // 0 is treated as no stored insurance type, leaving the id at -1; otherwise the stored
            // id is resent unless the user picks another.
            if (residentInfo.medicalInsranceTypeId != 0) {
                selectedInsuranceTypeId = residentInfo.medicalInsranceTypeId;
            }

            // With no phone on record, any number entered counts as a change, so the code row is
            // shown from the start.
            if (TextUtils.isEmpty(residentInfo.telephone)) {
                validatecodeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setListener() {
        // Shows the code row whenever the trimmed input differs from the stored telephone, and
        // hides it once the number is typed back unchanged.
        et_update_people_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!et_update_people_phone.getText().toString().trim().equals(residentInfo.telephone)) {
                    validatecodeView.setVisibility(View.VISIBLE);
                } else {
                    validatecodeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Counts from 89 down to 0 over 90 seconds, linearly, so each whole value lasts about one
        // second and the button shows the remaining seconds.
        countdownAnimator = ValueAnimator.ofInt(89, 0);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.setDuration(90 * 1000);
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                // Animation frames arrive far more often than once a second; value caches the last
                // shown number so the label is only rewritten when the integer changes.
                if (value != currentValue) {
                    btSendValidatecode.setText("重新发送（" + currentValue + "）");
                    value = currentValue;
                }
            }
        });

        // The code request is tied to the animation start, so every start of the countdown sends
        // exactly one request.
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                btSendValidatecode.setEnabled(false);
                ToastUtils.debugMessage(APP.context, "获取验证码");

                String phone = et_update_people_phone.getText().toString().trim();
                // In debug builds no request is sent; the expected code becomes the phone followed
                // by "0000", matching the phone+code form that validateInput() checks.
                if (AppBuildFlags.isDebug) {
                    UserSession.phoneVeriCode = phone + "0000";
                } else {
                    sendValidateCode(phone);
                }
            }

            // Animator cancel() also ends the animation, so this re-enables the button on cancel
            // as well; onDestroy() removes the listeners first to avoid that.
            @Override
            public void onAnimationEnd(Animator animation) {
                btSendValidatecode.setText("重新发送");
                btSendValidatecode.setEnabled(true);
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param aMobile 手机号
     */
    private void sendValidateCode(final String aMobile) {
        // Request id 35 and the cancel sign group this call with the screen's other requests.
        JsonRequest<VeriCodeBean> sendValidateCodeRequest = new JsonRequest<>(ApiConfig.SEND_VALIDATE_CODE_V2_URL, RequestMethod.POST, VeriCodeBean.class);
        sendValidateCodeRequest.setCancelSign("PeoPleUpdateActivity");
        sendValidateCodeRequest.add("telephone", aMobile);
        CallServer.INSTANCE.add(35, sendValidateCodeRequest, new HttpCallback<VeriCodeBean>() {
            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                SnackbarUtils.showLongSnackbar(validatecodeView, "获取验证码失败，请重试");
            }

            @Override
            public void onSucceed(int what, HttpResponse<VeriCodeBean> response) {
                VeriCodeBean data = response.getResult();
                if (data == null) {
                    SnackbarUtils.showLongSnackbar(validatecodeView, "获取验证码失败，请重试");
                } else {
                    // Only status 0 with a data payload counts as success; any other status shows
                    // the server message.
                    if (data.status == 0 && data.data != null) {
                        ToastUtils.showMessageRes(APP.context, R.string.validate_vode_hint);
                        // Stores the phone and code concatenated, so a code entered for a
                        // different number cannot match in validateInput().
                        UserSession.phoneVeriCode = aMobile + data.data.veriCode;
                        if (clearCodeHandler != null && clearCodeRunnable != null) {
                            clearCodeHandler.removeCallbacks(clearCodeRunnable);
                        }
                        clearCodeHandler = new Handler();
                        // 验证码5分钟后失效
                        clearCodeHandler.postDelayed(clearCodeRunnable = () -> UserSession.phoneVeriCode = "", 300000);
                    } else {
                        SnackbarUtils.showLongSnackbar(validatecodeView, "获取验证码失败：" + data.message);
                    }
                }
            }
        });
    }

    /**
     * Fills the form from the resident record, then restores the disability selection passed by
     * launch().
     */
    @Override
    public void initData() {
        if (residentInfo != null) {
            // Gender 1 checks male and 2 checks female; any other value leaves both unchecked, and
            // submitUpdate() then falls back to the stored gender.
            if (residentInfo.gender == 1) {
                rg_update_people_sex.check(R.id.update_people_sex_male);
            } else if (residentInfo.gender == 2) {
                rg_update_people_sex.check(R.id.update_people_sex_female);
            }
            et_update_people_name.setText(TextUtils.isEmpty(residentInfo.residentName) ? "" : residentInfo.residentName);
            et_update_people_phone.setText(TextUtils.isEmpty(residentInfo.telephone) ? "" : residentInfo.telephone);
            et_update_people__address.setText(residentInfo.nowAddress);
            tv_update_cjqk.setText(TextUtils.isEmpty(residentInfo.disabilityOther) ? "" : residentInfo.disabilityOther);

            tv_update_nation.setText(residentInfo.national);
            tv_update_cjqk.setText(TextUtils.isEmpty(residentInfo.disabilityOther) ? "" : residentInfo.disabilityOther);
            tv_update_medical_insurance_type.setText(TextUtils.isEmpty(residentInfo.medicalInsranceType) ? "" : residentInfo.medicalInsranceType);
            et_update_medical_insurance_number.setText(TextUtils.isEmpty(residentInfo.medicalInsranceNum) ? "" : residentInfo.medicalInsranceNum);
            tv_update_date_of_birth.setText(residentInfo.dateOfBirth);
            etHealthArchives.setText(TextUtils.isEmpty(residentInfo.healthArchivesNum) ? "" : residentInfo.healthArchivesNum);
        }


        Bundle extras = getIntent().getExtras();
        String otherDisability = extras.getString(otherDisabilityKey);
        // An empty extra keeps the current note instead of overwriting it.
        if (!TextUtils.isEmpty(otherDisability)) {
            this.otherDisability = otherDisability;
        }
        ArrayList<DisabillityOptionBean.DataBean.OptionsListBean> arrayList = extras.getParcelableArrayList(optionsListKey);
        ArrayList<Integer> selectedIds = extras.getIntegerArrayList(selectedIdsKey);
        // Both extras are required; without them data stays empty, and tapping the field loads the
        // options from the server instead.
        if (arrayList != null && selectedIds != null) {
            data.clear();
            data.addAll(arrayList);
            // Marks each option whose id appears in the preselected list; ids with no matching
            // option are ignored.
            for (Integer selectedId : selectedIds) {
                for (DisabillityOptionBean.DataBean.OptionsListBean dataBean : data) {
                    if (selectedId == dataBean.id) {
                        dataBean.select = true;
                    }
                }
            }
            // The message is handled later on the main looper and replaces the disabilityOther
            // text set above with the selected names plus the note.
            handler.sendEmptyMessage(1);
        }

    }

    @OnClick({R.id.bt_update_people, R.id.tv_update_cjqk, R.id.tv_update_nation, R.id.tv_update_date_of_birth, R.id.tv_update_medical_insurance_type, R.id.bt_send_validatecode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_update_people:
                submitUpdate();
                break;
            case R.id.tv_update_cjqk:
                // An empty option list means nothing was passed in or loaded yet, so it is fetched
                // first and the dialog opens from the response.
                if (data.size() <= 0) {
                    loadDisabilities();
                } else {
                    showDisabilityDialog(otherDisability);
                }
                break;
            case R.id.tv_update_nation:
                showNationPicker();
                break;
            case R.id.tv_update_date_of_birth:
                showBirthdayPicker();
                break;
            case R.id.tv_update_medical_insurance_type:
                showInsuranceTypePicker();
                break;
            case R.id.bt_send_validatecode:
                // A phone number is required before the countdown starts, because the animation
                // start sends the code request for that number.
                if (TextUtils.isEmpty(et_update_people_phone.getText().toString().trim())) {
                    SnackbarUtils.showLongSnackbar(etValidateVode, "请输入联系电话");
                    return;
                }
                countdownAnimator.start();
                break;

            default:
                break;
        }
    }

    /**
     * Created in setListener() and set to null in onDestroy(), so it exists only between those
     * calls.
     */
    private ValueAnimator countdownAnimator;
    /**
     * Last countdown number written to the button.
     */
    private int value;

    /**
     * Collects the form, stops at the first validation failure, and otherwise posts the update
     * with request id 19 and a blocking progress hint.
     */
    private void submitUpdate() {
        String etPhone = et_update_people_phone.getText().toString().trim();
        String etName = et_update_people_name.getText().toString().trim();
        String etAddress = et_update_people__address.getText().toString().trim();
        String medicalInsuranceNumber = et_update_medical_insurance_number.getText().toString().trim();
        String medicalInsurnceType = tv_update_medical_insurance_type.getText().toString().trim();
        String tvBirthday = tv_update_date_of_birth.getText().toString().trim();

        // Passes the original telephone so validateInput() can tell whether the number changed and
        // a code is needed.
        if (validateInput(etName, residentInfo.telephone, etPhone, etAddress, medicalInsuranceNumber, medicalInsurnceType, tvBirthday)) {
            // When neither radio button is checked, the stored gender is sent unchanged.
            int checkedRadioButtonId = rg_update_people_sex.getCheckedRadioButtonId();
            // 男1 女2
            int radioIndex = checkedRadioButtonId == R.id.update_people_sex_male ? 1
                    : checkedRadioButtonId == R.id.update_people_sex_female ? 2 : residentInfo.gender;
            JsonRequest<AddResidentBean> updateRequest = new JsonRequest<>(ApiConfig.UPDATE_PEOPLE_INFO_URL, RequestMethod.POST, AddResidentBean.class);
            updateRequest.setCancelSign("PeoPleUpdateActivity");
            updateRequest.add("residentId", residentInfo.residentId);
            updateRequest.add("name", etName);
            updateRequest.add("dateOfBirth", tvBirthday);
            updateRequest.add("sex", radioIndex);
            updateRequest.add("telephone", etPhone);
            // The server checks the code for a changed number.
            updateRequest.add("verifyCode", etValidateVode.getText().toString().trim());
            updateRequest.add("nowAddress", etAddress);
            updateRequest.add("disabilityOther", otherDisability);
            updateRequest.add("disabilityIds", disabilityIdsText);
            // The nation id is sent only after a pick in this session; otherwise the server keeps
            // the stored nation.
            if (selectedNationId != -1) {
                updateRequest.add("nation", selectedNationId);
            }
            // The id is -1 when the user chose the clear entry, or when no type was stored and
            // none was picked; in both cases healthType is left out.
            if (selectedInsuranceTypeId != -1) {
                updateRequest.add("healthType", selectedInsuranceTypeId);
            }
            updateRequest.add("healthCardNum", medicalInsuranceNumber);
            updateRequest.add("healthArchivesNum", etHealthArchives.getText().toString().trim());
            // Success needs a result with status 0; a null result and a non-zero status each show
            // their own dialog and keep the screen open.
            CallServer.INSTANCE.add(PeoPleUpdateActivity.this, "正在修改居民信息...", false, 19, updateRequest, new HttpCallback<AddResidentBean>() {
                @Override
                public void onSucceed(int what, HttpResponse<AddResidentBean> response) {
                    AddResidentBean result = response.getResult();
                    if (result != null && result.status == 0) {
                        ToastUtils.showMessage(com.ixrerix.familydoctor.doc.APP.context, "修改人员成功");
                        // Signed residents also trigger an EventBus post of the affirm_success
                        // string so that subscribers can refresh.
                        if (residentInfo.isSign) { // 如果已签约
                            EventBus.getDefault().post(getResources().getString(R.string.affirm_success));
                        }
                        finish();
                        // Closes the resident info screen behind this one, if APP finds an
                        // instance, so it is not left showing the old data.
                        Activity activity = APP.getActivityOfClass(PeoPleInfoActivity.class);
                        if (activity != null) {
                            activity.finish();
                        }
                    } else if (result == null) {
                        PromptManager.showMessageDialog("修改人员出错，请重试", PeoPleUpdateActivity.this);
                    } else {
                        PromptManager.showMessageDialog(getString(R.string.update_member_failed) + result.message, PeoPleUpdateActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Listeners are removed before cancel() so the cancel-triggered end callback does not touch
     * the button while the screen is being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownAnimator != null) {
            countdownAnimator.removeAllUpdateListeners();
            countdownAnimator.removeAllListeners();
            countdownAnimator.cancel();
            countdownAnimator = null;
        }

        // Drops a pending rebuild so the handler does not update views after destruction.
        handler.removeMessages(1);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_update_people;
    }

    /**
     * Runs as an else-if chain, so only the first failing check shows a snackbar; the insurance
     * check runs only when all earlier checks passed.
     */
    private boolean validateInput(String name, String la_phone, String phone, String address, String medicalNumber, String medicalType, String birthday) {
        boolean validate = true;
        // 基本信息
        // 必填项，姓名、手机号码、
        if (TextUtils.isEmpty(name)) {
            SnackbarUtils.showLongSnackbar(et_update_people_name, "请输入姓名");
            validate = false;
        } else if (!isIdCertificate && TextUtils.isEmpty(birthday)) {// 身份证和户口簿不检验
            Snackbar.make(tv_update_date_of_birth, "请选择出生年月", Snackbar.LENGTH_LONG)
                    .setAction("确定选择", this::onBirthdayActionClick).show();
            validate = false;
        } else if (selectedNationId == -1 && TextUtils.isEmpty(residentInfo.national)) {
            Snackbar.make(tv_update_nation, "请选择民族", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive, this::onNationActionClick).show();
            validate = false;
        } else if (TextUtils.isEmpty(address)) {
            SnackbarUtils.showLongSnackbar(et_update_people__address, "请输入现住地址");
            validate = false;
        } else if (TextUtils.isEmpty(phone)) {
            SnackbarUtils.showLongSnackbar(et_update_people_phone, "请输入联系电话");
            validate = false;
        } else if (!phone.equals(la_phone)) {// 更改手机号
            // A changed number needs a non-empty code, and the phone plus the code must equal the
            // string stored when the code was sent: phone "123" with code "4567" must match
            // "1234567".
            String veriCode = etValidateVode.getText().toString().trim();
            if (TextUtils.isEmpty(veriCode)) {
                SnackbarUtils.showLongSnackbar(et_update_people_phone, "验证码不能为空");
                validate = false;
            } else if (!(phone + veriCode).equals(UserSession.phoneVeriCode)) {
                SnackbarUtils.showLongSnackbar(et_update_people_phone, "验证码不正确");
                validate = false;
            }
        } else if (!residentInfo.telephone.equals(phone)) {
            String veriCode = etValidateVode.getText().toString().trim();
            if (TextUtils.isEmpty(veriCode)) {
                SnackbarUtils.showLongSnackbar(et_update_people_phone, "手机号码已更改，请验证手机号");
                validate = false;
            }
        }
        // An insurance number without a type is rejected, while a type without a number is
        // allowed.
        if (validate && TextUtils.isEmpty(medicalType) && !TextUtils.isEmpty(medicalNumber)) {
            Snackbar.make(tv_update_medical_insurance_type, "请选择医保类型", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive, this::onInsuranceActionClick).show();
            validate = false;
        }
        return validate;
    }

    private void onBirthdayActionClick(View view) {
        showBirthdayPicker();
    }

    private void onNationActionClick(View view) {
        showNationPicker();
    }

    private void onInsuranceActionClick(View view) {
        showInsuranceTypePicker();
    }

    /**
     * Creates the dialog once, with a 100-year range, year-month-day fields and the current date
     * from DateUtils as its start; the message format and sure listener are reapplied on each
     * call.
     */
    private void showBirthdayPicker() {
        if (pickTimeDialog == null) {
            pickTimeDialog = new DatePickDialog(this);
            pickTimeDialog.setYearLimit(100);
            pickTimeDialog.setTitle("选择出生日期");
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setStartDate(DateUtils.getDate());
            pickTimeDialog.setCancelable(false);
        }
        pickTimeDialog.setMessageFormat(UserSession.dateFormat);
        pickTimeDialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                // The chosen date is written as yyyy-MM-dd, and submitUpdate() sends this text as
                // dateOfBirth.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String dateStr = simpleDateFormat.format(date);
                tv_update_date_of_birth.setText(dateStr);
            }
        });
        // Skips show() while the dialog is already visible.
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    /**
     * The cached list includes the clear entry added on load, so reuse keeps that option.
     */
    private void showInsuranceTypePicker() {
        if (insuranceTypeList != null && insuranceTypeList.size() > 0) {
            showInsuranceTypeDialog(insuranceTypeList);
        } else {
            loadTypes(ApiConfig.MEDICAL_INSURANCE_URL, 36, this, "正在获取医保列表...");
        }
    }

    /**
     * Request id 32 routes the response to the nation branch in loadTypes().
     */
    private void showNationPicker() {
        if (nationList != null && nationList.size() > 0) {
            showNationDialog(nationList);
        } else {
            loadTypes(ApiConfig.NATIONALITY_URL, 32, this, "正在获取民族列表...");
        }
    }

    /**
     * The multi-choice list acts as a single pick: the first tap stores that entry's name and id
     * and dismisses the dialog.
     */
    private void showNationDialog(List<TypeBean.DataBean> datas) {
        List<String> itemList = new ArrayList<>();
        for (TypeBean.DataBean data : datas) {
            itemList.add(data.name);
        }
        String[] items = itemList.toArray(new String[itemList.size()]);
        // The builder is reused, but the items and listener are set again on every call so they
        // match the given list.
        if (nationDialogBuilder == null) {
            nationDialogBuilder = new AlertDialog.Builder(this);
            nationDialogBuilder.setTitle("选择民族：");
        }
        nationDialogBuilder.setMultiChoiceItems(items,
                null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                        TypeBean.DataBean data = datas.get(i);
                        tv_update_nation.setText(data.name);
                        selectedNationId = data.id;
                        nationDialog.dismiss();
                    }
                });
        // Avoids opening a second dialog while one is showing.
        if (nationDialog == null || !nationDialog.isShowing()) {
            nationDialog = nationDialogBuilder.show();
        }
    }

    /**
     * The what id selects the branch in the callback: 32 for nations and 36 for insurance types. A
     * null context sends the request without a progress hint.
     */
    private void loadTypes(String url, final int what, Context context, String hint) {
        JsonRequest<TypeBean> request = new JsonRequest<>(url, TypeBean.class);
        request.setCancelSign(TAG);
        HttpCallback<TypeBean> httpCallback = new HttpCallback<TypeBean>() {
            @Override
            public void onSucceed(int responseWhat, HttpResponse<TypeBean> aCompositeResponse) {
                TypeBean result = aCompositeResponse.getResult();
                if (result != null) {
                    List<TypeBean.DataBean> datas = result.data;
                    if (datas == null || datas.isEmpty()) {
                        ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                    } else {
                        switch (responseWhat) {
                            case 32:
                                nationList = new ArrayList<>();
                                nationList.addAll(datas);
                                // With a pending name hint, the first entry whose name contains it
                                // is selected and the hint is cleared, so later taps show the
                                // dialog; with no match nothing is selected.
                                if (!TextUtils.isEmpty(nationName)) {
                                    for (TypeBean.DataBean data : datas) {
                                        if (!data.name.contains(nationName)) {
                                            continue;
                                        }
                                        tv_update_nation.setText(data.name);
                                        selectedNationId = data.id;
                                        nationName = null;
                                        break;
                                    }
                                } else {
                                    showNationDialog(nationList);
                                }
                                break;
                            case 36:
                                insuranceTypeList = new ArrayList<>();
                                insuranceTypeList.addAll(datas);
                                // Appends a clear entry with id -1; picking it empties the type
                                // text and makes submitUpdate() omit healthType.
                                insuranceTypeList.add(new TypeBean.DataBean("", "取消选择医保类型", -1));
                                showInsuranceTypeDialog(insuranceTypeList);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    ToastUtils.showMessage(APP.context, "获取数据为空，请稍后再试");
                }
            }
        };
        if (context == null) {
            CallServer.INSTANCE.add(what, request, httpCallback);
        } else {
            CallServer.INSTANCE.add(context, hint, what, request, httpCallback);
        }
    }

    private void showInsuranceTypeDialog(List<TypeBean.DataBean> datas) {
        // 医保类型
        List<String> itemList = new ArrayList<>();// 用于给多选框赋值
        for (TypeBean.DataBean data : datas) {
            itemList.add(data.name);
        }
        String[] items = itemList.toArray(new String[itemList.size()]);
        if (insuranceDialogBuilder == null) {
            insuranceDialogBuilder = new AlertDialog.Builder(this);
            insuranceDialogBuilder.setTitle("选择医保类型：");
        }
        insuranceDialogBuilder.setMultiChoiceItems(items,
                null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                        TypeBean.DataBean data = datas.get(i);
                        // The -1 entry is the clear choice added in loadTypes(), so it empties the
                        // field instead of showing its label.
                        if (data.id == -1) {
                            tv_update_medical_insurance_type.setText("");
                        } else {
                            tv_update_medical_insurance_type.setText(data.name);
                        }
                        selectedInsuranceTypeId = data.id;
                        insuranceDialog.dismiss();
                    }
                });
        if (insuranceDialog == null || !insuranceDialog.isShowing()) {
            insuranceDialog = insuranceDialogBuilder.show();
        }
    }

    /**
     * 获取可多选残疾情况
     */
    private void loadDisabilities() {
        // Fetches the options and the already-selected ids for this resident, with request id 0
        // and a progress hint.
        JsonRequest<DisabillityOptionBean> request = new JsonRequest<>(ApiConfig.DISABILITY_OPTIONS_URL, DisabillityOptionBean.class);
        request.setCancelSign(TAG);
        request.add("uid", residentInfo.residentId);
        CallServer.INSTANCE.add(this, "获取残疾情况列表中...", 0, request, new HttpCallback<DisabillityOptionBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<DisabillityOptionBean> aCompositeResponse) {
                DisabillityOptionBean disabillityOptionBean = aCompositeResponse.getResult();
                if (disabillityOptionBean != null) {
                    ArrayList<DisabillityOptionBean.DataBean.OptionsListBean> optionsList = disabillityOptionBean.data == null ? null : disabillityOptionBean.data.optionsList;
                    List<Integer> selectedList = disabillityOptionBean.data == null ? null : disabillityOptionBean.data.selectedList;
                    // Both lists must be present; otherwise the server message is shown, or the
                    // default error text if the message is empty.
                    if (optionsList == null || selectedList == null) {
                        String msg = getString(R.string.error_data);
                        if (!TextUtils.isEmpty(disabillityOptionBean.message)) {
                            msg = disabillityOptionBean.message;
                        }
                        showHint(msg);
                    } else {
                        // Replaces any earlier options, so the select flags come only from this
                        // response.
                        data.clear();
                        data.addAll(optionsList);
                        for (Integer selectedId : selectedList) {
                            for (DisabillityOptionBean.DataBean.OptionsListBean dataBean : data) {
                                if (selectedId == dataBean.id) {
                                    dataBean.select = true;
                                }
                            }
                        }
                        showDisabilityDialog(otherDisability);
                    }
                } else {
                    showHint(R.string.error_data);
                }
            }
        });
    }

    /**
     * 残疾情况选择对话框
     *
     * @param spouteDisabilty 已填写的其他残疾情况
     */
    private void showDisabilityDialog(String spouteDisabilty) {
        // A new builder and checkbox list are made each time, so the checkboxes always line up
        // with the current data.
        disabilityCheckBoxes.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("残疾情况");
        // Not cancelable, so only the two buttons close it; cancel leaves data and the note
        // unchanged.
        builder.setCancelable(false);
        View rootView = getLayoutInflater().inflate(R.layout.dialog_select_disability_groups, null);
        disabilityInput = (EditText) rootView.findViewById(R.id.et_people_input_cjqk);
        if (!TextUtils.isEmpty(spouteDisabilty)) {
            disabilityInput.setText(spouteDisabilty);
            disabilityInput.setSelection(spouteDisabilty.length());
        }
        LinearLayout ll_add_disability = (LinearLayout) rootView.findViewById(R.id.ll_add_disability);
        for (DisabillityOptionBean.DataBean.OptionsListBean dataBean : data) {
            LinearLayout checkBoxRoot = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_select_disability_groups_item, null);
            CheckBox checkBox = (CheckBox) checkBoxRoot.findViewById(R.id.cb_select);
            if (dataBean.select) {
                checkBox.setChecked(true);
            }
            disabilityCheckBoxes.add(checkBox);
            TextView textView = (TextView) checkBoxRoot.findViewById(R.id.tv_title);
            textView.setText(dataBean.name);
            ll_add_disability.addView(checkBoxRoot);
            // Options that are not changeable keep their state: the checkbox ignores taps, the
            // title is greyed, and tapping it shows a toast instead.
            if (dataBean.changeable) {
                checkBox.setClickable(true);
                textView.setTextColor(getColorR(R.color.black));
                textView.setOnClickListener(null);
            } else {
                textView.setTextColor(getColorR(R.color.color_grey_888888));
                checkBox.setClickable(false);
                textView.setOnClickListener(v -> showCannotModifyHint(v));
            }
        }
        builder.setView(rootView);
        builder.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copies every checkbox state back to data by index, relying on the checkboxes
                // having been added in data order.
                for (int i = 0; i < disabilityCheckBoxes.size(); i++) {
                    CheckBox checkBox = disabilityCheckBoxes.get(i);
                    if (checkBox.isChecked()) {
                        data.get(i).select = true;
                    } else {
                        data.get(i).select = false;
                    }
                }
                // Saves the edited note and sends the rebuild message so the field text and
                // disabilityIdsText reflect the confirmed choice.
                otherDisability = disabilityInput.getText().toString().trim();
                handler.sendEmptyMessage(1);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Static because it needs no activity state; it only shows a toast through the application
     * context.
     */
    private static void showCannotModifyHint(View v) {
        ToastUtils.showMessage(APP.context, "不能修改此项");
    }
}
