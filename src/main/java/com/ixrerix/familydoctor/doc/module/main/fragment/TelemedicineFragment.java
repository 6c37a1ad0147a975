/*
 * Builds the telemedicine home tab: a looping image banner above a three-column grid of feature
 * tiles, where each tile carries a target activity and a request code. initView sizes the views
 * and builds the grid adapter, setListener wires tile clicks, and initData fills the tiles and
 * banner and then fetches carousel data, so the three must run in that order. A tap first checks
 * for a logged-in account, opens the login screen if there is none, and otherwise routes by
 * request code. The remote-consultation path goes through runtime permissions, an IM login that
 * can refresh its token once, and notification setup before opening the chat screen. Pending
 * requests share one cancel sign that is cancelled in onDestroy.
 */
package com.ixrerix.familydoctor.doc.module.main.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.EasyNetTokenBean;
import com.ixrerix.familydoctor.doc.bean.JWTBean;
import com.ixrerix.familydoctor.doc.bean.MainItemBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.UserDao;
import com.ixrerix.familydoctor.doc.module.base.fragment.BaseFragment;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionServiceActivity;
import com.ixrerix.familydoctor.doc.module.execution.temp.ExecutionHypertensionAccessTempActivity;
import com.ixrerix.familydoctor.doc.module.glucose.BloodGlucoseMonitoringActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.PhlActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.VisitPlanManageActivity;
import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;
import com.ixrerix.familydoctor.doc.module.pressure.BloodPressureMonitoringActivity;
import com.ixrerix.familydoctor.doc.module.transfer.activity.TransferActivity;
import com.ixrerix.familydoctor.doc.netease.im.main.activity.TelemedicineActivity;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.service.UpdateJWTokenIntentService;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserSession;
import unnamed.ApiConfig;
import unnamed.CallServer;
import unnamed.HttpResponse;
import unnamed.HttpCallback;
import unnamed.JsonRequest;
import unnamed.ImPreferences;
import unnamed.NotificationPrefs;
import unnamed.PermissionManage;
import unnamed.PermissionCallback;
import unnamed.BeanFactory;
import unnamed.GlideImageLoader;
import unnamed.AppLog;
import unnamed.SnackbarUtils;
import unnamed.ToastUtils;
import unnamed.LoadingDialog;

public class TelemedicineFragment extends BaseFragment {
    private static final String TAG = "TelemedicineFragment";
    /**
     * Public request codes for the region-gated tiles. They share one switch with the private
     * codes 1 to 6 below, so every code must stay distinct or two tiles would route the same way.
     */
    public static final int REQUEST_CODE_HYPERTENSION_ACCESS = 7;
    public static final int REQUEST_CODE_PHL = 8;
    public static final int REQUEST_CODE_VISIT_PLAN = 9;
    RecyclerView rvRecyclerView;
    private RollPagerView rollPager;
    private CommonAdapter<MainItemBean.DataBean> mAdapter;
    private List<MainItemBean.DataBean> data;

    /**
     * Each tile's code serves both as its routing key in handleItemClick and as the request code
     * given to the login screen, so onActivityResult can resume the tap after login.
     */
    private final int requestCodeConsult = 1;
    private final int requestCodeDevelop = 2;
    private final int requestCodeTransfer = 3;
    private final int requestCodeService = 4;
    private final int requestCodeGlucose = 5;
    private final int requestCodePressure = 6;

    private LoadingDialog loadingDialog;
    private AbortableFuture<LoginInfo> loginFuture;
    /**
     * Set only by cancelling the loading dialog; a late IM login success still saves the account
     * and notification settings but skips opening the chat screen.
     */
    private boolean loginCancelled;
    private BannerAdapter bannerAdapter;
    private List<MainItemBean.carouselBean> carouselList;
    /**
     * Allows a single token refresh: the first login failure with code 302 or 404 sets it and
     * calls fetchEasyNetToken, and any later such failure shows the error dialog instead.
     */
    private boolean flag;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_telemedicine, null);

        rollPager = mView.findViewById(R.id.view_pager);
        rvRecyclerView = mView.findViewById(R.id.rv_telemedicine);

        return mView;
    }

    @Override
    public void initView() {
        data = new ArrayList<>();
        carouselList = new ArrayList<>();

        // 设置RollPagerView的高度，以保持长宽比
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;//宽
        ViewGroup.LayoutParams params = rollPager.getLayoutParams();
        // Keeps a 720:344 banner aspect ratio from the screen width; on a 1080-pixel-wide screen
        // the height is 1080 / 720 × 344 = 516 pixels.
        params.height = (int) (screenWidth / 720.0F * 344.0F);
        rollPager.setLayoutParams(params);

        // 使用GridLayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        rvRecyclerView.setLayoutManager(layoutManager);
        rvRecyclerView.setHasFixedSize(true);
        rvRecyclerView.setNestedScrollingEnabled(false);

        // The adapter is built over the data list that initData fills afterwards; every item
        // created there passes an empty image URL, so tiles show their local default icon.
        mAdapter = new CommonAdapter<MainItemBean.DataBean>(APP.context, R.layout.main_item, data) {
            @Override
            public void convert(ViewHolder holder, MainItemBean.DataBean item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder holder, MainItemBean.DataBean item, int position) {
                // convertView：layout根View
                View convertView = holder.getConvertView();
                // With setLayoutWidth false, setViewSize keeps the tile's own width and only
                // writes the height back; on a 1080-pixel screen each tile becomes 360 pixels
                // tall, a third of the width.
                int itemWidth = screenWidth / 3;
                TelemedicineFragment.this.setViewSize(convertView, screenWidth, itemWidth, false);
                // ImageView
                ImageView imageView = holder.getView(R.id.iv_main_item);
                // Icons are square at a tenth of the screen width, for example 108 × 108 on a
                // 1080-pixel screen; here both width and height are written back.
                int imgSize = screenWidth / 10;
                TelemedicineFragment.this.setViewSize(imageView, imgSize, imgSize, true);
                holder.setImageResource(R.id.iv_main_item, item.defaultImageResId);
                // 异步加载图片
                if (!TextUtils.isEmpty(item.imgUrl)) {
                    GlideImageLoader.loadImage(TelemedicineFragment.this, item.imgUrl, item.defaultImageResId, imageView);
                }
                holder.setText(R.id.tv_title, item.title);
            }
        };

        rvRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        // Relies on initView having already created mAdapter; calling this first would throw on a
        // null adapter.
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ToastUtils.debugMessage(APP.context, "Click pos = " + position);
                handleItemClick(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                ToastUtils.debugMessage(APP.context, "LongClick pos = " + position);
                // Returning true consumes the long press so it does not also fire a normal click.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        // Insertion order fixes each tile's grid position, and handleItemClick reads the tile back
        // with data.get(position), so the order here is also the click mapping.
        data.add(createItem("远程咨询",   "",     TelemedicineActivity.class,                  requestCodeConsult,
                R.mipmap.telemedicine_telemedicine));// 远程咨询
        data.add(createItem("服务执行",   "", ExecutionServiceActivity.class,            requestCodeService,
                R.mipmap.telemedicine_execution));// 服务执行
        data.add(createItem("双向转诊",   "", TransferActivity.class,                  requestCodeTransfer,
                R.mipmap.telemedicine_transfer));// 双向转诊
        data.add(createItem("血糖记录",   "", BloodGlucoseMonitoringActivity.class,    requestCodeGlucose,
                R.mipmap.telemedicine_blood_glucose));// 血糖记录
        data.add(createItem("血压记录",   "", BloodPressureMonitoringActivity.class,   requestCodePressure,
                R.mipmap.telemedicine_blood_pressure));// 血压记录

        // Extra modules appear only for region CODE_PREFIX_53. hidePhlEntrance hides both the
        // access entry and PHL. hideNewPhlEntrance hides only PHL. Visit plan ignores both flags.
        if (ApiConfig.CODE_PREFIX_53.equals(UserSession.region)) {
            // With the region matching and both flags false there are eight tiles; hidePhlEntrance
            // alone drops two, and a non-matching region keeps only the first five.
            if (!UserSession.hidePhlEntrance) {
                // 血压通道
                data.add(createItem(getString(R.string.title_activity_blood_pressure_access),   "",
                        ExecutionHypertensionAccessTempActivity.class,   REQUEST_CODE_HYPERTENSION_ACCESS,  R.mipmap.telemedicine_blood_pressure_access));
                // PHL
                if (!UserSession.hideNewPhlEntrance) {
                    data.add(createItem(getString(R.string.title_activity_phl),   "",
                            PhlActivity.class,   REQUEST_CODE_PHL,  R.mipmap.phl_service));
                }
            }
            // 家访计划管理
            data.add(createItem(getString(R.string.title_activity_visit_plan_manage),   "",
                    VisitPlanManageActivity.class,   REQUEST_CODE_VISIT_PLAN,  R.mipmap.visit_plan_manage));
        }

        // The default banner entry is shown straight away and stays if the carousel request fails
        // or returns nothing.
        bannerAdapter = new BannerAdapter(rollPager);
        rollPager.setAdapter(bannerAdapter);

        // 显示默认Banner图
        carouselList.add(new MainItemBean.carouselBean("标题一", "http://203.0.113.29:8080/img1.jpg", ""));
        // The adapter stores this very list rather than a copy, so later clear and addAll calls in
        // loadCarousel change what the adapter shows.
        bannerAdapter.setCarousels(carouselList);

        // 加载轮播图
        loadCarousel();
    }

    /**
     * 加载轮播图
     */
    private void loadCarousel() {
        // The request carries the fragment's cancel sign, so onDestroy stops it if it is still
        // pending; on network failure it falls back to cached data.
        JsonRequest<MainItemBean> request = new JsonRequest<>(ApiConfig.CAROUSEL_URL, MainItemBean.class);
        // 设置tag，用于取消请求
        request.setCancelSign(TAG);
        // 设置在网络请求失败后，读取缓存。
        request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // 设置client端类型
        request.add("type", 0);

        // 发起请求
        CallServer.INSTANCE.add(129, request, new HttpCallback<MainItemBean>() {
            @Override
            public void onSucceed(int what, @NonNull HttpResponse<MainItemBean> response) {
                final MainItemBean resBean = response.getResult();
                // A null result, a null carousel or an empty one leaves the current banners as
                // they are instead of blanking the pager.
                if (resBean != null && resBean.carousel != null && !resBean.carousel.isEmpty()) {
                    carouselList.clear();
                    carouselList.addAll(resBean.carousel);
                    bannerAdapter.setCarousels(carouselList);
                }
            }
        });
    }

    @NonNull
    private MainItemBean.DataBean createItem(String title, String imgUrl, Class clazz, int requestCode, int defaultImageResId) {
        return new MainItemBean.DataBean(title, imgUrl, clazz, requestCode, defaultImageResId);
    }

    private void handleItemClick(int position) {
        // position is the grid index and matches the index in data because tiles are only ever
        // appended in initData.
        MainItemBean.DataBean item = data.get(position);

        if (item != null) {
            int requestCode = item.requestCode;
            // Without an IM account the user goes to login first; the tile's request code comes
            // back in onActivityResult, which finishes only the consult, develop and transfer
            // cases.
            if (TextUtils.isEmpty(UserSession.accid)) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, requestCode);
                return;
            }
            // Consult, develop, transfer, access and PHL return from inside the switch. Service
            // and every other code leave it with break and go on to the team check below.
            switch (requestCode) {// 根据requestCode处理不同的逻辑
                case requestCodeConsult:    //远程咨询(云信)
                    requestPermissions();   //动态获取权限
                    return;
                case requestCodeDevelop:
                    SnackbarUtils.showLongSnackbar(rvRecyclerView, getString(R.string.message_develop));
                    return;
                case requestCodeTransfer:
                case REQUEST_CODE_HYPERTENSION_ACCESS:
                case REQUEST_CODE_PHL:
                    startActivity(new Intent(getActivity(), item.clazz));
                    return;
                case requestCodeService:
                    // 如果存在团队，启动 UpdateJWTokenIntentService
                    if (!TextUtils.isEmpty(UserSession.doctorTeamID) && !TextUtils.isEmpty(UserSession.teamName)) {
                        // Starts the token refresh service only when a team is set; otherwise the
                        // service starts from the dialog's positive button in startTeamActivity.
                        getActivity().startService(new Intent(getActivity(), UpdateJWTokenIntentService.class));
                    }
                    break;
                default:
                    break;
            }
            // A missing team ID or team name asks the user first; cancelling the dialog opens
            // nothing.
            if (TextUtils.isEmpty(UserSession.doctorTeamID) || TextUtils.isEmpty(UserSession.teamName)) {
                // 提示没有团队是否选择进入下一级页面
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.hint_title)
                        .setMessage(R.string.no_team_hint)
                        .setPositiveButton(R.string.button_positive, (dialog, which) -> startTeamActivity(item, dialog, which))
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
            } else {
                startActivity(new Intent(getActivity(), item.clazz));
            }
        }
    }

    /**
     * Positive action of the no-team dialog: it starts the token refresh service and then opens
     * the tile's activity anyway.
     */
    private void startTeamActivity(MainItemBean.DataBean item, DialogInterface dialog, int which) {
        getActivity().startService(new Intent(getActivity(), UpdateJWTokenIntentService.class));
        startActivity(new Intent(getActivity(), item.clazz));
    }

    /**
     * 重新更新JwToken
     * @param item
     */
    private void initJwtAndStart(MainItemBean.DataBean item) {
        JsonRequest<JWTBean> request = new JsonRequest<>(ApiConfig.UPDATE_JWT_TOKEN_URL, JWTBean.class);
        request.setCancelSign(TAG);
        request.add("type", 1);

        CallServer.INSTANCE.add(getActivity(), "正在初始化...",  false,
                86, request, new HttpCallback<JWTBean>() {

            @Override
            public void onSucceed(int what, HttpResponse<JWTBean> response) {
                JWTBean jwtBean = response.getResult();
                if (jwtBean != null) {
                    if (jwtBean.status == 0 && jwtBean.data != null && !TextUtils.isEmpty(jwtBean.data.jwtoken)) {
                        UserSession.jwtToken = jwtBean.data.jwtoken;

                        // 判断是否存在团队
                        if (TextUtils.isEmpty(UserSession.doctorTeamID) || TextUtils.isEmpty(UserSession.teamName)) {
                            // 提示没有团队是否选择进入下一级页面
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.hint_title)
                                    .setMessage(R.string.no_team_hint)
                                    .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(getActivity(), item.clazz));
                                        }
                                    })
                                    .setNegativeButton(R.string.button_cancel, null)
                                    .show();
                        } else {
                            startActivity(new Intent(getActivity(), item.clazz));
                        }
                    } else {
                        String errStr = "初始化失败";
                        if (!TextUtils.isEmpty(jwtBean.message)) {
                            errStr += "：" + jwtBean.message;
                        }
                        showHint(errStr);
                    }
                } else {
                    showHint("初始化失败");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code after the login screen returns, whatever the result code; only
        // a non-empty account counts as success, and other codes such as service or visit plan
        // take no action.
        if (!TextUtils.isEmpty(UserSession.accid)) {
            switch (requestCode) {// 根据requestCode处理不同的逻辑
                case requestCodeConsult:    //远程咨询(云信)
                    requestPermissions();   //动态获取权限
                    break;
                case requestCodeDevelop:
                    SnackbarUtils.showLongSnackbar(rvRecyclerView, getString(R.string.message_develop));
                    break;
                case requestCodeTransfer:
                    startActivity(new Intent(getActivity(), TransferActivity.class));
                    break;
                default:
                    break;
            }
        } else {
            SnackbarUtils.showLongSnackbar(rvRecyclerView, "请先登录");
        }
    }

    /**
     * 动态获取权限
     */
    private void requestPermissions() {
        // Only the granted callback is overridden here, so the IM setup in initIm starts only
        // after the permissions are granted.
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                ToastUtils.debugMessage(APP.context, "获取权限成功");
                initIm();
            }
        };

        String[] permissions;
        permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        PermissionManage.instance.requestForSupportFragment(this, callback, null, permissions);
    }

    // 初始化IM
    private void initIm() {
        // Resets the cancel state on each attempt so that a cancel from an earlier attempt does
        // not block this one.
        loginCancelled = false;
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMsg("正在初始化...").setCancelable(true);
        loadingDialog.setOnCancelListener(di -> onLoginCancel(di));
        loadingDialog.show();
        StatusCode status = NIMClient.getStatus();
        // Logs in again when the session is marked as needing it or when the SDK reports no login;
        // any other status reuses the existing session and opens the chat screen at once.
        if (UserSession.imLoginRequired || status.equals(StatusCode.UNLOGIN)) {
            loginIm(UserSession.accid, UserSession.imToken);
        } else {
            dismissLoading();
            TelemedicineActivity.start(getActivity());
        }
    }

    private void onLoginCancel(DialogInterface di) {
        loginCancelled = true;
    }

    private void loginIm(String account, String token) {
        // The future is kept while the login is pending and cleared in each of the three
        // callbacks.
        loginFuture = NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                dismissLoading();
                UserSession.imLoginRequired = false;
                ToastUtils.debugMessage(APP.context, "远程咨询登成功");
                ImPreferences.setAccount(param.getAccount());
                loginFuture = null;
                updateNotificationSettings();
                // start main ui
                if (!loginCancelled) {
                    // 启动远程咨询主界面
                    TelemedicineActivity.start(getActivity());
                }
            }

            @Override
            public void onFailed(int code) {
                loginFuture = null;
                // Only codes 302 and 404 take the token-refresh path; any other failure code
                // dismisses the loading dialog and shows the code in a toast.
                if (code == 302 || code == 404) {
                    ToastUtils.debugMessageRes(APP.context, R.string.login_failed);
                    AppLog.info("远程咨询登录失败: " + code);

                    // The first such failure fetches a new account and token and retries, leaving
                    // the loading dialog up; a second one dismisses it and shows a dialog, whose
                    // button dismisses the loading dialog again.
                    if (!flag) {
                        fetchEasyNetToken();
                        flag = true;
                    } else {
                        dismissLoading();
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.hint_title)
                                .setMessage("远程咨询功能初始化失败，请联系客服解决此问题。").setPositiveButton(R.string.button_positive, (dialog, which) -> dismissDialog(dialog, which)).show();
                    }
                } else {
                    dismissLoading();
                    ToastUtils.showMessage(APP.context, "远程咨询功能初始化失败: " + code);
                    AppLog.info("远程咨询功能初始化失败: " + code);
                }
            }

            private void dismissDialog(DialogInterface dialog, int which) {
                dismissLoading();
            }

            @Override
            public void onException(Throwable exception) {
                // An exception ends the attempt without a retry; the future is cleared so no stale
                // handle is kept.
                dismissLoading();
                loginFuture = null;
                ToastUtils.showMessageRes(APP.context, R.string.login_exception);
            }
        });
    }

    private void dismissLoading() {
        // loadingDialog exists only after initIm has run, but this method is also called from
        // request callbacks, hence the null check.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void fetchEasyNetToken() {
        // POSTs the current user name and display name to get a fresh IM account and token; it
        // carries the shared cancel sign, so onDestroy cancels it too.
        JsonRequest<EasyNetTokenBean> request = new JsonRequest<>(ApiConfig.UPDATE_USERNAME_TOKEN_URL, RequestMethod.POST, EasyNetTokenBean.class);
        // 设置tag，用于取消请求
        request.setCancelSign(TAG);
        request.add("userName", UserSession.userName);
        request.add("name", UserSession.name);
        request.add("type", 1);

        CallServer.INSTANCE.add(34, request, new HttpCallback<EasyNetTokenBean>() {
            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                //请求失败后
                dismissLoading();
            }

            @Override
            public void onSucceed(int what, @NonNull HttpResponse<EasyNetTokenBean> response) {
                EasyNetTokenBean data = response.getResult();
                dismissLoading();
                // A status of 0 means success. The new credentials go to loginIm, which is passed
                // them directly, and then to the session and the stored user row.
                if (data != null && data.status == 0) {
                    String accid = data.data.accid;
                    String token = data.data.token;
                    loginIm(accid, token);
                    UserSession.accid = accid;
                    UserSession.imToken = token;
                    try {
                        //更新云信信息
                        UserBean.DataBean userInfo = BeanFactory.createInstanceWithContext(UserDao.class, APP.context).getById("uid", UserSession.uid);
                        userInfo.accid = accid;
                        userInfo.token = token;
                        AppLog.verbose("更新云信信息："
                                + BeanFactory.createInstanceWithContext(UserDao.class, APP.context).update(userInfo, "uid", UserSession.uid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data != null) {
                    // A non-zero status shows the server's message in a dialog that cannot be
                    // dismissed by tapping outside.
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.hint_title)
                            .setMessage("初始化失败：" + data.message).setPositiveButton(R.string.button_positive, null).show();
                } else {
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.hint_title)
                            .setMessage("未知错误，请联系管理员或客服。").setPositiveButton(R.string.button_positive, null).show();
                }
            }
        });
    }

    /**
     * Applies the saved notification toggle, then the status bar config; when none is saved yet,
     * the IM preferences config is used and also saved for next time.
     */
    private void updateNotificationSettings() {
        // 初始化消息提醒
        NIMClient.toggleNotification(NotificationPrefs.getNotificationToggle());
        // 状态栏提醒
        StatusBarNotificationConfig statusBarNotificationConfig = NotificationPrefs.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = ImPreferences.getNotificationConfig();
            NotificationPrefs.setStatusConfig(statusBarNotificationConfig);
        }
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    /**
     * First applies fresh LayoutParams and lays the view out at the new size, then puts the size
     * back into the view's own params object so that params of any subclass type are kept. The
     * width is written back only when setLayoutWidth is true; the height always is.
     */
    private void setViewSize(View view, int width, int height, boolean setLayoutWidth) {
        // 获取本身的LayoutParams(宽和高)
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // 先用新的宽和高指定LayoutParams
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // 设置某View在父View中的位置跟范围(没有的话无法更改View的大小，可能没有显示)
        view.layout(0, 0, width, height);
        // 再把宽和高写回原来的LayoutParams
        if (setLayoutWidth) {
            params.width = width;
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Supplies banner pages to the looping pager; getRealCount gives the number of real entries
     * the pager loops over.
     */
    class BannerAdapter extends LoopPagerAdapter {
        List<MainItemBean.carouselBean> carouselList = new ArrayList<>();

        public BannerAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        public void setCarousels(List<MainItemBean.carouselBean> carousels) {
            // Keeps the caller's list reference and refreshes the pager, so any change made to
            // that list shows up on the next refresh.
            this.carouselList = carousels;
            notifyDataSetChanged();
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // Creates a new ImageView for each page request, with the carousel placeholder shown
            // until the image loads.
            ImageView view = new ImageView(container.getContext());
            view.setOnClickListener(v -> onBannerClick(position, v));
            GlideImageLoader.loadImage(TelemedicineFragment.this, carouselList.get(position).imgUrl, R.mipmap.carousel_default, view);
            return view;
        }

        /**
         * Opens the news screen only when the entry has a message URL; entries without one ignore
         * the tap.
         */
        private void onBannerClick(int pos, View view) {
            MainItemBean.carouselBean data = carouselList.get(pos);
            if (!TextUtils.isEmpty(data.messageUrl)) {
                ToastUtils.debugMessage(APP.context,"打开："+data.messageUrl);
                NewsContentActivity.start(getActivity(), data.messageUrl, data.title);
            }
        }

        @Override
        public int getRealCount() {
            return carouselList.size();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消请求
        CallServer.INSTANCE.cancelBySign(TAG);
    }

}
