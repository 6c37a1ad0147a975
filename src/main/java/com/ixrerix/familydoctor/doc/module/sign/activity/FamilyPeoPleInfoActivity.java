/*
 * Shows one resident's record from the Parcelable passed in by start(), with the ID number masked
 * and blank optional fields shown as "无". Taps lead to three flows that share the cancel sign TAG.
 * Signing may first fill the shared certificate-type cache, then loads focus-group options and
 * opens a regional signing screen. Removal asks for confirmation, then posts the resident and
 * family ids. Dialing opens the dialer. The screen is registered with EventBus from setListener()
 * until onDestroy(), and closes itself on a matching success message, re-posting a
 * FamilyManagerEvent for signing.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.CertificateTypeBean;
import com.ixrerix.familydoctor.doc.bean.DeletePeopleBean;
import com.ixrerix.familydoctor.doc.bean.FamilyManagerEvent;
import com.ixrerix.familydoctor.doc.bean.FocusGroupBean;
import com.ixrerix.familydoctor.doc.bean.SignInfoBean;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.widget.IconButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.CertificateTypeUtils;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.SnackbarUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Detail screen for one family member, built from the "sign" extra. It can start signing, remove
 * the member from the family, or dial their phone. It closes itself when a sign or relieve message
 * arrives through EventBus.
 */
public class FamilyPeoPleInfoActivity extends BaseActivity {
    /**
     * Also the cancel sign for every request this screen sends, so onDestroy() and
     * loadGroupsThenSign() can cancel them together.
     */
    private static final String TAG = "FamilyPeoPleInfoActivity";
    @BindView(R.id.tv_people_idcard)
    TextView tv_people_idcard;
    @BindView(R.id.tv_people_name)
    TextView tv_people_name;
    @BindView(R.id.tv_people_phone)
    TextView tv_people_phone;
    @BindView(R.id.tv_people_sex)
    TextView tv_people_sex;
    @BindView(R.id.tv_people_ybkh)
    TextView tv_people_ybkh;
    @BindView(R.id.tv_people_yblx)
    TextView tv_people_yblx;
    @BindView(R.id.tv_people_famous)
    TextView tv_people_famous;
    @BindView(R.id.tv_people_cjqk)
    TextView tv_people_cjqk;
    @BindView(R.id.tv_people_address)
    TextView tv_people_address;
    @BindView(R.id.tv_people_rqfl)
    TextView tv_people_rqfl;
    @BindView(R.id.tv_people_fwb)
    TextView tv_people_fwb;
    @BindView(R.id.tv_people_ystd)
    TextView tv_people_ystd;
    @BindView(R.id.bt_family_people_delete)
    IconButton bt_family_people_delete;
    @BindView(R.id.bt_family_people_info_qy)
    IconButton bt_family_people_info_qy;

    /**
     * Resident shown here, read once in initView(); initData(), every click branch and the event
     * handler all read from it.
     */
    private SignInfoBean.DataBean personData;
    /**
     * Only compared in initView() to decide whether the sign button is usable.
     */
    private String systemCode;
    /**
     * Sent with residentId when the member is removed.
     */
    private String familyId;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_familymanager_user_info;
    }

    @Override
    public void initTitleBar() {
        setStateColor();
        initToolbar();
    }

    @Override
    public void initView() {
        // Expects the three extras that start() puts in the intent.
        personData = (SignInfoBean.DataBean) getIntent().getExtras().getParcelable("sign");
        systemCode = getIntent().getExtras().getString("systemCode");
        familyId = getIntent().getExtras().getString("familyId");
        // The sign button starts out disabled and reads "已签约" only for this exact code; any other
        // value, including null, leaves it enabled with "去签约".
        if ("Parameter.Validity.Normal".equals(systemCode)) {
            bt_family_people_info_qy.setEnabled(false);
            bt_family_people_info_qy.setText("已签约");
        } else {
            bt_family_people_info_qy.setEnabled(true);
            bt_family_people_info_qy.setText("去签约");
        }
    }

    @Override
    public void setListener() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        try {
            // Masks the ID with the pattern in replaceIDCardNum, keeping capture groups 1 and 2
            // around "****"; any exception here, such as a null idCard or a pattern without two
            // groups, falls back to the raw value.
            tv_people_idcard.setText(personData.idCard.replaceAll(getString(R.string.replaceIDCardNum), "$1****$2"));
        } catch (Exception e) {
            tv_people_idcard.setText(personData.idCard);
        }
        tv_people_name.setText(personData.residentName);
        tv_people_phone.setText(personData.telephone);

        // Only codes 1 and 2 set a label; any other value leaves whatever text the layout gives
        // the view.
        switch (personData.gender) {
            case 1:
                tv_people_sex.setText("男");
                break;
            case 2:
                tv_people_sex.setText("女");
                break;
        }

        // Empty or null optional fields show "无" instead of a blank.
        tv_people_ybkh.setText(TextUtils.isEmpty(personData.medicalInsranceNum) ? "无" : personData.medicalInsranceNum);
        tv_people_yblx.setText(TextUtils.isEmpty(personData.medicalInsranceType) ? "无" : personData.medicalInsranceType);
        tv_people_address.setText(personData.nowAddress);
        tv_people_cjqk.setText(TextUtils.isEmpty(personData.disabilityOther) ? "无" : personData.disabilityOther);
        tv_people_rqfl.setText(TextUtils.isEmpty(personData.groups) ? "无" : personData.groups);
        tv_people_famous.setText(personData.national);
        tv_people_famous.setText(TextUtils.isEmpty(personData.national) ? "无" : personData.national);
        tv_people_fwb.setText(TextUtils.isEmpty(personData.packageName) ? "无" : personData.packageName);
        tv_people_ystd.setText(TextUtils.isEmpty(personData.teamName) ? "无" : personData.teamName);
    }

    /**
     * Shared handler for the four views bound to clicks; the deleted-button label and the sign
     * button's enabled state decide which branches a user can reach.
     */
    @OnClick({R.id.tv_people_fwb, R.id.bt_family_people_delete, R.id.bt_family_people_info_qy, R.id.tv_people_phone})
    public void onClick(View view) {
        switch (view.getId()) {
            // The signing screen needs the certificate types in UserSession. When that cache is
            // empty, they are fetched first and the same flow continues from the fetch callback.
            case R.id.bt_family_people_info_qy:
                // 签约
                if (UserSession.certificateTypes.size() > 0) {
                    loadGroupsThenSign();
                } else {
                    fetchCertificateTypes(this);
                }
                break;
            // Removal is sent only from the dialog's positive button; the dialog cannot be
            // dismissed by back or an outside tap.
            case R.id.bt_family_people_delete:
                // 从家庭中移除该成员
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("温馨提示：")
                        .setMessage(personData.residentName + "是否从该家庭中移除？")
                        .setPositiveButton("移除", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 20 is passed through to deleteFamilyMember.
                                deleteFamilyMember(ApiConfig.DELETE_FAMILY_PEOPLE_URL, 20);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            // Opens the service package page only when both its URL and its name are present, so
            // it never opens with a blank page title.
            case R.id.tv_people_fwb:
                // 跳转服务包
                if (!TextUtils.isEmpty(personData.packageUrl) && !TextUtils.isEmpty(personData.packageName)) {
                    NewsContentActivity.start(this, personData.packageUrl, personData.packageName);
                }
                break;
            case R.id.tv_people_phone:
                // 拨打电话
                if (!TextUtils.isEmpty(personData.telephone)) {
                    // The number is shown as the dialog title so the user can check it before
                    // dialing.
                    new AlertDialog.Builder(this)
                            .setTitle(personData.telephone)
                            .setMessage("拨打该居民电话？")
                            .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 第一个参数：弹出系统自带的拨打电话页面
                                    // 第二个参数：Uri.parse("tel:" + num) -- 页面显示的电话号码
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + personData.telephone));
                                    // ACTION_DIAL only fills in the dialer; the user still places
                                    // the call.
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, null)
                            .show();
                } else {
                    // Reached whenever telephone is null or empty.
                    showHint("该居民电话号码错误");
                }
                break;
        }
    }


    /**
     * Fills UserSession.certificateTypes and then continues into loadGroupsThenSign(); the context
     * argument is not read.
     */
    private void fetchCertificateTypes(final Context context) {
        String cancelSign = TAG;
        // Explicit GET, while the other two requests here choose their method differently.
        JsonRequest<CertificateTypeBean> request = new JsonRequest<>(ApiConfig.CERTIFICATE_TYPE_URL, RequestMethod.GET, CertificateTypeBean.class);
        // Tagged with TAG so onDestroy() can cancel it if the screen closes mid-request.
        request.setCancelSign(cancelSign);
        // Shows a progress message while loading; request code 17 is handed to CallServer.
        CallServer.INSTANCE.add(this, "正在获取证件类型...", 17, request, new HttpCallback<CertificateTypeBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<CertificateTypeBean> response) {
                CertificateTypeBean result = response.getResult();
                // Success needs a non-null body, status 0 and at least one entry; every other case
                // shows the same failure toast and does not continue to signing.
                if (result != null && result.status == 0) {
                    List<CertificateTypeBean.DataBean> data = result.data;
                    if (data != null && data.size() > 0) {
                        // Clearing before addAll replaces the cache rather than appending, so
                        // repeated fetches never duplicate entries.
                        UserSession.certificateTypes.clear();
                        UserSession.certificateTypes.addAll(data);
                        loadGroupsThenSign();
                    } else {
                        ToastUtils.showMessage(FamilyPeoPleInfoActivity.this, "获取证件类型失败");
                    }
                } else
                    ToastUtils.showMessage(FamilyPeoPleInfoActivity.this, "获取证件类型失败");
            }
        });
    }

    /**
     * 获取关注群体选项后跳转签约页面
     */
    private void loadGroupsThenSign() {
        // Reached either directly from the sign button or after certificate types were fetched.
        String cancelSign = TAG;
        // Cancels every in-flight request tagged TAG, a pending removal included, before this load
        // starts, so repeated taps do not queue duplicate loads.
        CallServer.INSTANCE.cancelBySign(cancelSign);
        JsonRequest<FocusGroupBean> request = new JsonRequest<>(ApiConfig.FOCUS_GROUP_OPTIONS_URL, FocusGroupBean.class);
        request.setCancelSign(cancelSign);
        // The resident id is sent as its decimal string, e.g. 105 becomes "105".
        request.add("uid", "" + personData.residentId);
        // Request code 24 is handed to CallServer.
        CallServer.INSTANCE.add(this, "正在加载...", 24, request, new HttpCallback<FocusGroupBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<FocusGroupBean> response) {
                FocusGroupBean result = response.getResult();
                // A null result shows nothing; the user sees only the progress message close.
                if (result != null) {
                    if (result.status == 0) {
                        ArrayList selectedList = result.data.selectedList;
                        ArrayList optionsList = result.data.optionsList;
                        // Region CODE_PREFIX_44 picks the Guangdong signing screen; every other
                        // region gets the general one. Both get the same arguments, with the
                        // certificate code mapped to its id and name through CertificateTypeUtils.
                        if (ApiConfig.CODE_PREFIX_44.equals(UserSession.region)) GuangDongSignTheContractActivity.startWithOptions(FamilyPeoPleInfoActivity.this, personData.residentName, personData.gender, personData.idCard, "" + CertificateTypeUtils.getIdByCode(personData.certificateType), CertificateTypeUtils.getNameByCode(personData.certificateType), personData.residentId, personData.contactPhone, selectedList, optionsList, "", true, personData.showSigningDate);
                        else SignTheContractActivity.startWithOptions(FamilyPeoPleInfoActivity.this, personData.residentName, personData.gender, personData.idCard, "" + CertificateTypeUtils.getIdByCode(personData.certificateType), CertificateTypeUtils.getNameByCode(personData.certificateType), personData.residentId, personData.contactPhone, selectedList, optionsList, "", true, personData.showSigningDate);
                    } else {
                        // A non-zero status shows the server's message on a long snackbar anchored
                        // to the ID field.
                        SnackbarUtils.showLongSnackbar(tv_people_idcard, result.message);
                    }
                }
            }
        });
    }

    /**
     * 删除家庭成员
     */
    private void deleteFamilyMember(String url, int eventTag) {
        // Sent as a POST carrying residentId and familyId; the url comes from the caller.
        JsonRequest<DeletePeopleBean> request = new JsonRequest<>(url, RequestMethod.POST, DeletePeopleBean.class);
        request.setCancelSign(TAG);
        request.add("residentId", personData.residentId);
        request.add("familyId", familyId);
        // Request code 1 is handed to CallServer.
        CallServer.INSTANCE.add(this, "正在解除成员...", 1, request, new HttpCallback<DeletePeopleBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<DeletePeopleBean> response) {
                DeletePeopleBean result = response.getResult();
                // Three outcomes: status 0 succeeded, status 1 failed with a server message, and a
                // null result or any other status gets a generic failure text.
                if (null != result && result.status == 0) {
                    new AlertDialog.Builder(FamilyPeoPleInfoActivity.this)
                            .setCancelable(false)
                            .setTitle(R.string.hint_title)
                            .setMessage(getResources().getString(R.string.relieve_delete_people_success))
                            .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Event type 0 marks a removal, and type 1 is posted after
                                    // signing. It is posted only once the user acknowledges the
                                    // dialog, and the screen finishes right after.
                                    EventBus.getDefault().post(new FamilyManagerEvent(0, personData.residentId, personData.idCard));
                                    finish();
                                }
                            })
                            .show();
                } else if (null != result && result.status == 1) {
                    // Unlike the success case, closing this dialog leaves the screen open so the
                    // user can retry.
                    new AlertDialog.Builder(FamilyPeoPleInfoActivity.this)
                            .setCancelable(false)
                            .setTitle(R.string.hint_title)
                            .setMessage("解除家庭成员失败！\n" + result.message)
                            .setPositiveButton(R.string.button_positive, null)
                            .show();
                } else {
                    // Covers a missing body as well as status codes other than 0 and 1.
                    new AlertDialog.Builder(FamilyPeoPleInfoActivity.this)
                            .setCancelable(false)
                            .setTitle(R.string.hint_title)
                            .setMessage("解除家庭成员失败！原因未知，请联系管理员。")
                            .setPositiveButton(R.string.button_positive, null)
                            .show();
                }
            }
        });
    }

    /**
     * 接收解约成功和签约成功的消息
     *
     * @param msg 传入对应的解约和签约消息
     */
    @Subscribe
    public void onEventMainThread(String msg) {

        // Null or empty messages are ignored.
        if (!TextUtils.isEmpty(msg)) {
            // 接收解约信息并finish
            if (msg.contains(getResources().getString(R.string.relieve_sign_success))) {
                // Matching uses contains, and the relieve-success text is checked first, so a
                // message holding both texts counts as a relieve.
                finish();
            } else if (msg.contains(getResources().getString(R.string.sign_success))) {
                // Tells listeners that this resident signed, using type 1, before the screen
                // closes.
                EventBus.getDefault().post(new FamilyManagerEvent(1, personData.residentId, personData.idCard));
                finish();
            }
        }

    }

    /**
     * The only place the "sign", "systemCode" and "familyId" extras are set, all of which
     * initView() reads.
     */
    public static void start(Context context, SignInfoBean.DataBean personData, String system, String familyId) {
        Intent intent = new Intent(context, FamilyPeoPleInfoActivity.class);
        // If this screen is already in the task, the screens above it are cleared and that same
        // instance is brought forward instead of a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("sign", personData);
        intent.putExtra("systemCode", system);
        intent.putExtra("familyId",familyId);
        context.startActivity(intent);
    }

    /**
     * Undoes setListener() and the network work of this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from keeping a reference to the destroyed screen and
        // calling into it.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Drops any pending request whose callback would otherwise show dialogs or start screens
        // from a destroyed screen.
        CallServer.INSTANCE.cancelBySign(TAG);
    }
}
