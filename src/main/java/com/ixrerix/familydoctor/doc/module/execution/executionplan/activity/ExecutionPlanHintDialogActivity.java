/*
 * Shows a dialog that cannot be cancelled and that reminds the user of unfinished service plans.
 * It is opened through `launcher`, which packs a message, a time range and a plan count into the
 * intent. `onCreate` shows the given message, or builds one from the plan count when the message
 * is empty. "Go" opens `ExecutionPlanActivity` with the same time range. Both buttons finish this
 * dialog-only activity.
 */
package com.ixrerix.familydoctor.doc.module.execution.executionplan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

/**
 * 通知被关闭时，以对话框提醒近期未完成的服务计划
 */
public class ExecutionPlanHintDialogActivity extends AppCompatActivity {
    private static final String MSG = "MSG";
    private static final String START_TIME = "START_TIME";
    private static final String END_TIME = "END_TIME";
    private static final String PLAN_COUNT = "PLAN_COUNT";
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public void start(Context context, String msg, String startTime, String endTime, int planCount) {
            // `FLAG_ACTIVITY_NEW_TASK` lets a non-Activity context, such as a service or receiver,
            // start this screen.
            context.startActivity(new Intent(context, ExecutionPlanHintDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(MSG, msg).putExtra(START_TIME, startTime).putExtra(END_TIME, endTime).putExtra(PLAN_COUNT, planCount));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra(MSG);
        // The dialog cannot be cancelled, so only its two buttons close it, and each of them calls
        // `finish`. Back or an outside tap never leaves an empty activity behind. With no message
        // and a missing count, the text reads with a count of 0.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("服务计划")
                .setMessage(TextUtils.isEmpty(msg) ? "您近期还有" + getIntent().getIntExtra(PLAN_COUNT, 0) + " 个服务计划未完成，是否前去执行计划？" : msg)
                .setPositiveButton("去执行", (di, which) -> {
                    // `START_TIME` and `END_TIME` are passed on as-is, including null when the
                    // launcher gave none.
                    ExecutionPlanActivity.Companion.start(this, getIntent().getStringExtra(START_TIME), getIntent().getStringExtra(END_TIME));
                    finish();
                })
                .setNegativeButton("取消", (di, which) -> finish())
                .show();
    }
}
