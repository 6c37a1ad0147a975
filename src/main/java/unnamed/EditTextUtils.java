/*
 * Shows a short Snackbar with the tip, attached through the given input field.
 */
package unnamed;

import android.support.design.widget.Snackbar;
import android.widget.EditText;

/**
 * 在输入框所在位置给出提示
 */
public class EditTextUtils {

    public static void showTip(EditText editText, String tip) {
        Snackbar.make(editText, tip, Snackbar.LENGTH_SHORT).show();
    }
}
