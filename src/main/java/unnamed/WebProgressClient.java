/*
 * Links a WebView's loading to a ProgressBar and hides the WebView when a title shows an error
 * page. Each progress update sets the bar, and the bar is hidden at 100. Each received title
 * decides whether the WebView is visible.
 */
package unnamed;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class WebProgressClient extends WebChromeClient {
    private final WebView mWebView;
    private final ProgressBar pbWebView;

    public WebProgressClient(@NotNull WebView mWebView, @NotNull ProgressBar pbWebView) {
        super();
        this.mWebView = mWebView;
        this.pbWebView = pbWebView;
    }


    @Override
    public void onProgressChanged(@NotNull WebView view, int newProgress) {
        this.pbWebView.setProgress(newProgress);
        // This code only hides the bar and never shows it again, so a later load starts with the
        // bar gone unless the caller shows it.
        if (newProgress == 100) {
            this.pbWebView.setVisibility(View.GONE);
        }

        super.onProgressChanged(view, newProgress);
    }


    @Override
    public void onReceivedTitle(@NotNull WebView view, @NotNull String title) {
        // The parent runs first, and then the title is checked for either of two error-page
        // phrases.
        super.onReceivedTitle(view, title);
        // Hide the page when the title reports a missing page or file
        if (StringsKt.contains((CharSequence) title, (CharSequence) "找不到网页", false)
                || StringsKt.contains((CharSequence) title, (CharSequence) "找不到文件或目录", false)) {
            // The match is case-sensitive because ignoreCase is false; any other title makes the
            // view visible again.
            this.mWebView.setVisibility(View.GONE);
        } else {
            this.mWebView.setVisibility(View.VISIBLE);
        }

    }

}
