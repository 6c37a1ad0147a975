/*
 * Lets a doctor edit an existing signed contract: it fills resident details, the current service
 * package, focus groups and two photos from intent extras, then lets the user change the package,
 * the focus groups with their start dates, and either photo. A package picked in
 * ServicePackActivity comes back as an EventBus event, and focus-group edits happen on a working
 * list that is copied into a committed snapshot only when the dialog is confirmed. Submitting goes
 * from a reason dialog to a confirmation dialog, then compresses and uploads only the photos that
 * are local files, and finally posts the update with the package, focus-group and photo id
 * strings. Every request carries the same cancel sign, so one cancelBySign call stops them all.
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
import java.util.List;
import java.util.Locale;

import top.zibin.luban.Luban;

import unnamed.ApiConfig;
import unnamed.UserSession;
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
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import unnamed.DatePickDialog;
import unnamed.DatePickType;

/**
 * Photo paths, the focus-group lists and the upload flags are shared fields that several callbacks
 * read and write; all of them run on the UI thread except compression and cache deletion.
 */
public class GuangDongSignTheContractUpdateActivity extends BaseActivity {
    /**
     * Used as the cancel sign on every request, so cancelling by it stops the upload, the submit
     * and the focus-group load together.
     */
    private static final String TAG = "SignTheContractUpdateActivity";
    @BindView(R.id.iv_update_sign_scz)
    ImageView iv_update_sign_scz;
    @BindView(R.id.iv_update_sign_xyz)
    ImageView iv_update_sign_xyz;
    @BindView(R.id.bt_update_sign)
    Button bt_update_sign;
    @BindView(R.id.tv_update_sign_name)
    TextView tv_update_sign_name;
    @BindView(R.id.tv_update_sign_gender)
    TextView tv_update_sign_gender;
    @BindView(R.id.tv_update_sign_id_card)
    TextView tv_update_sign_id_card;
    @BindView(R.id.tv_update_sign_resident_phone)
    TextView tv_update_sign_resident_phone;
    @BindView(R.id.tv_update_sign_select_package)
    TextView tv_update_sign_select_package;
    @BindView(R.id.tv_update_sign_focus_groups)
    TextView tv_update_sign_focus_groups;
    @BindView(R.id.llSelectSignTime)
    LinearLayout llSelectSignTime;
    @BindView(R.id.llSignature)
    LinearLayout llSignature;
    @BindView(R.id.llSignatureHint)
    LinearLayout llSignatureHint;
    @BindView(R.id.promptMsg)
    TextView promptMsg1;
    /**
     * Tags are passed to the picture fragment's show(); the listener maps each tag back to its
     * request code, and that code returns in dataListener to say which photo was picked.
     */
    private static final String RESIDENT_TAG = "IV_RESIDNET";
    private static final int RESIDENT_REQUEST_CODE = 100;
    private static final String AGREEMENT_TAG = "IV_AGREEMENT";
    private static final int AGREEMENT_REQUEST_CODE = 101;
    /**
     * Extra keys written by start() and read by initView; both sides must use these constants.
     */
    private static final String EXTRA_INFO = "info";
    private static final String EXTRA_SELECTED_LIST = "selectedList";
    private static final String EXTRA_OPTIONS_LIST = "optionsList";
    /**
     * Working list shown in the focus-group dialog and edited in place by clicks and date picks.
     */
    private List<FocusGroupBean.DataBean.OptionsListBean> data;
    /**
     * Committed snapshot of the focus groups, built with new objects so that dialog edits to data
     * leave it untouched until confirmation; refreshFocusGroupText builds its output only from
     * this list.
     */
    private ArrayList<FocusGroupBean.DataBean.OptionsListBean> backupOptions;
    /**
     * Set after a successful upload and cleared when a photo is picked. Together with
     * uploadedCertPhotoUrl, it decides whether uploadPhotos uploads again.
     */
    private boolean photoUploaded = false;
    /**
     * Null until a package event arrives; once set, its id replaces signInfo.packageId in the
     * submit request.
     */
    private ServicePackBean.DataBean selectedPackage;
    /**
     * Rebuilt together by refreshFocusGroupText: ids and dates are comma-joined in the same order,
     * so the n-th date belongs to the n-th id.
     */
    private StringBuilder focusGroupText;
    private StringBuilder focusGroupIds;
    private StringBuilder focusGroupDates;
    /**
     * The builder is created once and reused; the dialog reference prevents showing a second copy
     * while one is open.
     */
    private AlertDialog focusGroupDialog;
    private AlertDialog.Builder focusGroupBuilder;
    /**
     * Holds a server URL at first and a local file path after a new pick; isLocalFile tells the
     * two apart at submit time.
     */
    private String agreementPhotoUrl;
    private String certPhotoUrl;
    private SignInfoBean.DataBean signInfo;
    /**
     * Kept between openings of the reason dialog so an earlier entry is shown again.
     */
    private String updateMsg;
    /**
     * Used only to check that a package exists before submitting; set from signInfo or from the
     * package event.
     */
    private String packageName;
    /**
     * Set when the notice dialog is confirmed; submitSignUpdate uses them to decide how to pad the
     * uploaded id string.
     */
    private boolean agreementPhotoIsLocal;
    private boolean residentPhotoIsLocal;
    private SelectPictureFragment pictureFragment;
    /**
     * Result string of the last successful upload, with quotes removed; reused on a later submit
     * while photoUploaded stays true.
     */
    private String uploadedCertPhotoUrl;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so their callbacks do not reach views of a destroyed screen.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    /**
     * Both lists are put as Serializable ArrayLists and signInfo as a Parcelable; initView reads
     * them back with the same keys and casts.
     */
    public static void start(Context from, SignInfoBean.DataBean signInfo, ArrayList<FocusGroupBean.DataBean.SelectedList> selectedList,
                              ArrayList<FocusGroupBean.DataBean.OptionsListBean> optionsList) {
        Intent intent = new Intent(from, GuangDongSignTheContractUpdateActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of this screen instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_INFO, signInfo);
        intent.putExtra(EXTRA_SELECTED_LIST, selectedList);
        intent.putExtra(EXTRA_OPTIONS_LIST, optionsList);
        from.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_sign_the_contract_update;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        Toolbar titleBar = (Toolbar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
        titleBar.setTitleTextColor(getColorR(R.color.white));
        setSupportActionBar(titleBar);
        titleBar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
        //设置返回键的监听
        titleBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void initView() {
        focusGroupText = new StringBuilder();
        data = new ArrayList<>();
        backupOptions = new ArrayList<>();
        focusGroupIds = new StringBuilder();
        focusGroupDates = new StringBuilder();

        // One fragment instance serves both photos; the tag given to show() decides which photo a
        // callback belongs to.
        pictureFragment = SelectPictureFragment.Companion.newInstance(false);

        //获得屏幕宽
        DisplayMetrics dm1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm1);
        // Reserves 21dp of horizontal space and splits the rest between the two photos at an 18:10
        // ratio; at 1080px width and density 3, 1080 - 63 = 1017, width 1017/2 = 508, height
        // (int)(508/18*10) = 282.
        int widthNow = dm1.widthPixels - DensityUtils.dip2px(this, 21f);
        int imageWidth = widthNow / 2;
        int imageHeight = (int) (imageWidth / 18f * 10f);

        //设置ImageView的宽高
        setImageSize(iv_update_sign_xyz, imageWidth, imageHeight);
        setImageSize(iv_update_sign_scz, imageWidth, imageHeight);

        RequestManager imageLoader = Glide.with(this);

        // Without extras only a hint is shown and signInfo stays null, so the screen has no
        // resident data.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            signInfo = extras.getParcelable(EXTRA_INFO);
            if (signInfo != null) {
                agreementPhotoUrl = signInfo.photoSignUrl;
                certPhotoUrl = signInfo.certPhotoIdUrl;
                packageName = signInfo.packageName;
                tv_update_sign_gender.setText(signInfo.gender == 1 ? "男" : "女");
                tv_update_sign_name.setText(signInfo.residentName);
                tv_update_sign_id_card.setText(signInfo.idCard);
                tv_update_sign_resident_phone.setText(TextUtils.isEmpty(signInfo.telephone) ? "无" : signInfo.telephone);
                tv_update_sign_select_package.setText(TextUtils.isEmpty(signInfo.packageName) ? "请选择服务包" : signInfo.packageName);
            }
            // Unchecked casts are valid only because start() puts ArrayLists of exactly these
            // types.
            ArrayList<FocusGroupBean.DataBean.SelectedList> selectedList = (ArrayList<FocusGroupBean.DataBean.SelectedList>) extras.getSerializable(EXTRA_SELECTED_LIST);
            ArrayList<FocusGroupBean.DataBean.OptionsListBean> optionsList = (ArrayList<FocusGroupBean.DataBean.OptionsListBean>) extras.getSerializable(EXTRA_OPTIONS_LIST);

            // Both lists are required. data and optionsList share the same objects, so marking an
            // option here also marks it in data; every option whose id matches a selected entry
            // gets its time, selected flag and changeable flag.
            if (selectedList != null && optionsList != null) {
                data.addAll(optionsList);
                if (!selectedList.isEmpty()) {
                    for (FocusGroupBean.DataBean.SelectedList tmp : selectedList) {
                        for (FocusGroupBean.DataBean.OptionsListBean op : optionsList) {
                            if (tmp.id == op.id) {
                                op.date = tmp.time;
                                op.select = true;
                                op.changeable = tmp.changeable;
                            }
                        }
                    }
                }

                // Snapshot copied field by field, so later dialog edits on data do not change the
                // committed state.
                for (FocusGroupBean.DataBean.OptionsListBean tmp : data) {
                    backupOptions.add(new FocusGroupBean.DataBean.OptionsListBean(tmp.name, tmp.id, tmp.select, tmp.date, tmp.pickTimeDialog));
                }
                //刷新文本
                refreshFocusGroupText(false);
            }
            UpdateJWTokenIntentService.start(this);
            // The header uses UserSession.token as it stands at this point; both server photos are
            // loaded with it.
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + UserSession.token)
                    .build();
            //有照片的状态
            if (!TextUtils.isEmpty(agreementPhotoUrl)) {
                imageLoader.load(new GlideUrl(agreementPhotoUrl, headers))
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.nim_default_img) //占位图
                                .error(R.mipmap.ic_pic_failed) //加载失败图
                        )
                        .into(iv_update_sign_xyz);
            }
            //有照片的状态
            if (!TextUtils.isEmpty(certPhotoUrl)) {
                imageLoader.load(new GlideUrl(certPhotoUrl, headers))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.nim_default_img) //占位图
                                .error(R.mipmap.ic_pic_failed) //加载失败图
                        )
                        .into(iv_update_sign_scz);
            }
        } else {
            showHint(R.string.data_error_try_again);
        }

        // The signature and sign-time sections are never used on this edit screen.
        llSignature.setVisibility(View.GONE);
        llSignatureHint.setVisibility(View.GONE);
        llSelectSignTime.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @OnClick({
            R.id.bt_update_sign, R.id.rl_focus_groups, R.id.ll_select_package,
            R.id.iv_look_at_example_xyz, R.id.iv_look_at_example_rkscz,
            R.id.iv_update_sign_xyz, R.id.iv_update_sign_scz
    })
    public void onClick(View view) {
        // Each photo view opens the picker for its own request code; the package row opens
        // ServicePackActivity, whose result arrives through
        // onMessageEvent(ServicePackBean.DataBean).
        switch (view.getId()) {
            case R.id.iv_update_sign_xyz: //签约协议拍照
                showPhotoPicker(AGREEMENT_REQUEST_CODE);
                break;
            case R.id.iv_update_sign_scz: //手持照片拍照
                showPhotoPicker(RESIDENT_REQUEST_CODE);
                break;
            case R.id.text_one: //协议样例
                showSampleDialog("签约协议照片", "建议签约协议第一页和最后一页放在一起合拍", R.mipmap.ic_sign_agreement_demo);
                break;
            case R.id.text_two: //手持照片样例
                showSampleDialog("居民手持照片", "居民手持证件照片或手持协议照片", R.mipmap.personal_demo);
                break;
            case R.id.bt_update_sign: //提交签约
                showUpdateReasonDialog();
                break;
            case R.id.ll_select_package: //选择服务包
                ServicePackActivity.start(this, UserSession.uid, signInfo.residentId);
                break;
            case R.id.rl_focus_groups: //选择重点人群
                // With no options loaded yet, the list is fetched first and loadFocusGroups opens
                // the dialog on success; otherwise the dialog opens at once on the current data.
                if (data.size() <= 0) {
                    loadFocusGroups();
                } else {
                    showFocusGroupDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示修改签约的对话框
     */
    private void showUpdateReasonDialog() {
        // A package is needed either from the original contract or from a new pick; without one
        // the Snackbar offers to open the package picker and nothing else happens.
        if (TextUtils.isEmpty(packageName) && selectedPackage == null) {
            Snackbar.make(bt_update_sign, "请选择服务包", Snackbar.LENGTH_LONG)
                    .setAction("确定选择", v -> ServicePackActivity.start(this, UserSession.uid, signInfo.residentId))
                    .show();
            return;
        }

        View upReasonView = View.inflate(this, R.layout.prompt_dialog, null);
        EditText et_msg = (EditText) upReasonView.findViewById(R.id.et_msg);
        TextView tv_yes = (TextView) upReasonView.findViewById(R.id.tv_yes);
        TextView tv_prompt_title = (TextView) upReasonView.findViewById(R.id.tv_prompt_title);
        TextView tv_no = (TextView) upReasonView.findViewById(R.id.tv_no);

        // Refills the last reason and puts the cursor at its end.
        if (!TextUtils.isEmpty(updateMsg)) {
            et_msg.setText(updateMsg);
            et_msg.setSelection(updateMsg.length());
        }

        tv_yes.setText("确定");
        tv_prompt_title.setText("修改原因");
        tv_no.setText("取消");

        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(upReasonView);
        // Outside touches do not close it; only the two text buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        tv_no.setOnClickListener(v -> dismissDialog(dialog, v));

        tv_yes.setOnClickListener(v -> submitUpdateReason(et_msg, dialog, v));
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void submitUpdateReason(EditText et_msg, Dialog dialog, View v) {
        // The trimmed text is stored even when rejected, so it reappears next time the dialog
        // opens.
        updateMsg = et_msg.getText().toString().trim();
        // Empty or longer than 200 characters (201 fails, 200 passes) keeps the reason dialog
        // open; a valid reason opens the notice dialog and then closes this one.
        if (TextUtils.isEmpty(updateMsg)) {
            Snackbar.make(et_msg, "修改原因不能为空！", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive, view -> retryReasonEmpty(view))
                    .show();
        } else if (updateMsg.length() > 200) {
            Snackbar.make(et_msg, "修改原因不能超过200个字符！", Snackbar.LENGTH_LONG)
                    .setAction(R.string.button_positive, view -> retryReasonTooLong(view))
                    .show();
        } else {
            showNoticeDialog();
            dialog.dismiss();
        }
    }

    private static void retryReasonEmpty(View view) {

    }

    private static void retryReasonTooLong(View view) {

    }

    /**
     * Last confirmation before anything is sent; not cancelable, so only its buttons close it.
     */
    private void showNoticeDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("重要提醒：")
                .setMessage("请确认居民已经知晓各项详细费用，并已支付需要个人自付部分费用，然后再修改签约，请注意！！！")
                .setPositiveButton("我已确认", (dialog, which) -> {
                    //判断签约协议照片是否被修改了
                    agreementPhotoIsLocal = isLocalFile(agreementPhotoUrl);
                    //判断居民手持照片是否被修改了
                    residentPhotoIsLocal = isLocalFile(certPhotoUrl);
                    //上传照片
                    if (agreementPhotoIsLocal && residentPhotoIsLocal) {
                        // Agreement is always passed before the resident photo; upload part names
                        // follow this order, and submitSignUpdate pads ids assuming agreement
                        // first.
                        compressPhotos(agreementPhotoUrl, certPhotoUrl);
                    } else if (agreementPhotoIsLocal) {
                        compressPhotos(agreementPhotoUrl);
                    } else if (residentPhotoIsLocal) {
                        compressPhotos(certPhotoUrl);
                    } else {
                        // With no new photos an empty id string is passed, so certPhotoId is left
                        // out of the request.
                        submitSignUpdate("");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Luban's get() compresses synchronously, so it runs on a new thread; upload is started back
     * on the UI thread once all files are done.
     */
    private void compressPhotos(String... list) {
        final List<String> compressList = Arrays.asList(list);
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMsg("正在压缩照片");
        dialog.show();
        new Thread(() -> {
            try {
                List<File> compressPhotos =//压缩照片
                        Luban.with(GuangDongSignTheContractUpdateActivity.this)//参数为上下文
                                .load(compressList)
                                .ignoreBy(100)
                                .get();
                runOnUiThread(() -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    //上传照片
                    uploadPhotos(compressPhotos);
                });
            } catch (IOException e) {
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                runOnUiThread(() -> showHint("压缩照片时出错"));
            }
        }).start();
    }

    private void uploadPhotos(List<File> list) {
        // Uploads only while no upload has succeeded since the last photo pick. Once one succeeds,
        // a later submit (for example after the server rejects the update) reuses the stored id
        // string and skips compression output.
        if (TextUtils.isEmpty(uploadedCertPhotoUrl) || !photoUploaded) {
            AppLog.verbose("开始上传照片~~~");
            //构造请求
            final StringRequest uploadImgRequest = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            uploadImgRequest.setCancelSign(TAG);
            uploadImgRequest.setConnectTimeout(80000);
            uploadImgRequest.setReadTimeout(80000);
            // Parts are named image0, image1 by list index; a missing file is skipped with a toast
            // while the request still goes out with the other parts.
            for (int i = 0; i < list.size(); i++) {
                File file = list.get(i);
                if (file.isFile() && file.exists()) {
                    FileBinary fileBinary = new FileBinary(file);
                    uploadImgRequest.add("image" + i, fileBinary);
                } else {
                    ToastUtils.showToastNoContext("该图片已丢失：" + file.getName());
                }
            }
            // Runs with a progress message; the callback starts the submit, so photo upload and
            // contract update happen in sequence.
            CallServer.INSTANCE.add(this, "正在上传照片...", false, 0, uploadImgRequest, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, @NonNull HttpResponse<String> response) {
                    // photoUploaded turns true even with an empty result, but the check above also
                    // needs a non-empty id string to skip uploading, so an empty result means the
                    // next submit uploads again.
                    photoUploaded = true;
                    uploadedCertPhotoUrl = response.getResult();
                    if (!TextUtils.isEmpty(uploadedCertPhotoUrl)) {
                        // Removes quote characters around the returned string, turning "\"12,13\""
                        // into 12,13.
                        uploadedCertPhotoUrl = uploadedCertPhotoUrl.replace("\"", "");
                        //删除图片缓存
                        new Thread(() -> deleteFiles(list)).start();
                        submitSignUpdate(uploadedCertPhotoUrl);
                    } else {
                        submitSignUpdate("");
                    }
                }

                private void deleteFiles(List<File> list) {
                    for (File file : list) {
                        // A file with the same path as either picked photo is kept, so the user's
                        // own picture is not deleted.
                        if (file.getPath().equals(agreementPhotoUrl) || file.getPath().equals(certPhotoUrl)) {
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
                    SnackbarUtils.showLongSnackbar(tv_update_sign_name, "图片上传失败，请重试");
                }
            });
        } else {
            AppLog.verbose("照片已上传：" + uploadedCertPhotoUrl);
            submitSignUpdate(uploadedCertPhotoUrl);
        }
    }

    /**
     * Builds and sends the update; ids is the uploaded id string or empty when no photo changed.
     */
    private void submitSignUpdate(String ids) {
        AppLog.info("SignTheContractActivity 图片ID串:" + ids);
        JsonRequest<UserBean> signContractRequest = new JsonRequest<>(ApiConfig.UPDATE_SIGN_CONTRACT_URL,
                RequestMethod.POST, UserBean.class);
        signContractRequest.setCancelSign(TAG);
        signContractRequest.add("signId", signInfo.signId);
        // A newly picked package wins over the contract's original one.
        if (selectedPackage != null) {
            signContractRequest.add("packageId", selectedPackage.id);
        } else {
            signContractRequest.add("packageId", signInfo.packageId);
        }
        signContractRequest.add("updateReason", updateMsg);
        String fgoIds = focusGroupIds.toString();
        String startDates = focusGroupDates.toString();
        // Ids and dates are sent only together; both are empty when no focus group is selected.
        if (!TextUtils.isEmpty(fgoIds) && !TextUtils.isEmpty(startDates)) {
            signContractRequest.add("fgoIds", fgoIds);
            signContractRequest.add("startDates", startDates);
        }
        // certPhotoId must hold the agreement id first and the resident id second; when only one
        // photo was uploaded the other slot is filled from signInfo, or with -1 when it has no id.
        // Agreement upload returning 57 with signInfo.certPhotoId 12 gives "57,12"; resident
        // upload 57 with photoSign 0 gives "-1,57".
        if (!TextUtils.isEmpty(ids)) {
            if (agreementPhotoIsLocal && !residentPhotoIsLocal) {
                if (signInfo.certPhotoId > 0) {
                    ids += "," + signInfo.certPhotoId;
                } else {
                    ids += ",-1";
                }
            } else if (!agreementPhotoIsLocal && residentPhotoIsLocal) {
                if (signInfo.photoSign > 0) {
                    ids = signInfo.photoSign + "," + ids;
                } else {
                    ids = "-1" + "," + ids;
                }
            }
            signContractRequest.add("certPhotoId", ids);
        }
        CallServer.INSTANCE.add(GuangDongSignTheContractUpdateActivity.this, "正在修改签约...", false, 0x30, signContractRequest, new HttpCallback<UserBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<UserBean> response) {
                UserBean userBean = response.getResult();
                if (userBean != null) {
                    // Status 0 means success: the affirm_success string is posted on EventBus, the
                    // open PeoPleInfoActivity is finished if there is one, and this screen closes.
                    // Any other status shows the server message and keeps the screen for a retry;
                    // a null result does nothing.
                    if (userBean.status == 0) {
                        ToastUtils.showToastNoContext("修改签约成功");
                        EventBus.getDefault().post(getResources().getString(R.string.affirm_success));
                        Activity acty = APP.getActivityOfClass(PeoPleInfoActivity.class);
                        if (acty != null) {
                            acty.finish();
                        }
                        finish();
                    } else {
                        new AlertDialog.Builder(GuangDongSignTheContractUpdateActivity.this)
                                .setCancelable(false)
                                .setTitle("提示：")
                                .setMessage("修改签约失败，请重试，失败原因：" + userBean.message)
                                .setPositiveButton(R.string.confirm, null)
                                .show();
                    }
                }
            }
        });
    }

    private void loadFocusGroups() {
        // Cancels any request still pending for this screen before loading the list.
        CallServer.INSTANCE.cancelBySign(TAG);
        JsonRequest<FocusGroupBean> focusGroupsRequest = new JsonRequest<>(ApiConfig.FOCUS_GROUP_OPTIONS_URL, FocusGroupBean.class);
        focusGroupsRequest.setCancelSign(TAG);
        focusGroupsRequest.add("uid", signInfo.residentId);
        CallServer.INSTANCE.add(GuangDongSignTheContractUpdateActivity.this, "获取重点人群列表中...", 0x18, focusGroupsRequest, new HttpCallback<FocusGroupBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<FocusGroupBean> response) {
                FocusGroupBean focusGroupBean = response.getResult();
                if (focusGroupBean != null) {
                    if (focusGroupBean.status == 0) {
                        // Same id matching as in initView; both branches add the full option list,
                        // and selected entries first receive their time and flags.
                        data.clear();
                        List<FocusGroupBean.DataBean.SelectedList> selectedList = focusGroupBean.data.selectedList;
                        List<FocusGroupBean.DataBean.OptionsListBean> optionsList = focusGroupBean.data.optionsList;
                        if (selectedList != null && selectedList.size() > 0) {
                            for (FocusGroupBean.DataBean.SelectedList tmp : selectedList) {
                                for (FocusGroupBean.DataBean.OptionsListBean op : optionsList) {
                                    if (tmp.id == op.id) {
                                        op.date = tmp.time;
                                        op.select = true;
                                        op.changeable = tmp.changeable;
                                    }
                                }
                            }
                            data.addAll(focusGroupBean.data.optionsList);
                        } else {
                            data.addAll(focusGroupBean.data.optionsList);
                        }
                        // The snapshot is rebuilt from the fresh list so a later cancel restores
                        // the server state.
                        backupOptions.clear();
                        for (FocusGroupBean.DataBean.OptionsListBean tmp : data) {
                            backupOptions.add(new FocusGroupBean.DataBean.OptionsListBean(tmp.name, tmp.id, tmp.select, tmp.date, tmp.pickTimeDialog));
                        }

                        showFocusGroupDialog();
                    } else {
                        SnackbarUtils.showLongSnackbar(bt_update_sign, focusGroupBean.message);
                    }
                }
            }
        });
    }

    private void showFocusGroupDialog() {
        if (focusGroupBuilder == null) {
            focusGroupBuilder = new AlertDialog.Builder(this);
            focusGroupBuilder.setIcon(R.mipmap.ic_launcher);
            focusGroupBuilder.setTitle("重点人群");
            focusGroupBuilder.setCancelable(false);
        }
        // The builder is shared, but the view and adapter are created again each time on the
        // current data list.
        View view = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        RecyclerView rl_select_list = (RecyclerView) view.findViewById(R.id.rl_select_list);
        rl_select_list.setLayoutManager(new LinearLayoutManager(this));
        rl_select_list.addItemDecoration(new DividerItemDecoration(this, 1));
        ///////////////////////////adapter/////////////////////////////////////////////////
        CommonAdapter<FocusGroupBean.DataBean.OptionsListBean> adapter = new CommonAdapter<FocusGroupBean.DataBean.OptionsListBean>(APP.context, R.layout.dialog_select_focus_groups_item, data) {
            @Override
            public void convert(ViewHolder holder, FocusGroupBean.DataBean.OptionsListBean optionsListBean, int position) {
                bindItem(holder, optionsListBean, position);
            }

            protected void bindItem(ViewHolder holder, FocusGroupBean.DataBean.OptionsListBean item, int position) {
                // Colors are read from data at the same position as item, which is the same object
                // in that list.
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = GuangDongSignTheContractUpdateActivity.this.data.get(position);
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                TextView tv_date = (TextView) holder.getView(R.id.tv_date);
                // Options that may not be changed are drawn in grey; clicks on them only show a
                // toast.
                if (optionsListBean.changeable) {
                    tv_title.setTextColor(getColorR(R.color.black));
                    tv_date.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                } else {
                    tv_title.setTextColor(getColorR(R.color.color_grey_888888));
                    tv_date.setTextColor(getColorR(R.color.color_grey_888888));
                }
                holder.setText(R.id.tv_title, item.name);
                String date = item.date;
                holder.setText(R.id.tv_date, TextUtils.isEmpty(date) ? "选择开始时间" : "开始时间：" + date);
                holder.setChecked(R.id.cb_select, item.select);
            }
        };
        rl_select_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                if (data.get(pos).changeable) {
                    CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
                    // Checking opens the date picker and the box is ticked only when a date is
                    // confirmed; unchecking clears the flag at once but keeps the stored date.
                    boolean nowISChecked = !cb_select.isChecked();
                    ToastUtils.debugMessage(APP.context, "Click pos = " + pos);
                    if (nowISChecked) {
                        DatePickDialog pickTimeDialog = data.get(pos).pickTimeDialog;
                        // The picker is cached on its option, so reopening it keeps the earlier
                        // choice; the maximum date is set again from the server time each time.
                        if (pickTimeDialog == null) {
                            pickTimeDialog = new DatePickDialog(GuangDongSignTheContractUpdateActivity.this);
                            pickTimeDialog.setYearLimit(100);
                            pickTimeDialog.setStartDate(DateUtils.getDate());
                            pickTimeDialog.setMaxDate(UserSession.serverTime);
                            pickTimeDialog.setTitle("选择开始时间");
                            pickTimeDialog.setType(DatePickType.TYPE_YMDH);
                            pickTimeDialog.setCancelable(false);
                            data.get(pos).pickTimeDialog = pickTimeDialog;
                        } else {
                            pickTimeDialog.setMaxDate(UserSession.serverTime);
                        }
                        showPickTimeDialog(pickTimeDialog, view, pos, cb_select);
                    } else {
                        cb_select.setChecked(false);
                        data.get(pos).select = false;
                    }
                } else {
                    ToastUtils.showMessage(APP.context, "该居民此选项不可修改");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                return false;
            }
        });
        // Buttons are set again on every call so their handlers act on the current dialog.
        focusGroupBuilder.setView(view);

        focusGroupBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> onFocusGroupConfirmed(dialog, which));
        focusGroupBuilder.setNegativeButton("取消", (dialog, which) -> onFocusGroupCancelled(dialog, which));
        // Shows a new dialog only if none exists or the last one is closed, preventing two stacked
        // dialogs.
        if ((focusGroupDialog != null && !focusGroupDialog.isShowing()) || focusGroupDialog == null) {
            focusGroupDialog = focusGroupBuilder.show();
        }
    }

    private void onFocusGroupConfirmed(DialogInterface dialog, int which) {
        // Confirming copies the dialog edits into the snapshot and rebuilds the text, ids and
        // dates.
        refreshFocusGroupText(true);
    }

    private void onFocusGroupCancelled(DialogInterface dialog, int which) {
        // Cancelling restores selection, date and cached picker from the snapshot by id, undoing
        // every edit since the last confirm or load.
        for (FocusGroupBean.DataBean.OptionsListBean back : backupOptions) {
            for (FocusGroupBean.DataBean.OptionsListBean real : data) {
                if (back.id == real.id) {
                    real.pickTimeDialog = back.pickTimeDialog;
                    real.select = back.select;
                    real.date = back.date;
                }
            }
        }
    }

    /**
     * isFromDialog true first copies data into the snapshot by id; false uses the snapshot as it
     * is.
     */
    private void refreshFocusGroupText(boolean isFromDialog) {
        if (isFromDialog) {
            for (FocusGroupBean.DataBean.OptionsListBean real : data) {
                for (FocusGroupBean.DataBean.OptionsListBean back : backupOptions) {
                    if (real.id == back.id) {
                        back.select = real.select;
                        back.date = real.date;
                        back.pickTimeDialog = real.pickTimeDialog;
                    }
                }
            }
        }
        // All three builders are cleared before rebuilding, so repeated calls do not add entries
        // twice.
        focusGroupText.delete(0, focusGroupText.toString().length());
        focusGroupIds.delete(0, focusGroupIds.toString().length());
        focusGroupDates.delete(0, focusGroupDates.toString().length());
        List<FocusGroupBean.DataBean.OptionsListBean> tmp = new ArrayList<>();
        for (FocusGroupBean.DataBean.OptionsListBean b : backupOptions) {
            if (b.select) {
                tmp.add(b);
            }
        }
        // Comma and blank-line separators go only between items: selected ids 3 and 7 with dates
        // d3 and d7 give ids "3,7", dates "d3,d7" and two name/date blocks separated by a blank
        // line. No selection gives empty strings and the "选择重点人群" prompt.
        for (int i = 0; i < tmp.size(); i++) {
            FocusGroupBean.DataBean.OptionsListBean item = tmp.get(i);
            if (item.select) {
                String name = item.name;
                String date = item.date;
                int id = item.id;
                if (i < tmp.size() - 1) {
                    focusGroupIds.append(id).append(",");
                    focusGroupDates.append(date).append(",");
                    focusGroupText.append(name).append("\n开始时间：").append(date).append("\n\n");
                } else {
                    focusGroupIds.append(id);
                    focusGroupDates.append(date);
                    focusGroupText.append(name).append("\n开始时间：").append(date);
                }
            }
        }
        String strFocusGroup = focusGroupText.toString();
        tv_update_sign_focus_groups.setText(TextUtils.isEmpty(strFocusGroup) ? "选择重点人群" : strFocusGroup);
    }

    /**
     * The confirm listener is set again on each call so it writes to the row and position just
     * clicked.
     */
    private void showPickTimeDialog(DatePickDialog pickTimeDialog, View view, int pos, CheckBox cb_select) {
        //选择时间回调
        pickTimeDialog.setOnSureListener(date -> {
            // The picker offers hours, but only year, month and day are kept in the default
            // locale.
            String selectDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_date.setText("开始时间：" + selectDateStr);
            // The list entry and the visible row are both updated so the row is right before the
            // adapter rebinds.
            data.get(pos).date = selectDateStr;
            cb_select.setChecked(true);
            data.get(pos).select = true;
        });
        // Avoids showing the same cached picker twice.
        if (!pickTimeDialog.isShowing()) {
            pickTimeDialog.show();
        }
    }

    /**
     * 显示示例照片的样例弹窗
     *
     * @param title 弹窗标题
     * @param hint  提示文字
     * @param resID 图片资源ID
     */
    private void showSampleDialog(String title, String hint, @DrawableRes int resID) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(resID));
        // Attaching PhotoView lets the sample image be zoomed inside the dialog.
        new PhotoViewAttacher(imageView);
        alertDialog.setView(imageView);

        alertDialog.setTitle(title);
        alertDialog.setMessage(hint);
        alertDialog.show();
    }

    @Override
    public void setListener() {
        //图片选择Fragment的监听器
        pictureFragment.setOnSelcectClickListener(new OnSelectListener() {
            @Override
            public void onSelectClick(@Nullable String tag) {
                // An empty tag in the album callback is ignored; an unknown tag closes the
                // fragment with an error hint.
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onSelectClick回调：" + tag);
                    switch (tag) {
                        case RESIDENT_TAG:
                            // Album picks carry the request code of the photo being replaced,
                            // which dataListener later uses.
                            pictureFragment.fromAlbum(RESIDENT_REQUEST_CODE, null, 1, 3);
                            break;
                        case AGREEMENT_TAG:
                            pictureFragment.fromAlbum(AGREEMENT_REQUEST_CODE, null, 1, 3);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                }
            }

            @Override
            public void onCameraClick(@Nullable String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    switch (tag) {
                        case RESIDENT_TAG:
                            pictureFragment.showCamera(RESIDENT_REQUEST_CODE);
                            break;
                        case AGREEMENT_TAG:
                            pictureFragment.showCamera(AGREEMENT_REQUEST_CODE);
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
            public void onCheckClick(@Nullable String tag) {
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onCheckClick回调：" + tag);
                    ArrayList<String> previewList = new ArrayList<>();
                    switch (tag) {
                        case RESIDENT_TAG:
                            if (!TextUtils.isEmpty(certPhotoUrl)) {
                                // A server photo opens the web image viewer; a local file is
                                // previewed in the fragment.
                                if (certPhotoUrl.startsWith("http")) {
                                    ImageActivity.startWebAddress(GuangDongSignTheContractUpdateActivity.this, certPhotoUrl);
                                    pictureFragment.dismiss();
                                } else {
                                    File file = new File(certPhotoUrl);
                                    if (file.exists() && file.isFile()) {
                                        previewList.add(certPhotoUrl);
                                        pictureFragment.previewImage(RESIDENT_REQUEST_CODE, previewList, 0, false);
                                    } else {
                                        // A local path whose file no longer exists is treated as
                                        // no photo: the view shows the camera icon and the path is
                                        // cleared.
                                        iv_update_sign_scz.setImageResource(R.drawable.action_camera);
                                        certPhotoUrl = null;
                                        dismiss(R.string.please_select_photo);
                                    }
                                }
                            } else {
                                dismiss(R.string.please_select_photo);
                            }
                            break;
                        case AGREEMENT_TAG:
                            if (!TextUtils.isEmpty(agreementPhotoUrl)) {
                                if (agreementPhotoUrl.startsWith("http")) {
                                    ImageActivity.startWebAddress(GuangDongSignTheContractUpdateActivity.this, agreementPhotoUrl);
                                    pictureFragment.dismiss();
                                } else {
                                    File file = new File(agreementPhotoUrl);
                                    if (file.exists() && file.isFile()) {
                                        previewList.add(agreementPhotoUrl);
                                        pictureFragment.previewImage(AGREEMENT_REQUEST_CODE, previewList, 0, false);
                                    } else {
                                        iv_update_sign_xyz.setImageResource(R.drawable.action_camera);
                                        agreementPhotoUrl = null;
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

            @Override
            public void dataListener(int requestCode, @NotNull ArrayList<String> pictureList) {
                AppLog.verbose("dataListener回调：" + requestCode);
                // Any new pick or clear forces a new upload on the next submit, even if an earlier
                // upload succeeded.
                photoUploaded = false;
                // An empty result clears that photo; otherwise only the first path is used.
                if (pictureList.isEmpty()) {
                    switch (requestCode) {
                        case RESIDENT_REQUEST_CODE:
                            iv_update_sign_scz.setImageResource(R.drawable.action_camera);
                            certPhotoUrl = null;
                            break;
                        case AGREEMENT_REQUEST_CODE:
                            iv_update_sign_xyz.setImageResource(R.drawable.action_camera);
                            agreementPhotoUrl = null;
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                } else {
                    AppLog.verbose(pictureList.toString());
                    switch (requestCode) {
                        case RESIDENT_REQUEST_CODE:
                            certPhotoUrl = pictureList.get(0);
                            loadPhoto(iv_update_sign_scz, certPhotoUrl);
                            break;
                        case AGREEMENT_REQUEST_CODE:
                            agreementPhotoUrl = pictureList.get(0);
                            loadPhoto(iv_update_sign_xyz, agreementPhotoUrl);
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                }
            }

            private void showHintOnDismiss(@StringRes int strID) {
                showHint(strID);
            }

            private void dismiss(@StringRes int strID) {
                // The hint is shown only after the fragment has closed.
                pictureFragment.dismiss(() -> showHintOnDismiss(strID));
            }
        });
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    /**
     * 服务包选择回调
     */
    @Subscribe
    public void onMessageEvent(ServicePackBean.DataBean servicePack) {
        // Stores the package, which makes the submit check pass and replaces the package id sent
        // to the server.
        if (servicePack != null) {
            selectedPackage = servicePack;
            packageName =servicePack.packageName;
            tv_update_sign_select_package.setText(selectedPackage.packageName);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("提示：\n");
            stringBuilder.append("\t总价格：");
            stringBuilder.append("\t");
            stringBuilder.append(selectedPackage.charge);
            stringBuilder.append("元\n");
            // Builds a price summary: charge 120 with fee lines A 100 and B 20 gives a total line
            // and two fee lines, each ending in 元, with no newline after the last.
            for (int i = 0; i < servicePack.packagePrices.size(); i++) {
                ServicePackBean.DataBean.PackagePricesBean packagePrices = servicePack.packagePrices.get(i);
                if (i < servicePack.packagePrices.size() - 1) {
                    stringBuilder.append("\t");
                    stringBuilder.append(packagePrices.feeWayName);
                    stringBuilder.append("：");
                    stringBuilder.append("\t");
                    stringBuilder.append(packagePrices.feeWayCharge);
                    stringBuilder.append("元");
                    stringBuilder.append("\n");
                } else {
                    stringBuilder.append("\t");
                    stringBuilder.append(packagePrices.feeWayName);
                    stringBuilder.append("：");
                    stringBuilder.append("\t");
                    stringBuilder.append(packagePrices.feeWayCharge);
                    stringBuilder.append("元");
                }
                // The prompt turns red when the fee line with this id has a non-zero charge and
                // grey when it is zero; without that line the color stays as it was.
                if (packagePrices.feeWayId == 302.0d) {
                    if (packagePrices.feeWayCharge != 0) {
                        promptMsg1.setTextColor(getColorR(R.color.colorRed));
                    } else {
                        promptMsg1.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                    }
                }
            }
            promptMsg1.setText(stringBuilder.toString());
        }
    }

    @Subscribe
    public void onMessageEvent(RequestDialogCancel cancel) {
        // Cancelling the request dialog cancels every pending request of this screen.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    /**
     * 判断是否是本地文件
     */
    private boolean isLocalFile(String path) {
        AppLog.verbose("======" + path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File photoFile = new File(path);
        return photoFile.exists() && photoFile.isFile();
    }

    /**
     * 显示照片选择弹窗
     *
     * @param requestCode 请求码
     */
    public void showPhotoPicker(int requestCode) {
        // The tag given here is what the listener callbacks receive; other codes do nothing.
        switch (requestCode) {
            case RESIDENT_REQUEST_CODE:
                pictureFragment.show(getSupportFragmentManager(), RESIDENT_TAG);
                break;
            case AGREEMENT_REQUEST_CODE:
                pictureFragment.show(getSupportFragmentManager(), AGREEMENT_TAG);
                break;
        }
    }

    /**
     * 加载图片
     */
    private void loadPhoto(ImageView iv, final String str) {
        // A time-based signature makes Glide skip its cache, so a new picture saved at the same
        // path still shows; an empty path leaves the view unchanged.
        if (!TextUtils.isEmpty(str)) {
            File photoFile = new File(str);
            Glide.with(this).load(photoFile)
                    .apply(new RequestOptions()
                            .signature(new ObjectKey(System.currentTimeMillis()))
                            .error(R.mipmap.ic_pic_failed) //加载失败图
                    )
                    .into(iv);
        }
    }

    /**
     * 设置图片的宽高
     */
    private void setImageSize(ImageView imageView, int width, int height) {
        // The existing params are read first; the last call reapplies that object with only its
        // height changed.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        imageView.layout(0, 0, width, height);
        params.height = height;
        imageView.setLayoutParams(params);
    }

    /**
     * 清除照片
     *
     * @param path        照片地址
     * @param requestCode 请求码
     * @param iv          ImageView控件
     */
    private void clearPhoto(String path, int requestCode, ImageView iv) {
        // Empty path only shows a hint; otherwise the path for that request code is cleared and
        // the camera icon shown, so isLocalFile later treats the photo as unchanged.
        if (TextUtils.isEmpty(path)) {
            showHint("请先选择照片");
            return;
        }
        switch (requestCode) {
            case RESIDENT_REQUEST_CODE:
                certPhotoUrl = null;
                break;
            case AGREEMENT_REQUEST_CODE:
                agreementPhotoUrl = null;
                break;
            default:
                break;
        }
        iv.setImageResource(R.drawable.action_camera);
    }
}
