/*
 * Supplies empty beforeTextChanged and onTextChanged, so subclasses must write only
 * afterTextChanged.
 */
package unnamed;

import android.text.TextWatcher;

/**
 * 只需要处理部分回调的TextWatcher
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
