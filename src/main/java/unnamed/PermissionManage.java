/*
 * Single entry point for runtime permission requests from four kinds of host: Activity, framework
 * Fragment, support Fragment and plain Context. Each method builds one request through
 * PermissionRequestBuilder with the same rationale dialog. It then attaches the granted and denied
 * actions that match its host and starts the request. The PermissionListener receives the results.
 * The optional always-denied listener goes only to the denied action, for the retry path. The
 * class holds no state, so the shared instance can serve every caller.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

public final class PermissionManage {

    private PermissionManage() {
    }

    /**
     * The varargs array is copied, so later changes by the caller do not reach the request. The
     * cast makes the builder use its Context entry point, while the denied action keeps the
     * Activity for the retry.
     */
    public final void requestForActivity(@NotNull Activity activity, @NotNull PermissionListener listener, @Nullable AlwaysDeniedPermissionListener alwaysDeniedListener, @NotNull String... mPermissions) {
        PermissionRequestBuilder.with((Context) activity)
                .newRequest()
                .permissions(Arrays.copyOf(mPermissions, mPermissions.length))
                .rationale(new PermissionRationale())
                .onGranted(new ActivityGrantedAction<>(listener))
                .onDenied(new ActivityDeniedAction<>(activity, alwaysDeniedListener, listener))
                .start();
    }


    /**
     * Matches the Activity variant, but both the builder and the denied action receive the
     * framework Fragment.
     */
    public final void requestForFragment(@NotNull Fragment fragment, @NotNull PermissionListener listener, @Nullable AlwaysDeniedPermissionListener alwaysDeniedListener, @NotNull String... mPermissions) {
        PermissionRequestBuilder.with(fragment)
                .newRequest()
                .permissions(Arrays.copyOf(mPermissions, mPermissions.length))
                .rationale(new PermissionRationale())
                .onGranted(new FragmentGrantedAction<>(listener))
                .onDenied(new FragmentDeniedAction<>(fragment, alwaysDeniedListener, listener))
                .start();
    }


    /**
     * Uses the support-library Fragment and its own pair of actions, so it stays separate from the
     * framework Fragment overload.
     */
    public final void requestForSupportFragment(@NotNull android.support.v4.app.Fragment fragment, @NotNull PermissionListener listener, @Nullable AlwaysDeniedPermissionListener alwaysDeniedListener, @NotNull String... mPermissions) {
        PermissionRequestBuilder.with(fragment)
                .newRequest()
                .permissions(Arrays.copyOf(mPermissions, mPermissions.length))
                .rationale(new PermissionRationale())
                .onGranted(new SupportFragmentGrantedAction<>(listener))
                .onDenied(new SupportFragmentDeniedAction<>(fragment, alwaysDeniedListener, listener))
                .start();
    }


    public final void requestForContext(@NotNull Context context, @NotNull PermissionListener listener, @Nullable AlwaysDeniedPermissionListener alwaysDeniedListener, @NotNull String... mPermissions) {
        PermissionRequestBuilder.with(context)
                .newRequest()
                .permissions(Arrays.copyOf(mPermissions, mPermissions.length))
                .rationale(new PermissionRationale())
                .onGranted(new ContextGrantedAction<>(listener))
                .onDenied(new ContextDeniedAction<>(context, alwaysDeniedListener, listener))
                .start();
    }

    /**
     * The only instance; the private constructor prevents any others from being created.
     */
    public static final PermissionManage instance = new PermissionManage();
}
