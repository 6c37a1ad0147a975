/*
 * Collects a service record for one resident (service date, service address and up to two photos)
 * and submits it to the server. The static starters pack the resident and sign data into intent
 * extras, which getLayoutResID and initView read back into fields. The commit button checks the
 * inputs and asks for confirmation. The chosen photos are then compressed on a worker thread and
 * uploaded through one of two paths. With isPhl set, photos go to the visit endpoint and then
 * usually to submitService. Otherwise they go to the image endpoint and then to submitExecution.
 * Every request is tagged with TAG, and onDestroy cancels them all and tears down the one-shot
 * AMap location lookup that fills the address.
 */
package com.ixrerix.familydoctor.doc.module.execution.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.AddResidentBean;
import com.ixrerix.familydoctor.doc.bean.PhlUploadDataBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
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
import unnamed.DensityUtils;
import unnamed.FileUtils;
import unnamed.GroupTypes;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.LocationUtils;
import unnamed.OnSelectListener;
import unnamed.PermissionCallback;
import unnamed.AlwaysDeniedPermissionListener;
import unnamed.PermissionManage;
import unnamed.SnackbarUtils;
import unnamed.StringRequest;
import unnamed.ToastUtils;
import unnamed.UserSession;
import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.DatePickDialog;
import unnamed.DatePickType;

public class ExeSerCommitActivity extends BaseActivity {
    /**
     * Doubles as the cancel sign for every request sent from this screen, so onDestroy can cancel
     * them all at once.
     */
    private static final String TAG = "ExeSerCommitActivity";

    /**
     * Intent extra keys shared by the starters and initView. IS_UPDATE is put only by
     * startWithPlan. IS_PHL, service execution ID, service time and target are put only by
     * startWithServiceAndPlan, so the other launch paths read defaults for them.
     */
    private static final String EXTRA_SIGN_ID = "EXTRA_SIGN_ID";
    private static final String EXTRA_CONTAINS_ID = "EXTRA_CONTAINS_ID";
    private static final String EXTRA_ITEM_ITEM_CONTAINS_ID = "EXTRA_ITEM_ITEM_CONTAINS_ID";
    private static final String EXTRA_NAME = "EXTRA_NAME";
    private static final String EXTRA_SEX = "EXTRA_SEX";
    private static final String EXTRA_AGE = "EXTRA_AGE";
    private static final String EXTRA_ID_CARD = "EXTRA_ID_CARD";
    private static final String EXTRA_TELEPHONE = "EXTRA_TELEPHONE";
    private static final String EXTRA_IS_UPDATE = "EXTRA_IS_UPDATE";
    private static final String EXTRA_IS_PHL = "EXTRA_IS_PHL";
    private static final String EXTRA_SIGN_TIME = "EXTRA_SIGN_TIME";
    private static final String EXTRA_SERVICE_EXECUTION_ID = "serviceExecutionId";
    private static final String EXTRA_SERVICE_TIME = "serviceTime";
    private static final String EXTRA_TARGET = "target";
    private static final String EXTRA_PLAN_ID = "planId";

    /**
     * Each photo slot has a request code and a fragment tag. showPhotoPicker maps code to tag when
     * opening the picker, the picker's click callbacks report the tag, and its result callback
     * reports the code.
     */
    private static final int residentPhotoRequestCode = 100;
    private static final int contentPhotoRequestCode = 101;
    private static final String residentPhotoTag = "IV_RESIDNET";
    private static final String contentPhotoTag = "IV_CONTENT";
    @BindView(R.id.bt_commit)
    Button btCommit;
    @BindView(R.id.et_sevice_address)
    EditText etSeviceAddress;
    @BindView(R.id.iv_content)
    ImageView ivContent;
    @BindView(R.id.iv_residnet)
    ImageView ivResidnet;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.tv_certificate_number)
    TextView tvCertificateNumber;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_id_card_demo)
    TextView tvIdCardDemo;
    @BindView(R.id.tv_id_person_demo)
    TextView tvIdPersonDemo;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_sevice_time)
    TextView tvSeviceTime;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_telephone)
    TextView tvTelephone;
    @BindView(R.id.ll_sevice_address)
    LinearLayout llServiceLocation;
    @BindView(R.id.ll_service_time)
    LinearLayout llServiceTime;
    /**
     * Both contains IDs fall back to -1 when the launching intent did not carry them, and are sent
     * to the server unchanged.
     */
    private long itemItemContainsId;
    private long containsId;
    private String signId;
    private boolean isUpdate;
    private String signTime;
    private ProgressDialog locationDialog;
    private String serviceExecutionId;
    private String serviceTime;
    private boolean isPhl;
    private String target;
    private String planId;
    /**
     * 回传url地址是否表示已上传图片
     */
    private boolean photoUploaded = false;
    /**
     * 现场照片
     */
    private String residentPhotoPath;
    /**
     * 整体内容照片
     */
    private String contentPhotoPath;
    /**
     * Computed from the files on disk when the user confirms the commit. hasContentPhoto is read
     * again in submitExecution to decide whether a placeholder is needed for the missing content
     * photo.
     */
    private boolean hasResidentPhoto;
    private boolean hasContentPhoto;
    /**
     * One picker fragment instance serves both photo slots; the tag passed to show() tells the
     * callbacks which slot is being edited.
     */
    private SelectPictureFragment photoPicker;
    private String uploadedPhotoUrl;

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient;
    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {//定位成功回调信息，设置相关消息
                    SnackbarUtils.showLongSnackbar(etSeviceAddress, "定位成功");
                    etSeviceAddress.setText(location.getAddress());
                    AppLog.info(LocationUtils.formatLocation(location));
                    stopLocation();
                } else {
                    stopLocation();
                    showHint("定位错误：" + location.getErrorCode());
                    AppLog.info(LocationUtils.formatLocation(location));
                }
            } else {
                stopLocation();
                showHint("定位失败");
            }
        }
    };
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption;
    /**
     * Read from the address field, trimmed, when the commit button passes validation; both upload
     * paths send this value.
     */
    private String serviceAddress;
    /**
     * Set only when initView had to default the service time; showTimePicker uses it as the
     * picker's start date.
     */
    private Date serviceDate;

    /**
     * 启动服务执行提交页面，并传入计划ID
     */
    public static void startWithPlan(Context context, String signId, long itemItemContainsId, long containsId,
                                     String name, int sex, String age, String idCard, String telephone,
                                     String signTime, boolean isUpdate, String planId) {
        // With CLEAR_TOP plus SINGLE_TOP, an instance of this screen already in the task has the
        // activities above it cleared and is reused instead of being recreated.
        Intent intent = new Intent();
        intent.setClass(context, ExeSerCommitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SIGN_ID, signId);
        intent.putExtra(EXTRA_ITEM_ITEM_CONTAINS_ID, itemItemContainsId);
        intent.putExtra(EXTRA_CONTAINS_ID, containsId);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_SEX, sex);
        intent.putExtra(EXTRA_AGE, age);
        intent.putExtra(EXTRA_ID_CARD, idCard);
        intent.putExtra(EXTRA_TELEPHONE, telephone);
        intent.putExtra(EXTRA_IS_UPDATE, isUpdate);
        intent.putExtra(EXTRA_SIGN_TIME, signTime);
        intent.putExtra(EXTRA_PLAN_ID, planId);
        context.startActivity(intent);
    }

    /**
     * 启动服务执行提交页面，不带计划ID
     */
    public static void start(Context context, String signId, long itemItemContainsId, long containsId,
                             String name, int sex, String age, String idCard, String telephone,
                             String signTime, boolean isUpdate) {
        // Passes an empty plan ID, so submitService sends act 1 and neither submit request
        // includes planId.
        startWithPlan(context, signId, itemItemContainsId, containsId, name, sex, age, idCard, telephone,
                signTime, isUpdate, "");
    }

    /**
     * 启动带服务执行ID和随访对象的提交页面，不带计划ID
     */
    public static void startWithService(Context context, String serviceExecutionId, String serviceTime,
                                        String signId, long itemItemContainsId, long containsId,
                                        String name, int sex, String age, String idCard, String telephone,
                                        String signTime, String target, boolean isPhl) {
        // Same as startWithServiceAndPlan with an empty plan ID.
        startWithServiceAndPlan(context, serviceExecutionId, serviceTime, signId, itemItemContainsId,
                containsId, name, sex, age, idCard, telephone, signTime, target, isPhl, "");
    }

    /**
     * 启动带服务执行ID和随访对象的提交页面，并传入计划ID
     */
    public static void startWithServiceAndPlan(Context context, String serviceExecutionId, String serviceTime,
                                               String signId, long itemItemContainsId, long containsId,
                                               String name, int sex, String age, String idCard, String telephone,
                                               String signTime, String target, boolean isPhl, String planId) {
        Intent intent = new Intent();
        intent.setClass(context, ExeSerCommitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SIGN_ID, signId);
        intent.putExtra(EXTRA_ITEM_ITEM_CONTAINS_ID, itemItemContainsId);
        intent.putExtra(EXTRA_CONTAINS_ID, containsId);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_SEX, sex);
        intent.putExtra(EXTRA_AGE, age);
        intent.putExtra(EXTRA_ID_CARD, idCard);
        intent.putExtra(EXTRA_TELEPHONE, telephone);
        // Only this launch path sets isPhl, target, the service execution ID and the service time,
        // which select the visit-upload flow.
        intent.putExtra(EXTRA_IS_PHL, isPhl);
        intent.putExtra(EXTRA_SIGN_TIME, signTime);
        intent.putExtra(EXTRA_SERVICE_EXECUTION_ID, serviceExecutionId);
        intent.putExtra(EXTRA_SERVICE_TIME, serviceTime);
        intent.putExtra(EXTRA_TARGET, target);
        intent.putExtra(EXTRA_PLAN_ID, planId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        // isPhl is stored here, not in initView, because initView and the click handlers read it;
        // the layout choice itself depends on it too.
        isPhl = getIntent().getBooleanExtra(EXTRA_IS_PHL, false);
        if (isPhl) {
            return R.layout.activity_phl_exe_ser_commit;
        } else {
            return R.layout.activity_exe_ser_commit;
        }
    }

    @Override
    public void initView() {
        // Only the general layout gets sized photo views. Example: a 1080 px wide screen at
        // density 3 gives 21 dp = 63 px, so width = (1080 - 63) / 2 = 508 and height = 508 / 18 *
        // 10 = 282, an 18:10 ratio.
        if (!isPhl) {
            //计算图片的长宽
            WindowManager wm = this.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            //从默认显示器中获取显示参数保存到dm对象中
            wm.getDefaultDisplay().getMetrics(dm);
            int px24 = DensityUtils.dip2px(this, 21);
            int width = (dm.widthPixels - px24) / 2;
            int height = (int) (width / 18.0F * 10.0F);
            setViewSize(ivContent, width, height);
            setViewSize(ivResidnet, width, height);

        }
        photoPicker = SelectPictureFragment.Companion.newInstance(true);
        signId = getIntent().getStringExtra(EXTRA_SIGN_ID);
        itemItemContainsId = getIntent().getLongExtra(EXTRA_ITEM_ITEM_CONTAINS_ID, -1);
        containsId = getIntent().getLongExtra(EXTRA_CONTAINS_ID, -1);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        int sex = getIntent().getIntExtra(EXTRA_SEX, -1);
        String age = getIntent().getStringExtra(EXTRA_AGE);
        String idCard = getIntent().getStringExtra(EXTRA_ID_CARD);
        String telephone = getIntent().getStringExtra(EXTRA_TELEPHONE);
        isUpdate = getIntent().getBooleanExtra(EXTRA_IS_UPDATE, false);
        signTime = getIntent().getStringExtra(EXTRA_SIGN_TIME);
        serviceExecutionId = getIntent().getStringExtra(EXTRA_SERVICE_EXECUTION_ID);
        serviceTime = getIntent().getStringExtra(EXTRA_SERVICE_TIME);
        target = getIntent().getStringExtra(EXTRA_TARGET);
        planId = getIntent().getStringExtra(EXTRA_PLAN_ID);
        tvName.setText(TextUtils.isEmpty(name) ? getString(R.string.tv_data_error) : name);
        // A sex of -1 means the extra was missing; 1 shows 男 and any other value shows 女.
        tvSex.setText(sex == -1 ? getString(R.string.tv_data_error) : (sex == 1 ? "男" : "女"));
        tvAge.setText(TextUtils.isEmpty(age) ? getString(R.string.tv_data_error) : age);
        // Only an 18-character ID number is masked, using the pattern from a string resource and
        // keeping its two captured groups around "****"; numbers of any other length are shown
        // unmasked.
        tvCertificateNumber.setText(TextUtils.isEmpty(idCard) ? getString(R.string.tv_data_error) : (idCard.length() == 18 ? idCard.replaceAll(getString(R.string.replaceIDCardNum), "$1****$2") : idCard));
        tvTelephone.setText(TextUtils.isEmpty(telephone) ? "无" : telephone);
        // For the death target, the photo label and the hint text change and the address and time
        // rows are hidden; the commit check later skips those two fields for this target.
        if (GroupTypes.INSTANCE.getDeathTarget().equals(target)) {
            tvIdCardDemo.setText("死亡证明照片");
            tvHint.setText("本次随访结果提交后将无法修改或删除，请您确认所填信息是否无误。");
            llServiceLocation.setVisibility(View.GONE);
            llServiceTime.setVisibility(View.GONE);
        }

        // When no service time was passed in, today's date is used as yyyy-MM-dd. The date comes
        // from the server clock, or from the device clock when UserSession.serverTime is -1.
        if (TextUtils.isEmpty(serviceTime)) {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            serviceDate = new Date(UserSession.serverTime == -1 ? System.currentTimeMillis() : UserSession.serverTime);
            serviceTime = sf.format(serviceDate);
        }
        tvSeviceTime.setText(serviceTime);
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        initToolbar();
    }

    @Override
    public void setListener() {
        // Click callbacks identify the slot by fragment tag, while dataListener identifies it by
        // request code; an unknown tag or code closes the picker and shows a retry hint.
        photoPicker.setOnSelcectClickListener(new OnSelectListener() {
            @Override
            public void onCameraClick(@Nullable String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    switch (tag) {
                        case residentPhotoTag:
                            photoPicker.showCamera(residentPhotoRequestCode);
                            break;
                        case contentPhotoTag:
                            photoPicker.showCamera(contentPhotoRequestCode);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                    }
                } else {
                    dismiss(R.string.data_error_try_again);
                }
            }

            @Override
            public void onSelectClick(String tag) {
                // Unlike onCameraClick, an empty tag here does nothing: the picker stays open and
                // no hint is shown.
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onSelectClick回调：" + tag);
                    switch (tag) {
                        case residentPhotoTag:
                            photoPicker.fromAlbum(residentPhotoRequestCode, null, 1, 3);
                            break;
                        case contentPhotoTag:
                            photoPicker.fromAlbum(contentPhotoRequestCode, null, 1, 3);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                    }
                }
            }

            @Override
            public void onCheckClick(String tag) {
                // Previews the slot's current photo. If the stored path no longer points to a
                // file, the slot is reset to the camera icon and its path is cleared before the
                // hint is shown.
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onCheckClick回调：" + tag);
                    File file;
                    ArrayList<String> imageList = new ArrayList<>();
                    switch (tag) {
                        case residentPhotoTag: {
                            if (!TextUtils.isEmpty(residentPhotoPath)) {
                                file = new File(residentPhotoPath);
                                if (file.exists() && file.isFile()) {
                                    imageList.add(residentPhotoPath);
                                    photoPicker.previewImage(residentPhotoRequestCode, imageList, 0, true);
                                } else {
                                    ivResidnet.setImageResource(R.drawable.action_camera);
                                    residentPhotoPath = null;
                                    dismiss(R.string.please_select_photo);
                                }
                            } else {
                                dismiss(R.string.please_select_photo);
                            }
                        }
                        break;
                        case contentPhotoTag: {
                            if (!TextUtils.isEmpty(contentPhotoPath)) {
                                file = new File(contentPhotoPath);
                                if (file.exists() && file.isFile()) {
                                    imageList.add(contentPhotoPath);
                                    photoPicker.previewImage(contentPhotoRequestCode, imageList, 0, true);
                                } else {
                                    ivContent.setImageResource(R.drawable.action_camera);
                                    contentPhotoPath = null;
                                    dismiss(R.string.please_select_photo);
                                }
                            } else {
                                dismiss(R.string.please_select_photo);
                            }
                        }
                        break;
                        default:
                            dismiss(R.string.data_error_try_again);
                    }
                }
            }

            @Override
            public void delectClick(String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    // The picker is dismissed first, and the slot is cleared in the dismiss
                    // callback.
                    photoPicker.dismiss(() -> deletePhoto(tag));
                }
            }

            private void deletePhoto(String tag) {
                AppLog.verbose("delectClick回调：" + tag);

                switch (tag) {
                    case residentPhotoTag:
                        clearPhoto(residentPhotoPath, residentPhotoRequestCode, ivResidnet);
                        break;
                    case contentPhotoTag:
                        clearPhoto(contentPhotoPath, contentPhotoRequestCode, ivContent);
                        break;
                    default:
                        showHint(R.string.data_error_try_again);

                }
            }

            @Override
            public void dataListener(int requestCode, @NotNull ArrayList<String> imageList) {
                AppLog.verbose("dataListener回调：" + requestCode);

                // An empty result clears the slot; otherwise only the first returned path is kept
                // for that slot.
                if (imageList.isEmpty()) {
                    //清空路径
                    switch (requestCode) {
                        case residentPhotoRequestCode:
                            ivResidnet.setImageResource(R.drawable.action_camera);
                            residentPhotoPath = null;
                            break;
                        case contentPhotoRequestCode:
                            ivContent.setImageResource(R.drawable.action_camera);
                            contentPhotoPath = null;
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                    }
                } else {
                    //设置图片
                    AppLog.verbose(imageList.toString());
                    switch (requestCode) {
                        case residentPhotoRequestCode:
                            residentPhotoPath = imageList.get(0);
                            loadImage(ivResidnet, residentPhotoPath);
                            break;
                        case contentPhotoRequestCode:
                            contentPhotoPath = imageList.get(0);
                            loadImage(ivContent, contentPhotoPath);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                    }
                }
            }

            // Closes the picker and then shows the message, so the hint is not hidden behind the
            // picker.
            private void dismiss(@StringRes int messageRes) {
                photoPicker.dismiss(() -> showMessage(messageRes));
            }

            private void showMessage(@StringRes int messageRes) {
                showHint(messageRes);
            }
        });
    }

    @Override
    public void initData() {
        // Automatic location runs only for a new record whose address field is still empty.
        // Location starts only after the permission request grants access.
        if (!isUpdate && TextUtils.isEmpty(etSeviceAddress.getText().toString().trim())) {
            //初始化定位参数
            locationOption = buildLocationOption();
            //初始化定位
            locationClient = new AMapLocationClient(getApplicationContext());
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(buildLocationOption());
            //设置定位回调监听
            locationClient.setLocationListener(locationListener);
            //权限申请
            requestLocationPermission();
        }
    }

    @OnClick({R.id.tv_sevice_time, R.id.iv_content, R.id.iv_residnet, R.id.bt_commit, R.id.tv_id_card_demo, R.id.tv_id_person_demo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_residnet:
                showPhotoPicker(residentPhotoRequestCode);
                break;
            case R.id.bt_commit:
                ToastUtils.debugMessage(APP.context, "bt_commit");
                // Checks run in order: service time, then address, then the resident photo. The
                // death target skips the first two, but every target needs a resident photo; the
                // content photo is optional.
                if (!TextUtils.isEmpty(serviceTime) || GroupTypes.INSTANCE.getDeathTarget().equals(target)) {
                    serviceAddress = etSeviceAddress.getText().toString().trim();
                    if (!TextUtils.isEmpty(serviceAddress) || GroupTypes.INSTANCE.getDeathTarget().equals(target)) {
                        if (!TextUtils.isEmpty(residentPhotoPath)) {
                            String msg = GroupTypes.INSTANCE.getDeathTarget().equals(target) ? "本次随访结果提交后将无法修改或删除，请您确认所填信息是否无误。" : "请确认信息正确！";
                            new AlertDialog.Builder(this).setCancelable(false).setTitle("重要提醒：").
                                    setMessage(msg).setPositiveButton("我已确认", (dialog, which) -> onCommitConfirmed(dialog, which)).
                                    setNegativeButton("取消", null).show();
                        } else {
                            showHint("请选择现场照片");
                        }
                    } else {
                        showHint("请填写地址");
                    }
                } else {
                    showHint("请选择时间");
                }
                break;
            case R.id.iv_content:
                showPhotoPicker(contentPhotoRequestCode);
                break;
            case R.id.tv_id_card_demo:
                // In the visit layout this label shows the scene-photo sample unless the target is
                // the death target, in which case nothing opens; the general layout shows the
                // record-sheet sample.
                if (isPhl) {
                    if (!GroupTypes.INSTANCE.getDeathTarget().equals(target)) {
                        showInfoDialog(getString(R.string.hint_title), "建议拍摄随访服务现场照片", R.mipmap.hand_contains);
                    }
                } else {
                    showInfoDialog(getString(R.string.hint_title), "随访服务记录表照片", R.mipmap.service_contains);
                }
                break;
            case R.id.tv_id_person_demo:
                showInfoDialog(getString(R.string.hint_title), "随访服务现场或手持随访服务记录表的照片", R.mipmap.hand_contains);
                break;
            case R.id.tv_sevice_time:
                // The date can be changed only for a new record in the general flow.
                if (isUpdate || isPhl) {
                    showHint("公卫表单随访时间不可修改");
                } else {
                    showTimePicker();
                }
                break;
        }
    }

    /**
     * The paths are checked again against the disk at confirm time, and the content photo is
     * always placed first. If neither file exists, nothing is uploaded and no message appears.
     */
    private void onCommitConfirmed(DialogInterface dialog, int which) {
        hasContentPhoto = isExistingFile(contentPhotoPath);
        hasResidentPhoto = isExistingFile(residentPhotoPath);
        if (hasContentPhoto && hasResidentPhoto) {
            uploadPhotos(contentPhotoPath, residentPhotoPath);
        } else if (hasContentPhoto) {
            uploadPhotos(contentPhotoPath);
        } else if (hasResidentPhoto) {
            uploadPhotos(residentPhotoPath);
        }
    }

    /**
     * The progress dialog blocks interaction while Luban compresses the photos on a separate
     * thread, because its get() call runs synchronously.
     */
    private void uploadPhotos(String... pathArray) {
        List<String> photoList = Arrays.asList(pathArray);
        ProgressDialog progress = ProgressDialog.show(this, null, "正在压缩照片...");
        progress.setCancelable(false);
        progress.show();
        new Thread(() -> compressPhotos(photoList, progress)).start();
    }

    private void compressPhotos(List<String> photoList, ProgressDialog progress) {
        List<File> imagePathList;
        try {
            // ignoreBy(100) leaves files under 100 KB uncompressed. Because a returned file can
            // therefore be a selected original, both cleanup routines skip paths equal to the
            // current photo paths.
            imagePathList = Luban.with(ExeSerCommitActivity.this).load(photoList).ignoreBy(100).get();
            // The upload must start on the UI thread, so the result is posted back before
            // branching on isPhl.
            runOnUiThread(() -> onPhotosCompressed(progress, imagePathList));
        } catch (IOException e) {
            e.printStackTrace();
            if (progress.isShowing()) {
                progress.dismiss();
            }
            runOnUiThread(() -> showHint("压缩照片时出错"));
        }
    }

    private void onPhotosCompressed(ProgressDialog progress, List<File> imagePathList) {
        if (progress.isShowing()) {
            progress.dismiss();
        }
        if (isPhl) {
            uploadPhlPhotos(imagePathList);
        } else {
            uploadGeneralPhotos(imagePathList);
        }
    }

    /**
     * 上传随访照片，成功后按地区和随访对象决定是否继续提交服务执行
     */
    private void uploadPhlPhotos(List<File> imagePathList) {
        // The visit upload uses a 30 s connect timeout and a 30 s read timeout. Photos are named
        // visitPhoto plus their list index, and a missing file is skipped with a toast, so the
        // indices can have gaps. Example: if file 0 is gone, only visitPhoto1 is sent.
        JsonRequest<PhlUploadDataBean> request = new JsonRequest<>(ApiConfig.VISIT_URL, RequestMethod.POST, PhlUploadDataBean.class);
        request.setCancelSign(TAG);
        request.setReadTimeout(30 * 1000);
        request.setConnectTimeout(30 * 1000);
        for (int i = 0; i < imagePathList.size(); i++) {
            File file = imagePathList.get(i);
            if (file.isFile() && file.exists()) {
                FileBinary fileBinary = new FileBinary(file);
                request.add("visitPhoto" + i, fileBinary);
            } else {
                ToastUtils.showToastNoContext("该图片已丢失：" + file.getName());
            }
        }

        request.add("visitPlace", serviceAddress);//serviceAddress
        request.add("targetId", serviceExecutionId);//targetId
        request.add("target", target);

        CallServer.INSTANCE.add(ExeSerCommitActivity.this, "正在上传照片...",
                false, 4097, request, new HttpCallback<PhlUploadDataBean>() {

                    @Override
                    public void onSucceed(int what, @NonNull HttpResponse<PhlUploadDataBean> response) {
                        // A null body gets a generic retry hint. A body without data shows the
                        // server's error code and message in a dialog. In both cases the
                        // compressed files are kept and the screen stays open.
                        final PhlUploadDataBean result = response.getResult();
                        if (result == null) {
                            showHint("提交失败，请重试");
                            return;
                        }
                        final PhlUploadDataBean.DataBean data = result.data;
                        if (data == null) {
                            new AlertDialog.Builder(ExeSerCommitActivity.this).setTitle(getString(R.string.file_select_hint)).
                                    setMessage("提交失败，错误码：" + result.errorcode + "错误信息：" + result.message).setNegativeButton("确定", null).show();
                            return;
                        }

                        // The compressed copies are deleted off the UI thread only after the
                        // server has accepted them.
                        new Thread(() -> deleteCompressedFiles(imagePathList)).start();

                        // 该地区下这两类随访对象上传后即完成，不再提交服务执行
                        if (ApiConfig.CODE_PREFIX_53.equals(UserSession.region)) {
                            if (GroupTypes.INSTANCE.getDeathTarget().equals(target) || GroupTypes.INSTANCE.getDirectCommitTarget().equals(target)) {
                                new AlertDialog.Builder(ExeSerCommitActivity.this).setCancelable(false).setTitle(R.string.hint_title).
                                        setMessage(R.string.commit_success).setPositiveButton(R.string.confirm, (dialog, which) -> onConfirmFinish(dialog, which)).show();
                                return;
                            }
                        }
                        submitService(data.id, data.visitPlace, data.visitScenePhoto);
                    }

                    private void deleteCompressedFiles(List<File> imagePathList) {
                        for (File file : imagePathList) {
                            // Skips any file that is also one of the current photo paths, so
                            // photos the user selected are not deleted.
                            if (file.getPath().equals(contentPhotoPath) || file.getPath().equals(residentPhotoPath)) {
                                continue;
                            }
                            try {
                                FileUtils.deleteFile(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Posted as a sticky event so a subscriber that registers after this screen
                    // closes still receives the success notice; then the screen finishes.
                    private void onConfirmFinish(DialogInterface dialog, int which) {
                        EventBus.getDefault().postSticky(getString(R.string.commit_success));
                        finish();
                    }

                });
    }

    /**
     * 服务执行提交（使用已上传的随访照片）
     */
    private void submitService(long id, String serviceAddress, String serviceImg) {
        // act is 1 without a plan and 4 with one; planId itself is added only when non-empty. The
        // address and image sent here come from the visit-upload response, not from the form.
        JsonRequest<AddResidentBean> request = new JsonRequest<>(ApiConfig.PH_COMMIT_URL, RequestMethod.POST, AddResidentBean.class);
        request.setCancelSign(TAG);
        request.add("act", TextUtils.isEmpty(planId) ? 1 : 4);
        request.add("userId", UserSession.uid);//userId
        request.add("signId", signId);//signId
        request.add("itemItemContainsId", itemItemContainsId);
        request.add("containsId", containsId);//containsId
        request.add("serviceExecutionId", serviceExecutionId);
        request.add("serviceAddress", serviceAddress);
        request.add("serviceTime", serviceTime);
        request.add("serviceImg", serviceImg);
        if (!TextUtils.isEmpty(planId)) request.add("planId", planId);

        CallServer.INSTANCE.add(ExeSerCommitActivity.this, "正在提交...",
                false, 53, request, new HttpCallback<AddResidentBean>() {

                    @Override
                    public void onSucceed(int what, @NonNull HttpResponse<AddResidentBean> response) {
                        final AddResidentBean result = response.getResult();
                        if (result == null) {
                            showHint("提交失败，请重试");
                            return;
                        }
                        // Only status 0 counts as success; any other status shows the server
                        // message and leaves the screen open so the user can retry.
                        if (result.status == 0) {
                            new AlertDialog.Builder(ExeSerCommitActivity.this).setCancelable(false).setTitle(R.string.hint_title).
                                    setMessage(R.string.commit_success).setPositiveButton(R.string.confirm, (dialog, which) -> onConfirmFinish(dialog, which)).create().show();
                        } else {
                            showHint("提交失败：" + result.message);
                        }
                    }

                    private void onConfirmFinish(DialogInterface dialog, int which) {
                        EventBus.getDefault().postSticky(getString(R.string.commit_success));
                        finish();
                    }
                });
    }

    /**
     * Created on first use and then reused. The maximum date and the sure listener are set again
     * on every call, so the cap follows the latest server time.
     */
    DatePickDialog pickTimeDialog;

    private void showTimePicker() {
        if (pickTimeDialog == null) {
            pickTimeDialog = new DatePickDialog(ExeSerCommitActivity.this);
            // serviceDate is non-null only when initView defaulted the date, so a date passed in
            // through the intent falls back to a plain 10-year limit.
            if (serviceDate != null && serviceTime != null) {
                pickTimeDialog.setStartDate(serviceDate);
                pickTimeDialog.setYearRange(10, 0, false);
            } else {
                pickTimeDialog.setYearLimit(10);
            }
            pickTimeDialog.setTitle("选择服务时间");
            pickTimeDialog.setType(DatePickType.TYPE_YMD);
            pickTimeDialog.setCancelable(false);
        }
        pickTimeDialog.setMaxDate(UserSession.serverTime);
        pickTimeDialog.setOnSureListener(date -> onServiceDateSelected(date));
        if (!pickTimeDialog.isShowing()) pickTimeDialog.show();

    }

    private void onServiceDateSelected(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String selectedDate = sf.format(date);
        // A negative day difference means the chosen date falls before the sign date. Example: one
        // day before signTime is rejected, while the sign date itself gives 0 and is accepted.
        long diffDate = DateUtils.diffMillisByDay(selectedDate, signTime);
        if (diffDate < 0) {
            showHint("服务执行时间不能选择在签约之前");
        } else {
            serviceTime = selectedDate;
            tvSeviceTime.setText(serviceTime);
        }
    }

    //构建定位参数
    private AMapLocationClientOption buildLocationOption() {
        // Configures a single, high-accuracy fix that prefers GPS, includes a street address
        // (needed by getAddress in the listener), skips the location cache and rejects mock
        // locations. The 10 s interval has no effect once setOnceLocation is true.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        /**
         * 设置定位模式为Hight_Accuracy高精度模式
         */
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        /**
         * 设置是否优先返回GPS定位结果
         */
        mOption.setGpsFirst(true);
        /**
         * 设置定位请求超时时间，单位是毫秒
         */
        mOption.setHttpTimeOut(30000);
        /**
         * 设置定位间隔，单位是毫秒
         */
        mOption.setInterval(10000);

        mOption.setNeedAddress(true);
        /**
         * 设置定位协议
         */
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        /**
         * 设置是否开启传感器
         */
        mOption.setSensorEnable(false);

        mOption.setWifiScan(true);

        mOption.setLocationCacheEnable(false);

        mOption.setMockEnable(false);

        mOption.setOnceLocation(true);

        mOption.setOnceLocationLatest(true);

        return mOption;
    }

    private void startLocation() {
        // The dialog stays up until the listener calls stopLocation, whether the fix succeeds or
        // fails.
        locationDialog = ProgressDialog.show(this, null, "自动获取地址");
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Null-checked on both fields because it runs from the location listener and from onDestroy.
     */
    private void stopLocation() {
        if (locationDialog != null) {
            locationDialog.dismiss();
        }
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * Clearing both fields makes later null checks skip location work once the client has been
     * destroyed.
     */
    private void destroyLocationClient() {
        //销毁定位客户端
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    //申请定位所需权限，获取成功后开始定位
    private void requestLocationPermission() {
        // Asks for the location, storage and phone-state permissions together. Location starts
        // only in onGranted. onRetry asks again, and onRejected does nothing, which leaves the
        // address for the user to type.
        PermissionManage.instance.requestForActivity(this, new PermissionCallback() {

            @Override
            public void onGranted(@NotNull List<String> perms) {
                ToastUtils.debugMessage(APP.context, "获取权限成功");
                startLocation();
            }
        }, new AlwaysDeniedPermissionListener() {

            @Override
            public void onRejected(@NotNull List<String> perms) {

            }

            @Override
            public void onRetry() {
                requestLocationPermission();
            }
        }, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});
    }

    /**
     * 加载本地图片到控件
     *
     * @param view
     * @param url
     */
    private void loadImage(ImageView view, String url) {
        // Glide.with rejects a destroyed activity, so a picker result that arrives after the
        // screen is destroyed is ignored.
        if (!isDestroyed()) {
            RequestOptions imageOptions;
            imageOptions = new RequestOptions()
                    .centerCrop().placeholder(R.drawable.nim_image_default)
                    .error(R.drawable.nim_image_default);
            Glide.with(this).asBitmap().apply(imageOptions).load(new File(url)).into(view);
        }
    }

    private void showInfoDialog(String title, String msg, @DrawableRes int drawableId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(drawableId));
        // Attaching PhotoViewAttacher lets the user zoom and pan the sample image inside the
        // dialog.
        new PhotoViewAttacher(imageView);
        alertDialog.setView(imageView);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    /**
     * Translates a request code into the tag that the picker callbacks report back; any other code
     * opens nothing.
     */
    public void showPhotoPicker(int requestCode) {
        switch (requestCode) {
            case contentPhotoRequestCode:
                photoPicker.show(getSupportFragmentManager(), contentPhotoTag);
                break;
            case residentPhotoRequestCode:
                photoPicker.show(getSupportFragmentManager(), residentPhotoTag);
                break;
        }
    }

    //清空路径
    private void clearPhoto(String path, int requestCode, ImageView imageView) {
        // The field is cleared by request code because the path argument is only a copy of the
        // reference; assigning null to it would leave the field unchanged.
        if (TextUtils.isEmpty(path)) {
            showHint("请先选择照片");
            return;
        }
        switch (requestCode) {
            case contentPhotoRequestCode:
                contentPhotoPath = null;
                break;
            case residentPhotoRequestCode:
                residentPhotoPath = null;
                break;
        }
        imageView.setImageResource(R.drawable.action_camera);
    }

    /**
     * 上传照片后提交服务执行，照片已上传时直接提交
     */
    private void uploadGeneralPhotos(List<File> imagePathList) {
        // Uploading again is skipped only when an earlier upload succeeded and returned a
        // non-empty URL, so a retry after a failed submit sends the same URL without uploading the
        // photos again.
        if (TextUtils.isEmpty(uploadedPhotoUrl) || !photoUploaded) {
            AppLog.verbose("开始上传照片~~~");
            StringRequest request = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            request.setCancelSign(TAG);
            request.setConnectTimeout(1000 * 60);
            request.setReadTimeout(1000 * 60);
            // Parts are named image plus their list index and use 60 s timeouts; a missing file is
            // skipped with a toast, as in the visit upload.
            for (int i = 0; i < imagePathList.size(); i++) {
                File file = imagePathList.get(i);
                if (file.isFile() && file.exists()) {
                    FileBinary fileBinary = new FileBinary(file);
                    request.add("image" + i, fileBinary);
                } else {
                    ToastUtils.showToastNoContext("该图片已丢失：" + file.getName());
                }
            }

            CallServer.INSTANCE.add(this, "正在上传照片...", false, 0, request, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, @NonNull HttpResponse<String> response) {
                    // Quotes are stripped from the response body, e.g. "\"a,b\"" becomes a,b,
                    // which submitExecution then sends as the image list.
                    photoUploaded = true;
                    uploadedPhotoUrl = response.getResult();
                    if (!TextUtils.isEmpty(uploadedPhotoUrl)) {
                        uploadedPhotoUrl = uploadedPhotoUrl.replace("\"", "");
                        new Thread(() -> deleteCompressedFiles(imagePathList)).start();
                        submitExecution(uploadedPhotoUrl);
                    } else {
                        showHint("图片上传失败，请重试");
                    }
                }

                private void deleteCompressedFiles(List<File> imagePathList) {
                    for (File file : imagePathList) {
                        if (file.getPath().equals(contentPhotoPath) || file.getPath().equals(residentPhotoPath)) {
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
                    showHint("图片上传失败，请重试");
                }
            });
        } else {
            AppLog.verbose("照片已上传：" + uploadedPhotoUrl);
            submitExecution(uploadedPhotoUrl);
        }
    }

    /**
     * 通用服务执行提交
     */
    private void submitExecution(String images) {
        //没有内容图且只有一张图片时，以-1代替内容图
        JsonRequest<AddResidentBean> request = new JsonRequest<>(ApiConfig.EXECUTION_COMMIT_URL, RequestMethod.POST, AddResidentBean.class);
        request.setCancelSign(TAG);
        // When there is no content photo and the list holds a single image, -1 takes the content
        // position. Example: "r.jpg" becomes "-1,r.jpg".
        if (!hasContentPhoto && !images.contains(",")) {
            images = "-1," + images;
        }
        if (!TextUtils.isEmpty(planId)) request.add("planId", planId);
        request.add("containsId", containsId);
        request.add("serviceTime", serviceTime);
        request.add("serviceAddress", serviceAddress);
        request.add("executionImg", images);
        request.add("itemItemContainsId", itemItemContainsId);
        try {
            // signId is sent as a number; if it cannot be parsed, the field is left out and the
            // request is still sent.
            request.add("signId", Long.valueOf(signId).longValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.INSTANCE.add(this, "正在提交...", false, 40, request, new HttpCallback<AddResidentBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<AddResidentBean> response) {
                AddResidentBean result = response.getResult();
                if (result == null) {
                    showHint("提交失败，请重试");
                    return;
                }
                // Same outcome handling as submitService: status 0 confirms and finishes the
                // screen, anything else shows the server message.
                if (result.status == 0) {
                    new AlertDialog.Builder(ExeSerCommitActivity.this).setCancelable(false).setTitle(R.string.hint_title).
                            setMessage(R.string.commit_success).setPositiveButton(R.string.confirm, (dialog, which) -> onConfirmFinish(dialog, which)).create().show();
                } else {
                    showHint("提交失败：" + result.message);
                }
            }

            private void onConfirmFinish(DialogInterface dialog, int which) {
                EventBus.getDefault().postSticky(getString(R.string.commit_success));
                finish();
            }
        });
    }

    /**
     * Empty or null paths and directories all count as no photo.
     */
    private boolean isExistingFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * The view is first laid out at the given size with temporary params, then gets its original
     * params object back with only the height replaced, so the final params keep the original
     * width.
     */
    private void setViewSize(ImageView view, int width, int height) {
        ViewGroup.LayoutParams ivAdLp = view.getLayoutParams();
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.layout(0, 0, width, height);
        ivAdLp.height = height;
        view.setLayoutParams(ivAdLp);
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; cancelling the dialog keeps everything entered so far.
        new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.hint_title)).
                setMessage("确认放弃此次提交？").setPositiveButton(R.string.confirm, (dialog, which) -> onExitConfirmed(dialog, which)).
                setNegativeButton("取消", null).show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged with TAG, so no upload or submit callback runs
        // against a finished screen.
        CallServer.INSTANCE.cancelBySign(TAG);
        if (locationClient != null) {
            stopLocation();
            destroyLocationClient();
        }
    }
}
