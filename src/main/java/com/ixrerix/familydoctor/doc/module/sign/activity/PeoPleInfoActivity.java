/*
 * Shows one resident's signing record and offers the actions that record allows. start packs a
 * parcelled SignInfoBean.DataBean and a status code into the intent. initView reads them, picks
 * which button panel shows and stripes the info rows, and initData then fills the text views from
 * the same signInfo. Button taps either open a dialog or send a CallServer request whose callback
 * opens another screen; most requests carry TAG as their cancel sign so onDestroy can drop them. A
 * String posted on the EventBus that contains the "relieve sign success" resource text closes the
 * screen.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.DeletePeopleBean;
import com.ixrerix.familydoctor.doc.bean.DisabillityOptionBean;
import com.ixrerix.familydoctor.doc.bean.FocusGroupBean;
import com.ixrerix.familydoctor.doc.bean.GroupsBean;
import com.ixrerix.familydoctor.doc.bean.SignInfoBean;
import com.ixrerix.familydoctor.doc.bean.TypeData;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.widget.IconButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserSession;
import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.GetRequest;
import unnamed.PromptManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.support.annotation.NonNull;

public class PeoPleInfoActivity extends BaseActivity {

    /**
     * Entry point for callers; the record travels as a Parcelable extra under "sign", which
     * initView reads back with getParcelable. CLEAR_TOP plus SINGLE_TOP means that if this screen
     * already exists in the task, activities above it are cleared and that instance is brought
     * forward instead of a second copy being stacked.
     */
    public static void start(Context context, SignInfoBean.DataBean sign, String systemCode) {
        Intent starter = new Intent(context, PeoPleInfoActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("sign", sign);
        starter.putExtra("systemCode", systemCode);
        context.startActivity(starter);
    }

    /**
     * Used both as the log-style name and as the cancel sign set on requests, so cancelBySign(TAG)
     * drops every request tagged with it at once.
     */
    private static final String TAG = "PeoPleInfoActivity";
    /**
     * Passed to requestFocusGroup and matched in its callback switch, so the same request can lead
     * to the change-signing screen or, with renewableTag, the renewal screen.
     */
    private static final String updateQyTag = "BT_PEOPLE_INFO_UPDATE_QY";
    private static final String renewableTag = "BT_PEOPLE_INFO_RENEWABLE";
    @BindView(R.id.bt_people_info_update_qy)
    IconButton bt_people_info_update_qy;
    @BindView(R.id.bt_people_info_update_ry)
    IconButton bt_people_info_update_ry;
    @BindView(R.id.bt_people_info_renewable)
    IconButton bt_people_info_renewable;
    /**
     * Marked disabled and relabelled "已签约" when the status code is Normal, so an already signed
     * resident cannot be signed again from here.
     */
    @BindView(R.id.bt_people_info_qy)
    IconButton rl_people_info_qy;
    /**
     * 描述：解除签约
     */
    @BindView(R.id.bt_people_info_delete)
    IconButton rl_people_info_delete;
    @BindView(R.id.bt_doctor_ok)
    IconButton bt_doctor_ok;
    /**
     * The two button panels are switched against each other by status: Normal shows
     * include_common, BeConfirmed shows include_ok, and Terminate, Pending and Transfer hide both.
     * Any other code leaves whatever the layout declares.
     */
    @BindView(R.id.include_common)
    LinearLayout include_common;
    @BindView(R.id.include_ok)
    LinearLayout include_ok;
    /**
     * Copied from the intent extras only when signInfo is present; it is read only by the panel
     * switch in initView.
     */
    private String systemCode;
    /**
     * 描述：身份证
     */
    @BindView(R.id.tv_People_idcard)
    TextView tv_people_idcard;
    /**
     * 描述：姓名
     */
    @BindView(R.id.tv_People_name)
    TextView tv_people_name;
    /**
     * 描述：成员电话
     */
    @BindView(R.id.tv_People_phone)
    TextView tv_people_phone;
    /**
     * 描述：性别
     */
    @BindView(R.id.tv_People_sex)
    TextView tv_people_sex;
    /**
     * 描述：医保卡号
     */
    @BindView(R.id.tv_People_ybkh)
    TextView tv_people_ybkh;
    /**
     * 描述：医保类型
     */
    @BindView(R.id.tv_People_yblx)
    TextView tv_people_yblx;
    /**
     * 描述：住址
     */
    @BindView(R.id.tv_People_address)
    TextView tv_people_address;
    /**
     * 描述：残疾情况
     */
    @BindView(R.id.tv_People_cjqk)
    TextView tv_people_cjqk;
    /**
     * 描述：重点人群分类
     */
    @BindView(R.id.tv_People_rqfl)
    TextView tv_people_rqfl;
    @BindView(R.id.tv_People_famous)
    TextView tv_people_famous;
    /**
     * 描述：服务包
     */
    @BindView(R.id.tv_People_fwb)
    TextView tv_people_fwb;
    /**
     * 描述：医生团队
     */
    @BindView(R.id.tv_People_ystd)
    TextView tv_people_ystd;
    /**
     * 描述：信息列表
     */
    @BindView(R.id.ll_Info)
    LinearLayout llInfo;
    @BindView(R.id.tvHealthArchivesNum)
    TextView tvHealthArchivesNum;
    @BindView(R.id.tv_permanent_address)
    TextView tvPermanentAddress;
    /**
     * Cache of termination types for the unsigning dialog; null or empty means loadGroups must
     * fetch them, otherwise later taps reuse the list without a request.
     */
    private List<TypeData> groupTypes;
    /**
     * 描述： 签约数据信息
     */
    private SignInfoBean.DataBean signInfo;

    @Override
    public void initTitleBar() {
        setStateColor();
        initToolbar();
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_personal_user_info;
    }

    @Override
    public void initView() {
        // Without extras, or with extras but no "sign" record, only a hint is shown; signInfo
        // stays null, initData then fills nothing, and click handlers that read signInfo must not
        // be reached.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            //显示member信息
            signInfo = extras.getParcelable("sign");
            if(signInfo!=null){
                this.systemCode = extras.getString("systemCode");
                // Constant-first equals keeps a missing systemCode from throwing; a null code
                // simply matches none of the branches.
                if("Parameter.Validity.Normal".equals(systemCode)){//签约
                    include_common.setVisibility(View.VISIBLE);
                    include_ok.setVisibility(View.GONE);
                    rl_people_info_qy.setEnabled(false);
                    rl_people_info_qy.setText("已签约");
                }else if("Parameter.Validity.BeConfirmed".equals(systemCode)){//待确认
                    include_common.setVisibility(View.GONE);
                    include_ok.setVisibility(View.VISIBLE);
                }else if("Parameter.Validity.Terminate".equals(systemCode)){//终止
                    include_common.setVisibility(View.GONE);
                    include_ok.setVisibility(View.GONE);
                }else if("Parameter.Validity.Pending".equals(systemCode)){//待审核
                    include_common.setVisibility(View.GONE);
                    include_ok.setVisibility(View.GONE);
                }else if("Parameter.Validity.Transfer".equals(systemCode)){//转出
                    include_common.setVisibility(View.GONE);
                    include_ok.setVisibility(View.GONE);
                }

                //判断控件显示
                if (!signInfo.changeable) {
                    // Server flags only narrow the buttons: changeable, isRelieve and changeSign
                    // each hide their button when false, while renewable is the one flag that
                    // makes its button visible when true.
                    bt_people_info_update_ry.setVisibility(View.GONE);
                }

                //解约按钮
                if(!signInfo.isRelieve){
                    rl_people_info_delete.setVisibility(View.GONE);
                }
                //改签按钮
                if(!signInfo.changeSign){
                    bt_people_info_update_qy.setVisibility(View.GONE);
                }
                //续签按钮
                if(signInfo.renewable){
                    bt_people_info_renewable.setVisibility(View.VISIBLE);
                }

            }else{
                // The screen stays open with empty fields; only a hint tells the user the data is
                // bad.
                showHint(R.string.data_error_try_again);
            }
            // Row striping runs whenever extras exist, even if the record failed to load. Even
            // indexes get the grey colour and odd ones the blue, so with five rows, rows 0, 2 and
            // 4 are grey and rows 1 and 3 blue.
            int count = llInfo.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = llInfo.getChildAt(i);
                if(i%2==0){
                    child.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGrey_F9F9F9));
                }else{
                    child.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue_E4F5FD));
                }
            }
        }else{
            showHint(R.string.data_error_try_again);
        }
    }

    /**
     * Reads signInfo, which only initView assigns, so it fills nothing unless initView has already
     * loaded a record.
     */
    @Override
    public void initData() {
        //设置数据
        if(signInfo!=null){
            // The masking regex comes from a string resource and the replacement keeps groups 1
            // and 2 around four asterisks. A null idCard, or a pattern lacking a second group,
            // throws, and the catch then shows the number unmasked.
            try {
                String format = signInfo.idCard;
                tv_people_idcard.setText(format.replaceAll(getString(R.string.replaceIDCardNum), "$1****$2"));
            } catch (Exception e) {
                tv_people_idcard.setText(signInfo.idCard);
            }
            tv_people_name.setText(signInfo.residentName);
            tv_people_phone.setText(signInfo.telephone);
            // Only 1 and 2 set text; any other gender value leaves the label as the layout defines
            // it.
            switch (signInfo.gender){
                case 1:
                    tv_people_sex.setText("男");
                    break;
                case 2:
                    tv_people_sex.setText("女");
                    break;
            }
            // Empty or null insurance fields show "无" rather than a blank cell.
            tv_people_ybkh.setText(TextUtils.isEmpty(signInfo.medicalInsranceNum)?"无":signInfo.medicalInsranceNum);
            tv_people_yblx.setText(TextUtils.isEmpty(signInfo.medicalInsranceType)?"无":signInfo.medicalInsranceType);
            tv_people_address.setText(signInfo.nowAddress);
            // Comma-separated lists are shown with the Chinese enumeration comma, so "a,b,c"
            // becomes "a、b、c".
            tv_people_cjqk.setText(TextUtils.isEmpty(signInfo.disabilityOther)?"无":
                    signInfo.disabilityOther.replaceAll(",","、"));
            tv_people_rqfl.setText(TextUtils.isEmpty(signInfo.groups)?"无": signInfo.groups.replaceAll(",",  "、"));
            tv_people_famous.setText(signInfo.national);
            tv_people_famous.setText(TextUtils.isEmpty(signInfo.national)? "无" : signInfo.national);
            tvHealthArchivesNum.setText(TextUtils.isEmpty(signInfo.healthArchivesNum)? "无" : signInfo.healthArchivesNum);
            tv_people_fwb.setText(signInfo.packageName);
            tv_people_ystd.setText(signInfo.teamName);
            tvPermanentAddress.setText(signInfo.permanentAddress);
        }
    }

    @Override
    public void setListener() {

    }

    /**
     * One handler for all bound views, dispatched by view id; the change-signing and renewal
     * buttons share requestFocusGroup and differ only in the tag they pass.
     */
    @OnClick({R.id.ll_people_phone, R.id.bt_people_info_update_qy, R.id.bt_people_info_update_ry,
            R.id.bt_people_info_delete, R.id.ll_people_fwb, R.id.bt_people_info_qy,R.id.bt_doctor_ok, R.id.bt_people_info_renewable})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_people_info_update_qy://变更签约
                requestFocusGroup(updateQyTag);
                break;

            case R.id.bt_people_info_update_ry://修改人员信息
                requestDisabilityOptions();
                break;

            case R.id.ll_people_phone://成员电话
                // An empty or null number shows an error hint instead of a dialog; the number
                // itself is not checked for format.
                if(!TextUtils.isEmpty(signInfo.telephone)){
                    new AlertDialog.Builder(PeoPleInfoActivity.this)
                            .setTitle(signInfo.telephone)
                            .setMessage("拨打该居民电话？")
                            .setPositiveButton(R.string.button_positive, (dialog, which) -> onDialClick(dialog, which))
                            .setNegativeButton(R.string.button_cancel, null)
                            .show();
                }else{
                    showHint("该居民电话号码错误");
                }
                break;

            case R.id.bt_people_info_delete: //解除签约
                // Unsigning first needs the termination types, which loadGroups fetches once and
                // then reuses.
                loadGroups();
                break;
            case R.id.ll_people_fwb://服务包
                NewsContentActivity.start(PeoPleInfoActivity.this, signInfo.packageUrl, signInfo.packageName);
                break;

            // Confirmation is sent only after the user agrees in this dialog; cancelling does
            // nothing.
            case R.id.bt_doctor_ok: //确认签约
                new AlertDialog.Builder(this)
                        .setTitle(R.string.hint_title)
                        .setMessage(R.string.message_signed_hint)
                        .setPositiveButton(R.string.button_positive, (dialog, which) -> onConfirmClick(dialog, which))
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
                break;
            case R.id.bt_people_info_renewable: //续签
                requestFocusGroup(renewableTag);
                break;

        }
    }

    /**
     * Passes this activity as context so confirmSign's progress prompt and result dialogs attach
     * to this screen.
     */
    private void onConfirmClick(DialogInterface dialog, int which) {
        confirmSign(PeoPleInfoActivity.this, signInfo.signId);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private void onDialClick(DialogInterface dialog, int which) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + signInfo.telephone)));
    }

    /**
     * If the cached list is null or empty, a GET fetches it and shows the picker only on status 0;
     * a failure shows the server message when there is one, else a generic retry hint. This
     * request sets no cancel sign, so onDestroy does not cancel it.
     */
    private void loadGroups() {
        if (groupTypes == null || groupTypes.isEmpty()) {
            GetRequest<GroupsBean> request = new GetRequest<>(ApiConfig.TERMINATION_TYPE_URL, GroupsBean.class);
            CallServer.INSTANCE.add(PeoPleInfoActivity.this, "获取类型...", 100, request, new HttpCallback<GroupsBean>() {

                @Override
                public void onSucceed(int what, @NonNull HttpResponse<GroupsBean> response) {
                    GroupsBean signResult = response.getResult();
                    if (signResult != null && signResult.getStatus() == 0) {
                        groupTypes = signResult.getData();
                        showGroupPicker();
                    } else {
                        String errorText = "获取失败，请重试";
                        if (signResult != null && !TextUtils.isEmpty(signResult.getMessage())) {
                            errorText = "获取失败:" + signResult.getMessage();
                        }
                        showHint(errorText);
                    }
                }

            });
        } else {
            showGroupPicker();
        }
    }

    /**
     * Builds a name array in the same order as groupTypes, so index i of chooseItem names
     * groupTypes.get(i); PromptManager receives both, along with the sign id and resident name, to
     * show the unsigning choice.
     */
    private void showGroupPicker() {
        List<String> groupList = new ArrayList<>();
        for (TypeData groupType : groupTypes) {
            groupList.add(groupType.getName());
        }
        final String[] chooseItem = groupList.toArray(new String[0]);
        PromptManager.showSignReliefDialog(PeoPleInfoActivity.this, "成员：" + signInfo.residentName, "解除", "取消", signInfo.signId, groupTypes, chooseItem);
    }

    /**
     * 确认签约
     */
    private void confirmSign(final Context context, int signId) {
        // POSTs the sign id to the confirm endpoint. Status 0 shows a non-cancelable success
        // dialog, status 1 shows the server's reason, any other status shows nothing, and a null
        // result shows a retry hint.
        JsonRequest<DeletePeopleBean> request = new JsonRequest<>(ApiConfig.SIGN_CONFIRM_URL, RequestMethod.POST, DeletePeopleBean.class);
        request.setCancelSign(TAG);
        request.add("signId", signId);
        CallServer.INSTANCE.add(context, R.string.get_query_data, 25, request, new HttpCallback<DeletePeopleBean>() {

            @Override
            public void onSucceed(int what, HttpResponse<DeletePeopleBean> response) {
                DeletePeopleBean deletePeopleResult = response.getResult();
                if (deletePeopleResult != null) {
                    if (deletePeopleResult.status == 0) {//没有异常
                        new AlertDialog.Builder(PeoPleInfoActivity.this)
                                .setCancelable(false)
                                .setTitle(R.string.hint_title)
                                .setMessage("恭喜您确认成功")
                                .setPositiveButton(R.string.button_positive, (dialog, which) -> onSignSucceeded(dialog, which))
                                .show();
                    } else if (deletePeopleResult.status == 1) {
                        new AlertDialog.Builder(PeoPleInfoActivity.this)
                                .setCancelable(false)
                                .setTitle(R.string.hint_title)
                                .setMessage("确认失败，原因：" + deletePeopleResult.message)
                                .setPositiveButton(R.string.button_positive, null)
                                .show();
                    }
                } else {
                    showHint("确认失败，请重试！");
                }
            }

            // Posts the "affirm success" string on the EventBus for other subscribers before
            // closing, so they can react to the confirmed signing.
            private void onSignSucceeded(DialogInterface dialog, int which) {
                EventBus.getDefault().post(getResources().getString(R.string.affirm_success));
                finish();
            }
        });
    }

    /**
     * Uses contains rather than equals, so any posted String that includes the "relieve sign
     * success" text closes this screen; empty or null strings are ignored.
     */
    @Subscribe
    public void onEventMainThread(String signStatus) {
        if(!TextUtils.isEmpty(signStatus) && signStatus.contains(getResources().getString(R.string.relieve_sign_success))){
            finish();
        }
    }

    @Override
    public boolean registEventBus() {
        return true;
    }

    /**
     * Cancels the requests tagged with TAG (confirm, focus group and disability options) so their
     * callbacks do not open dialogs or screens after this activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CallServer.INSTANCE.cancelBySign(TAG);
    }

    /**
     * 请求重点居民分组上的数据
     */
    private void requestFocusGroup(final String tag){
        // Cancelling by TAG first drops any earlier tagged request still running, so repeated taps
        // do not open the next screen twice; it also cancels a pending confirm request.
        CallServer.INSTANCE.cancelBySign(TAG);
        JsonRequest<FocusGroupBean> request = new JsonRequest<>(ApiConfig.FOCUS_GROUP_OPTIONS_URL, FocusGroupBean.class);
        request.setCancelSign(TAG);
        request.add("uid", signInfo.residentId);
        CallServer.INSTANCE.add(this, "正在加载...", false, 24, request, new HttpCallback<FocusGroupBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<FocusGroupBean> response) {
                FocusGroupBean groupBean = response.getResult();
                if (groupBean != null) {
                    if (groupBean.status == 0) {
                        ArrayList<FocusGroupBean.DataBean.SelectedList> selectedList = groupBean.data.selectedList;
                        ArrayList<FocusGroupBean.DataBean.OptionsListBean> optionsList = groupBean.data.optionsList;
                        // Both lists from the response go to the next screen unchanged; the tag
                        // alone decides which screen that is.
                        switch (tag){
                            case updateQyTag:
                                // The change-signing screen depends on the session region: the
                                // code equal to CODE_PREFIX_44 gets its own variant and every
                                // other region gets the general one.
                                if(ApiConfig.CODE_PREFIX_44.equals(UserSession.region)){
                                    GuangDongSignTheContractUpdateActivity.start(PeoPleInfoActivity.this,
                                            signInfo, selectedList, optionsList);
                                }else{
                                SignTheContractUpdateActivity.start(PeoPleInfoActivity.this,
                                        signInfo, selectedList, optionsList);
                                }
                                break;
                            case renewableTag:
                                RenewableSignTheContractActivity.start8(
                                        PeoPleInfoActivity.this, signInfo, selectedList, optionsList);
                                break;
                        }

                    } else {
                        // Non-zero status shows the server's message; a null result shows nothing
                        // at all.
                        showHint(groupBean.message);
                    }
                }
            }
        });
    }

    /**
     * 请求残疾情况的下拉框数据
     */
    private void requestDisabilityOptions(){
        // Fetches the disability choices for this resident and hands them, with the current
        // selection and free-text "other" value, to the edit screen; a null result or null data
        // shows nothing.
        JsonRequest<DisabillityOptionBean> request = new JsonRequest<>(ApiConfig.DISABILITY_OPTIONS_URL,
                DisabillityOptionBean.class);
        request.setCancelSign(TAG);
        request.add("uid", signInfo.residentId);
        CallServer.INSTANCE.add(this, "正在加载...", false, 0, request,
                new HttpCallback<DisabillityOptionBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<DisabillityOptionBean> response) {
                DisabillityOptionBean optionBean = response.getResult();
                if (optionBean != null && optionBean.data != null) {
                    DisabillityOptionBean.DataBean dataBean = optionBean.data;
                    ArrayList<DisabillityOptionBean.DataBean.OptionsListBean> optionsList = dataBean.optionsList;
                    ArrayList<Integer> selectedList = optionBean.data.selectedList;
                    // Sets isSign on the record this screen holds before passing it on, so the
                    // edit screen receives it marked as signed.
                    signInfo.isSign = true;
                    if(ApiConfig.CODE_PREFIX_53.equals(UserSession.region)){
                        YunNanPeoPleUpdateActivity.Companion.start(PeoPleInfoActivity.this, signInfo, optionsList, selectedList, dataBean.otherDisability);
                    }else{
                        PeoPleUpdateActivity.launch(PeoPleInfoActivity.this, signInfo, optionsList, selectedList, dataBean.otherDisability);
                    }
                }
            }
        });
    }
}
