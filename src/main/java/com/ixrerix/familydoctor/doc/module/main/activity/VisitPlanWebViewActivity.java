/*
 * Opens a follow-up record page in the `NewsContentActivity` web screen under its own activity
 * class. The launcher passes the URL under the inherited `urlKey` with a fixed "follow-up record"
 * title.
 */
package com.ixrerix.familydoctor.doc.module.main.activity;

import android.content.Context;
import android.content.Intent;

import com.ixrerix.familydoctor.doc.module.news.activity.NewsContentActivity;

/**
 * 随访记录详情（网页），由随访计划详情页的记录条目打开
 */
public class VisitPlanWebViewActivity extends NewsContentActivity {
    public static final Launcher Companion = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void start(Context context, String viewUrl) {
            Intent intent = new Intent(context, VisitPlanWebViewActivity.class);
            // Reuses an existing instance in the task, clearing any screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(urlKey, viewUrl);
            intent.putExtra(titleKey, "随访记录");
            context.startActivity(intent);
        }
    }
}
