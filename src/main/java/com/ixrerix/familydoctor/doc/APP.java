/*
 * Sets up the whole app process at start and keeps a shared list of live activities for the rest
 * of the code. onCreate configures logging, analytics and push, the HTTP client, the IM SDK and
 * the image album in a fixed order. While the IM client is being initialised, loadLoginInfo reads
 * the saved user from the local database into the static UserSession fields and picks the API
 * region. The lifecycle callbacks add each created activity to the static list and drop it when
 * destroyed, so the helpers for the top activity, finishing by class and logout all read that same
 * list.
 */
package com.ixrerix.familydoctor.doc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.URLConnectionNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.TeamInfoDao;
import com.ixrerix.familydoctor.doc.dao.UserDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.MessageToast;
import unnamed.LogInitializer;
import unnamed.LogPrinter;
import unnamed.LogConfig;
import unnamed.AppStartup;
import unnamed.CrashReporter;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import unnamed.UserSession;
import unnamed.LogWriter;
import unnamed.ApiConfig;
import unnamed.NimHelper;
import unnamed.ImPreferences;
import unnamed.NimSdkOptions;
import unnamed.NotificationPrefs;
import unnamed.UIKitInitializer;
import unnamed.OnlineStateProvider;
import unnamed.UserInfoInit;
import unnamed.BeanFactory;
import unnamed.DesUtils;
import unnamed.AppLog;
import unnamed.SpUtils;
import unnamed.SslConfig;
import unnamed.ImageLoaderEngine;

public class APP extends Application {
    /**
     * Application context stored in onCreate for static callers such as exitApp and loadLoginInfo;
     * it is null until onCreate has run.
     */
    public static Context context;
    /**
     * Set in onCreate and handed out by getInstance.
     */
    private static APP instance;
    /**
     * Activities in creation order with the newest last, so the last index is the top activity.
     * Each call on the list is synchronised on its own; getTopActivity and getTopActivityName also
     * lock it so the size read and the get happen together.
     */
    private static final List<Activity> activityStack = Collections.synchronizedList(new LinkedList<Activity>());
    private PushAgent pushAgent;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in the secondary dex files can
        // be loaded by everything onCreate initialises.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The logger is configured first so that every later step in onCreate can log through it.
        LogConfig config = LogConfig.newBuilder()
                .showThreadInfo(false)
                .methodCount(1)
                .methodOffset(7)
                .logWriter(new LogWriter())
                .tag("FamilyDoctor")
                .build();
        LogPrinter.addAdapter(new LogInitializer(config));
        // context and SpUtils.context are set before anything reads preferences or calls
        // loadLoginInfo, which builds its DAOs from context.
        context = getApplicationContext();
        instance = this;
        SpUtils.context = context;
        // Registered early so that the first activity created afterwards is already tracked in
        // activityStack.
        registerActivityCallbacks();
        MessageToast.init(this);

        UMConfigure.setLogEnabled(false);
        UMConfigure.setEncryptEnabled(true);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,null);
        UMConfigure.init(this,"YOUR_UMENG_APPKEY",null, UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_MESSAGE_SECRET");
        pushAgent = PushAgent.getInstance(this);
        // The registration result arrives asynchronously; a failure is ignored and only the
        // success token is logged.
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i("---------deviceToken", "onSuccess: "+deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }

        });
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        CrashReporter.init(this);
        Logger.setDebug(false);
        Logger.setTag("FamilyDoctor");
        // Connect and read timeouts are 30 * 1000 = 30000 ms. Responses and cookies are kept in
        // the database-backed stores.
        NoHttp.initialize(InitializationConfig.newBuilder(this)
                .connectionTimeout(30 * 1000)
                .readTimeout(30 * 1000)
                .cacheStore(new DBCacheStore(this).setEnable(true))
                .cookieStore(new DBCookieStore(this).setEnable(true))
                .networkExecutor(new URLConnectionNetworkExecutor())
                .sslSocketFactory(SslConfig.sslHolder.getSocketFactory())
                .build());

        ImPreferences.setContext(this);
        // loadLoginInfo runs as an argument here, so UserSession and the API region URLs are
        // filled before the IM client and, in the main process, the UIKit are initialised.
        NIMClient.init(this, loadLoginInfo(), NimSdkOptions.getSDKOptions(this));

        // Application.onCreate runs once in every process the app starts, so the pinyin, UIKit,
        // notification and helper setup below is limited to the main process.
        if (NIMUtil.isMainProcess(this)) {
            // 注意：以下操作必须在主进程中进行

            // 拼音检索初始化
            PinYin.init(this);
            PinYin.validate();

            // 初始化UIKit模块
            initNimUIKit();

            // 初始化消息提醒配置
            NIMClient.toggleNotification(NotificationPrefs.getNotificationToggle());

            NimHelper.getInstance().init(true);
        }

        //相册
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new ImageLoaderEngine())
                .build());

        // 在辅助进程中不执行安装
        if (!AppStartup.isInHelperProcess(this)) {
            AppStartup.install(this);
        }

    }

    // 初始化云信UIkit
    private void initNimUIKit() {
        // 初始化
        NimUIKit.init(this, buildUIKitOptions());

        UserInfoInit.init();

        UIKitInitializer.init();

        // 设置在线状态提供者
        NimUIKit.setOnlineStateContentProvider(new OnlineStateProvider());
    }

    /**
     * 从数据库恢复已登录用户的信息到会话中
     */
    private LoginInfo loadLoginInfo() {
        // Every saved user with a non-empty loginUuid is copied into UserSession. If several rows
        // qualify, the last one in findAll order wins; rows without a loginUuid are skipped.
        UserDao userDao = BeanFactory.createInstanceWithContext(UserDao.class, context);
        List<UserBean.DataBean> userList = userDao.findAll();
        if (userList != null && userList.size() > 0) {
            for (UserBean.DataBean dataBean :
                    userList) {
                if (!TextUtils.isEmpty(dataBean.loginUuid)) {
                    AppLog.verbose(dataBean.toString());

                    // A null region does not throw here because the constant is the receiver. A
                    // null region, like any region other than CODE_PREFIX_44, takes the
                    // CODE_PREFIX_53 branch.
                    if (ApiConfig.CODE_PREFIX_44.equals(dataBean.region)){
                        AppLog.verbose("设置地区API：" + ApiConfig.CODE_PREFIX_44);
                        ApiConfig.initGuangDongUrls();
                        UserSession.region = ApiConfig.CODE_PREFIX_44;
                    }else {
                        UserSession.region = ApiConfig.CODE_PREFIX_53;
                        ApiConfig.initYunNanUrls();
                        AppLog.verbose("默认设置地区API：" + ApiConfig.CODE_PREFIX_53);
                    }
                    UserSession.specialty = dataBean.specialty;
                    UserSession.unitAddress = dataBean.unitAddress;

                    UserSession.teamNo = dataBean.teamNo;
                    // token, accid, loginUuid and doctorTeamID are stored encrypted and decrypted
                    // with DesUtils; the other fields are copied as stored.
                    UserSession.imToken = DesUtils.decrypt(dataBean.token);
                    UserSession.accid = DesUtils.decrypt(dataBean.accid);
                    UserSession.token = DesUtils.decrypt(dataBean.loginUuid);
                    UserSession.doctorTeamID = DesUtils.decrypt(dataBean.doctorTeamID);
                    UserSession.name = dataBean.name;
                    UserSession.uid = dataBean.uid;
                    UserSession.sex = dataBean.sex;
                    UserSession.icon = dataBean.icon;
                    UserSession.teamLevel = dataBean.teamLevel;
                    UserSession.teamName = dataBean.teamName;
                    UserSession.unitName = dataBean.unitName;
                    UserSession.userName = dataBean.userName;
                    UserSession.regionLabel = dataBean.regionLabel;
                    // authToken mirrors the decrypted loginUuid that was just put in token.
                    UserSession.authToken = UserSession.token;
                    UserSession.nation = dataBean.nation;
                    UserSession.nationName = dataBean.nationName;
                    UserSession.age = dataBean.age;
                    UserSession.telephone = dataBean.telephone;
                    UserSession.unitID = dataBean.unitID;
                    UserSession.teamLevelName = dataBean.teamLevelName;
                    UserSession.signatureId = dataBean.signatureId;
                    UserSession.signatureUrl = dataBean.signatureUrl;
                    // Stored as numbers, where any non-zero value hides the entrance: 1 gives true
                    // and 0 gives false.
                    UserSession.hidePhlEntrance = dataBean.hidePhlEntrance != 0;
                    UserSession.hideNewPhlEntrance = dataBean.hideNewPhlEntrance != 0;
                    UserSession.regionId = dataBean.regionId;
                }
            }
        }

        TeamInfoDao teamInfoDao = BeanFactory.createInstanceWithContext(TeamInfoDao.class, context);
        // Team rows are looked up by the uid just restored. If no user qualified, UserSession.uid
        // keeps whatever value it had. The results are appended to teamInfoBeanList rather than
        // replacing it.
        List teamInfoList = teamInfoDao.findPart("uid=?", new String[]{UserSession.uid});
        if (teamInfoList != null && !teamInfoList.isEmpty()) {
            UserSession.teamInfoBeanList.addAll(teamInfoList);
        }

        // Both branches return null to NIMClient.init. The only difference is that, when the
        // decrypted accid and IM token are both present, the accid is set as the NimUIKit account.
        if (!TextUtils.isEmpty(UserSession.accid) && !TextUtils.isEmpty(UserSession.imToken)) {
            NimUIKit.setAccount(UserSession.accid);
            return null;
        } else {
            return null;
        }
    }

    private UIKitOptions buildUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // 设置app缓存目录
        options.appCacheDir = NimSdkOptions.getAppCacheDir(this) + "/" + "app";
        return options;
    }

    public static Activity getTopActivity() {
        synchronized (activityStack) {
            // size holds the last index, so an empty list gives -1 and the method returns null.
            int size = activityStack.size() - 1;
            if (size < 0) {
                return null;
            }
            return activityStack.get(size);
        }
    }

    public static String getTopActivityName() {
        synchronized (activityStack) {
            int size = activityStack.size() - 1;
            if (size < 0) {
                return null;
            }
            Activity topActivity = activityStack.get(size);
            // Only the simple class name is returned, without the package.
            return topActivity.getClass().getSimpleName();
        }
    }

    /**
     * Socket clients are disconnected if still connected, then closed and cleared. Pending tasks are
     * cancelled, then every tracked activity is finished and the list is emptied.
     */
    public static void logout() {
        if (UserSession.mainSocketClient != null) {
            if (UserSession.mainSocketClient.isConnected()) {
                UserSession.mainSocketClient.disconnect();
            }
            UserSession.mainSocketClient.close();
            UserSession.mainSocketClient = null;
        }

        if (UserSession.extraSocketClient != null) {
            if (UserSession.extraSocketClient.isConnected()) {
                UserSession.extraSocketClient.disconnect();
            }
            UserSession.extraSocketClient.close();
            UserSession.extraSocketClient = null;
        }

        if(UserSession.scheduledTask != null){
            UserSession.scheduledTask.cancel();
        }
        if(UserSession.pendingTask != null){
            UserSession.pendingTask.cancel();
        }
        // Because the list is cleared here, the onActivityDestroyed callbacks that follow these
        // finish calls find it empty and return early.
        if (activityStack == null) return;
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    public static void exitApp() {
        try {
            AppLog.error("app exit");
            // UserSession is reset and the analytics SDK is told of the process kill before
            // System.exit(0). That call does not return, so nothing runs after it.
            UserSession.reset();
            MobclickAgent.onKillProcess(context);
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // An activity may already have been removed by logout or finishActivity before it
                // is destroyed, so an empty list or an untracked activity is ignored.
                if (activityStack == null || activityStack.isEmpty()) {
                    return;
                }
                if (activityStack.contains(activity)) {
                    removeActivity(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every created activity is appended at the end, which makes it the new top.
                addActivity(activity);
            }
        });
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
        AppLog.debug("activityList:size:" + activityStack.size());
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Gives the same result as getTopActivity, but without holding the list lock across the
     * emptiness check and the get.
     */
    public static Activity peekTopActivity() {
        if (activityStack != null && !activityStack.isEmpty()) {
            int index = activityStack.size() - 1;
            return activityStack.get(index);
        }
        return null;
    }

    public static void finishTopActivity() {
        if (activityStack != null && !activityStack.isEmpty()) {
            int index = activityStack.size() - 1;
            Activity activity = activityStack.get(index);
            // The top activity is removed from the list before it is finished.
            finishActivity(activity);
        }
    }

    public static void finishActivity(Activity activity) {
        if (activityStack != null && !activityStack.isEmpty()) {
            if (activity != null) {
                // Removing the activity first means the list stops reporting it as top while it
                // finishes. A null activity or an empty list does nothing.
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    public static void finishActivitiesOfClass(Class<?> clazz) {
        if (activityStack != null && !activityStack.isEmpty()) {
            // 遍历副本，finishActivity会从列表中移除元素
            for (Activity activity : new ArrayList<>(activityStack)) {
                // Only the exact runtime class matches, so subclasses of clazz are not finished.
                if (activity.getClass().equals(clazz)) {
                    finishActivity(activity);
                }
            }
        }
    }

    public static Activity getActivityOfClass(Class<?> clazz) {
        if (activityStack != null) {
            // Returns the earliest created matching activity, or null when none matches.
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(clazz)) {
                    return activity;
                }
            }
        }
        return null;
    }

    public static APP getInstance() {
        return instance;
    }
}
