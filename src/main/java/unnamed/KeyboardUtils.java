/*
 * Shows or hides the soft keyboard for a given EditText through the InputMethodManager obtained
 * from the supplied Context.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘相关
 *
 */

public class KeyboardUtils {

    //弹出键盘负责方法
    public static void showKeyboard(EditText editText, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 2);
        inputMethodManager.toggleSoftInput(2, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏并收起来键盘
     */
    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText's window token identifies the window to act on, so the view must be
        // attached to a window for the hide to take effect.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
