package com.ixrerix.familydoctor.doc.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.EventBean;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.UserDao;
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity;

import unnamed.ApiConfig;
import unnamed.AppLog;
import unnamed.BeanFactory;
import unnamed.CallServer;
import unnamed.DesUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.ToastUtils;
import unnamed.UserSession;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0,\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\t\u0018\0 \u00142\u00020\u0001:\u0001\u0014B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0007\u001a\u00020\bH\u0002J\u0014\u0010\t\u001a\u0004\u0018\u00010\n2\b\u0010\u000b\u001a\u0004\u0018\u00010\fH\u0016J\b\u0010\r\u001a\u00020\bH\u0016J\b\u0010\u000e\u001a\u00020\bH\u0016J\"\u0010\u000f\u001a\u00020\u00062\b\u0010\u000b\u001a\u0004\u0018\u00010\f2\u0006\u0010\u0010\u001a\u00020\u00062\u0006\u0010\u0011\u001a\u00020\u0006H\u0016J\u0012\u0010\u0012\u001a\u00020\b2\b\u0010\u0013\u001a\u0004\u0018\u00010\u0004H\u0002R\u0010\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0015", d2 = {"Lcom/ixrerix/familydoctor/doc/service/LoginService;", "Landroid/app/Service;", "()V", "message", "", "times", "", "login", "", "onBind", "Landroid/os/IBinder;", "intent", "Landroid/content/Intent;", "onCreate", "onDestroy", "onStartCommand", "flags", "startId", "startLoginActivity", "msg", "Companion", "app_prod_defaultRelease"}, k = 1)
public final class LoginService extends android.app.Service {
    private java.lang.String message;
    private int times;
    private static java.lang.String TAG;
    public static final com.ixrerix.familydoctor.doc.service.LoginService.Companion Companion;
    
    @java.lang.Override()
    public void onCreate() {
        super.onCreate();
        login();
    }
    
    @java.lang.Override()
    @Nullable()
    public android.os.IBinder onBind(@Nullable()
    android.content.Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    @java.lang.Override()
    public int onStartCommand(@Nullable()
    android.content.Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            message = extras.getString("message");
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @java.lang.Override()
    public void onDestroy() {
        super.onDestroy();
        CallServer.INSTANCE.cancelBySign(TAG);
    }
    
    private final void login() {
        JsonRequest<UserBean> loginRequest = new JsonRequest<>(ApiConfig.personInfoUrl, RequestMethod.POST, UserBean.class);
        ((Request) loginRequest.setCancelSign(TAG))
                .add("teamID", TextUtils.isEmpty(UserSession.doctorTeamID) ? "-1" : UserSession.doctorTeamID);
        CallServer.INSTANCE.add(39, loginRequest, new HttpCallback<UserBean>() {
            @Override
            public void onSucceed(int what, @NotNull HttpResponse<UserBean> response) {
                UserBean userBean = response.getResult();
                if (userBean != null) {
                    if (userBean.status == 0 && userBean.data != null) {
                        UserBean.DataBean data = userBean.data;
                        UserBean.DataBean savedUser = BeanFactory.getBean(UserDao.class, LoginService.this.getApplicationContext())
                                .getById("uid", userBean.data.uid);
                        // Refresh the locally stored user, keeping its saved credentials
                        if (savedUser != null) {
                            try {
                                UserBean.DataBean user = new UserBean.DataBean(data.uid, data.name,
                                        TextUtils.isEmpty(data.accid) ? "" : DesUtils.encrypt(data.accid),
                                        data.sex, data.icon,
                                        TextUtils.isEmpty(data.token) ? "" : DesUtils.encrypt(data.token),
                                        data.specialty,
                                        TextUtils.isEmpty(data.loginUuid) ? "" : DesUtils.encrypt(data.loginUuid),
                                        UserSession.unitAddress, UserSession.teamLevel, UserSession.teamName,
                                        UserSession.unitName,
                                        TextUtils.isEmpty(data.doctorTeamID) ? "" : DesUtils.encrypt(data.doctorTeamID),
                                        savedUser.userName, savedUser.pwd, data.teamNo, 1,
                                        data.region, data.regionLabel, data.age, data.nation, data.nationName,
                                        data.telephone, UserSession.unitID, UserSession.teamLevelName,
                                        data.signatureId, data.signatureUrl, data.hidePhlEntrance, data.regionId,
                                        data.hideNewPhlEntrance);
                                boolean updated = BeanFactory.getBean(UserDao.class, APP.context)
                                        .update(user, "uid", userBean.data.uid);
                                AppLog.info("==========\u6570\u636e\u5e93\u4e2d\u6709\u7528\u6237\u4fe1\u606f--" + savedUser
                                        + " \n\u66f4\u65b0--" + updated);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.showToastResMessage(APP.context, R.string.check_login_success);
                        UserSession.imToken = data.token;
                        UserSession.token = data.loginUuid;
                        UserSession.name = data.name;
                        UserSession.uid = data.uid;
                        UserSession.accid = data.accid;
                        UserSession.sex = data.sex;
                        UserSession.icon = data.icon;
                        UserSession.specialty = data.specialty;
                        UserSession.teamNo = data.teamNo;
                        UserSession.doctorTeamID = data.doctorTeamID;
                        UserSession.userName = data.userName;
                        UserSession.isLoggedIn = true;
                        UserSession.regionLabel = data.regionLabel;
                        UserSession.jwtToken = data.loginUuid;
                        UserSession.age = data.age;
                        UserSession.nation = data.nation;
                        UserSession.nationName = data.nationName;
                        UserSession.telephone = data.telephone;
                        UserSession.signatureId = data.signatureId;
                        UserSession.signatureUrl = data.signatureUrl;
                        UserSession.hidePhlEntrance = data.hidePhlEntrance != 0;
                        UserSession.hideNewPhlEntrance = data.hideNewPhlEntrance != 0;
                        UserSession.regionId = data.regionId;
                        AppLog.verbose("\u767b\u5f55\u9a8c\u8bc1\u901a\u8fc7");
                        String text = LoginService.this.getResources().getString(R.string.login_success);
                        EventBus.getDefault().post(new EventBean(text));
                        LoginService.this.stopSelf();
                    } else if (userBean.status == 2) {
                        startLoginActivity(userBean.message);
                    } else {
                        startLoginActivity(userBean.message);
                    }
                } else {
                    LoginService.this.stopSelf();
                }
            }

            @Override
            public void onFailed(int what) {
                super.onFailed(what);
                // Retry once after 30 seconds, then give up
                if (times <= 0) {
                    times++;
                    AppLog.error("\u9a8c\u8bc1\u767b\u5f55\u4fe1\u606f\u5931\u8d25\uff0c30\u79d2\u540e\u91cd\u8bd5");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            login();
                        }
                    }, 30000L);
                } else {
                    AppLog.error("\u9a8c\u8bc1\u767b\u5f55\u4fe1\u606f\u5931\u8d25\uff0c\u505c\u6b62\u670d\u52a1");
                    LoginService.this.stopSelf();
                }
            }
        });
    }
    
    private final void startLoginActivity(java.lang.String msg) {
        APP.logout();
        Intent intent = new Intent(APP.context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KICK_OUT", true);
        intent.putExtra("LOGIN_OUT", 1);
        intent.putExtra("LOGIN_OUT_INFO", msg);
        startActivity(intent);
        stopSelf();
        ToastUtils.showToastResMessage(APP.context, R.string.login_info_failed);
    }
    
    public LoginService() {
        super();
    }
    
    static {
        TAG = "LoginService";
        Companion = new com.ixrerix.familydoctor.doc.service.LoginService.Companion();
        TAG = "LoginService";
    }
    
    @Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082D\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005", d2 = {"Lcom/ixrerix/familydoctor/doc/service/LoginService$Companion;", "", "()V", "TAG", "", "app_prod_defaultRelease"}, k = 1)
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
