/*
 * There are two construction paths. The message constructors build a spinner-plus-text row in
 * code. The layout constructors inflate a given layout, optionally with a theme. Both remove the
 * title bar. Only the first path creates msgView, so setMsg changes text there and does nothing
 * for layout dialogs.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框：默认是转圈加提示文字；传入布局时显示该布局（如版本更新、下载进度对话框）。
 */
public class LoadingDialog extends Dialog {
    private TextView msgView;

    public LoadingDialog(Context context) {
        // Default dialog: cancelable with the back key, showing the default text.
        this(context, "加载中...", true);
    }

    public LoadingDialog(Context context, String msg, boolean cancelable) {
        super(context);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20dp converted to pixels for the current screen density.
        int padding = DensityUtils.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        msgView = new TextView(context);
        msgView.setPadding(padding, 0, 0, 0);
        layout.addView(msgView);
        setContentView(layout);
        setMsg(msg);
        setCancelable(cancelable);
        // Taps outside never close it, even when the back key may.
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog(Context context, int layoutResId) {
        // Theme 0 makes Dialog use the context's default dialog theme.
        this(context, 0, layoutResId, true);
    }

    public LoadingDialog(Context context, int themeResId, int layoutResId) {
        this(context, themeResId, layoutResId, true);
    }

    public LoadingDialog(Context context, int themeResId, int layoutResId, boolean cancelable) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        setCancelable(cancelable);
    }

    /**
     * 设置提示文字，只对默认的加载样式有效
     */
    public LoadingDialog setMsg(String msg) {
        if (msgView != null) {
            msgView.setText(msg);
        }
        return this;
    }
}
