package unnamed;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = {"\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8" +
        "\u0006\u0003"}, d2 = {"Lcom/ixrerix/familydoctor/doc/http/listener/RequestDialogCancel;", "", "()V", "app_prod_defaultRelease"}, k = 1)
public final class RequestDialogCancel {
}
