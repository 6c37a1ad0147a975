package com.ixrerix.familydoctor.doc.module.his;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.allenliu.versionchecklib.core.http.HttpHeaders;
import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.UpadateAPKBean;
import com.ixrerix.familydoctor.doc.module.base.activity.OnBackBaseActivity;
import com.ixrerix.familydoctor.doc.module.his.nav.PersonNavFragment;
import com.ixrerix.familydoctor.doc.module.his.person.PersionMainActivity;
import com.ixrerix.familydoctor.doc.module.main.activity.SplashActivity;
import com.ixrerix.familydoctor.doc.module.main.nav.NavigationButton;
import com.ixrerix.familydoctor.doc.service.LoginService;
import com.ixrerix.familydoctor.doc.widget.progressBar.ColorArcProgressBar;

import java.lang.reflect.Method;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.AppInfoUtils;
import unnamed.AppLog;
import unnamed.CallServer;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.FileUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.JvmStatic;
import unnamed.LoadingDialog;
import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.ReselectableFragment;
import unnamed.SignUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;

@Metadata(
        mv = {1, 1, 11},
        bv = {1, 0, 2},
        d1 = "\0B\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0003\b&\u0018\0 \u00192\u00020\u00012\u00020\u0002:\u0001\u0019B\u0005\u00a2\u0006\u0002\u0010\u0003J\b\u0010\u0006\u001a\u00020\u0007H\u0002J\b\u0010\b\u001a\u00020\u0007H\u0002J\b\u0010\t\u001a\u00020\nH\u0002J\b\u0010\u000b\u001a\u00020\fH\u0002J\b\u0010\r\u001a\u00020\u0007H\u0014J\b\u0010\u000e\u001a\u00020\u0007H\u0014J\b\u0010\u000f\u001a\u00020\u0007H\u0014J\u0010\u0010\u0010\u001a\u00020\u00072\u0006\u0010\u0011\u001a\u00020\u0012H\u0016J\u001a\u0010\u0013\u001a\u00020\u00072\b\u0010\u0014\u001a\u0004\u0018\u00010\u00152\u0006\u0010\u0016\u001a\u00020\u0017H\u0002J\b\u0010\u0018\u001a\u00020\u0007H\u0014R\u0010\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u001a",
        d2 = {"Lcom/ixrerix/familydoctor/doc/module/his/BaseMainActivity;", "Lcom/ixrerix/familydoctor/doc/module/base/activity/OnBackBaseActivity;", "Lcom/ixrerix/familydoctor/doc/module/his/nav/PersonNavFragment$OnNavigationReselectListener;", "()V", "builder", "Lcom/allenliu/versionchecklib/v2/builder/DownloadBuilder;", "autoLogin", "", "checkAppUpdate", "createCustomDialog", "Lcom/allenliu/versionchecklib/v2/callback/CustomVersionDialogListener;", "createCustomDownloadingDialog", "Lcom/allenliu/versionchecklib/v2/callback/CustomDownloadingDialogListener;", "initData", "initTitleBar", "onDestroy", "onReselect", "navigationButton", "Lcom/ixrerix/familydoctor/doc/module/main/nav/NavigationButton;", "setIconsVisible", "menu", "Landroid/view/Menu;", "flag", "", "setListener", "Companion", "app_prod_defaultRelease"},
        k = 1
)
public abstract class BaseMainActivity extends OnBackBaseActivity implements PersonNavFragment.OnNavigationReselectListener {
    public static final Launcher launcher = new Launcher(null);
    private DownloadBuilder builder;

    @Nullable
    public static final DownloadBuilder getBuilder(BaseMainActivity activity) {
        return activity.builder;
    }

    public static final void setBuilder(BaseMainActivity activity, @Nullable DownloadBuilder builder) {
        activity.builder = builder;
    }

    public static final void showMessage(BaseMainActivity activity, String message) {
        activity.showHint(message);
    }

    @Override
    public void initTitleBar() {
        this.setStateColor();
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initData() {
        Activity splashActivity = APP.getActivityOfClass(SplashActivity.class);
        if (splashActivity != null) {
            splashActivity.finish();
        }

        this.startLoginService();
        this.checkAppUpdate();
    }

    // Makes the icons of overflow menu items visible through the menu's hidden setter
    private final void setMenuIconsVisible(Menu menu, boolean flag) {
        if (menu != null) {
            try {
                Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", new Class[]{Boolean.TYPE});
                Intrinsics.checkExpressionValueIsNotNull(method, "method");
                method.setAccessible(true);
                method.invoke(menu, new Object[]{Boolean.valueOf(flag)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private final void startLoginService() {
        Intent intent = new Intent((Context) this, LoginService.class);
        this.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CallServer callServer = CallServer.INSTANCE;
        String tag = TAG;
        Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
        callServer.cancelBySign(tag);
    }

    private final void checkAppUpdate() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.put("Authorization", "Bearer " + UserSession.token);
        HttpParams httpParams = new HttpParams();
        Map paramMap = (Map) httpParams;
        paramMap.put("type", 1);
        paramMap.put("sign", SignUtils.sign("type=1"));
        Context context = (Context) this;
        String downloadPath = FileUtils.getStoragePath(context) + "/download/";
        this.builder = AllenVersionChecker.getInstance()
                .requestVersion()
                .setRequestUrl(ApiConfig.appUpdateUrl)
                .setHttpHeaders(httpHeaders)
                .setRequestParams(httpParams)
                .request((RequestVersionListener) (new RequestVersionListener() {
                    @Override
                    @Nullable
                    public UIData onRequestVersionSuccess(@NotNull String result) {
                        Intrinsics.checkParameterIsNotNull(result, "result");

                        try {
                            AppLog.infoConsole(result);
                            UpadateAPKBean updateAPKBean = (UpadateAPKBean) JSON.parseObject(result, UpadateAPKBean.class);
                            if (updateAPKBean != null && updateAPKBean.status == 0) {
                                UpadateAPKBean.DataBean dataBean = updateAPKBean.data;
                                if (dataBean != null) {
                                    String url = dataBean.url;
                                    String version = dataBean.version;
                                    String updateMsg = dataBean.updateMsg;
                                    int forcedUpdate = dataBean.forcedUpdate;
                                    int versionCode = dataBean.versionCode;
                                    String versionName = AppInfoUtils.getVersionName(APP.context);
                                    int currentVersionCode = AppInfoUtils.getVersionCode(APP.context);
                                    AppLog.verbose("当前versionNane："
                                            + versionName
                                            + "\n" + "当前versionCode："
                                            + currentVersionCode + "\n"
                                            + "强制更新versionCode："
                                            + forcedUpdate + "\n"
                                            + "服务器serviceVersionCode："
                                            + versionCode);
                                    // Installed versions below the forced-update code must update
                                    if (getBuilder(BaseMainActivity.this) != null &&
                                            (forcedUpdate > currentVersionCode)) {
                                        DownloadBuilder downloadBuilder = getBuilder(BaseMainActivity.this);
                                        if (downloadBuilder == null) {
                                            Intrinsics.throwNpe();
                                        }

                                        downloadBuilder
                                                .setForceRedownload(true)
                                                .setForceUpdateListener((ForceUpdateListener) (new ForceUpdateListener() {
                                                    @Override
                                                    public final void onShouldForceUpdate() {
                                                        AppLog.error("强制更新退出了应用");
                                                        APP.logout();
                                                    }
                                                }));
                                    }

                                    if (versionCode > currentVersionCode && !TextUtils.isEmpty((CharSequence) url)) {
                                        if (!TextUtils.isEmpty((CharSequence) url)) {
                                            UserSession.hasNewVersion = true;
                                            UIData uiData = UIData.create();
                                            Intrinsics.checkExpressionValueIsNotNull(uiData, "uiData");
                                            uiData.setTitle(version);
                                            uiData.setDownloadUrl(dataBean.url);
                                            uiData.setContent(updateMsg);
                                            return uiData;
                                        } else {
                                            String message = updateAPKBean.message;
                                            if (TextUtils.isEmpty((CharSequence) message)) {
                                                message = "更新错误，请重试。";
                                            }

                                            BaseMainActivity.showMessage(BaseMainActivity.this, message);
                                            return null;
                                        }
                                    } else {
                                        UserSession.hasNewVersion = false;
                                        UserSession.updateMessage = updateMsg;
                                        return null;
                                    }
                                } else {
                                    String message = updateAPKBean.message;
                                    if (TextUtils.isEmpty((CharSequence) message)) {
                                        message = "更新错误，请重试。";
                                    }

                                    BaseMainActivity.showMessage(BaseMainActivity.this, message);
                                    return null;
                                }
                            } else {
                                BaseMainActivity.showMessage(BaseMainActivity.this, "更新错误，请重试。");
                                return null;
                            }

                        } catch (Exception e) {
                            BaseMainActivity.showMessage(BaseMainActivity.this, "更新错误，请联系系统管理员处理");
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onRequestVersionFailure(@NotNull String message) {
                        Intrinsics.checkParameterIsNotNull(message, "message");
                        ToastUtils.showToastNoContext("请求失败，请重试。");
                    }
                })).setCustomVersionDialogListener(this.createVersionDialogListener()).setCustomDownloadingDialogListener(this.createDownloadDialogListener());
        if (this.builder != null) {
            DownloadBuilder downloadBuilder = this.builder;
            if (downloadBuilder == null) {
                Intrinsics.throwNpe();
            }

            downloadBuilder.setDownloadAPKPath(downloadPath).executeMission(context);
        }

    }

    private final CustomVersionDialogListener createVersionDialogListener() {
        return (CustomVersionDialogListener) (new CustomVersionDialogListener() {
            @Override
            @NotNull
            public Dialog getCustomVersionDialog(@Nullable Context context, @Nullable UIData versionBundle) {
                LoadingDialog loadingDialog = new LoadingDialog(context, R.style.BaseDialog, R.layout.dialog_layout_custom_update_bg, true);
                TextView tvMsg = (TextView) loadingDialog.findViewById(R.id.tv_msg);
                TextView tvVersionName = (TextView) loadingDialog.findViewById(R.id.tv_version_name);
                Intrinsics.checkExpressionValueIsNotNull(tvVersionName, "tvVersionName");
                String title;
                if (versionBundle != null) {
                    title = versionBundle.getTitle();
                } else {
                    title = null;
                }

                tvVersionName.setText(title);
                Intrinsics.checkExpressionValueIsNotNull(tvMsg, "tvMsg");
                if (Build.VERSION.SDK_INT < 24) {
                    String content = versionBundle != null ? versionBundle.getContent() : null;
                    tvMsg.setText((CharSequence) Html.fromHtml(content));
                    return loadingDialog;
                } else {
                    String content = versionBundle != null ? versionBundle.getContent() : null;
                    tvMsg.setText((CharSequence) Html.fromHtml(content, 0));
                    return loadingDialog;
                }
            }
        });
    }

    private final CustomDownloadingDialogListener createDownloadDialogListener() {
        return (CustomDownloadingDialogListener) (new CustomDownloadingDialogListener() {
            @Override
            @NotNull
            public Dialog getCustomDownloadingDialog(@NotNull Context context, int progress, @NotNull UIData versionBundle) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(versionBundle, "versionBundle");
                LoadingDialog dialog = new LoadingDialog(context, R.style.BaseDialog, R.layout.dialog_layout_custom_download_bg);
                dialog.setCancelable(false);
                return dialog;
            }

            @Override
            public void updateUI(@NotNull Dialog dialog, int progress, @NotNull UIData versionBundle) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                Intrinsics.checkParameterIsNotNull(versionBundle, "versionBundle");
                ColorArcProgressBar colorArcProgressBar = (ColorArcProgressBar) dialog.findViewById(R.id.mProgressBar);
                colorArcProgressBar.setCurrentValues(progress, 0);
            }
        });
    }

    // Lets the fragment of the reselected tab react to the reselection
    @Override
    public void onReselect(@NotNull NavigationButton navigationButton) {
        Intrinsics.checkParameterIsNotNull(navigationButton, "navigationButton");
        Fragment fragment = navigationButton.getFragment();
        if (fragment != null && fragment instanceof ReselectableFragment) {
            ((ReselectableFragment) fragment).onReselected();
        }
    }

    @Metadata(
            mv = {1, 1, 11},
            bv = {1, 0, 2},
            d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u001c\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\n\b\u0002\u0010\u0007\u001a\u0004\u0018\u00010\bH\u0007\u00a8\u0006\t",
            d2 = {"Lcom/ixrerix/familydoctor/doc/module/his/BaseMainActivity$Companion;", "", "()V", "start", "", "context", "Landroid/content/Context;", "extras", "Landroid/content/Intent;", "app_prod_defaultRelease"},
            k = 1
    )
    public static final class Launcher {
        @JvmStatic
        public final void start(@NotNull Context context) {
            launch$default(this, context, (Intent) null, 2, (Object) null);
        }

        @JvmStatic
        public final void launch(@NotNull Context context, @Nullable Intent extras) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // BaseMainActivity is abstract. This launcher's start(context, extras) is the one of its
            // subclass in this module, PersionMainActivity.
            Intent intent = new Intent(context, PersionMainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            intent.addFlags(603979776);
            if (extras != null) {
                intent.putExtras(extras);
            }

            context.startActivity(intent);
        }

        @JvmStatic
        public static void launch$default(Launcher launcher, Context context, Intent extras, int mask, Object unused) {
            if ((mask & 2) != 0) {
                extras = (Intent) null;
            }

            launcher.launch(context, extras);
        }

        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }
}
