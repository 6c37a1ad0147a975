/*
 * Handles the server's reply to an update check for the version-check service. The JSON reply is
 * parsed into a bean, and its data block is compared with the installed app's version code. When
 * the server has a newer build with a download URL, a dialog is shown carrying a force-update
 * flag. Otherwise a "latest version" event is posted. Either way, UserSession records whether a
 * new version exists and the update text.
 */
package com.ixrerix.familydoctor.doc.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.allenliu.versionchecklib.core.AVersionService;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.UpadateAPKBean;

import unnamed.AppInfoUtils;
import unnamed.AppLog;
import org.greenrobot.eventbus.EventBus;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class UpdateAppService extends AVersionService {
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 版本更新
     */
    @Override
    public void onResponses(AVersionService service, String response) {
        // If parsing throws, or the bean comes back null and bean.data throws, the catch shows an
        // error toast and no session flags are touched.
        try {
            UpadateAPKBean bean = JSON.parseObject(response, UpadateAPKBean.class);
            UpadateAPKBean.DataBean dataBean = bean.data;//请求返回data数据
            if (dataBean != null) {
                checkVersion(dataBean);
            }
        } catch (Exception e) {
            ToastUtils.showMessage(APP.context, "更新错误，请联系系统管理员处理。");
            e.printStackTrace();
        }
    }

    private void checkVersion(UpadateAPKBean.DataBean dataBean) {
        String newapkurl = dataBean.url;//请求返回data数据
        String newapkname = dataBean.version;
        String content = dataBean.updateMsg;
        int minVersionCode = dataBean.forcedUpdate;
        int serviceVersionCode = dataBean.versionCode;

        String versionName = AppInfoUtils.getVersionName(APP.context);//当前版本名
        int versionCode = AppInfoUtils.getVersionCode(APP.context);//当前版本号

        AppLog.verbose("当前versionName：" + versionName + "\n当前versionCode：" + versionCode + "\n服务器serviceVersionCode：" + serviceVersionCode);

        // forcedUpdate is read as a minimum supported version code, and -1 forces the update for
        // every version. For example, installed 10 with forcedUpdate 12 gives a forced update,
        // while forcedUpdate 8 gives an optional one.
        boolean isForceUpdate = minVersionCode > versionCode || minVersionCode == -1;//是否强制更新
        //判断当前版本号与服务器版本号是否相同,如果不相同则提示更新
        if (serviceVersionCode > versionCode && !TextUtils.isEmpty(newapkurl)) {
            // The dialog text is built here, so only this branch stores the prefixed text below.
            // The else branch stores the raw updateMsg.
            content = "新版本：" + newapkname + "\n更新内容：\n" + content;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isForceUpdate", isForceUpdate);
            if (!TextUtils.isEmpty(newapkurl)) {
                UserSession.hasNewVersion = true;
                showVersionDialog(newapkurl, "检测到新版本", content, bundle);
            }
        } else {
            EventBus.getDefault().post(getString(R.string.is_new_version));//最新版本
            UserSession.hasNewVersion = false;
        }
        // This runs on both branches, so updateMessage is overwritten even when no update is
        // offered.
        UserSession.updateMessage = content;//保存最新更新内容
    }
}
