/*
 * Sends device details to the statistics endpoint as a POST request. start packs six values into
 * string extras. onHandleIntent copies every extra into the request and queues it with CallServer,
 * and the callback only logs the returned status. As an IntentService, it handles intents one at a
 * time on a worker thread.
 */
package com.ixrerix.familydoctor.doc.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrerix.familydoctor.doc.bean.AddResidentBean;
import com.yanzhenjie.nohttp.RequestMethod;

import unnamed.ApiConfig;
import unnamed.AppLog;
import unnamed.CallServer;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;

/**
 * 已登录时每次启动应用，把设备信息（品牌、型号、设备标识、系统版本、SDK版本、渠道）提交给服务器
 */
public class CommitLoginInfoService extends IntentService {

    /**
     * Every value is stored as a String extra, which onHandleIntent depends on.
     */
    public static void start(Context context, boolean isNewTack, String brand, String model, String clientId,
                             String version, int sdkVersion, String channel) {
        Intent intent = new Intent(context, CommitLoginInfoService.class);
        if (isNewTack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("brand", brand);
        intent.putExtra("model", model);
        intent.putExtra("clientId", clientId);
        intent.putExtra("version", version);
        // Converted to a String because onHandleIntent reads every extra with getString, which
        // gives null for an int extra.
        intent.putExtra("sdkVersion", String.valueOf(sdkVersion));
        intent.putExtra("channel", channel);
        context.startService(intent);
    }

    public CommitLoginInfoService() {
        super("CommitLoginInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        JsonRequest<AddResidentBean> request = new JsonRequest<>(ApiConfig.DATA_STATISTICS_URL, RequestMethod.POST, AddResidentBean.class);
        Bundle extras = intent.getExtras();
        // When started through start, the extras hold exactly the six string values, and each
        // becomes a request field with the same key.
        for (String key : extras.keySet()) {
            request.add(key, extras.getString(key));
        }
        // The request is handed off and this method returns. The result arrives in the callback.
        CallServer.INSTANCE.add(89, request, new HttpCallback<AddResidentBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<AddResidentBean> response) {
                AppLog.verbose("提交设备信息：" + response.getResult().status);
            }
        });
    }
}
