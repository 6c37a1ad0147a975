/*
 * Builds a personal-center screen on a pull-to-zoom scroll view, fills its header from the static
 * UserSession fields, and sends taps on the header and list rows to other activities through one
 * shared click listener. initView relies on the scroll view found in createView, and setListener
 * and initData rely on the header views and about row found in initView and setListener. The exit
 * button opens an options dialog that can log out, quit the app or start team selection. A
 * selected team triggers a server request whose response rewrites UserSession and the stored user
 * row, then posts an EventBus event. While started, the fragment also takes sticky EventBean
 * messages and reruns initData once after a login-success message.
 */
package com.ixrerix.familydoctor.doc.module.main.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.EventBean;
import com.ixrerix.familydoctor.doc.bean.TeamInfoBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.UserDao;
import com.ixrerix.familydoctor.doc.module.base.fragment.BaseFragment;
import com.ixrerix.familydoctor.doc.module.evaluate.ServiceEvaluableActivity;
import com.ixrerix.familydoctor.doc.module.evaluate.SignEvaluableActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.PersonCenterSettingsActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.SelectTeamActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.bloodglucose.ViewBloodGlucoseActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.bloodpressure.ViewBloodPressureActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth.ViewDataActivity;
import com.ixrerix.familydoctor.doc.module.offline.activity.signcontract.OfflineSignRecordActivity;
import com.ixrerix.familydoctor.doc.module.personal.activity.AboutActivity;
import com.ixrerix.familydoctor.doc.module.personal.activity.PersonalDataActivity;
import com.ixrerix.familydoctor.doc.widget.badgeview.BadgeView;
import com.ixrerix.familydoctor.doc.widget.pulltoscroll.PullToZoomScrollViewEx;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppBuildFlags;
import unnamed.UserSession;
import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.BeanFactory;
import unnamed.DesUtils;
import unnamed.AppLog;
import unnamed.ToastUtils;
import unnamed.LoadingDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.support.annotation.NonNull;

/**
 * 个人页面
 */
public class PersonalCenterFragment extends BaseFragment {
    /**
     * Pull-to-zoom container that every later header and content lookup goes through, so it must
     * be set in createView before initView or setListener run.
     */
    private PullToZoomScrollViewEx scrollView;
    private TextView nameView;
    private ImageView sexView;
    private RelativeLayout aboutItem;
    /**
     * Kept so repeated taps on the exit button reuse one builder instead of building a new dialog
     * each time.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Last dialog shown from the builder, checked so a second tap cannot open a second copy while
     * one is visible.
     */
    private AlertDialog dialog;
    /**
     * Tags the team-selection launch, and onActivityResult only acts on results that carry this
     * code.
     */
    private int teamSwitchRequestCode = 100;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so any layout_ attributes on the layout's root element are
        // not applied here.
        View contentView = inflater.inflate(R.layout.fragment_personal_center, null);
        scrollView = contentView.findViewById(R.id.personal_scroll_view);
        return contentView;
    }

    @Override
    public void initView() {
        // 初始化头部View
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_head_view, null, false);
        // 初始化拉伸View
        View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_zoom_view, null, false);
        // 初始化内容View
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_content_view, null, false);
        // Hands the three inflated layouts to the scroll view; the header holds the name, sex and
        // avatar views that are looked up below and in setListener.
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        // 设置头图大小
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        // Height is nine sixteenths of the screen width, giving a 16:9 header; for a 1080 px wide
        // screen, 1080 / 16 = 67.5, times 9 = 607.5, and the int cast truncates this to 607.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
        scrollView.setHeaderLayoutParams(headerParams);
        // 初始化头部控件
        nameView = (TextView) scrollView.getHeaderView().findViewById(R.id.tv_user_name);
        sexView = (ImageView) scrollView.getHeaderView().findViewById(R.id.iv_user_sex);
    }

    @Override
    public void setListener() {
        // The qrcode, avatar, name and sex views all share clickListener, which tells them apart
        // by view id.
        scrollView.getHeaderView().findViewById(R.id.iv_user_qrcode).setOnClickListener(clickListener);
        scrollView.getHeaderView().findViewById(R.id.iv_user_head).setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
        sexView.setOnClickListener(clickListener);
        // 个人资料
        ((NestedScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_information).setOnClickListener(clickListener);
        // 签约评价 && 服务评价
        View sign = ((NestedScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_sign_evaluate);
        View service = ((NestedScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_service_evaluate);
        sign.setOnClickListener(clickListener);
        service.setOnClickListener(clickListener);
        // 查看数据
        View viewDataView = ((NestedScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_view_data);
        // 血糖 && 血压 && 离线签约
        View viewBloodGlucose = ((NestedScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_blood_glucose);
        View viewBloodPressure = ((NestedScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_blood_pressure);
        View offlineSign = ((NestedScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_offline_sign);
        viewDataView.setOnClickListener(clickListener);
        viewBloodGlucose.setOnClickListener(clickListener);
        viewBloodPressure.setOnClickListener(clickListener);
        offlineSign.setOnClickListener(clickListener);
        // APP设置
        View settingsView = ((NestedScrollView) scrollView.getPullRootView()).findViewById(R.id.rl_settings);
        settingsView.setOnClickListener(clickListener);
        // 关于(可展示NEW标识)
        aboutItem = (RelativeLayout) scrollView.getPullRootView().findViewById(R.id.rl_about);
        aboutItem.setOnClickListener(clickListener);
        // 退出
        ((NestedScrollView) scrollView.getPullRootView()).findViewById(R.id.bt_login_out).setOnClickListener(clickListener);
        // 显示隐藏部分功能入口
        AppBuildFlags.showSettingsEntry.booleanValue();
        // 全部隐藏
        viewDataView.setVisibility(View.GONE);
        viewBloodGlucose.setVisibility(View.GONE);
        viewBloodPressure.setVisibility(View.GONE);
        offlineSign.setVisibility(View.GONE);
        sign.setVisibility(View.GONE);
        service.setVisibility(View.GONE);
        settingsView.setVisibility(View.GONE);
        if (AppBuildFlags.showSettingsEntry)
            settingsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // An empty or null name leaves the name view with whatever text the layout gave it.
        if (!TextUtils.isEmpty(UserSession.name))
            nameView.setText(UserSession.name);

        // A sex value of 1 selects ic_sex01; every other value, including 0, selects ic_sex00.
        sexView.setImageResource(UserSession.sex == 1 ? R.mipmap.ic_sex01 : R.mipmap.ic_sex00);
        // The NEW badge on the about row depends only on UserSession.hasNewVersion at the time
        // initData runs.
        if (UserSession.hasNewVersion)
            showNewBadge(aboutItem);
    }

    /**
     * One listener for all clickable views, dispatching on v.getId(); ids with no case fall
     * through and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getActivity returns null once the fragment is detached, which is why the two
            // evaluation cases check it before starting.
            FragmentActivity activity = getActivity();
            switch (v.getId()) {
                case R.id.iv_user_qrcode:
                    ToastUtils.debugMessage(APP.context, "\u4e8c\u7ef4\u7801");
                    showHint(R.string.message_develop);
                    break;
                case R.id.iv_user_head:
                    ToastUtils.debugMessage(APP.context, "\u5934\u50cf");
                    break;
                case R.id.tv_user_name:
                    ToastUtils.debugMessage(APP.context, "\u59d3\u540d");
                    break;
                case R.id.iv_user_sex:
                    ToastUtils.debugMessage(APP.context, "\u6027\u522b");
                    break;
                case R.id.rl_information:
                    ToastUtils.debugMessage(APP.context, "\u4e2a\u4eba\u8d44\u6599");
                    // Opens the personal data screen with a plain explicit intent built from
                    // getContext.
                    Intent intent = new Intent(getContext(), PersonalDataActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_sign_evaluate:
                    ToastUtils.debugMessage(APP.context, "\u7b7e\u7ea6\u8bc4\u4ef7");
                    if (activity != null) {
                        SignEvaluableActivity.start(activity);
                    }
                    break;
                case R.id.rl_service_evaluate:
                    ToastUtils.debugMessage(APP.context, "\u670d\u52a1\u8bc4\u4ef7");
                    if (activity != null) {
                        ServiceEvaluableActivity.start(activity);
                    }
                    break;
                case R.id.rl_view_data:
                    Intent viewDataIntent = new Intent(getContext(), ViewDataActivity.class);
                    startActivity(viewDataIntent);
                    break;
                case R.id.rl_blood_glucose:
                    ViewBloodGlucoseActivity.start(getContext());
                    break;
                case R.id.rl_blood_pressure:
                    ViewBloodPressureActivity.start(getContext());
                    break;
                case R.id.rl_offline_sign:
                    OfflineSignRecordActivity.start(getContext());
                    break;
                case R.id.rl_settings:
                    ToastUtils.debugMessage(APP.context, "\u8bbe\u7f6e");
                    Intent settingsIntent = new Intent(getContext(), PersonCenterSettingsActivity.class);
                    startActivity(settingsIntent);
                    break;
                case R.id.rl_about:
                    // Opens the about screen, the row that can carry the NEW badge.
                    AboutActivity.start(getActivity());
                    break;
                case R.id.bt_login_out:
                    ToastUtils.debugMessage(APP.context, "\u9000\u51fa");
                    // The exit button does not log out directly; it opens the option dialog, and
                    // the chosen index is handled in handleExitOption.
                    showExitOptions();
                    break;
            }
        }
    };

    private void showExitOptions() {
        String[] options;
        // The third option, team switching, is only offered when the session lists more than one
        // team, so index 2 can only be picked in that case.
        if (UserSession.teamInfoBeanList.size() > 1) {
            options = new String[]{"\u9000\u51fa\u5f53\u524d\u5e10\u53f7", "\u9000\u51fa\u5e94\u7528", "\u5207\u6362\u56e2\u961f"};
        } else {
            options = new String[]{"\u9000\u51fa\u5f53\u524d\u5e10\u53f7", "\u9000\u51fa\u5e94\u7528"};
        }
        // The builder is created once, so the option list is fixed by the team count at the first
        // tap; later calls reuse it even if UserSession.teamInfoBeanList changes.
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(getActivity()).setItems(options,
                    (dialog, which) -> handleExitOption(dialog, which));
        }
        // A new dialog is shown only when there is none yet or the previous one has been closed,
        // so fast double taps do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = dialogBuilder.show();
        }
    }

    /**
     * which is the index of the tapped option: 0 logs out, 1 exits the app, 2 opens team
     * selection; any other value is ignored.
     */
    private void handleExitOption(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // The uid is copied before clearSession runs on this thread, because the worker
                // thread still needs it after the session is cleared.
                String uid = UserSession.uid;
                // The database write in clearLoginToken runs off the main thread, and logout
                // continues without waiting for it.
                new Thread(() -> clearLoginToken(uid)).start();
                UserSession.clearSession();
                LoginActivity.Companion.start(getActivity(), false);
                // Finishing the host activity after starting login removes the signed-in screen
                // from the back stack.
                getActivity().finish();
                break;
            case 1:
                APP.exitApp();
                break;
            case 2:
                // Passes the session's team list and teamSwitchRequestCode, so the chosen team
                // comes back through onActivityResult.
                SelectTeamActivity.Companion.startActivityForResult(this, UserSession.teamInfoBeanList,
                        false, "", teamSwitchRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * 清除登录记录的token
     *
     * @param uid 用户id
     */
    private static void clearLoginToken(String uid) {
        // Looks up the stored user row by uid; when no row exists the method does nothing.
        UserBean.DataBean userDB = BeanFactory.createInstanceWithContext(UserDao.class, APP.context).getById("uid", uid);
        if (userDB != null) {
            // Blanking loginUuid and writing the row back under the same uid key drops the stored
            // login id; the outcome of update is only logged.
            userDB.loginUuid = "";
            AppLog.verbose(userDB.toString());
            boolean update = BeanFactory.createInstanceWithContext(UserDao.class, APP.context).update(userDB, "uid", uid);
            AppLog.debug("\u9000\u51fa\u767b\u5f55\uff0c\u6e05\u7a7atoken\uff1a" + (update ? "\u6210\u529f" : "\u5931\u8d25"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes or with no data intent are ignored.
        if (data != null && requestCode == teamSwitchRequestCode) {
            TeamInfoBean bean = data.getParcelableExtra("SELECT_TEAM_ACTIVITY_BEAN");
            if (bean != null) {
                // Choosing the current team only shows a hint and sends no request; a different
                // team is switched only while the fragment is still attached to an activity.
                if (!UserSession.doctorTeamID.equals(bean.doctorTeamID)) {
                    if (getActivity() != null) {
                        switchTeam(bean);
                    } else {
                        showHint(R.string.data_error_try_again);
                    }
                } else {
                    showHint("\u5f53\u524d\u56e2\u961f\u76f8\u540c\uff0c\u65e0\u9700\u5207\u6362");
                }
            } else {
                showHint(R.string.data_error_try_again);
            }
        }
    }

    private void switchTeam(TeamInfoBean bean) {
        // POST to personInfoUrl with the chosen team id as teamID; the response body is parsed as
        // a UserBean.
        JsonRequest<UserBean> switchTeamRequest = new JsonRequest<>(ApiConfig.personInfoUrl,
                RequestMethod.POST, UserBean.class);
        // bean is never null when called from onActivityResult, which checks it first, so the else
        // branch covers only other callers.
        if (bean != null) {
            switchTeamRequest.add("teamID", bean.doctorTeamID);
            CallServer.INSTANCE.add(getContext(), "\u6b63\u5728\u5207\u6362\u56e2\u961f", false, 1,
                    switchTeamRequest, new HttpCallback<UserBean>() {
                        @Override
                        public void onSucceed(int what, @NonNull HttpResponse<UserBean> response) {
                            // Runs with the parsed response, shows a loading dialog, then moves
                            // the session and database updates to a worker thread.
                            UserBean.DataBean data = response.getResult().data;
                            LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                            loadingDialog.show();
                            new Thread(() -> saveSwitchedTeam(data, bean, loadingDialog)).start();
                        }

                        private void saveSwitchedTeam(UserBean.DataBean data, TeamInfoBean bean,
                                                      LoadingDialog loadingDialog) {
                            // Session fields that describe the doctor come from the server
                            // response, while the team and unit fields further down come from the
                            // selected TeamInfoBean.
                            UserSession.doctorTeamID = data.doctorTeamID;
                            // 保存新的loginUUID
                            UserSession.token = data.loginUuid;
                            // The new login uuid becomes both the session token and the secondary
                            // login uuid.
                            UserSession.loginUuidSecondary = data.loginUuid;
                            UserSession.imToken = data.token;
                            UserSession.accid = data.accid;
                            UserSession.sex = data.sex;
                            UserSession.icon = data.icon;
                            UserSession.specialty = data.specialty;
                            UserSession.teamNo = data.teamNo;
                            UserSession.age = data.age;
                            UserSession.nation = data.nation;
                            UserSession.nationName = data.nationName;
                            UserSession.telephone = data.telephone;
                            UserSession.regionId = data.regionId;
                            // The two hide flags arrive as ints; any nonzero value hides the
                            // entrance and 0 shows it.
                            UserSession.hidePhlEntrance = data.hidePhlEntrance != 0;
                            UserSession.hideNewPhlEntrance = data.hideNewPhlEntrance != 0;
                            UserSession.teamName = bean.teamName;
                            UserSession.teamLevel = bean.teamLevel;
                            UserSession.teamLevelName = bean.teamLevelName;
                            UserSession.unitID = bean.unitID;
                            UserSession.unitName = bean.unitName;
                            UserSession.unitAddress = bean.unitAddress;

                            // 保存loginUUID
                            UserBean.DataBean origUserDB = BeanFactory.createInstanceWithContext(UserDao.class,
                                    APP.context).getById("uid", UserSession.uid);
                            if (origUserDB != null) {
                                String encryptedTeamId;
                                // With an empty team id, an empty string is stored and the row's
                                // token and loginUuid keep their old values; an exception during
                                // encryption also stores an empty team id and leaves any token
                                // field that was not yet rewritten unchanged.
                                if (TextUtils.isEmpty(UserSession.doctorTeamID)) {
                                    encryptedTeamId = "";
                                } else {
                                    try {
                                        encryptedTeamId = DesUtils.encrypt(UserSession.doctorTeamID);
                                        origUserDB.token = DesUtils.encrypt(UserSession.imToken);
                                        origUserDB.loginUuid = DesUtils.encrypt(UserSession.token);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        encryptedTeamId = "";
                                    }
                                }
                                // Only the team id, token and loginUuid are stored encrypted; the
                                // team name, level and unit fields are written as plain session
                                // values.
                                origUserDB.doctorTeamID = encryptedTeamId;
                                origUserDB.teamName = UserSession.teamName;
                                origUserDB.teamLevel = UserSession.teamLevel;
                                origUserDB.unitID = UserSession.unitID;
                                origUserDB.unitName = UserSession.unitName;
                                origUserDB.unitAddress = UserSession.unitAddress;

                                // The update call sits inside the log argument, so the database
                                // write always runs here and its boolean result is only used in
                                // the log text.
                                AppLog.verbose("==========\u6570\u636e\u5e93\u4e2d\u6709\u7528\u6237\u4fe1\u606f$data \n\u66f4\u65b0loginUuid\uff1a" +
                                        BeanFactory.createInstanceWithContext(UserDao.class,
                                                APP.context).update(origUserDB, "uid", UserSession.uid));
                            }

                            // Dialog and hint calls must run on the UI thread, so the worker hands
                            // them back through runOnUiThread.
                            // Once the fragment has left its activity, the dialog went with it.
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> finishSwitch(loadingDialog));
                            }
                        }

                        // Runs on the UI thread after the worker finishes, closing the loading
                        // dialog and announcing the switch.
                        private void finishSwitch(LoadingDialog loadingDialog) {
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            // Posts the fragment's class name as a String event; this fragment's
                            // own subscriber takes EventBean, so it does not receive this post.
                            EventBus.getDefault().post(PersonalCenterFragment.class.getName());
                            showHint("\u5207\u6362\u56e2\u961f\u6210\u529f");
                        }
                    });
        } else {
            showHint("\u60a8\u6ca1\u6709\u56e2\u961f\u53ef\u5207\u6362");
        }
    }

    /**
     * 显示NEW标识
     *
     * @param v 需要显示NEW标识的View
     */
    private void showNewBadge(View v) {
        // Each call creates a new BadgeView on the target, placed vertically centered at its end
        // with a right margin of 30 and the text NEW.
        BadgeView badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(v);
        badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        badgeView.setBadgeMargin(0, 0, 30, 0);
        badgeView.setText("NEW");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop so events arrive only while the fragment is
        // started; sticky events posted while stopped are delivered when it registers again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * 常规事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(EventBean event) {
        // initData is rerun only for a non-empty message containing the login_success string, and
        // only after the name, sex and about views exist, so an early sticky event cannot touch
        // null views.
        String msgEvent = event.msg;
        if (!TextUtils.isEmpty(msgEvent) && msgEvent.contains(getResources().getString(R.string.login_success)) && nameView != null && sexView != null
                && aboutItem != null) {
            // 移除粘性消息，确保只走一次initData
            EventBus.getDefault().removeStickyEvent(EventBean.class);
            initData();
        }
    }

}
