package unnamed;

import com.yanzhenjie.nohttp.RequestMethod;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;
import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = {"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002" +
        "\u0018\u0002\n\u0002\b\u0004\u0018\u00002\b\u0012\u0004\u0012\u00020\u00020\u0001B\u0019\b\u0007\u0012\u0006\u0010\u0003\u001a\u00020\u0002" +
        "\u0012\b\b\u0002\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0010\u0010\u0007\u001a\u00020\u00022\u0006\u0010\b\u001a\u00020\u0002H" +
        "\u0014\u00a8\u0006\t"}, d2 = {"Lcom/ixrerix/familydoctor/doc/http/request/StringRequest;", "Lcom/ixrerix/familydoctor/doc/http/r" +
        "equest/AbstractRequest;", "", "url", "requestMethod", "Lcom/yanzhenjie/nohttp/RequestMethod;", "(Ljava/lang/String;Lcom/yanzhenjie/nohttp" +
        "/RequestMethod;)V", "getResult", "responseBody", "app_prod_defaultRelease"}, k = 1)
public final class StringRequest extends AbstractRequest<String> {
    @Override
    @NotNull()
    protected String getResult(@NotNull() String responseBody) throws Exception {
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        return responseBody;
    }

    @JvmOverloads()
    public StringRequest(@NotNull() String url, @NotNull() RequestMethod requestMethod) {
        super(url, requestMethod);
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(requestMethod, "requestMethod");
    }

    // Default-argument constructor: bit 2 of the mask selects GET as the request method.
    @JvmOverloads()
    public StringRequest(String url, RequestMethod requestMethod, int mask, DefaultConstructorMarker marker) {
        this(url, (mask & 2) != 0 ? RequestMethod.GET : requestMethod);
    }

    @JvmOverloads()
    public StringRequest(@NotNull() String url) {
        this(url, (RequestMethod)null, 2, (DefaultConstructorMarker)null);
    }
}
