package com.ixrerix.familydoctor.doc.module.evaluate;

import android.app.Activity;
import android.content.Intent;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.execution.activity.ExecutionWebViewActivity;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;

@Metadata(
        mv = {1, 1, 11},
        bv = {1, 0, 2},
        k = 1,
        d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0002\u0018\0 \u00072\u00020\u0001:\u0001\u0007B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0014J\b\u0010\u0005\u001a\u00020\u0006H\u0014\u00a8\u0006\b",
        d2 = {"Lcom/ixrerix/familydoctor/doc/module/evaluate/EvaluableWebActivity;", "Lcom/ixrerix/familydoctor/doc/module/execution/activity/ExecutionWebViewActivity;", "()V", "getLayoutResID", "", "initView", "", "Companion", "app_prod_defaultRelease"}
)
public final class EvaluableWebActivity extends ExecutionWebViewActivity {
    public static final EvaluableWebActivity.Companion Companion = new EvaluableWebActivity.Companion(null);

    @Override
    public int getLayoutResID() {
        return R.layout.activity_evaluable_webview;
    }

    @Override
    public void initView() {
        super.initView();
        this.initToolbar(this.getIntent().getStringExtra("titleName"));
    }

    @Metadata(
            mv = {1, 1, 11},
            bv = {1, 0, 2},
            k = 1,
            d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J&\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\n\u00a8\u0006\f",
            d2 = {"Lcom/ixrerix/familydoctor/doc/module/evaluate/EvaluableWebActivity$Companion;", "", "()V", "start", "", "activity", "Landroid/app/Activity;", "requestCode", "", "url", "", "titleName", "app_prod_defaultRelease"}
    )
    public static final class Companion {
        private Companion() {
        }

        public final void start(@NotNull Activity activity, int requestCode, @NotNull String url, @NotNull String titleName) {
            Intent intent = new Intent(activity, EvaluableWebActivity.class);
            intent.addFlags(603979776);
            intent.putExtra("url", url);
            intent.putExtra("titleName", titleName);
            activity.startActivityForResult(intent, requestCode);
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
