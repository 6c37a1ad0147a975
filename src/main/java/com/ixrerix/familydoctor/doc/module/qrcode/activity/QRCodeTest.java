/*
 * Test screen for QRCodeActivity. One button opens it empty, a second opens it prefilled with the
 * text box content, and a third clears the box. Both launches use REQUEST_CODE_SCAN.
 * onActivityResult copies the returned string into the box only when the code matches, the result
 * is RESULT_OK, and result_type is 1.
 */
package com.ixrerix.familydoctor.doc.module.qrcode.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;

/**
 * 二维码调试页：扫描结果写入输入框；也可把输入框内容交给扫描页识别后返回
 */
public class QRCodeTest extends BaseActivity {
    /**
     * Request code for both launches. onActivityResult ignores results from any other request.
     */
    private static final int REQUEST_CODE_SCAN = 0x120;

    EditText editText;
    Button button;
    Button button2;
    Button button3;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_qrcode_test;
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button:
                startActivityForResult(new Intent(this, QRCodeActivity.class), REQUEST_CODE_SCAN);
                break;
            case R.id.button2:
                // A blank box is refused with a hint, matching the check inside QRCodeActivity.
                String code = editText.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showHint("请输入二维码内容");
                    return;
                }
                startActivityForResult(new Intent(this, QRCodeActivity.class).putExtra("result_string", code), REQUEST_CODE_SCAN);
                break;
            case R.id.button3:
                editText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data null check covers a cancelled screen that returns no intent. With the default 0
        // for result_type, a result without that extra is also ignored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null && data.getIntExtra("result_type", 0) == 1) {
            editText.setText(data.getStringExtra("result_string"));
        }
    }
}
