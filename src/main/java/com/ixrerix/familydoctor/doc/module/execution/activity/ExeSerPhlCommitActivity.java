/*
 * Collects one on-site photo and a service address for a visit, compresses the photo, uploads it
 * and hands the server's photo path back to the caller. A caller launches it through
 * Companion.startActivityForResult, and initView turns those extras into read-only labels. Unless
 * the record is an update, initData prepares a one-shot location client and asks for permissions;
 * a grant starts the fix that fills the address field. Picture-fragment callbacks set or clear
 * personPhotoPath. Commit then validates and confirms before running newThreadCompressImage,
 * executeUploadPhlData, setResult and finish in that order. A target equal to the death target
 * hides the location row, makes the address optional and suppresses location hints.
 */
package com.ixrerix.familydoctor.doc.module.execution.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.PhlUploadDataBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.widget.BaseDialog;
import com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.zibin.luban.Luban;

import unnamed.AppUtils;
import unnamed.BeanRequest;
import unnamed.EditTextUtils;
import unnamed.ExecutionTargets;
import unnamed.ApiConfig;
import unnamed.FileUtils;
import unnamed.HttpRequestManager;
import unnamed.HttpResult;
import uk.co.senab.photoview.PhotoViewAttacher;
import unnamed.LocationUtils;
import unnamed.LogUtils;
import unnamed.OnHideAnimationEndListener;
import unnamed.OnSelectListener;
import unnamed.AlwaysDeniedPermissionListener;
import unnamed.PermissionManage;
import unnamed.SimpleHttpListener;
import unnamed.PermissionCallback;

public final class ExeSerPhlCommitActivity extends com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity {
    /**
     * Read from EXTRA_IS_UPDATE with default false; when true initData never creates a location
     * client, so the address must come from the user.
     */
    private boolean isUpdate;
    /**
     * Set only inside the commit confirmation click from isValidFile; compression and upload start
     * only when it is true.
     */
    private boolean personPhotoPathIsValid;
    private long containsId;
    private java.lang.String signId;
    /**
     * Snapshot of the trimmed address field taken on the commit click; it is what goes back as
     * visitPlace, even if the field is edited while the upload runs.
     */
    private java.lang.String seviceAddress;
    /**
     * Compared against ExecutionTargets.INSTANCE.getDeathTarget() throughout to switch between the
     * normal flow and the reduced one with no location hints and an optional address.
     */
    private java.lang.String target;
    private com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment mSelectPictureFragment;
    /**
     * Stays null unless initData created it, which is why stopLocation, destroyLocation and
     * onDestroy all check for null first.
     */
    private com.amap.api.location.AMapLocationClient locationClient;
    private com.amap.api.location.AMapLocationClientOption locationOption;
    /**
     * Progress dialog for the location fix, created only for non-death targets, so stopLocation
     * must tolerate it being null.
     */
    private com.ixrerix.familydoctor.doc.widget.BaseDialog mProgress;
    @org.jetbrains.annotations.NotNull()
    private com.amap.api.location.AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public final void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // An error code of 0 is the location SDK's success case; only then is the resolved
                // address written into the editable address field.
                if (location.getErrorCode() == 0) {
                    if (!TextUtils.equals(ExecutionTargets.INSTANCE.getDeathTarget(), target)) {
                        EditTextUtils.showTip((EditText) findViewById(R.id.et_sevice_address),
                                "\u5b9a\u4f4d\u6210\u529f");
                    }
                    EditText addressText = (EditText) findViewById(R.id.et_sevice_address);
                    addressText.setText(location.getAddress());
                    LogUtils.i(LocationUtils.formatLocation(location));
                    stopLocation();
                } else {
                    stopLocation();
                    if (!TextUtils.equals(ExecutionTargets.INSTANCE.getDeathTarget(), target)) {
                        // The numeric error code is appended to the hint so a failure can be told
                        // apart from a null result.
                        showHint("\u5b9a\u4f4d\u9519\u8bef\uff1a" + location.getErrorCode());
                    }
                    LogUtils.i(LocationUtils.formatLocation(location));
                }
            } else {
                stopLocation();
                if (!TextUtils.equals(ExecutionTargets.INSTANCE.getDeathTarget(), target)) {
                    showHint("\u5b9a\u4f4d\u5931\u8d25");
                }
            }
        }
    };
    @org.jetbrains.annotations.Nullable()
    private unnamed.DatePickDialog pickTimeDialog;
    /**
     * Absolute path of the one selected photo; null means nothing is selected. dataListener sets
     * it, while delete, an empty result list and a vanished file during preview clear it.
     */
    private java.lang.String personPhotoPath;
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String IV_RESIDNET = "IV_RESIDNET";
    /**
     * Request code 100 passed to the camera and album calls so their results come back to
     * dataListener under the same code.
     */
    private static int INT_IV_RESIDNET = 100;
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String RESULT_CODE_UPLOAD_IMAGE_DATA = "ExeSerPhlCommitActivityIimageData";
    /**
     * Result code 101 passed to setResult after a successful upload; back-press exits leave the
     * default canceled result instead.
     */
    private static int RESULT_CODE_UPLOAD_IMAGE = 101;
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String EXTRA_SIGN_ID = "EXTRA_SIGN_ID";
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String EXTRA_CONTAINS_ID = "EXTRA_CONTAINS_ID";
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String EXTRA_NAME = "EXTRA_NAME";
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String EXTRA_SEX = "EXTRA_SEX";
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String EXTRA_AGE = "EXTRA_AGE";
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String EXTRA_ID_CARD = "EXTRA_ID_CARD";
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String EXTRA_TELEPHONE = "EXTRA_TELEPHONE";
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String EXTRA_IS_UPDATE = "EXTRA_IS_UPDATE";
    @org.jetbrains.annotations.NotNull()
    private static java.lang.String EXTRA_TARGET = "target";
    public static final com.ixrerix.familydoctor.doc.module.execution.activity.ExeSerPhlCommitActivity.Companion Companion = new Companion();
    
    @org.jetbrains.annotations.Nullable()
    public final unnamed.DatePickDialog getPickTimeDialog$app_prod_defaultRelease() {
        return pickTimeDialog;
    }
    
    public final void setPickTimeDialog$app_prod_defaultRelease(@org.jetbrains.annotations.Nullable()
    unnamed.DatePickDialog pickTimeDialog) {
        this.pickTimeDialog = pickTimeDialog;
    }
    
    /**
     * Builds the options for a single high-accuracy fix that prefers GPS, asks for a resolved
     * address, waits up to 30000 ms on the network and disables cache and mock locations.
     * setLocationProtocol is a static call, so it changes the protocol for every client in the
     * process, not only this option.
     */
    private final com.amap.api.location.AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(true);
        option.setHttpTimeOut(30000L);
        option.setInterval(10000L);
        option.setNeedAddress(true);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.setSensorEnable(false);
        option.setWifiScan(true);
        option.setLocationCacheEnable(false);
        option.setMockEnable(false);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        return option;
    }
    
    @org.jetbrains.annotations.NotNull()
    public final com.amap.api.location.AMapLocationListener getLocationListener$app_prod_defaultRelease() {
        return locationListener;
    }
    
    public final void setLocationListener$app_prod_defaultRelease(@org.jetbrains.annotations.NotNull()
    com.amap.api.location.AMapLocationListener locationListener) {
        this.locationListener = locationListener;
    }
    
    @java.lang.Override()
    public void initView() {
        // Must be assigned here because setListener dereferences mSelectPictureFragment without a
        // null check.
        mSelectPictureFragment = SelectPictureFragment.Companion.newInstance(true);
        signId = getIntent().getStringExtra(EXTRA_SIGN_ID);
        // A missing extra yields -1 for containsId and, below, -1 for sex.
        containsId = getIntent().getLongExtra(EXTRA_CONTAINS_ID, -1L);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        int sex = getIntent().getIntExtra(EXTRA_SEX, -1);
        String age = getIntent().getStringExtra(EXTRA_AGE);
        String idCard = getIntent().getStringExtra(EXTRA_ID_CARD);
        String telephone = getIntent().getStringExtra(EXTRA_TELEPHONE);
        isUpdate = getIntent().getBooleanExtra(EXTRA_IS_UPDATE, false);
        target = getIntent().getStringExtra(EXTRA_TARGET);
        TextView nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(TextUtils.isEmpty(name) ? getString(R.string.tv_data_error) : name);
        TextView sexView = (TextView) findViewById(R.id.tv_sex);
        // -1 shows the data-error text, 1 picks the first literal, and any other value picks the
        // second.
        sexView.setText(sex == -1 ? getString(R.string.tv_data_error)
                : sex == 1 ? "\u7537" : "\u5973");
        TextView ageView = (TextView) findViewById(R.id.tv_age);
        ageView.setText(age);
        TextView certificateView = (TextView) findViewById(R.id.tv_certificate_number);
        CharSequence certificateText;
        // Only 18-character values are masked; null or other lengths are shown as they are. The
        // resource pattern must define capture groups 1 and 2, otherwise replaceAll throws
        // IndexOutOfBoundsException on the $2 reference.
        if (idCard != null && idCard.length() == 18) {
            // mask the middle digits of an 18-digit ID card number
            String pattern = getString(R.string.replaceIDCardNum);
            certificateText = idCard.replaceAll(pattern, "$1****$2");
        } else {
            certificateText = idCard;
        }
        certificateView.setText(certificateText);
        TextView telephoneView = (TextView) findViewById(R.id.tv_telephone);
        // An empty or null phone shows a fixed placeholder literal instead of a blank label.
        telephoneView.setText(TextUtils.isEmpty(telephone) ? "\u65e0" : telephone);
        // For the death target the demo label and hint text are replaced and the whole
        // service-location row is hidden, which matches the commit check that lets the address
        // stay empty.
        if (TextUtils.equals(ExecutionTargets.INSTANCE.getDeathTarget(), target)) {
            TextView demoView = (TextView) findViewById(R.id.tv_id_card_demo);
            demoView.setText("\u6b7b\u4ea1\u8bc1\u660e\u7167\u7247");
            TextView hintView = (TextView) findViewById(R.id.tv_hint);
            hintView.setText("\u672c\u6b21\u968f\u8bbf\u7ed3\u679c\u63d0\u4ea4\u540e\u5c06\u65e0\u6cd5\u4fee\u6539\u6216\u5220\u9664\uff0c\u8bf7\u60a8\u786e\u8ba4\u6240\u586b\u4fe1\u606f\u662f\u5426\u65e0\u8bef\u3002");
            LinearLayout locationLayout = (LinearLayout) findViewById(R.id.ll_service_location);
            locationLayout.setVisibility(View.GONE);
        }
    }
    
    @java.lang.Override()
    public void initTitleBar() {
        setStateColor();
        initToolbar();
    }
    
    @java.lang.Override()
    public void setListener() {
        // One listener serves every fragment callback; only the IV_RESIDNET tag and the
        // INT_IV_RESIDNET code are recognised, and anything else closes the fragment and shows the
        // data-error hint.
        mSelectPictureFragment.setOnSelcectClickListener(new OnSelectListener() {
            @Override
            public void onCameraClick(@org.jetbrains.annotations.Nullable() String tag) {
                // A null or empty tag is reported as a data error here, whereas onSelectClick and
                // onCheckClick silently ignore it.
                if (!TextUtils.isEmpty(tag)) {
                    if (TextUtils.equals(tag, IV_RESIDNET)) {
                        mSelectPictureFragment.showCamera(INT_IV_RESIDNET);
                    } else {
                        dismiss(R.string.data_error_try_again);
                    }
                } else {
                    dismiss(R.string.data_error_try_again);
                }
            }

            @Override
            public void dataListener(int code, @org.jetbrains.annotations.NotNull() ArrayList<String> list) {
                LogUtils.v("dataListener\u56de\u8c03\uff1a" + code);
                // An empty list for the known code means the selection was cleared, so the
                // thumbnail reverts to the camera icon and the stored path is dropped.
                if (list.isEmpty()) {
                    if (code == INT_IV_RESIDNET) {
                        ImageView residentView = (ImageView) findViewById(R.id.iv_residnet);
                        residentView.setImageResource(R.drawable.action_camera);
                        personPhotoPath = null;
                    } else {
                        dismiss(R.string.data_error_try_again);
                    }
                } else {
                    LogUtils.v(list.toString());
                    if (code == INT_IV_RESIDNET) {
                        // Only the first returned path is kept, so a multi-item result still
                        // yields one photo.
                        personPhotoPath = list.get(0);
                        setImageView((ImageView) findViewById(R.id.iv_residnet), personPhotoPath);
                    } else {
                        dismiss(R.string.data_error_try_again);
                    }
                }
            }

            @Override
            public void onSelectClick(@org.jetbrains.annotations.Nullable() String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    LogUtils.v("onSelectClick\u56de\u8c03\uff1a" + tag);
                    if (TextUtils.equals(tag, IV_RESIDNET)) {
                        // The album result comes back through dataListener with the same
                        // INT_IV_RESIDNET code.
                        mSelectPictureFragment.fromAlbum(INT_IV_RESIDNET, null, 1, 3);
                    } else {
                        dismiss(R.string.data_error_try_again);
                    }
                }
            }

            @Override
            public void onCheckClick(@org.jetbrains.annotations.Nullable() String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    LogUtils.v("onCheckClick\u56de\u8c03\uff1a" + tag);
                    ArrayList<String> list = new ArrayList<>();
                    if (TextUtils.equals(tag, IV_RESIDNET)) {
                        // Preview is shown only while the file still exists; if it vanished since
                        // selection, the state and thumbnail are reset and the user is asked to
                        // pick again.
                        if (!TextUtils.isEmpty(personPhotoPath)) {
                            File file = new File(personPhotoPath);
                            if (file.exists() && file.isFile()) {
                                list.add(personPhotoPath);
                                mSelectPictureFragment.previewImage(INT_IV_RESIDNET, list, 0, true);
                            } else {
                                ImageView residentView = (ImageView) findViewById(R.id.iv_residnet);
                                residentView.setImageResource(R.drawable.action_camera);
                                personPhotoPath = null;
                                dismiss(R.string.please_select_photo);
                            }
                        } else {
                            dismiss(R.string.please_select_photo);
                        }
                    } else {
                        dismiss(R.string.data_error_try_again);
                    }
                }
            }

            @Override
            public void delectClick(@org.jetbrains.annotations.Nullable() String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    SelectPictureFragment fragment = mSelectPictureFragment;
                    if (fragment != null) {
                        fragment.dismiss(new OnHideAnimationEndListener() {
                            @Override
                            public void onSHideAnimationEnd() {
                                deletePhoto(personPhotoPath, INT_IV_RESIDNET,
                                        (ImageView) findViewById(R.id.iv_residnet));
                            }
                        });
                    }
                }
            }

            /**
             * 关闭选择框后显示提示
             */
            private void dismiss(@StringRes final int messageRes) {
                // The hint is deferred until the fragment's hide animation ends; if the fragment
                // is null no hint is shown at all.
                SelectPictureFragment fragment = mSelectPictureFragment;
                if (fragment != null) {
                    fragment.dismiss(new OnHideAnimationEndListener() {
                        @Override
                        public void onSHideAnimationEnd() {
                            showHint(messageRes);
                        }
                    });
                }
            }
        });
    }
    
    @java.lang.Override()
    public void initData() {
        // Location starts only for a new record whose address field is still blank after trimming.
        // The client and option must exist before requestBasicPermission, because the grant
        // callback calls startLocation, which uses both.
        if (!isUpdate) {
            EditText addressText = (EditText) findViewById(R.id.et_sevice_address);
            if (TextUtils.isEmpty(addressText.getText().toString().trim())) {
                locationOption = getDefaultOption();
                locationClient = new AMapLocationClient(getApplicationContext());
                locationClient.setLocationOption(locationOption);
                locationClient.setLocationListener(locationListener);
                requestBasicPermission();
            }
        }
    }
    
    /**
     * 压缩随访照片
     */
    private final void newThreadCompressImage(java.lang.String... str) {
        final List<String> paths = Arrays.asList(Arrays.copyOf(str, str.length));
        final BaseDialog compressDialog = new BaseDialog(this, "\u6b63\u5728\u538b\u7f29\u7167\u7247...", false);
        compressDialog.setCancelable(false);
        compressDialog.show();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Runs on the worker thread. ignoreBy(100) tells Luban to leave images below
                    // 100 KB uncompressed; the files it returns are what gets uploaded, and the
                    // compressed copies among them are later deleted.
                    final List<File> files = Luban.with(ExeSerPhlCommitActivity.this).load(paths).ignoreBy(100).get();
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // Checked before dismissing because the dialog may already be gone by
                            // the time the worker posts back.
                            if (compressDialog.isShowing()) {
                                compressDialog.dismiss();
                            }
                            executeUploadPhlData(files);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    if (compressDialog.isShowing()) {
                        compressDialog.dismiss();
                    }
                    showHint("\u538b\u7f29\u7167\u7247\u65f6\u51fa\u9519");
                }
            }
        }).start();
    }
    
    /**
     * 执行网络请求
     */
    private final void executeUploadPhlData(final java.util.List<? extends java.io.File> files) {
        // Builds a multipart POST with one part per existing file, named by list index. If file 1
        // of three is missing, the parts are visitPhoto0 and visitPhoto2 and a toast names the
        // lost file.
        String url = ApiConfig.VISIT_URL;
        RequestMethod method = RequestMethod.POST;
        BeanRequest<PhlUploadDataBean> request = new BeanRequest<>(url, method, PhlUploadDataBean.class);
        // Captured before the request so the cleanup thread can recognise the user's own file.
        // Luban can return the untouched original for small images, and that one must not be
        // deleted.
        final String originalPath = personPhotoPath;
        // Tagging with TAG lets onDestroy cancel this request if the screen closes mid-upload.
        request.setCancelSign(TAG);
        request.setReadTimeout(30000);
        request.setConnectTimeout(30000);
        int size = files.size();
        for (int i = 0; i < size; i++) {
            File file = files.get(i);
            if (file.isFile() && file.exists()) {
                FileBinary binary = new FileBinary(file);
                request.add("visitPhoto" + i, binary);
            } else {
                AppUtils.showToast("\u8be5\u56fe\u7247\u5df2\u4e22\u5931\uff1a" + file.getName());
            }
        }
        HttpRequestManager.INSTANCE.request(this, "\u6b63\u5728\u4e0a\u4f20\u7167\u7247...", false, 4101, request,
                new SimpleHttpListener<PhlUploadDataBean>() {
            @Override
            public void onSucceed(int what, @org.jetbrains.annotations.NotNull() HttpResult<PhlUploadDataBean> result) {
                PhlUploadDataBean bean = result.getResult();
                // Success needs both status 0 and a non-null data object; status 0 without data
                // shows an alert with the server's error code and message, and any other status
                // shows the message or a fallback hint.
                if (bean != null && bean.status == 0) {
                    PhlUploadDataBean.DataBean data = bean.data;
                    if (data != null) {
                        // remove the compressed copies once they are uploaded
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                for (File file : files) {
                                    // Skips the file whose absolute path equals the original
                                    // selection, so only generated copies are removed.
                                    if (originalPath != null && new File(originalPath).getAbsolutePath()
                                            .equals(file.getAbsolutePath())) {
                                        continue;
                                    }
                                    try {
                                        // Each deletion is attempted independently; a failure is
                                        // printed and the loop moves on to the next file.
                                        FileUtils.deleteFile(file);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                        // The result is a JSON object string with visitPlace from the commit-time
                        // address and visitScenePhoto from the server's returned path.
                        JSONObject object = new JSONObject();
                        object.put("visitPlace", seviceAddress);
                        object.put("visitScenePhoto", data.path);
                        Intent intent = new Intent();
                        intent.putExtra(Companion.getRESULT_CODE_UPLOAD_IMAGE_DATA(), object.toString());
                        setResult(Companion.getRESULT_CODE_UPLOAD_IMAGE(), intent);
                        AppUtils.showToast("\u4e0a\u4f20\u56fe\u7247\u6210\u529f");
                        finish();
                    } else {
                        new AlertDialog.Builder(ExeSerPhlCommitActivity.this)
                                .setTitle(getString(R.string.file_select_hint))
                                .setMessage("\u63d0\u4ea4\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a"
                                        + bean.errorcode + "\u9519\u8bef\u4fe1\u606f\uff1a" + bean.message)
                                .setNegativeButton("\u786e\u5b9a", null).show();
                    }
                } else {
                    String message;
                    if (bean == null || (message = bean.message) == null) {
                        message = "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";
                    }
                    showHint(message);
                }
            }
        });
    }
    
    private final void startLocation() {
        // The progress dialog appears only for non-death targets; locationClient and
        // locationOption must already be set by initData.
        if (!TextUtils.equals(ExecutionTargets.INSTANCE.getDeathTarget(), target)) {
            mProgress = new BaseDialog(this, "\u6b63\u5728\u83b7\u53d6\u5730\u5740", false);
            mProgress.show();
        }
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
    
    private final void stopLocation() {
        // Both checks are needed because stopLocation runs from the listener and from onDestroy,
        // and either object may never have been created.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }
    
    private final void destroyLocation() {
        if (locationClient != null) {
            // Releases the SDK client and nulls both fields so later lifecycle calls skip the
            // location teardown.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
    
    /**
     * 获取定位权限
     */
    private final void requestBasicPermission() {
        // Requests the two location permissions plus storage and phone-state together; a grant
        // logs an event and starts location. A retry re-enters this method, and a rejection leaves
        // the address for manual entry.
        PermissionManage.instance.requestForActivity(this, new PermissionCallback() {
            @Override
            public void onGranted(@org.jetbrains.annotations.NotNull() List<String> permissions) {
                AppUtils.onEvent(APP.context, "\u83b7\u53d6\u6743\u9650\u6210\u529f");
                startLocation();
            }
        }, new AlwaysDeniedPermissionListener() {
            @Override
            public void onRetry() {
                requestBasicPermission();
            }

            @Override
            public void onRejected(@org.jetbrains.annotations.NotNull() List<String> permission) {
            }
        }, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"});
    }
    
    /**
     * @param imageView 显示Image的ImageView
     * @param path      路径
     */
    private final void setImageView(android.widget.ImageView imageView, java.lang.String path) {
        // Skipped once the activity is destroyed, because Glide refuses to start a load for a
        // destroyed activity. The same drawable serves as placeholder and error image, and the
        // image is center-cropped.
        if (!isDestroyed()) {
            RequestBuilder<Bitmap> bitmapRequest = Glide.with((FragmentActivity) this).asBitmap()
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.nim_image_default)
                            .error(R.drawable.nim_image_default));
            RequestBuilder<Bitmap> fileRequest = bitmapRequest.load(new File(path));
            fileRequest.into(imageView);
        }
    }
    
    /**
     * 随访页面的提示
     *
     * @param title 标题
     * @param msg   内容
     * @param id    描述的图片
     */
    private final void showDemoPhoto(java.lang.String title, java.lang.String msg, @android.support.annotation.DrawableRes()
    int id) {
        // Builds a dialog whose body is the sample image; the PhotoViewAttacher adds pinch zoom to
        // that view. No buttons are set, so it closes by back or outside touch.
        Context context = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(ContextCompat.getDrawable(context, id));
        new PhotoViewAttacher(imageView);
        builder.setView(imageView);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.show();
    }
    
    /**
     * @param code 上传图片的回调码
     */
    public final void showSelectAction(int code) {
        // Codes other than INT_IV_RESIDNET are ignored; the tag given here is what every fragment
        // callback later compares against IV_RESIDNET.
        if (code == INT_IV_RESIDNET) {
            mSelectPictureFragment.show(getSupportFragmentManager(), IV_RESIDNET);
        }
    }
    
    private final void deletePhoto(java.lang.String photoPath, int code, android.widget.ImageView iv) {
        // With no photo selected only a hint is shown; otherwise the path is cleared for the
        // matching code and the thumbnail resets to the camera icon.
        if (TextUtils.isEmpty(photoPath)) {
            showHint("\u8bf7\u5148\u9009\u62e9\u7167\u7247");
        } else {
            if (code == INT_IV_RESIDNET) {
                personPhotoPath = null;
            }
            iv.setImageResource(R.drawable.action_camera);
        }
    }
    
    private final boolean isValidFile(java.lang.String path) {
        // Null or empty returns false without touching the file system; otherwise the path must
        // name an existing regular file, not a directory.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }
    
    /**
     * 设置ImageView的宽高
     */
    private final void setImageLayoutParams(android.widget.ImageView imageView, int width, int height) {
        // Requires the view to already have layout params. It applies fresh width×height params,
        // lays the view out at that size, then restores the original params object with only its
        // height changed. For a 300×120 request on a view originally MATCH_PARENT×WRAP_CONTENT, it
        // ends as MATCH_PARENT×120.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imageView.layout(0, 0, width, height);
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
    }
    
    @OnClick({2131296783, 2131296398, 2131297539, 2131297540})
    public final void onViewClicked(@org.jetbrains.annotations.NotNull()
    android.view.View view) {
        // The cases are the resource ids bound by the @OnClick annotation above; ids not listed
        // there never reach this switch.
        switch (view.getId()) {
            // commit
            case 2131296398: {
                AppUtils.onEvent(APP.context, "bt_commit");
                EditText addressText = (EditText) findViewById(R.id.et_sevice_address);
                // Trimmed before the check, so whitespace-only input counts as empty; an empty
                // address is accepted only for the death target.
                seviceAddress = addressText.getText().toString().trim();
                if (TextUtils.isEmpty(seviceAddress)
                        && !TextUtils.equals(ExecutionTargets.INSTANCE.getDeathTarget(), target)) {
                    showHint("\u8bf7\u586b\u5199\u5730\u5740");
                    return;
                }
                // A photo is required for every target; the file itself is checked for existence
                // only after confirmation.
                if (TextUtils.isEmpty(personPhotoPath)) {
                    showHint("\u8bf7\u9009\u62e9\u7167\u7247");
                    return;
                }
                // The death target gets a stronger warning text; the dialog is non-cancelable, so
                // the user must pick one of the two buttons.
                String message = TextUtils.equals(ExecutionTargets.INSTANCE.getDeathTarget(), target)
                        ? "\u672c\u6b21\u968f\u8bbf\u7ed3\u679c\u63d0\u4ea4\u540e\u5c06\u65e0\u6cd5\u4fee\u6539\u6216\u5220\u9664\uff0c\u8bf7\u60a8\u786e\u8ba4\u6240\u586b\u4fe1\u606f\u662f\u5426\u65e0\u8bef\u3002"
                        : "\u8bf7\u786e\u8ba4\u4fe1\u606f\u6b63\u786e\uff01";
                new AlertDialog.Builder(this).setCancelable(false)
                        .setTitle("\u91cd\u8981\u63d0\u9192\uff1a").setMessage(message)
                        .setPositiveButton("\u6211\u5df2\u786e\u8ba4", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Rechecked at confirmation because the file can disappear while the
                        // dialog is open; if it is no longer valid, the click does nothing.
                        personPhotoPathIsValid = isValidFile(personPhotoPath);
                        if (personPhotoPathIsValid) {
                            newThreadCompressImage(personPhotoPath);
                        }
                    }
                }).setNegativeButton("\u53d6\u6d88", null).show();
                break;
            }
            // pick the photo
            case 2131296783:
                showSelectAction(INT_IV_RESIDNET);
                break;
            // demo photo hints
            case 2131297539:
                // The first demo hint is skipped for the death target, while the second is shown
                // for every target.
                if (!TextUtils.equals(ExecutionTargets.INSTANCE.getDeathTarget(), target)) {
                    showDemoPhoto(getString(R.string.hint_title),
                            "\u5efa\u8bae\u62cd\u6444\u968f\u8bbf\u670d\u52a1\u73b0\u573a\u7167\u7247",
                            R.mipmap.hand_contains);
                }
                break;
            case 2131297540:
                showDemoPhoto(getString(R.string.hint_title),
                        "\u968f\u8bbf\u670d\u52a1\u73b0\u573a\u6216\u624b\u6301\u968f\u8bbf\u670d\u52a1\u8bb0\u5f55\u8868\u7684\u7167\u7247",
                        R.mipmap.hand_contains);
                break;
            default:
                break;
        }
    }
    
    @java.lang.Override()
    public void onBackPressed() {
        // Leaving requires confirmation; finishing here without setResult returns the default
        // canceled result to the caller.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getString(R.string.hint_title))
                .setMessage("\u786e\u8ba4\u653e\u5f03\u4e0a\u4f20\u7167\u7247\uff1f")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("\u53d6\u6d88", null).show();
    }
    
    @java.lang.Override()
    public void onDestroy() {
        // Cancels any in-flight upload tagged with TAG, then tears down location only if initData
        // actually created a client.
        super.onDestroy();
        HttpRequestManager.INSTANCE.cancelBySign(TAG);
        if (locationClient != null) {
            stopLocation();
            destroyLocation();
        }
    }
    
    @java.lang.Override()
    public int getLayoutResID() {
        return R.layout.activity_phl_exe_ser_commit_2;
    }
    
    public ExeSerPhlCommitActivity() {
        super();
    }
    
    /**
     * Holds the result key and code getters the caller uses, plus the launcher that writes every
     * extra initView reads.
     */
    public static final class Companion {
        
        /**
         * 获取图片数据的key
         */
        @org.jetbrains.annotations.NotNull()
        public final java.lang.String getRESULT_CODE_UPLOAD_IMAGE_DATA() {
            return RESULT_CODE_UPLOAD_IMAGE_DATA;
        }
        
        /**
         * 上传图片的返回码
         */
        public final int getRESULT_CODE_UPLOAD_IMAGE() {
            return RESULT_CODE_UPLOAD_IMAGE;
        }
        
        /**
         * 启动当前Activity
         */
        public final void startActivityForResult(@org.jetbrains.annotations.NotNull()
        android.support.v7.app.AppCompatActivity context, @org.jetbrains.annotations.Nullable()
        java.lang.String signId, long containsId, @org.jetbrains.annotations.Nullable()
        java.lang.String name, int sex, @org.jetbrains.annotations.Nullable()
        java.lang.String age, @org.jetbrains.annotations.Nullable()
        java.lang.String idCard, @org.jetbrains.annotations.Nullable()
        java.lang.String telephone, @org.jetbrains.annotations.Nullable()
        java.lang.String target, int requestCode) {
            // The caller receives the outcome in onActivityResult under requestCode, with result
            // code 101 and the JSON extra only on a successful upload.
            Intent intent = new Intent();
            intent.setClass(context, ExeSerPhlCommitActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            intent.addFlags(603979776);
            intent.putExtra(EXTRA_SIGN_ID, signId);
            intent.putExtra(EXTRA_CONTAINS_ID, containsId);
            intent.putExtra(EXTRA_NAME, name);
            intent.putExtra(EXTRA_SEX, sex);
            intent.putExtra(EXTRA_AGE, age);
            intent.putExtra(EXTRA_ID_CARD, idCard);
            intent.putExtra(EXTRA_TELEPHONE, telephone);
            intent.putExtra(EXTRA_TARGET, target);
            context.startActivityForResult(intent, requestCode);
        }
        
        private Companion() {
            super();
        }
    }
}
