/*
 * Runs one runtime permission request that is configured through chained setters. start finds the
 * missing permissions; if there are none, or the context is not an Activity, it reports at once.
 * Otherwise it may pass the missing list to the rationale handler, which answers with execute or
 * cancel, and execute adds a headless RequestFragment that asks the system. When the answer
 * arrives, the fragment removes itself and deliver checks the grant state again to pick the
 * granted or denied action.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：未授予的权限先说明原因（需要时），再由一个不可见的Fragment向系统申请，
 * 结果交给授权/拒绝动作。宿主不是Activity时不能申请，只按当前状态回调。
 */
public class PermissionRequestBuilder implements RationaleCallback {
    private final Context context;
    /**
     * Must be set through permissions before start, because both start and deliver read it.
     */
    private String[] permissions;
    private RationaleHandler<List<String>> rationale;
    private ActionListener<List<String>> grantedAction;
    private ActionListener<List<String>> deniedAction;

    private PermissionRequestBuilder(Context context) {
        this.context = context;
    }

    public static PermissionRequestBuilder with(Context context) {
        return new PermissionRequestBuilder(context);
    }

    public static PermissionRequestBuilder with(Fragment fragment) {
        return new PermissionRequestBuilder(fragment.getActivity());
    }

    public static PermissionRequestBuilder with(android.support.v4.app.Fragment fragment) {
        return new PermissionRequestBuilder(fragment.getActivity());
    }

    /**
     * 是否有被永久拒绝（不再询问）的权限
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        // Only an Activity can be asked about rationale; for any other context the result is
        // false.
        if (context instanceof Activity) {
            for (String permission : deniedOf(context, permissions)) {
                // For a permission that is still denied, shouldShowRequestPermissionRationale
                // returns false when the user chose not to be asked again, and also before the
                // permission was ever requested.
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Fragment fragment, List<String> permissions) {
        return hasAlwaysDeniedPermission(fragment.getActivity(), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(android.support.v4.app.Fragment fragment, List<String> permissions) {
        return hasAlwaysDeniedPermission(fragment.getActivity(), permissions);
    }

    private static List<String> deniedOf(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is tested alone, so the result keeps the input order and any
            // duplicates.
            if (new PermissionChecker(context).hasDeniedPermission(permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Returns the same builder and keeps all earlier settings.
     */
    public PermissionRequestBuilder newRequest() {
        return this;
    }

    public PermissionRequestBuilder permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequestBuilder rationale(RationaleHandler<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequestBuilder onGranted(ActionListener<List<String>> grantedAction) {
        this.grantedAction = grantedAction;
        return this;
    }

    public PermissionRequestBuilder onDenied(ActionListener<List<String>> deniedAction) {
        this.deniedAction = deniedAction;
        return this;
    }

    public void start() {
        List<String> denied = deniedOf(context, Arrays.asList(permissions));
        // Nothing to request, or no Activity to request from: report now. For example, if
        // everything is granted, the granted action receives the full list.
        if (denied.isEmpty() || !(context instanceof Activity)) {
            deliver();
            return;
        }
        for (String permission : denied) {
            // The rationale is shown once, with the whole denied list, as soon as any one denied
            // permission needs an explanation; the request goes on only when the handler calls
            // execute or cancel.
            if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                rationale.showRationale(context, denied, this);
                return;
            }
        }
        // No rationale is needed or no handler is set, so the request goes straight to the system.
        execute();
    }

    @Override
    public void execute() {
        // A fragment is needed because the system delivers onRequestPermissionsResult to a
        // Fragment or Activity, not to this builder; committing with state loss allowed lets the
        // request start even after the Activity has saved its state.
        RequestFragment fragment = new RequestFragment();
        // The fragment keeps this builder so that it can call deliver when the result arrives.
        fragment.request = this;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public void cancel() {
        // Cancelling skips the system dialog; deliver then passes the permissions that are still
        // denied to the denied action.
        deliver();
    }

    /**
     * 全部授予回调授权动作，否则把未授予的权限交给拒绝动作
     */
    private void deliver() {
        // The grant state is read again instead of taken from grantResults, so the immediate,
        // cancelled and fragment paths all share this one check.
        List<String> denied = deniedOf(context, Arrays.asList(permissions));
        if (denied.isEmpty()) {
            if (grantedAction != null) {
                // The granted action receives every requested permission, not only those that were
                // missing.
                grantedAction.onAction(Arrays.asList(permissions));
            }
        } else if (deniedAction != null) {
            deniedAction.onAction(denied);
        }
    }

    /**
     * 代宿主Activity向系统申请权限并接收结果
     */
    public static class RequestFragment extends Fragment {
        PermissionRequestBuilder request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the fragment and its request field alive across
            // configuration changes.
            setRetainInstance(true);
            // A fragment created from saved state does not ask again.
            if (savedInstanceState == null) {
                // Request code 1 is fixed and the result handler ignores it, because each fragment
                // serves a single request.
                requestPermissions(request.permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself before reporting, so a finished request leaves no
            // fragment behind.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.deliver();
        }
    }
}
