package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogManager {
    private static ProgressDialogManager instance;
    public ProgressDialog mProgressDialog;

    public static ProgressDialogManager getInstance() {
        if (instance == null) {
            synchronized (ProgressDialogManager.class) {
                if (instance == null)
                    instance = new ProgressDialogManager();
            }
        }
        return instance;
    }

    //阻塞 加载
    public void showDialog(Activity context, String strMessage) {
        // A dialog still showing is closed first, so no reference to it is lost.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = ProgressDialog.show(context, "", strMessage, true, false);
    }

    //对话框 消失
    public void dismissDialog() {
        mProgressDialog.dismiss();
    }

}
