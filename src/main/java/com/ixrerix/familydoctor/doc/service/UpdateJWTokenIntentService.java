/*
 * Fetches a fresh JWT from the server inside an IntentService. Callers use either start overload,
 * which only builds and sends the service intent. onHandleIntent posts a type=1 request through
 * CallServer. The callback stores a non-empty returned token in UserSession.jwtToken. If no result
 * is parsed, it falls back to the login token.
 */
package com.ixrerix.familydoctor.doc.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixrerix.familydoctor.doc.bean.JWTBean;

import unnamed.ApiConfig;
import unnamed.AppLog;
import unnamed.CallServer;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.JsonRequest;
import unnamed.UserSession;

/**
 * This service is delivered IntentService for update JWT token from server
 */
public class UpdateJWTokenIntentService extends IntentService {
    public static String ACTION_UPDATE_JWT = "ACTION_UPDATE_JWT";

    /**
     * Starts this service to update the JWT token. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateJWTokenIntentService.class);
        context.startService(intent);
    }

    /**
     * This behaves like start(Context), except that FLAG_ACTIVITY_NEW_TASK is added to the service
     * intent when isNewTack is true.
     */
    public static void start(Context context, boolean isNewTack) {
        Intent intent = new Intent(context, UpdateJWTokenIntentService.class);
        if (isNewTack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startService(intent);
    }

    public UpdateJWTokenIntentService() {
        super("UpdateJWTokenIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // No request method is passed here, so the JsonRequest default applies, unlike the POST
        // used elsewhere.
        JsonRequest<JWTBean> jwtRequest = new JsonRequest<>(ApiConfig.UPDATE_JWT_TOKEN_URL, JWTBean.class);
        jwtRequest.add("type", 1);
        CallServer.INSTANCE.add(86, jwtRequest, new HttpCallback<JWTBean>() {
            @Override
            public void onSucceed(int what, HttpResponse<JWTBean> response) {
                JWTBean jwtBean = response.getResult();
                if (jwtBean != null) {
                    // A non-zero status, a missing data block or an empty token leaves the current
                    // jwtToken unchanged.
                    if (jwtBean.status == 0 && jwtBean.data != null) {
                        if (!TextUtils.isEmpty(jwtBean.data.jwtoken)) {
                            UserSession.jwtToken = jwtBean.data.jwtoken;
                            AppLog.verbose("更新JWT成功");
                        }
                    }
                } else {
                    // The session token is copied in only when no JWT is held yet, so an existing
                    // JWT is never replaced by this fallback.
                    if (TextUtils.isEmpty(UserSession.jwtToken))
                        UserSession.jwtToken = UserSession.token;
                }
            }
        });
    }

}
