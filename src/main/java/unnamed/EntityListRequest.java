package unnamed;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.RequestMethod;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = {"\0&\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010" +
        " \n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\u0018\0*\u0004\b" +
        "\0\u0010\u00012\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u0002H\u00010\u00030\u0002B\u001d\b\u0016\u0012\u0006\u0010\u0004\u001a" +
        "\u00020\u0005\u0012\f\u0010\u0006\u001a\b\u0012\u0004\u0012\u00028\u00000\u0007\u00a2\u0006\u0002\u0010\bB#\u0012\u0006\u0010" +
        "\u0004\u001a\u00020\u0005\u0012\u0006\u0010\t\u001a\u00020\n\u0012\f\u0010\u0006\u001a\b\u0012\u0004\u0012\u00028\u00000\u0007\u00a2\u0006" +
        "\u0002\u0010\u000bJ\u0016\u0010\f\u001a\b\u0012\u0004\u0012\u00028\u00000\u00032\u0006\u0010\r\u001a\u00020\u0005H\u0014R\u0014" +
        "\u0010\u0006\u001a\b\u0012\u0004\u0012\u00028\u00000\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000e"}, d2 = {"Lcom/ixrerix/f" +
        "amilydoctor/doc/http/request/EntityListRequest;", "T", "Lcom/ixrerix/familydoctor/doc/http/request/AbstractRequest;", "", "url", "", "cla" +
        "zz", "Ljava/lang/Class;", "(Ljava/lang/String;Ljava/lang/Class;)V", "requestMethod", "Lcom/yanzhenjie/nohttp/RequestMethod;", "(Ljava/lang/S" +
        "tring;Lcom/yanzhenjie/nohttp/RequestMethod;Ljava/lang/Class;)V", "getResult", "responseBody", "app_prod_defaultRelease"}, k = 1)
public final class EntityListRequest<T> extends AbstractRequest<List<T>> {
    private final Class<T> clazz;

    @Override
    @NotNull()
    protected List<T> getResult(@NotNull() String responseBody) throws Exception {
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        List<T> list;
        list = JSON.parseArray(responseBody, this.clazz);
        Intrinsics.checkExpressionValueIsNotNull(list, "JSON.parseArray(responseBody, clazz)");
        return list;
    }

    public EntityListRequest(@NotNull() String url, @NotNull() RequestMethod requestMethod, @NotNull() Class<T> clazz) {
        super(url, requestMethod);
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(requestMethod, "requestMethod");
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        this.clazz = clazz;
    }

    public EntityListRequest(@NotNull() String url, @NotNull() Class<T> clazz) {
        this(url, RequestMethod.GET, clazz);
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
    }
}
