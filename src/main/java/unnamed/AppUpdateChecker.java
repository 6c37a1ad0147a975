/*
 * Starts UpdateAppService with the update URL, a bearer token header and signed parameters; that
 * service makes the request and shows the dialog. An EventBus subscriber is registered only when
 * the caller asks for a toast, and it unregisters itself after showing the up-to-date message
 * once.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.allenliu.versionchecklib.core.AVersionService;
import com.allenliu.versionchecklib.core.http.HttpHeaders;
import com.allenliu.versionchecklib.core.http.HttpParams;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.service.UpdateAppService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 检查版本更新：由UpdateAppService请求更新接口，有新版本时弹出更新对话框
 */
public class AppUpdateChecker {
    private static final LatestVersionToast LATEST_VERSION_TOAST = new LatestVersionToast();

    public static void checkUpdate(Context context) {
        checkUpdateWithToast(context, false);
    }

    /**
     * @param showToast 已是最新版本时是否提示
     */
    public static void checkUpdateWithToast(Context context, boolean showToast) {
        // Registration follows each call's flag. With a toast the subscriber is added if absent;
        // without one it is removed, which cancels an earlier pending toast request.
        if (showToast && !EventBus.getDefault().isRegistered(LATEST_VERSION_TOAST)) {
            EventBus.getDefault().register(LATEST_VERSION_TOAST);
        } else if (!showToast && EventBus.getDefault().isRegistered(LATEST_VERSION_TOAST)) {
            EventBus.getDefault().unregister(LATEST_VERSION_TOAST);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Bearer " + UserSession.token);
        HttpParams params = new HttpParams();
        params.put("type", 1);
        // The signature covers the same type=1 pair that the parameters send.
        params.put("sign", SignUtils.sign("type=1"));
        context.startService(new Intent(context, UpdateAppService.class)
                .putExtra(AVersionService.URL, ApiConfig.appUpdateUrl)
                .putExtra(AVersionService.HEADERS, headers)
                .putExtra(AVersionService.PARAMS, params));
    }

    /**
     * UpdateAppService 在已是最新版本时发出提示文字，收到一次就提示并注销
     */
    public static class LatestVersionToast {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(String message) {
            // Receives every String posted on the bus on the main thread, but acts only on the
            // up-to-date text.
            if (APP.context.getString(R.string.is_new_version).equals(message)) {
                EventBus.getDefault().unregister(this);
                ToastUtils.showToastNoContext(message);
            }
        }
    }
}
