/*
 * Shows a dialog that explains why permissions are needed and lists their readable names. The
 * dialog cannot be dismissed by cancelling, so the user must press a button. The button pressed is
 * passed on to the RationaleCallback: positive calls execute and negative calls cancel.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixrerix.familydoctor.doc.R;

import java.util.List;

public class PermissionRationale implements RationaleHandler<List<String>> {


    @Override
    public void showRationale(Context hmContext, List<String> mPermissions, RationaleCallback callback) {
        // If the context, the list or the callback is null, no dialog appears and neither callback
        // method runs.
        if (hmContext != null && mPermissions != null && callback != null) {
            // The permission names are joined one per line and inserted into the rationale string
            // resource.
            String rationaleMessage = hmContext.getString(R.string.message_permission_rationale, TextUtils.join("\n", PermissionType.names(hmContext, mPermissions)));
            (new AlertDialog.Builder(hmContext))
                    .setCancelable(false)
                    .setTitle(R.string.dialog_tip)
                    .setMessage((CharSequence) rationaleMessage)
                    .setPositiveButton(R.string.button_positive, (dialogInterface, which) -> PermissionRationale.confirmRationale(callback, dialogInterface, which))
                    .setNegativeButton(R.string.button_cancel, (dialogInterface, which) -> PermissionRationale.cancelRationale(callback, dialogInterface, which))
                    .show();
        }
    }


    private static void confirmRationale(RationaleCallback callback, DialogInterface dialog, int which) {
        callback.execute();
    }


    private static void cancelRationale(RationaleCallback callback, DialogInterface dialog, int which) {
        callback.cancel();
    }

}
