/*
 * Colors part of a TextView's text by rebuilding the text as a span with one ForegroundColorSpan
 * over a given range. setFontColor does the work; the other entry points go through
 * setFontColorWithDefaults, whose mask chooses which arguments are replaced by defaults.
 */
package unnamed;

import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;

public final class TextFontColorUtils {

    /**
     * The only instance, since the constructor is private.
     */
    public static final TextFontColorUtils INSTANCE = new TextFontColorUtils();

    private TextFontColorUtils() {
    }

    // 保留默认颜色
    public final void setFontColorDefault(TextView view, int start, int end) {
        // Mask 8 keeps start and uses the default blue color.
        setFontColorWithDefaults(this, view, start, end, 0, 8, null);
    }

    // 从开头到 end 使用默认颜色
    public final void setFontColorToEnd(TextView view, int end) {
        // Mask 10 is 2 plus 8, so start becomes 0 and the default color is used.
        setFontColorWithDefaults(this, view, 0, end, 0, 10, null);
    }

    public final void setFontColor(TextView tv, int start, int end, @ColorRes int colorId) {
        // The text is rebuilt from its plain string, so any spans already on it are dropped.
        SpannableStringBuilder builder = new SpannableStringBuilder(tv.getText().toString());
        // The range is start inclusive and end exclusive; for "Total: 12", start 7 and end 9
        // colors "12". Indices outside the text make setSpan throw.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(APP.context, colorId)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
    }

    // mask 位 2：start 取默认值 0；mask 位 8：colorId 取默认颜色
    public static void setFontColorWithDefaults(TextFontColorUtils utils, TextView tv, int start, int end, int colorId, int mask, Object o) {
        // A mask of 0 passes start and colorId through unchanged.
        utils.setFontColor(tv, (mask & 2) != 0 ? 0 : start, end, (mask & 8) != 0 ? R.color.blue_003366 : colorId);
    }
}
