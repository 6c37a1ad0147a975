package unnamed;

import android.content.Context;
import android.support.annotation.StringRes;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = {"\0V\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n" +
        "\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002" +
        "\n\0\n\u0002\u0010\u000e\n\u0002\b\t\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020" +
        "\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002JP\u0010\u0007\u001a\u00020\b\"\b\b\0\u0010\t*\u00020\u00012\b\u0010\n\u001a\u0004\u0018\u00010" +
        "\u000b2\b\b\u0001\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\r2\f\u0010\u0011\u001a\b\u0012" +
        "\u0004\u0012\u0002H\t0\u00122\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u0002H\t0\u0014JH\u0010\u0007\u001a\u00020\b\"\b\b\0\u0010\t*\u00020\u00012\b\u0010\n" +
        "\u001a\u0004\u0018\u00010\u000b2\b\b\u0001\u0010\f\u001a\u00020\r2\u0006\u0010\u0010\u001a\u00020\r2\f\u0010\u0011\u001a\b\u0012\u0004\u0012\u0002H\t0" +
        "\u00122\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u0002H\t0\u0014JN\u0010\u0007\u001a\u00020\b\"\b\b\0\u0010\t*\u00020\u00012\b\u0010\n\u001a\u0004\u0018\u00010" +
        "\u000b2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\r2\f\u0010\u0011\u001a\b\u0012" +
        "\u0004\u0012\u0002H\t0\u00122\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u0002H\t0\u0014JF\u0010\u0007\u001a\u00020\b\"\b\b\0\u0010\t*\u00020\u00012\b\u0010\n\u001a\u0004\u0018" +
        "\u00010\u000b2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0010\u001a\u00020\r2\f\u0010\u0011\u001a\b\u0012\u0004\u0012\u0002H\t0\u00122\f\u0010\u0013" +
        "\u001a\b\u0012\u0004\u0012\u0002H\t0\u0014J4\u0010\u0007\u001a\u00020\b\"\b\b\0\u0010\t*\u00020\u00012\u0006\u0010\u0010\u001a\u00020\r2\f\u0010\u0011\u001a\b\u0012" +
        "\u0004\u0012\u0002H\t0\u00122\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u0002H\t0\u0014J$\u0010\u0017\u001a\u00020\b\"\u0004\b\0\u0010\t2\u0006\u0010\u0010\u001a" +
        "\u00020\r2\f\u0010\u0011\u001a\b\u0012\u0004\u0012\u0002H\t0\u0012H\u0002J$\u0010\u0018\u001a\u00020\b\"\u0004\b\0\u0010\t2\u0006\u0010\u0010\u001a\u00020\r2" +
        "\f\u0010\u0011\u001a\b\u0012\u0004\u0012\u0002H\t0\u0012H\u0002J$\u0010\u0019\u001a\u00020\b\"\u0004\b\0\u0010\t2\u0006\u0010\u0010\u001a\u00020\r2\f\u0010\u0011\u001a" +
        "\b\u0012\u0004\u0012\u0002H\t0\u0012H\u0002J\u0006\u0010\u001a\u001a\u00020\bJ\u0006\u0010\u001b\u001a\u00020\bJ\u000e\u0010\u001c\u001a\u00020\b2\u0006\u0010\u001d" +
        "\u001a\u00020\u0001J\u000e\u0010\u001e\u001a\u00020\b2\u0006\u0010\u001d\u001a\u00020\u0001J\u001e\u0010\u001f\u001a\u00020\b2\u0006\u0010\u0010\u001a\u00020\r2" +
        "\u0006\u0010\u0011\u001a\u00020 2\u0006\u0010!\u001a\u00020\"J\u0006\u0010#\u001a\u00020\bR\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0" +
        "R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006$"}, d2 = {"Lcom/ixrerix/familydoctor/doc/http/" +
        "CallServer;", "", "()V", "downloadQueue", "Lcom/yanzhenjie/nohttp/download/DownloadQueue;", "requestQueue", "Lcom/yanzhenjie/nohttp/rest/Request" +
        "Queue;", "add", "", "T", "context", "Landroid/content/Context;", "resId", "", "dialogCancelable", "", "what", "request", "Lcom/ixrerix/familydoctor/doc/http/" +
        "request/AbstractRequest;", "httpListener", "Lcom/ixrerix/familydoctor/doc/http/listener/HttpListener;", "msg", "", "addJWTTokenHeader", "addParams", "addPublicParams", "cancelAll", "c" +
        "ancelAllDownload", "cancelBySign", "sign", "cancelBySignDownload", "download", "Lcom/yanzhenjie/nohttp/download/DownloadRequest;", "list" +
        "ener", "Lcom/yanzhenjie/nohttp/download/DownloadListener;", "stopDownload", "app_prod_defaultRelease"}, k = 1)
public final class CallServer {
    private static final RequestQueue requestQueue;
    private static final DownloadQueue downloadQueue;
    public static final CallServer INSTANCE;

    private final <T> void addPublicParams(int what, @NotNull() AbstractRequest<T> request) {
        addJWTTokenHeader(what, request);
        addParams(what, request);
    }

    private final <T> void addJWTTokenHeader(int what, @NotNull() AbstractRequest<T> request) {
        if (UserSession.token != null) {
            // Request 4097 prefers the session token and falls back to the regular token.
            request.addHeader("Authorization", "Bearer " + (what == 4097 ? (UserSession.imToken != null ? UserSession.imToken : UserSession.token) : UserSession.token));
        }
    }

    private final <T> void addParams(int what, @NotNull() AbstractRequest<T> request) {
        AppLog.logInfo("当前接口：" + what);
        String doctorTeamID = UserSession.doctorTeamID;
        if (doctorTeamID != null) request.add("doctorTeamID", doctorTeamID);
        String unitID = UserSession.unitID;
        if (unitID != null) request.add("doctorTeamUnitID", unitID);
    }

    public final <T> void add(int what, @NotNull() AbstractRequest<T> request, @NotNull() OnResponseListener2<T> httpListener) {
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(httpListener, "httpListener");
        addPublicParams(what, request);
        requestQueue.add(what, request, new DefaultResponseListener<T>(httpListener, request));
    }

    public final <T> void add(@Nullable() Context context, @StringRes int resId, int what, @NotNull() AbstractRequest<T> request, @NotNull() OnResponseListener2<T> httpListener) {
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(httpListener, "httpListener");
        addPublicParams(what, request);
        requestQueue.add(what, request, new DefaultResponseListener<T>(context, context != null ? context.getString(resId) : null, httpListener, request));
    }

    public final <T> void add(@Nullable() Context context, @NotNull() String msg, int what, @NotNull() AbstractRequest<T> request, @NotNull() OnResponseListener2<T> httpListener) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(httpListener, "httpListener");
        addPublicParams(what, request);
        requestQueue.add(what, request, new DefaultResponseListener<T>(context, msg, httpListener, request));
    }

    public final <T> void add(@Nullable() Context context, @NotNull() String msg, boolean dialogCancelable, int what, @NotNull() AbstractRequest<T> request, @NotNull() OnResponseListener2<T> httpListener) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(httpListener, "httpListener");
        addPublicParams(what, request);
        requestQueue.add(what, request, new DefaultResponseListener<T>(context, msg, dialogCancelable, httpListener, request));
    }

    public final <T> void add(@Nullable() Context context, @StringRes int resId, boolean dialogCancelable, int what, @NotNull() AbstractRequest<T> request, @NotNull() OnResponseListener2<T> httpListener) {
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(httpListener, "httpListener");
        addPublicParams(what, request);
        requestQueue.add(what, request, new DefaultResponseListener<T>(context, context != null ? context.getString(resId) : null, dialogCancelable, httpListener, request));
    }

    public final void cancelBySign(@NotNull() Object sign) {
        Intrinsics.checkParameterIsNotNull(sign, "sign");
        requestQueue.cancelBySign(sign);
    }

    public final void cancelAll() {
        requestQueue.cancelAll();
    }

    public final void stopDownload() {
        downloadQueue.stop();
    }

    public final void cancelBySignDownload(@NotNull() Object sign) {
        Intrinsics.checkParameterIsNotNull(sign, "sign");
        downloadQueue.cancelBySign(sign);
    }

    public final void cancelAllDownload() {
        downloadQueue.cancelAll();
    }

    public final void download(int what, @NotNull() DownloadRequest request, @NotNull() DownloadListener listener) {
        Intrinsics.checkParameterIsNotNull(request, "request");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        downloadQueue.add(what, request, listener);
    }

    private CallServer() {
        super();
    }

    static {
        CallServer callServer;
        callServer = new CallServer();
        INSTANCE = callServer;
        RequestQueue request_queue;
        request_queue = NoHttp.newRequestQueue(5);
        Intrinsics.checkExpressionValueIsNotNull(request_queue, "NoHttp.newRequestQueue(5)");
        requestQueue = request_queue;
        DownloadQueue download_queue;
        download_queue = NoHttp.newDownloadQueue(3);
        Intrinsics.checkExpressionValueIsNotNull(download_queue, "NoHttp.newDownloadQueue(3)");
        downloadQueue = download_queue;
    }
}
