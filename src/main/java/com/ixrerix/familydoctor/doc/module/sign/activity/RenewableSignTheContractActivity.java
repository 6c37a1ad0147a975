/*
 * Lets a doctor renew a resident's signing contract. The resident info and focus-group lists
 * passed to start8 fill the form. The user can replace the two contract photos, pick a service
 * package (which arrives over EventBus) and pick focus groups with start dates. On confirmation,
 * startSign finds which photos are local files, compresses them on a worker thread and uploads
 * them. It then merges the returned ids with the stored server ids into "agreementId,certId" and
 * posts the renewal. Focus-group edits live in data, with originalOptions as the snapshot a cancel
 * restores; updateFocusGroupText rebuilds the id and time strings that submitSign sends.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import unnamed.FileUtils;
import unnamed.AppLog;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import unnamed.OnSelectListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.DatePickDialog;
import unnamed.OnDateClearedListener;
import unnamed.OnSureListener;
import unnamed.DatePickType;

/**
 * 申请续约签约界面
 */
public class RenewableSignTheContractActivity extends BaseActivity {

    /**
     * Every request here is tagged with this value as its cancel sign, so a single
     * cancelBySign(TAG) drops loading, uploading and submitting together: on dialog cancel, before
     * loading focus groups and in onDestroy.
     */
    private final static String TAG = "SignTheContractActivity";
    /**
     * Extra keys shared by start8 and initView; both sides must use the same names, or initView
     * finds nothing and the form stays empty.
     */
    private final static String SELECTED_LIST_EXTRA = "selectedList",
            OPTIONS_LIST_EXTRA = "optionsList",
            INFO_EXTRA = "info";
    /**
     * Request codes handed to the picture fragment; dataListener and previewImage use them to tell
     * which of the two photo slots a result belongs to.
     */
    private static final int
            RESIDENT_PHOTO_REQUEST_CODE = 100,// 签约协议（居民持证件照片的）请求码
            AGREEMENT_PHOTO_REQUEST_CODE = 101;// 签约协议照片的请求码
    /**
     * 签约协议（居民持证件照片的）图片选择
     */
    private final static String RESIDENT_PHOTO_KEY = "IV_RESIDNET",
            AGREEMENT_PHOTO_KEY = "IV_AGREEMENT";
    @BindView(R.id.ll_validatecode_view)
    LinearLayout llValidatecodeView;
    @BindView(R.id.et_validatecode)
    EditText etValidatecode;
    @BindView(R.id.rl_gender)
    RelativeLayout rlGender;
    @BindView(R.id.tv_resident_phone)
    TextView tvResidentPhone;
    @BindView(R.id.bt_send_validatecode)
    Button btSendValidatecode;
    @BindView(R.id.select_package)
    TextView selectPackage;
    @BindView(R.id.affirm)
    Button affirm;
    @BindView(R.id.focus_groups)
    TextView focusGroups;
    @BindView(R.id.iv_resident)
    ImageView ivResidnet;
    @BindView(R.id.iv_agreement)
    ImageView ivAgreement;
    @BindView(R.id.prompt_msg_1)
    TextView promptMsg1;
    @BindView(R.id.gender)
    TextView gender;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.id_card)
    TextView idCard;
    @BindView(R.id.certificate_type)
    TextView certificateType;
    /**
     * Snapshot of the focus-group options, built as new objects from the fields of data so that
     * ticking rows in the dialog does not change it. onFocusGroupCancel restores data from it, and
     * a confirm writes data back into it.
     */
    private ArrayList<FocusGroupBean.DataBean.OptionsListBean> originalOptions;
    /**
     * 选择图片的对话框
     */
    private SelectPictureFragment pictureFragment;
    /**
     * 重点人群对话框构造者
     */
    private AlertDialog.Builder focusGroupDialogBuilder;
    /**
     * Kept so that a second tap does not open another copy while one is showing, and so that
     * onDestroy can dismiss it.
     */
    private AlertDialog focusGroupDialog;
    /**
     * 选择的重点人群的ID和开始时间
     */
    private StringBuilder groupIdsBuilder, startTimesBuilder;
    /**
     * 签约协议照片id
     */
    private long photoSignId;
    /**
     * 证件照片id
     */
    private long certPhotoId;
    /**
     * 签约协议照片路径
     */
    private String agreementPhotoPath;
    /**
     * 签约协议（居民持证件照片的）路径
     */
    private String residentPhotoPath;
    /**
     * Set by startSign from isLocalFile just before compressing. The upload success callback reads
     * them to decide which half of the id pair came from the server response and which from the
     * stored ids.
     */
    private boolean residentIsLocalFile, agreementIsLocalFile;
    /**
     * 所有重点人群
     */
    private List<FocusGroupBean.DataBean.OptionsListBean> data;
    /**
     * Recreated each time showFocusGroupDialog runs. deselectConflicting notifies it, which works
     * because dates can only be picked from inside that dialog, after the adapter exists.
     */
    private CommonAdapter<FocusGroupBean.DataBean.OptionsListBean> mAdapter;
    /**
     * 已选的重点人群
     */
    private StringBuilder groupNamesBuilder;
    // 选择的服务包信息
    private ServicePackBean.DataBean selectedPackage;
    /**
     * Built by string concatenation in initView, so it holds the numeric sign id as text; it is
     * sent unchanged with the renewal request.
     */
    private String signId;
    // 用户ID
    private long residentUid;
    // 联系电话
    private String residentPhone;
    /**
     * 上传后的照片ID
     */
    private String uploadedPhotoIds;
    /**
     * 照片是否上传，避免重复上传
     */
    private boolean photosUploaded = false;

    /**
     * 启动本页面
     *
     * @param context      上下文
     * @param residentInfo 居民信息
     */
    public static void start8(Context context, SignInfoBean.DataBean residentInfo, ArrayList<FocusGroupBean.DataBean.SelectedList> selectedList, ArrayList<FocusGroupBean.DataBean.OptionsListBean> optionsLists) {
        // The info extra goes in as a Parcelable and both lists as Serializable ArrayLists;
        // initView reads them back with the matching getters. CLEAR_TOP together with SINGLE_TOP
        // reuses an instance already in the task instead of stacking a second copy.
        Intent intent = new Intent(context, RenewableSignTheContractActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INFO_EXTRA, residentInfo);
        intent.putExtra(SELECTED_LIST_EXTRA, selectedList);
        intent.putExtra(OPTIONS_LIST_EXTRA, optionsLists);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.sign_activity_renewable_sign_the_contract;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // The containers are created before the extras are read because onClick,
        // updateFocusGroupText and submitSign use them even when no extras arrived.
        data = new ArrayList<>();
        groupNamesBuilder = new StringBuilder();
        originalOptions = new ArrayList<>();
        groupIdsBuilder = new StringBuilder();
        startTimesBuilder = new StringBuilder();
        // One fragment instance serves both photo slots; the tag given to show() in
        // showPhotoPicker is what the listener later switches on.
        pictureFragment = SelectPictureFragment.Companion.newInstance(false);
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            final SignInfoBean.DataBean info = arguments.getParcelable(INFO_EXTRA);
            if (info != null) {
                // A package object is rebuilt from the current contract so the form can be
                // submitted without picking again. Only the name and id are set, so the price
                // prompt appears only after a package is picked through onMessageEvent.
                selectedPackage = new ServicePackBean.DataBean();
                selectedPackage.packageName = info.packageName;
                selectedPackage.id = info.packageId;
                selectPackage.setText(selectedPackage.packageName);
                //  性别小于0时不显示性别一栏
                if (info.gender < 0) {
                    rlGender.setVisibility(View.GONE);
                } else {
                    // Any non-negative value other than 1 shows the female label; for example 0
                    // and 2 both show "女".
                    gender.setText(info.gender == 1 ? "男" : "女");
                }
                name.setText(info.residentName);
                idCard.setText(info.idCard);
                certificateType.setText(info.certificateName);

                residentUid = info.residentId;
                residentPhone = info.telephone;
                //  签约id
                signId = info.signId + "";

                // The phone is shown and kept in the field; the send-code button checks that field
                // before going on.
                tvResidentPhone.setText(residentPhone);
                /*默认显示已经选好的签约协议照片*/
                agreementPhotoPath = info.photoSignUrl;
                // The existing photo URL and its server id are kept side by side. If the user
                // never replaces that photo, the id is sent again, either by submitSign or by the
                // upload callback.
                photoSignId = info.photoSign;
                /*默认显示已经选好的证件照*/
                residentPhotoPath = info.certPhotoIdUrl;
                certPhotoId = info.certPhotoId;
                // Only paths starting with "http" are loaded; anything else leaves the layout's
                // default image. isLocalFile later treats such a URL as not local, because a File
                // built from it does not exist.
                if (!TextUtils.isEmpty(agreementPhotoPath) && agreementPhotoPath.startsWith("http")) {
                    /*网络图片*/
                    Glide.with(this)
                            .load(agreementPhotoPath)
                            .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.action_camera).error(R.mipmap.ic_pic_failed))
                            .thumbnail(0.2f)
                            .into(ivAgreement);
                }
                /*默认显示已经选好的证件照*/
                if (!TextUtils.isEmpty(residentPhotoPath) && residentPhotoPath.startsWith("http")) {
                    Glide.with(this)
                            .load(residentPhotoPath)
                            .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.action_camera).error(R.mipmap.ic_pic_failed))
                            .thumbnail(0.2f)
                            .into(ivResidnet);
                }
            }
            // Unchecked casts of the Serializable extras. If either list is missing, data stays
            // empty and the first tap on the focus-group row loads the list from the server
            // instead.
            ArrayList<FocusGroupBean.DataBean.SelectedList> selectedLists = (ArrayList<FocusGroupBean.DataBean.SelectedList>) arguments.getSerializable(SELECTED_LIST_EXTRA);
            ArrayList<FocusGroupBean.DataBean.OptionsListBean> optionsLists = (ArrayList<FocusGroupBean.DataBean.OptionsListBean>) arguments.getSerializable(OPTIONS_LIST_EXTRA);
            if (selectedLists != null && optionsLists != null) {
                // data holds the very objects in optionsLists, so the marking loop below also
                // changes the entries of data.
                data.addAll(optionsLists);
                if (!selectedLists.isEmpty()) {
                    // Matches by id. Each matching option takes the selected entry's time,
                    // select=true and its changeable flag. Options with no match keep the flags
                    // they arrived with, and if two options share an id, both are marked.
                    for (FocusGroupBean.DataBean.SelectedList selected : selectedLists) {
                        for (FocusGroupBean.DataBean.OptionsListBean options : optionsLists) {
                            if (selected.id == options.id) {
                                options.date = selected.time;
                                options.select = true;
                                options.changeable = selected.changeable;// 是否可修改
                            }
                        }
                    }
                }
                // The snapshot copies name, id, select, date and the cached date dialog. Those are
                // the fields onFocusGroupCancel puts back, so they are the only ones a cancel
                // reverts.
                for (FocusGroupBean.DataBean.OptionsListBean originalOption : data) {
                    originalOptions.add(new FocusGroupBean.DataBean.OptionsListBean(originalOption.name, originalOption.id, originalOption.select, originalOption.date, originalOption.pickTimeDialog));
                }
                // Passes false because data and the snapshot match at this point; the call only
                // builds the summary text and the id and time strings.
                updateFocusGroupText(false);
            }
        } else {
            // No extras at all: the form stays empty, and a hint asks the user to try again.
            showHint(R.string.data_error_try_again);
        }
    }

    @Override
    public void initTitleBar() {
        // Status-bar color first, then the toolbar, both from the base activity.
        setStateColor();
        initToolbar();
    }

    @Override
    public void setListener() {
        // 设置照片回调
        pictureFragment.setOnSelcectClickListener(new OnSelectListener() {

            @Override
            public void onCameraClick(@Nullable String tag) {
                // The tag is the one passed to pictureFragment.show. An empty or unknown tag
                // closes the sheet and shows an error hint.
                if (!TextUtils.isEmpty(tag)) {
                    switch (tag) {
                        case AGREEMENT_PHOTO_KEY:
                            pictureFragment.showCamera(AGREEMENT_PHOTO_REQUEST_CODE);
                            break;
                        case RESIDENT_PHOTO_KEY:
                            pictureFragment.showCamera(RESIDENT_PHOTO_REQUEST_CODE);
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
            public void dataListener(int requestCode, @NotNull ArrayList<String> photoList) {
                AppLog.verbose("dataListener回调：" + requestCode);
                // Any new pick or removal invalidates ids from an earlier upload, so the next
                // confirm uploads again instead of reusing them.
                photosUploaded = false;
                // An empty list means the photo was removed, so the slot returns to the camera
                // placeholder and its path becomes null. The stored server id for that slot is not
                // reset here, so a later submit still sends the previously stored id for that
                // slot.
                if (photoList.isEmpty()) {
                    switch (requestCode) {
                        case AGREEMENT_PHOTO_REQUEST_CODE:
                            ivAgreement.setImageResource(R.drawable.action_camera);
                            agreementPhotoPath = null;
                            break;
                        case RESIDENT_PHOTO_REQUEST_CODE:
                            ivResidnet.setImageResource(R.drawable.action_camera);
                            residentPhotoPath = null;
                            break;
                        default:
                            dismiss(R.string.data_error_try_again);
                            break;
                    }
                } else {
                    AppLog.verbose(photoList.toString());
                    switch (requestCode) {
                        case AGREEMENT_PHOTO_REQUEST_CODE:
                            // Only the first returned path is used for the slot.
                            agreementPhotoPath = photoList.get(0);
                            loadPhoto(ivAgreement, agreementPhotoPath);
                            break;
                        case RESIDENT_PHOTO_REQUEST_CODE:
                            residentPhotoPath = photoList.get(0);
                            loadPhoto(ivResidnet, residentPhotoPath);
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
                        case AGREEMENT_PHOTO_KEY:
                            pictureFragment.fromAlbum(AGREEMENT_PHOTO_REQUEST_CODE, null, 1, 3);
                            break;
                        case RESIDENT_PHOTO_KEY:
                            pictureFragment.fromAlbum(RESIDENT_PHOTO_REQUEST_CODE, null, 1, 3);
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
                    ArrayList<String> photoList = new ArrayList<>();
                    switch (tag) {
                        case AGREEMENT_PHOTO_KEY:
                            /*如果是网络图片*/
                            if (!TextUtils.isEmpty(agreementPhotoPath)) {
                                if (agreementPhotoPath.startsWith("http")) {
                                    ImageActivity.startWebAddress(RenewableSignTheContractActivity.this, agreementPhotoPath);
                                    pictureFragment.dismiss();
                                } else {
                                    final File agreementFile = new File(agreementPhotoPath);
                                    if (agreementFile.exists() && agreementFile.isFile()) {
                                        photoList.add(agreementPhotoPath);
                                        pictureFragment.previewImage(AGREEMENT_PHOTO_REQUEST_CODE, photoList, 0, true);
                                    } else {
                                        ivAgreement.setImageResource(R.drawable.action_camera);
                                        agreementPhotoPath = null;
                                        dismiss(R.string.please_select_photo);
                                    }
                                }
                            } else {
                                dismiss(R.string.please_select_photo);
                            }
                            break;
                        case RESIDENT_PHOTO_KEY:
                            /*如果是网络图片*/
                            if (!TextUtils.isEmpty(residentPhotoPath)) {
                                // Same handling as the agreement slot, applied to the resident
                                // photo.
                                if (residentPhotoPath.startsWith("http")) {
                                    ImageActivity.startWebAddress(RenewableSignTheContractActivity.this, residentPhotoPath);
                                    pictureFragment.dismiss();
                                } else {
                                    final File residentFile = new File(residentPhotoPath);
                                    if (residentFile.exists() && residentFile.isFile()) {
                                        photoList.add(residentPhotoPath);
                                        pictureFragment.previewImage(RESIDENT_PHOTO_REQUEST_CODE, photoList, 0, true);
                                    } else {
                                        ivResidnet.setImageResource(R.drawable.action_camera);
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

            private void showHintResource(@StringRes int hint) {
                showHint(hint);
            }

            // The hint is shown from the dismiss callback, so it appears after the sheet has
            // closed rather than on top of it.
            private void dismiss(@StringRes final int hint) {
                pictureFragment.dismiss(() -> showHintResource(hint));
            }
        });
    }

    /**
     * 更新选择的重点人群
     *
     * @param isRegister 是否需要同步数据
     */
    private void updateFocusGroupText(boolean isRegister) {
        // 同步到原数据
        if (isRegister) {
            // With isRegister true, the dialog edits are copied into the snapshot by id, so a
            // later cancel reverts to this confirmed state rather than to the initial one. An
            // empty date is stored as "" rather than null.
            for (FocusGroupBean.DataBean.OptionsListBean newOption : data) {
                for (FocusGroupBean.DataBean.OptionsListBean originalOption : originalOptions) {
                    if (newOption.id == originalOption.id) {
                        originalOption.select = newOption.select;
                        if (TextUtils.isEmpty(newOption.date)) {
                            originalOption.date = "";
                        } else {
                            originalOption.date = newOption.date;
                        }
                        originalOption.pickTimeDialog = newOption.pickTimeDialog;
                    }
                }
            }
        }
        // The three builders are emptied and refilled from data on each call. They keep their
        // identity because submitSign reads the same objects later.
        groupNamesBuilder.delete(0, groupNamesBuilder.toString().length());
        startTimesBuilder.delete(0, startTimesBuilder.toString().length());
        groupIdsBuilder.delete(0, groupIdsBuilder.toString().length());
        // Selected rows are collected first so that index counts positions among the selected ones
        // only, which decides where commas and blank lines go.
        final List<FocusGroupBean.DataBean.OptionsListBean> selectedList = new ArrayList<>();
        for (FocusGroupBean.DataBean.OptionsListBean group : data) {
            if (group.select) {
                selectedList.add(group);
            }
        }
        // Example: selected A (id 3, date D) and B (id 7, no date) give groupIds "3,7", startTimes
        // "D, " and names "A\n开始时间：D\n\nB\n开始时间：无". The last entry gets no trailing separator.
        for (int index = 0; index < selectedList.size(); index++) {
            FocusGroupBean.DataBean.OptionsListBean group = selectedList.get(index);
            if (group.select) {
                String groupName = group.name;
                String startTime = group.date;
                int id = group.id;
                groupIdsBuilder.append(id);
                if (TextUtils.isEmpty(startTime)) {
                    // A space stands in for a missing time, so each selected id still has exactly
                    // one matching time entry between commas, and startTimes is never empty while
                    // ids exist.
                    startTimesBuilder.append(" ");
                    startTime = "无";
                } else {
                    startTimesBuilder.append(startTime);
                }
                if (index < selectedList.size() - 1) {
                    groupIdsBuilder.append(",");
                    startTimesBuilder.append(",");
                    groupNamesBuilder.append(groupName)
                            .append("\n开始时间：")
                            .append(startTime).append("\n\n");
                } else {
                    groupNamesBuilder.append(groupName)
                            .append("\n开始时间：")
                            .append(startTime);
                }
            }
        }
        String groupNames = groupNamesBuilder.toString();
        // With nothing selected, the row falls back to its prompt text.
        focusGroups.setText(TextUtils.isEmpty(groupNames) ? "选择重点人群" : groupNames);
    }

    @OnClick({R.id.ll_select_package, R.id.rl_focus_groups, R.id.affirm, R.id.iv_agreement, R.id.iv_resident, R.id.iv_agreement_example, R.id.iv_resident_example, R.id.bt_send_validatecode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_send_validatecode://  发送验证码按钮
                if(TextUtils.isEmpty(residentPhone)) {
                    SnackbarUtils.showLongSnackbar(affirm, "联系电话出错，请重新申请签约");
                    return;
                }
                break;
            case R.id.iv_residnet://  拍照或选择居民持证件照片
                showPhotoPicker(RESIDENT_PHOTO_REQUEST_CODE);
                break;
            case R.id.iv_agreement://  签约协议照片
                showPhotoPicker(AGREEMENT_PHOTO_REQUEST_CODE);
                break;
            case R.id.ll_select_package://  签约包
                // Opens the package list for the signed-in doctor and this resident. The pick
                // comes back as a ServicePackBean.DataBean event to onMessageEvent, not through an
                // activity result.
                ServicePackActivity.start(RenewableSignTheContractActivity.this, UserSession.uid, residentUid);
                break;
            case R.id.rl_focus_groups://  重点人群
                // With nothing loaded yet, the options are fetched first and the fetch opens the
                // dialog itself; otherwise the dialog opens on the current data.
                if (data.size() <= 0) {
                    loadFocusGroups();
                } else {
                    showFocusGroupDialog();
                }
                break;
            case R.id.tv_id_card_demo://  点击签约协议照片的示例
                showImageDialog("签约协议照片", "建议签约协议第一页和最后一页放在一起合拍", R.mipmap.ic_sign_agreement_demo);
                break;
            case R.id.tv_id_person_demo://  点击手持证件照片示例
                showImageDialog("居民手持照片", "居民手持证件照片或手持协议照片", R.mipmap.personal_demo);
                break;
            case R.id.affirm://  确定
                showConfirmDialog();
                break;
        }
    }

    private void showImageDialog(String title, String message, @DrawableRes int img) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ImageView signExample = new ImageView(this);
        signExample.setImageDrawable(getResources().getDrawable(img));
        // Attaching PhotoViewAttacher makes the example image zoomable inside the dialog.
        new PhotoViewAttacher(signExample);
        builder.setView(signExample);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * 显示提示框 并选择服务包
     */
    private void showConfirmDialog() {
        // The package is null only when no info extra came in and none has been picked yet. The
        // snackbar action opens the same picker as the package row.
        if (selectedPackage == null) {
            Snackbar.make(affirm, "请选择服务包", Snackbar.LENGTH_LONG)
                    .setAction("确定选择", v -> openPackagePicker(v))
                    .show();
        } else {
                // The dialog cannot be dismissed by tapping outside it. Only the positive button
                // goes on to startSign; the negative button just closes it.
                new AlertDialog.Builder(RenewableSignTheContractActivity.this)
                        .setCancelable(false)
                        .setTitle("重要提醒：")
                        .setMessage("请确认居民已经知晓各项详细费用，并已支付需要个人自付部分费用，然后再确认续签，请注意！！！")
                        .setPositiveButton("我已确认", (dialog, which) -> onConfirmSign(dialog, which))
                        .setNegativeButton("取消", null)
                        .show();
        }
    }

    /**
     * 选择服务包
     *
     * @param v 点击的view
     */
    private void openPackagePicker(View v) {
        ServicePackActivity.start(RenewableSignTheContractActivity.this, UserSession.uid, residentUid);
    }

    private void onConfirmSign(DialogInterface dialog, int which) {
        startSign();
    }

    /**
     * 开始签约
     */
    private void startSign() {
        // The flags are recomputed on every confirm from the current paths. For example, a newly
        // taken agreement photo with the resident photo still a URL compresses only the agreement
        // photo, and the callback then appends certPhotoId.
        agreementIsLocalFile = isLocalFile(agreementPhotoPath);
        residentIsLocalFile = isLocalFile(residentPhotoPath);
        /*压缩本地照片*/
        if (agreementIsLocalFile && residentIsLocalFile) {
            compressPhotos(agreementPhotoPath, residentPhotoPath);
        } else if (agreementIsLocalFile) {
            compressPhotos(agreementPhotoPath);
        } else if (residentIsLocalFile) {
            compressPhotos(residentPhotoPath);
        } else {
            // Neither photo is local, so nothing is uploaded; the empty string makes submitSign
            // build the pair from the stored ids.
            submitSign("");
        }
    }

    /*压缩照片*/
    private void compressPhotos(String... paramsPhotoPathList) {
        final List photoList = Arrays.asList(paramsPhotoPathList);
        // ProgressDialog.show already displays the dialog. Making it non-cancelable keeps the user
        // from starting another submission while compression runs.
        ProgressDialog dialog = ProgressDialog.show(this, null, "正在压缩照片...");
        dialog.setCancelable(false);
        dialog.show();
        // Luban's get() compresses synchronously, so it runs on a plain thread; the next step is
        // sent back to the UI thread through runOnUiThread.
        new Thread(() -> {
            try {
                final List<File> photoFiles = Luban.with(this)
                        .load(photoList)
                        .ignoreBy(100)
                        .get();
                runOnUiThread(() -> onPhotosCompressed(dialog, photoFiles));
            } catch (IOException e) {
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                runOnUiThread(() -> showHint("压缩照片时出错"));
            } catch (NullPointerException e) {
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.showToastNoContext("压缩照片出错");
            }
        }).start();
    }

    /**
     * Runs on the UI thread: it closes the progress dialog and hands the compressed files, in the
     * same order as the input paths, to the upload.
     */
    private void onPhotosCompressed(ProgressDialog dialog, List<File> photoFiles) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        uploadPhotos(photoFiles);
    }

    /*
    * 将签约协议照片和居民照片上传至服务器
    * */
    private void uploadPhotos(final List<File> files) {
        // Once an upload has succeeded, photosUploaded and uploadedPhotoIds stay set until a photo
        // is picked again. A repeated confirmation after a failed submission reuses the earlier
        // ids and skips the upload. The files passed in are then neither uploaded nor deleted
        // here.
        if (!TextUtils.isEmpty(uploadedPhotoIds) && photosUploaded) {
            AppLog.verbose("照片已上传：" + uploadedPhotoIds);
            submitSign(uploadedPhotoIds);
        } else {
            AppLog.verbose("开始上传照片~~~");
            /*上传照片*/
            final StringRequest imageRequest = new StringRequest(ApiConfig.UPLOAD_IMAGE_URL, RequestMethod.POST);
            imageRequest.setCancelSign(TAG);
            imageRequest.setConnectTimeout(80 * 1000);
            imageRequest.setReadTimeout(80 * 1000);
            // Field names are "image" plus the list index, in path order. A missing file is
            // skipped with a toast while the index still advances, so if the first file is gone
            // only "image1" is sent.
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (file.isFile() && file.exists()) {
                    FileBinary fileBinary = new FileBinary(file);
                    imageRequest.add("image" + i, fileBinary);
                } else {
                    ToastUtils.showToastNoContext("该图片已丢失：" + file.getName());
                }
            }
            CallServer.INSTANCE.add(this, "正在上传照片...", false, 0, imageRequest, new HttpCallback<String>() {
                @Override
                public void onSucceed(int what, @NonNull HttpResponse<String> response) {
                    // Marking the upload as done here lets a repeated confirm after a failed
                    // submission skip re-uploading.
                    photosUploaded = true;
                    uploadedPhotoIds = response.getResult();
                    if (!TextUtils.isEmpty(uploadedPhotoIds)) {
                        // Double quotes are removed from the raw response text so the ids can be
                        // joined into the comma list.
                        uploadedPhotoIds = uploadedPhotoIds.replace("\"", "");
                    }
                    // Only the agreement photo was uploaded. For example, a response "55" with
                    // certPhotoId 12 becomes "55,12"; with certPhotoId 0 it becomes "55,-1".
                    if (agreementIsLocalFile && !residentIsLocalFile) {
                        if (certPhotoId > 0) {
                            uploadedPhotoIds += "," + certPhotoId;
                        } else {
                            // 签约协议照片ID,证件照片ID
                            uploadedPhotoIds += ",-1";
                        }
                    } else if (!agreementIsLocalFile && residentIsLocalFile) {
                        // Only the resident photo was uploaded, so the stored agreement id goes
                        // first. For example, photoSignId 9 with a response "66" gives "9,66";
                        // with no stored id it gives "-1,66".
                        if (photoSignId > 0) {
                            uploadedPhotoIds = photoSignId + "," + uploadedPhotoIds;
                        } else {
                            // 签约协议照片ID,证件照片ID
                            uploadedPhotoIds = "-1," + uploadedPhotoIds;
                        }
                    }
                    // The files that were just uploaded, except the originally chosen photos, are
                    // deleted on a background thread; a failure on one file is logged and the loop
                    // continues with the next.
                    new Thread(() -> deleteFiles(files)).start();
                    submitSign(uploadedPhotoIds);
                }

                // Paths equal to the user's chosen photos are skipped, so an original file that
                // comes back unchanged from compression is not deleted.
                private void deleteFiles(List<File> files) {
                    for (File file : files) {
                        if (file.getPath().equals(agreementPhotoPath) || file.getPath().equals(residentPhotoPath)) {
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
                    // Nothing is submitted on failure; pressing confirm again starts over from
                    // compression.
                    SnackbarUtils.showLongSnackbar(name, "图片上传失败，请重试");
                }
            });
        }
    }

    /*
    * 判断是否是本地照片
    * */
    private boolean isLocalFile(String photoPath) {
        // A path counts as local only if it names an existing regular file; null, empty and URL
        // strings give false.
        if (TextUtils.isEmpty(photoPath)) {
            return false;
        } else {
            final File file = new File(photoPath);
            return file.exists() && file.isFile();
        }
    }

    /*
    * 上传签约信息
    * */
    private void submitSign(String certPhotoId) {
        // The parameter shadows the field, so this.certPhotoId refers to the stored id. With no
        // uploaded ids, for example photoSignId 0 and certPhotoId 12 give "-1,12". When both are 0
        // the value stays empty and the field is left out of the request.
        if (TextUtils.isEmpty(certPhotoId)) {
            // 格式：签约协议照片ID,证件照片ID，缺少的一项为-1
            if (this.certPhotoId > 0 && photoSignId > 0) {
                certPhotoId = photoSignId + "," + this.certPhotoId;
            } else if (this.certPhotoId > 0) {
                certPhotoId = "-1," + this.certPhotoId;
            } else if (photoSignId > 0) {
                certPhotoId = photoSignId + ",-1";
            }
        }
        AppLog.info("SignTheContractActivity" + " 图片ID串:" + certPhotoId);
        // 向服务器提交续签请求
        final JsonRequest<UserBean> request = new JsonRequest<>(ApiConfig.SIGN_RENEWABLE_URL, RequestMethod.POST, UserBean.class);
        request.setCancelSign(TAG);
        request.add("uid", residentUid);
        request.add("packageId", selectedPackage.id);
        request.add("signId", signId);
        if (!TextUtils.isEmpty(certPhotoId)) {
            request.add("certPhotoId", certPhotoId);
        }
        final String groupIds = groupIdsBuilder.toString();
        final String startTimes = startTimesBuilder.toString();
        // Both group fields are sent only when at least one group is selected;
        // updateFocusGroupText fills them together, so they are empty or non-empty together.
        if (!TextUtils.isEmpty(groupIds) && !TextUtils.isEmpty(startTimes)) {
            request.add("fgoIds", groupIds);
            request.add("startTimes", startTimes);
        }
        AppLog.verbose("uid:" + residentUid + "\npackageId：" + selectedPackage.id + "\ncertPhotoId：" + certPhotoId + "\nfgoIds：" + groupIdsBuilder.toString() + "\nstartTimes：" + startTimesBuilder.toString() + "\nsignId：" + signId);
        // The submission is tagged with TAG like the other requests here, so a cancel event or
        // onDestroy also drops it.
        CallServer.INSTANCE.add(this, "正在提交数据...", false, 112, request, new HttpCallback<UserBean>() {

            @Override
            public void onSucceed(int what, HttpResponse<UserBean> response) {
                final UserBean userBean = response.getResult();
                // A null parsed result shows nothing, and the form stays open.
                if (userBean != null) {
                    // Status 0 means success. Any other status shows the server message, or a
                    // default retry text when the message is empty.
                    if (userBean.status == 0) {
                        new AlertDialog.Builder(RenewableSignTheContractActivity.this)
                                .setCancelable(false)
                                .setTitle("提示：")
                                .setMessage("续签成功！！")
                                .setPositiveButton(R.string.confirm, ((dialog, which) -> onSuccessConfirm(dialog, which)))
                                .show();
                    } else {
                        final String message = !TextUtils.isEmpty(userBean.message) ? userBean.message : "签约失败，请重试";
                        new AlertDialog.Builder(RenewableSignTheContractActivity.this)
                                .setCancelable(false)
                                .setTitle("提示：")
                                .setMessage(message)
                                .setPositiveButton(R.string.confirm, null)
                                .show();
                    }
                }
            }

            private void onSuccessConfirm(DialogInterface dialog, int which) {
                // Finishes the AddCheckPeoPleActivity instance, if APP still tracks one, then
                // posts a sticky string event, which subscribers that register later still
                // receive, and closes this screen.
                Activity ad = APP.getActivityOfClass(AddCheckPeoPleActivity.class);
                if (ad != null) {
                    ad.finish();
                }
                EventBus.getDefault().postSticky(getResources().getString(R.string.relieve_sign_success));
                finish();
            }
        });
    }

    /**
     * 弹出选择重点人群的对话框
     */
    private void showFocusGroupDialog() {
        // The builder is created once and reused; the content view and both buttons are set again
        // on every open.
        if (focusGroupDialogBuilder == null) {
            focusGroupDialogBuilder = new AlertDialog.Builder(this);
            focusGroupDialogBuilder.setIcon(R.mipmap.ic_launcher);//设置图片
            focusGroupDialogBuilder.setTitle("重点人群");//标题
            focusGroupDialogBuilder.setCancelable(false);//不能取消
        }
        // A fresh list view and adapter are built on every open so the rows reflect the current
        // state of data.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_select_list, null);
        RecyclerView rlSelectList = (RecyclerView) contentView.findViewById(R.id.rl_select_list);
        rlSelectList.setLayoutManager(new LinearLayoutManager(this));
        rlSelectList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mAdapter = new CommonAdapter<FocusGroupBean.DataBean.OptionsListBean>(APP.context, R.layout.dialog_select_focus_groups_item, data) {
            @Override
            public void convert(ViewHolder holder, FocusGroupBean.DataBean.OptionsListBean optionsListBean, int position) {
                convertItem(holder, optionsListBean, position);
            }

            // The row is read from data by index rather than from the passed item; both are the
            // same object because the adapter was given data itself. Rows that cannot be changed
            // are greyed out.
            protected void convertItem(ViewHolder holder, FocusGroupBean.DataBean.OptionsListBean optionsList, int index) {
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = RenewableSignTheContractActivity.this.data.get(index);
                TextView title = (TextView) holder.getView(R.id.tv_title);
                TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                TextView tvRequired = (TextView) holder.getView(R.id.tv_required);
                if (optionsListBean.changeable) {
                    title.setTextColor(getColorR(R.color.black));
                    tvDate.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                } else {
                    title.setTextColor(getColorR(R.color.color_grey_888888));
                    tvDate.setTextColor(getColorR(R.color.color_grey_888888));
                }
                if (optionsListBean.required) {
                    tvRequired.setVisibility(View.VISIBLE);
                } else {
                    tvRequired.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_title, optionsList.name);
                holder.setChecked(R.id.cb_select, optionsList.select);
                // Rows flagged hiddenTime show no date line; the others show the start date when
                // selected and a prompt when not.
                if (!optionsList.hiddenTime) {//显示时间
                    tvDate.setVisibility(View.VISIBLE);
                    String date = optionsList.date;
                    if (optionsList.select) {
                        holder.setText(R.id.tv_date, TextUtils.isEmpty(date) ? "开始时间：无" : "开始时间：" + date);
                    } else {
                        holder.setText(R.id.tv_date, "选择开始时间");
                    }
                } else {//不显示时间
                    tvDate.setVisibility(View.GONE);
                }
            }
        };
        rlSelectList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Taps on rows that cannot be changed only show a toast.
                FocusGroupBean.DataBean.OptionsListBean optionsListBean = data.get(position);
                if (optionsListBean.changeable) {
                    final CheckBox checkBox = view.findViewById(R.id.cb_select);
                    // checked is the state the tap asks for. Ticking does not tick the box
                    // directly: it opens the date dialog, and onDatePicked or onDateCleared ticks
                    // it. Unticking clears select at once but keeps the stored date.
                    final boolean checked = !checkBox.isChecked();
                    if (checked) {
                        // The date dialog is cached on the option so reopening it keeps its last
                        // state; its maximum date is refreshed to the server time every time.
                        DatePickDialog pickTimeDialog = optionsListBean.pickTimeDialog;
                        if (pickTimeDialog == null) {
                            pickTimeDialog = new DatePickDialog(RenewableSignTheContractActivity.this);
                            pickTimeDialog.setStartDate(DateUtils.getDate());
                            pickTimeDialog.setYearLimit(100);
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
                        checkBox.setChecked(checked);
                        optionsListBean.select = checked;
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
        focusGroupDialogBuilder.setView(contentView);
        // Confirm pushes the edits into the snapshot and the summary; cancel restores data from
        // the snapshot.
        focusGroupDialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> onFocusGroupConfirm(dialog, which));
        focusGroupDialogBuilder.setNegativeButton("取消", (dialog, which) -> onFocusGroupCancel(dialog, which));
        // A new dialog is shown only when none exists or the last one is closed, so a second tap
        // while it is open does nothing.
        if ((focusGroupDialog != null && !focusGroupDialog.isShowing()) || focusGroupDialog == null) {
            focusGroupDialog = focusGroupDialogBuilder.show();
        }
    }

    /**
     * 确认重点人群的选择
     */
    private void onFocusGroupConfirm(DialogInterface dialog, int which) {
        /*确定选择*/
        updateFocusGroupText(true);
    }

    /**
     * 取消重点人群的选择
     */
    private void onFocusGroupCancel(DialogInterface dialog, int which) {
        // Matches by id and puts back select, date and the cached date dialog, undoing any ticks
        // and dates made since the last confirm.
        for (FocusGroupBean.DataBean.OptionsListBean options : originalOptions) {
            for (FocusGroupBean.DataBean.OptionsListBean options1 : data) {
                if (options.id == options1.id) {
                    options1.pickTimeDialog = options.pickTimeDialog;
                    options1.select = options.select;
                    options1.date = options.date;
                }
            }
        }
    }

    /*
    * 加载重点人群的数据
    * */
    private void loadFocusGroups() {
        // Earlier requests with the same tag are cancelled first, which also drops any upload or
        // submission still running.
        CallServer.INSTANCE.cancelBySign(TAG);
        final JsonRequest<FocusGroupBean> request = new JsonRequest<>(ApiConfig.FOCUS_GROUP_OPTIONS_URL, FocusGroupBean.class);
        request.setCancelSign(TAG);
        request.add("uid", residentUid);
        CallServer.INSTANCE.add(this, "获取重点人群列表中...", 24, request, new HttpCallback<FocusGroupBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<FocusGroupBean> response) {
                final FocusGroupBean focusGroupBean = response.getResult();
                if (focusGroupBean != null) {
                    if (focusGroupBean.status == 0) {
                        final List<FocusGroupBean.DataBean.SelectedList> selectedList = focusGroupBean.data.selectedList;
                        final List<FocusGroupBean.DataBean.OptionsListBean> optionsList = focusGroupBean.data.optionsList;
                        if (optionsList != null) {
                            // Only reached when data was empty, so the appended options do not
                            // duplicate earlier ones; the marking below works on these same
                            // objects.
                            data.addAll(focusGroupBean.data.optionsList);
                            if (selectedList != null && selectedList.size() > 0) {
                                for (FocusGroupBean.DataBean.SelectedList selected : selectedList) {
                                    for (FocusGroupBean.DataBean.OptionsListBean options : optionsList) {
                                        if (selected.id == options.id) {
                                            options.date = selected.time;
                                            options.select = true;
                                            options.changeable = selected.changeable;
                                        }
                                    }
                                }
                            }
                            // The snapshot is built after marking, so a cancel right after loading
                            // returns to the server's selection.
                            for (FocusGroupBean.DataBean.OptionsListBean originalOption : data) {
                                originalOptions.add(new FocusGroupBean.DataBean.OptionsListBean(originalOption.name, originalOption.id, originalOption.select, originalOption.date, originalOption.pickTimeDialog));
                            }
                            showFocusGroupDialog();
                        } else {
                            SnackbarUtils.showLongSnackbar(affirm, getString(R.string.error_data));
                        }
                    } else {
                        // A non-zero status shows the server message in a snackbar, and the dialog
                        // is not opened.
                        SnackbarUtils.showLongSnackbar(affirm, focusGroupBean.message);
                    }
                }
            }
        });
    }

    private void showPickTimeDialog(DatePickDialog datePickDialog, final View rootView, int adapterPosition, final CheckBox checkBox, boolean isShow) {
        // The listeners are replaced on every call so they capture the row view and checkbox of
        // the row that was just tapped, even when the cached dialog is reused.
        datePickDialog.setOnSureListener((OnSureListener) date -> onDatePicked(adapterPosition, rootView, checkBox, date));
        datePickDialog.setOnClearListener((OnDateClearedListener) date -> onDateCleared(adapterPosition, rootView, checkBox, date));
        if (!datePickDialog.isShowing()) {
            datePickDialog.show();
        }
    }

    /**
     * @param index    选项的位置
     * @param rootView 选项的布局
     * @param checkBox 选项的CheckBox
     * @param date     选择的时间（年月日）
     */
    private void onDatePicked(int index, final View rootView, final CheckBox checkBox, Date date) {
        // Conflicting rows are cleared before this row is marked. For example, picking a date on
        // an exclusive row clears every other selected row.
        deselectConflicting(index);
        // Only the year, month and day are kept, even though the dialog also offers the hour.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final String dateText = dateFormat.format(date);
        TextView tvDate = rootView.findViewById(R.id.tv_date);
        tvDate.setText("开始时间：" + dateText);
        // The date is written into data at once, but the summary and the snapshot change only when
        // the group dialog is confirmed.
        data.get(index).date = dateText;
        checkBox.setChecked(true);
        data.get(index).select = true;
    }

    private void onDateCleared(int index, final View rootView, final CheckBox checkBox, Date date) {
        // 必选项不可取消
        if (!data.get(index).required) {
            deselectConflicting(index);
            TextView tvDate = rootView.findViewById(R.id.tv_date);
            tvDate.setText("开始时间：无");
            data.get(index).date = null;
            checkBox.setChecked(true);
            data.get(index).select = true;
        }
    }

    /**
     * 当选择的为互斥项则取消其他选择；
     * 当选择的为其他项，则取消互斥项的选中状态
     */
    private void deselectConflicting(int selectIndex) {
        // Example: with A exclusive and B and C selected, picking A deselects B and C. Picking B
        // while A is selected deselects A; the loop stops at the first selected exclusive row it
        // finds.
        if (GroupTypes.EXCLUSIVE.getCode().equals(data.get(selectIndex).code)) {
            for (int i = 0; i < data.size(); i++) {
                FocusGroupBean.DataBean.OptionsListBean options = data.get(i);
                if (options.select && !GroupTypes.EXCLUSIVE.getCode().equals(options.code)) {
                    options.select = false;
                    mAdapter.notifyItemChanged(i);
                }
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                FocusGroupBean.DataBean.OptionsListBean options = data.get(i);
                if (options.select && GroupTypes.EXCLUSIVE.getCode().equals(options.code)) {
                    options.select = false;
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * 取消请求
     *
     * @param event 请求取消
     */
    @Subscribe
    public void onMessageEvent(RequestDialogCancel event) {
        // Triggered when a request's loading dialog is cancelled; it drops every request tagged
        // with TAG.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    /**
     * 选择服务包后回调的函数
     *
     * @param servicePack 选择的服务包
     */
    @Subscribe
    public void onMessageEvent(ServicePackBean.DataBean servicePack) {
        // A null event leaves the current package and the price prompt unchanged.
        if (servicePack != null) {
            this.selectedPackage = servicePack;
            selectPackage.setText(selectedPackage.packageName);
        } else {
            return;
        }
        // Example: charge 120 with fee ways X 20 and Y 100 gives "提示：\n\t总价格：\t120元\n\t
        // X：\t20元\n\t Y：\t100元"; only the last line has no trailing newline.
        StringBuilder sb = new StringBuilder();
        sb.append("提示：\n");
        sb.append("\t总价格：");
        sb.append("\t");
        sb.append(selectedPackage.charge);
        sb.append("元\n");
        for (int i = 0; i < servicePack.packagePrices.size(); i++) {
            ServicePackBean.DataBean.PackagePricesBean servicePackagesBean = servicePack.packagePrices.get(i);
            if (i < servicePack.packagePrices.size() - 1) {
                sb.append("\t");
                sb.append(servicePackagesBean.feeWayName);
                sb.append("：\t");
                sb.append(servicePackagesBean.feeWayCharge);
                sb.append("元\n");
            } else {
                sb.append("\t");
                sb.append(servicePackagesBean.feeWayName);
                sb.append("：\t");
                sb.append(servicePackagesBean.feeWayCharge);
                sb.append("元");
            }
            // The fee way with id 302 turns the prompt red when its charge is non-zero and grey
            // when it is zero. If no such fee way is present, the color is left as it was.
            if (servicePackagesBean.feeWayId == 302) {
                if (servicePackagesBean.feeWayCharge != 0) {
                    promptMsg1.setTextColor(getColorR(R.color.colorRed));
                } else {
                    promptMsg1.setTextColor(getColorR(R.color.colorGrey_2b2b2b));
                }
            }
        }
        promptMsg1.setText(sb.toString());
    }


    /**
     * Shows the shared sheet with the slot's tag; any other request code shows nothing.
     */
    public void showPhotoPicker(int requestCode) {
        switch (requestCode) {
            case RESIDENT_PHOTO_REQUEST_CODE:
                pictureFragment.show(getSupportFragmentManager(), RESIDENT_PHOTO_KEY);
                break;
            case AGREEMENT_PHOTO_REQUEST_CODE:
                pictureFragment.show(getSupportFragmentManager(), AGREEMENT_PHOTO_KEY);
                break;
        }
    }

    private void clearPhoto(String photoPath, int requestCode, ImageView photoIv) {
        if (TextUtils.isEmpty(photoPath)) {
            showHint("请先选择照片");
        } else {
            switch (requestCode) {
                case AGREEMENT_PHOTO_REQUEST_CODE:
                    agreementPhotoPath = null;
                    break;
                case RESIDENT_PHOTO_REQUEST_CODE:
                    residentPhotoPath = null;
                    break;
            }
            photoIv.setImageResource(R.drawable.action_camera);
        }
    }

    /**
     * 根据照片的路径加载照片
     */
    private void loadPhoto(ImageView imageView, String photoPath) {
        // Glide.with cannot be called with a destroyed activity, so the load is skipped and only
        // logged in that case.
        if (!isDestroyed()) {
            Glide.with(this)
                    .asBitmap()
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.nim_image_default).error(R.drawable.nim_image_default))
                    .load(new File(photoPath))
                    .into(imageView);
        } else {
            Log.i("SignTheContractActivity", "Picture loading failed,activity is Destroyed");
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; the screen closes only through the dialog's confirm button.
        new AlertDialog.Builder(RenewableSignTheContractActivity.this)
                .setCancelable(false)
                .setTitle("提示：")
                .setMessage(R.string.message_validatecode_hint)
                .setPositiveButton(R.string.confirm, (dialog, which) -> onBackConfirm(dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    private void onBackConfirm(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The focus-group dialog is dismissed so it does not outlive the activity.
        if (focusGroupDialog != null && focusGroupDialog.isShowing()) {
            focusGroupDialog.dismiss();
        }
        pictureFragment = null;
        // Drops every outstanding request tagged with TAG, so no callback arrives after the screen
        // is gone.
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    @Override
    public boolean registEventBus() {
        // Returning true registers this activity with EventBus so both @Subscribe handlers receive
        // the cancel and package events.
        return true;
    }

}
