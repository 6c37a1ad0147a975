/*
 * A doctor enters a resident's name and certificate number and picks the certificate type, with an
 * ID card as the default. For ID cards the doctor can also scan the card through the card-reader
 * camera SDK to fill both fields. On submit, the fields are posted to a check endpoint, and the
 * response's data.code decides whether to open an add-person, sign-contract or edit-person screen,
 * or only to show a message. The fields selectedCertificate, cutIdCardPath and scannedIdCard are
 * filled by type selection and scanning, then read or cleared during submission. Every request
 * carries TAG as its cancel sign, so onDestroy and openSignContract can drop pending calls
 * together.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.kernal.passport.sdk.utils.PermissionActivity;
import com.kernal.passportreader.sdk.CameraActivity;
import com.kernal.passportreader.sdk.MainActivity;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.CertificateTypeBean;
import com.ixrerix.familydoctor.doc.bean.CheckPeople;
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean;
import com.ixrerix.familydoctor.doc.bean.FocusGroupBean;
import com.ixrerix.familydoctor.doc.bean.IDCardBean;
import com.ixrerix.familydoctor.doc.bean.SignInfoBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.commonality.ImageActivity;
import com.ixrerix.familydoctor.doc.widget.edittext.CustomEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActivityStackManager;
import unnamed.PermissionChecker;
import unnamed.DeviceCodeHolder;
import unnamed.PreferencesHelper;
import unnamed.AppBuildFlags;
import unnamed.UserSession;
import unnamed.ApiConfig;
import unnamed.FeatureFlags;
import unnamed.CertificateTypeAdapter;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.PermissionManage;
import unnamed.PermissionCallback;
import unnamed.CertificateTypeUtils;
import unnamed.IdCardValidator;
import unnamed.FileUtils;
import unnamed.KeyboardUtils;
import unnamed.AppLog;
import unnamed.PromptManager;
import unnamed.SpUtils;
import unnamed.ToastUtils;
import org.jetbrains.annotations.NotNull;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

/**
 * @描述 添加新人员
 */
public class AddCheckPeoPleActivity extends BaseActivity {
    /**
     * Used as the cancel sign on every request built here, so
     * CallServer.INSTANCE.cancelBySign(TAG) reaches all of them at once.
     */
    private static final String TAG = "AddCheckPeoPleActivity";
    /**
     * When an activity result comes back with this request code, onActivityResult only shows a
     * debug toast.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Request code for CameraActivity, started in openCameraActivity; onActivityResult matches it
     * before it parses the scan result.
     */
    private static final int ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE = 273;
    @BindView(R.id.name)
    CustomEditText name;
    @BindView(R.id.id_number)
    CustomEditText idNumber;
    @BindView(R.id.select_credentials)
    TextView selectCredentials;
    @BindView(R.id.check_add_people)
    Button check_add_people;
    @BindView(R.id.bt_select_idcard)
    Button bt_select_idcard;
    @BindView(R.id.tvIdCardInfo)
    TextView tvIdCardInfo;
    @BindView(R.id.iv_idcard)
    ImageView ivIdCard;
    @BindView(R.id.cvIdCard)
    CardView cvIdCard;
    @BindView(R.id.promptMsg)
    TextView promptMsg;
    /**
     * Null until initData, loadCertificateTypes or the type dialog sets it; validateAndSubmit
     * refuses to submit while it is null.
     */
    private CertificateTypeBean.DataBean selectedCertificate;// 选中的证件类型
    /**
     * Set from the camera result, falling back to the full-page image when no cropped one is
     * given. submitCheckPeople empties it when the scan does not match the submitted number, and
     * the add and sign screens receive whatever is left.
     */
    private String cutIdCardPath;// 身份证压缩后的路径
    /**
     * Read from preferences with a default of true; while true it is read again after each
     * successful scan, so ticking "no longer remind" takes effect on the next scan.
     */
    private boolean showAddHintDialog;
    /**
     * Holds the last successful scan; submitCheckPeople keeps it only while its 18-character
     * number equals the submitted one.
     */
    private IDCardBean.CardsBean scannedIdCard;
    /**
     * Kept as a field so onDestroy can dismiss it if it is still showing.
     */
    private Snackbar idCardSnackbar;

    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing instance of this screen to the front
     * instead of stacking a second one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AddCheckPeoPleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar mToolBar = findViewById(R.id.toolbar);
        mToolBar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        mToolBar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        mToolBar.setNavigationOnClickListener(v ->
                onBackPressed());
    }

    @Override
    public void initView() {
        // Caps the name at 20 characters and the certificate number at 40 at input time.
        name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        idNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
    }

    @Override
    public void initData() {
        if (UserSession.certificateTypes.size() > 0) {
            for (CertificateTypeBean.DataBean bean : UserSession.certificateTypes) {
                if ("Parameter.Certificate.IDCard".equals(bean.code)) {
                    selectedCertificate = bean;
                    selectCredentials.setText("证件：" + selectedCertificate.name);
                    updateIdCardViews();
                    break;
                }
            }
        } else {
            loadCertificateTypes(this);
        }
        // SpUtils.get returns an Object, so the stored flag (default true) is cast to boolean.
        showAddHintDialog = (boolean) SpUtils.get("DIALOG_ADD_CHECK_PEOPLE_HINT", true);
        ActivityStackManager.getInstance().finishAllActivities();
    }

    @Override
    public void setListener() {

    }

    @OnClick({R.id.select_credentials, R.id.check_add_people, R.id.bt_select_idcard, R.id.iv_idcard})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_credentials:
                // With no cached types, the list is fetched instead of showing the dialog; the
                // doctor must tap again to pick a type.
                if (UserSession.certificateTypes != null && UserSession.certificateTypes.size() > 0) {
                    showCertificateDialog(this, UserSession.certificateTypes, "证件类型");
                } else {
                    loadCertificateTypes(this);
                }
                break;
            case R.id.check_add_people:
                validateAndSubmit();
                break;
            case R.id.bt_select_idcard:
                requestCameraPermissions();
                break;
            case R.id.ivIdCard:
                // With no scan yet, a snackbar offers to start recognition. Otherwise the image
                // opens full screen, but only if the file still exists as a regular file.
                if (TextUtils.isEmpty(cutIdCardPath)) {
                    Snackbar.make(ivIdCard, "请先识别", Snackbar.LENGTH_LONG)
                            .setAction("点击识别", v -> onRetryRecognizeClick(v))
                            .show();
                } else {
                    File file = new File(cutIdCardPath);
                    if (file.exists() && file.isFile()) {
                        ImageActivity.start(this, cutIdCardPath);
                    } else {
                        showHint("照片错误或已被删除");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Snackbar action; it goes through the same permission request as the scan button.
     */
    private void onRetryRecognizeClick(View v) {
        requestCameraPermissions();
    }

    /**
     * Clears old errors and requires a type to be chosen. The number must be at least 6 characters
     * and, for the ID-card type, pass IdCardValidator; the name must not be empty. The name is
     * checked last, so it takes focus when both fields fail, e.g. empty name with number "123"
     * marks both fields and focuses the name.
     */
    private void validateAndSubmit() {
        name.setError(null);
        idNumber.setError(null);
        String strName = name.getText().toString().trim();
        String idNo = idNumber.getText().toString().trim();
        if (selectedCertificate == null) {
            ToastUtils.showMessage(this, "请选择证件类型");
            return;
        }
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(idNo) || idNo.length() < 6) {
            idNumber.setError(getString(R.string.error_field_idnumber));
            focusView = idNumber;
            cancel = true;
        } else if ("Parameter.Certificate.IDCard".equals(selectedCertificate.code)) {
            if (!isIdCardFormatValid(idNo)) {
                idNumber.setError(getString(R.string.error_invalid_idcard));
                focusView = idNumber;
                cancel = true;
            }
        }
        if (TextUtils.isEmpty(strName)) {
            name.setError(getString(R.string.error_field_name));
            focusView = name;
            cancel = true;
        }
        // focusView is never null here, because every branch that sets cancel also sets focusView.
        if (cancel) {// 存在验证错误时聚焦到出错的输入框
            focusView.requestFocus();
        } else {
            // Focus is cleared and the keyboard hidden before any dialog or network progress
            // shows.
            name.clearFocus();
            KeyboardUtils.hideKeyboard(name, this);
            idNumber.clearFocus();
            KeyboardUtils.hideKeyboard(idNumber, this);
            // A residence-booklet number that fails the ID-card format check is not rejected; the
            // doctor confirms before it is submitted anyway.
            if ("Parameter.Certificate.ResidenceBooklet".equals(selectedCertificate.code) && !isIdCardFormatValid(idNo)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.hint_title)
                        .setMessage("证件号格式不正确，确定要校验吗？")
                        .setPositiveButton(R.string.button_positive, (dialog, which) -> submitAfterResidenceConfirm(idNo, strName, dialog, which))
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
            } else {
                submitCheckPeople(idNo, strName, selectedCertificate.id);
            }
        }
    }
    /**
     * Adapter for the dialog lambda; dialog and which are not used, and the type id is read from
     * the field when the button is pressed.
     */
    private void submitAfterResidenceConfirm(String idNo, String strName, DialogInterface dialog, int which) {
        submitCheckPeople(idNo, strName, selectedCertificate.id);
    }
    /**
     * Format check used both for the ID-card type and for the residence-booklet confirmation.
     */
    private boolean isIdCardFormatValid(String idNo) {
        return IdCardValidator.isValid(idNo);
    }

    /**
     * 提交数据
     *
     * @param idNo            证件号
     * @param strName         姓名
     * @param certificateType 证件类型
     */
    private void submitCheckPeople(String idNo, String strName, int certificateType) {
        // Scan data survives only if a scan exists, its number equals idNo, it is 18 characters
        // long, and the type id maps to the ID-card code. Otherwise the photo path and scan are
        // cleared so they are not passed on. For example, scanning a card and then editing one
        // digit clears both.
        if (scannedIdCard == null || !idNo.equals(scannedIdCard.id_card_number)
                || scannedIdCard.id_card_number.length() != 18
                || !"Parameter.Certificate.IDCard".equals(CertificateTypeUtils.getCodeById(certificateType))) {
            cutIdCardPath = "";
            scannedIdCard = null;
        }
        // Posts name, certificate type id and number to the check endpoint under TAG so it can be
        // cancelled.
        JsonRequest<CheckPeople> request = new JsonRequest<CheckPeople>(ApiConfig.REGISTER_CHECK_URL, CheckPeople.class);
        request.setCancelSign(TAG);
        request.add("name", strName);
        request.add("certificateType", certificateType);
        request.add("idCard", idNo);
        CallServer.INSTANCE.add(this, R.string.add_people_check, false, 21, request, new HttpCallback<CheckPeople>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<CheckPeople> response) {
                CheckPeople result = response.getResult();
                // Only status 0 with a result reaches the outcome switch; any other response shows
                // the server message, or a default retry text when that message is empty.
                if (result != null && result.status == 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(AddCheckPeoPleActivity.this);
                    final CheckPeople.DataBean data = result.data;
                    final String strMessage;
                    if (data != null) {
                        // data.code picks the outcome: 0 not in the system, 1 present but
                        // unsigned, 2 already signed, 3 number exists with a different name, 4 not
                        // found, 5 number and name disagree, anything else a generic error. A
                        // non-empty server message replaces each default text.
                        switch (data.code) {
                            case 0://不在系统中则显示跳转添加人员
                                strMessage = TextUtils.isEmpty(result.message) ? "该人员不在系统中，是否跳转到添加人员界面？" : result.message;
                                builder.setTitle(R.string.hint_title)
                                        .setMessage(strMessage)
                                        .setPositiveButton("是", (dialog, which) -> goToAddPerson(strName, idNo, data, dialog, which))
                                        .setNegativeButton("否", null)
                                        .show();
                                break;
                            case 1://存在但未签约则显示跳转签约
                                strMessage = TextUtils.isEmpty(result.message) ? "该人员已存在系统中，但未签约，是否跳转到签约界面进行签约？" : result.message;
                                builder.setTitle(R.string.hint_title)
                                        .setMessage(strMessage)
                                        .setPositiveButton("是", (dialog, which) -> goToSignContract(data, strName, idNo, dialog, which))
                                        .setNegativeButton("否", null)
                                        .show();
                                break;
                            case 2://已经签约，显示签约团队信息
                                // The signed-team details are built from the response fields, yet
                                // a non-empty server message is still shown in their place.
                                strMessage = "该人员已经签约" + "\n\n"
                                        + "签约时间：" + data.signYear + "年" + "\n"
                                        + "签约团队：" + data.doctorTeamName + "\n"
                                        + "签约团队所在单位：" + data.unitName + "\n"
                                        + "签约团队所在单位地址：" + data.unitAddress + "\n"
                                        + "签约团队所在单位联系电话：" + data.unitPhone;
                                String isMessage = TextUtils.isEmpty(result.message) ? strMessage : result.message;
                                PromptManager.showMessageDialog(isMessage, AddCheckPeoPleActivity.this);
                                break;
                            case 3: //证件号已存在但姓名不正确
                                // With a name mismatch, an already signed resident only gets a
                                // message; an unsigned one is offered the edit screen.
                                if (data.isSign) {//已经签约
                                    strMessage = TextUtils.isEmpty(result.message) ? "该证件号已经存在系统中，校验姓名不正确，并且该人员已签约。" : result.message;
                                    PromptManager.showMessageDialog(strMessage, AddCheckPeoPleActivity.this);
                                } else {
                                    strMessage = TextUtils.isEmpty(result.message) ? "该证件号已经存在系统中，校验姓名不正确，是否修改该居民信息？（跳转修改界面前请务必确认该居民证件号是否正确）" : result.message;
                                    new AlertDialog.Builder(AddCheckPeoPleActivity.this)
                                            .setTitle("提示：")
                                            .setMessage(strMessage)
                                            .setPositiveButton("已确认并去修改", (dialog, which) -> goToEditPerson(data, strName, idNo, dialog, which))
                                            .setNegativeButton("取消", null)
                                            .show();
                                }
                                break;
                            case 4: // 未查找到该人员
                                strMessage = TextUtils.isEmpty(result.message) ? "未查找到该人员，请先至公卫建档。" : result.message;
                                new AlertDialog.Builder(AddCheckPeoPleActivity.this)
                                        .setTitle("提示：")
                                        .setMessage(strMessage)
                                        .setPositiveButton(R.string.button_positive, null)
                                        .show();
                                break;
                            case 5: //人员证件号与姓名不一致
                                strMessage = TextUtils.isEmpty(result.message) ? "该人员证件号与姓名不一致，请确认后重试。" : result.message;
                                new AlertDialog.Builder(AddCheckPeoPleActivity.this)
                                        .setTitle("提示：")
                                        .setMessage(strMessage)
                                        .setPositiveButton(R.string.button_positive, null)
                                        .show();
                                break;
                            default:
                                String msg = getString(R.string.exception_1001);
                                String hintMessage = TextUtils.isEmpty(result.message) ? msg : result.message;
                                showHint(hintMessage);
                                break;
                        }
                    } else {
                        String strErrorMessage = TextUtils.isEmpty(result.message) ? "校验失败，请重新校验！" : result.message;
                        showHint(strErrorMessage);
                    }
                } else {
                    String strErrorMessage = result != null && !TextUtils.isEmpty(result.message) ? result.message : "校验失败，请重新校验！";
                    showHint(strErrorMessage);
                }
            }

            // Resets the preview, then opens the add-person screen: the Yunnan variant for region
            // prefix 53, the generic one otherwise. Both receive the entered values, the selected
            // type and whatever scan data submitCheckPeople kept.
            private void goToAddPerson(String strName, String idNo, CheckPeople.DataBean data, DialogInterface dialog, int which) {
                resetIdCardImage();
                if (ApiConfig.CODE_PREFIX_53.equals(UserSession.region)) {
                    YunNanPeoPleAddActivity.Companion.start(AddCheckPeoPleActivity.this, strName, idNo
                            , selectedCertificate.id, selectedCertificate.code
                            , selectedCertificate.name, cutIdCardPath
                            , scannedIdCard, data.showSigningDate);
                } else {
                    PeoPleAddActivity.start(AddCheckPeoPleActivity.this, strName, idNo
                            , selectedCertificate.id, selectedCertificate.code
                            , selectedCertificate.name, cutIdCardPath
                            , scannedIdCard, data.showSigningDate);
                }
            }

            // Dialog adapter; data.hasCerPhoto is passed as the isOldPerson flag of
            // openSignContract.
            private void goToSignContract(CheckPeople.DataBean data, String strName, String idNo, DialogInterface dialog, int which) {
                openSignContract(data, strName, idNo, data.hasCerPhoto);
            }

            // Dialog adapter that forwards only the check data and entered values to
            // openPeopleUpdate.
            private void goToEditPerson(CheckPeople.DataBean data, String strName, String idNo, DialogInterface dialog, int which) {
                openPeopleUpdate(data, strName, idNo);
            }
        });
    }
    /**
     * Shows the camera placeholder again when no usable scan is left, so the preview does not keep
     * showing a photo that will not be forwarded; a matching scan stays visible.
     */
    private void resetIdCardImage() {
        if (TextUtils.isEmpty(cutIdCardPath) || scannedIdCard == null) {
            ivIdCard.setScaleType(ImageView.ScaleType.CENTER);
            ivIdCard.setImageResource(R.drawable.action_camera);
        }
    }

    /**
     * Cancels every pending TAG request, then fetches focus-group options for the resident's uid.
     * On status 0 it opens the Guangdong sign screen for region prefix 44, or the generic one
     * otherwise, with the current and available groups.
     */
    private void openSignContract(CheckPeople.DataBean data, String strName, String idNo, boolean isOldPerson) {
        /// 取消当前签名的网络请求
        CallServer.INSTANCE.cancelBySign(TAG);
        final JsonRequest<FocusGroupBean> request = new JsonRequest<FocusGroupBean>(ApiConfig.FOCUS_GROUP_OPTIONS_URL, FocusGroupBean.class);
        request.setCancelSign(TAG);
        request.add("uid", "" + data.residentUid);
        CallServer.INSTANCE.add(this, "正在加载...", 24, request, new HttpCallback<FocusGroupBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<FocusGroupBean> response) {
                final FocusGroupBean result = response.getResult();
                // A null result is dropped without any message.
                if (result != null) {
                    if (result.status == 0) {
                        resetIdCardImage();
                        final ArrayList<FocusGroupBean.DataBean.SelectedList> userGroups = result.data.selectedList;
                        final ArrayList<FocusGroupBean.DataBean.OptionsListBean> groupConfigList = result.data.optionsList;
                        if (ApiConfig.CODE_PREFIX_44.equals(UserSession.region)) {
                            // A gender of 0 in the check data is passed on as -1; other values go
                            // through unchanged.
                            GuangDongSignTheContractActivity.startWithOptions(AddCheckPeoPleActivity.this, strName, data.gender == 0 ? -1 : data.gender
                                    , idNo, data.idCardCode, data.idCardName, data.residentUid
                                    , data.residentPhone, userGroups, groupConfigList, cutIdCardPath
                                    , isOldPerson, data.showSigningDate);
                        } else {
                        SignTheContractActivity.startWithOptions(AddCheckPeoPleActivity.this, strName, data.gender == 0 ? -1 : data.gender
                                , idNo, data.idCardCode, data.idCardName, data.residentUid
                                , data.residentPhone, userGroups, groupConfigList, cutIdCardPath
                                , isOldPerson, data.showSigningDate);
                        }
                    } else {
                        // The server message, when present, is appended after a colon to the fixed
                        // failure text.
                        String strMessage = "获取重点人群数据失败，请重试";
                        if (!TextUtils.isEmpty(result.message)) {
                            strMessage += "：" + result.message;
                        }
                        showHint(strMessage);
                    }
                }
            }
        });
    }

    /**
     * Fetches disability options for the resident, builds a SignInfoBean.DataBean from the check
     * data, and opens the update screen: the Yunnan variant for region prefix 53, the generic one
     * otherwise.
     */
    private void openPeopleUpdate(CheckPeople.DataBean data, String strName, String idNo) {
        final JsonRequest<DisabillityOptionBean> request = new JsonRequest<DisabillityOptionBean>(ApiConfig.DISABILITY_OPTIONS_URL, DisabillityOptionBean.class);
        request.setCancelSign(TAG);
        request.add("uid", data.residentUid);
        CallServer.INSTANCE.add(this, "正在加载...", 0, request, new HttpCallback<DisabillityOptionBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<DisabillityOptionBean> response) {
                DisabillityOptionBean result = response.getResult();
                if (result != null && result.status == 0) {
                    DisabillityOptionBean.DataBean DataBean = result.data;
                    if (DataBean != null) {
                        final ArrayList<DisabillityOptionBean.DataBean.OptionsListBean> option = DataBean.optionsList;
                        final ArrayList<Integer> selectedList = result.data.selectedList;
                        // The name and number typed on this screen are used instead of any server
                        // values, so the edit screen starts from what the doctor entered.
                        SignInfoBean.DataBean SignInfoDataBean = new SignInfoBean.DataBean(data.residentUid, strName, idNo, data.nowAddress, data.disabilityOther, data.gender, data.residentPhone, data.disabilityOther, data.national, data.certificateType, data.dateOfBirth, data.certPhotoId, data.certPhotoIdUrl, data.isSign, data.healthArchivesNum, data.medicalInsranceType, data.medicalInsranceNum, data.medicalInsranceTypeId, data.presentCode, data.permanentAddress, data.registeredCode);
                        if (ApiConfig.CODE_PREFIX_53.equals(UserSession.region)) {
                            YunNanPeoPleUpdateActivity.Companion.start(AddCheckPeoPleActivity.this, SignInfoDataBean, option, selectedList, DataBean.otherDisability);
                        } else {
                            PeoPleUpdateActivity.launch(AddCheckPeoPleActivity.this, SignInfoDataBean, option, selectedList, DataBean.otherDisability);
                        }
                    } else {
                        showHint("获取用户信息错误，请重试");
                    }
                } else {
                    showHint("获取用户信息错误，请重试");
                }
            }
        });
    }

    /**
     * 请求证件类型
     */
    private void loadCertificateTypes(Context context) {
        // GET request for the type list. On status 0 with a non-empty list it replaces the session
        // cache and picks the ID-card entry as the default; an empty list or failure gives a
        // toast.
        JsonRequest<CertificateTypeBean> request = new JsonRequest<CertificateTypeBean>(ApiConfig.CERTIFICATE_TYPE_URL, RequestMethod.GET, CertificateTypeBean.class);
        request.setCancelSign(TAG);
        CallServer.INSTANCE.add(this, "正在获取证件类型...", 17, request, new HttpCallback<CertificateTypeBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<CertificateTypeBean> response) {
                CertificateTypeBean result = response.getResult();
                if (result != null && result.status == 0) {
                    List<CertificateTypeBean.DataBean> data = result.data;
                    if (data.size() > 0) {
                        // Clearing before addAll keeps the shared list free of duplicates when
                        // types are loaded more than once.
                        UserSession.certificateTypes.clear();
                        UserSession.certificateTypes.addAll(data);
                        // The label lets break leave the loop as soon as the ID-card entry is
                        // found; entries that are null are skipped.
                        OUTER:
                        for (CertificateTypeBean.DataBean bean : UserSession.certificateTypes) {
                            if (bean != null) {
                                if ("Parameter.Certificate.IDCard".equals(bean.code)) {
                                    selectedCertificate = bean;
                                    // The view may be gone if the screen closed before the
                                    // response came back, so the label is updated only when it
                                    // still exists.
                                    if (selectCredentials != null) {
                                        selectCredentials.setText("证件：" + selectedCertificate.name);
                                    }
                                    updateIdCardViews();
                                    break OUTER;
                                }
                            }
                        }
                    } else {
                        ToastUtils.showMessage(AddCheckPeoPleActivity.this, "获取证件类型失败");
                    }
                } else {
                    ToastUtils.showMessage(AddCheckPeoPleActivity.this, "获取证件类型失败");
                }
            }
        });
    }

    /**
     * 显示证件弹框
     */
    public void showCertificateDialog(Context context, List<CertificateTypeBean.DataBean> list, String title) {
        // Builds a list dialog with the given title from the certificate types; touching outside
        // does not close it, so a choice must be made or the dialog closed another way.
        View view = View.inflate(context, R.layout.dialog_select_type, null);
        TextView tv_prompt_title = view.findViewById(R.id.tv_prompt_title);
        ListView lv_suffered_disease = view.findViewById(R.id.lv_select_list);
        CertificateTypeAdapter certificateTypeAdapter = new CertificateTypeAdapter(context, list);
        lv_suffered_disease.setAdapter(certificateTypeAdapter);
        tv_prompt_title.setText(title);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        lv_suffered_disease.setOnItemClickListener((parent, v, position, id) -> onCertificateSelected(list, dialog, parent, v, position, id));
    }

    /**
     * The clicked position indexes the same list given to the adapter. Choosing a type updates the
     * label and the scan section, then closes the dialog.
     */
    private void onCertificateSelected(List list, Dialog dialog, AdapterView parent, View v, int position, long id) {
        selectedCertificate = (CertificateTypeBean.DataBean) list.get(position);
        selectCredentials.setText("证件：" + selectedCertificate.name);
        updateIdCardViews();
        dialog.dismiss();
    }

    /**
     * 根据证件类型是否是身份证来显示隐藏身份证识别模块
     */
    private void updateIdCardViews() {
        // Shows the scan button and image card only for the ID-card type. Missing views, or a
        // failure such as a null selectedCertificate, end in an error toast instead of a crash.
        try {
            if (bt_select_idcard != null && cvIdCard != null) {
                boolean isIdCard = "Parameter.Certificate.IDCard".equals(selectedCertificate.code);
                if (isIdCard) {
                    bt_select_idcard.setVisibility(View.VISIBLE);
                    cvIdCard.setVisibility(View.VISIBLE);
                } else {
                    bt_select_idcard.setVisibility(View.GONE);
                    cvIdCard.setVisibility(View.GONE);
                }
            } else {
                ToastUtils.showMessageRes(APP.context, R.string.data_error_try_again);
            }
        } catch (Exception e) {
            ToastUtils.showMessageRes(APP.context, R.string.data_error_try_again);
        }
    }

    /**
     * 打开相机扫描身份证
     */
    private void startCamera() {
        // On API 23 and above, if any SDK permission is still denied, the SDK's PermissionActivity
        // is opened with the same settings the camera launch uses; otherwise, and on older
        // versions, the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionChecker permissionChecker = new PermissionChecker(this);
            if (permissionChecker.hasDeniedPermission(MainActivity.PERMISSION)) {
                PermissionActivity.start(AddCheckPeoPleActivity.this, null, 0, PreferencesHelper.getInt(getApplicationContext(), "nMainId", 2), DeviceCodeHolder.devcode, 0
                        , 0, FeatureFlags.debugMode ? 1 : 0, MainActivity.PERMISSION);
            } else {
                openCameraActivity();
            }
        } else {
            openCameraActivity();
        }
    }

    private void openCameraActivity() {
        // The extras mirror the PermissionActivity arguments: stored nMainId, device code, flag 0,
        // and a crop type that follows the debug-mode flag.
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("nMainId", PreferencesHelper.getInt(getApplicationContext(), "nMainId", 2));
        intent.putExtra("devcode", DeviceCodeHolder.devcode);
        intent.putExtra("flag", 0);
        intent.putExtra("nCropType", FeatureFlags.debugMode ? 1 : 0);
        startActivityForResult(intent, ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            ToastUtils.debugMessage(APP.context, "用户从设置界面回来");
        } else if (requestCode == ADD_CHECK_PEOPLE_ACTIVITY_RESULT_CODE) {
            if (data != null) {
                String exception = data.getStringExtra("exception");
                // cutIdCardPath is overwritten before the exception check, so a failed scan also
                // replaces any earlier path.
                cutIdCardPath = data.getStringExtra("cutPagePath");// 压缩后的图片
                String fullPagePath = data.getStringExtra("fullPagePath");
                if (!TextUtils.isEmpty(exception)) {
                    AppLog.error(exception);
                    showHint(exception);
                    return;
                }
                // The cropped image is preferred; when there is none the full page is used
                // instead, and when both exist the full page file is deleted.
                if (TextUtils.isEmpty(cutIdCardPath)) {
                    cutIdCardPath = fullPagePath;
                } else {
                    if (!TextUtils.isEmpty(fullPagePath)) {
                        // 已有压缩图时删除原图
                        File fullFile = new File(fullPagePath);
                        if (fullFile.exists() && fullFile.isFile()) {
                            FileUtils.deleteFile(fullFile);
                        }
                    } else {
                        AppLog.verbose("TextUtils.isEmpty(fullPagePath) true");
                    }
                }
                // Both paths empty, or a path to a missing file, end the result with a retry hint
                // and leave scannedIdCard unchanged.
                if (TextUtils.isEmpty(cutIdCardPath)) {
                    AppLog.verbose("TextUtils.isEmpty(compressIdCardPath) true");
                    showHint("识别异常，请重试");
                    return;
                }
                File compressFile = new File(cutIdCardPath);
                if (!compressFile.exists() || !compressFile.isFile()) {
                    AppLog.verbose("TextUtils.isEmpty(compressIdCardPath) false");
                    showHint("识别异常，请重试");
                    return;
                }
                // The signature uses the current time, so Glide does not reuse a cached image for
                // this file and always loads it fresh.
                Glide.with(this).load(compressFile).apply(new RequestOptions().signature(new ObjectKey(Long.valueOf(System.currentTimeMillis()))).error(R.mipmap.ic_pic_failed))
                        .into(ivIdCard);
                try {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> resultHashMap = (HashMap<String, String>) data.getSerializableExtra("resultHashMap");
                    if (resultHashMap != null) {
                        String address = resultHashMap.get("address");
                        String idCardNumber = resultHashMap.get("idCard");
                        String nation = resultHashMap.get("nation");
                        String chineseName = resultHashMap.get("name");
                        String strGender = resultHashMap.get("gender");
                        String dateOfBirth = resultHashMap.get("dateOfBirth");
                        // Name, number and birth date are required; address, nation and gender may
                        // be empty and print as null in the hint.
                        if (TextUtils.isEmpty(chineseName) || TextUtils.isEmpty(idCardNumber) || TextUtils.isEmpty(dateOfBirth)) {
                            showHint("识别失败，请重试");
                        } else {
                            // The preference is read again only while the flag is still true; once
                            // false, it stays false for the life of this screen.
                            if (showAddHintDialog) {
                                showAddHintDialog = (boolean) SpUtils.get("DIALOG_ADD_CHECK_PEOPLE_HINT", true);
                            }
                            if (showAddHintDialog) {
                                View subView = LayoutInflater.from(AddCheckPeoPleActivity.this).inflate(R.layout.dialog_add_check_people_hint, null);
                                CheckBox cb = subView.findViewById(R.id.cb_no_longer_remind);
                                // The hint dialog is only built while this window has focus;
                                // otherwise a toast reports the result.
                                if (hasWindowFocus()) {
                                    new AlertDialog.Builder(AddCheckPeoPleActivity.this)
                                            .setView(subView)
                                            .setPositiveButton(R.string.button_positive, (dialog, which) -> {
                                                // Ticking the checkbox stores false, so later scans
                                                // show the snackbar instead of this dialog.
                                                boolean isChecked = cb.isChecked();
                                                if (isChecked) {
                                                    SpUtils.putDefaultConfig("DIALOG_ADD_CHECK_PEOPLE_HINT", false);
                                                }
                                            })
                                            .show();
                                } else {
                                    ToastUtils.showMessageRes(APP.context, R.string.idcard_check_success_2);
                                }
                            } else {
                                if (idNumber != null) {
                                    idCardSnackbar = Snackbar.make(idNumber, R.string.idcard_check_success_2, Snackbar.LENGTH_LONG)
                                            .setAction(R.string.button_positive, v -> ignoreSnackbarAction(v));
                                    idCardSnackbar.show();
                                } else {
                                    ToastUtils.showMessageRes(APP.context, R.string.idcard_check_success_2);
                                }
                            }
                            // Summary of the scan, shown on screen only when
                            // AppBuildFlags.showIdCardInfo is set, and always written to the
                            // verbose log.
                            String hint = "识别结果：\n姓名：" + chineseName
                                    + "\n性别：" + strGender
                                    + "\n民族：" + nation
                                    + "\n出生日期：" + dateOfBirth
                                    + "\n住址：" + address
                                    + "\n证件号：" + idCardNumber;
                            if (AppBuildFlags.showIdCardInfo) {
                                tvIdCardInfo.setText(hint);
                            }
                            AppLog.verbose(hint);
                            // Storing the scan before filling the fields lets submitCheckPeople
                            // compare the submitted number with this one.
                            scannedIdCard = new IDCardBean.CardsBean(address, idCardNumber, nation, chineseName, strGender, dateOfBirth);
                            name.setText(scannedIdCard.name);
                            idNumber.setText(scannedIdCard.id_card_number);
                        }
                    } else {
                        showHint("识别失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showHint("识别失败，请重试");
                }
            } else {
                showHint("识别失败，请重试");
            }
        }
        // Reached for every request code except where the early returns above end the method.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty action; it gives the snackbar a confirm button that only dismisses it.
     */
    private static void ignoreSnackbarAction(View v) {

    }

    /**
     * Asks for camera and storage permissions, with no handler for refusal; when they are granted,
     * startCamera runs the SDK permission check and opens the camera.
     */
    private void requestCameraPermissions() {
        PermissionManage.instance.requestForContext(this, new PermissionCallback() {
            @Override
            public void onGranted(@NotNull List<String> grantedPermissions) {
                ToastUtils.debugMessage(APP.context, "获取权限成功");
                startCamera();
            }
        }, null, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    @Override
    public void onDestroy() {
        // Cancels pending TAG requests so no callback acts on a destroyed screen, and dismisses
        // any snackbar still showing.
        super.onDestroy();
        CallServer.INSTANCE.cancelBySign(TAG);
        if (idCardSnackbar != null) {
            idCardSnackbar.dismiss();
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_add_check_id_card;
    }

}
