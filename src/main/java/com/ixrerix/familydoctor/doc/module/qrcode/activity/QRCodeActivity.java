/*
 * Returns a code string in the same form as a scan result. The user types it, or it arrives
 * prefilled from the result_string extra. Confirming sets RESULT_OK with result_type 1 and the
 * trimmed text, then finishes. Empty input shows a hint and keeps the screen open.
 */
package com.ixrerix.familydoctor.doc.module.qrcode.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

/**
 * 二维码：本机无法调用摄像头识别，改为手动输入二维码内容（也可由 Intent 的 result_string 带入），
 * 确定后按扫描结果返回：result_type 1 + result_string
 */
public class QRCodeActivity extends BaseActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void initTitleBar() {
        initToolbar("扫描二维码");
    }

    @Override
    protected void setListener() {
        EditText etCode = findViewById(R.id.et_qrcode);
        findViewById(R.id.bt_commit).setOnClickListener(v -> {
            String code = etCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showHint("请输入二维码内容");
                return;
            }
            // Callers such as QRCodeTest read result_string only when result_type is 1.
            setResult(RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", code));
            finish();
        });
    }

    @Override
    protected void initData() {
        String code = getIntent().getStringExtra("result_string");
        // An empty or missing extra leaves the input blank for manual entry.
        if (!TextUtils.isEmpty(code)) {
            ((EditText) findViewById(R.id.et_qrcode)).setText(code);
        }
    }
}
