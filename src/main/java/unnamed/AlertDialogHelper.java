/*
 * Fluent builder that keeps colours, up to two messages and a click listener. build then creates a
 * title-less Dialog whose content is a vertical LinearLayout made in code. Setters may be called
 * in any order before build. Each build or show call creates a new Dialog from the current values.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：一到两行提示文字和一个“确定”按钮，点确定关闭对话框并回调点击监听。
 */
public class AlertDialogHelper {
    private final Context context;
    /**
     * Defaults, given in ARGB, are an opaque white background and dark gray text.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private int textColor = 0xFF333333;
    private CharSequence message;
    private CharSequence secondMessage;
    private boolean centered;
    private View.OnClickListener onClickListener;

    private AlertDialogHelper(Context context) {
        this.context = context;
    }

    public static AlertDialogHelper with(Context context) {
        return new AlertDialogHelper(context);
    }

    /**
     * Takes a color resource ID and resolves it immediately, unlike setTextColor, which takes an
     * ARGB value.
     */
    public AlertDialogHelper setBackgroundColor(int colorResId) {
        backgroundColor = ContextCompat.getColor(context, colorResId);
        return this;
    }

    public AlertDialogHelper setTextColor(int color) {
        textColor = color;
        return this;
    }

    public AlertDialogHelper setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogHelper setMessage(int resId) {
        return setMessage(context.getText(resId));
    }

    public AlertDialogHelper setSecondMessage(CharSequence secondMessage) {
        this.secondMessage = secondMessage;
        return this;
    }

    public AlertDialogHelper setSecondMessage(int resId) {
        return setSecondMessage(context.getText(resId));
    }

    /**
     * Applies to both message lines, and this builder offers no way to turn it back off.
     */
    public AlertDialogHelper setMessageCentered() {
        centered = true;
        return this;
    }

    public AlertDialogHelper setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public Dialog build() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The 16 dp value serves as the layout padding and as the space below each message line.
        int padding = DensityUtils.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(backgroundColor);
        layout.setPadding(padding, padding, padding, padding);
        // The first message comes before the second, and a null one is skipped, so zero, one or
        // two lines may appear above the button.
        for (CharSequence text : new CharSequence[]{message, secondMessage}) {
            if (text != null) {
                TextView textView = new TextView(context);
                textView.setText(text);
                textView.setTextColor(textColor);
                textView.setTextSize(16);
                textView.setGravity(centered ? Gravity.CENTER : Gravity.START);
                textView.setPadding(0, 0, 0, padding);
                layout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextSize(16);
        confirm.setTextColor(textColor);
        confirm.setGravity(Gravity.END);
        // Dismisses first, then calls the listener with the confirm view. Without a listener the
        // button only closes the dialog.
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
        layout.addView(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout);
        return dialog;
    }

    public Dialog show() {
        Dialog dialog = build();
        dialog.show();
        return dialog;
    }
}
