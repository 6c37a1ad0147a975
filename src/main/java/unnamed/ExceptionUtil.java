package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.Response;
import com.ixrerix.familydoctor.doc.R;

import org.jetbrains.annotations.NotNull;

import java.net.ConnectException;
import java.net.ProtocolException;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = {"\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n" +
        "\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010" +
        "\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0002J\"\u0010\u0007\u001a\u00020\u00042\u0006\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a" +
        "\u00020\u00062\n\u0010\u000b\u001a\u0006\u0012\u0002\b\u00030\f\u00a8\u0006\r"}, d2 = {"Lcom/ixrerix/familydoctor/doc/http/ut" +
        "ils/EcxeptionUtil;", "", "()V", "setUserData", "", "code", "", "showEcxeption", "context", "Landroid/content/Context;", "what",
        "response", "Lcom/yanzhenjie/nohttp/rest/Response;", "app_prod_defaultRelease"}, k = 1)
public final class ExceptionUtil {
    public static final ExceptionUtil INSTANCE;

    public final void showEcxeption(@NotNull() Context context, int what, @NotNull() Response<?> response) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(response, "response");
        int responseCode = response.responseCode();
        Exception exception = response.getException();
        if (exception instanceof NetworkError) 
            ToastUtils.showMessageRes(context, R.string.error_please_check_network);
         else 
            if (exception instanceof TimeoutError) 
                ToastUtils.showMessageRes(context, R.string.error_timeout);
             else 
                if (exception instanceof UnKnownHostError) 
                    ToastUtils.showMessageRes(context, R.string.error_not_found_server);
                 else 
                    if (exception instanceof URLError) 
                        ToastUtils.showMessageRes(context, R.string.error_url_error);
                     else 
                        if (exception instanceof NotFoundCacheError) 
                            ToastUtils.showMessageRes(context, R.string.error_not_found_cache);
                         else 
                            if (exception instanceof ProtocolException) 
                                ToastUtils.showMessageRes(context, R.string.error_system_unsupport_method);
                             else 
                                if (exception instanceof ConnectException) 
                                    ToastUtils.showMessageRes(context, R.string.error_please_check_network);
                                 else 
                                    if (responseCode == 200) {
                                        ToastUtils.showMessageRes(context, R.string.login_info_failed);
                                    } else if (what == 98 || what == 115 || what == 129) {
                                        AppLog.error("服务器异常或未知错误,错误码：" + responseCode + "，what：" + what + "，参数：" + UserSession.requestParams);
                                    } else 
                                        ToastUtils.showMessage(context, "服务器异常或未知错误,错误码：" + responseCode + "，what" +
                                                "：" + what);
        
    }

    private final void setUserData(int code) {
        if (TextUtils.isEmpty(UserSession.requestParams) == false && code != 0) {
            AppLog.verbose("发送错误数据到Bugtags");
        }
    }

    private ExceptionUtil() {
        super();
    }

    static {
        ExceptionUtil exceptionUtil;
        exceptionUtil = new ExceptionUtil();
        INSTANCE = exceptionUtil;
    }
}
